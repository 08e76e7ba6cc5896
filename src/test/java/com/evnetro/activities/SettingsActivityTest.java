/*
 * Drives the settings screen end to end for a freshly signed-up user: numbers go in through the
 * add-number dialog, one is picked from the list dialog, and that pick is checked both in
 * Preferences and as the caller id the server records for a callback placed from the main screen.
 * The helpers share the activity field. current() finds the shown preference fragment, click()
 * lays out its list and taps a row by title, and addNumber() fills and confirms whichever dialog
 * is latest. Each helper must therefore run after the step that opens its screen or dialog.
 */
package com.evnetro.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.network.ConsultApi;
import com.evnetro.network.ConsultService;
import com.evnetro.fragments.settings.SettingsFragment;
import com.evnetro.preferences.Preferences;
import com.evnetro.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set at the start of the test; every helper reads it, so none can run before that assignment.
     */
    private SettingsActivity activity;

    @Test
    public void theNoRoamingNumberPickedFromTheCheckedOnesIsTheCallerIdOfTheNextCall() {
        String user = TestServer.signUp();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the posted main-looper work so the fragment's preferences exist before the enabled
        // check reads them.
        shadowOf(getMainLooper()).idle();
        // unpaid here: the calls category, and so its inverted-callback switch, stays off
        assertFalse(((SettingsFragment) current()).findPreference("inverted_callback").isEnabled());

        click(R.string.no_roaming);
        // turning it on with no number opens the add dialog; the loader's default country is US
        click(R.string.use_no_roaming_number);
        // "12" is too short to be a valid number, so the dialog shows a snackbar error and the
        // stored set stays empty, as the two asserts below check.
        addNumber("12");
        TextView snackbar = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_message_number_is_not_valid), snackbar.getText().toString());
        assertEquals(0, Preferences.getStringSet(Preferences.Key.NO_ROAMING_NUMBERS).size());

        click(R.string.add_no_roaming_number);
        addNumber("(201) 555-0123");
        // The first accepted number becomes the picked one at once and is stored as country code,
        // a space, then the national digits.
        assertEquals("1 2015550123", Preferences.getString(Preferences.Key.NO_ROAMING_NUMBER));
        click(R.string.add_no_roaming_number);
        addNumber("212 555 0199");
        click(R.string.no_roaming_number);
        // The picker labels each number in international format, so the loop finds the row by its
        // label rather than by a fixed position.
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (entries.getItemAtPosition(i).toString().equals("+1 212-555-0199")) {
                entries.performItemClick(null, i, 0);
            }
        }
        // Lets the list dialog's click handler store the choice before it is read back.
        shadowOf(getMainLooper()).idle();
        assertEquals("1 2125550199", Preferences.getString(Preferences.Key.NO_ROAMING_NUMBER));

        // the next call is asked for with the picked number as the one to call back
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the test server reports a live connection, so the call click below is made
        // online.
        TestServer.awaitConnection(true);
        main.onCallClick("21987654321", "Test", -1);
        // The status dialog showing is taken as the sign that the callback request was made, so
        // the history read below can see it.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TestServer.Answer<ConsultApi.HistoryResponse> history = new TestServer.Answer<>();
        new ConsultService(main).history(user, history);
        // The server keeps the caller id without the space, so the picked "1 2125550199" comes
        // back as "12125550199"; get(0) is this new user's only call.
        assertEquals("12125550199", history.await().getCallRegisters().get(0).getAni());

        // removing the picked number, while another one stays, leaves no number picked
        click(R.string.remove_no_roaming_number);
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < remove.getListView().getCount(); i++) {
            if (remove.getListView().getItemAtPosition(i).toString().equals("+1 212-555-0199")) {
                remove.getListView().performItemClick(null, i, 0);
            }
        }
        // Item clicks only mark rows in the remove dialog; the removal happens when the positive
        // button is pressed.
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, Preferences.getStringSet(Preferences.Key.NO_ROAMING_NUMBERS).size());
        // One number remains, yet nothing is picked, so removing the picked number does not fall
        // back to the remaining one.
        assertNull(Preferences.getString(Preferences.Key.NO_ROAMING_NUMBER));
    }

    private PreferenceFragmentCompat current() {
        // Looks up by container id, so it returns whichever preference screen a click has
        // navigated to, such as the no-roaming screen after its entry is tapped.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer);
    }

    private void click(int title) {
        RecyclerView list = current().getListView();
        // A RecyclerView creates no child rows until it is measured and laid out, and only rows
        // that fit in 480 by 800 can be found. A title with no matching row throws AssertionError
        // naming the missing title.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            if (text.getText().toString().equals(activity.getString(title))) {
                list.getChildAt(i).performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + activity.getString(title));
    }

    private void addNumber(String number) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The country code field is filled in later by a loader, so the number is typed and
        // confirmed only once that field is non-empty.
        TestServer.waitUntil(() -> ((EditText) dialog.findViewById(R.id.edt_txt_country_code)).length() > 0);
        ((EditText) dialog.findViewById(R.id.edt_txt_number)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
