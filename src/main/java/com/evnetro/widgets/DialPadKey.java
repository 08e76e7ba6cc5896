/*
 * A dial pad key: a centered LinearLayout that inflates a main text and a sub text, chooses its
 * background by API level, and reads its texts from the text and subText XML attributes. Setting
 * the sub text also shows or hides it and recolors the main text to match. A stored long-click
 * listener decides whether the key may intercept touches meant for its children.
 */
package com.evnetro.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetro.R;

public class DialPadKey extends LinearLayout {

    /**
     * Kept alongside the copy passed to super so onInterceptTouchEvent can tell whether one was
     * set; null means none.
     */
    private View.OnLongClickListener onLongClickListener;
    private TextView txtVwText;
    private TextView txtVwSubText;

    public DialPadKey(Context context) {
        super(context);
        init(context, null);
    }

    public DialPadKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DialPadKey(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray;
        if (context != null) {
            setGravity(Gravity.CENTER);
            // Lollipop and later use the app's own drawable; older versions read the theme's
            // selectableItemBackground instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setBackgroundResource(R.drawable.bg_dial_pad_key);
            } else {
                final int[] attrsTmp = new int[]{android.R.attr.selectableItemBackground};
                typedArray = context.obtainStyledAttributes(attrsTmp);
                try {
                    // setBackground exists only from API 16, so older versions fall back to the
                    // deprecated setter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        setBackground(typedArray.getDrawable(0));
                    } else {
                        //noinspection deprecation
                        setBackgroundDrawable(typedArray.getDrawable(0));
                    }
                } finally {
                    // Recycled in finally so the TypedArray is returned even if reading the
                    // drawable throws.
                    typedArray.recycle();
                }
            }

            // attachToRoot is true, so the inflated children become children of this key; this
            // must happen before the findViewById calls below.
            LayoutInflater
                    .from(context)
                    .inflate(R.layout.view_dial_pad_key, this, true);

            txtVwText = (TextView) findViewById(R.id.txt_vw_key_text);
            txtVwSubText = (TextView) findViewById(R.id.txt_vw_key_sub_text);

            // A sub text that wraps its width means the texts are stacked, so the key switches to
            // vertical; otherwise the orientation stays as it was.
            if (txtVwSubText.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
                setOrientation(VERTICAL);
            }

            // attrs is null when the key is built in code. A missing attribute gives null, and
            // setSubText(null) then hides the sub text.
            if (attrs != null) {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.DialPadKey, 0, 0);
                try {
                    setText(typedArray.getString(R.styleable.DialPadKey_android_text));
                    setSubText(typedArray.getString(R.styleable.DialPadKey_subText));
                } finally {
                    typedArray.recycle();
                }
            }
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        super.setOnLongClickListener(onLongClickListener);
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With a long-click listener set this always returns false, so touches go on to the
        // children; without one the parent's decision is used.
        return onLongClickListener == null && super.onInterceptTouchEvent(event);

    }

    public CharSequence getText() {
        return txtVwText.getText();
    }

    /**
     * Needs non-empty text; for an empty text charAt(0) throws StringIndexOutOfBoundsException.
     */
    public char getChar() {
        return txtVwText.getText().charAt(0);
    }

    public CharSequence getSubText() {
        return txtVwSubText.getText();
    }

    public void setText(@StringRes int textRes) {
        setText(getContext().getString(textRes));
    }

    public void setText(CharSequence text) {
        txtVwText.setText(text);
    }

    public void setSubText(@StringRes int subTextRes) {
        setSubText(getContext().getString(subTextRes));
    }

    public void setSubText(CharSequence subText) {
        txtVwSubText.setText(subText);
        // Null and "" both count as empty, so either hides the sub text and turns the main text
        // dark gray.
        if (TextUtils.isEmpty(subText)) {
            hideSubText();
        } else {
            showSubText();
        }
    }

    public void showSubText() {
        txtVwSubText.setVisibility(VISIBLE);
        txtVwText.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
    }

    public void hideSubText() {
        txtVwSubText.setVisibility(GONE);
        txtVwText.setTextColor(ContextCompat.getColor(getContext(), R.color.grayDark));
    }

}
