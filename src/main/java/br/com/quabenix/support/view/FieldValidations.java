package br.com.quabenix.support.view;

import android.text.TextUtils;
import android.widget.EditText;

import com.evnetro.R;

public class FieldValidations {

    private FieldValidations() {
    }

    /**
     * The field's error is cleared as soon as its text changes.
     */
    public static void setTextWatcher(final EditText editText) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editText.setError(null);
            }
        });
    }

    /**
     * A field that is empty, or holds only spaces, gets an error and fails.
     */
    public static boolean checkIfIsNotEmpty(EditText editText) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.setError(editText.getContext().getString(R.string.error_message_required_field));
            return false;
        }
        return true;
    }
}
