/*
 * Plays a flow definition from the fragment's arguments as a chat. runFrom walks action sets from
 * the entry node, showing reply messages and following language changes, until it reaches a rule
 * set; ask then shows choice buttons or the answer bar. An answer comes from a button or from the
 * send button once one rule's validation passes; onAnswer records it and resumes runFrom at that
 * rule's destination. Each action set passed and each rule set answered is appended to
 * flowStepSet, which the optional listener receives, marked completed, when the flow ends.
 * onViewCreated starts running at once, so setShowLastMessage and setFlowListener affect the first
 * nodes only if called before it.
 */
package in.quabeno.flowrunner.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import in.quabeno.flowrunner.R;
import in.quabeno.flowrunner.managers.TranslateManager;
import in.quabeno.flowrunner.models.FlowAction;
import in.quabeno.flowrunner.models.FlowActionSet;
import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.FlowRuleset;
import in.quabeno.flowrunner.models.FlowStepSet;
import in.quabeno.flowrunner.models.RulesetResponse;
import in.quabeno.flowrunner.models.TypeValidation;
import in.quabeno.flowrunner.validations.ValidationFactory;

/**
 * Runs a flow from its entry as a conversation: the reply messages in turn, then at each rule set
 * choice buttons (response type "C") or a text field whose answer must pass one of the rules.
 */
public class FlowFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores the arguments that onViewCreated and ask read
     * back.
     */
    private static final String ARG_DEFINITION = "flowDefinition";
    private static final String ARG_LANGUAGE = "language";
    private static final String ARG_BUTTON_LAYOUT = "buttonLayout";

    private FlowDefinition flowDefinition;
    private String language;
    private boolean showLastMessage = true;
    private FlowListener flowListener;
    /**
     * Created in onViewCreated for this run's flow and contact; steps are appended in visit order
     * and the whole set goes to onFlowFinished.
     */
    private FlowStepSet flowStepSet;
    /**
     * Set by ask and read by the send button and onAnswer, which tries its rules and records the
     * step under its uuid.
     */
    private FlowRuleset currentRuleset;
    /**
     * Time the current rule set was reached; it becomes the step's arrival time, not the time of
     * the answer.
     */
    private Date arrivedOn;

    private LinearLayout messages;
    private LinearLayout choices;
    private View answerBar;
    private EditText answer;
    private View finish;

    /**
     * buttonLayout is a layout resource inflated once per choice; ask casts its root to TextView.
     */
    public static FlowFragment newInstance(FlowDefinition flowDefinition, String language, int buttonLayout) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEFINITION, flowDefinition);
        args.putString(ARG_LANGUAGE, language);
        args.putInt(ARG_BUTTON_LAYOUT, buttonLayout);
        FlowFragment fragment = new FlowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Whether the runner's own closing line follows the flow's last node.
     */
    public void setShowLastMessage(boolean showLastMessage) {
        this.showLastMessage = showLastMessage;
    }

    public void setFlowListener(FlowListener flowListener) {
        this.flowListener = flowListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flow_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flowDefinition = getArguments().getParcelable(ARG_DEFINITION);
        // Starting language; a "lang" action later replaces it for all translations that follow.
        language = getArguments().getString(ARG_LANGUAGE);
        messages = (LinearLayout) view.findViewById(R.id.flow_messages);
        choices = (LinearLayout) view.findViewById(R.id.flow_choices);
        answerBar = view.findViewById(R.id.flow_answer_bar);
        answer = (EditText) view.findViewById(R.id.flow_answer);
        finish = view.findViewById(R.id.flow_finish);

        view.findViewById(R.id.flow_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = answer.getText().toString();
                // Rules are tried in list order and the first one whose validation passes wins.
                // For example, with a "lt 10" rule listed before a "number" rule, the answer "5"
                // goes to the first.
                for (FlowRuleset.Rule rule : currentRuleset.getRules()) {
                    RulesetResponse response = new RulesetResponse(rule, text);
                    if (ValidationFactory.getInstance(rule.getTest().getType()).validate(flowDefinition, response)) {
                        // Cleared before onAnswer, so the field is empty when the next rule set
                        // shows the answer bar.
                        answer.setText("");
                        onAnswer(rule, text);
                        return;
                    }
                }
                // No rule accepted the text: the error shows, and the flow waits on the same rule
                // set.
                answer.setError(getString(R.string.flow_invalid_answer));
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowListener != null) {
                    flowListener.onFinishedClick();
                }
            }
        });

        // A new step set on each onViewCreated, so a recreated view starts both the record and the
        // run again from the entry.
        flowStepSet = new FlowStepSet(flowDefinition.getFlowRun().getFlowUuid(), flowDefinition.getContact().getUuid());
        runFrom(flowDefinition.getEntry());
    }

    /**
     * Runs action sets from the node until a rule set waits for an answer or the flow ends.
     */
    private void runFrom(String node) {
        // Rule sets are looked up first, so a uuid present in both lists is treated as a rule set.
        while (node != null) {
            FlowRuleset ruleset = findRuleset(node);
            if (ruleset != null) {
                ask(ruleset);
                return;
            }
            FlowActionSet actionSet = findActionSet(node);
            // A destination naming no node ends the flow just like a null destination.
            if (actionSet == null) {
                break;
            }
            for (FlowAction action : actionSet.getActions()) {
                // Other action types show nothing but are still kept in the recorded step.
                if ("reply".equals(action.getType())) {
                    addMessage(translate(action.getMessage()), Gravity.START);
                } else if ("lang".equals(action.getType())) {
                    // Later actions in the same set, such as a following reply, already use the
                    // new language.
                    language = action.getLang();
                    if (flowListener != null) {
                        flowListener.onFlowLanguageChanged(language);
                    }
                }
            }
            // The arrival time is taken after the messages are shown, and the step keeps the
            // action set's own list.
            flowStepSet.getSteps().add(new FlowStepSet.Step(node, new Date(), actionSet.getActions(), null));
            // Continues with the next node; the loop stops only at a rule set, an unknown node or
            // null.
            node = actionSet.getDestination();
        }

        if (showLastMessage) {
            addMessage(getString(R.string.flow_last_message), Gravity.START);
        }
        // Reached only when the flow ends, never while a rule set waits.
        finish.setVisibility(View.VISIBLE);
        flowStepSet.setCompleted(true);
        if (flowListener != null) {
            flowListener.onFlowFinished(flowStepSet);
        }
    }

    private void ask(FlowRuleset ruleset) {
        currentRuleset = ruleset;
        arrivedOn = new Date();
        // Any other response type, null included, asks for free text through the answer bar.
        if (!FlowRuleset.RESPONSE_CHOICE.equals(ruleset.getResponseType())) {
            answerBar.setVisibility(View.VISIBLE);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int buttonLayout = getArguments().getInt(ARG_BUTTON_LAYOUT);
        for (final FlowRuleset.Rule rule : ruleset.getRules()) {
            // An OpenField rule gets no button, and the answer bar stays hidden in choice mode, so
            // such a rule cannot be picked here.
            if (rule.getTest().getType() == TypeValidation.OpenField) {
                continue;
            }
            // Inflated against choices so its layout params fit that container, but attached only
            // by addView below.
            final TextView button = (TextView) inflater.inflate(buttonLayout, choices, false);
            button.setText(translate(rule.getCategory()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown label, the translated category, becomes the answer text; no
                    // validation is run for a button.
                    onAnswer(rule, button.getText().toString());
                }
            });
            choices.addView(button);
        }
    }

    private void onAnswer(FlowRuleset.Rule rule, String text) {
        // Both input forms are cleared whichever one was used, so the next ask starts with neither
        // shown.
        choices.removeAllViews();
        answerBar.setVisibility(View.GONE);
        addMessage(text, Gravity.END);
        // The category is recorded in the base language whatever language was shown; it is null
        // when the rule has no category map.
        String category = rule.getCategory() == null ? null : rule.getCategory().get(flowDefinition.getBaseLanguage());
        flowStepSet.getSteps().add(new FlowStepSet.Step(currentRuleset.getUuid(), arrivedOn,
                Collections.<FlowAction>emptyList(), new FlowStepSet.RuleValue(rule.getUuid(), category, text)));
        if (flowListener != null) {
            flowListener.onFlowResponse(currentRuleset);
        }
        // runFrom may call ask again, which replaces currentRuleset and arrivedOn; a null
        // destination ends the flow instead.
        runFrom(rule.getDestination());
    }

    /**
     * Tries the current language, then the base language. For example, with language "por" missing
     * from {eng=Hi}, "Hi" is used. texts must not be null; when both lookups miss, null goes on to
     * the placeholder step.
     */
    private String translate(Map<String, String> texts) {
        String text = texts.get(language);
        if (text == null) {
            text = texts.get(flowDefinition.getBaseLanguage());
        }
        return TranslateManager.translateContactFields(flowDefinition.getContact(), text);
    }

    /**
     * START aligns flow messages and END aligns the contact's answers; setPadding takes pixels.
     */
    private void addMessage(String text, int gravity) {
        TextView message = new TextView(getContext());
        message.setText(text);
        message.setGravity(gravity);
        message.setPadding(0, 8, 0, 8);
        messages.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Linear scan in which the first matching uuid wins; uuid must not be null, which runFrom's
     * loop ensures.
     */
    private FlowActionSet findActionSet(String uuid) {
        for (FlowActionSet actionSet : flowDefinition.getActionSets()) {
            if (uuid.equals(actionSet.getUuid())) {
                return actionSet;
            }
        }
        return null;
    }

    private FlowRuleset findRuleset(String uuid) {
        for (FlowRuleset ruleset : flowDefinition.getRuleSets()) {
            if (uuid.equals(ruleset.getUuid())) {
                return ruleset;
            }
        }
        return null;
    }

    /**
     * What the host hears of the conversation.
     */
    public interface FlowListener {

        /**
         * Receives the value of a "lang" action as soon as that action runs.
         */
        void onFlowLanguageChanged(String iso3Language);

        /**
         * Called with the rule set just answered, after its step is recorded and before the flow
         * moves on.
         */
        void onFlowResponse(FlowRuleset response);

        /**
         * The step set arrives already marked completed.
         */
        void onFlowFinished(FlowStepSet received);

        /**
         * Tap on the finish view, which is shown only after the flow has ended.
         */
        void onFinishedClick();
    }
}
