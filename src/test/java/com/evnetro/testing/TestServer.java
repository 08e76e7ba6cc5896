package com.evnetro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evnetro.R;
import com.evnetro.network.AuthenticationApi;
import com.evnetro.network.AuthenticationService;
import com.evnetro.preferences.Preferences;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.StandInServer;

/**
 * The stand-in server for tests: started once in-process on the app's port, with a call's states
 * STEP_DELAY_MILLIS apart, and users signed up through the app's AuthenticationService.
 */
public final class TestServer {

    public static final long STEP_DELAY_MILLIS = 1500;

    private static final Random random = new Random();

    private TestServer() {
    }

    public static void start() {
        StandInServer.setStepDelay(STEP_DELAY_MILLIS);
        try {
            StandInServer.start(StandInServer.PORT);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs up a new Brazilian user (+55 11 990xx-xxxx) with 10 minutes; returns its E.164 number. */
    public static String signUp() {
        return signUp("55", String.format("11990%06d", random.nextInt(1000000)));
    }

    /**
     * Starts the server, signs the number up with the code it "sent by SMS", and stores the user
     * as the sign-up screens do (name "Ana", age, gender, number, calling code, auth key).
     */
    public static String signUp(String callingCode, String nationalNumber) {
        start();
        String e164 = callingCode + nationalNumber;
        AuthenticationService service = new AuthenticationService(RuntimeEnvironment.getApplication());
        Answer<AuthenticationApi.RequestResponse> request = new Answer<>();
        service.request(e164, null, null, request);
        int requestId = request.await().getRequestId();
        Answer<AuthenticationApi.ConfirmationResponse> confirmation = new Answer<>();
        service.confirm(requestId, Integer.parseInt(StandInServer.lastCode(e164)), confirmation);
        String authKey = confirmation.await().getAuthKey();

        Preferences.putInt(Preferences.Key.AUTH_REQUEST_ID, requestId);
        Preferences.putString(Preferences.Key.NAME, "Ana");
        Preferences.putString(Preferences.Key.AGE, "30");
        Preferences.putString(Preferences.Key.GENDER, "female");
        Preferences.putString(Preferences.Key.PHONE_NUMBER, nationalNumber);
        Preferences.putString(Preferences.Key.PHONE_COUNTRY_CODE, callingCode);
        Preferences.putString(Preferences.Key.AUTH_KEY, authKey);
        return e164;
    }

    /** Runs the main looper until the condition holds; fails after about 15 seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("Timed out waiting");
    }

    /**
     * Waits until the realtime connection state is the given one; a call controller listening
     * there before has then seen it too (the stand-in fires a location's listeners in order).
     */
    public static void awaitConnection(boolean connected) {
        final Boolean[] seen = {null};
        Firebase ref = new Firebase(RuntimeEnvironment.getApplication().getString(R.string.firebase_url) + ".info/connected");
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                seen[0] = dataSnapshot.getValue(Boolean.class);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        };
        ref.addValueEventListener(listener);
        waitUntil(() -> Boolean.valueOf(connected).equals(seen[0]));
        ref.removeEventListener(listener);
    }

    /** A retrofit callback that a test can wait on. */
    public static class Answer<T> implements Callback<T> {
        private volatile T value;
        private volatile RetrofitError error;
        private volatile boolean answered;

        @Override
        public void success(T value, Response response) {
            this.value = value;
            answered = true;
        }

        @Override
        public void failure(RetrofitError error) {
            this.error = error;
            answered = true;
        }

        /** The answer; fails if the request failed. */
        public T await() {
            waitUntil(() -> answered);
            if (error != null) {
                throw new AssertionError("Request failed", error);
            }
            return value;
        }

        /** The failure; fails if the request succeeded. */
        public RetrofitError awaitError() {
            waitUntil(() -> answered);
            if (error == null) {
                throw new AssertionError("Request succeeded: " + value);
            }
            return error;
        }
    }
}
