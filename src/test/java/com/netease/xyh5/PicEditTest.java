package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.netease.ntunisdk.piclib.PicLibActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The pic_edit plugin as the game calls it: ntExtendFunc with channel pic_edit, and saveAlbum. */
public class PicEditTest extends ClientTestBase {

    private JSONObject ntExtend(String json) throws Exception {
        event("onSdkExtendFuncCall");
        GamePageConsole.PageShadow.events.clear();
        call("ntExtendFunc", new JSONArray().put(json).toString());
        return event("onSdkExtendFuncCall") == null ? null : new JSONObject(event("onSdkExtendFuncCall"));
    }

    @Test
    public void validationAnswersBadParametersWithoutOpening() throws Exception {
        String[][] cases = {
                {"{\"methodId\":\"openAlbum\",\"imageFormat\":\"gif\"}", "unsupported image format"},
                {"{\"methodId\":\"openAlbum\",\"quality\":6}", "quality is out of range"},
                {"{\"methodId\":\"openCamera\",\"clipRatio\":\"16:9:1\"}", "invalid clipRatio"},
                {"{\"methodId\":\"openAlbum\",\"videoMaxSelectDuration\":0}", "invalid videoMaxSelectDuration"},
                {"{\"methodId\":\"openAlbum\",\"videoMaxSelectSize\":-1}", "invalid videoMaxSelectSize"},
                {"{\"methodId\":\"editImage\",\"path\":\"/no/such.png\"}", "path does not exist"},
        };
        for (String[] c : cases) {
            JSONObject reply = ntExtend(new JSONObject(c[0]).put("channel", "pic_edit").toString());
            assertEquals(c[0], 2, reply.getInt("result"));
            assertEquals(c[1], reply.getString("msg"));
        }
        assertEquals(null, shadowOf(client).getNextStartedActivity());
        // An empty methodId is no setLanguage, and another channel's call is not taken.
        assertEquals(null, ntExtend("{\"channel\":\"pic_edit\",\"methodId\":\"\",\"quality\":9}"));
        assertEquals(null, ntExtend("{\"channel\":\"other\",\"methodId\":\"openAlbum\",\"quality\":9}").optString("msg", null));
    }

    /** Runs the activity the plugin started and hands its result back the way the host does. */
    private ActivityController<PicLibActivity> open(String json) throws Exception {
        GamePageConsole.PageShadow.events.clear();
        call("ntExtendFunc", new JSONArray().put(json).toString());
        Intent started = shadowOf(client).getNextStartedActivityForResult().intent;
        assertEquals(PicLibActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PicLibActivity> controller = Robolectric.buildActivity(PicLibActivity.class, started).setup();
        idle();
        return controller;
    }

    @Test
    public void openAlbumShowsTheGridAndAnswersCancelWhenClosed() throws Exception {
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ActivityController<PicLibActivity> controller = open("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"language\":\"EN\"}");
        PicLibActivity activity = controller.get();
        assertNotNull(activity.findViewById(activity.getResources().getIdentifier("rv_us_pic_lib_local_media", "id", activity.getPackageName())));
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
