/*
 * Shows a flow conversation in a title-less modal dialog by hosting a FlowFragment as a child.
 * newInstance stores the FlowDefinition in the arguments, and onViewCreated reads it back, adds
 * the child into R.id.container unless one was restored, and passes the stored listener to it.
 * Because the listener is handed over only in onViewCreated, setFlowListener must be called before
 * the view is created for the child to receive it.
 */
package com.evnetro.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evnetro.R;

import in.quabeno.flowrunner.fragments.FlowFragment;
import in.quabeno.flowrunner.models.FlowDefinition;

/** A simple modal version of {@link in.quabeno.flowrunner.fragments.FlowFragment} as child. */
public class LucyConversationDialogFragment extends DialogFragment {

    private static final String TAG = "flowDefinition";
    public static final String EXTRA_FLOW_DEFINITION = TAG;

    private FlowFragment.FlowListener flowListener;

    /**
     * The definition goes into the arguments bundle so that it is still there when the system
     * recreates the fragment. It must be non-null, because onViewCreated calls getBaseLanguage on
     * it when it builds the child.
     */
    public static LucyConversationDialogFragment newInstance(final FlowDefinition flowDefinition) {
        final Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOW_DEFINITION, flowDefinition);
        final LucyConversationDialogFragment fragment = new LucyConversationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Uses the fragment's own theme, and drops the title bar so that the inflated layout fills
        // the dialog.
        final AppCompatDialog dialog = new AppCompatDialog(getContext(), getTheme());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lucy_conversation, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final FlowDefinition flowDefinition = getArguments().getParcelable(EXTRA_FLOW_DEFINITION);
        // A child restored with the dialog, e.g. after a rotation, is kept; none is added on top.
        FlowFragment flowFragment = (FlowFragment) getChildFragmentManager().findFragmentById(R.id.container);
        if (flowFragment == null) {
            // A new child starts the flow in the definition's base language and draws its buttons
            // with R.layout.view_pink_button.
            flowFragment = FlowFragment.newInstance(flowDefinition, flowDefinition.getBaseLanguage(), R.layout.view_pink_button);
            getChildFragmentManager().beginTransaction().add(R.id.container, flowFragment).commit();
        }
        // These calls run for a new child and for a restored one, so a restored child gets this
        // dialog's current listener, which may be null.
        flowFragment.setShowLastMessage(false);
        flowFragment.setFlowListener(flowListener);
    }

    /**
     * Only stores the listener, and a null clears it. It reaches the child at the next
     * onViewCreated, so a call made after the view exists has no effect on the current child.
     */
    public void setFlowListener(final FlowFragment.FlowListener flowListener) {
        this.flowListener = flowListener;
    }
}
