package com.netease.xyh5;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件-语音. Records the player's voice ("start", then "stop" or "cancel") and plays voice clips
 * from a URL. The page hears onVoiceRecordResult {result, path, duration} and onVoicePlayResult
 * {result, url, lang}.
 */
public class PluginNgVoice implements IPlugin {
    public static final String TAG = "NgVoice";
    private Activity activity;
    private MediaRecorder recorder;
    private File recordFile;
    private long recordStart;
    private MediaPlayer player;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    public synchronized void doRecordCmd(String cmd) {
        if ("start".equals(cmd)) {
            stopRecorder();
            recordFile = new File(activity.getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(recordFile.getAbsolutePath());
                recorder.prepare();
                recorder.start();
                recordStart = System.currentTimeMillis();
            } catch (Exception e) {
                Log.e(TAG, "record start failed", e);
                stopRecorder();
                sendToJS("onVoiceRecordResult", false, "", 0);
            }
        } else if ("stop".equals(cmd) || "cancel".equals(cmd)) {
            if (recorder == null) {
                return;
            }
            boolean ok = stopRecorder() && "stop".equals(cmd);
            if (!ok) {
                recordFile.delete();
            }
            sendToJS("onVoiceRecordResult", ok, ok ? recordFile.getAbsolutePath() : "",
                    ok ? System.currentTimeMillis() - recordStart : 0);
        }
    }

    private boolean stopRecorder() {
        boolean ok = recorder != null;
        try {
            if (ok) {
                recorder.stop();
            }
        } catch (RuntimeException e) {
            ok = false;
        } finally {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
        return ok;
    }

    public synchronized void doVoiceCmd(final String url, final String langCode) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                sendPlayResult(true, url, langCode);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                sendPlayResult(false, url, langCode);
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "play failed: " + url, e);
            sendPlayResult(false, url, langCode);
        }
    }

    private void sendPlayResult(boolean ok, String url, String langCode) {
        try {
            egret().sendToJS("onVoicePlayResult", new JSONObject().put("result", ok).put("url", url).put("lang", langCode).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendToJS(String event, boolean ok, String path, long duration) {
        try {
            egret().sendToJS(event, new JSONObject().put("result", ok).put("path", path).put("duration", duration).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private PluginEgret egret() {
        return (PluginEgret) ((Client) activity).getPlugin("Egret");
    }

    @Override
    public String getName() {
        return TAG;
    }
}
