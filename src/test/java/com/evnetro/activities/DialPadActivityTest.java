/*
 * Exercises DialPadActivity against TestServer, StandInServer and ContactsProvider, with call, SMS
 * and contacts permissions granted before each test. open() builds the activity, with or without
 * the dial pad shown, and type() presses digit keys through KEYS. Robolectric's paused main looper
 * means time moves only when idle() advances it, so countdowns and delays are stepped exactly,
 * while answers from other threads are polled with TestServer.waitUntil. close() tears down an
 * activity that is still alive and empties the contacts. The tests cover the callback status
 * sequence and rating, the invalid-number toast, the no-minutes warning ending in a native call
 * with a suggested SIM slot, a late operator answer, the SMS fallback, keypad editing and the
 * contact search.
 */
package com.evnetro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.fragments.DialPadFragment;
import com.evnetro.fragments.dialogs.CallbackStatusDialogFragment;
import com.evnetro.fragments.dialogs.NativeCallWarningDialogFragment;
import com.evnetro.network.CallbackApi;
import com.evnetro.network.CallbackService;
import com.evnetro.preferences.Preferences;
import com.evnetro.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contacts.ContactsProvider;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DialPadActivityTest {

    /**
     * Ordered so that the index equals the key's digit: KEYS[7] is the id of key 7.
     */
    private static final int[] KEYS = {R.id.dl_pd_ky_0, R.id.dl_pd_ky_1, R.id.dl_pd_ky_2, R.id.dl_pd_ky_3,
            R.id.dl_pd_ky_4, R.id.dl_pd_ky_5, R.id.dl_pd_ky_6, R.id.dl_pd_ky_7, R.id.dl_pd_ky_8, R.id.dl_pd_ky_9};

    /**
     * The id returned by sign-up, matched against the user field of records the server stores.
     */
    private String user;
    private ActivityController<DialPadActivity> controller;
    private DialPadActivity activity;

    @Before
    public void signUp() {
        // Each test signs up a fresh user, so minute balances and ratings do not carry over
        // between tests.
        user = TestServer.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        // Registers ContactsProvider for the contacts authority so the activity's contact queries
        // and writes reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void close() {
        // Skips teardown when no activity was opened, or when the test has already destroyed it,
        // as the server-down test does.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Empties the provider so the next test starts with no contacts.
        ContactsProvider.clear();
    }

    private void open(boolean withDialPad) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialPadActivity.class);
        if (withDialPad) {
            // Without this extra the dial pad starts hidden, which the contact-search test checks
            // as INVISIBLE.
            intent.putExtra("show_dial_pad", true);
        }
        controller = Robolectric.buildActivity(DialPadActivity.class, intent).setup();
        activity = controller.get();
        // Advancing 100 ms runs the work that the activity posted while starting.
        idle(100);
    }

    private void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs every task that falls due in
        // that window, so a 3000 ms delay passes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void type(String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns a character into its key index, for example '9' - '0' = 9; a
            // non-digit character gives an index outside KEYS and throws
            // ArrayIndexOutOfBoundsException.
            activity.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private EditText number() {
        return (EditText) activity.findViewById(R.id.edt_txt_number);
    }

    private String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // Returns null when the dialog has no view with that id, so the poll below can look at
        // dialogs with other layouts without failing.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void aTypedNumberIsCalledBackStateByStateToCompletedThenRated() {
        // No-roaming on with no number picked yet: the user's own number is called back.
        Preferences.putBoolean(Preferences.Key.NO_ROAMING_ENABLED, true);
        open(true);
        // The argument is the connection state to wait for: true here, so the call goes out
        // through the server; the server-down test waits for false.
        TestServer.awaitConnection(true);
        type("21987654321");
        activity.findViewById(R.id.btn_call).performClick();

        final String completed = activity.getString(R.string.message_callback_status_completed);
        final List<String> messages = new ArrayList<>();
        // Each poll reads the latest dialog's message and appends it only if it differs from the
        // last one recorded, so a state seen over many polls is listed once; polling stops when
        // the message is the completed one.
        TestServer.waitUntil(() -> {
            String message = ShadowDialog.getLatestDialog() == null ? null
                    : text(ShadowDialog.getLatestDialog(), R.id.txt_vw_message);
            if (message != null && (messages.isEmpty() || !message.equals(messages.get(messages.size() - 1)))) {
                messages.add(message);
            }
            return completed.equals(message);
        });
        // Only the "connection with" message, which carries the typed number formatted as "(21)
        // 98765-4321", is removed; the rest must be exactly created, leg two created, leg two
        // established and completed, in that order.
        messages.remove(activity.getString(R.string.message_connection_with, "(21) 98765-4321"));
        assertEquals(Arrays.asList(activity.getString(R.string.message_callback_status_created),
                activity.getString(R.string.message_callback_status_leg_two_created),
                activity.getString(R.string.message_callback_status_leg_two_established), completed), messages);

        // The status dialog gives way to the rating three seconds after the end.
        idle(3000);
        // After the 3000 ms idle the latest dialog is the rating AlertDialog, which replaces the
        // status dialog.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rtg_bar)).setRating(4);
        // The positive button submits the rating; the server stores it as the string "4.0", which
        // is what the poll matches.
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> StandInServer.records("rating").stream()
                .anyMatch(record -> user.equals(record.get("user")) && "4.0".equals(record.get("rating"))));
    }

    @Test
    public void anInvalidNumberIsToldAndWithoutMinutesTheWarningEndsInANativeCallOnTheSuggestedSim() {
        open(true);
        TestServer.awaitConnection(true);
        // "123" is refused with a toast, not a dialog, so the test polls for the latest toast
        // text.
        type("123");
        activity.findViewById(R.id.btn_call).performClick();
        final String invalid = activity.getString(R.string.error_message_invalid_destination_number);
        TestServer.waitUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));

        // A new user has 10 minutes; each call takes its first one.
        for (int i = 0; i < 10; i++) {
            // Ten requests at one minute each use up a new user's ten minutes, so the next call
            // from the dial pad finds none; await blocks until each answer arrives.
            TestServer.Answer<CallbackApi.RequestResponse> call = new TestServer.Answer<>();
            new CallbackService(activity).request(user, "5521987654321", null, 1, 0, call);
            call.await();
        }
        // What LoadOperatorTask reports for a Claro SIM in the first slot and a Vivo SIM in the second.
        DialPadFragment dialPad = (DialPadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frg_dial_pad);
        // Calls the fragment's callback directly, giving slot 0 Claro and slot 1 Vivo, as the
        // operator loader would.
        dialPad.onLoadOperator(0, "Claro");
        dialPad.onLoadOperator(1, "Vivo");
        number().setText("21987654321");
        final TextView detail = (TextView) activity.findViewById(R.id.txt_vw_number_detail);
        // The detail line shows "operator - country" once the server's lookup for the number has
        // been answered.
        TestServer.waitUntil(() -> "Claro - Brazil".equals(detail.getText().toString()));
        // The prompt names Claro and "first" because Claro was reported for slot 0.
        assertEquals(activity.getString(R.string.prompt_carrier_indication, "Claro", "first"),
                ((TextView) activity.findViewById(R.id.txt_vw_information)).getText().toString());

        // With battery saver on, the warning counts five seconds down in steps, on through the user leaving and
        // coming back, then calls natively.
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Battery saver is on while the warning counts down; it is switched off again before the
        // native call is checked.
        shadowOf(power).setIsPowerSaveMode(true);
        activity.findViewById(R.id.btn_call).performClick();
        final String noMinutes = activity.getString(R.string.error_message_you_dont_have_minutes);
        // Polls until the latest dialog is the warning whose title says there are no minutes.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && noMinutes.equals(text(ShadowDialog.getLatestDialog(), R.id.txt_vw_title)));
        Dialog warning = ShadowDialog.getLatestDialog();
        // After 1250 ms the progress reads "5s".
        idle(1250);
        assertEquals("5s", text(warning, R.id.txt_vw_progress));
        // The activity goes through pause, stop, start and resume; the warning that was already
        // shown keeps counting across that cycle.
        controller.pause().stop().start().resume();
        idle(1100);
        // After 1100 ms more, the countdown is at "4s".
        assertEquals("4s", text(warning, R.id.txt_vw_progress));
        // 3000 ms more brings the countdown past its end; the native call then appears, which is
        // polled for.
        idle(3000);
        shadowOf(power).setIsPowerSaveMode(false);
        TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // When the call starts, the warning still shows its title with the progress at "0s".
        assertEquals(activity.getString(R.string.error_message_you_dont_have_minutes), text(warning, R.id.txt_vw_title));
        assertEquals("0s", text(warning, R.id.txt_vw_progress));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:21987654321", call.getDataString());
        // The slot extra is 0, the slot that reported Claro, the number's operator; the default -1
        // would mean the extra is missing.
        assertEquals(0, call.getIntExtra("com.android.phone.extra.slot", -1));
        // The natively called number is saved as the last number dialed.
        assertEquals("21987654321", Preferences.getString(Preferences.Key.LAST_NUMBER_DIALED));
        // Exactly one activity was started: once the call intent has been taken, the queue is
        // empty.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a number of neither SIM's operator gets no SIM
        number().setText("21977776666");
        // This number's operator is Tim, which neither slot reported.
        TestServer.waitUntil(() -> "Tim - Brazil".equals(detail.getText().toString()));
        activity.findViewById(R.id.btn_call).performClick();
        TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // -1 is getIntExtra's default, so the call carries no slot extra at all.
        assertEquals(-1, shadowOf(activity).getNextStartedActivity().getIntExtra("com.android.phone.extra.slot", -1));
    }

    @Test
    public void theNoMinutesWarningEndsOnAScreenThatDoesNotListenForItsResult() {
        // A plain AppCompatActivity hosts the warning; it does not handle the warning's result.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NativeCallWarningDialogFragment.newInstance().show(host.getSupportFragmentManager(), null);
        // 6000 ms is past the five-second countdown; the dialog must have closed without the host
        // reacting.
        idle(6000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOperatorLookupAnsweredAfterTheDialPadWentAwayIsDropped() throws InterruptedException {
        // No assertion follows: the test passes if the operator answer that arrives after the
        // fragment is gone causes no exception.
        open(true);
        // a fixed line: the server knows no operator for it
        type("1133334444");
        // commitNow removes the dial-pad fragment synchronously, so it is gone before the lookup
        // for the typed number can be answered.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.frg_dial_pad)).commitNow();
        // 500 ms of real time lets the lookup's answer arrive on its thread; idle then runs
        // whatever it posted to the main looper.
        Thread.sleep(500);
        idle(100);
    }

    @Test
    public void withTheServerDownTheCallIsAskedForBySms() {
        // The finally block restarts the server even if an assertion fails, so later tests find it
        // running.
        StandInServer.stop();
        try {
            open(true);
            TestServer.awaitConnection(false);
            type("21987654321");
            activity.findViewById(R.id.btn_call).performClick();

            // With the server unreachable, the call is requested by SMS: the text is "LUCY"
            // followed by the typed number with 55 in front.
            assertEquals("LUCY 5521987654321",
                    shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
            Dialog waiting = ShadowDialog.getLatestDialog();
            assertTrue(waiting.isShowing());
            // The waiting dialog tells the user that a call will be received.
            assertEquals(activity.getString(R.string.message_receive_call), text(waiting, R.id.txt_vw_message));
            // leaving the screen closes it
            controller.pause().stop().destroy();
            assertFalse(waiting.isShowing());
        } finally {
            TestServer.start();
        }
    }

    @Test
    public void keysInsertAtTheCaretWithTheirToneBackspaceDeletesLongZeroGivesPlusAndAnEmptyCallRefills() {
        // Stored before opening so that pressing call on an empty field has a number to refill.
        Preferences.putString(Preferences.Key.LAST_NUMBER_DIALED, "21987654321");
        open(true);
        EditText number = number();
        type("123");
        // Moves the caret after the first character, so "5" goes in between: "1" + "5" + "23" =
        // "1523", and the caret moves to 2.
        number.setSelection(1);
        type("5");
        assertEquals("1523", number.getText().toString());
        assertEquals(2, number.getSelectionStart());
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        // Each key press plays its DTMF tone; the latest one played is checked.
        assertEquals(ToneGenerator.TONE_DTMF_5, tones.get(tones.size() - 1).type());

        // Backspace deletes the character before the caret, the "5" at index 1, giving "123" with
        // the caret at 1.
        activity.findViewById(R.id.img_btn_backspace).performClick();
        assertEquals("123", number.getText().toString());
        activity.findViewById(R.id.dl_pd_ky_0).performLongClick();
        // A long press on 0 inserts "+" at caret 1, giving "1+23" with the caret at 2.
        assertEquals("1+23", number.getText().toString());
        // A long backspace keeps only what follows the caret.
        activity.findViewById(R.id.img_btn_backspace).performLongClick();
        // With the caret at 2, the text after it is "23".
        assertEquals("23", number.getText().toString());
        activity.findViewById(R.id.dl_pd_ky_hast_tag).performClick();
        tones = ShadowToneGenerator.getPlayedTones();
        // The # key plays TONE_DTMF_P.
        assertEquals(ToneGenerator.TONE_DTMF_P, tones.get(tones.size() - 1).type());

        number.setText("");
        activity.findViewById(R.id.btn_call).performClick();
        // With the field empty, pressing call fills it with LAST_NUMBER_DIALED.
        assertEquals("21987654321", number.getText().toString());
    }

    @Test
    public void theContactSearchListsTheContactsHoldingTheTypedDigitsAndCallsTheOneTapped() {
        // Bia's number contains the digits 98765 once its punctuation is ignored; Caio's does not.
        ContactsProvider.add("bia", "Bia", "(21) 98765-4321");
        ContactsProvider.add("caio", "Caio", "(31) 3333-4444");
        open(false);
        View dialPad = activity.findViewById(R.id.frg_dial_pad);
        RecyclerView contacts = (RecyclerView) activity.findViewById(R.id.rcc_vw_contacts);
        assertEquals(View.INVISIBLE, dialPad.getVisibility());
        // Opened without the dial pad, the list shows every contact in the provider: 2.
        assertEquals(2, contacts.getAdapter().getItemCount());

        activity.findViewById(R.id.btn_dial_pad).performClick();
        assertEquals(View.VISIBLE, dialPad.getVisibility());
        TestServer.awaitConnection(true);
        type("98765");
        idle(100);
        // Typing "98765" narrows the list to Bia alone; the 100 ms idle lets the filtered results
        // reach the adapter.
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("Bia", ((TextView) contacts.getChildAt(0).findViewById(R.id.txt_vw_name)).getText().toString());

        // Tapping a contact starts a callback, shown by the status dialog fragment appearing.
        contacts.getChildAt(0).performClick();
        TestServer.waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof CallbackStatusDialogFragment));
        // The number is saved exactly as the contact holds it, punctuation included.
        assertEquals("(21) 98765-4321", Preferences.getString(Preferences.Key.LAST_NUMBER_DIALED));
    }
}
