/*
 * Drives a contact row that shows a photo or an initial, a name, a number, and up to three action
 * labels that appear when the row is tapped. The card's elevation doubles as the expanded state:
 * zero means collapsed, and onClickCard reads it to toggle between the two. Callers set the action
 * texts and listeners first, and bind then fills in the contact and collapses the row. Photos go
 * through an ImageSwitcher whose children come from viewFactoryPhoto, so the image setters act on
 * whichever child is current.
 */
package com.evnetro.adapters.holders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.amulyakhare.textdrawable.TextDrawable;
import com.evnetro.R;
import com.evnetro.models.Contact;
import com.evnetro.widgets.SimpleRoundedBitmapImageView;

public class ActionsViewHolder {

    /**
     * Off-white card background used while the actions are shown; the collapsed card is plain
     * white.
     */
    @ColorInt
    protected static final int COLOR_WHITE_LIGHT = 0xFFF9F9F9;
    /**
     * Shown when the name is empty or when loading the photo or initial throws.
     */
    private static final String DEFAULT_INITIAL = "#";
    protected final CardView cardView;
    protected final TextView txtVwFirstAction;
    protected final TextView txtVwSecondAction;
    protected final TextView txtVwThirdAction;
    protected final Context context;
    protected final TextDrawable.IBuilder drawableBuilder;
    /**
     * Elevation taken from the layout, restored on expand; 0 when the item view is not a CardView.
     */
    protected final float cardViewDefaultElevation;
    protected final TextView txtVwName;
    protected final TextView txtVwNumber;
    protected final int itemBaseColor;
    protected final ImageSwitcher imgSthr;
    protected Contact contact;
    private final View.OnClickListener onClickCard = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Elevation 0 means collapsed, so a tap expands; any other value collapses. Without a
            // CardView the flag is false and the call changes nothing.
            boolean anActionHiddenVisible = cardView != null
                    && cardView.getCardElevation() == 0.0f;

            setActionVisibility(anActionHiddenVisible);
        }
    };

    private final ViewSwitcher.ViewFactory viewFactoryPhoto =
            new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    ImageView imgVwPhoto = new SimpleRoundedBitmapImageView(context);
                    imgVwPhoto.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
                    imgVwPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    return imgVwPhoto;
                }
            };

    public ActionsViewHolder(View itemView) {
        itemView.setOnClickListener(onClickCard);
        // Expand and collapse only work when the item view itself is the CardView; otherwise
        // cardView stays null.
        cardView = itemView instanceof CardView ? (CardView) itemView : null;
        txtVwFirstAction = (TextView) itemView.findViewById(R.id.txt_vw_first_action);
        txtVwSecondAction = (TextView) itemView.findViewById(R.id.txt_vw_second_action);
        txtVwThirdAction = (TextView) itemView.findViewById(R.id.txt_vw_third_action);

        // The row starts collapsed: zero elevation and a white background.
        if (cardView != null) {
            cardViewDefaultElevation = cardView.getCardElevation();
            cardView.setCardElevation(0);
            cardView.setMaxCardElevation(0);
            cardView.setCardBackgroundColor(Color.WHITE);
        } else {
            cardViewDefaultElevation = 0;
        }

        context = itemView.getContext();
        drawableBuilder = TextDrawable.builder().round();
        imgSthr = (ImageSwitcher) itemView.findViewById(R.id.img_sthr);
        txtVwName = (TextView) itemView.findViewById(R.id.txt_vw_name);
        txtVwNumber = (TextView) itemView.findViewById(R.id.txt_vw_number);

        // Gray serves as both the initial badge colour and the number's text colour.
        itemBaseColor = ContextCompat.getColor(context, R.color.gray);

        // makeView reads the context field, so setFactory must stay after context is assigned
        // above.
        imgSthr.setFactory(viewFactoryPhoto);
        imgSthr.setInAnimation(context, android.R.anim.fade_in);
        imgSthr.setOutAnimation(context, android.R.anim.fade_out);
    }

    /**
     * A non-empty label is what lets an action show: setActionVisibility skips empty labels.
     * Layouts without this view ignore the call.
     */
    public void configFirstAction(@StringRes int textRes, View.OnClickListener onClickListener) {
        if (txtVwFirstAction != null) {
            txtVwFirstAction.setText(textRes);
            txtVwFirstAction.setOnClickListener(onClickListener);
        }
    }

    public void configFirstAction(CharSequence text,
                                  View.OnClickListener onClickListener) {
        if (txtVwFirstAction != null) {
            txtVwFirstAction.setText(text);
            txtVwFirstAction.setOnClickListener(onClickListener);
        }
    }

    public void configSecondAction(@StringRes int textRes, View.OnClickListener onClickListener) {
        if (txtVwSecondAction != null) {
            txtVwSecondAction.setText(textRes);
            txtVwSecondAction.setOnClickListener(onClickListener);
        }
    }

    public void configSecondAction(CharSequence text,
                                   View.OnClickListener onClickListener) {
        if (txtVwSecondAction != null) {
            txtVwSecondAction.setText(text);
            txtVwSecondAction.setOnClickListener(onClickListener);
        }
    }

    public void configThirdAction(@StringRes int textRes,
                                  View.OnClickListener onClickListener) {
        if (txtVwThirdAction != null) {
            txtVwThirdAction.setText(textRes);
            txtVwThirdAction.setOnClickListener(onClickListener);
        }
    }

    public void configThirdAction(CharSequence text,
                                  View.OnClickListener onClickListener) {
        if (txtVwThirdAction != null) {
            txtVwThirdAction.setText(text);
            txtVwThirdAction.setOnClickListener(onClickListener);
        }
    }

    public void setTextVisibility(boolean visible) {
        txtVwName.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setText(@StringRes int textResId) {
        txtVwName.setText(textResId);
    }

    public void setText(CharSequence text) {
        txtVwName.setText(text);
    }

    public void setDescription(@StringRes int textResId) {
        txtVwNumber.setText(textResId);
    }

    public void setDescription(CharSequence text) {
        txtVwNumber.setText(text);
    }

    public void setImageBackground(Drawable drawable) {
        // setBackground exists from API 16; older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgSthr.setBackground(drawable);
        } else {
            imgSthr.setBackgroundDrawable(drawable);
        }
    }

    public void setImageBackgroundResource(@DrawableRes int resId) {
        imgSthr.setBackgroundResource(resId);
    }

    public void setImageChar(char imageChar) {
        getPhotoImageView().setImageDrawable(drawableBuilder.build(String.valueOf(imageChar),
                itemBaseColor));
    }

    public void setImageURI(Uri uri) {
        getPhotoImageView().setImageURI(uri);
    }

    public void setImageDrawable(Drawable drawable) {
        getPhotoImageView().setImageDrawable(drawable);
    }

    public void setImageResource(@DrawableRes int resId) {
        getPhotoImageView().setImageResource(resId);
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * Collapses first, so a recycled row that was left expanded does not show its actions for the
     * new contact.
     */
    public void bind(Contact contact) {
        this.contact = contact;

        setActionVisibility(false);

        String name = this.contact.getDisplayName();
        txtVwName.setText(name);
        txtVwNumber.setTextColor(itemBaseColor);

        txtVwNumber.setText(contact.getNumber());
        // Any exception here, including a null name reaching getContactInitial, falls back to the
        // "#" badge.
        try {
            if (this.contact.havePhoto()) {
                getPhotoImageView().setImageURI(contact.getPhotoThumbnailUri());
            } else {
                getPhotoImageView().setImageDrawable(drawableBuilder.build(getContactInitial(name), itemBaseColor));
            }
        } catch (Exception e) {
            getPhotoImageView().setImageDrawable(drawableBuilder.build(DEFAULT_INITIAL, itemBaseColor));
        }
    }

    @NonNull
    private String getContactInitial(String name) {
        // Example: "Ana" gives "A", while an empty name gives "#".
        return name.length() > 0 ? String.valueOf(name.charAt(0)) : DEFAULT_INITIAL;
    }

    /**
     * Shows actions in first-to-third order and hides them in reverse; the card's elevation and
     * colour change together with them.
     */
    public void setActionVisibility(boolean visible) {

        if (cardView != null) {
            if (visible) {
                cardView.setMaxCardElevation(cardViewDefaultElevation);
                cardView.setCardElevation(cardViewDefaultElevation);
                cardView.setCardBackgroundColor(COLOR_WHITE_LIGHT);

                setActionVisibility(txtVwFirstAction, TextView.VISIBLE);
                setActionVisibility(txtVwSecondAction, TextView.VISIBLE);
                setActionVisibility(txtVwThirdAction, TextView.VISIBLE);
            } else {
                setActionVisibility(txtVwThirdAction, TextView.GONE);
                setActionVisibility(txtVwSecondAction, TextView.GONE);
                setActionVisibility(txtVwFirstAction, TextView.GONE);
                cardView.setCardBackgroundColor(Color.WHITE);
                cardView.setMaxCardElevation(0);
                cardView.setCardElevation(0);
            }
        }
    }

    public ImageSwitcher getImageSwitcher() {
        return imgSthr;
    }

    public ImageView getPhotoImageView() {
        // The current child is always one made by viewFactoryPhoto, so the cast holds once the
        // factory is set.
        return (ImageView) imgSthr.getCurrentView();
    }

    private void setActionVisibility(TextView txtVw, int visibility) {
        // Actions with an empty label keep their visibility from the layout.
        if (txtVw != null && txtVw.getText().length() > 0) {
            txtVw.setVisibility(visibility);
        }
    }
}
