/*
 * Follows a rewarded app install from offer to credit. AdsManager shows the install dialog, and
 * its install button starts the install flow, which stores the ad's package in Preferences. Each
 * later MainActivity setup checks whether that package is installed yet. Only once the shadow
 * package manager reports it does the app record the install on the test server, credit minutes,
 * mark the app for the user in Firebase and clear the stored package. records() keeps only this
 * user's install records.
 */
package com.evnetro.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.evnetro.R;
import com.evnetro.activities.MainActivity;
import com.evnetro.fragments.dialogs.RewardedVideoDialog;
import com.evnetro.network.ConsultApi;
import com.evnetro.network.ConsultService;
import com.evnetro.preferences.Preferences;
import com.evnetro.testing.TestServer;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /**
     * Package of the advertised app, used both to build the ad and to register the installed
     * package later.
     */
    private static final String GAME = "com.example.game";

    @Test
    public void anInstallIsCreditedAndMarkedWhenMainOpensOnceItsPackageIsInstalled() {
        final String user = TestServer.signUp();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AdsManager adsManager = new AdsManager(activity);
        final AppnextAd ad = new AppnextAd("Game", "A game", null, null, "0.5", GAME, "1000");

        // The dialog's install button calls this listener, which starts the install flow for the
        // clicked ad.
        adsManager.showInstallOption(activity, ad, new RewardedVideoDialog.OnAppAdClickListener() {
            @Override
            public void onInstall(AppnextAd appnextAd) {
                adsManager.startInstallFlow(appnextAd, new AppnextAPI(activity, "placement"));
            }
        });
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.install).performClick();
        // The package being stored shows the install flow ran; every later check depends on this
        // key.
        TestServer.waitUntil(() -> GAME.equals(Preferences.getString(Preferences.Key.APP_TO_INSTALL_PACKAGE)));

        // Not installed yet: opening the main screen sends nothing.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // No records after idling means the check found the package missing and sent nothing.
        assertEquals(0, records(user).size());

        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        // Registers the package with Robolectric's package manager so the next MainActivity setup
        // finds it installed.
        shadowOf(activity.getPackageManager()).installPackage(game);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The key is cleared only once the install has been handled, so its turning null means the
        // record, credit and mark below are in place.
        TestServer.waitUntil(() -> Preferences.getString(Preferences.Key.APP_TO_INSTALL_PACKAGE) == null);

        assertEquals(GAME, records(user).get(0).get("uuid"));
        assertEquals(null, Preferences.getString(Preferences.Key.APP_TO_INSTALL_PACKAGE));
        TestServer.Answer<ConsultApi.CreditsResponse> credits = new TestServer.Answer<>();
        new ConsultService(activity).credits(user, credits);
        // Compared as doubles with zero tolerance, so the new user's minutes must be exactly 12.
        assertEquals(12, credits.await().getMinutes(), 0);
        // A one-element array lets the anonymous listener, which can only capture effectively
        // final locals, pass the value back.
        final Object[] mark = new Object[1];
        // The Firebase key uses dashes where the package name has dots, since Firebase keys may
        // not contain dots.
        new Firebase(activity.getString(R.string.firebase_url)).child("user").child(user).child("apps")
                .child("com-example-game").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mark[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        TestServer.waitUntil(() -> mark[0] != null);
        assertTrue((Boolean) mark[0]);
    }

    private static List<Map<String, String>> records(String user) {
        // Filters the test server's app_install records down to this user's; removeIf needs the
        // returned list to be mutable.
        List<Map<String, String>> records = StandInServer.records("app_install");
        records.removeIf(record -> !user.equals(record.get("user")));
        return records;
    }
}
