/*
 * Runs AuthActivity's sign-up against TestServer. Before each test, open() starts the server,
 * builds the activity, waits until the country loader has set "US (+1)", and then fills the name,
 * the age and a US number in its display form. verify() ticks the terms and presses verify, then
 * waits until the confirmation-code field exists. The first test reads the SMS code that
 * StandInServer recorded, enters a wrong code and then the right one, and checks that the server
 * accepts the new user and that a second launch skips the form. The second test checks that the
 * form refuses to send.
 */
package com.evnetro.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.helpers.UserManager;
import com.evnetro.network.ConsultApi;
import com.evnetro.network.ConsultService;
import com.evnetro.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    // a US number (the loader's default country here)
    private final String number = String.format("21275%05d", new Random().nextInt(100000));
    /**
     * number is "21275" plus five zero-padded random digits; for suffix 01234 it is "2127501234",
     * so substring(3, 6) is "750", substring(6) is "1234", and typed is "(212) 750-1234".
     */
    private final String typed = "(212) " + number.substring(3, 6) + "-" + number.substring(6);
    private AuthActivity activity;

    @Before
    public void open() {
        TestServer.start();
        activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The country field is filled by a background loader, so the form is typed into only after
        // the field shows the default country.
        TestServer.waitUntil(() -> text(R.id.edt_txt_country_code).equals("US (+1)"));
        ((EditText) activity.findViewById(R.id.edt_txt_name)).setText("Ana");
        ((EditText) activity.findViewById(R.id.edt_txt_age)).setText("30");
        ((EditText) activity.findViewById(R.id.edt_txt_number)).setText(typed);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void verify() {
        activity.findViewById(R.id.checkTerms).performClick();
        activity.findViewById(R.id.btn_verify).performClick();
        // The confirmation-code field exists only once the confirmation view has replaced the
        // form, so its appearance marks that the verification request was answered.
        TestServer.waitUntil(() -> activity.findViewById(R.id.edt_txt_confirmation_code) != null);
    }

    @Test
    public void aNewUserConfirmsTheCodeSentBySmsAndReachesTheMainScreen() {
        verify();
        // The confirmation view shows the number exactly as it was typed into the form.
        assertEquals(typed, text(R.id.number));
        // a new verification: the form again, filled with what was sent
        activity.findViewById(R.id.btn_make_a_new_verification).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Ana " + typed, text(R.id.edt_txt_name) + " " + text(R.id.edt_txt_number));
        verify();

        // StandInServer keys codes by the number with its country code in front, here "1" +
        // "2127501234".
        String code = StandInServer.lastCode("1" + number);
        EditText confirmation = (EditText) activity.findViewById(R.id.edt_txt_confirmation_code);
        // Picks a code that must differ from the real one: 22222 if the real code is 11111,
        // otherwise 11111.
        confirmation.setText(code.equals("11111") ? "22222" : "11111");
        TestServer.waitUntil(() -> activity.getString(R.string.error_message_invalid_code).equals(ShadowToast.getTextOfLatestToast()));
        confirmation.setText(code);
        // No button is pressed: setting the right code is enough for the activity to confirm and
        // finish.
        TestServer.waitUntil(() -> activity.isFinishing());
        assertTrue(UserManager.isAuthenticated());
        // the server knows the user by the number that signs its requests
        TestServer.Answer<ConsultApi.CreditsResponse> credits = new TestServer.Answer<>();
        // The credits request is signed with the E.164 number stored at sign-in, so an answer
        // shows that the server registered that number as a user.
        new ConsultService(activity).credits(UserManager.getE164Number(), credits);
        credits.await();
        // The finishing AuthActivity queued MainActivity as its next activity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // signed in: the launcher goes straight to the main screen
        AuthActivity again = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The second AuthActivity is already finishing after setup and has queued MainActivity
        // without showing the form.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFormRefusesAgeZeroAndUnacceptedTerms() {
        ((EditText) activity.findViewById(R.id.edt_txt_age)).setText("0");
        // Age 0 is reported as an error on the age field itself, not in a toast.
        activity.findViewById(R.id.btn_verify).performClick();
        assertEquals(activity.getString(R.string.error_message_age_ranger),
                ((EditText) activity.findViewById(R.id.edt_txt_age)).getError().toString());

        ((EditText) activity.findViewById(R.id.edt_txt_age)).setText("150");
        // With the age changed and checkTerms never ticked, the refusal is a toast about the
        // conditions.
        activity.findViewById(R.id.btn_verify).performClick();
        assertEquals(activity.getString(R.string.error_accept_conditions), ShadowToast.getTextOfLatestToast());
        // Idling lets any queued work run; lastCode stays null, showing that no verification
        // request reached the server.
        shadowOf(getMainLooper()).idle();
        assertNull(StandInServer.lastCode("1" + number));
    }
}
