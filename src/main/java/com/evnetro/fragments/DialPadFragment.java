/*
 * Drives an on-screen dial pad whose keys edit the number field at the cursor and play DTMF tones.
 * Every text change is reported to the host. When service credentials exist and the number has at
 * least eight characters, the number is also looked up for its operator and country.
 * ConsultResponseCallback fills the detail line from the result and, once more than one SIM slot
 * has reported an operator, suggests the slot whose operator name matches. The call button hands
 * the number and that slot to the host, or refills an empty field with the last dialed number.
 */
package com.evnetro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quabenix.support.view.BaseFragment;
import br.com.quabenix.support.view.SimpleTextWatcher;

import com.evnetro.R;
import com.evnetro.controllers.CallbackRequestController;
import com.evnetro.helpers.AnalyticsHelper;
import com.evnetro.helpers.DTMFGenerator;
import com.evnetro.helpers.PhoneNumber;
import com.evnetro.helpers.numbers.PhoneNumberFormatter;
import com.evnetro.network.PhoneNumberApi;
import com.evnetro.network.PhoneNumberService;
import com.evnetro.preferences.Preferences;
import com.evnetro.tasks.LoadOperatorTask;
import com.evnetro.widgets.DialPadKey;

import java.util.LinkedHashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the operator-load listener so each LoadOperatorTask started here reports its slot and
 * operator back into simOperators.
 */
public class DialPadFragment extends BaseFragment implements LoadOperatorTask.OnLoadOperatorFinishedListener {

    private static final long VIBRATION_LENGTH = 25L;

    private static final Interpolator INTERPOLATOR = new LinearInterpolator();

    private PhoneNumberService phoneNumberService;

    private Vibrator vibrator;

    private OnCallClickListener onCallClickListener;
    private OnNumberChangedListener onNumberChangedListener;

    private LucyInfoFragment.OnUpdateLucyInfoListener onUpdateLucyInfoListener;

    private EditText edtTxtNumber;
    private TextView txtVwNumberDetail;
    private TextView txtVwNumberHint;
    /**
     * Starts at INVALID_SIM_SLOT and is overwritten by every getPreferredSimSlot call. The call
     * button therefore passes the slot found for the most recently looked-up number, or the
     * invalid value if none matched.
     */
    private int preferredSimSlot = CallbackRequestController.INVALID_SIM_SLOT;
    /**
     * Insertion-ordered map from SIM slot to operator name, filled only by onLoadOperator.
     */
    private LinkedHashMap<Integer, String> simOperators;

    /**
     * Built lazily on the first options tap by ensureOptionPopupView and reused for every later
     * tap.
     */
    private PopupMenu popupMenu;

    private final PopupMenu.OnMenuItemClickListener onMenuItemClickOptions = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean handled = false;

            // Only the two known menu items are consumed; any other item id leaves handled false.
            switch (item.getItemId()) {
                case R.id.mn_collect_call:
                    AnalyticsHelper.sendEventTap("DialPadFragment", "AddCollectNumber");
                    PhoneNumber.addCollectNumber(edtTxtNumber.getText());
                    handled = true;
                    break;
                case R.id.mn_add_contact:
                    AnalyticsHelper.sendEventTap("DialPadFragment", "AddContact");
                    startActivity(PhoneNumber.createIntentToAddContact(edtTxtNumber.getText().toString()));
                    handled = true;
                    break;
            }

            return handled;
        }
    };

    private final View.OnClickListener onClickButtons = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view wired to this listener by configButtons is a DialPadKey, so the cast
            // holds for those keys.
            DialPadKey dialPadKey = (DialPadKey) v;

            DTMFGenerator.playDtmfTone(dialPadKey.getChar());

            CharSequence currentNumber = edtTxtNumber.getText();
            int length = currentNumber.length();
            int end = edtTxtNumber.getSelectionEnd();
            int start = edtTxtNumber.getSelectionStart();

            // Hides the cursor when typing into an empty field or at the very end of the text;
            // only a tap on the field itself shows it again.
            if (length == 0 || length == start) {
                edtTxtNumber.setCursorVisible(false);
            }

            // Replaces the selected range from start to end with the key text, so any selection is
            // overwritten. For example, text 1234 with selection 1 to 3 and key 9 gives 1 + 9 + 4
            // = 194, and the cursor then sits at 2.
            currentNumber = currentNumber.subSequence(0, start).toString() + dialPadKey.getText()
                    + currentNumber.subSequence(end, length).toString();

            edtTxtNumber.setText(currentNumber);
            // The cursor moves by exactly one, which matches a key text of one character.
            edtTxtNumber.setSelection(start + 1);
        }
    };
    private final View.OnClickListener onClickBackspace = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CharSequence currentNumber = edtTxtNumber.getText();
            int length = currentNumber.length();
            int end = edtTxtNumber.getSelectionEnd();
            int start = edtTxtNumber.getSelectionStart();

            // With no selection, removes the single character before the cursor. For example, 1234
            // with the cursor at 2 becomes 134 with the cursor at 1. At position 0 nothing
            // changes.
            if (start == end) {
                if (start != 0) {
                    currentNumber = currentNumber.subSequence(0, start - 1).toString()
                            + currentNumber.subSequence(start, length).toString();
                    length = currentNumber.length();
                    edtTxtNumber.setText(currentNumber);
                    edtTxtNumber.setSelection(start - 1);

                    // A length equal to start - 1 means the cursor now sits at the end of the
                    // remaining text.
                    if (length == 0 || length == start - 1) {
                        edtTxtNumber.setCursorVisible(false);
                    }
                }
            } else {
                // With a selection, removes exactly the selected range and leaves the cursor at
                // its start.
                currentNumber = currentNumber.subSequence(0, start).toString()
                        + currentNumber.subSequence(end, currentNumber.length()).toString();
                edtTxtNumber.setText(currentNumber);
                edtTxtNumber.setSelection(start);

                if (currentNumber.length() == 0) {
                    edtTxtNumber.setCursorVisible(false);
                }
            }
        }
    };
    private final View.OnClickListener onClickOptions = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ensureOptionPopupView(v);
            popupMenu.show();
        }
    };
    private final View.OnClickListener onClickCall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Editable number = edtTxtNumber.getText();

            // An empty field is refilled with the stored last dialed number instead of placing a
            // call, so a second tap dials it.
            if (number.length() == 0) {
                edtTxtNumber.setText(Preferences.getString(Preferences.Key.LAST_NUMBER_DIALED));
            } else if (onCallClickListener != null) {
                onCallClickListener.onCallClick(number, "DialPad", preferredSimSlot);
            }
        }
    };
    private final View.OnClickListener onClickEdtTxtNumber = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            edtTxtNumber.setCursorVisible(true);
        }
    };

    private final View.OnLongClickListener onLongClickButton0 = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The tone played is that of the 0 key itself, even though a + is inserted.
            DTMFGenerator.playDtmfTone(((DialPadKey) v).getChar());

            CharSequence currentNumber = edtTxtNumber.getText();
            int length = currentNumber.length();
            int start = edtTxtNumber.getSelectionStart();
            int end = edtTxtNumber.getSelectionEnd();

            if (length == 0 || length == start) {
                edtTxtNumber.setCursorVisible(false);
            }

            // Inserts + in place of the selection, in the same way a normal key inserts its text.
            currentNumber = currentNumber.subSequence(0, start) + "+"
                    + currentNumber.subSequence(end, length);

            edtTxtNumber.setText(currentNumber);
            edtTxtNumber.setSelection(start + 1);

            // Returning true consumes the long press, so the regular click handler does not also
            // add a 0.
            return true;
        }
    };
    private final View.OnLongClickListener onLongClickBackspace = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            vibrate();
            CharSequence currentNumber = edtTxtNumber.getText();
            // Keeps only the text after the selection end, which deletes everything before the
            // cursor, or before the end of the selection.
            currentNumber = currentNumber.subSequence(edtTxtNumber.getSelectionEnd(), currentNumber.length());
            edtTxtNumber.setText(currentNumber);

            if (currentNumber.length() == 0) {
                edtTxtNumber.setCursorVisible(false);
            }

            return true;
        }
    };

    private final SimpleTextWatcher textWatcherNumber = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The host hears every change before the credential check, so it is still told of
            // edits even when no lookup can happen.
            if (onNumberChangedListener != null) {
                onNumberChangedListener.onNumberChanged(s);
            }

            // Without a stored auth user and password, neither the hint nor the detail line is
            // updated.
            if (TextUtils.isEmpty(phoneNumberService.getAuthUser()) || TextUtils.isEmpty(phoneNumberService.getAuthPass())) {
                return;
            }

            if (s != null) {
                txtVwNumberHint.setVisibility((s.length() == 0) ? View.VISIBLE : View.GONE);

                int length = s.length();

                // Numbers shorter than eight characters clear the detail line and restore the
                // default prompt instead of being looked up.
                if (length < 8) {
                    hideNumberDetail();
                } else {
                    String phoneNumber = s.toString();

                    // Each qualifying change starts a new lookup with its own callback holding the
                    // typed text. Responses that arrive after the text has changed are dropped by
                    // isCurrent.
                    phoneNumberService.consultOperatorAndCountryFromCache(
                            PhoneNumberFormatter.getInstance().toE164(phoneNumber),
                            new ConsultResponseCallback(phoneNumber)
                    );
                }
            } else {
                txtVwNumberHint.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity becomes each listener it implements; setOnCallClickListener can
        // replace the call listener later.
        if (context instanceof OnCallClickListener) {
            onCallClickListener = (OnCallClickListener) context;
        }

        if (context instanceof OnNumberChangedListener) {
            onNumberChangedListener = (OnNumberChangedListener) context;
        }

        if (context instanceof LucyInfoFragment.OnUpdateLucyInfoListener) {
            onUpdateLucyInfoListener = (LucyInfoFragment.OnUpdateLucyInfoListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the view exists because the text watcher reads its credentials on every
        // change.
        phoneNumberService = new PhoneNumberService(getContext());
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial_pad, container, false);

        configButtons(
                view,
                R.id.dl_pd_ky_1,
                R.id.dl_pd_ky_2,
                R.id.dl_pd_ky_3,
                R.id.dl_pd_ky_4,
                R.id.dl_pd_ky_5,
                R.id.dl_pd_ky_6,
                R.id.dl_pd_ky_7,
                R.id.dl_pd_ky_8,
                R.id.dl_pd_ky_9,
                R.id.dl_pd_ky_star,
                R.id.dl_pd_ky_0,
                R.id.dl_pd_ky_hast_tag
        );

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the SIM operator tasks before any listener is attached; their results reach
        // simOperators asynchronously.
        setupMultiSimVerification();

        view.findViewById(R.id.img_btn_options).setOnClickListener(onClickOptions);
        view.findViewById(R.id.btn_call).setOnClickListener(onClickCall);
        view.findViewById(R.id.dl_pd_ky_0).setOnLongClickListener(onLongClickButton0);

        View imgBtnBackspace = view.findViewById(R.id.img_btn_backspace);
        edtTxtNumber = (EditText) view.findViewById(R.id.edt_txt_number);
        txtVwNumberHint = (TextView) view.findViewById(R.id.txt_vw_number_hint);
        txtVwNumberDetail = (TextView) view.findViewById(R.id.txt_vw_number_detail);

        // A one-character string carrying an image span, so the 1 key shows the voicemail icon as
        // its subtext.
        SpannableString spannableString = new SpannableString(" ");
        spannableString.setSpan(new ImageSpan(getContext(), R.drawable.ic_voicemail_dark_gray_18dp, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        DialPadKey button1 = (DialPadKey) view.findViewById(R.id.dl_pd_ky_1);
        button1.setSubText(spannableString);

        edtTxtNumber.requestFocus();

        edtTxtNumber.setOnClickListener(onClickEdtTxtNumber);
        // Attached last, so only later edits and setText calls reach the watcher.
        edtTxtNumber.addTextChangedListener(textWatcherNumber);
        imgBtnBackspace.setOnClickListener(onClickBackspace);
        imgBtnBackspace.setOnLongClickListener(onLongClickBackspace);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start replays the slide-in animation.
        showDialPad();
    }

    public void showDialPad() {
        showDialPad(getView());
    }

    public void showDialPad(final View view) {
        if (view != null) {
            // The view is made visible before sliding in. hideDialPad works the other way round
            // and makes the view invisible only when its slide-out ends.
            view.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_down);
            anim.setDuration(700L);
            anim.setInterpolator(INTERPOLATOR);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(anim);
        }
    }

    public void hideDialPad() {
        hideDialPad(getView());
    }

    public void hideDialPad(final View view) {
        if (view != null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_down);
            anim.setInterpolator(INTERPOLATOR);
            anim.setDuration(700L);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(anim);
        }
    }

    /**
     * Depends on onViewCreated having run, since edtTxtNumber is assigned there.
     */
    public boolean haveNumber() {
        return edtTxtNumber.getText().length() != 0;
    }

    private void setupMultiSimVerification() {
        // A fresh map drops operators from any earlier setup, and slots 0 and 1 are then each
        // checked by their own task.
        simOperators = new LinkedHashMap<>();
        checkMultiSimInfo(0);
        checkMultiSimInfo(1);
    }

    private void checkMultiSimInfo(int simSlot) {
        Context context = getContext();
        LoadOperatorTask loadOperatorTask = new LoadOperatorTask(context);
        loadOperatorTask.setOnLoadOperatorFinishedListener(this);
        loadOperatorTask.execute(simSlot);
    }

    private void configButtons(View view, @IdRes int... buttonsRes) {
        for (int buttonsId : buttonsRes) {
            DialPadKey dialPadKey = (DialPadKey) view.findViewById(buttonsId);
            // Click sounds are turned off so that the DTMF tone from onClickButtons is the only
            // sound a key makes.
            dialPadKey.setSoundEffectsEnabled(false);
            dialPadKey.setOnClickListener(onClickButtons);
        }
    }

    public void setOnCallClickListener(OnCallClickListener onCallClickListener) {
        this.onCallClickListener = onCallClickListener;
    }

    private void vibrate() {
        new Thread() {
            @Override
            public void run() {
                vibrator.vibrate(VIBRATION_LENGTH);
            }
        }.start();
    }

    private void hideNumberDetail() {
        txtVwNumberDetail.setText("");
        txtVwNumberDetail.setVisibility(View.GONE);
        // Besides clearing the detail line, resets the host's prompt to the default number prompt.
        onUpdateLucyInfoListener.onUpdateLucyInfo(getString(R.string.prompt_message_number));
    }

    private void ensureOptionPopupView(View view) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.inflate(R.menu.dial_pad_options);
            popupMenu.setOnMenuItemClickListener(onMenuItemClickOptions);
            Menu menu = popupMenu.getMenu();
            MenuItem mnCollectCall = menu.findItem(R.id.mn_collect_call);
            // Whether the collect-call item is visible is decided once, when the menu is first
            // built.
            mnCollectCall.setVisible(PhoneNumberFormatter.getInstance().canAddCollect());
        }
    }

    private void displayPreferredSim(PhoneNumberApi.ConsultResponse.Operator operator) {
        if (isMultiSim()) {
            Integer preferredSimSlot = getPreferredSimSlot(operator);

            // A negative slot means no SIM operator name matched, so no carrier indication is
            // shown.
            if (preferredSimSlot >= 0) {
                // The quantity is the slot plus one, so slot 0 selects the plural form for
                // quantity 1 and slot 1 the form for 2.
                String positionName = getResources().getQuantityString(R.plurals.slot_position, preferredSimSlot + 1);
                onUpdateLucyInfoListener.onUpdateLucyInfo(getString(R.string.prompt_carrier_indication, simOperators.get(preferredSimSlot), positionName));
            }
        }
    }

    /**
     * Matches when the looked-up operator name contains the SIM operator name, ignoring case.
     * Slots are tried in the order their tasks finished, and the first match wins. With no match,
     * no slot (-1) is returned.
     */
    private Integer getPreferredSimSlot(final PhoneNumberApi.ConsultResponse.Operator operator) {
        preferredSimSlot = CallbackRequestController.INVALID_SIM_SLOT;
        for (Integer simSlot : simOperators.keySet()) {
            if (operator.getName().toLowerCase().contains(simOperators.get(simSlot).toLowerCase())) {
                preferredSimSlot = simSlot;
                break;
            }
        }

        return preferredSimSlot;
    }

    /**
     * True once more than one slot reported a non-empty operator name.
     */
    public boolean isMultiSim() {
        return simOperators.size() > 1;
    }

    @Override
    public void onLoadOperator(Integer simSlot, String operator) {
        // Null or empty operator names are not stored, so a slot without an operator does not
        // count toward isMultiSim.
        if (!TextUtils.isEmpty(operator)) {
            simOperators.put(simSlot, operator);
        }
    }

    /**
     * This fragment always passes "DialPad" as the origin, and preferredSim may be
     * INVALID_SIM_SLOT.
     */
    public interface OnCallClickListener {
        void onCallClick(CharSequence number, String origin, int preferredSim);
    }

    public interface OnNumberChangedListener {
        void onNumberChanged(CharSequence number);
    }

    @SuppressWarnings("ALL")
    private class ConsultResponseCallback implements Callback<PhoneNumberApi.ConsultResponse> {

        /**
         * The exact text that was looked up, compared with the field's current text by isCurrent.
         */
        private final String phoneNumber;
        /**
         * Set once the lookup is repeated without the cache, so a 504 from it is not retried again.
         */
        private boolean retried;

        private ConsultResponseCallback(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        /**
         * False once the user left the screen or the field holds another number.
         */
        private boolean isCurrent() {
            return isAdded() && phoneNumber.equals(edtTxtNumber.getText().toString());
        }

        @Override
        public void success(PhoneNumberApi.ConsultResponse consultResponse, Response response) {
            if (!isCurrent()) {
                return;
            }
            PhoneNumberApi.ConsultResponse.Country country = consultResponse.getCountry();
            PhoneNumberApi.ConsultResponse.Operator operator = consultResponse.getOperator();

            // Both the country and the operator are needed before the detail line is shown.
            if (country == null || operator == null) {
                hideNumberDetail();
            } else {
                // Shown as the operator name, a dash, then the country name.
                txtVwNumberDetail.setText(String.format("%s - %s", operator.getName(), country.getName()));
                txtVwNumberDetail.setVisibility(View.VISIBLE);
                displayPreferredSim(operator);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (!isCurrent()) {
                return;
            }
            // On a gateway timeout of the cached lookup the number is consulted again without the
            // cache
            if (!retried && error != null && error.getResponse() != null && error.getResponse().getStatus() == 504) {
                retried = true;
                // Reuses this same callback, so the retry's result passes through the same
                // current-number check and cannot be retried again.
                phoneNumberService.consultOperatorAndCountry(
                        PhoneNumberFormatter.getInstance().toE164(phoneNumber),
                        ConsultResponseCallback.this
                );
            }
            // The detail is hidden even while a retry is pending, and a successful retry shows it
            // again.
            hideNumberDetail();
        }

    }
}
