/*
 * Lets the user keep a small set of phone numbers under NO_ROAMING_NUMBERS and mark one of them as
 * NO_ROAMING_NUMBER, using preference entries and dialogs. onCreate starts a loader for country
 * codes, and its result fills a popup list that hangs under the country field of the add dialog.
 * onCreatePreferences wires the listeners and sets which entries are enabled. Adding checks the
 * calling code and digits with libphonenumber and stores them as one "code number" string. The
 * number list and the remove dialog parse that string back into international form for display.
 * After an add, a removal or a switch change, setPreferencesEnabled brings the screen in line with
 * the stored set.
 */
package com.evnetro.fragments.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.evnetro.R;
import com.evnetro.helpers.Keyboard;
import com.evnetro.loaders.CountryCodesLoader;
import com.evnetro.models.CountryCode;
import com.evnetro.preferences.Preferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NoRoamingSettingsFragment extends BaseSettingsFragment {

    /**
     * Keys of the add and remove entries in the preference XML, looked up by plain string rather
     * than through Preferences.Key.
     */
    private static final String PREFERENCE_ADD_NUMBER = "add_number";
    private static final String PREFERENCE_REMOVE_NUMBER = "remove_number";

    /**
     * Loader id for the country code list; it only has to be unique within this fragment's
     * LoaderManager.
     */
    private static final int ID_LOAD_COUNTRY_CODES = 123;

    /**
     * Point at the views of the most recently inflated add dialog; showAddNumber replaces them
     * each time, and the OK handler and country popup read them.
     */
    private EditText edtTxtNumber;
    private EditText edtTxtCountryCode;

    private ListPopupWindow listPopupCountry;

    /**
     * Null until the loader finishes, and while it is null showAddNumber skips preselecting a
     * country; defaultPosition is the index the loader reports as its default.
     */
    private ArrayAdapter<CountryCode> arrayAdapterCountry;
    private int defaultPosition;

    private Preference preferenceAddNumber;
    private Preference preferenceRemoveNumber;
    private ListPreference preferenceNoRoamingNumber;

    /**
     * Turning the switch on with no stored numbers opens the add dialog at once; returning true
     * lets the new switch value be saved.
     */
    private final Preference.OnPreferenceChangeListener onPreferenceChangeNoRoamingEnabled = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (newValue instanceof Boolean) {
                boolean enabled = (boolean) newValue;
                Set<String> noRoamingNumbers = Preferences.getStringSet(Preferences.Key.NO_ROAMING_NUMBERS);

                setPreferencesEnabled(enabled, noRoamingNumbers);

                if (enabled && noRoamingNumbers.isEmpty()) {
                    showAddNumber(null);
                }
            }

            return true;
        }
    };

    /**
     * Rebuilds the choices on every click so they reflect numbers added or removed since the
     * screen opened; entries are display strings and values are the stored keys.
     */
    private final Preference.OnPreferenceClickListener onPreferenceClickNumber = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Pair<String[], String[]> pair = getNumberValues();

            preferenceNoRoamingNumber.setEntries(pair.first);
            preferenceNoRoamingNumber.setEntryValues(pair.second);
            return true;
        }
    };

    private final Preference.OnPreferenceClickListener onPreferenceClickAddNumber = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            showAddNumber(null);
            return true;
        }
    };

    /**
     * One OnClickDialogRemoveNumber instance tracks the checked rows and applies them on OK; no
     * row starts checked.
     */
    private final Preference.OnPreferenceClickListener onPreferenceClickRemoveNumber = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Pair<String[], String[]> pair = getNumberValues();

            OnClickDialogRemoveNumber onClickDialogRemoveNumber = new OnClickDialogRemoveNumber(pair.second);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMultiChoiceItems(pair.first, null, onClickDialogRemoveNumber);
            builder.setNegativeButton(android.R.string.cancel, onClickDialogRemoveNumber);
            builder.setPositiveButton(android.R.string.ok, onClickDialogRemoveNumber);
            builder.setTitle(R.string.remove_no_roaming_number);
            builder.show();
            return true;
        }
    };

    private final DialogInterface.OnClickListener onClickDialogAddNumber = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only OK continues, and only once the add dialog's fields have been inflated; Cancel
            // leaves everything unchanged.
            if (which == DialogInterface.BUTTON_POSITIVE && edtTxtNumber != null && edtTxtCountryCode != null) {
                Set<String> noRoamingNumbers = Preferences.getStringSet(Preferences.Key.NO_ROAMING_NUMBERS);
                String number = getNumber();
                String countryCode = getCountryCode();

                boolean isValid = verifyNumber(countryCode, number);

                if (isValid) {
                    // The key is the calling code, a space, then digits only, e.g. code 1 and
                    // "555-0100" give "1 5550100"; getNumberValues later splits on that space.
                    String key = countryCode + " " + number;
                    noRoamingNumbers.add(key);
                    Preferences.putStringSet(Preferences.Key.NO_ROAMING_NUMBERS, noRoamingNumbers);

                    // The first number stored becomes the selected one, and later additions leave
                    // the selection as it was.
                    if (noRoamingNumbers.size() == 1) {
                        Preferences.putString(Preferences.Key.NO_ROAMING_NUMBER, key);
                    }

                    setPreferencesEnabled(true, noRoamingNumbers);
                }
                else {
                    View view = getView();

                    if (view != null) {
                        // The snackbar's action reopens the add dialog with the rejected digits
                        // already filled in.
                        Snackbar.make(view, R.string.error_message_number_is_not_valid, Snackbar.LENGTH_LONG)
                                .setAction(R.string.try_again, new OnClickTryAgainAddNumber(number))
                                .show();
                    }
                }
            }
        }

        // Maps the calling code to a region, parses the digits in that region and checks that the
        // number is valid for that region. An empty code makes Integer.valueOf throw, and a parse
        // failure throws too; both leave the result false.
        private boolean verifyNumber(String code, String number) {
            boolean valid = false;
            try {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                String regionCode = phoneNumberUtil.getRegionCodeForCountryCode(Integer.valueOf(code));
                Phonenumber.PhoneNumber numberProto = phoneNumberUtil.parse(number, regionCode);
                valid = phoneNumberUtil.isValidNumberForRegion(numberProto, regionCode);
            }
            catch (Exception e) {
                //number is null empty or invalid
            }

            return valid;
        }
    };

    private final View.OnClickListener onClickCountry = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes the soft keyboard first, then shows the country list under the field.
            Keyboard.dismissKeyboard(edtTxtCountryCode);

            listPopupCountry.show();
        }
    };

    private final AdapterView.OnItemClickListener onItemClickCountry = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Also called directly with a null parent and view to preselect the default country,
            // so only the position argument is used.
            if (listPopupCountry != null) {
                listPopupCountry.dismiss();
            }

            if (edtTxtCountryCode != null) {
                CountryCode countryCode = arrayAdapterCountry.getItem(position);
                // The chosen CountryCode is kept as the field's tag, and getCountryCode reads the
                // calling code from it; the text, such as "GB (+44)", is only for display.
                edtTxtCountryCode.setTag(countryCode);
                edtTxtCountryCode.setText(String.format("%s (+%d)", countryCode.getAlpha2(), countryCode.getCalling()));
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<List<CountryCode>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<CountryCode>>() {
        @Override
        public Loader<List<CountryCode>> onCreateLoader(int id, Bundle args) {
            return new CountryCodesLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<List<CountryCode>> loader, List<CountryCode> data) {
            // Builds the adapter from the loaded list, then selects the default country in
            // whichever add dialog is currently inflated, if any.
            defaultPosition = ((CountryCodesLoader) loader).getDefaultPosition();

            arrayAdapterCountry = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, data);
            listPopupCountry.setAdapter(arrayAdapterCountry);
            onItemClickCountry.onItemClick(null, null, defaultPosition, -1);
        }

        @Override
        public void onLoaderReset(Loader<List<CountryCode>> loader) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listPopupCountry = new ListPopupWindow(getContext());
        listPopupCountry.setOnItemClickListener(onItemClickCountry);

        // forceLoad starts the load right away instead of waiting for the loader to start on its
        // own.
        getLoaderManager().initLoader(ID_LOAD_COUNTRY_CODES, null, loaderCallbacks).forceLoad();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_no_roaming);

        preferenceAddNumber = findPreference(PREFERENCE_ADD_NUMBER);
        preferenceRemoveNumber = findPreference(PREFERENCE_REMOVE_NUMBER);
        preferenceNoRoamingNumber = (ListPreference) findPreference(Preferences.Key.NO_ROAMING_NUMBER);

        Preference preferenceNoRoamingEnabled = findPreference(Preferences.Key.NO_ROAMING_ENABLED);
        preferenceNoRoamingEnabled.setOnPreferenceChangeListener(onPreferenceChangeNoRoamingEnabled);

        // Sets the enabled states from the stored switch value and numbers before any listener has
        // run.
        boolean enabled = Preferences.getBoolean(Preferences.Key.NO_ROAMING_ENABLED);
        Set<String> noRoamingNumbers = Preferences.getStringSet(Preferences.Key.NO_ROAMING_NUMBERS);
        setPreferencesEnabled(enabled, noRoamingNumbers);

        preferenceAddNumber.setOnPreferenceClickListener(onPreferenceClickAddNumber);
        preferenceNoRoamingNumber.setOnPreferenceClickListener(onPreferenceClickNumber);
        preferenceRemoveNumber.setOnPreferenceClickListener(onPreferenceClickRemoveNumber);
    }

    private void setPreferencesEnabled(boolean enabled, Set<String> noRoamingNumbers) {
        // at most three numbers can be stored
        preferenceAddNumber.setEnabled(enabled && noRoamingNumbers.size() < 3);
        // Removing a number and choosing among numbers also need at least one stored number.
        preferenceRemoveNumber.setEnabled(enabled && !noRoamingNumbers.isEmpty());
        preferenceNoRoamingNumber.setEnabled(enabled && !noRoamingNumbers.isEmpty());
    }

    /**
     * Inflates a fresh view on each call and points the shared fields and the popup anchor at it.
     * defaultNumber refills the digits after a failed attempt; null leaves the field empty.
     */
    private void showAddNumber(String defaultNumber) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_add_no_roaming_number, null);
        edtTxtCountryCode = (EditText) view.findViewById(R.id.edt_txt_country_code);
        edtTxtNumber = (EditText) view.findViewById(R.id.edt_txt_number);

        edtTxtCountryCode.setOnClickListener(onClickCountry);

        listPopupCountry.setAnchorView(edtTxtCountryCode);

        edtTxtNumber.setText(defaultNumber);

        // If the country list has not loaded yet, the field stays blank until onLoadFinished fills
        // it.
        if (arrayAdapterCountry != null) {
            onItemClickCountry.onItemClick(null, null, defaultPosition, -1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setNegativeButton(android.R.string.cancel, onClickDialogAddNumber);
        builder.setPositiveButton(android.R.string.ok, onClickDialogAddNumber);
        builder.setTitle(R.string.add_no_roaming_number);
        builder.setView(view);
        builder.show();
    }

    /**
     * Accepts a Preferences.Key; its toString must match the key used in the preference XML.
     */
    public Preference findPreference(Preferences.Key key) {
        return super.findPreference(key.toString());
    }

    /**
     * Calling code of the country tagged on the field, or an empty string when none has been
     * chosen.
     */
    private String getCountryCode() {
        Object tag = edtTxtCountryCode.getTag();
        return tag != null && tag instanceof CountryCode ? String.valueOf(((CountryCode) tag).getCalling()) : "";
    }

    /**
     * Keeps digits only, so "(555) 010-0199" becomes "5550100199".
     */
    private String getNumber() {
        return edtTxtNumber.getText().toString()
                .replace("-", "")
                .replace("(", "")
                .replace(")", "")
                .replace(" ", "")
                .replaceAll("[^\\d]", "");
    }

    /**
     * Throws on a non-numeric code or an unparsable number; getNumberValues then falls back to
     * showing the raw key.
     */
    private String getFormattedNumber(PhoneNumberUtil phoneNumberUtil, String code, String number) throws Exception {
        String regionCode = phoneNumberUtil.getRegionCodeForCountryCode(Integer.valueOf(code));
        Phonenumber.PhoneNumber numberProto = phoneNumberUtil.parse(number, regionCode);

        return phoneNumberUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * Fills two arrays in the set's iteration order, with display text and stored key at the same
     * index; the remove dialog relies on that alignment to map checked rows back to keys.
     */
    private Pair<String[], String[]> getNumberValues() {
        Set<String> noRoamingNumbers = Preferences.getStringSet(Preferences.Key.NO_ROAMING_NUMBERS);
        String[] entries = new String[noRoamingNumbers.size()];
        String[] entryValues = new String[noRoamingNumbers.size()];

        int index = 0;

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        for (String key : noRoamingNumbers) {
            // split[0] is the calling code and split[1] the digits, matching the key built when a
            // number is added.
            String[] split = key.split(" ");

            try {
                entries[index] = getFormattedNumber(phoneNumberUtil, split[0], split[1]);
            }
            catch (Exception e) {
                //formatted number is null empty or invalid
                entries[index] = key;
            }

            entryValues[index] = key;
            index++;
        }

        return Pair.create(entries, entryValues);
    }

    /**
     * Collects the indexes of checked rows while the dialog is open and removes those numbers only
     * when OK is pressed.
     */
    private final class OnClickDialogRemoveNumber implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

        private final String[] entryValues;
        private final Set<Integer> removeNumberSet;

        private OnClickDialogRemoveNumber(String[] entryValues) {
            this.entryValues = entryValues;
            this.removeNumberSet = new HashSet<>();
        }

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            if (isChecked) {
                // Indexes refer to entryValues as they were built when the dialog opened.
                removeNumberSet.add(which);
            }
            else {
                removeNumberSet.remove(which);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Set<String> noRoamingNumbers = Preferences.getStringSet(Preferences.Key.NO_ROAMING_NUMBERS);
                for (Integer index : removeNumberSet) {
                    // Removes by stored key, so display formatting does not matter.
                    noRoamingNumbers.remove(entryValues[index]);
                }
                Preferences.putStringSet(Preferences.Key.NO_ROAMING_NUMBERS, noRoamingNumbers);

                setPreferencesEnabled(true, noRoamingNumbers);

                // The selected number is cleared when it was removed, and so when no numbers
                // remain.
                if (!noRoamingNumbers.contains(Preferences.getString(Preferences.Key.NO_ROAMING_NUMBER, ""))) {
                    Preferences.putString(Preferences.Key.NO_ROAMING_NUMBER, null);
                }
            }
        }
    }

    /**
     * Keeps the rejected digits so the reopened add dialog starts with them.
     */
    private final class OnClickTryAgainAddNumber implements View.OnClickListener {

        private final String number;

        private OnClickTryAgainAddNumber(String number) {
            this.number = number;
        }

        @Override
        public void onClick(View view) {
            showAddNumber(number);
        }
    }
}
