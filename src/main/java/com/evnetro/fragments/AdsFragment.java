/*
 * Shows a banner inviting the user to view ads, takes its text from the latest flow definition,
 * and opens that flow as a conversation dialog. On each resume, an authenticated user triggers a
 * loader. When the loader delivers a definition, the banner is filled and shown, and then either
 * the dialog opens at once or a notification points back to this screen, depending on the host.
 * The host must implement AdsListener. The banner hides itself through finishView when the flow's
 * responses are sent successfully or when AdsManager reports minutes given.
 */
package com.evnetro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.Loader;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quabenix.support.view.BaseFragment;

import com.evnetro.R;
import com.evnetro.activities.MainActivity;
import com.evnetro.controllers.AdsManager;
import com.evnetro.fragments.dialogs.LucyConversationDialogFragment;
import com.evnetro.helpers.FlowManager;
import com.evnetro.helpers.UserManager;
import com.evnetro.loaders.GetLastFlowDefinitionLoader;
import com.evnetro.services.GcmListenerService;
import com.evnetro.tasks.SendFlowReponsesTask;

import in.quabeno.flowrunner.fragments.FlowFragment;
import in.quabeno.flowrunner.managers.TranslateManager;
import in.quabeno.flowrunner.models.FlowAction;
import in.quabeno.flowrunner.models.FlowActionSet;
import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.FlowRuleset;
import in.quabeno.flowrunner.models.FlowStepSet;

import java.util.ArrayList;
import java.util.List;

public class AdsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<FlowDefinition> {

    /**
     * Loader id; restartLoader reuses it, so each load replaces the previous one.
     */
    private static final int ID_LAST_QUESTION_LOADER = 236;
    private FlowDefinition flowDefinition;
    private AdsListener adsListener;
    private TextView txtVwAdsMessage;
    private LucyConversationDialogFragment lucyConversationDialogFragment;
    /**
     * Tells the host that ads were shown and opens the conversation dialog on the current
     * flowDefinition. The fragment tag is what onViewCreated uses to find the dialog again, and
     * the View argument is unused, which lets onLoadFinished pass null.
     */
    private final View.OnClickListener onClickViewAds = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            adsListener.adsWereShown();
            lucyConversationDialogFragment = LucyConversationDialogFragment.newInstance(flowDefinition);
            lucyConversationDialogFragment.setFlowListener(flowListener);
            lucyConversationDialogFragment.show(getFragmentManager(), "lucyConversationDialogFragment");
        }
    };
    private final FlowFragment.FlowListener flowListener = new FlowFragment.FlowListener() {
        @Override
        public void onFlowLanguageChanged(String iso3Language) {
        }

        @Override
        public void onFlowResponse(FlowRuleset response) {
        }

        @Override
        public void onFlowFinished(FlowStepSet received) {
            // Responses are sent on a parallel task. The banner is hidden and notifications are
            // cancelled only if the send succeeded, so a failed send leaves the banner in place.
            AsyncTaskCompat.executeParallel(new SendFlowReponsesTask(getContext()) {

                @Override
                protected void onPostExecute(Boolean successResult) {
                    super.onPostExecute(successResult);
                    if (successResult) {
                        finishView();
                    }
                }
            }, received);
        }

        @Override
        public void onFinishedClick() {
            // Null until the dialog has been opened or found again in onViewCreated.
            if (lucyConversationDialogFragment != null) {
                lucyConversationDialogFragment.dismiss();
            }
        }

    };
    private AdsManager.OnGiveMinutesListener onGiveMinutesListener = new AdsManager.OnGiveMinutesListener() {

        @Override
        public void onGiveMinutes() {
            finishView();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast at attach time, since later callbacks use adsListener without a null check.
        if (!(context instanceof AdsListener)) {
            throw new RuntimeException(String.format("%s must implements AdsListener", context));
        }

        adsListener = (AdsListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checks the app install each time the view is created; when AdsManager calls
        // onGiveMinutes, the banner is hidden.
        AdsManager adsManager = new AdsManager(getContext());
        adsManager.checkAppInstall(onGiveMinutesListener);

        return inflater.inflate(R.layout.fragment_ads, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtVwAdsMessage = (TextView) view.findViewById(R.id.txt_vw_ads_message);
        view.findViewById(R.id.btn_view_ads).setOnClickListener(onClickViewAds);
        // A conversation restored with the screen, e.g. after a rotation, reports here again.
        lucyConversationDialogFragment = (LucyConversationDialogFragment) getFragmentManager().findFragmentByTag("lucyConversationDialogFragment");
        if (lucyConversationDialogFragment != null) {
            lucyConversationDialogFragment.setFlowListener(flowListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen picks up the latest flow.
        loadQuestion();
    }

    @Override
    public Loader<FlowDefinition> onCreateLoader(int id, Bundle args) {
        return new GetLastFlowDefinitionLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<FlowDefinition> loader, FlowDefinition data) {
        // A null result means there is no definition to offer, so the banner is hidden.
        if (data != null) {
            flowDefinition = data;
            configAdsMessage();
            setVisibility(View.VISIBLE);

            // The host decides between opening the dialog at once and posting notification 102.
            // That notification's intent opens the ads screen, and its text is the banner message
            // just set by configAdsMessage.
            if (adsListener.mustShowAds()) {
                // Posted, as no fragment transaction may run inside a loader callback.
                txtVwAdsMessage.post(new Runnable() {
                    @Override
                    public void run() {
                        onClickViewAds.onClick(null);
                    }
                });
            } else {
                GcmListenerService.sendNotification(getContext(), 102, MainActivity.createShowAdsIntent(getContext()), txtVwAdsMessage.getText());
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * The loader's data is no longer valid, so the stored definition is dropped and the banner is
     * hidden.
     */
    @Override
    public void onLoaderReset(Loader<FlowDefinition> loader) {
        flowDefinition = null;
        setVisibility(View.GONE);
    }

    private void loadQuestion() {
        // Unauthenticated users get no load, which leaves the banner in whatever state it had.
        if (UserManager.isAuthenticatedOnRapidPro()) {
            // restartLoader discards any earlier load for this id, and forceLoad starts fetching
            // now instead of waiting for a content change.
            getLoaderManager().restartLoader(ID_LAST_QUESTION_LOADER, null, this).forceLoad();
        }
    }

    /**
     * Picks the banner text from the flow's reply actions and may change the definition so the
     * dialog does not repeat that text. If the first reply-typed set holds two replies, the first
     * reply is shown and removed from that set's actions. If it holds one reply and the list has
     * at least two sets, that reply is shown and the entry moves to the first set's destination.
     * Otherwise, including when no reply set is found, the default message is used.
     */
    private void configAdsMessage() {
        FlowActionSet entrySet = FlowManager.getEntryFlowActionSet(flowDefinition);
        List<FlowActionSet> list = FlowManager.getFlowActionSetListForType(flowDefinition, entrySet, "reply");
        int size = list.size();

        if (size > 0) {
            FlowActionSet flowActionSet = list.get(0);
            List<FlowAction> actions = flowActionSet.getActions();
            List<FlowAction> replyFlowActions = new ArrayList<>();

            for (FlowAction flowAction : actions) {
                if ("reply".equals(flowAction.getType())) {
                    replyFlowActions.add(flowAction);
                }
            }

            int sizeReply = replyFlowActions.size();
            if (sizeReply > 1) {
                FlowAction flowAction = replyFlowActions.get(0);
                actions.remove(flowAction);
                // The message map is keyed by language: the base language's text is taken, then
                // TranslateManager fills in the contact fields.
                String message = flowAction.getMessage().get(flowDefinition.getBaseLanguage());
                message = TranslateManager.translateContactFields(flowDefinition.getContact(), message);
                txtVwAdsMessage.setText(message);
            } else if (sizeReply == 1 && size > 1) {
                FlowAction flowAction = replyFlowActions.get(0);
                FlowActionSet set = list.remove(0);
                flowDefinition.setEntry(set.getDestination());
                String message = flowAction.getMessage().get(flowDefinition.getBaseLanguage());
                message = TranslateManager.translateContactFields(flowDefinition.getContact(), message);
                txtVwAdsMessage.setText(message);
            } else {
                txtVwAdsMessage.setText(R.string.message_ads_default);
            }
        } else {
            txtVwAdsMessage.setText(R.string.message_ads_default);
        }
    }

    /**
     * getView is null before the view exists or after it is destroyed, so calls made at those
     * times do nothing.
     */
    public void setVisibility(int visibility) {
        View view = getView();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void finishView() {
        setVisibility(View.GONE);
        // Cancels every notification the app has posted, including the one sent from
        // onLoadFinished. The view's context is still there once the user left the screen.
        NotificationManagerCompat.from(txtVwAdsMessage.getContext()).cancelAll();
    }

    /**
     * Host contract checked in onAttach. mustShowAds chooses between opening the dialog at once
     * and posting a notification, and adsWereShown is called each time the dialog is opened
     * through the button listener.
     */
    public interface AdsListener {

        boolean mustShowAds();

        void adsWereShown();

    }

}
