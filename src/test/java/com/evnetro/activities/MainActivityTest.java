/*
 * Two tests of MainActivity for a freshly signed-up user, both waiting on work that the screen
 * does on first run. The first checks the four tab labels, waits until the sync has stored its
 * flags and the user's server record, and then checks that the flow banner and notification 102
 * appear, and that opening that notification's intent shows the conversation fragment. The second
 * opens the conversation, recreates the activity, answers, and holds the send on a paused executor
 * while the activity is destroyed, so it can check that the send still runs afterwards and clears
 * the notification. In both, pause().resume() is what brings the banner up once RapidPro sign-in
 * has finished.
 */
package com.evnetro.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.helpers.UserManager;
import com.evnetro.preferences.Preferences;
import com.evnetro.testing.TestServer;

import in.quabeno.flowrunner.fragments.FlowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theMainScreenSyncsOnFirstRunAndShowsItsFourTabsAndTheBannerOfTheActiveFlow() {
        String user = TestServer.signUp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_lyt);
        assertEquals(4, tabs.getTabCount());
        // The tab labels are joined with spaces and compared in order, from tab 0 to tab 3.
        assertEquals("Recents Contacts Win minutes Profile", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());

        // the first-run sync: user data, recommended operator (Vivo's 11 99 prefix), RapidPro contact
        TestServer.waitUntil(() -> !Preferences.getBoolean(Preferences.Key.FIRST_TIME, true)
                && Preferences.containsString(Preferences.Key.RECOMMENDED_OPERATOR) && UserManager.isAuthenticatedOnRapidPro());
        // The user record the server stored for this user carries gender "3".
        assertTrue(StandInServer.records("user").stream()
                .anyMatch(record -> user.equals(record.get("user")) && "3".equals(record.get("gender"))));
        assertEquals("15", Preferences.getString(Preferences.Key.RECOMMENDED_OPERATOR));

        // the server started the new contact on its flow: back on the screen, the banner shows its first reply
        controller.pause().resume();
        // The banner is checked after the activity comes back to the foreground.
        View banner = activity.findViewById(R.id.btn_view_ads);
        // isShown is true only when the banner and every one of its ancestors are visible and
        // attached.
        TestServer.waitUntil(() -> banner.isShown());
        assertEquals("Hi! I am Lucy, and I have two quick questions for you.",
                ((TextView) activity.findViewById(R.id.txt_vw_ads_message)).getText().toString());
        // its notification opens the main screen on the conversation
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102);
        // The notification's pending intent is unwrapped to the intent it wraps, and a new
        // MainActivity is built from it, as tapping the notification would.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        // The conversation is found by its fragment tag once the new activity has added it.
        TestServer.waitUntil(() -> opened.getSupportFragmentManager().findFragmentByTag("lucyConversationDialogFragment") != null);
    }

    @Test
    public void aConversationKeptThroughARotationStillSendsTheAnswersAndClearsItsNotificationOnceTheUserLeft() {
        TestServer.signUp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The banner can appear only after RapidPro sign-in, so that is waited for before pausing
        // and resuming.
        TestServer.waitUntil(UserManager::isAuthenticatedOnRapidPro);
        controller.pause().resume();
        TestServer.waitUntil(() -> controller.get().findViewById(R.id.btn_view_ads).isShown());
        controller.get().findViewById(R.id.btn_view_ads).performClick();
        // Idling runs the fragment transaction that the banner click started, so the conversation
        // exists before the activity is recreated.
        shadowOf(getMainLooper()).idle();

        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does; the dialog fragment is looked up again in the new activity.
        controller.recreate();
        DialogFragment conversation = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("lucyConversationDialogFragment");
        // After the recreation, the conversation holds exactly one FlowFragment.
        assertEquals(1, conversation.getChildFragmentManager().getFragments().stream().filter(FlowFragment.class::isInstance).count());
        View view = conversation.getView();
        ((ViewGroup) view.findViewById(in.quabeno.flowrunner.R.id.flow_choices)).getChildAt(1).performClick();
        ((EditText) view.findViewById(in.quabeno.flowrunner.R.id.flow_answer)).setText("12");
        // the answers are still being sent when the user leaves
        PausedExecutorService sending = new PausedExecutorService();
        // From here on, AsyncTasks are queued on the paused executor and do not run until runAll,
        // so the send is still pending when the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(sending);
        view.findViewById(in.quabeno.flowrunner.R.id.flow_send).performClick();
        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is still there while the answers are being sent.
        assertNotNull(shadowOf(notifications).getNotification(102));
        controller.pause().stop().destroy();
        // runAll returns the number of tasks it ran: exactly one, the send, which runs after the
        // activity is gone.
        assertEquals(1, sending.runAll());
        // Finishing the send clears every notification, even though its activity was destroyed.
        TestServer.waitUntil(() -> shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
