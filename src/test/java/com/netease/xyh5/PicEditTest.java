package com.netease.xyh5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.ntunisdk.piclib.PicLibActivity;
import com.netease.ntunisdk.piclib.camera.CameraActivity;
import com.netease.ntunisdk.piclib.view.MatrixImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The pic_edit plugin as the game calls it: ntExtendFunc with channel pic_edit, and saveAlbum. */
public class PicEditTest extends ClientTestBase {

    @Test
    public void validationAnswersBadParametersWithoutOpening() throws Exception {
        String[][] cases = {
                {"{\"methodId\":\"openAlbum\",\"imageFormat\":\"gif\"}", "unsupported image format"},
                {"{\"methodId\":\"openAlbum\",\"quality\":6}", "quality is out of range"},
                {"{\"methodId\":\"openCamera\",\"clipRatio\":\"16:9:1\"}", "invalid clipRatio"},
                {"{\"methodId\":\"openAlbum\",\"videoMaxSelectDuration\":0}", "invalid videoMaxSelectDuration"},
                {"{\"methodId\":\"openAlbum\",\"videoMaxSelectSize\":-1}", "invalid videoMaxSelectSize"},
                {"{\"methodId\":\"editImage\",\"path\":\"/no/such.png\"}", "path does not exist"},
                {"{\"methodId\":\"saveAlbum\",\"type\":\"image\",\"path\":\"/no/such.png\"}", "path does not exist"},
                {"{\"methodId\":\"saveAlbum\",\"type\":\"gif\",\"path\":\"/\"}", "check the media type"},
        };
        for (String[] c : cases) {
            JSONObject reply = ntExtendFunc(new JSONObject(c[0]).put("channel", "pic_edit").toString());
            assertEquals(c[0], 2, reply.getInt("result"));
            assertEquals(c[1], reply.getString("msg"));
        }
        assertEquals(null, shadowOf(client).getNextStartedActivity());
        // An empty methodId is no setLanguage, and another channel's call is not taken.
        assertEquals(null, ntExtendFunc("{\"channel\":\"pic_edit\",\"methodId\":\"\",\"quality\":9}"));
        assertEquals(null, ntExtendFunc("{\"channel\":\"other\",\"methodId\":\"openAlbum\",\"quality\":9}").optString("msg", null));
    }

    private Intent started;

    /** Runs the activity the plugin started. */
    private PicLibActivity open(String json) throws Exception {
        ntExtendFunc(json);
        started = shadowOf(client).getNextStartedActivityForResult().intent;
        assertEquals(PicLibActivity.class.getName(), started.getComponent().getClassName());
        PicLibActivity activity = Robolectric.buildActivity(PicLibActivity.class, started).setup().get();
        idle();
        return activity;
    }

    /** Waits up to 10 s for the activity to finish, then hands its result back the way the host does. */
    private JSONObject reply(Activity activity) throws Exception {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(activity.isFinishing());
        shadowOf(client).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
        return new JSONObject(event("onSdkExtendFuncCall"));
    }

    private View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void openAlbumShowsTheGridAndAnswersCancelWhenClosed() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"language\":\"EN\"}");
        assertNotNull(view(activity, "rv_us_pic_lib_local_media"));
        activity.onBackPressed();
        JSONObject reply = reply(activity);
        assertEquals(0, reply.getInt("result"));
        assertEquals("cancel", reply.getString("msg"));
    }

    @Test
    public void setLanguageThenRefusingTheKitsPromptClosesThePickerWithCancel() throws Exception {
        assertEquals(null, ntExtendFunc("{\"channel\":\"pic_edit\",\"methodId\":\"setLanguage\",\"language\":\"FR\"}"));
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"type\":\"image\"}");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = prompt.findViewById(android.R.id.message);
        assertEquals("L'autorisation de lire les photos et vidéos est nécessaire pour ouvrir l'album", message.getText().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("code", 0));
        JSONObject reply = reply(activity);
        assertEquals(0, reply.getInt("result"));
        assertEquals("cancel", reply.getString("msg"));
    }

    @Test
    public void openCameraStartsTheCameraAppOrTheInAppCameraAndAnswersCancel() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openCamera\",\"type\":\"image\"}");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().matches("content://com.netease.xyh5.piclib.OtherWayFileProvider/.*/IMG_\\d+\\.jpg"));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        JSONObject reply = reply(activity);
        assertEquals(0, reply.getInt("result"));
        assertEquals("cancel", reply.getString("msg"));
        // Asked for the in-app camera: the device's back camera streams to its viewfinder; back cancels.
        activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openCamera\",\"type\":\"image\",\"useCustomCamera\":true}");
        Intent custom = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), custom.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, custom).setup().get();
        idle();
        assertEquals(Color.DKGRAY, ((ColorDrawable) view(camera, "pv_uni_piclib_viewfinder").getBackground()).getColor());
        camera.onBackPressed();
        shadowOf(activity).receiveResult(custom, shadowOf(camera).getResultCode(), null);
        reply = reply(activity);
        assertEquals(0, reply.getInt("result"));
        assertTrue(reply.getBoolean("useCustomCamera"));
    }

    @Test
    public void editImageReturnsTheEditedFile() throws Exception {
        File image = png(new File(client.getCacheDir(), "pic.png"));
        PicLibActivity activity = open(new JSONObject().put("channel", "pic_edit").put("methodId", "editImage")
                .put("path", image.getPath()).put("name", "pic.png").toString());
        FrameLayout container = (FrameLayout) view(activity, "fl_us_pic_lib_edit_image_recreate_container");
        MatrixImageView canvas = (MatrixImageView) container.getChildAt(0);
        for (int i = 0; i < 200 && canvas.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view(activity, "iv_us_pic_lib_edit_command_graffiti").performClick();
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 30, y + 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 30, y + 20, 0));
        view(activity, "bt_us_pic_lib_edit_complete").performClick();
        JSONObject reply = reply(activity);
        JSONObject item = reply.getJSONArray("data").getJSONObject(0);
        assertEquals(reply.toString(), 1, reply.getInt("result"));
        assertTrue(item.getString("path"), item.getString("path").matches(".*/uni_sdk_pic_edit_cache/pic_edited_\\d+\\w*\\.png"));
        assertTrue(item.getString("uri").startsWith("content://com.netease.xyh5.piclib.OtherWayFileProvider/"));
        assertNotNull(BitmapFactory.decodeFile(item.getString("path")));
    }

    private static File png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** An MP4 of 2.5 s at 320x240: ftyp, then moov holding mvhd and one track's tkhd. */
    private static File mp4(File file) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(16 + 8 + 108 + 8 + 92);
        b.putInt(16).put("ftypisom".getBytes()).putInt(0x200);
        b.putInt(8 + 108 + 8 + 92).put("moov".getBytes());
        b.putInt(108).put("mvhd".getBytes()).position(b.position() + 12);
        b.putInt(1000).putInt(2500).position(b.position() + 80);
        b.putInt(8 + 92).put("trak".getBytes()).putInt(92).put("tkhd".getBytes()).position(b.position() + 76);
        b.putInt(320 << 16).putInt(240 << 16);
        Files.write(file.toPath(), b.array());
        return file;
    }

    @Test
    public void saveAlbumPutsImageAndVideoIntoTheAlbum() throws Exception {
        File image = png(new File(client.getCacheDir(), "shot.png"));
        call("saveAlbum", new JSONArray().put(image.getPath()).put(0).toString());
        JSONObject item = awaitEvent("onSdkExtendFuncCall").getJSONArray("data").getJSONObject(0);
        assertEquals(item.toString(), 0, item.getInt("code"));
        assertTrue(item.getString("uri").startsWith("content://media/external/images/media/"));
        assertTrue(item.getString("path").matches(".*/Pictures/NtUniImage/\\d+_shot\\.png"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(item.getString("path")).toPath()));

        File video = mp4(new File(client.getCacheDir(), "clip.mp4"));
        GamePageConsole.PageShadow.events.clear();
        call("ntExtendFunc", new JSONArray().put(new JSONObject().put("channel", "pic_edit").put("methodId", "saveAlbum")
                .put("type", "video").put("path", video.getPath()).put("folder", "Game").toString()).toString());
        JSONObject reply = awaitEvent("onSdkExtendFuncCall");
        item = reply.getJSONArray("data").getJSONObject(0);
        assertEquals(reply.toString(), 1, reply.getInt("result"));
        assertEquals(1, reply.getInt("videoNum"));
        assertTrue(item.getString("uri").startsWith("content://media/external/video/media/"));
        assertTrue(item.getString("path").matches(".*/Movies/Game/\\d+_clip\\.mp4"));
        assertEquals(video.length(), new File(item.getString("path")).length());
    }
}
