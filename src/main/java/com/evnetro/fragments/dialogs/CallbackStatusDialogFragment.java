/*
 * Shows the live progress of a callback call and lets the user cancel it, answer a retry prompt or
 * go on to rate it. States arrive from a Firebase node under the authenticated user and the call
 * id. Each added or changed child value goes through checkState, which sets the title, message and
 * buttons and records the last recognized state. Listeners on that node and on the connection flag
 * are added in onResume and removed in onPause, and the last state and the rating flag are saved
 * and replayed on recreation. A Completed state queries credits, saves a contact and, after 3 s,
 * dismisses this dialog and opens the rating dialog.
 */
package com.evnetro.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.evnetro.R;
import com.evnetro.helpers.UserManager;
import com.evnetro.interfaces.SimpleChildEventListener;
import com.evnetro.network.CallbackApi;
import com.evnetro.network.CallbackService;
import com.evnetro.network.ConsultApi;
import com.evnetro.network.ConsultService;
import com.evnetro.network.RapidProService;
import com.evnetro.preferences.Preferences;

import in.quabeno.flowrunner.models.Contact;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CallbackStatusDialogFragment extends DialogFragment {

    private static final String ARG_CALL_ID = "call_id";
    private static final String ARG_NUMBER = "number";
    private static final String ARG_LAST_STATE = "last_status";
    private static final String ARG_IS_SHOW_RATING = "show_rating";

    /**
     * Milliseconds per pulse; alertUser requests two such pulses.
     */
    private static final long VIBRATION_LENGTH = 300L;

    private Vibrator vibrator;

    private TextView txtVwTitle;
    private TextView txtVwMessage;

    private Button btnPositive;
    private Button btnNegative;

    private String number;
    private String lastStatus;
    private CallbackService callbackService;

    private int callId;
    /**
     * Last value reported by .info/connected; runnableConnected reads it again when its delay
     * ends.
     */
    private boolean connected;
    /**
     * Guards showRating so at most one rating dialog opens; it is saved with the state so a
     * recreated dialog does not open another.
     */
    private boolean isShowRating;

    /**
     * Each handler is non-null while its delayed task is pending, which keeps repeated events from
     * stacking more than one task of each kind.
     */
    private Handler handlerCompleted;
    private Handler handlerConnected;

    private Firebase firebase;
    private Firebase connectedRef;

    private DialogInterface.OnClickListener onClickListener = null;

    public static CallbackStatusDialogFragment newInstance(String number, int callId) {
        CallbackStatusDialogFragment fragment = new CallbackStatusDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CALL_ID, callId);
        args.putString(ARG_NUMBER, number);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fetched on attach so that vibrate can use it from a background thread without a context.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (context instanceof DialogInterface.OnClickListener) {
            onClickListener = (DialogInterface.OnClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lastStatus starts empty, so the Completed check in onClickDialog fails until a Completed
        // state is recorded; connected starts true, so no dismissal is scheduled before Firebase
        // reports a disconnect.
        lastStatus = "";
        connected = true;
        isShowRating = false;
        callbackService = new CallbackService(getContext());

        Bundle args = getArguments();
        if (args == null || !args.containsKey(ARG_CALL_ID) || !args.containsKey(ARG_NUMBER)) {
            throw new RuntimeException("This dialog must be instantiate calling newInstance method.");
        }

        callId = args.getInt(ARG_CALL_ID);
        number = args.getString(ARG_NUMBER);

        // Firebase's built-in .info/connected location reports whether this client currently has a
        // link to the server.
        connectedRef = new Firebase(getString(R.string.firebase_url).concat(".info/connected"));
        // The call node sits at user, auth user, call, call id; every child value under it is
        // handed to checkState as a state name.
        firebase = new Firebase(getString(R.string.firebase_url)).child("user").child(callbackService
                .getAuthUser()).child("call").child(String.valueOf(callId));


        // The number is parsed with Brazil as the default region and rewritten in national format;
        // when parsing fails, the number passed in is shown unchanged.
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, "BR");
            number = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException ignore) {
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // createView shows number, so it must run after onCreate has formatted it.
        builder.setView(createView(LayoutInflater.from(context), savedInstanceState));
        builder.setPositiveButton(R.string.yes, onClickDialog);
        builder.setNegativeButton(R.string.cancel_call, onClickDialog);

        return builder.create();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restores only when an earlier instance saved its state. isShowRating comes back first,
        // so replaying Completed, which later calls showRating, does not open a second rating
        // dialog; a saved empty state falls to checkState's default branch and only resets the
        // title.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_LAST_STATE)) {
            isShowRating = savedInstanceState.getBoolean(ARG_IS_SHOW_RATING);
            checkState(String.valueOf(savedInstanceState.getString(ARG_LAST_STATE)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupButtons hides the positive button on every resume; adding the child listener then
        // delivers the node's existing children through onChildAdded, which shows the button again
        // if the current state needs it.
        setupButtons();
        // Set after the dialog exists, so back presses and outside touches cannot close it while
        // the call is in progress.
        setCancelable(false);

        firebase.addChildEventListener(childEvent);
        connectedRef.addValueEventListener(valueEventConnection);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // lastStatus holds only recognized states, so a restore never replays an unknown string.
        outState.putString(ARG_LAST_STATE, lastStatus);
        outState.putBoolean(ARG_IS_SHOW_RATING, isShowRating);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removed on every pause, as onResume adds them again.
        firebase.removeEventListener(childEvent);
        connectedRef.removeEventListener(valueEventConnection);
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_callback_status, null);

        txtVwTitle = (TextView) view.findViewById(R.id.txt_vw_title);
        txtVwMessage = (TextView) view.findViewById(R.id.txt_vw_message);

        txtVwTitle.setText(getString(R.string.message_user_wait, Preferences.getString(Preferences.Key.NAME)));
        txtVwMessage.setText(getString(R.string.message_connection_with, number));

        return view;
    }

    private void setupButtons() {
        AlertDialog dialog = (AlertDialog) getDialog();

        btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        btnPositive.setAllCaps(false);
        btnNegative.setAllCaps(false);

        btnPositive.setVisibility(View.GONE);
        btnNegative.setTextColor(ContextCompat.getColor(getContext(), R.color.grayDark));
    }

    private void vibrate() {
        // Each pulse starts a fresh thread that makes the vibrate call off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                vibrator.vibrate(VIBRATION_LENGTH);
            }
        }.start();
    }

    private void alertUser() {
        vibrate();
        // A failure to get or play the default notification sound is logged and swallowed, so the
        // second pulse is still scheduled.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
            r.play();
        } catch (Exception e) {
            Log.e("CallbackStatusDialog", "alertUser", e);
        }

        // The second 300 ms pulse is requested 600 ms after the first, leaving roughly 300 ms of
        // pause between them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vibrate();
            }
        }, 600L);
    }

    private void checkState(String state) {
        // Skipped when the fragment is detached, because getString needs an attached fragment.
        if (isAdded()) {
            // Stays 0 only in the default branch, where the message text is left as it was.
            int messageRes = 0;
            boolean isValidState = true;
            // Every pass starts from the greeting; failure, completion and cancel states append a
            // suffix, and an unknown state leaves just the greeting.
            String title = getString(R.string.hello_user, Preferences.getString(Preferences.Key.NAME));
            switch (state) {
                case "Created":
                    // Created alerts the user with vibration and sound and hides the negative
                    // button, so no action is offered until the next state.
                    alertUser();
                    messageRes = R.string.message_callback_status_created;
                    btnNegative.setVisibility(View.GONE);
                    break;
                case "Leg2_NotAllowed":
                    // The negative button becomes OK, but pressing it still takes onClickDialog's
                    // cancel path, since the state is not Completed.
                    messageRes = R.string.message_error_calls_not_allowed;
                    btnNegative.setText(android.R.string.ok);
                    btnNegative.setVisibility(View.VISIBLE);
                    break;
                case "Leg2_Created":
                    messageRes = R.string.message_callback_status_leg_two_created;
                    break;
                case "Leg2_Established":
                    messageRes = R.string.message_callback_status_leg_two_established;
                    break;
                case "Leg2_Congestion":
                    title += getString(R.string.title_message_callback_status_cogestion);
                    // Congestion, no answer and failure all show both buttons with the negative
                    // one reading No; a positive click is only passed on to onClickListener, while
                    // No also cancels the call on the server.
                    messageRes = R.string.message_callback_status_leg_two_congestion;

                    btnNegative.setText(R.string.no);
                    btnNegative.setVisibility(View.VISIBLE);

                    btnPositive.setVisibility(View.VISIBLE);
                    break;
                case "Leg2_UserNotRespond":
                    title += getString(R.string.title_message_callback_status_leg_two_not_respond);
                    messageRes = R.string.message_callback_status_leg_two_user_not_respond;

                    btnNegative.setText(R.string.no);
                    btnNegative.setVisibility(View.VISIBLE);

                    btnPositive.setVisibility(View.VISIBLE);
                    break;
                case "Leg1_Failed":
                case "Leg2_Failed":
                    title += getString(R.string.title_message_callback_status_failed);
                    messageRes = R.string.message_callback_status_leg_failed;

                    btnNegative.setText(R.string.no);
                    btnNegative.setVisibility(View.VISIBLE);

                    btnPositive.setVisibility(View.VISIBLE);
                    break;
                case "Leg1_FailedRetrying":
                    title += getString(R.string.title_message_callback_status_failed);
                    // Retrying keeps the failure title but leaves the buttons as the previous
                    // state set them.
                    messageRes = R.string.message_callback_status_leg_one_failed_retrying;
                    break;
                case "Completed":
                    ConsultService consultService = new ConsultService(getContext());
                    // A credits query starts each time Completed is checked, including replays
                    // after a resume or a restore.
                    consultService.credits(UserManager.getE164Number(), consultResponseCallback);

                    title += getString(R.string.title_message_callback_status_completed);
                    messageRes = R.string.message_callback_status_completed;

                    btnNegative.setText(android.R.string.ok);
                    btnNegative.setVisibility(View.VISIBLE);

                    // Only one dismissal is pending at a time; runnableCompleted clears the
                    // handler when it runs.
                    if (handlerCompleted == null) {
                        handlerCompleted = new Handler();
                        handlerCompleted.postDelayed(runnableCompleted, 3000L);
                    }
                    break;
                case "Canceled":
                    title += getString(R.string.title_message_callback_status_canceled);
                    messageRes = R.string.message_callback_status_canceled;

                    btnNegative.setText(android.R.string.ok);
                    btnNegative.setVisibility(View.VISIBLE);
                    break;
                default:
                    // An unknown string leaves lastStatus, the buttons and the message untouched.
                    isValidState = false;
                    break;
            }

            if (isValidState) {
                lastStatus = state;
            }

            txtVwTitle.setText(title);
            if (messageRes > 0) {
                txtVwMessage.setText(messageRes);
            }
        }
    }

    private void showRating() {
        // The flag is set before showing, so a later Completed path or a press on OK cannot open a
        // second rating dialog.
        if (!isShowRating) {
            isShowRating = true;
            CallbackRatingDialogFragment.newInstance(callId).show(getFragmentManager(), "rating");
        }
    }

    private final Runnable runnableCompleted = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so that if the fragment is not resumed now, the Completed state
            // replayed on the next resume schedules the dismissal again.
            handlerCompleted = null;
            if (isResumed()) {
                dismiss();
                showRating();
            }
        }
    };

    private final Runnable runnableConnected = new Runnable() {
        @Override
        public void run() {
            handlerConnected = null;
            // connected is read again here, so a reconnection within the delay cancels the effect:
            // false at 0 s and true at 2 s means nothing happens at 3 s.
            if (!connected && isResumed()) {
                dismiss();
            }
        }
    };

    private final ChildEventListener childEvent = new SimpleChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            super.onChildAdded(dataSnapshot, previousChildName);
            // Additions and changes are handled alike: the child's value, converted to a string,
            // is the state name.
            checkState(String.valueOf(dataSnapshot.getValue()));
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            super.onChildChanged(dataSnapshot, previousChildName);
            checkState(String.valueOf(dataSnapshot.getValue()));
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            super.onCancelled(firebaseError);
            String logMessage = String.format("{message: %s, details: %s, code: %d}",
                    firebaseError.getMessage(),
                    firebaseError.getDetails(),
                    firebaseError.getCode());

            Log.e("=============", logMessage);
        }
    };

    private final ValueEventListener valueEventConnection = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Every change overwrites connected, but only a false value with no pending task
            // schedules the 3 s check.
            connected = dataSnapshot.getValue(Boolean.class);
            if (!connected && handlerConnected == null) {
                handlerConnected = new Handler();
                handlerConnected.postDelayed(runnableConnected, 3000L);
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            Log.e("CallbackStatus", "Connection state cancelled", firebaseError.toException());
        }
    };

    private final DialogInterface.OnClickListener onClickDialog = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // After Completed, the negative button reads OK and opens the rating; in any other
            // state it asks the server to cancel the call. The other buttons do nothing here.
            if (which == AlertDialog.BUTTON_NEGATIVE) {
                if (lastStatus.equals("Completed")) {
                    showRating();
                } else {
                    callbackService.cancel(callId, cancelResponseCallback);
                }
            }
            // Every click, including the negative one after it cancels or rates, is then forwarded
            // to the listener, if there is one.
            if (onClickListener != null) {
                onClickListener.onClick(dialog, which);
            }
        }
    };

    private final Callback<CallbackApi.CancelResponse> cancelResponseCallback = new Callback<CallbackApi.CancelResponse>() {
        @Override
        public void success(CallbackApi.CancelResponse cancelResponse, Response response) {
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };

    private final Callback<ConsultApi.CreditsResponse> consultResponseCallback = new Callback<ConsultApi.CreditsResponse>() {
        @Override
        public void success(ConsultApi.CreditsResponse creditsResponse, Response response) {
            // A null reply leaves nothing to save.
            if (creditsResponse != null) {
                HashMap<String, Object> contactFields = new HashMap<>();
                // The last-call field gets the current time, and the minutes from the credits
                // reply are stored as a string.
                contactFields.put("UltimaLigacao", Calendar.getInstance().getTime());
                contactFields.put("Minutos", String.valueOf(creditsResponse.getMinutes()));

                Contact contact = new Contact();
                // The contact is keyed by a single URN: the text returned by
                // UserManager.getE164Number with ext:+ in front of it.
                contact.setUrns(Collections.singletonList("ext:+" + UserManager.getE164Number()));
                contact.setFields(contactFields);
                new RapidProService().saveContact(contact, contactCallback);
            }
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };

    private final Callback<Contact> contactCallback = new Callback<Contact>() {
        @Override
        public void success(Contact contact, Response response) {
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };
}
