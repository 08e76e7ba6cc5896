package com.evnetro.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import br.com.quabenix.support.view.BaseActivity;

import com.evnetro.R;
import com.evnetro.fragments.settings.SettingsFragment;

/**
 * Hosts the settings screens in its rootContainer; the no-roaming screen opens over the main one.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout rootContainer = new FrameLayout(this);
        rootContainer.setId(R.id.rootContainer);
        setContentView(rootContainer);
        if (savedInstanceState == null) {
            addFragment(R.id.rootContainer, new SettingsFragment());
        }
    }
}
