/*
 * Exercises the picture plugin end to end under Robolectric. Requests go in through ntExtendFunc
 * or saveAlbum, and the plugin starts PicLibActivity for a result. The test runs that activity and
 * every camera, picker or system activity it starts in turn, then reply hands the final result
 * back to the client so the answer can be read as an onSdkExtendFuncCall event. Media are put into
 * the device's media store first and found in the grid by name. Waits poll a view or state every
 * 50 ms for up to 10 s while idling the main looper, because loading, compression and saving run
 * off the main thread; open, reply and the recreate test share the started and controller fields.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager2.widget.ViewPager2;

import com.android.camera.Camera;
import com.android.documentsui.PickActivity;
import com.android.providers.media.MediaProvider;
import com.netease.ntunisdk.piclib.PicLibActivity;
import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.camera.CameraActivity;
import com.netease.ntunisdk.piclib.unit.TextUnit;
import com.netease.ntunisdk.piclib.view.MatrixImageView;
import com.netease.ntunisdk.piclib.view.PreviewImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The pic_edit plugin as the game calls it: ntExtendFunc with channel pic_edit, and saveAlbum. */
@Config(shadows = MediaDecoderShadow.class) // the device's media decoder, as the console has it
public class PicEditTest extends ClientTestBase {

    @Test
    public void validationAnswersBadParametersWithoutOpening() throws Exception {
        // Each row pairs a request with the msg its refusal must carry; every one is answered with
        // result 2 before any activity starts.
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
            // The channel is added here so the plugin takes each request.
            JSONObject reply = ntExtendFunc(new JSONObject(c[0]).put("channel", "pic_edit").toString());
            assertEquals(c[0], 2, reply.getInt("result"));
            assertEquals(c[1], reply.getString("msg"));
        }
        // None of the refused requests started an activity.
        assertEquals(null, shadowOf(client).getNextStartedActivity());
        // An empty methodId is no setLanguage, and another channel's call is not taken.
        assertEquals(null, ntExtendFunc("{\"channel\":\"pic_edit\",\"methodId\":\"\",\"quality\":9}"));
        // The other channel's reply still arrives but holds no msg, so optString falls back to
        // null.
        assertEquals(null, ntExtendFunc("{\"channel\":\"other\",\"methodId\":\"openAlbum\",\"quality\":9}").optString("msg", null));
    }

    /**
     * The intent of the latest open, kept so reply can answer against the same request.
     */
    private Intent started;
    /**
     * Kept from the latest open so a test can recreate the running picker.
     */
    private ActivityController<PicLibActivity> controller;

    /** Runs the activity the plugin started. */
    private PicLibActivity open(String json) throws Exception {
        // The plugin's start is read from the client's queue of activities started for result, so
        // a second open needs a second request.
        ntExtendFunc(json);
        started = shadowOf(client).getNextStartedActivityForResult().intent;
        assertEquals(PicLibActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and the controller is
        // stored before the first idle.
        PicLibActivity activity = (controller = Robolectric.buildActivity(PicLibActivity.class, started).setup()).get();
        idle();
        return activity;
    }

    /** Waits up to 10 s for the activity to finish, then hands its result back the way the host does. */
    private JSONObject reply(Activity activity) throws Exception {
        // 200 rounds of 50 ms make up the 10 s; if the activity is still running afterwards, the
        // next assertion fails.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(activity.isFinishing());
        // The result code and intent the activity set are delivered to the client against the
        // intent it started, as the framework does when a started activity ends.
        shadowOf(client).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
        return new JSONObject(event("onSdkExtendFuncCall"));
    }

    private View view(Activity activity, String id) {
        // Looks an id up by its resource name in the activity's own package, so ids can be named
        // as strings; a view that is not in the current layout gives null.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void openAlbumShowsTheGridAndAnswersCancelWhenClosed() throws Exception {
        // With both read permissions granted, the grid opens with no prompt in between.
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"language\":\"EN\"}");
        assertNotNull(view(activity, "rv_us_pic_lib_local_media"));
        // Back on the grid with nothing chosen ends the picker, and the plugin answers result 0
        // with "cancel".
        activity.onBackPressed();
        JSONObject reply = reply(activity);
        assertEquals(0, reply.getInt("result"));
        assertEquals("cancel", reply.getString("msg"));
    }

    @Test
    public void setLanguageThenRefusingTheKitsPromptClosesThePickerWithCancel() throws Exception {
        // setLanguage gives no reply and sets the language the next open uses, here French for the
        // prompt.
        assertEquals(null, ntExtendFunc("{\"channel\":\"pic_edit\",\"methodId\":\"setLanguage\",\"language\":\"FR\"}"));
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"type\":\"image\"}");
        // Without granted read permissions the picker opens with its own explanation dialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = prompt.findViewById(android.R.id.message);
        assertEquals("L'autorisation de lire les photos et vidéos est nécessaire pour ouvrir l'album", message.getText().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Refusing sets code -1 in the result intent before the picker finishes.
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("code", 0));
        JSONObject reply = reply(activity);
        assertEquals(0, reply.getInt("result"));
        assertEquals("cancel", reply.getString("msg"));
    }

    @Test
    public void openCameraStartsTheCameraAppOrTheInAppCameraAndAnswersCancel() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openCamera\",\"type\":\"image\"}");
        // The picker's first start is the system capture intent with a content URI for the shot.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output goes through the plugin's file provider under a name IMG_ plus digits plus
        // .jpg.
        assertTrue(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().matches("content://com.netease.xyh5.piclib.OtherWayFileProvider/.*/IMG_\\d+\\.jpg"));
        // A cancelled capture with no data ends the picker with cancel as well.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        JSONObject reply = reply(activity);
        assertEquals(0, reply.getInt("result"));
        assertEquals("cancel", reply.getString("msg"));
        // Asked for the in-app camera: the device's back camera streams to its viewfinder; back cancels.
        activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openCamera\",\"type\":\"image\",\"useCustomCamera\":true}");
        // useCustomCamera makes the picker start CameraActivity instead of the system intent.
        Intent custom = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), custom.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, custom).setup().get();
        idle();
        assertEquals(Color.DKGRAY, ((ColorDrawable) view(camera, "pv_uni_piclib_viewfinder").getBackground()).getColor());
        camera.onBackPressed();
        // The camera's own result code is passed back, with no data.
        shadowOf(activity).receiveResult(custom, shadowOf(camera).getResultCode(), null);
        reply = reply(activity);
        assertEquals(0, reply.getInt("result"));
        // The reply also echoes useCustomCamera as true.
        assertTrue(reply.getBoolean("useCustomCamera"));
    }

    @Test
    public void otherAppsPickIsCopiedInSelectedAndSent() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A 300x200 PNG in the album, so the grid has a row to wait on.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "d.png", "image/png", Files.readAllBytes(png(new File(client.getCacheDir(), "d.png"), 300, 200).toPath()));
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"type\":\"image\"}");
        // Waits until the grid has laid out its first row before the other-app button is used.
        item(activity, 0);
        view(activity, "iv_us_pic_lib_show_other").performClick();
        // The other-app button asks for any image through a content intent.
        Intent get = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", get.getType());
        // The picker gets its own copy of the intent, so the started record stays as it was.
        PickActivity picker = Robolectric.buildActivity(PickActivity.class, new Intent(get)).setup().get();
        // Choosing the first entry in the picker's list sets its result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(activity).receiveResult(get, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The send button reads "Done(1)" only once the pick has been copied in and selected,
        // which happens in the background.
        for (int i = 0; i < 200 && !"Done(1)".contentEquals(((TextView) view(activity, "bt_us_pic_lib_show_send")).getText()); i++) {
            Thread.sleep(50);
            idle();
        }
        view(activity, "bt_us_pic_lib_show_send").performClick();
        JSONObject item = reply(activity).getJSONArray("data").getJSONObject(0);
        // The copy is named pic_edit_other_temp_ plus digits plus .png.
        assertTrue(item.getString("path"), item.getString("path").matches(".*/pic_edit_other_temp_\\d+\\.png"));
        // Height 200 as the source had, so the copy is not scaled down.
        assertEquals(200, BitmapFactory.decodeFile(item.getString("path")).getHeight());
    }

    @Test
    public void forcedArabicMirrorsThePreviewWhichTapsToggleFullScreenAndIndonesianIsShown() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "e.png", "image/png", Files.readAllBytes(png(new File(client.getCacheDir(), "e.png"), 30, 20).toPath()));
        // Opening in Arabic turns the layout right to left.
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"type\":\"image\",\"language\":\"AR\"}");
        // A tap on the row's click area opens the preview rather than selecting the row.
        child(item(activity, 0), "v_us_pic_lib_click").performClick();
        idle();
        // The back arrow is flipped horizontally for right-to-left.
        assertEquals(-1f, view(activity, "iv_us_pic_lib_preview_return").getScaleX(), 0);
        assertEquals("تم", ((TextView) view(activity, "bt_us_pic_lib_preview_send")).getText().toString());
        // A tap on the page shows it full screen, another brings the bars back.
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            // A drag with no movement is a tap at (10, 10) on the preview page.
            drag(view(activity, "piv_us_pic_lib_preview_pager_show"), 10, 10, 0, 0);
            // 400 ms of main-loop time lets the tap's delayed handling run before the bars are
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(visibility, view(activity, "rl_us_pic_lib_preview_func").getVisibility());
        }
        // Finished by hand, with no result handed back, before a second open in Indonesian.
        activity.finish();
        activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"type\":\"image\",\"language\":\"ID\"}");
        // The send button takes its label once the grid has its row.
        item(activity, 0);
        assertEquals("Selesai", ((TextView) view(activity, "bt_us_pic_lib_show_send")).getText().toString());
    }

    @Test
    public void backDuringCompressionCancelsItAndDropsItsFilesThenClosesThePicker() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // 1600x1200 and saved as JPEG, since png() picks JPEG for a .jpg name.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "f.jpg", "image/jpeg", Files.readAllBytes(png(new File(client.getCacheDir(), "f.jpg"), 1600, 1200).toPath()));
        // Quality 1 with PNG output makes the send compress the image.
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"type\":\"image\",\"quality\":1,\"imageFormat\":\"png\"}");
        child(item(activity, 0), "fl_us_pic_lib_media_selected_click").performClick();
        view(activity, "bt_us_pic_lib_show_send").performClick();
        // Back is pressed only after the compression task has logged, so there is a running task
        // to cancel.
        assertNotNull(awaitLog("ScaleImageLoadTask", "localEntity.uri")); // back once the compression runs
        activity.onBackPressed();
        // This log line marks the cancelled task writing its output, which is then expected to be
        // deleted.
        assertNotNull(awaitLog("ExifRelative", "saveExif t")); // the cancelled task has written its file
        Thread.sleep(200);
        // Five seconds of main-loop time after a short real pause; the picker must still be open,
        // so the first back only cancelled the compression.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(!activity.isFinishing());
        File cache = new File(activity.getExternalCacheDir(), "uni_sdk_pic_edit_cache");
        // Counts the compressed copies named after f; they are removed by a background task, so
        // this polls for up to 10 s.
        for (int i = 0; i < 200 && cache.list((dir, name) -> name.startsWith("f_uni_sdk_thumb_")).length > 0; i++) {
            Thread.sleep(50); // deleted by a background task
        }
        assertEquals(0, cache.list((dir, name) -> name.startsWith("f_uni_sdk_thumb_")).length);
        // A second back, with no compression running, closes the picker.
        activity.onBackPressed();
        assertEquals(0, reply(activity).getInt("result"));
    }

    /** The device's camera app, started by the picker, takes its shot and hands it back. */
    private void shoot(Activity picker, String action) {
        // The picker must have started exactly the capture action the test expects.
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(action, capture.getAction());
        Camera camera = Robolectric.buildActivity(Camera.class, new Intent(capture)).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The camera's result code is handed back with no data intent.
        shadowOf(picker).receiveResult(capture, shadowOf(camera).getResultCode(), null);
    }

    /** Waits up to 10 s for the front page of the picker to show a view of that id. */
    private View await(Activity activity, String id) throws Exception {
        // Re-reads the view on each round because it may not exist yet; after 10 s it returns
        // whatever is there, possibly null, so a caller's performClick then fails.
        for (int i = 0; i < 200 && (view(activity, id) == null || !view(activity, id).isShown()); i++) {
            Thread.sleep(50);
            idle();
        }
        return view(activity, id);
    }

    @Test
    public void cameraAppVideoOverTheLimitIsRetakenThenPhotoAndVideoAreSent() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The 2 s limit applies to the camera's video; no type is given, so the picker lets the
        // user choose between photo and video.
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openCamera\",\"language\":\"EN\",\"videoMaxSelectDuration\":2}");
        // Item 1 of the choice, matched by the video capture action shoot expects.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shoot(activity, MediaStore.ACTION_VIDEO_CAPTURE);
        await(activity, "bt_us_pic_lib_preview_send");
        // The 3 s video exceeds the 2 s limit, so a toast refuses it while the preview is up.
        assertEquals("Only videos up to 2 seconds can be selected", ShadowToast.getTextOfLatestToast());
        // Back drops the 3 s video and asks again: a photo.
        activity.onBackPressed();
        idle();
        // Item 0 this time, the photo, checked by the image capture action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shoot(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        await(activity, "bt_us_pic_lib_preview_send").performClick();
        JSONObject item = reply(activity).getJSONArray("data").getJSONObject(0);
        assertEquals("image", item.getString("type"));
        // The photo is answered at height 960.
        assertEquals(960, BitmapFactory.decodeFile(item.getString("path")).getHeight());
        // Type video skips the photo or video choice and has no duration limit.
        activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openCamera\",\"type\":\"video\"}");
        shoot(activity, MediaStore.ACTION_VIDEO_CAPTURE);
        await(activity, "bt_us_pic_lib_preview_send").performClick();
        item = reply(activity).getJSONArray("data").getJSONObject(0);
        // The 3 s video passes unchanged here since no limit was set.
        assertEquals(item.toString(), 3, item.getInt("duration"));
        // The video is answered from the plugin's cache directory as VID_ plus digits plus .mp4.
        assertTrue(item.getString("path").matches(".*/uni_sdk_pic_edit_cache/VID_\\d+\\.mp4"));
        // A cover image 480 high comes with the video.
        assertEquals(480, BitmapFactory.decodeFile(item.getString("cover")).getHeight());
    }

    /** The in-app camera the picker started; a finger on its shutter held for ms (0: a tap), then its result handed back. */
    private CameraActivity shutter(PicLibActivity picker, boolean switchLens, long ms) throws Exception {
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f)); // Robolectric would run the shutter's 2 s countdown ring at once, moving its clock past the wall clock
        Intent custom = shadowOf(picker).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, custom).setup().get();
        idle();
        if (switchLens) {
            // Switching lenses changes the viewfinder's colour from DKGRAY to GRAY, which marks
            // the front lens.
            view(camera, "iv_uni_piclib_switch_front_back").performClick();
            idle();
            assertEquals(Color.GRAY, ((ColorDrawable) view(camera, "pv_uni_piclib_viewfinder").getBackground()).getColor());
        }
        View button = view(camera, "cmv_uni_piclib_catche_meida");
        // A press at (10, 10) on the shutter with the current uptime as both down and event time.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Each 100 ms step sleeps in real time and advances the main looper by the same amount, so
        // both clocks agree; 2000 ms makes 20 steps and 0 makes none, a tap.
        for (long t = 0; t < ms; t += 100) { // the camera times a recording by the wall clock, its limit by the main loop's
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Releasing the shutter ends the photo or recording.
        button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // The camera finishes on its own once its result is ready, polled for up to 10 s.
        for (int i = 0; i < 200 && !camera.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The camera's result code and intent go back to the picker that started it.
        shadowOf(picker).receiveResult(custom, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return camera;
    }

    @Test
    public void inAppCameraTakesAFrontPhotoAndAVideo() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Both record permissions granted and a 3 s limit, so a 2 s recording stays within it.
        String json = "{\"channel\":\"pic_edit\",\"methodId\":\"openCamera\",\"useCustomCamera\":true,\"videoMaxSelectDuration\":3}";
        PicLibActivity activity = open(json);
        // A tap after switching to the front lens takes a photo.
        shutter(activity, true, 0);
        await(activity, "bt_us_pic_lib_preview_send").performClick();
        JSONObject item = reply(activity).getJSONArray("data").getJSONObject(0);
        Bitmap photo = BitmapFactory.decodeFile(item.getString("path"));
        // The in-app photo is answered 1280 wide.
        assertEquals(item.toString(), 1280, photo.getWidth());
        assertEquals(0x88, Color.red(photo.getPixel(0, 0)), 8); // the front lens's frame
        // A second open of the same request reuses json, recording 2 s on the back lens.
        activity = open(json);
        CameraActivity camera = shutter(activity, false, 2000);
        AnimatorSet circles = ReflectionHelpers.getField(view(camera, "cmv_uni_piclib_catche_meida"), "animatorSet");
        assertEquals(4, circles.getChildAnimations().size()); // the release's shrink of both circles, not the press's growth too
        await(activity, "bt_us_pic_lib_preview_send").performClick();
        item = reply(activity).getJSONArray("data").getJSONObject(0);
        // Recorded for 2000 ms by both clocks, so the answer gives 2 s.
        assertEquals(item.toString(), 2, item.getInt("duration"));
        // In-app recordings are named VID_uni_pe_ plus digits plus .mp4.
        assertTrue(item.getString("path").matches(".*/VID_uni_pe_\\d+\\.mp4"));
        assertNotNull(BitmapFactory.decodeFile(item.getString("cover")));
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        // Down, two moves at half and full distance, then up, at times 0, 10, 20 and 30 ms; with
        // dx and dy both 0 this is a tap at (x, y).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Idles once after the whole gesture so its effects are visible to the caller.
        idle();
    }

    @Test
    public void editorDrawsMosaicsWritesAndCropsThenReturnsTheEditedFile() throws Exception {
        // A 400x300 picture so the 1:1 crop has a visible result of 300x300.
        File image = png(new File(client.getCacheDir(), "pic.png"), 400, 300);
        String json = new JSONObject().put("channel", "pic_edit").put("methodId", "editImage")
                .put("path", image.getPath()).put("name", "pic.png").put("clipRatio", "1:1").toString();
        // Back as soon as the picture shows, before the editor has fitted it, closes the editor.
        PicLibActivity activity = open(json);
        // Back comes right after the picture shows and before the 200 ms the later steps wait for
        // fitting, so the first editor closes with result 0.
        canvas(activity);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, reply(activity).getInt("result"));
        activity = open(json);
        MatrixImageView canvas = canvas(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The centre of the canvas; strokes below run 80 px across from 40 px left of it.
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        // Graffiti in red, undone; then in blue. Back leaves the graffiti tools, not the editor.
        view(activity, "iv_us_pic_lib_edit_command_graffiti").performClick();
        View colours = view(activity, "cmv_us_pic_lib_edit_draw_color_magazine");
        // A tap at 2.5/7 of the width hits the centre of the third of seven equal columns in the
        // palette.
        drag(colours, colours.getWidth() * 2.5f / 7, 5, 0, 0);
        drag(canvas, x - 40, y - 40, 80, 0);
        view(activity, "iv_us_pic_lib_edit_draw_revoke").performClick();
        // Undoing the only stroke leaves the graffiti history empty.
        assertTrue(canvas.isHistoryEmpty());
        // 5.5/7 is the centre of the sixth column, another colour for the kept stroke.
        drag(colours, colours.getWidth() * 5.5f / 7, 5, 0, 0);
        drag(canvas, x - 40, y - 40, 80, 0);
        activity.onBackPressed();
        idle();
        // State 0 after back means the graffiti tools are left, while the stroke stays in history.
        assertEquals(0, canvas.getState());
        assertTrue(!activity.isFinishing() && !canvas.isHistoryEmpty());
        // Mosaic, undone and drawn again.
        view(activity, "iv_us_pic_lib_edit_command_mosaic").performClick();
        drag(canvas, x - 40, y + 20, 80, 0);
        // Undo in mosaic mode removes its only stroke.
        view(activity, "iv_us_pic_lib_edit_mosaic_revoke").performClick();
        assertEquals(0, canvas.getMosaicHistory().size());
        drag(canvas, x - 40, y + 20, 80, 0);
        // Clicking the mosaic command again leaves mosaic mode before the text tool is used.
        view(activity, "iv_us_pic_lib_edit_command_mosaic").performClick();
        // A text, which a tap on it opens again for editing.
        view(activity, "iv_us_pic_lib_edit_command_edit_text").performClick();
        // The editor's text input is found as the first EditText in the window.
        EditText input = find(activity.getWindow().getDecorView(), EditText.class);
        ViewGroup column = (ViewGroup) input.getParent();
        input.setText("Hi");
        // The column's third child is a colour row; 3.5/7 taps the centre of its fourth column.
        drag(column.getChildAt(2), column.getChildAt(2).getWidth() * 3.5f / 7, 5, 0, 0);
        ((ViewGroup) column.getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertEquals(1, canvas.getTextUnitMap().size());
        // A tap on the text at the canvas centre reopens the input with the text as it was.
        drag(canvas, x, y, 0, 0);
        assertTrue(input.isShown());
        assertEquals("Hi", input.getText().toString());
        input.setText("Hey");
        ((ViewGroup) column.getChildAt(0)).getChildAt(1).performClick();
        idle();
        TextUnit text = (TextUnit) canvas.getTextUnitMap().keyAt(0);
        // Committing again edits the same unit in place, so the map still holds one entry.
        assertEquals(1, canvas.getTextUnitMap().size());
        assertEquals("Hey", text.getText());
        // The crop box of the 1:1 ratio, applied; done saves the edited copy.
        view(activity, "iv_us_pic_lib_edit_command_crop").performClick();
        // Applies the crop box that the 1:1 ratio set up.
        view(activity, "iv_us_pic_lib_edit_crop_done").performClick();
        idle();
        view(activity, "bt_us_pic_lib_edit_complete").performClick();
        JSONObject reply = reply(activity);
        JSONObject item = reply.getJSONArray("data").getJSONObject(0);
        assertEquals(reply.toString(), 1, reply.getInt("result"));
        // The edited copy goes to the plugin's cache as pic_edited_ plus digits, optionally more
        // word characters, plus .png.
        assertTrue(item.getString("path"), item.getString("path").matches(".*/uni_sdk_pic_edit_cache/pic_edited_\\d+\\w*\\.png"));
        assertTrue(item.getString("uri").startsWith("content://com.netease.xyh5.piclib.OtherWayFileProvider/"));
        Bitmap edited = BitmapFactory.decodeFile(item.getString("path"));
        assertEquals(300, edited.getWidth()); // the square of the 400x300 picture, at its own size
        assertEquals(300, edited.getHeight());
        // No open descriptor of this process resolves to the saved file, so it was closed after
        // writing.
        for (File fd : new File("/proc/self/fd").listFiles()) { // the saved file is closed
            assertTrue(!new File(item.getString("path")).getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }

    /** The editor's canvas, once it shows the picture (waiting up to 10 s). */
    private MatrixImageView canvas(Activity activity) throws Exception {
        // The canvas is the first child of the recreate container; it is looked up once, so after
        // a recreation a fresh call is needed.
        MatrixImageView canvas = (MatrixImageView) ((FrameLayout) view(activity, "fl_us_pic_lib_edit_image_recreate_container")).getChildAt(0);
        // Waits until the canvas has a drawable, which is set once the picture is loaded.
        for (int i = 0; i < 200 && canvas.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return canvas;
    }

    @Test
    public void editorRecreatedSendsTheEditedFileOnce() throws Exception {
        File image = png(new File(client.getCacheDir(), "re.png"));
        PicLibActivity activity = open(new JSONObject().put("channel", "pic_edit").put("methodId", "editImage")
                .put("path", image.getPath()).put("name", "re.png").toString());
        canvas(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The controller stored by open rebuilds the activity from scratch, as a configuration
        // change the activity does not handle itself would.
        activity = controller.recreate().get(); // as a change the screen does not handle itself does
        // The new instance's canvas, looked up again.
        canvas(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view(activity, "bt_us_pic_lib_edit_complete").performClick();
        JSONObject reply = reply(activity);
        assertEquals(reply.toString(), 1, reply.getInt("result"));
        // Exactly one item after the recreation, so the edit is answered once and not once per
        // instance.
        assertEquals(1, reply.getJSONArray("data").length());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking a view before its children, so the first match in layout order
        // wins, and null if none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Puts the file into the device's media store as an app writing it does: a pending row, its bytes, then published. */
    private Uri media(Uri table, String name, String mime, byte[] bytes) throws Exception {
        ContentValues row = new ContentValues();
        // Display name, type and a DCIM/Camera folder; the folder is why a file sent as it is ends
        // in /DCIM/Camera/ and its name.
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        row.put(MediaStore.MediaColumns.IS_PENDING, 1);
        // Inserted as pending, so the row is hidden until its bytes are written.
        Uri uri = client.getContentResolver().insert(table, row);
        try (OutputStream out = client.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
        // Only IS_PENDING is sent on the update, so the other columns are not rewritten.
        row.clear();
        row.put(MediaStore.MediaColumns.IS_PENDING, 0);
        client.getContentResolver().update(uri, row, null, null);
        return uri;
    }

    /** The grid's item at that position (laid out by then), waiting up to 10 s for the media to load. */
    private View item(Activity activity, int position) throws Exception {
        RecyclerView grid = (RecyclerView) view(activity, "rv_us_pic_lib_local_media");
        // A row exists only once the grid has loaded and laid it out, so this polls for up to 10
        // s.
        for (int i = 0; i < 200 && grid.findViewHolderForAdapterPosition(position) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // If the row never appears this throws on the null holder.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View child(View parent, String id) {
        // Like view, but searched within one row or item using its own context's package.
        return parent.findViewById(parent.getResources().getIdentifier(id, "id", parent.getContext().getPackageName()));
    }

    @Test
    public void albumSelectsUpToMaxNumRefusesLongVideosAndSendsTheSelection() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // 1600x1200 so quality 1 has to scale it down.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "image/jpeg", Files.readAllBytes(png(new File(client.getCacheDir(), "a.jpg"), 1600, 1200).toPath()));
        // A 2.5 s video, over the 2 s limit set below.
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "video/mp4", MediaProvider.mp4(2500, 320, 240));
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.png", "image/png", Files.readAllBytes(png(new File(client.getCacheDir(), "b.png"), 300, 200).toPath()));
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.png", "image/png", Files.readAllBytes(png(new File(client.getCacheDir(), "c.png"), 300, 200).toPath()));
        // maxNum 2 caps the selection; quality 1 and a 2 s video limit apply to the send.
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"language\":\"EN\",\"maxNum\":2,\"quality\":1,\"videoMaxSelectDuration\":2}");
        RecyclerView grid = (RecyclerView) view(activity, "rv_us_pic_lib_local_media");
        // Waiting for position 3 makes sure all four rows exist, since their order in the grid is
        // not assumed; positions are found by name instead.
        item(activity, 3);
        List<MediaInfoEntity> shown = ((SelNumBaseAdapter<?>) grid.getAdapter()).getData();
        View a = item(activity, indexOf(shown, "a.jpg")), b = item(activity, indexOf(shown, "b.png"));
        View c = item(activity, indexOf(shown, "c.png")), v = item(activity, indexOf(shown, "v.mp4"));
        // The row shows 00:02 for 2.5 s while the selection still refuses it as longer than 2 s.
        assertEquals("00:02", ((TextView) child(v, "tv_us_pic_lib_media_type_info")).getText().toString());
        child(v, "fl_us_pic_lib_media_selected_click").performClick();
        assertEquals("Only videos up to 2 seconds can be selected", ShadowToast.getTextOfLatestToast());
        // Selects b, a, then c; c would be the third and is refused by maxNum 2.
        for (View selected : new View[]{b, a, c}) {
            child(selected, "fl_us_pic_lib_media_selected_click").performClick();
            idle();
        }
        // Rows are fetched again, since selection may rebind them; the index shows the order of
        // selection.
        assertEquals("1", ((TextView) child(item(activity, indexOf(shown, "b.png")), "tv_us_pic_lib_media_selected_index")).getText().toString());
        assertEquals("2", ((TextView) child(item(activity, indexOf(shown, "a.jpg")), "tv_us_pic_lib_media_selected_index")).getText().toString());
        assertEquals("Done(2)", ((TextView) view(activity, "bt_us_pic_lib_show_send")).getText().toString());
        // The preview of the selection: its strip jumps to the second, which is dropped and taken again.
        view(activity, "tv_us_pic_lib_preview").performClick();
        idle();
        RecyclerView strip = (RecyclerView) view(activity, "rv_us_pic_lib_preview_list");
        // The strip's second entry is a, and tapping it moves the pager to page 1.
        child(strip.findViewHolderForAdapterPosition(1).itemView, "iv_us_pic_lib_preview_list_show").performClick();
        idle();
        assertEquals(1, ((ViewPager2) view(activity, "vp_us_pic_lib_preview_pager")).getCurrentItem());
        // Unselecting a on its page drops the count to one.
        view(activity, "fl_us_pic_lib_preview_pager_selected").performClick();
        idle();
        assertEquals("Done(1)", ((TextView) view(activity, "bt_us_pic_lib_preview_send")).getText().toString());
        int[] inserted = {-1};
        // Records where the strip inserts, to check where a's row comes back.
        strip.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        // Selecting a again restores it as the strip's second row, not appended elsewhere.
        view(activity, "fl_us_pic_lib_preview_pager_selected").performClick();
        idle();
        assertEquals(2, strip.getChildCount());
        assertEquals(1, inserted[0]); // the row taken again is the strip's second
        view(activity, "bt_us_pic_lib_preview_send").performClick();
        JSONObject reply = reply(activity);
        JSONArray data = reply.getJSONArray("data");
        assertEquals(reply.toString(), 2, reply.getInt("imageNum"));
        // b is sent from its place in the album.
        assertTrue(data.getJSONObject(0).getString("path").endsWith("/DCIM/Camera/b.png"));
        // a (1600x1200) is brought down to quality 1's 480 px short side, in cache.
        String path = data.getJSONObject(1).getString("path");
        assertTrue(path, path.matches(".*/uni_sdk_pic_edit_cache/a_uni_sdk_thumb_\\d+\\.jpg"));
        assertEquals(480, BitmapFactory.decodeFile(path).getHeight());
        assertTrue(data.getJSONObject(1).getString("uri").startsWith("content://com.netease.xyh5.piclib.OtherWayFileProvider/"));
    }

    @Test
    public void folderListShowsOneFoldersMediaWhoseVideoPlaysAndImageZooms() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "g.png", "image/png", Files.readAllBytes(png(new File(client.getCacheDir(), "g.png"), 300, 200).toPath()));
        // Saved as type 1 through saveAlbum, the video goes into the NtUniVideo folder that the
        // list shows below.
        call("saveAlbum", new JSONArray().put(mp4(new File(client.getCacheDir(), "w.mp4")).getPath()).put(1).toString());
        // Waits for the save's answer so the video is in the media store before the picker opens.
        awaitEvent("onSdkExtendFuncCall");
        PicLibActivity activity = open("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"language\":\"EN\"}");
        // Waits for the second row so both media are shown.
        item(activity, 1);
        // A double tap on the image's page zooms it in twice, another brings it back.
        RecyclerView grid = (RecyclerView) view(activity, "rv_us_pic_lib_local_media");
        View g = item(activity, indexOf(((SelNumBaseAdapter<?>) grid.getAdapter()).getData(), "g.png"));
        child(g, "v_us_pic_lib_click").performClick();
        idle();
        PreviewImageView page = (PreviewImageView) view(activity, "piv_us_pic_lib_preview_pager_show");
        for (int i = 0; i < 200 && page.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // The scale that fits the picture before any zoom.
        float fit = scale(page);
        // Each pass is a double tap at (100, 100): four events, each 50 ms after the last; the
        // first pass doubles the fitted scale, the second returns to it.
        for (float zoom : new float[]{2, 1}) {
            long t = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // t is read as the down time before t += 50 advances it to the event time.
                page.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, action, 100, 100, 0));
            }
            // Compared within 0.001 of the fitted scale times 2, then times 1.
            assertEquals(fit * zoom, scale(page), 0.001f);
        }
        activity.onBackPressed();
        // Runs main-loop tasks one at a time, at most 100, until g's row loses its adapter
        // position.
        for (int i = 0; i < 100 && grid.getChildViewHolder(g).getAdapterPosition() != RecyclerView.NO_POSITION; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the grid comes back and is reset
        }
        child(g, "fl_us_pic_lib_media_selected_click").performClick(); // a tap before its layout: ignored
        idle();
        // The folder panel: back closes it and keeps the album; NtUniVideo holds only the video.
        view(activity, "ll_us_pic_lib_choose_bucket").performClick();
        // Opening the folder panel plays a short animation, hence 400 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(!activity.isFinishing() && grid.isShown() && !view(activity, "rv_us_pic_lib_bucket").isShown());
        view(activity, "ll_us_pic_lib_choose_bucket").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView folders = (RecyclerView) view(activity, "rv_us_pic_lib_bucket");
        // Clicks the row named NtUniVideo among the folder rows that are laid out.
        for (int i = 0; i < folders.getChildCount(); i++) {
            if ("NtUniVideo".contentEquals(((TextView) child(folders.getChildAt(i), "tv_us_pic_lib_bucket_name")).getText())) {
                folders.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("NtUniVideo", ((TextView) view(activity, "tv_us_pic_lib_bucket_name_show")).getText().toString());
        // The folder holds only the saved video.
        assertEquals(1, grid.getAdapter().getItemCount());
        // Its preview plays the video on the surface, then shows the play button again when it ends.
        child(item(activity, 0), "v_us_pic_lib_click").performClick();
        idle();
        GamePageConsole.surfaces(activity.getWindow().getDecorView());
        // Play hides its button and shows the player surface.
        view(activity, "iv_us_pic_lib_preview_video_play").performClick();
        GamePageConsole.surfaces(activity.getWindow().getDecorView());
        idle();
        assertEquals(View.GONE, view(activity, "iv_us_pic_lib_preview_video_play").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "sv_us_pic_lib_preview_pager_player").getVisibility());
        // Three seconds of looper time run past the 2.5 s video's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, view(activity, "iv_us_pic_lib_preview_video_play").getVisibility());
    }

    private static float scale(PreviewImageView page) {
        // Reads the matrix's horizontal scale, which equals the zoom while there is no rotation or
        // skew.
        float[] values = new float[9];
        page.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static int indexOf(List<MediaInfoEntity> items, String name) {
        // The first item whose name matches, or -1 if none does.
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).name)) {
                return i;
            }
        }
        return -1;
    }

    private static File png(File file) throws Exception {
        // A small 40x30 picture for tests that need no particular size.
        return png(file, 40, 30);
    }

    private static File png(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB picture, written as JPEG for a .jpg name and as PNG otherwise, at
            // quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        }
        return file;
    }

    /** An MP4 of 2.5 s at 320x240, as the device's camera app writes one. */
    private static File mp4(File file) throws Exception {
        // The bytes come from MediaProvider.mp4 with the duration in ms and the size.
        Files.write(file.toPath(), MediaProvider.mp4(2500, 320, 240));
        return file;
    }

    @Test
    public void saveAlbumPutsImageAndVideoIntoTheAlbum() throws Exception {
        File image = png(new File(client.getCacheDir(), "shot.png"));
        // Type 0 saves an image.
        call("saveAlbum", new JSONArray().put(image.getPath()).put(0).toString());
        JSONObject item = awaitEvent("onSdkExtendFuncCall").getJSONArray("data").getJSONObject(0);
        assertEquals(item.toString(), 0, item.getInt("code"));
        assertTrue(item.getString("uri").startsWith("content://media/external/images/media/"));
        // Images go to Pictures/NtUniImage, named digits plus _ plus the file's own name.
        assertTrue(item.getString("path").matches(".*/Pictures/NtUniImage/\\d+_shot\\.png"));
        // Byte for byte the same, so the image is copied rather than re-encoded.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(item.getString("path")).toPath()));

        // A video and another image saved together: each request gets its own answer.
        File video = mp4(new File(client.getCacheDir(), "clip.mp4"));
        GamePageConsole.PageShadow.events.clear();
        // A video request through ntExtendFunc with folder "Game", sent right before another image
        // save so both run at once.
        call("ntExtendFunc", new JSONArray().put(new JSONObject().put("channel", "pic_edit").put("methodId", "saveAlbum")
                .put("type", "video").put("path", video.getPath()).put("folder", "Game").toString()).toString());
        call("saveAlbum", new JSONArray().put(image.getPath()).put(0).toString());
        List<JSONObject> answers = new ArrayList<>();
        // Rebuilds the list from all events on each round, so it is a fresh snapshot, until both
        // answers are in or 10 s pass.
        for (int i = 0; i < 200 && answers.size() < 2; i++) {
            Thread.sleep(50);
            idle();
            answers.clear();
            for (String[] event : GamePageConsole.PageShadow.events) {
                if (event[0].equals("onSdkExtendFuncCall")) {
                    answers.add(new JSONObject(event[1]));
                }
            }
        }
        // The two answers may come in either order, so each is picked by its type.
        JSONObject reply = answers.get(0).getString("type").equals("video") ? answers.get(0) : answers.get(1);
        JSONObject other = reply == answers.get(0) ? answers.get(1) : answers.get(0);
        assertEquals(other.toString(), "image", other.getString("type"));
        assertTrue(other.getJSONArray("data").getJSONObject(0).getString("path").matches(".*/Pictures/NtUniImage/\\d+_shot\\.png"));
        item = reply.getJSONArray("data").getJSONObject(0);
        assertEquals(reply.toString(), 1, reply.getInt("result"));
        assertEquals(1, reply.getInt("videoNum"));
        assertTrue(item.getString("uri").startsWith("content://media/external/video/media/"));
        // The video goes to Movies/Game, named digits plus _ plus its name.
        assertTrue(item.getString("path").matches(".*/Movies/Game/\\d+_clip\\.mp4"));
        // The same length as the source, so the whole file was copied.
        assertEquals(video.length(), new File(item.getString("path")).length());
    }
}
