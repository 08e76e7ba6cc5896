/*
 * Shows a list of ways to earn minutes (invite a friend, a survey and three offerwalls) and
 * connects each row of that list to an ad SDK. onCreate builds the adapter with five click
 * listeners, builds one user id from an authorization string and the user's E.164 number, and
 * starts the Tapjoy, Fyber and Supersonic SDKs. Each SDK later reports back through a callback,
 * and only then does the fragment turn on that SDK's row in the adapter. Pollfish is set up on
 * every resume inside surveyContainer, and a finished survey is credited to the backend through
 * AdsManager. Pull-to-refresh asks again for any offerwall content that is not ready.
 */
package com.evnetro.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.quabenix.support.view.BaseFragment;
import br.com.quabenix.support.widget.SpaceItemDecoration;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.evnetro.R;
import com.evnetro.activities.MainActivity;
import com.evnetro.adapters.WinMinutesAdapter;
import com.evnetro.controllers.AdsManager;
import com.evnetro.helpers.UserManager;
import com.evnetro.interfaces.OnInviteListener;
import com.evnetro.network.AdsApi;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements TJConnectListener so that the asynchronous Tapjoy.connect call in initTapjoy reports
 * its result through onConnectSuccess or onConnectFailure on this fragment.
 */
public class WinMinutesFragment extends BaseFragment implements TJConnectListener {

    private final String TAG = "WinMinutesFrag";
    private static final int REQUEST_CODE_FYBER = 109;
    /**
     * Stays null until Tapjoy reports a successful connection, so every use of it below either
     * checks for null first or runs only after the placement exists.
     */
    private TJPlacement offerwallPlacement;
    private FloatingActionButton floatingActionButton;
    private WinMinutesAdapter winMinutesAdapter;
    private AdsManager adsManager;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * User id of the form "<authorization string>:<E.164 number>", built once in onCreate and
     * given to all three offerwall SDKs, so one user is identified the same way everywhere.
     */
    private String token;
    private Supersonic supersonicAgent;
    /**
     * Stays null until Fyber reports an available offerwall; until then the Fyber click shows a
     * "no content" toast instead of launching anything.
     */
    private Intent offerFyberIntent;
    private OnInviteListener onInviteListener;
    /**
     * Assigned in onViewCreated; initPollfish uses it from onResume, which runs after the view has
     * been created.
     */
    private RelativeLayout surveyContainer;

    public WinMinutesFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The button is obtained only when the host is MainActivity; otherwise it stays null, and
        // setUserVisibleHint checks for that.
        if (context instanceof MainActivity)
            floatingActionButton = ((MainActivity) context).getMainActionButton();
        if (context instanceof OnInviteListener)
            onInviteListener = (OnInviteListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsManager = new AdsManager(getContext());
        // The five listeners are field initializers, so they already exist when the constructor
        // finishes and are non-null here. The adapter must be built before the init calls below,
        // because their SDK callbacks call winMinutesAdapter.
        winMinutesAdapter = new WinMinutesAdapter(onClickInviteFriend, onClickStartSurvey, onClickTapjoyListener, onClickFyberListener, onClickSupersonicListener);
        token = getString(R.string.appnext_authorization) + ":" + UserManager.getE164Number();
        initTapjoy();
        initFyber();
        initSupersonic();
    }

    private void initTapjoy() {
        // The connection result arrives asynchronously in onConnectSuccess or onConnectFailure;
        // only a success creates offerwallPlacement.
        Tapjoy.connect(getActivity(), getString(R.string.tapjoy_key), null, this);
        Tapjoy.setUserID(token);
        Tapjoy.setDebugEnabled(true);
    }

    private void initFyber() {
        // Fyber starts with the shared token as user id plus a security token, and an offerwall is
        // requested right away; the intent it returns is kept for the Fyber row's click.
        Fyber.with(getString(R.string.fyber_key), getActivity())
                .withUserId(token)
                .withSecurityToken(getString(R.string.fyber_security_token))
                .start();
        final RequestCallback requestCallback = new RequestCallback() {
            public void onAdAvailable(Intent intent) {
                offerFyberIntent = intent;
                // The Fyber row appears only after an intent has been stored, so a click on it can
                // launch the offerwall.
                winMinutesAdapter.setShowFyber(true);
            }

            public void onAdNotAvailable(AdFormat adFormat) {
                Log.d(TAG, "No ad available");
            }

            public void onRequestError(RequestError error) {
                Log.d(TAG, "Something went wrong with the request: " + error.getDescription());
            }
        };
        OfferWallRequester.create(requestCallback).request(getContext());
    }

    private void initSupersonic() {
        // The agent comes from a factory getInstance call and is set up here and on refresh. Its
        // listener is set before initOfferwall so that the init result reaches
        // supersonicOfferwallListener; onDestroy clears it again.
        supersonicAgent = SupersonicFactory.getInstance();
        supersonicAgent.setOfferwallListener(supersonicOfferwallListener);
        supersonicAgent.initOfferwall(getActivity(), getString(R.string.supersonic_app_key), token);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tapjoy's session start and stop are tied to this fragment's onStart and onStop instead
        // of to the activity's.
        Tapjoy.onActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Tapjoy.onActivityStop(getActivity());
    }

    public void initPollfish() {
        // Called from onResume, so the survey is set up again each time the fragment resumes; it
        // is anchored bottom-left with an offset of 20, inside surveyContainer, and the four
        // listener fields drive the adapter's survey row.
        PollFish.customInit(getActivity(),
                getString(R.string.pollfish_app_id),
                Position.BOTTOM_LEFT,
                20,
                pollfishSurveyReceivedListener,
                surveyNotAvailableListener,
                pollfishSurveyCompletedListener,
                null,
                pollfishClosedListener,
                null,
                surveyContainer,
                null);
    }

    @NonNull
    public String getAdToken() {
        // Builds the same string as token, but reads the phone number again at the moment of each
        // call.
        return getString(R.string.appnext_authorization) + ":" + UserManager.getE164Number();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_earn_minutes, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration();
        // Converts 8dp to pixels for the gap between rows; for example, at a display density of
        // 2.0 this gives 16 px, and the int cast truncates any fraction.
        spaceItemDecoration.setVerticalSpaceHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.BLUE, Color.RED, Color.GREEN, Color.CYAN);
        swipeRefresh.setOnRefreshListener(onRefreshListener);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(winMinutesAdapter);
        recyclerView.addItemDecoration(spaceItemDecoration);
        surveyContainer = (RelativeLayout) view.findViewById(R.id.surveyContainer);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The shared action button is hidden while this page is visible to the user and shown
        // again when it is not.
        if (floatingActionButton != null)
            floatingActionButton.setVisibility(isVisibleToUser ? View.GONE : View.VISIBLE);
    }

    private final View.OnClickListener onClickStartSurvey = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PollFish.show();
        }
    };

    private final View.OnClickListener onClickInviteFriend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // onInviteListener is set in onAttach only when the host implements OnInviteListener.
            onInviteListener.onInvite();
        }
    };

    private PollfishSurveyCompletedListener pollfishSurveyCompletedListener = new PollfishSurveyCompletedListener() {
        @Override
        public void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice) {
            Log.d(TAG, "onPollfishSurveyCompleted() called with: " + "showPlayful = [" + playfulSurvey + "], surveyPrice = [" + surveyPrice + "]");
            // Marks the survey as finished, so the closed listener removes the survey row when the
            // panel is closed.
            pollCompleted = true;
            // The reported price is divided by 100 as a float; for example, 150 becomes 1.5f and
            // goes to the backend as the reward.
            float rewardPrice = surveyPrice / 100.f;
            // Credits the reward through AdsManager, passing the current time in milliseconds as a
            // string and the freshly built ad token; either outcome is shown to the user as a
            // short toast.
            adsManager.sendAppInstall(String.valueOf(System.currentTimeMillis()), getAdToken(), rewardPrice, new Callback<AdsApi.Credit>() {
                @Override
                public void success(AdsApi.Credit credit, Response response) {
                    Toast.makeText(getContext(), R.string.message_survey_completed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(getContext(), R.string.error_message_default, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    private PollfishSurveyReceivedListener pollfishSurveyReceivedListener = new PollfishSurveyReceivedListener() {
        @Override
        public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
            Log.d(TAG, "onPollfishSurveyReceived() called with: " + "showPlayful = [" + playfulSurvey + "], surveyPrice = [" + surveyPrice + "]");
            // A newly received survey resets the flag, so if the panel is closed before the survey
            // is finished the row stays in the list.
            pollCompleted = false;
            winMinutesAdapter.setShowSurvey(true);
        }
    };

    private PollfishSurveyNotAvailableListener surveyNotAvailableListener = new PollfishSurveyNotAvailableListener() {
        @Override
        public void onPollfishSurveyNotAvailable() {
            Log.d(TAG, "onPollfishSurveyNotAvailable() called with: " + "");
            winMinutesAdapter.setShowSurvey(false);
        }
    };

    /**
     * Shared by the received, completed and closed listeners in this order: received sets it
     * false, completed sets it true, and closed hides the row only when it is true.
     */
    private boolean pollCompleted = false;
    private PollfishClosedListener pollfishClosedListener = new PollfishClosedListener() {
        @Override
        public void onPollfishClosed() {
            Log.d(TAG, "onPollfishClosed() called with: " + "");
            if (pollCompleted)
                winMinutesAdapter.setShowSurvey(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner stops at once, because the requests below are asynchronous and report
            // back through their own callbacks.
            swipeRefresh.setRefreshing(false);
            // Tapjoy content is requested again when the SDK is not connected or the content is
            // not ready; nothing is done while the placement is still null because the connection
            // has not yet succeeded.
            if (offerwallPlacement != null && (!Tapjoy.isConnected() || !offerwallPlacement.isContentReady()))
                offerwallPlacement.requestContent();
            // If the offerwall is not available, Supersonic is initialized again with the same key
            // and token; the init callbacks then show or hide its row.
            if (!supersonicAgent.isOfferwallAvailable())
                supersonicAgent.initOfferwall(getActivity(), getString(R.string.supersonic_app_key), token);
        }
    };

    private View.OnClickListener onClickTapjoyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Three cases: no placement yet gives a "wait a moment" toast, ready content is shown,
            // and otherwise content is requested again while the user is told that none is
            // available yet.
            if (offerwallPlacement == null)
                getBaseActivity().showToast(R.string.message_wait_a_moment);
            else if (Tapjoy.isConnected() && offerwallPlacement.isContentReady())
                offerwallPlacement.showContent();
            else {
                offerwallPlacement.requestContent();
                getBaseActivity().showToast(R.string.error_message_offerwall_no_content);
            }
        }
    };

    private View.OnClickListener onClickFyberListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // offerFyberIntent is set only by the Fyber onAdAvailable callback; the activity is
            // started for a result with REQUEST_CODE_FYBER.
            if (offerFyberIntent != null)
                startActivityForResult(offerFyberIntent, REQUEST_CODE_FYBER);
            else
                getBaseActivity().showToast(R.string.error_message_offerwall_no_content);
        }
    };

    private View.OnClickListener onClickSupersonicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The offerwall opens only when the agent reports it as available; otherwise a toast
            // tells the user there is no content.
            if (supersonicAgent.isOfferwallAvailable())
                supersonicAgent.showOfferwall();
            else
                getBaseActivity().showToast(R.string.error_message_offerwall_no_content);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Pollfish runs again on each resume, while Supersonic is told about every resume and
        // pause of this fragment.
        initPollfish();
        supersonicAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        supersonicAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The agent is a singleton, so it must not keep this fragment through its listener.
        supersonicAgent.setOfferwallListener(null);
    }

    @Override
    public void onConnectSuccess() {
        Log.d(TAG, "onConnectSuccess() called with: " + "");
        // The placement named "Offerwall" is created only after a successful connection, and its
        // content is requested at once; placementListener's onContentReady then shows the Tapjoy
        // row.
        offerwallPlacement = new TJPlacement(getContext(), "Offerwall", placementListener);
        offerwallPlacement.requestContent();
    }

    @Override
    public void onConnectFailure() {
        Log.d(TAG, "onConnectFailure() called with: " + "");
    }

    private TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            Log.d(TAG, "onRequestSuccess() called with: " + "tjPlacement = [" + tjPlacement + "] contentAvailable? " + tjPlacement.isContentAvailable());
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            Log.d(TAG, "onRequestFailure() called with: " + "tjPlacement = [" + tjPlacement + "], tjError = [" + tjError + "]");
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            try {
                // SDK callbacks may arrive off the main thread, so the adapter change is posted to
                // the UI thread; any exception, for example when no activity is attached, is
                // logged and not thrown.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        winMinutesAdapter.setShowTapjoy(true);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "onContentReady: ", e);
            }
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            Log.d(TAG, "onContentShow() called with: " + "tjPlacement = [" + tjPlacement + "]");
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            Log.d(TAG, "onContentDismiss() called with: " + "tjPlacement = [" + tjPlacement + "]");
            // After the user closes the offerwall, content is requested again so the next tap on
            // the row can show it without waiting.
            if (offerwallPlacement != null)
                offerwallPlacement.requestContent();
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
            Log.d(TAG, "onPurchaseRequest() called with: " + "tjPlacement = [" + tjPlacement + "], tjActionRequest = [" + tjActionRequest + "], productId = [" + productId + "]");
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {
            Log.d(TAG, "onRewardRequest() called with: " + "tjPlacement = [" + tjPlacement + "], tjActionRequest = [" + tjActionRequest + "], itemId = [" + itemId + "], quantity = [" + quantity + "]");
        }
    };

    private OfferwallListener supersonicOfferwallListener = new OfferwallListener() {
        @Override
        public void onOfferwallInitSuccess() {
            try {
                // Same UI-thread posting as the Tapjoy callback: a successful init shows the
                // Supersonic row, and a failed init hides it in onOfferwallInitFail.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        winMinutesAdapter.setShowSupersonic(true);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "onOfferwallInitSuccess: ", e);
            }
        }

        @Override
        public void onOfferwallInitFail(SupersonicError supersonicError) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        winMinutesAdapter.setShowSupersonic(false);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "onOfferwallInitFail: ", e);
            }
        }

        @Override
        public void onOfferwallOpened() {

        }

        @Override
        public void onOfferwallShowFail(SupersonicError supersonicError) {

        }

        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            return false;
        }

        @Override
        public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {

        }

        @Override
        public void onOfferwallClosed() {

        }
    };

}
