/*
 * Builds AlertDialogs whose title and message go into TextViews of a custom inflated layout rather
 * than the builder's default ones. Both constructors inflate that layout and set it as the dialog
 * view before any setter can run, because every setter writes into those views. All setter
 * overloads end in the CharSequence versions and return this builder for chaining.
 */
package com.evnetro.helpers;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnetro.R;

public final class LucyDialogBuilder extends AlertDialog.Builder {

    private TextView txtVwMessage;
    private TextView txtVwTitle;

    public LucyDialogBuilder(Context context) {
        super(context);
        // Must run here: otherwise the TextView fields are still null when any setter is called.
        init(context);
    }

    public LucyDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    @Override
    public LucyDialogBuilder setTitle(@StringRes int titleId) {
        // getText keeps any styling in the string resource, unlike getString.
        return setTitle(getContext().getText(titleId));
    }

    public LucyDialogBuilder setTitle(@StringRes int resId, Object... formatArgs) {
        // Formats the resource with the arguments, so "Hello %s" with "you" shows "Hello you".
        return setTitle(getContext().getString(resId, formatArgs));
    }

    @Override
    public LucyDialogBuilder setTitle(CharSequence title) {
        txtVwTitle.setText(title);
        return this;
    }

    @Override
    public LucyDialogBuilder setMessage(@StringRes int messageId) {
        return setMessage(getContext().getText(messageId));
    }

    public LucyDialogBuilder setMessage(@StringRes int resId, Object... formatArgs) {
        return setMessage(getContext().getString(resId, formatArgs));
    }

    @Override
    public LucyDialogBuilder setMessage(CharSequence message) {
        txtVwMessage.setText(message);
        return this;
    }

    private void init(Context context) {
        // Inflated with no parent, since setView attaches the view to the dialog later.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lucy, null);
        txtVwMessage = (TextView) view.findViewById(R.id.txt_vw_message);
        txtVwTitle = (TextView) view.findViewById(R.id.txt_vw_title);
        setView(view);
    }
}
