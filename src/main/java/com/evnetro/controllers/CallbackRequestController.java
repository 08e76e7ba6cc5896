/*
 * Places a call for a dialed number through a server callback request, an SMS request or the
 * phone's own dialer. A dial click stores the number, screen and SIM slot and replays the positive
 * dialog choice. That choice sends the last location when allowed, then requests a callback
 * through CallbackService while Firebase reports a connection, or sends an SMS otherwise. The
 * controller is also the Retrofit callback for the request, a BroadcastReceiver that handles the
 * SMS send result, and the permission-result handler that resumes a call or SMS after a grant. The
 * activity is held weakly, and steps that use it check it first; onDestroy must be called to
 * detach the Firebase listener and close the SMS dialog.
 */
package com.evnetro.controllers;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evnetro.R;
import com.evnetro.activities.GooglePlayServicesActivity;
import com.evnetro.fragments.DialPadFragment;
import com.evnetro.fragments.dialogs.CallbackStatusDialogFragment;
import com.evnetro.fragments.dialogs.NativeCallWarningDialogFragment;
import com.evnetro.helpers.AnalyticsHelper;
import com.evnetro.helpers.LucyDialogBuilder;
import com.evnetro.helpers.PermissionsHelper;
import com.evnetro.helpers.numbers.PhoneNumberFormatter;
import com.evnetro.models.BasicApiErrorResponse;
import com.evnetro.network.CallbackApi;
import com.evnetro.network.CallbackService;
import com.evnetro.network.LocationApi;
import com.evnetro.network.LocationService;
import com.evnetro.preferences.Preferences;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CallbackRequestController extends BroadcastReceiver
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        DialPadFragment.OnCallClickListener, DialogInterface.OnClickListener,
        Callback<CallbackApi.RequestResponse> {

    /**
     * Action of the broadcast that sendSMS attaches as its sent intent; onReceive checks that
     * broadcast's result code.
     */
    public static final String INTENT_SMS_SENT = "SMS_SENT";

    /**
     * Slot value meaning no specific SIM; createCallIntent then adds no slot extra.
     */
    public static final int INVALID_SIM_SLOT = -1;
    public static final int REQUEST_CODE_SMS = 848;
    private static final String EXTRA_SIM_SLOT = "com.android.phone.extra.slot";
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String ARG_SIM_SLOT = "sim_slot";
    private static final String ARG_CURRENT_NUMBER = "current_number";
    private static final String ARG_CURRENT_SCREEN = "current_screen";
    /**
     * Held weakly so the controller does not keep the activity alive; get() returns null once the
     * activity is collected, so callers check it.
     */
    private final WeakReference<GooglePlayServicesActivity> activityReference;
    private final Firebase connectedRef;
    private final CallbackService callbackService;
    private final LocationService locationService;
    private final Handler handlerDismissLucyDialog;
    /**
     * Mirrors Firebase's connection flag and is false until the first update; it decides between a
     * callback request and the SMS fallback.
     */
    private boolean connected;
    private AlertDialog lucyDialog;
    /**
     * Closes the SMS waiting dialog; it is posted 20 seconds after the dialog opens and is also
     * run directly by onDestroy.
     */
    private final Runnable runnableDismissLucyDialog = new Runnable() {
        @Override
        public void run() {
            if (lucyDialog != null) {
                lucyDialog.dismiss();
            }
        }
    };
    private final ValueEventListener valueEventConnection = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            connected = dataSnapshot.getValue(Boolean.class);
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
            // A cancelled listener is treated as offline, so later calls fall back to SMS.
            connected = false;
            Log.e("CallbackRequest", "Connection state cancelled", firebaseError.toException());
        }
    };
    /**
     * Set by callByLucy and cleared by success or failure; while it is set, the positive path does
     * nothing.
     */
    private boolean hasCallRequestInProgress;
    private int simSlot;
    private String currentNumber;
    private String currentScreen;
    /**
     * The authenticated user's number from CallbackService, used as the number to call back unless
     * a no-roaming number overrides it.
     */
    private final String myPhoneNumber;
    /**
     * Location results are only logged; a failure does not affect the call.
     */
    private final Callback<LocationApi.SendResponse> sendResponseCallback =
            new Callback<LocationApi.SendResponse>() {
                @Override
                public void success(LocationApi.SendResponse sendResponse, Response response) {
                    Log.d("CallbackRequestResponse", "Send location: SUCCESS");
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("CallbackRequestResponse", "Send location: FAILURE");
                }
            };

    public CallbackRequestController(GooglePlayServicesActivity activity) {
        this.activityReference = new WeakReference<>(activity);
        this.hasCallRequestInProgress = false;

        this.handlerDismissLucyDialog = new Handler();

        this.locationService = new LocationService(activity);
        this.callbackService = new CallbackService(activity);

        this.myPhoneNumber = callbackService.getAuthUser();

        // Firebase's .info/connected path reports whether this client is connected to the
        // database.
        this.connectedRef = new Firebase(activity.getString(R.string.firebase_url) + ".info/connected");
        this.connectedRef.addValueEventListener(valueEventConnection);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any result other than RESULT_OK means the SMS was not sent, so the user sees an error
        // and the waiting dialog closes early.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                break;
            default:
                Toast.makeText(context, R.string.error_message_sms, Toast.LENGTH_SHORT).show();
                if (lucyDialog != null) {
                    lucyDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. After a grant, the phone permission's code
        // resumes the native call and the SMS permission's code resumes the SMS request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PermissionsHelper.REQUEST_CODE_PHONE_PERMISSION:
                    nativeCall(currentNumber);
                    break;
                case PermissionsHelper.REQUEST_CODE_SMS_PERMISSION:
                    sendSMS();
                    break;
                default:
                    // nothing
            }
        }
    }

    @Override
    public void onCallClick(CharSequence number, String screen, int simSlot) {
        // These fields are stored first because recall, permission results and saved state all
        // read them.
        this.currentNumber = number.toString();
        this.currentScreen = screen;
        this.simSlot = simSlot;
        recall();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Location is sent before the call as a side request, and only when fine location
            // permission is held and a last location exists.
            if (!hasCallRequestInProgress && activityReference.get() != null) {
                if (PermissionsHelper.checkSelfPermission(
                        activityReference.get(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Location lastLocation = activityReference.get().getLastLocation();
                    if (lastLocation != null) {
                        locationService.send(lastLocation.getLatitude(), lastLocation.getLongitude(),
                                lastLocation.getAccuracy(), sendResponseCallback);
                    }
                }

                // Online, a callback request is made. Offline, the SMS goes out only if
                // requestSMSPermissions returns true; otherwise the SMS branch of
                // onRequestPermissionsResult sends it after a grant.
                if (connected) {
                    callByLucy();
                } else if (PermissionsHelper.requestSMSPermissions(activityReference.get())) {
                    sendSMS();
                }
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // The neutral button bypasses the callback service and dials through the phone app.
            Preferences.putString(Preferences.Key.LAST_NUMBER_DIALED, currentNumber);
            AnalyticsHelper.sendEventCall(currentScreen, "Default call",
                    currentNumber);
            nativeCall(currentNumber);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            AnalyticsHelper.sendEventCall(currentScreen, "Canceled cancel",
                    currentNumber);
        }
    }

    @Override
    public void success(CallbackApi.RequestResponse requestResponse, Response response) {
        if (activityReference.get() != null) {
            // Clearing the flag lets the next positive click start a new request.
            hasCallRequestInProgress = false;
            CallbackStatusDialogFragment.newInstance(currentNumber, requestResponse.getCallId())
                    .show(activityReference.get().getSupportFragmentManager(), null);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        GooglePlayServicesActivity activity = activityReference.get();

        if (activity != null) {
            hasCallRequestInProgress = false;

            try {
                Log.e("CallbackRequest", "failure", error);
                BasicApiErrorResponse errorResponse =
                        (BasicApiErrorResponse) error.getBodyAs(BasicApiErrorResponse.class);

                // A null error body falls back to the SMS path, with the same permission rule as
                // the positive button.
                if (errorResponse == null) {
                    if (PermissionsHelper.requestSMSPermissions(activity)) {
                        sendSMS();
                    }
                } else {
                    // Codes 1, 3 and 4 show specific toasts, 2 opens the native call warning
                    // dialog, and any other code shows the default error.
                    switch (errorResponse.getErrorCode()) {
                        case 1:
                            activity.showToast(R.string.error_message_invalid_destination_number);
                            break;
                        case 2:
                            NativeCallWarningDialogFragment.newInstance()
                                    .show(activity.getSupportFragmentManager(), null);
                            break;
                        case 3:
                            activity.showToast(R.string.error_leg1_not_allowed);
                            break;
                        case 4:
                            activity.showToast(R.string.error_leg2_not_allowed);
                            break;
                        default:
                            activity.showToast(R.string.error_message_default);
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the error shows the default message instead of
                // crashing.
                activity.showToast(R.string.error_message_default);
                Log.e("CallbackRequestResponse", "failure", e);
            }
        }
    }

    public void onDestroy() {
        // This must be called when the activity is torn down; otherwise the listener stays
        // registered on connectedRef, and the SMS waiting dialog stays open on a gone window.
        connectedRef.removeEventListener(valueEventConnection);
        handlerDismissLucyDialog.removeCallbacks(runnableDismissLucyDialog);
        // Running it after removing the pending post closes an open waiting dialog now rather than
        // leaving it.
        runnableDismissLucyDialog.run();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saved so that a permission result arriving after the activity is recreated still knows
        // the number and SIM slot.
        outState.putInt(ARG_SIM_SLOT, simSlot);
        outState.putString(ARG_CURRENT_NUMBER, currentNumber);
        outState.putString(ARG_CURRENT_SCREEN, currentScreen);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // All three keys must be present; otherwise the current fields are kept.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_SIM_SLOT)
                && savedInstanceState.containsKey(ARG_CURRENT_NUMBER)
                && savedInstanceState.containsKey(ARG_CURRENT_SCREEN)) {
            this.simSlot = savedInstanceState.getInt(ARG_SIM_SLOT);
            this.currentNumber = savedInstanceState.getString(ARG_CURRENT_NUMBER);
            this.currentScreen = savedInstanceState.getString(ARG_CURRENT_SCREEN);
        }
    }

    public void recall() {
        // Replays the positive choice with the stored number; onClick never reads the dialog, so
        // null is accepted.
        onClick(null, DialogInterface.BUTTON_POSITIVE);
    }

    private void sendSMS() {
        GooglePlayServicesActivity activity = activityReference.get();

        if (activity != null) {
            LucyDialogBuilder builder = new LucyDialogBuilder(activity);
            builder.setTitle(R.string.hi_user, Preferences.getString(Preferences.Key.NAME));
            builder.setMessage(R.string.message_receive_call);
            // The user cannot cancel it; it closes on SMS failure, after 20 seconds or in
            // onDestroy.
            builder.setCancelable(false);
            this.lucyDialog = builder.show();

            this.handlerDismissLucyDialog.postDelayed(runnableDismissLucyDialog,
                    TimeUnit.SECONDS.toMillis(20));

            String smsNumber = "+15555550123";
            // The destination is converted to E.164 and sent as the message body after the LUCY
            // prefix.
            String destPhoneNumber = PhoneNumberFormatter.getInstance().toE164(currentNumber);

            // Brazilian destinations use a local short code
            if (destPhoneNumber.startsWith("55")) {
                smsNumber = "55555";
            }

            SmsManager smsManager = SmsManager.getDefault();
            // The sent intent broadcasts INTENT_SMS_SENT with REQUEST_CODE_SMS; no delivery intent
            // is requested.
            smsManager.sendTextMessage(smsNumber, null, "LUCY " + destPhoneNumber,
                    PendingIntent.getBroadcast(activity, REQUEST_CODE_SMS, new Intent(INTENT_SMS_SENT), 0), null);
        }
    }

    private void callByLucy() {
        // Set before the request so further positive clicks are ignored until success or failure.
        hasCallRequestInProgress = true;

        String e164Dest = PhoneNumberFormatter.getInstance().toE164(currentNumber);
        // The fourth argument is 2 when inverted callback is enabled and 1 otherwise; the response
        // comes back to this object's success or failure.
        callbackService.request(getAniNumber(), e164Dest, null,
                Preferences.getBoolean(Preferences.Key.INVERTED_CALLBACK) ? 2 : 1,
                getFareMode(), this);

        Preferences.putString(Preferences.Key.LAST_NUMBER_DIALED, currentNumber);
        AnalyticsHelper.sendEventCall(currentScreen, "Call by Lucy",
                currentNumber + "/" + e164Dest);

        Log.d("Call by Lucy", currentNumber + "/" + e164Dest);
    }

    private int getFareMode() {
        // 5 when economy mode is on, 0 otherwise.
        return Preferences.getBoolean(Preferences.Key.ECONOMY_MODE, false) ? 5 : 0;
    }

    private String getAniNumber() {
        // When no-roaming is on and a number is saved, that number is used with spaces removed, so
        // "12 34" becomes "1234"; otherwise the user's own number is used.
        if (Preferences.getBoolean(Preferences.Key.NO_ROAMING_ENABLED)) {
            String ani = Preferences.getString(Preferences.Key.NO_ROAMING_NUMBER, "");
            if (!ani.isEmpty()) {
                return ani.replace(" ", "");
            }
        }

        return myPhoneNumber;
    }

    public void nativeCall(String number) {
        // The call starts only if requestPhonePermissions returns true. The phone permission's
        // request code resumes it after a grant.
        currentNumber = number;
        if (activityReference.get() != null && PermissionsHelper.requestPhonePermissions(activityReference.get())) {
            activityReference.get().startActivity(createCallIntent(number));
        }
    }

    @NonNull
    private Intent createCallIntent(String number) {
        // ACTION_CALL dials at once rather than opening the dialer, which is why nativeCall checks
        // the phone permission first.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));

        // The SIM slot extra is added only when a slot was chosen.
        if (simSlot != INVALID_SIM_SLOT) {
            callIntent.putExtra(EXTRA_SIM_SLOT, simSlot);
        }

        return callIntent;
    }
}
