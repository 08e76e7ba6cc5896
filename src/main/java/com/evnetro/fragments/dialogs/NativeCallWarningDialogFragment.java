/*
 * Shows a five-second countdown warning that the call will go through the default dialer, with
 * Call and Cancel buttons. The animator chosen in startProgressBar drives the progress bar and the
 * seconds label through progressAnimatorListener. When the animator ends, the host gets
 * BUTTON_NEUTRAL and the dialog closes. Button clicks pass through onClickListenerInternal, which
 * also turns Call into BUTTON_NEUTRAL, so the host handles a timeout and a Call press the same
 * way. The host is the attached context, but only when it implements
 * DialogInterface.OnClickListener.
 */
package com.evnetro.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.animations.DefaultProgressAnimator;
import com.evnetro.animations.PowerSaveProgressAnimator;
import com.evnetro.animations.ProgressAnimator;

/**
 * A dialog fragment that warns, during five seconds, that the call will be made by the default dialer.
 * <p>
 * Use the {@link #newInstance} factory method to create an instance.
 * </p>
 */
public class NativeCallWarningDialogFragment extends DialogFragment {

    private TextView txtVwProgress;
    private ProgressBar progressBar;
    private ProgressAnimator progressAnimator;
    /**
     * The listener writes to txtVwProgress and progressBar. These are set in createView during
     * onCreateDialog, which runs before onStart starts the animator.
     */
    private final ProgressAnimator.ProgressAnimatorListener progressAnimatorListener =
            new ProgressAnimator.ProgressAnimatorListener() {
                @Override
                public void onAnimationUpdate(final float progress) {
                    // The label counts up as the bar fills. For example, progress 0 shows 1s, and
                    // progress 50 gives (int) 2.5 = 2, plus 1, so it shows 3s.
                    final int time = (int) (5f * progress / 100f) + 1;
                    final String timeToShow = time + "s";
                    txtVwProgress.setText(timeToShow);
                    progressBar.setProgress((int) progress);
                }

                @Override
                public void onAnimationEnd() {
                    txtVwProgress.setText("0s");
                    // A timeout is reported with BUTTON_NEUTRAL, the same code the "call" button
                    // is mapped to, to a host that listens.
                    if (onClickListener != null) {
                        onClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEUTRAL);
                    }
                    // Dismissing goes through onDismiss, which stops the animator.
                    dismiss();
                }
            };

    /**
     * Set in onAttach only when the context implements the interface. Otherwise it stays null, and
     * neither clicks nor the timeout are reported.
     */
    private DialogInterface.OnClickListener onClickListener;
    private final DialogInterface.OnClickListener onClickListenerInternal =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (onClickListener != null) {
                        // With which = BUTTON_POSITIVE (Call), the host gets BUTTON_NEUTRAL.
                        // BUTTON_NEGATIVE (Cancel) is passed through unchanged.
                        onClickListener.onClick(dialog, which == DialogInterface.BUTTON_POSITIVE ?
                                DialogInterface.BUTTON_NEUTRAL : which);
                    }
                }
            };

    /**
     * Gets a new instance of NativeCallWarningDialogFragment.
     *
     * @return The {@link NativeCallWarningDialogFragment} fragment's instance.
     */
    public static NativeCallWarningDialogFragment newInstance() {
        return new NativeCallWarningDialogFragment();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof DialogInterface.OnClickListener) {
            onClickListener = (DialogInterface.OnClickListener) context;
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The title and body are custom views, and both buttons share one internal listener.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(createTitle());
        builder.setView(createView());
        builder.setPositiveButton(R.string.call, onClickListenerInternal);
        builder.setNegativeButton(android.R.string.cancel, onClickListenerInternal);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is shown in super.onStart, and AlertDialog buttons exist only after that, so
        // the tint must follow it. The countdown starts once and goes on when the user comes back.
        tintCancelButton();
        // progressAnimator is null only before the first start. When onStart runs again after the
        // user returns, a second countdown is not started.
        if (progressAnimator == null) {
            startProgressBar();
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        // The null check covers a dismiss that happens before onStart has created the animator.
        if (progressAnimator != null) {
            progressAnimator.stop();
        }
    }

    @NonNull
    private View createTitle() {
        // Inflated with a null parent, because the builder attaches the view as the dialog's
        // title.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_lucy_title, null);
        final TextView txtVwTitle = (TextView) view.findViewById(R.id.txt_vw_title);
        txtVwTitle.setText(R.string.error_message_you_dont_have_minutes);
        return view;
    }

    @NonNull
    private View createView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_progress_message, null);
        final TextView txtVwMessage = (TextView) view.findViewById(R.id.txt_vw_message);
        txtVwMessage.setText(R.string.warning_message_call_by_default_dialer);
        // The progress views are kept in fields so that the animator listener can update them
        // later.
        progressBar = (ProgressBar) view.findViewById(R.id.pgs_bar);
        txtVwProgress = (TextView) view.findViewById(R.id.txt_vw_progress);
        return view;
    }

    private void tintCancelButton() {
        // getButton returns the button only after the dialog has been shown, which is why this
        // runs from onStart.
        final Button btnCancel = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        btnCancel.setTextColor(ContextCompat.getColor(getContext(), R.color.grayDark));
    }

    private void startProgressBar() {
        final PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // isPowerSaveMode exists from Lollipop on. Older devices always use
        // DefaultProgressAnimator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode()) {
            progressAnimator = new PowerSaveProgressAnimator(10, progressAnimatorListener);
        } else {
            progressAnimator = new DefaultProgressAnimator(progressAnimatorListener);
        }
        // 5000 ms gives the five-second countdown that the label shows.
        progressAnimator.setDuration(5000);
        progressAnimator.start();
    }
}
