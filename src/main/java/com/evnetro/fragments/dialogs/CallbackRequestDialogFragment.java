/*
 * Offers the user a callback and runs a short countdown, after which the offer resolves itself as
 * the neutral choice. createView, called from onCreateDialog, inflates the layout and starts a
 * 6000 ms progress animator, which is a stepped animator when the device is in power save mode.
 * Each animator update writes the remaining seconds and the bar's progress, and the end callback
 * reports the neutral button to the listener and then dismisses. Button clicks go to a listener
 * taken from the host activity in onAttach or given through setOnClickListener, and onDismiss
 * stops the animator.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.animations.DefaultProgressAnimator;
import com.evnetro.animations.PowerSaveProgressAnimator;
import com.evnetro.animations.ProgressAnimator;
import com.evnetro.preferences.Preferences;

public class CallbackRequestDialogFragment extends DialogFragment {

    private TextView txtVwTimeToCall;
    private ProgressBar pgsBarTimeToCall;
    private ProgressAnimator progressAnimator;

    /**
     * Read when onCreateDialog builds the buttons, so a listener set after that reaches only the
     * countdown's end, not the buttons.
     */
    private DialogInterface.OnClickListener onClickListener = null;

    public static CallbackRequestDialogFragment newInstance() {
        return new CallbackRequestDialogFragment();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        setCancelable(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the listener only if it implements the interface; otherwise the buttons
        // get a null listener and just close the dialog.
        if (context instanceof DialogInterface.OnClickListener) {
            onClickListener = (DialogInterface.OnClickListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        builder.setView(createView());
        builder.setPositiveButton(R.string.yes, onClickListener);
        builder.setNegativeButton(R.string.cancel, onClickListener);
        builder.setNeutralButton(R.string.no_thanks, onClickListener);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        int grayDark = ContextCompat.getColor(getContext(), R.color.grayDark);
        AlertDialog alertDialog = (AlertDialog) getDialog();

        // Runs after super.onStart has shown the dialog, when getButton can return the buttons;
        // the positive button keeps the style's color.
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(grayDark);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(grayDark);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // progressAnimator stays null until viewCreated runs, hence the check.
        if (progressAnimator != null) {
            progressAnimator.stop();
        }
    }

    public View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_callback_request, null);

        txtVwTimeToCall = (TextView) view.findViewById(R.id.txt_vw_time_to_call);
        pgsBarTimeToCall = (ProgressBar) view.findViewById(R.id.pgs_bar_time_to_call);
        TextView txtVwHiUser = (TextView) view.findViewById(R.id.txt_vw_hi_user);
        txtVwHiUser.setText(getString(R.string.hi_user, Preferences.getString(Preferences.Key.NAME)));

        viewCreated(view);

        return view;
    }

    public void viewCreated(View view) {
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // isPowerSaveMode exists only from Lollipop, so the version test comes first and
        // short-circuits; older devices always get the default animator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode()) {
            progressAnimator = new PowerSaveProgressAnimator(10, progressAnimatorListener);
        } else {
            progressAnimator = new DefaultProgressAnimator(progressAnimatorListener);
        }
        progressAnimator.setDuration(6000);
        progressAnimator.start();
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private final ProgressAnimator.ProgressAnimatorListener progressAnimatorListener = new ProgressAnimator.ProgressAnimatorListener() {
        @Override
        public void onAnimationUpdate(float progress) {
            // progress divided by 16.666666667 is truncated and 1 is added: progress 0 shows 1s,
            // 50 gives 2.99, truncated to 2, so 3s, and 100 gives 5.99, truncated to 5, so 6s.
            int time = (int) (progress / 16.666666667) + 1;
            String timeToShow = String.valueOf(time).concat("s");

            txtVwTimeToCall.setText(timeToShow);
            // The bar gets the same progress value, truncated to an int.
            pgsBarTimeToCall.setProgress((int) progress);
        }

        @Override
        public void onAnimationEnd() {
            txtVwTimeToCall.setText("0s");
            // Counts as the neutral choice, for a listener from the host or from
            // setOnClickListener.
            if (onClickListener != null) {
                onClickListener.onClick(getDialog(), AlertDialog.BUTTON_NEUTRAL);
            }
            // dismiss comes after the listener call, so the listener still receives the dialog
            // from getDialog.
            dismiss();
        }
    };
}
