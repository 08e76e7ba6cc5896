/*
 * A static helper that hides the soft keyboard for a view's window.
 */
package com.evnetro.helpers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Keyboard {

    private Keyboard() {
    }

    /**
     * Hides the soft keyboard from the view's window.
     */
    public static void dismissKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached; otherwise getWindowToken returns null and no keyboard is
        // hidden.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
