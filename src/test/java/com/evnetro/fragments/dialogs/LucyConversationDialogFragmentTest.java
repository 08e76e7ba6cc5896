/*
 * Runs a user through the sample conversation flow in LucyConversationDialogFragment and checks
 * that the answers reach the flow server. A contact is created and authenticated first, so
 * GetLastFlowDefinitionLoader returns that contact's flow. The dialog is shown in a bare
 * AppCompatActivity and driven by clicking choices and sending typed answers. When the flow
 * finishes, the listener starts a SendFlowReponsesTask and keeps it in sent, so the test can wait
 * on it and then read the contact's runs over HTTP. The loader returning null afterwards and the
 * finish button dismissing the dialog complete the check.
 */
package com.evnetro.fragments.dialogs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.helpers.UserManager;
import com.evnetro.loaders.GetLastFlowDefinitionLoader;
import com.evnetro.tasks.SendFlowReponsesTask;
import com.evnetro.testing.TestServer;

import in.quabeno.flowrunner.fragments.FlowFragment;
import in.quabeno.flowrunner.models.Contact;
import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.FlowRuleset;
import in.quabeno.flowrunner.models.FlowStepSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LucyConversationDialogFragmentTest {

    /**
     * Filled from the flow's finish callback and read by the test, which waits on the task at
     * index 0.
     */
    private final List<AsyncTask<?, ?, Boolean>> sent = new ArrayList<>();

    @Test
    public void aUserGoesThroughTheSampleFlowAndTheStepsReachTheServer() throws Exception {
        TestServer.signUp();
        // the main screen's first-run sync: the server starts the new contact on the sample flow
        TestServer.Answer<Contact> contact = new TestServer.Answer<>();
        UserManager.createRapidProContactIfNeeded(Collections.singletonList("all"), contact);
        UserManager.authenticateOnRapidPro(contact.await().getUuid());
        // loadInBackground is called directly on the test thread, so the flow definition is ready
        // before the dialog is built.
        FlowDefinition flowDefinition = new GetLastFlowDefinitionLoader(RuntimeEnvironment.getApplication()).loadInBackground();

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final LucyConversationDialogFragment dialog = LucyConversationDialogFragment.newInstance(flowDefinition);
        dialog.setFlowListener(new FlowFragment.FlowListener() {
            public void onFlowLanguageChanged(String iso3Language) {
            }

            public void onFlowResponse(FlowRuleset response) {
            }

            public void onFlowFinished(FlowStepSet received) {
                sent.add(new SendFlowReponsesTask(dialog.getContext()).execute(received));
            }

            public void onFinishedClick() {
                dialog.dismiss();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "lucy");
        shadowOf(getMainLooper()).idle();
        View view = dialog.getView();
        ViewGroup messages = (ViewGroup) view.findViewById(in.quabeno.flowrunner.R.id.flow_messages);
        ViewGroup choices = (ViewGroup) view.findViewById(in.quabeno.flowrunner.R.id.flow_choices);
        EditText answer = (EditText) view.findViewById(in.quabeno.flowrunner.R.id.flow_answer);
        // Three messages come before the first answer: index 2 is the question, offered with two
        // choice buttons.
        assertEquals(3, messages.getChildCount());
        assertEquals("What do you use your phone for the most?", text(messages, 2));
        assertEquals(2, choices.getChildCount());

        // Picking choice 1 echoes it as message 3, clears the choices and appends the next
        // question as message 4.
        choices.getChildAt(1).performClick();
        assertEquals("Messages", text(messages, 3));
        assertEquals(0, choices.getChildCount());
        assertEquals("Good to know! How many calls do you make in a week?", text(messages, 4));

        // "600" fails the flow's answer check, so the field shows an error and no message is
        // added, leaving the count at 5.
        answer.setText("600");
        view.findViewById(in.quabeno.flowrunner.R.id.flow_send).performClick();
        assertNotNull(answer.getError());
        assertEquals(5, messages.getChildCount());
        answer.setText("12");
        view.findViewById(in.quabeno.flowrunner.R.id.flow_send).performClick();
        // Once "12" is accepted, the closing text follows it at index 6.
        assertEquals("Thank you! That is all for now.", text(messages, 6));

        // The task runs off the main thread; once it has finished, get() returns its Boolean
        // result without blocking, and that result must be true.
        TestServer.waitUntil(() -> sent.get(0).getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(sent.get(0).get());
        // The flow's contact uuid selects its runs, and the body must show a completed run with
        // the chosen category and the typed value.
        String runs = get(activity.getString(R.string.rapidpro_url) + "runs.json?contact=" + flowDefinition.getContact().getUuid());
        assertTrue(runs, runs.contains("\"completed\":true") && runs.contains("\"category\":\"Messages\"")
                && runs.contains("\"value\":\"12\""));
        // the banner's loader finds no active flow any more
        assertNull(new GetLastFlowDefinitionLoader(RuntimeEnvironment.getApplication()).loadInBackground());
        // Finish calls onFinishedClick, which dismisses the dialog; idling runs the dismissal so
        // isAdded turns false.
        view.findViewById(in.quabeno.flowrunner.R.id.flow_finish).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    private static String text(ViewGroup messages, int index) {
        // Every message child is cast to TextView, so a message of any other view type would throw
        // ClassCastException.
        return ((TextView) messages.getChildAt(index)).getText().toString();
    }

    private static String get(String url) throws Exception {
        // Sends the token from resources in the Authorization header. Because "\\A" matches only
        // at the start of input, next() returns the whole body as one token, and
        // try-with-resources closes the stream.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Token "
                + RuntimeEnvironment.getApplication().getString(R.string.rapidpro_token));
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
