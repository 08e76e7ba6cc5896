/*
 * Second step of phone sign-in: shows the stored phone number and takes a confirmation code for
 * the request id passed through newInstance. Typing the code or pressing the verify action calls
 * confirm on AuthenticationService once the field holds exactly five characters. A non-empty auth
 * key in the reply is saved to Preferences, and the host is told the step is done. The host
 * activity must implement AuthConfirmationCallback, which is checked in onAttach. The host also
 * receives the request to start a new verification.
 */
package com.evnetro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quabenix.support.view.BaseFragment;
import br.com.quabenix.support.view.FieldValidations;
import br.com.quabenix.support.view.SimpleTextWatcher;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.evnetro.R;
import com.evnetro.network.AuthenticationApi;
import com.evnetro.network.AuthenticationService;
import com.evnetro.preferences.Preferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link Fragment} subclass. Use the {@link AuthConfirmationFragment#newInstance} factory method to
 * create an instance of this fragment.
 * Activities that contain this fragment must implement the
 * {@link AuthConfirmationCallback} interface
 * to handle interaction events.
 */
public class AuthConfirmationFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the request id; onCreate reads it back.
     */
    private final static String ARG_AUTH_REQUEST_ID = "auth_request_id";

    private AuthenticationService authenticationService;

    private EditText edtTxtConfirmationCode;

    private AuthConfirmationCallback authConfirmationCallback;

    /**
     * Id of the pending authentication request, sent with the code to the confirm call; it is set
     * only in onCreate.
     */
    private int requestId;

    /**
     * Use this factory rather than the constructor: onCreate throws unless the arguments bundle
     * carries the request id.
     */
    public static AuthConfirmationFragment newInstance(int requestId) {
        AuthConfirmationFragment fragment = new AuthConfirmationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_AUTH_REQUEST_ID, requestId);
        fragment.setArguments(args);
        return fragment;
    }

    public AuthConfirmationFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the host as the callback; attaching to a context that does not implement
     * AuthConfirmationCallback fails at once with ClassCastException rather than on first use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthConfirmationCallback) {
            authConfirmationCallback = (AuthConfirmationCallback) context;
        } else {
            throw new ClassCastException(String.format("%s must implement AuthConfirmationCallback.", context));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        this.authenticationService = new AuthenticationService(getContext());
        // A missing bundle or key is treated as a programming error, since there would be no
        // request id to confirm.
        if (args != null && args.containsKey(ARG_AUTH_REQUEST_ID)) {
            this.requestId = args.getInt(ARG_AUTH_REQUEST_ID);
        } else {
            throw new RuntimeException("This fragment must be instantiated using the method newInstance.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The new-verification button hands control back to the host through onCancelConfirmation.
        view.findViewById(R.id.btn_make_a_new_verification).setOnClickListener(onClickNewVerification);

        edtTxtConfirmationCode = (EditText) view.findViewById(R.id.edt_txt_confirmation_code);
        // The text watcher and the editor action both lead into checkConfirmation, so the code is
        // submitted as soon as it reaches five characters or the user presses the verify key.
        edtTxtConfirmationCode.addTextChangedListener(simpleTextWatcher);
        edtTxtConfirmationCode.setOnEditorActionListener(onEditorActionListener);
        FieldValidations.setTextWatcher(edtTxtConfirmationCode);

        final TextView number = (TextView) view.findViewById(R.id.number);
        setNumberText(number);
    }

    /**
     * Formats the stored number in national style for the region of the stored calling code, e.g.
     * calling code 1 maps to region "US" for parsing. If parsing fails, the raw stored string is
     * shown unchanged.
     */
    private void setNumberText(final TextView txtVw) {
        final String numberString = Preferences.getString(Preferences.Key.PHONE_NUMBER);
        final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        final int countryCode = Integer.valueOf(Preferences.getString(Preferences.Key.PHONE_COUNTRY_CODE));
        try {
            final Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(
                    numberString, phoneNumberUtil.getRegionCodeForCountryCode(countryCode));

            txtVw.setText(phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        } catch (NumberParseException e) {
            txtVw.setText(numberString);
        }
    }

    /**
     * Shows the loading indicator before the async call; both branches of
     * authConfirmResponseCallback dismiss it. The trimmed code is parsed as an integer, so leading
     * zeros are dropped, e.g. "01234" is sent as 1234.
     */
    private void performConfirmation() {
        showLoading();
        this.authenticationService.confirm(this.requestId,
                Integer.valueOf(this.edtTxtConfirmationCode.getText().toString().trim()), authConfirmResponseCallback);
    }

    private final Callback<AuthenticationApi.ConfirmationResponse> authConfirmResponseCallback = new Callback<AuthenticationApi.ConfirmationResponse>() {
        @Override
        public void success(AuthenticationApi.ConfirmationResponse confirmationResponse, Response response) {
            dismissLoading();
            // Only a non-empty auth key completes the step; an empty one just dismisses the
            // loading indicator and leaves the user on this screen with no message.
            if (!TextUtils.isEmpty(confirmationResponse.getAuthKey())) {
                Preferences.putString(Preferences.Key.AUTH_KEY, confirmationResponse.getAuthKey());
                authConfirmationCallback.onAuthConfirmationFinished();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            try {
                dismissLoading();
                // A 400 status is reported as an invalid code and any other status as a generic
                // error; if reading the status throws, the catch shows the generic message
                // instead.
                if (error.getResponse().getStatus() == 400) {
                    showToast(R.string.error_message_invalid_code);
                } else {
                    showToast(R.string.error_message_default);
                }
            } catch (Exception e) {
                showToast(R.string.error_message_default);
            }
        }
    };

    /**
     * Fires only at exactly five characters, so each edit that lands on length five sends a new
     * request, while shorter or longer input sends none.
     */
    private void checkConfirmation(CharSequence s) {
        if (s.length() == 5) {
            performConfirmation();
        }
    }

    private final SimpleTextWatcher simpleTextWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            checkConfirmation(s);
        }

    };

    /**
     * Submits on the layout's verify action id or on IME_NULL, the id reported for a hardware
     * Enter key; other actions are left unhandled so the default behaviour runs.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int id, KeyEvent event) {
            boolean handled = false;
            if (id == R.id.verify || id == EditorInfo.IME_NULL) {
                checkConfirmation(edtTxtConfirmationCode.getText());
                handled = true;
            }
            return handled;
        }
    };

    private final View.OnClickListener onClickNewVerification = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            authConfirmationCallback.onCancelConfirmation();
        }
    };

    /**
     * Implemented by the host activity: onAuthConfirmationFinished runs after the auth key is
     * stored, and onCancelConfirmation runs when the user asks for a new verification.
     */
    public interface AuthConfirmationCallback {
        void onAuthConfirmationFinished();

        void onCancelConfirmation();
    }

}
