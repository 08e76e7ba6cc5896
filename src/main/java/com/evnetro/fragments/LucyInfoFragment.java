/*
 * Shows an information panel whose title holds the stored user name, and whose body text is
 * replaced from outside through updateInformation. A host can implement OnUpdateLucyInfoListener
 * to receive such text.
 */
package com.evnetro.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.preferences.Preferences;

/**
 * Lucy Information update
 */
public class LucyInfoFragment extends Fragment {

    /**
     * Set in onViewCreated; it stays null until then.
     */
    private TextView txtVwInformation;

    public interface OnUpdateLucyInfoListener{
        void onUpdateLucyInfo(String information);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lucy_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtVwInformation = (TextView) view.findViewById(R.id.txt_vw_information);
        TextView txtVwTitle = (TextView) view.findViewById(R.id.txt_vw_title);
        txtVwTitle.setText(getString(R.string.title_lucy_info, Preferences.getString(Preferences.Key.NAME)));
    }

    /**
     * Call only after onViewCreated, because txtVwInformation is still null before then.
     */
    public void updateInformation(String information){
        txtVwInformation.setText(information);
    }
}
