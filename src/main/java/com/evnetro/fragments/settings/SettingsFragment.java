/*
 * Builds the main settings screen and routes clicks on a few keys: the no-roaming key opens
 * NoRoamingSettingsFragment, support opens an email chooser, and about opens a web page. The calls
 * category is enabled only when PremiumManager.isSubscriptionActivated() returns true.
 */
package com.evnetro.fragments.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.widget.Toast;

import br.com.quabenix.support.view.BaseActivity;

import com.evnetro.R;
import com.evnetro.controllers.PremiumManager;

public class SettingsFragment extends BaseSettingsFragment {

    private static final String EMAIL_ADDRESS = "support@settings-app.example";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_main);

        Preference callsCategory = findPreference("calls_category");
        callsCategory.setEnabled(PremiumManager.isSubscriptionActivated());
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        boolean handle = true;

        // Returns true for keys handled here; any other key gets the base class's result.
        switch (preference.getKey()) {
            case "no_roaming_preferences":
                ((BaseActivity) getActivity()).addFragment(R.id.rootContainer, new NoRoamingSettingsFragment());
                break;
            case "support":
                openEmailSender(getContext());
                break;
            case "about":
                openUrl("http://www.settings-app.example/");
                break;
            default:
                handle = super.onPreferenceTreeClick(preference);
        }

        return handle;
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Static, so any Context can open the same chooser. If no app can handle the intent, a short
     * toast is shown instead.
     */
    public static void openEmailSender(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ EMAIL_ADDRESS });
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lucy_support));
        try {
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.send_email)));
        }
        catch (ActivityNotFoundException exception) {
            Toast.makeText(context, R.string.error_message_without_email_client, Toast.LENGTH_SHORT).show();
        }
    }
}
