/*
 * Runs the app's retrofit services against the server that TestServer starts in-process. Each test
 * signs up a fresh user and then checks credits, cached credits, call history and number lookups.
 * Every request reports to an Answer callback, and the test blocks by idling the main looper until
 * that callback has been called.
 */
package com.evnetro.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evnetro.models.CallRegister;
import com.evnetro.testing.TestServer;
import com.evnetro.testing.TestServer.Answer;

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

    /**
     * A new user for each test, so every test starts from 10 minutes and an empty call history.
     */
    @Before
    public void signUp() {
        user = TestServer.signUp();
    }

    /**
     * Asks CallbackService to call dest for the signed-up user and waits for the request's answer
     * to get the call id.
     */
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
        // Credits are a float; the delta 0 demands exactly 10.
        assertEquals(10, before.await().getMinutes(), 0);

        // The test then expects one call to cost one minute, taking the balance from 10 to 9.
        placeCall("5521987654321");

        // The cached answer (as before the call) and then the fresh one.
        final List<Float> minutes = new ArrayList<>();
        // creditsWithCache answers twice, so this callback collects every success instead of
        // keeping only the last, as Answer would.
        consultService.creditsWithCache(user, new Answer<ConsultApi.CreditsResponse>() {
            @Override
            public void success(ConsultApi.CreditsResponse credits, retrofit.client.Response response) {
                minutes.add(credits.getMinutes());
            }
        });
        TestServer.waitUntil(() -> minutes.size() == 2);
        // Comparing as sets makes the check independent of which answer came first; it only needs
        // both the old 10 and the new 9.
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
        // Before any network lookup for this number, the cache-only request fails, and the failure
        // carries HTTP status 504.
        assertEquals(504, cached.awaitError().getResponse().getStatus());

        Answer<PhoneNumberApi.ConsultResponse> fresh = new Answer<>();
        service.consultOperatorAndCountry("5521987654321", fresh);
        assertEquals("Claro", fresh.await().getOperator().getName());
        assertEquals("Brazil", fresh.await().getCountry().getName());

        Answer<PhoneNumberApi.ConsultResponse> cachedNow = new Answer<>();
        // The earlier fresh lookup filled the cache, so the cache-only request for the same number
        // now succeeds with the same operator.
        service.consultOperatorAndCountryFromCache("5521987654321", cachedNow);
        assertEquals("Claro", cachedNow.await().getOperator().getName());
    }
}
