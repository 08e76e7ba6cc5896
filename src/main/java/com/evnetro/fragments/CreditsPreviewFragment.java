/*
 * Shows the user's credit balance against the credit limit, as text and as a progress bar, and
 * refreshes it by polling the consult service each second while the view exists. onViewCreated
 * starts the loop by running the runnable directly. Each run sends a request and reposts itself,
 * and onDestroyView removes the pending post. The retrofit callback writes into the views looked
 * up in onCreateView.
 */
package com.evnetro.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.quabenix.support.view.BaseFragment;

import com.evnetro.R;
import com.evnetro.network.ConsultApi;
import com.evnetro.network.ConsultService;
import com.evnetro.preferences.Preferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreditsPreviewFragment extends BaseFragment {

  private TextView txtVwMaxCredits;
  private TextView txtVwCredits;
  private ProgressBar pgsBarCredits;
  private TextView txtVwCreditsPreviewMessage;

  /**
   * The same handler must be used both to post and to remove the runnable.
   */
  private final Handler handler = new Handler();
  // Polls the balance every second
  private final Runnable runnable = new Runnable() {
    @Override
    public void run() {
      consultBalance();
      // The repost happens right after the request is sent, so requests go out every second
      // whether or not the previous one has answered.
      handler.postDelayed(this, 1000);
    }
  };

  private String authKey;
  private String phoneNumber;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    authKey=Preferences.getString(Preferences.Key.AUTH_KEY);
    // The country code and the local number are joined with no separator.
    phoneNumber=Preferences.getString(Preferences.Key.PHONE_COUNTRY_CODE)+Preferences.getString(Preferences.Key.PHONE_NUMBER);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view=inflater.inflate(R.layout.fragment_credits_preview, container, false);
    pgsBarCredits = (ProgressBar) view.findViewById(R.id.pgs_bar_credits);
    txtVwCredits = (TextView) view.findViewById(R.id.txt_vw_credits);
    txtVwMaxCredits = (TextView) view.findViewById(R.id.txt_vw_max_credits);

    txtVwCreditsPreviewMessage = (TextView) view.findViewById(R.id.txt_vw_credits_preview_message);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    txtVwCreditsPreviewMessage.setText(getString(R.string.message_credits_preview, Preferences.getString(Preferences.Key.NAME)));
    // Calling run directly fetches the balance at once instead of waiting a second, then schedules
    // the next poll.
    runnable.run();
  }

  @Override
  public void onDestroyView() {
    // Removing the runnable here stops any further poll from being queued once the views are gone.
    handler.removeCallbacks(runnable);
    super.onDestroyView();
  }

  private void consultBalance() {
    // A new ConsultService is created for each poll, and the credentials come from its
    // getAuthUser.
    ConsultService consultService=new ConsultService(getContext());
    consultService.credits(consultService.getAuthUser(), consultResponseCallback);
  }

  private final Callback<ConsultApi.CreditsResponse> consultResponseCallback=new Callback<ConsultApi.CreditsResponse>() {
    @Override
    public void success(ConsultApi.CreditsResponse creditsResponse, Response response) {
      // Both amounts get an "R$" prefix and two decimals, so a balance of 12.5 shows as R$12.50.
      txtVwCredits.setText(String.format("R$%.2f",creditsResponse.getBalance()));
      txtVwMaxCredits.setText(String.format("R$%.2f",creditsResponse.getCreditLimit()));
      // The bar takes ints, so amounts are scaled to cents and truncated: a balance of 12.345
      // becomes 1234 and a limit of 10.0 becomes 1000.
      int currentValue=(int) (creditsResponse.getBalance()*100);
      int maxValue=(int) (creditsResponse.getCreditLimit()*100);

      // The maximum is the larger value, so with those numbers the maximum is 1234 and the bar
      // shows full instead of exceeding it. ProgressBar clamps a negative progress to 0.
      pgsBarCredits.setMax(currentValue>maxValue?currentValue:maxValue);
      pgsBarCredits.setProgress(currentValue);
    }

    @Override
    public void failure(RetrofitError error) {

    }
  };
}
