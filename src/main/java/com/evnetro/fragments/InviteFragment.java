/*
 * Shows an invite screen that fetches the user's referral code when its view is created and
 * displays it once it arrives. Three buttons share a message built from that code and a store
 * link, by SMS, by e-mail or through any text-sharing app. Until the code has arrived, each share
 * button only shows a wait message. The toolbar's close icon pops the fragment off the back stack.
 */
package com.evnetro.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quabenix.support.view.BaseFragment;

import com.evnetro.R;
import com.evnetro.network.RefCodeApi;
import com.evnetro.network.RefCodeService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InviteFragment extends BaseFragment {

    /**
     * Inserted into the invite message after the referral code.
     */
    private static final String LINK_LUCY_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.evnetro";
    private static final int REQUEST_CODE_INVITE_LUCY = 234;

    private TextView inviteCode;

    /**
     * Stays empty until the fetch succeeds, and each share button checks it before building the
     * message.
     */
    private String refCode;

    private View.OnClickListener onSendBySmsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(refCode)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // An sms: URI with no recipient opens a messaging app with only the body filled
                // in. If no app can handle it, a default error toast is shown instead.
                intent.setData(Uri.parse("sms:"));
                intent.putExtra("sms_body", getMessage());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), R.string.error_message_default, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.message_wait_a_moment, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onSendByEmailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(refCode)) {
                String title = getString(R.string.title_invite);

                Intent sendEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle e-mail.
                sendEmailIntent.setType("message/rfc822");
                sendEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                sendEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getMessage());

                try {
                    startActivity(Intent.createChooser(sendEmailIntent, title));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.message_wait_a_moment, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onSendByNetworksClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(refCode)) {
                String title = getString(R.string.title_invite);

                final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The text/plain type lets any app that accepts shared text appear in the chooser,
                // which is started for a result under REQUEST_CODE_INVITE_LUCY.
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getMessage());
                startActivityForResult(Intent.createChooser(sharingIntent, title), REQUEST_CODE_INVITE_LUCY);
            } else {
                Toast.makeText(getContext(), R.string.message_wait_a_moment, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private final Callback<RefCodeApi.GetRefCodeResponse> getRefCodeResponseCallback = new Callback<RefCodeApi.GetRefCodeResponse>() {
        @Override
        public void success(RefCodeApi.GetRefCodeResponse getRefCodeResponse, Response response) {
            // Stores the code for the share buttons as well as displaying it.
            refCode = getRefCodeResponse.getRefCode();
            inviteCode.setText(refCode);
        }

        @Override
        public void failure(RetrofitError error) {
            // On failure the code stays empty, so every share button keeps showing the wait
            // message.
            Log.e("ProfileFragment", "getRefCodeResponseCallback", error);
        }
    };

    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
        // The views must be bound first, since the fetch callback writes into inviteCode.
        loadData();
    }

    private void setupView(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.invite_your_friends);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(onCloseClickListener);

        TextView inviteMessage = (TextView) view.findViewById(R.id.inviteMessage);
        Spanned messageSpanned = Html.fromHtml(getString(R.string.message_invite_friends));
        inviteMessage.setText(messageSpanned);
        inviteCode = (TextView) view.findViewById(R.id.inviteCode);

        Button sendUsingSms = (Button) view.findViewById(R.id.sendUsingSms);
        sendUsingSms.setOnClickListener(onSendBySmsClickListener);

        Button sendUsingEmail = (Button) view.findViewById(R.id.sendUsingEmail);
        sendUsingEmail.setOnClickListener(onSendByEmailClickListener);

        Button sendUsingNetworks = (Button) view.findViewById(R.id.sendUsingNetworks);
        sendUsingNetworks.setOnClickListener(onSendByNetworksClickListener);
    }

    private void loadData() {
        RefCodeService refCodeService = new RefCodeService(getContext());
        refCodeService.get(getRefCodeResponseCallback);
    }

    private String getMessage() {
        // The invite string resource takes two format arguments, first the referral code and then
        // the store link.
        return String.format(getString(R.string.message_invite), refCode, LINK_LUCY_GOOGLE_PLAY);
    }

}
