/*
 * Boots StandInServer on its fixed port, registers ContactsProvider under the contacts authority
 * with two entries, and then opens whatever activity the app's launch intent names, so the entry
 * screen comes from the manifest and not from a class fixed here. The server and provider are set
 * up before the activity, so anything the screen reads while starting finds them. Once the main
 * looper has been pumped long enough for background loading to post its results, printTexts walks
 * the window's view tree. The same root view is then drawn into a bitmap and saved as a PNG.
 */
package com.evnetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import contacts.ContactsProvider;
import server.StandInServer;

/**
 * The start (README): starts the stand-in server, launches the app's launcher activity under
 * Robolectric (the contacts provider stand-in holds two contacts), prints the texts the screen
 * shows and writes its screenshot to target/start.png.
 * Not part of the test suite (its name matches no test pattern): mvn -q -B test -Dtest=StartScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // The server has to be listening before the activity's setup runs, because the screen may
        // send requests while it starts.
        StandInServer.start(StandInServer.PORT);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContactsProvider.add("ana", "Ana Souza", "+55 11 98765-4321");
        ContactsProvider.add("bob", "Bob Smith", "+1 201-555-0123");
        // getLaunchIntentForPackage resolves the manifest's launcher entry; its component class
        // name is loaded by reflection and narrowed with asSubclass, which throws
        // ClassCastException if that class is not an Activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // the country list loads in the background
        for (int i = 0; i < 100; i++) {
            // Each round runs the main-looper tasks that are already due, then sleeps 10 ms of
            // real time so background threads can post their results; 100 rounds give roughly one
            // second.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The decor view is the window's root, so the printout and the screenshot cover the whole
        // window and not only the content view.
        View screen = activity.getWindow().getDecorView();
        System.out.println(activity.getClass().getSimpleName() + " shows:");
        printTexts(screen);
        // The bitmap takes the laid-out size of the root view at 4 bytes per pixel;
        // Bitmap.createBitmap throws if either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root;
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Pre-order, depth-first walk: a view that is INVISIBLE or GONE is skipped together with all
     * of its children. A TextView, which includes EditText and Button, prints its text when
     * non-empty, otherwise its hint in brackets; it prints nothing when it has neither.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.length() > 0) {
                System.out.println("  " + textView.getText());
            } else if (textView.getHint() != null) {
                System.out.println("  [" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
