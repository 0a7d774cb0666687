/*
 * Plays one video at a time into a SurfaceView through a single MediaPlayer.
 * setDataSourceAndSurfaceView resets the player, sets the source and attaches the surface
 * callback. When the surface is created, the player is bound to it and prepared asynchronously,
 * and the prepared listener starts playback. Completion reports onMediaStop; destroying the
 * surface reports onSurfaceDestroyed, then stops and resets the player. destroy releases the
 * player and clears its references, after which the loader cannot be used again.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ScreenAdaptation;

import java.io.IOException;

public class MediaPlayerLoader {

    private static final String TAG = "MediaPlayerLoader";
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Uri mediaUri;
    private MediaInfoEntity entity;
    private Context context;
    private SurfaceView surfaceView;
    private OnMediaStateChangedListener listener;

    private SurfaceHolder.Callback shCallback;

    public MediaPlayerLoader(Context context) {
        this.context = context;
        init();
    }
    /**
     * Sizes the surface from the display metrics and the video's width, height and orientation. It
     * needs an entity from setDataSourceAndSurfaceView and does nothing before a surface is set.
     */
    public void adjustWh() {
        if (surfaceView != null) {
            int[] showSize = ScreenAdaptation.getDisplayMetrics(context.getResources());
            UniSdkUtils.d(TAG, "adjustWh -> showSize: " + showSize[0] + " ; " + showSize[1]);
            int[] wh = OtherUtils.getRealShowWH(showSize[0], showSize[1], entity.width, entity.height, entity.orientation);
            int videoShowWidth = wh[0];
            int videoShowHeight = wh[1];
            UniSdkUtils.d(TAG, "adjustWh -> videoShowWidth: " + videoShowWidth + " ; videoShowHeight: " + videoShowHeight);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoShowWidth, videoShowHeight);
            surfaceView.setLayoutParams(params);
        }
    }

    public void setDataSourceAndSurfaceView(MediaInfoEntity entity, SurfaceView surfaceView, OnMediaStateChangedListener listener) {
        this.entity = entity;
        this.mediaUri = entity.uri;
        this.listener = listener;
        try {
            // MediaPlayer accepts setDataSource only in its idle state, so the player is stopped
            // and reset first, which lets a new video replace one that is playing.
            reset();
            mediaPlayer.setDataSource(context, mediaUri);
        } catch (IOException e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "设置视频资源失败！");
            // On failure the surface is neither bound nor shown, so playback never starts; the
            // listener is told it stopped, so the page shows its still again.
            if (listener != null) {
                listener.onMediaStop();
            }
            return;
        }
        // The surface is bound only after the source is set, since surfaceCreated prepares the
        // player straight away.
        this.surfaceView = surfaceView;
        this.surfaceView.getHolder().addCallback(shCallback);
        this.surfaceView.setVisibility(View.VISIBLE);
    }

    public void reset() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }

    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void destroy() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        context = null;
        surfaceView = null;
    }

    public boolean isCurrentMedia(Uri uri) {
        // True only while the player is playing and its source is uri.
        return mediaPlayer.isPlaying() && mediaUri.equals(uri);
    }

    private void init() {
        // Playback starts as soon as asynchronous preparation finishes, with no extra call from
        // the page.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onMediaStop();
            }
        });

        shCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //绑定
                mediaPlayer.setDisplay(holder);
                mediaPlayer.prepareAsync();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The listener hears of the loss before the player stops; reset returns the player
                // to idle so the next setDataSourceAndSurfaceView can set a source.
                if (listener != null) {
                    listener.onSurfaceDestroyed();
                }
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                }
            }
        };
    }

    public interface OnMediaStateChangedListener {
        void onMediaStop();
        void onSurfaceDestroyed();
    }
}
