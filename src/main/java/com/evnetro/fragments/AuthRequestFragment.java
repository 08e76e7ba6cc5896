/*
 * First step of phone sign-in: collects name, age, gender, country and phone number, validates
 * them, and asks the server to send a verification code. Country choices come from
 * CountryCodesLoader into a popup list. Both popups store the chosen value as the field's tag,
 * which later steps read instead of the visible text. On a positive request id the form values are
 * written to Preferences and the id is passed to the host, which must implement
 * AuthRequestCallback. Form values are restored from saved state when present, otherwise from the
 * arguments that newInstance fills from Preferences.
 */
package com.evnetro.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.ListPopupWindow;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.quabenix.support.view.BaseFragment;
import br.com.quabenix.support.view.FieldValidations;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.evnetro.R;
import com.evnetro.helpers.Keyboard;
import com.evnetro.helpers.PhoneNumber;
import com.evnetro.helpers.UnitConverter;
import com.evnetro.loaders.CountryCodesLoader;
import com.evnetro.models.BasicApiErrorResponse;
import com.evnetro.models.CountryCode;
import com.evnetro.network.AuthenticationApi;
import com.evnetro.network.AuthenticationService;
import com.evnetro.preferences.Preferences;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link Fragment} subclass. Use the {@link AuthRequestFragment#newInstance} factory method to
 * create an instance of this fragment.
 * Activities that contain this fragment must implement the
 * {@link AuthRequestCallback} interface
 * to handle interaction events.
 */
public class AuthRequestFragment extends BaseFragment {

    /**
     * These Bundle keys serve both the arguments built by newInstance and the saved instance
     * state, so onViewStateRestored reads either source the same way.
     */
    private static final String ARG_AGE = "arg_age";
    private static final String ARG_NAME = "arg_name";
    private static final String ARG_PHONE_NUMBER = "arg_phone_number";
    private static final String ARG_PHONE_COUNTRY_CODE = "arg_phone_country_code";
    private static final String ARG_GENDER = "arg_gender";

    /**
     * Loader id for the country-code list; it only has to be unique within this fragment's
     * LoaderManager.
     */
    private static final int ID_LOAD_COUNTRY_CODES = 0b01111011;

    private ListPopupWindow listPopupCountry;
    private ListPopupWindow listPopupGender;
    private ArrayAdapter<CharSequence> arrayAdapterGender;
    private ArrayAdapter<CountryCode> arrayAdapterCountry;
    private AppCompatCheckBox checkInvite;
    private AppCompatCheckBox checkTerms;
    private EditText edtTxtName;
    private EditText edtTxtAge;
    private EditText edtTxtGender;
    private EditText edtTxtNumber;
    private EditText edtTxtCountryCode;
    private AuthenticationService authenticationService;

    /**
     * Host activity, set in onAttach; it receives the request id after a successful request.
     */
    private AuthRequestCallback authRequestCallback;

    /**
     * Use this factory method to create a new instance of
     * this fragment, pre-filled with the stored user data.
     *
     * @return A new instance of fragment {@link AuthRequestFragment}.
     */
    public static AuthRequestFragment newInstance() {
        AuthRequestFragment fragment = new AuthRequestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AGE, Preferences.getString(Preferences.Key.AGE));
        args.putString(ARG_NAME, Preferences.getString(Preferences.Key.NAME));
        args.putString(ARG_GENDER, Preferences.getString(Preferences.Key.GENDER));
        args.putString(ARG_PHONE_NUMBER, Preferences.getString(Preferences.Key.PHONE_NUMBER));
        args.putString(ARG_PHONE_COUNTRY_CODE, Preferences.getString(Preferences.Key.PHONE_COUNTRY_CODE));
        fragment.setArguments(args);
        return fragment;
    }

    public AuthRequestFragment() {
        // Required empty public constructor
    }

    /**
     * Attaching to a context that does not implement AuthRequestCallback fails at once with
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthRequestCallback) {
            authRequestCallback = (AuthRequestCallback) context;
        } else {
            throw new ClassCastException(String.format("%s must implement AuthRequestCallback.", context));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authenticationService = new AuthenticationService(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The popups are created here, before the loader starts, because onLoadFinished sets the
        // country adapter on listPopupCountry.
        listPopupGender = new ListPopupWindow(getContext());
        listPopupCountry = new ListPopupWindow(getContext());

        // forceLoad makes the loader start loading now instead of waiting for a content change.
        getLoaderManager().initLoader(ID_LOAD_COUNTRY_CODES, null, loaderCallbacks).forceLoad();

        return inflater.inflate(R.layout.fragment_auth_request, container, false);
    }

    private final LoaderManager.LoaderCallbacks<List<CountryCode>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<CountryCode>>() {

        @Override
        public Loader<List<CountryCode>> onCreateLoader(int id, Bundle args) {
            return new CountryCodesLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<List<CountryCode>> loader, List<CountryCode> data) {
            arrayAdapterCountry = new ArrayAdapter<>(
                    getActivity(), android.R.layout.simple_spinner_dropdown_item, data);

            listPopupCountry.setAdapter(arrayAdapterCountry);

            // Selects the loader's default country by calling the item listener directly; passing
            // a null parent and view works only because that listener ignores both and uses just
            // the position.
            onItemClickCountry.onItemClick(
                    null, null, ((CountryCodesLoader) loader).getDefaultPosition(), -1);
        }

        @Override
        public void onLoaderReset(Loader<List<CountryCode>> loader) {
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_verify).setOnClickListener(onClickVerify);
        edtTxtAge = (EditText) view.findViewById(R.id.edt_txt_age);
        edtTxtGender = (EditText) view.findViewById(R.id.edt_txt_gender);
        edtTxtName = (EditText) view.findViewById(R.id.edt_txt_name);
        edtTxtNumber = (EditText) view.findViewById(R.id.edt_txt_number);
        edtTxtCountryCode = (EditText) view.findViewById(R.id.edt_txt_country_code);
        // Tapping the country or gender field opens its popup, anchored under that field, instead
        // of taking typed input.
        edtTxtCountryCode.setOnClickListener(onClickCountry);
        listPopupCountry.setOnItemClickListener(onItemClickCountry);
        listPopupCountry.setAnchorView(edtTxtCountryCode);

        edtTxtGender.setOnClickListener(onClickGender);
        listPopupGender.setOnItemClickListener(onItemClickGender);
        listPopupGender.setAnchorView(edtTxtGender);
        // The gender adapter reads R.array.gender; onItemClickGender treats position 0 as male and
        // any other position as female.
        arrayAdapterGender = ArrayAdapter.createFromResource(getContext(),
                R.array.gender, android.R.layout.simple_spinner_dropdown_item);
        listPopupGender.setAdapter(arrayAdapterGender);
        // Selects the first gender right away so the field has a tag; onSaveInstanceState and the
        // request success path call getTag().toString() on it.
        onItemClickGender.onItemClick(null, null, 0, -1);

        checkInvite = (AppCompatCheckBox) view.findViewById(R.id.checkInvite);
        checkTerms = (AppCompatCheckBox) view.findViewById(R.id.checkTerms);
        // The terms label is an HTML string, converted so that its markup renders in the check box
        // text.
        checkTerms.setText(Html.fromHtml(getString(R.string.accept_conditions)));
        checkTerms.setOnCheckedChangeListener(onCheckedChangeListener);

        FieldValidations.setTextWatcher(edtTxtAge);
        FieldValidations.setTextWatcher(edtTxtName);
        FieldValidations.setTextWatcher(edtTxtGender);
        FieldValidations.setTextWatcher(edtTxtNumber);
        FieldValidations.setTextWatcher(edtTxtCountryCode);
    }

    private final View.OnClickListener onClickGender = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard so it does not cover the popup.
            Keyboard.dismissKeyboard(edtTxtGender);
            listPopupGender.show();
        }
    };

    private final AdapterView.OnItemClickListener onItemClickGender = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listPopupGender.dismiss();
            // The tag holds the value that is stored and saved, "male" or "female", while the text
            // holds the localized label from the array.
            edtTxtGender.setTag(position == 0 ? "male" : "female");
            edtTxtGender.setText(arrayAdapterGender.getItem(position));
        }
    };

    private final View.OnClickListener onClickCountry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Keyboard.dismissKeyboard(edtTxtCountryCode);
            listPopupCountry.show();
        }
    };

    private final AdapterView.OnItemClickListener onItemClickCountry = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listPopupCountry.dismiss();
            // Keeps the whole CountryCode as the tag, and getCountryCode reads it back for the
            // request. The text shows the alpha-2 code and the calling code, e.g. "US (+1)".
            final CountryCode countryCode = arrayAdapterCountry.getItem(position);
            edtTxtCountryCode.setTag(countryCode);
            edtTxtCountryCode.setText(String.format("%s (+%d)", countryCode.getAlpha2(), countryCode.getCalling()));
        }
    };

    private final View.OnClickListener onClickVerify = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            verifyNumber();
        }
    };

    private final Callback<AuthenticationApi.RequestResponse> requestResponseCallback = new Callback<AuthenticationApi.RequestResponse>() {
        @Override
        public void success(AuthenticationApi.RequestResponse requestResponse, Response response) {
            dismissLoading();
            // A request id of zero or below counts as failure. On success the form values are
            // stored first, so the next newInstance and the confirmation screen can reuse them,
            // and only then does the host move on.
            if (requestResponse.getRequestId() > 0) {
                Preferences.putInt(Preferences.Key.AUTH_REQUEST_ID, requestResponse.getRequestId());
                Preferences.putString(Preferences.Key.AGE, getString(edtTxtAge));
                Preferences.putString(Preferences.Key.NAME, getString(edtTxtName));
                Preferences.putString(Preferences.Key.GENDER, edtTxtGender.getTag().toString());
                Preferences.putString(Preferences.Key.PHONE_NUMBER, PhoneNumber.formatPhonePrefix(getString(edtTxtNumber)));
                Preferences.putString(Preferences.Key.PHONE_COUNTRY_CODE, getCountryCalling());
                authRequestCallback.onAuthRequestFinished(requestResponse.getRequestId());
            } else {
                showToast(R.string.error_message_default);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // The error body is parsed only for logging. Any exception while parsing it, including
            // a body that is not a BasicApiErrorResponse, is swallowed, and the user always sees
            // the generic message.
            dismissLoading();
            try {
                final BasicApiErrorResponse errorResponse = (BasicApiErrorResponse) error.getBodyAs(BasicApiErrorResponse.class);
                Log.e("AuthRequest", errorResponse.getErrorMessage(), error);
            } catch (Exception e) {

            }
            showToast(R.string.error_message_default);

        }
    };

    /**
     * Prefers the calling code of the tagged CountryCode; without one it keeps only the digits of
     * the field text, e.g. "US (+1)" becomes "1".
     */
    private String getCountryCalling() {
        final CountryCode countryCode = getCountryCode();
        return countryCode == null ? getString(edtTxtCountryCode).replaceAll("\\D", "") : String.valueOf(countryCode.getCalling());
    }

    @Nullable
    private CountryCode getCountryCode() {
        final Object tag = edtTxtCountryCode.getTag();
        // Any tag that is not a CountryCode, including no tag at all, yields null.
        return (CountryCode) (tag != null && tag instanceof CountryCode ? tag : null);
    }

    private String getString(EditText edtTxt) {
        return edtTxt.getText().toString().trim();
    }

    /**
     * Passes only when the field is non-empty, parses as an integer and lies strictly between min
     * and max; with min 0, an age of 0 fails and 1 passes. An out-of-range value gets the
     * age-range error on the field, and an empty field just returns false.
     */
    private boolean checkRange(EditText editText, int min, int max) {
        if (FieldValidations.checkIfIsNotEmpty(editText)) {
            final int age = Integer.valueOf(getString(editText));
            if (age > min && age < max) {
                return true;
            }
            editText.setError(getString(R.string.error_message_age_ranger));
        }
        return false;
    }

    private void verifyNumber() {
        // every field is validated so that all errors are shown at once
        boolean result = checkRange(edtTxtAge, 0, 0b10010111);
        // Each check sits on the left of &&, so short-circuiting never skips it once result is
        // already false.
        result = FieldValidations.checkIfIsNotEmpty(edtTxtName) && result;
        result = FieldValidations.checkIfIsNotEmpty(edtTxtNumber) && result;
        result = FieldValidations.checkIfIsNotEmpty(edtTxtGender) && result;
        result = FieldValidations.checkIfIsNotEmpty(edtTxtCountryCode) && result;
        if (result) {
            // Even with all fields valid, the terms box must be checked; otherwise only a toast is
            // shown.
            if (!checkTerms.isChecked()) {
                Toast.makeText(getContext(), R.string.error_accept_conditions, Toast.LENGTH_SHORT).show();
            } else {
                // When the invite box is checked and no invite code is held yet, a dialog asks for
                // one. Confirming stores it in refCode and sends the request; cancelling sends
                // nothing. Once refCode is non-empty, later attempts skip the dialog.
                if (checkInvite.isChecked() && TextUtils.isEmpty(refCode)) {
                    final UnitConverter unitConverter = new UnitConverter(getContext());
                    final EditText inputText = createEditText();
                    final int sideMargin = (int) unitConverter.convertDpToPx(20);
                    final int topMargin = (int) unitConverter.convertDpToPx(10);
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.title_invite_code)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    refCode = inputText.getText().toString();
                                    sendCodeRequest();
                                }
                            })
                            .create();
                    // The input is inset by 20dp on each side and 10dp on top, converted to pixels
                    // for the device density.
                    alertDialog.setView(inputText, sideMargin, topMargin, sideMargin, 0);
                    alertDialog.show();
                } else {
                    sendCodeRequest();
                }
            }
        }
    }

    /**
     * Builds the number from the tagged country and sends the request. Without a tagged country,
     * or if the number does not parse or is not valid for that country's region, the same
     * region-code error is set on the number field and the loading indicator is dismissed.
     */
    private void sendCodeRequest() {
        final CountryCode countryCode = getCountryCode();
        if (countryCode != null) {
            showLoading();
            Keyboard.dismissKeyboard(edtTxtNumber);
            final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            try {
                // An empty invite code is sent as null rather than as an empty string.
                if (TextUtils.isEmpty(refCode)) {
                    refCode = null;
                }
                // The calling code is prefixed to the number without a plus sign, and the result
                // is parsed with the country's alpha-2 code as the region.
                final String numberE164 = countryCode.getCalling() + PhoneNumber.formatPhonePrefix(getString(edtTxtNumber));
                final Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(numberE164, countryCode.getAlpha2());
                if (phoneNumberUtil.isValidNumberForRegion(phoneNumber, countryCode.getAlpha2())) {
                    // Only a number valid for the chosen region is sent, in the E.164 form built
                    // by PhoneNumber.getFormattedE164; requestResponseCallback dismisses the
                    // loading indicator.
                    authenticationService.request(PhoneNumber.getFormattedE164(phoneNumberUtil, phoneNumber), null, refCode, requestResponseCallback);
                } else {
                    dismissLoading();
                    edtTxtNumber.setError(getString(R.string.error_message_must_contain_the_region_code));
                }
            } catch (Exception e) {
                dismissLoading();
                edtTxtNumber.setError(getString(R.string.error_message_must_contain_the_region_code));
                Log.e("AuthRequest", "verifyNumber", e);
            }
        } else {
            dismissLoading();
            edtTxtNumber.setError(getString(R.string.error_message_must_contain_the_region_code));
        }
    }

    @NonNull
    private EditText createEditText() {
        final EditText inputText = new EditText(getContext());
        inputText.setHint(R.string.hint_invite_code);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inputText.setLayoutParams(layoutParams);
        return inputText;
    }

    /**
     * Invite code entered in the dialog. It stays set across attempts while this fragment instance
     * lives, and an empty value is reset to null before each request.
     */
    private String refCode;

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking the terms box shows the terms text in a dialog; unchecking it shows
            // nothing.
            if (isChecked) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.title_terms_conditions)
                        .setMessage(R.string.terms_and_conditions)
                        .setPositiveButton(R.string.confirm, null)
                        .create();
                alertDialog.show();
            }
        }
    };

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Saved state wins over the arguments, so edits survive recreation, while a fresh fragment
        // is pre-filled from Preferences through newInstance. The age key is not required to be
        // present.
        final Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null && args.containsKey(ARG_NAME) &&
                args.containsKey(ARG_PHONE_NUMBER) &&
                args.containsKey(ARG_GENDER) &&
                args.containsKey(ARG_PHONE_COUNTRY_CODE)) {
            edtTxtAge.setText(args.getString(ARG_AGE));
            edtTxtName.setText(args.getString(ARG_NAME));
            edtTxtNumber.setText(args.getString(ARG_PHONE_NUMBER));
            // The country field gets only the stored calling-code text; no CountryCode tag is set
            // here.
            edtTxtCountryCode.setText(args.getString(ARG_PHONE_COUNTRY_CODE));
            final String gender = args.getString(ARG_GENDER);
            // Maps the stored gender back to a popup position: "female" selects 1, and anything
            // else, including null, selects 0.
            onItemClickGender.onItemClick(null, null, gender != null && gender.equals("female") ? 1 : 0, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as the arguments so onViewStateRestored can read saved state and
        // arguments alike; the country is saved as calling-code digits via getCountryCalling.
        outState.putString(ARG_AGE, getString(edtTxtAge));
        outState.putString(ARG_NAME, getString(edtTxtName));
        outState.putString(ARG_GENDER, edtTxtGender.getTag().toString());
        outState.putString(ARG_PHONE_NUMBER, getString(edtTxtNumber));
        outState.putString(ARG_PHONE_COUNTRY_CODE, getCountryCalling());
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the host; onAuthRequestFinished receives the positive request id after the
     * form values have been stored.
     */
    public interface AuthRequestCallback {
        void onAuthRequestFinished(int requestId);
    }
}
