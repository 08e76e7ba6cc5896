package com.evnetro.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evnetro.R;
import com.evnetro.models.BasicApiErrorResponse;
import com.evnetro.models.CallRegister;
import com.evnetro.testing.TestServer;
import com.evnetro.testing.TestServer.Answer;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String user;

    @Before
    public void signUp() {
        user = TestServer.signUp();
    }

    private int placeCall(String dest) {
        Answer<CallbackApi.RequestResponse> call = new Answer<>();
        new CallbackService(context).request(user, dest, null, 1, 0, call);
        return call.await().getCallId();
    }

    @Test
    public void aCallIsChargedAndShowsInCreditsThenCachedCreditsAndHistory() {
        ConsultService consultService = new ConsultService(context);
        Answer<ConsultApi.CreditsResponse> before = new Answer<>();
        consultService.credits(user, before);
        assertEquals(10, before.await().getMinutes(), 0);

        placeCall("5521987654321");

        // The cached answer (as before the call) and then the fresh one.
        final List<Float> minutes = new ArrayList<>();
        consultService.creditsWithCache(user, new Answer<ConsultApi.CreditsResponse>() {
            @Override
            public void success(ConsultApi.CreditsResponse credits, retrofit.client.Response response) {
                minutes.add(credits.getMinutes());
            }
        });
        TestServer.waitUntil(() -> minutes.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(10f, 9f)), new HashSet<>(minutes));

        Answer<ConsultApi.HistoryResponse> history = new Answer<>();
        consultService.history(user, history);
        List<CallRegister> calls = history.await().getCallRegisters();
        assertEquals(1, calls.size());
        assertEquals("5521987654321", calls.get(0).getDest());
    }

    @Test
    public void operatorAndCountryOfANumberOnlyComeFromTheCacheOnceAsked() {
        PhoneNumberService service = new PhoneNumberService(context);
        Answer<PhoneNumberApi.ConsultResponse> cached = new Answer<>();
        service.consultOperatorAndCountryFromCache("5521987654321", cached);
        assertEquals(504, cached.awaitError().getResponse().getStatus());

        Answer<PhoneNumberApi.ConsultResponse> fresh = new Answer<>();
        service.consultOperatorAndCountry("5521987654321", fresh);
        assertEquals("Claro", fresh.await().getOperator().getName());
        assertEquals("Brazil", fresh.await().getCountry().getName());

        Answer<PhoneNumberApi.ConsultResponse> cachedNow = new Answer<>();
        service.consultOperatorAndCountryFromCache("5521987654321", cachedNow);
        assertEquals("Claro", cachedNow.await().getOperator().getName());
    }

    @Test
    public void anInvalidDestinationIsRefusedWithErrorCodeOne() {
        Answer<CallbackApi.RequestResponse> call = new Answer<>();
        new CallbackService(context).request(user, "123", null, 1, 0, call);
        BasicApiErrorResponse error = (BasicApiErrorResponse) call.awaitError()
                .getBodyAs(BasicApiErrorResponse.class);
        assertEquals(1, error.getErrorCode());
    }

    @Test
    public void theRealtimeClientSeesTheCallsStatesInOrder() {
        int callId = placeCall("5521987654321");
        final List<String> states = new ArrayList<>();
        Firebase call = new Firebase(context.getString(R.string.firebase_url)).child("user")
                .child(user).child("call").child(String.valueOf(callId));
        ChildEventListener listener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                states.add(String.valueOf(dataSnapshot.getValue()));
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                states.add(String.valueOf(dataSnapshot.getValue()));
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        };
        call.addChildEventListener(listener);
        TestServer.waitUntil(() -> states.contains("Completed"));
        call.removeEventListener(listener);
        assertEquals(Arrays.asList("Created", "Leg2_Created", "Leg2_Established", "Completed"), states);
    }
}
