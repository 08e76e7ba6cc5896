/*
 * Main tabbed screen: a toolbar, a search widget, a floating dial-pad button and a ViewPager of
 * four fragments built by MainAdapter. For an authenticated user, initObjects starts several
 * background steps, each behind its own check. These are a one-time profile update, a lookup or
 * creation of the user's RapidProService contact, a lookup of the recommended operator, and GCM
 * registration. Activity results, subscription-loaded broadcasts and permission results are passed
 * on to the fragments. Call clicks, dialog clicks, SMS_SENT broadcasts and saved state go to a
 * CallbackRequestController, which initObjects creates and onDestroy releases. The static intent
 * factories put extras in the intent, and checkNewMessage reads them on every resume to drive the
 * earned-minutes dialog and the ads flag.
 */
package com.evnetro.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.i18n.phonenumbers.Phonenumber;
import com.evnetro.R;
import com.evnetro.adapters.MainAdapter;
import com.evnetro.controllers.CallbackRequestController;
import com.evnetro.fragments.AdsFragment;
import com.evnetro.fragments.ContactsFragment;
import com.evnetro.fragments.DialPadFragment;
import com.evnetro.fragments.InviteFragment;
import com.evnetro.fragments.ProfileFragment;
import com.evnetro.fragments.RecentFragment;
import com.evnetro.fragments.WinMinutesFragment;
import com.evnetro.fragments.settings.SettingsFragment;
import com.evnetro.helpers.AnalyticsHelper;
import com.evnetro.helpers.LucyDialogBuilder;
import com.evnetro.helpers.PermissionsHelper;
import com.evnetro.helpers.PhoneNumber;
import com.evnetro.helpers.UserManager;
import com.evnetro.interfaces.ContactsPermissionRequest;
import com.evnetro.interfaces.OnInviteListener;
import com.evnetro.interfaces.PermissionRequestHandler;
import com.evnetro.interfaces.SubscriptionCheckable;
import com.evnetro.network.PhoneNumberApi;
import com.evnetro.network.PhoneNumberService;
import com.evnetro.network.RapidProService;
import com.evnetro.network.UserApi;
import com.evnetro.network.UserService;
import com.evnetro.preferences.Preferences;
import com.evnetro.services.GcmRegistrationIntentService;
import com.mopub.common.MoPub;

import in.quabeno.flowrunner.models.Contact;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragments reach this activity through the listener interfaces it implements: dial pad call
 * clicks, dialog button clicks, invite requests and ad-display queries.
 */
public class MainActivity extends GooglePlayServicesActivity implements ContactsPermissionRequest,
        DialPadFragment.OnCallClickListener, DialogInterface.OnClickListener, OnInviteListener, AdsFragment.AdsListener {

    /**
     * Extra keys written by the static factory methods and read back in checkNewMessage; both
     * sides must use the same constants.
     */
    private static final String ADS_SHOW = "ads_show";
    public static final String ACTION_EARN_MINUTES = "showEarnMinutes";
    private static final String SHOW_WIN_MINUTES = "show_win_minutes";
    private static final String SHOW_TYPE = "show_type";
    private static final String SHOW_NAME = "show_name";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private CallbackRequestController callbackRequestController;
    private FloatingActionButton mainActionButton;

    private MainAdapter mainAdapter;

    private boolean runningContactRequest;
    private boolean shouldOpenDialPad;
    private ViewPager vwPgr;

    private boolean showAds;
    /**
     * Sentinel for "nothing to announce": showEarnedMinutes only acts on values above zero, so
     * both -1 and 0 show no dialog.
     */
    private float earnedMinutes = -1;
    private String notificationType;
    private String name;
    private boolean isAuthenticated;
    private Phonenumber.PhoneNumber userPhoneNumber;

    /**
     * Maps the consulted operator name to a recommended operator value. prefix_operators and
     * prefix_operators_values are used as parallel arrays, so entry i of one must match entry i of
     * the other.
     */
    private final Callback<PhoneNumberApi.ConsultResponse> consultResponseCallback = new Callback<PhoneNumberApi.ConsultResponse>() {

        @Override
        public void success(PhoneNumberApi.ConsultResponse consultResponse, Response response) {

            PhoneNumberApi.ConsultResponse.Operator operator = consultResponse.getOperator();
            if (operator != null) {

                Resources resources = getResources();
                String[] operators = resources.getStringArray(R.array.prefix_operators);

                for (int i = 0; i < operators.length; i++) {
                    // Case-insensitive containment in one direction: the resource entry must
                    // contain the operator name. If the entry is "Acme Mobile" and the name is
                    // "acme", it matches at that index, and the first match wins. With no match or
                    // a null operator nothing is stored, so the lookup runs again on the next
                    // init.
                    if (operators[i].toLowerCase().contains(operator.getName().toLowerCase())){

                        Preferences.putString(Preferences.Key.RECOMMENDED_OPERATOR,resources.getStringArray(R.array.prefix_operators_values)[i]);
                        return;
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Log.e("MainActivity", "consultResponseCallback", error);
        }
    };

    /**
     * Receives the contact produced by UserManager.createRapidProContactIfNeeded. Its uuid is then
     * used to authenticate the user on RapidPro, and a null contact is ignored.
     */
    private final Callback<Contact> contactCallback = new Callback<Contact>() {
        @Override
        public void success(Contact contact, Response response) {

            if (contact != null) {
                UserManager.authenticateOnRapidPro(contact.getUuid());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Log.e("MainActivity", "contactCallback", error);
        }
    };

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above a running instance of this activity in
     * the task. The boolean extra later becomes showAds in checkNewMessage.
     */
    public static Intent createShowAdsIntent(Context context) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ADS_SHOW, true);
        return intent;
    }

    /**
     * Passes a null name, so getNotificationMessage always falls back to the generic win-minutes
     * text for these intents.
     */
    public static Intent createShowWinMinutesAds(Context context, String type, float winMinutes) {
        return createShowInviteAds(context, type, winMinutes, null);
    }

    /**
     * A null type or name is simply left out of the extras. checkNewMessage then reads them as
     * empty strings, which getNotificationMessage treats as invalid.
     */
    public static Intent createShowInviteAds(Context context, String type, float winMinutes, String name) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_EARN_MINUTES);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(SHOW_WIN_MINUTES, winMinutes);

        if (type != null) {
            intent.putExtra(SHOW_TYPE, type);
        }

        if (name != null) {
            intent.putExtra(SHOW_NAME, name);
        }
        return intent;
    }

    /**
     * Resets the dial-pad and permission-request flags. It also registers the controller for
     * "SMS_SENT" broadcasts, which must be balanced by the unregister call in onDestroy.
     * isAuthenticated is cached here and also decides whether the settings menu item is shown.
     */
    @Override
    protected void initObjects() {
        super.initObjects();
        shouldOpenDialPad = false;
        runningContactRequest = false;
        isAuthenticated = UserManager.isAuthenticated();
        callbackRequestController = new CallbackRequestController(this);
        userPhoneNumber = UserManager.getPhoneNumber();
        registerReceiver(callbackRequestController, new IntentFilter("SMS_SENT"));

        if (isAuthenticated) {
            updateUserIfNeeded();
            createContactIfNeeded();
            consultRecommendedOperatorIfNeeded();
            startGcmRegistrationIfPossible();
        }
    }

    /**
     * Searches RapidProService by an "ext:+" URN built from the E.164 number. If contacts are
     * found, the first result's groups are used. Otherwise a contact is built from default groups.
     * A failed search is ignored, so no contact is created during that session.
     */
    private void createContactIfNeeded() {
        RapidProService rapidProService = new RapidProService();
        rapidProService.loadContactWithCallback("ext:+" + UserManager.getE164Number(), new Callback<com.evnetro.network.Response<Contact>>() {

            @Override
            public void success(com.evnetro.network.Response<Contact> contactResponse, Response response) {
                if (contactResponse != null && contactResponse.getCount() > 0) {
                    Contact result = contactResponse.getResults().get(0);
                    UserManager.createRapidProContactIfNeeded(result.getGroups(), contactCallback);
                } else {
                    createContactWithDefaultGroups();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    /**
     * Builds five groups from the stored profile. For example, country code "55", region "SP", age
     * "30" and gender "male" give ["all", "55", "55_SP", "AGE_30", "male"]. Arrays.asList returns
     * a fixed-size list, and a missing age produces the string "AGE_null" through concatenation.
     */
    private void createContactWithDefaultGroups() {
        String regionCode = PhoneNumber.getRegionCode(userPhoneNumber);
        String countryCode = PhoneNumber.getCountryCode(userPhoneNumber);
        String age = Preferences.getString(Preferences.Key.AGE);
        String gender = Preferences.getString(Preferences.Key.GENDER);

        List<String> groups = Arrays.asList(
                "all",
                countryCode,
                countryCode + "_" + regionCode,
                "AGE_" + age,
                gender
        );

        UserManager.createRapidProContactIfNeeded(groups, contactCallback);
    }

    /**
     * MoPub is told about the lifecycle before the views are built. setupView must run here
     * because mainAdapter is read later by onActivityResult and by the subscription receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MoPub.onCreate(this);
        setupView();
    }

    /**
     * Passes the result to each fragment the adapter returns, whatever request code it carries.
     * Each fragment must therefore ignore codes it did not start.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        for (int i = 0; i < mainAdapter.getCount(); i++) {
            Fragment fragment = mainAdapter.getItem(i);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Settings is shown only to authenticated users. The authenticate item is always hidden from
     * this menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.mn_settings).setVisible(isAuthenticated);
        menu.findItem(R.id.mn_authenticate).setVisible(false);
        return true;
    }

    /**
     * Restores controller state that was written in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        callbackRequestController.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The receiver registered here is unregistered in onPause, which keeps the registrations
     * paired. checkNewMessage re-reads the launching intent on every resume, so the earned-minutes
     * dialog shows again each time the activity resumes with the same intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MoPub.onResume(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evnetro.controllers.SubscriptionLoaded");

        registerReceiver(onSubscriptionLoadedReceiver, filter);

        checkNewMessage();
    }

    /**
     * Missing keys fall back to defaults: showAds false, minutes -1, and empty type and name. With
     * no extras at all, only the ads flag and the minutes are reset, and type and name keep their
     * earlier values.
     */
    private void checkNewMessage() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            showAds = bundle.getBoolean(ADS_SHOW, false);
            earnedMinutes = bundle.getFloat(SHOW_WIN_MINUTES, -1f);
            notificationType = bundle.getString(SHOW_TYPE, "");
            name = bundle.getString(SHOW_NAME, "");
            showEarnedMinutes();
        } else {
            showAds = false;
            earnedMinutes = -1;
        }
    }

    /**
     * Preloads a rewarded video for the ad unit in resources each time the activity becomes
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MoPub.loadRewardedVideo(getString(R.string.mopub_ad_unit_id));
    }

    /**
     * The OK button has no listener and only dismisses the dialog.
     */
    private void showEarnedMinutes() {
        if (earnedMinutes > 0) {

            LucyDialogBuilder builder = new LucyDialogBuilder(this);
            builder.setTitle(getText(R.string.title_notification));
            builder.setMessage(getNotificationMessage());
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        }
    }

    /**
     * The invite text, which includes the inviter's name, is chosen only when the type is exactly
     * "credit_invite" and the name is non-empty. For example, type "credit_invite" with name ""
     * gives the generic message with just the minutes.
     */
    @NonNull
    private String getNotificationMessage() {

        return isStringValid(notificationType) && notificationType.equals("credit_invite") && isStringValid(name)
                ? getString(R.string.message_invite_more_minutes, name, earnedMinutes)
                : getString(R.string.message_you_win_more_minutes, earnedMinutes);
    }

    private boolean isStringValid(String string) {
        return string != null && !string.isEmpty();
    }

    /**
     * Pairs with the registration in onResume; the receiver is inactive while the activity is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MoPub.onPause(this);
        unregisterReceiver(onSubscriptionLoadedReceiver);
    }

    /**
     * The home button shows a search icon (see setupView), so it runs the same handler as the
     * search widget. Passing null works because that handler never reads its View.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onClickSearchContacts.onClick(null);
                break;
            case R.id.mn_authenticate:
                AnalyticsHelper.sendEventTap("MainActivity", "Authenticate");
                // Every stored preference is wiped before AuthActivity replaces this screen, so
                // the user starts over without any saved profile.
                Preferences.clear();
                replaceActivity(AuthActivity.class);
                break;
            case R.id.mn_settings:
                AnalyticsHelper.sendEventTap("MainActivity", "Settings");
                startActivity(SettingsActivity.class);
                break;
            case R.id.mn_add_contact:
                AnalyticsHelper.sendEventTap("MainActivity", "AddContact");
                Intent intent = PhoneNumber.createIntentToAddContact(null);
                startActivity(intent);
                break;
            case R.id.mn_support:
                SettingsFragment.openEmailSender(this);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }


    /**
     * The controller sees every result first. After that, this activity handles the contacts code
     * itself and then tells the fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        callbackRequestController.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers no results
        boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case PermissionsHelper.REQUEST_CODE_CONTACTS_PERMISSION:
                // The dial pad opens only if the contacts permission was granted and a search tap
                // had set shouldOpenDialPad. The flag is cleared either way, so a later grant from
                // elsewhere does not open it.
                if (permissionGranted && shouldOpenDialPad) {
                    startActivity(DialPadActivity.class);
                }
                shouldOpenDialPad = false;
                break;
        }

        // Cleared for any request code, which lets requestContactPermission ask again.
        runningContactRequest = false;
        dispatchPermissionGranted(requestCode, permissionGranted);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        callbackRequestController.onSaveInstanceState(outState);
    }

    /**
     * Unregisters the receiver added in initObjects before releasing the controller. Any later
     * call that delegates to the controller would then find it null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(callbackRequestController);
        callbackRequestController.onDestroy();
        callbackRequestController = null;
    }

    /**
     * Home-as-up is repurposed as a search button with a search icon. An offscreen limit of 3
     * keeps up to three pages on each side alive, so all four tabs stay created. The tabs take
     * their titles from the adapter through setupWithViewPager.
     */
    private void setupView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_search_gray_dark_24dp);

        mainActionButton = (FloatingActionButton) findViewById(R.id.btn_dial_pad);
        mainActionButton.setOnClickListener(onClickDialPad);
        findViewById(R.id.txt_vw_search_contacts).setOnClickListener(onClickSearchContacts);

        createMainAdapter();
        mainAdapter = createMainAdapter();

        vwPgr = (ViewPager) findViewById(R.id.vw_pgr);
        vwPgr.setAdapter(mainAdapter);
        vwPgr.setOffscreenPageLimit(3);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_lyt);
        tabLayout.setupWithViewPager(vwPgr);
    }

    /**
     * Builds four new fragments on every call. Recent and Contacts receive the integers 0 and 1
     * through newInstance.
     */
    private MainAdapter createMainAdapter() {

        RecentFragment recentFragment = RecentFragment.newInstance(0);
        ContactsFragment contactsFragment = ContactsFragment.newInstance(1);
        WinMinutesFragment winMinutesFragment = new WinMinutesFragment();
        ProfileFragment profileFragment = new ProfileFragment();
        return new MainAdapter(this, getSupportFragmentManager(), recentFragment, contactsFragment, winMinutesFragment, profileFragment);
    }


    /**
     * Delegated to the controller, which places the call.
     */
    @Override
    public void onCallClick(CharSequence number, String name, int account) {
        callbackRequestController.onCallClick(number, name, account);
    }

    /**
     * Acts only when no request is pending and returns the helper's result. On true, both flags
     * are reset and the caller proceeds straight away. On false, runningContactRequest stays set
     * until onRequestPermissionsResult clears it, and until then every call returns false without
     * asking again.
     */
    @Override
    public boolean requestContactPermission() {
        boolean permissionRequesting = false;

        if (!runningContactRequest) {
            runningContactRequest = true;
            permissionRequesting = PermissionsHelper.requestContactsPermissions(this);

            if (permissionRequesting) {
                shouldOpenDialPad = false;
                runningContactRequest = false;
            }
        }

        return permissionRequesting;
    }

    /**
     * The activity is used as a dialog listener, and every button click goes to the controller.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        callbackRequestController.onClick(dialog, which);
    }

    /**
     * Queried by AdsFragment. The value comes from the ADS_SHOW extra and is re-read on every
     * resume.
     */
    @Override
    public boolean mustShowAds() {
        return showAds;
    }

    /**
     * Clears the flag so the ads are not shown again until the next resume re-reads the intent.
     */
    @Override
    public void adsWereShown() {
        showAds = false;
    }

    public void nativeCall(String callId) {
        callbackRequestController.nativeCall(callId);
    }

    /**
     * Opens the dial pad at once when requestContactPermission returns true. Otherwise it
     * remembers the request, and onRequestPermissionsResult opens the dial pad after a grant.
     */
    private final View.OnClickListener onClickSearchContacts = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AnalyticsHelper.sendEventTap("MainActivity", "SearchWidget");
            if (requestContactPermission()) {
                startActivity(DialPadActivity.class);
            } else {
                shouldOpenDialPad = true;
            }
        }
    };

    /**
     * Unlike the search widget, this path asks for no permission before opening DialPadActivity
     * with its dial pad showing.
     */
    private final View.OnClickListener onClickDialPad = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsHelper.sendEventTap("MainActivity", "DialPadButton");
            DialPadActivity.startWithDialPad(MainActivity.this);
        }
    };

    /**
     * Walks every fragment the manager holds, including overlays such as InviteFragment, not just
     * the pager tabs. Only PermissionRequestHandler fragments are notified, and null entries fail
     * the instanceof test and are skipped.
     */
    private void dispatchPermissionGranted(int requestCode, boolean permissionGranted) {

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            if (fragment instanceof PermissionRequestHandler) {
                PermissionRequestHandler permissionRequestHandler = (PermissionRequestHandler) fragment;
                permissionRequestHandler.permissionGranted(requestCode, permissionGranted);
            }
        }
    }

    /**
     * Runs while FIRST_TIME is unset or true. Only the success callback clears it, so after a
     * failure the update is retried on the next init. A missing name or age is sent as null.
     */
    private void updateUserIfNeeded() {
        if (Preferences.getBoolean(Preferences.Key.FIRST_TIME, true)) {
            String name = null;
            if (Preferences.containsString(Preferences.Key.NAME)) {
                name = Preferences.getString(Preferences.Key.NAME);
            }

            String age = null;
            if (Preferences.containsString(Preferences.Key.AGE)) {
                age = Preferences.getString(Preferences.Key.AGE);
            }

            String gender = null;
            if (Preferences.containsString(Preferences.Key.GENDER)) {
                gender = Preferences.getString(Preferences.Key.GENDER);
            }
            // The stored gender is converted to the code the update call takes: "male" becomes
            // "1", "female" becomes "3", and anything else, including absent, becomes "0".
            if (gender == null) {
                gender = "0";
            } else if (gender.equals("male")) {
                gender = "1";
            } else if (gender.equals("female")) {
                gender = "3";
            } else {
                gender = "0";
            }

            final UserService userService = new UserService(this);
            userService.update(name, null, age, gender, callbackUpdateUser);
        }
    }

    private final Callback<UserApi.UpdateResponse> callbackUpdateUser = new Callback<UserApi.UpdateResponse>() {

        @Override
        public void success(UserApi.UpdateResponse updateResponse, Response response) {
            Preferences.putBoolean(Preferences.Key.FIRST_TIME, false);
        }

        @Override
        public void failure(RetrofitError error) {
            Log.e("MainActivity", "callbackUpdateUser", error);
        }
    };

    /**
     * Runs only when no recommended operator is stored. Once consultResponseCallback saves a
     * match, later inits skip the network call.
     */
    private void consultRecommendedOperatorIfNeeded() {
        if (!Preferences.containsString(Preferences.Key.RECOMMENDED_OPERATOR)){
            final PhoneNumberService phoneNumberService = new PhoneNumberService(this);
            phoneNumberService.consultOperatorAndCountry(phoneNumberService.getAuthUser(), consultResponseCallback);
        }
    }

    /**
     * Passes the subscription-loaded broadcast on to every adapter fragment that implements
     * SubscriptionCheckable. Other fragments ignore it.
     */
    private BroadcastReceiver onSubscriptionLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < mainAdapter.getCount(); i++) {
                Fragment fragment = mainAdapter.getItem(i);
                if (fragment instanceof SubscriptionCheckable){
                    SubscriptionCheckable subscriptionCheckable = (SubscriptionCheckable)fragment;
                    subscriptionCheckable.onSubscriptionLoaded();
                }
            }
        }

    };


    /**
     * The registration service starts only when checkPlayServices returns true.
     */
    private void startGcmRegistrationIfPossible() {
        if (checkPlayServices()) {
            Intent intent = new Intent(this, GcmRegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Returns true only on SUCCESS. A resolvable error shows Google's error dialog with the
     * resolution request code. Any other error logs and finishes the activity, which can happen
     * while initObjects is still running. Both error paths return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("MainActivity", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Lets fragments reach the floating button, for example to change or hide it.
     */
    public FloatingActionButton getMainActionButton() {
        return mainActionButton;
    }

    /**
     * Adds the fragment on top of the root content view instead of replacing it, so the pager
     * stays underneath. The back stack entry lets Back remove the overlay.
     */
    @Override
    public void onInvite() {
        InviteFragment fragment = new InviteFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .add(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit();
    }

}
