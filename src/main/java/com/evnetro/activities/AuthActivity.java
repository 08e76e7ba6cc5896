package com.evnetro.activities;

import android.os.Bundle;

import br.com.quabenix.support.view.BaseActivity;

import com.evnetro.fragments.AuthConfirmationFragment;
import com.evnetro.fragments.AuthRequestFragment;
import com.evnetro.helpers.UserManager;

/**
 * The launcher: a signed-in user goes straight to the main screen; anyone else signs up with the
 * request form, then the code sent by SMS.
 */
public class AuthActivity extends BaseActivity implements AuthRequestFragment.AuthRequestCallback,
        AuthConfirmationFragment.AuthConfirmationCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserManager.isAuthenticated()) {
            replaceActivity(MainActivity.class);
        } else if (savedInstanceState == null) {
            addFragment(android.R.id.content, AuthRequestFragment.newInstance());
        }
    }

    @Override
    public void onAuthRequestFinished(int requestId) {
        addFragment(android.R.id.content, AuthConfirmationFragment.newInstance(requestId));
    }

    @Override
    public void onAuthConfirmationFinished() {
        replaceActivity(MainActivity.class);
    }

    /**
     * Back to the request form, filled again from what the last request stored.
     */
    @Override
    public void onCancelConfirmation() {
        getSupportFragmentManager().popBackStackImmediate();
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, AuthRequestFragment.newInstance()).commit();
    }
}
