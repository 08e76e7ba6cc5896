package com.evnetro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import br.com.quabenix.support.view.BaseActivity;

import com.evnetro.fragments.ServiceBenefitsFragment;

/**
 * Shows the premium plan's benefits (ServiceBenefitsFragment); opened from the Profile tab.
 */
public class ServiceBenefitsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            addFragment(android.R.id.content, new ServiceBenefitsFragment());
        }
    }

    /**
     * The subscription flow is started from this activity, so its result arrives here: the
     * fragment hands it to its billing helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
