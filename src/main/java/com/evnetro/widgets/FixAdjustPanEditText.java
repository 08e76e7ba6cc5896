/*
 * An AppCompatEditText that gives up focus when the user finishes with it. Next, Go and Done
 * editor actions, and Back, Enter or D-pad center before the IME sees them, all clear focus. The
 * keyboard is hidden only when no next view is set to the right, forward or down.
 */
package com.evnetro.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class FixAdjustPanEditText extends AppCompatEditText {

    /**
     * Field initializers run after the super constructor and before init(), so this listener
     * already exists when init() attaches it.
     */
    private final TextView.OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Runs for every action id, including ones that don't clear focus.
            performClick();
            if (actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_DONE) {
                clearFocus();
                // NO_ID means no next view is set right, forward or down. Only then is the keyboard
                // hidden; otherwise it stays up for the next field.
                if (getNextFocusRightId() == View.NO_ID &&
                        getNextFocusForwardId() == View.NO_ID &&
                        getNextFocusDownId() == View.NO_ID) {
                    hideKeyboard();
                }
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            return false;
        }

        private void hideKeyboard() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    };

    public FixAdjustPanEditText(Context context) {
        super(context);
        init();
    }

    public FixAdjustPanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixAdjustPanEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnEditorActionListener(onEditorActionListener);

    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme runs before the IME handles the key, so Back clears focus even when it only
        // closes the keyboard; the key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
