/*
 * Asks the user to rate a finished callback call and sends the rating to the server. newInstance
 * puts the call id into the arguments, and onCreate reads it back. onCreateDialog builds the
 * rating service and the view, and the send button passes the rating bar's value with that id to
 * RatingService.callback. The dialog can be closed only through its buttons, and the server's
 * reply is only logged.
 */
package com.evnetro.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.controllers.AdsManager;
import com.evnetro.network.RatingApi;
import com.evnetro.network.RatingService;
import com.evnetro.preferences.Preferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CallbackRatingDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String ARG_CALL_ID = "call_id";

    private RatingService ratingService;
    private AdsManager adsManager;
    private RatingBar rtgBar;

    private int callId;

    public static CallbackRatingDialogFragment newInstance(int callId) {
        CallbackRatingDialogFragment fragment = new CallbackRatingDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CALL_ID, callId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Set before super.show so the dialog is already non-cancelable when it appears; back
        // presses and outside touches then do nothing, and only the two buttons can close it.
        setCancelable(false);
        super.show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments exist only when the fragment is built through newInstance; without the id,
        // getInt would quietly give 0, so creation fails at once instead.
        if (args == null || !args.containsKey(ARG_CALL_ID)) {
            throw new RuntimeException("This dialog must be instantiate by calling newInstance method.");
        }

        callId = args.getInt(ARG_CALL_ID);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        adsManager = new AdsManager(getContext());

        ratingService = new RatingService(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // createView has to run here, before any click can happen, because it sets rtgBar, which
        // sendRating reads.
        builder.setView(createView(context));
        builder.setPositiveButton("Enviar", this);
        builder.setNegativeButton("Cancelar", this);

        return builder.create();
    }

    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_callback_rating, null);
        rtgBar = (RatingBar) view.findViewById(R.id.rtg_bar);

        TextView txtVwRateThisCall = (TextView) view.findViewById(R.id.txt_vw_hate_this_call);
        // The string's placeholder is filled with the user's name kept in Preferences.
        txtVwRateThisCall.setText(getString(R.string.message_rate_this_call, Preferences.getString(Preferences.Key.NAME)));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Context context = getContext();
        AlertDialog dialog = (AlertDialog) getDialog();

        // Buttons are looked up only after super.onStart has shown the dialog, since
        // AlertDialog.getButton returns them once the dialog is shown.
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        btnNegative.setTextColor(ContextCompat.getColor(context, R.color.grayDark));
        btnPositive.setTextColor(ContextCompat.getColor(context, R.color.pink));

        btnPositive.setAllCaps(false);
        btnNegative.setAllCaps(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button sends the rating and the AlertDialog then closes itself, as it does
        // for any button; the negative button dismisses without sending. Any other value is
        // ignored.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            sendRating();
        } else if (which == AlertDialog.BUTTON_NEGATIVE) {
            dismiss();
        }
    }

    private void sendRating() {
        // The rating is read at click time, so the value sent is whatever the bar shows when the
        // button is pressed, paired with the id given to newInstance.
        ratingService.callback(callId, rtgBar.getRating(), callbackResponseCallback);
    }

    /**
     * One handler is shared by every send; both outcomes are only logged, so a failed send is
     * neither retried nor shown to the user.
     */
    private final Callback<RatingApi.CallbackResponse> callbackResponseCallback = new Callback<RatingApi.CallbackResponse>() {
        @Override
        public void success(RatingApi.CallbackResponse callbackResponse, Response response) {
            Log.d("CallbackRating", "Send rating: SUCCESS");
        }

        @Override
        public void failure(RetrofitError error) {
            Log.d("CallbackRating", "Send rating: FAILURE");
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
