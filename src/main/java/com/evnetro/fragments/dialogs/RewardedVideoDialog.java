/*
 * Plays an ad's video in a dialog, above the ad's icon, title and download count, with an install
 * button. newInstance stores the ad as a serializable argument, and onViewCreated reads it and
 * builds the views in setupView. The video starts only when the TextureView's surface becomes
 * available: setupVideo then prepares a MediaPlayer asynchronously and starts it once prepared.
 * The player is released by finishPlayer, which runs on dismiss, on destroy and when the surface
 * is destroyed. Because onPause dismisses the dialog, the dialog does not survive the fragment
 * being paused.
 */
package com.evnetro.fragments.dialogs;

import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.API.AppnextAd;
import com.evnetro.R;
import com.evnetro.helpers.UnitConverter;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class RewardedVideoDialog extends DialogFragment {

    public static final String EXTRA_APP_NEXT_AD = "app_next_ad";

    /**
     * Read from the arguments in onViewCreated. The view setup and the video URL both depend on
     * it.
     */
    private AppnextAd appnextAd;

    private int mediaPosition = 0;
    /**
     * Created in setupVideo for each surface that becomes available, and released in finishPlayer.
     */
    private MediaPlayer mediaPlayer;

    private ProgressBar progressBar;
    private OnAppAdClickListener onAppAdClickListener;

    public static RewardedVideoDialog newInstance(AppnextAd appnextAd) {
        Bundle args = new Bundle();
        // The ad must be Serializable so that it can be stored in the bundle and restored when the
        // fragment is recreated.
        args.putSerializable(EXTRA_APP_NEXT_AD, appnextAd);
        RewardedVideoDialog fragment = new RewardedVideoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rewarded_video, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        finishPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finishPlayer();
    }

    /**
     * Runs from both onDismiss and onDestroy. mediaPlayer keeps its reference after release, so
     * anything thrown by the repeated stop, or by a stop before the player was prepared, is
     * swallowed. The player is released either way.
     */
    public void finishPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception ignored) {
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Any exception from dismiss is swallowed, so a pause never fails because of it.
            dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appnextAd = (AppnextAd) getArguments().getSerializable(EXTRA_APP_NEXT_AD);
        setupView(view);
    }

    public void setupView(View view) {
        // Removes the dialog's title bar; the ad layout supplies its own title.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        UnitConverter unitConverter = new UnitConverter(getContext());

        // The video view is built in code and placed in the RelativeLayout below the icon, 180 dp
        // high and as wide as the parent. Its layout params are set after addView, because
        // getLayoutParams returns the container's params only once the view has been added.
        TextureView textureView = new TextureView(getContext());
        ((RelativeLayout) view.findViewById(R.id.container)).addView(textureView);
        textureView.getLayoutParams().height = (int) unitConverter.convertDpToPx(180);
        textureView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        ((RelativeLayout.LayoutParams) textureView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.icon);
        // Playback depends on this listener: the player is created only when the surface becomes
        // available.
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        Picasso.with(getContext())
                .load(appnextAd.getImageURL())
                .into(icon);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(appnextAd.getAdTitle());

        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        // The store download count is formatted into R.string.prompt_downloads.
        subtitle.setText(getString(R.string.prompt_downloads, appnextAd.getStoreDownloads()));

        Button install = (Button) view.findViewById(R.id.install);
        install.setOnClickListener(onInstallClickListener);

        // Stays visible until the player is prepared. If setup fails, it is never hidden.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    public void setupVideo(SurfaceTexture surface) throws IOException {
        // Always plays the ad's high-quality video URL.
        final Uri videoUri = Uri.parse(appnextAd.getVideoUrlHigh());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(getContext(), videoUri);
        // The player draws onto the TextureView through a Surface built from the available
        // SurfaceTexture.
        mediaPlayer.setSurface(new Surface(surface));
        // prepareAsync returns at once. Playback and hiding the progress bar happen later, in
        // onPrepared.
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
                mediaPlayer.start();
            }
        });
    }

    private View.OnClickListener onInstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener, a tap does nothing and the dialog stays open. With one, the
            // dialog is dismissed first, which also releases the player, and then the ad is handed
            // over.
            if (onAppAdClickListener != null) {
                dismiss();
                onAppAdClickListener.onInstall(appnextAd);
            }
        }
    };

    public void setOnAppAdClickListener(OnAppAdClickListener onAppAdClickListener) {
        this.onAppAdClickListener = onAppAdClickListener;
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            try {
                // Any failure in setupVideo, for example an IOException from setDataSource, shows
                // the default error toast, and the dialog stays open without video.
                setupVideo(surface);
            } catch (Exception ignored) {
                Toast.makeText(getContext(), R.string.error_message_default, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player drawing on it goes first; true lets the view release the texture.
            finishPlayer();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Implemented by the host to act on an install tap. It receives the ad that this dialog shows.
     */
    public interface OnAppAdClickListener {
        void onInstall(AppnextAd appnextAd);
    }
}
