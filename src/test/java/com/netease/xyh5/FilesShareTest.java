/*
 * Tests for saving images, copying files, picking a video cover frame and sharing, each through a
 * bridge call with a JSON-array argument string. Native graphics mode makes Bitmap encode and
 * decode real pixels, which the size and colour checks rely on. A refused save or copy returns an
 * empty JSON object, while a share reports result and a reason code in the shareResultCallBack
 * event.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Saving, copying and sharing files, and the video cover. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesShareTest extends ClientTestBase {
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private JSONObject share(String args) throws Exception {
        // Arguments beginning with an object go to ngShareWithArgs and plain arrays to ntShare;
        // both answer through the same event.
        call(args.startsWith("[{") ? "ngShareWithArgs" : "ntShare", args);
        return new JSONObject(event("shareResultCallBack"));
    }

    @Test
    public void savedImagesNeedStorageOutsideTheAppFolder() throws Exception {
        // A last argument of 1 writes into the app's own files folder under the exact name given,
        // with no permission needed.
        String inner = new JSONObject(call("ntSaveImg", "[\"" + PNG + "\",\"a.png\",100,1]")).getString("data");
        assertEquals(new File(client.getFilesDir(), "a.png").getAbsolutePath(), inner);
        assertEquals(1, BitmapFactory.decodeFile(inner).getWidth());

        // A last argument of 0 targets storage outside the app folder; without write-storage
        // permission the call returns {} and shows a message box.
        assertEquals("{}", call("ntSaveImg", "[\"" + PNG + "\",\"b\",100,0]"));
        assertTrue(event("msgBox").contains("#Y"));
        assertEquals("{}", call("getSavePath", "[0,0]"));

        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once permission is granted the save succeeds and the name without an extension gets
        // ".jpg" added.
        String outer = new JSONObject(call("ntSaveImg", "[\"" + PNG + "\",\"b\",100,0]")).getString("data");
        assertTrue(outer.endsWith("/b.jpg") && new File(outer).isFile());
        assertEquals(client.getExternalFilesDir(null) + "/", new JSONObject(call("getSavePath", "[0,0]")).getString("data"));
    }

    @Test
    public void copyStaysInTheExternalFolder() throws Exception {
        File src = new File(client.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The copy lands in the external files folder and takes the source's extension: "copy"
        // becomes copy.mp4, with all 3 bytes.
        String to = new JSONObject(call("copyFile", "[\"" + src + "\",\"copy\"]")).getString("data");
        assertEquals(new File(client.getExternalFilesDir(null), "copy.mp4").getAbsolutePath(), to);
        assertEquals(3, new File(to).length());
        // A target name containing "../" is refused with {}.
        assertEquals("{}", call("copyFile", "[\"" + src + "\",\"../escape\"]"));
    }

    /**
     * Each frame sits 2,000,000 µs (2 s) after the last within a 10000 ms video, and events are
     * cleared so awaitEvent returns this call's answer.
     */
    private JSONObject cover(String name, Bitmap... frames) throws Exception {
        File video = new File(client.getFilesDir(), name + ".mp4");
        video.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        for (int i = 0; i < frames.length; i++) {
            ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), i * 2000000L, frames[i]);
        }
        GamePageConsole.PageShadow.events.clear();
        call("getVideoCover", "[{\"video_path\":\"" + video + "\",\"image_path\":\"" + video + ".png\",\"mode\":0,\"scale\":0.5}]");
        return awaitEvent("onSdkExtendFuncCall");
    }

    private static Bitmap frame(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void videoCoverSkipsBlackFramesOnEveryCall() throws Exception {
        // A video with only black frames still yields a cover.
        assertTrue(cover("dark", frame(Color.BLACK)).getBoolean("result"));
        // Black then red frames give a red cover, and scale 0.5 turns the 8-pixel frame into a
        // 4-pixel image.
        JSONObject result = cover("lit", frame(Color.BLACK), frame(Color.RED));
        assertEquals("createVideoCover", result.getString("methodId"));
        assertTrue(result.getBoolean("result"));
        Bitmap saved = BitmapFactory.decodeFile(result.getString("path"));
        assertEquals(4, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(2, 2));
    }

    @Test
    public void shareChecksPlatformAndInputs() throws Exception {
        // An empty platform string still succeeds, with reason 1.
        JSONObject text = share("[\"TYPE_TEXT_ONLY\",101,\"d\",\"t\",\"x\",\"\"]");
        assertTrue(text.getBoolean("result"));
        assertEquals(1, text.getInt("reason"));

        // Share channel 105 with this platform string is refused.
        assertFalse(share("[\"TYPE_TEXT_ONLY\",105,\"d\",\"t\",\"x\",\"QQ\"]").getBoolean("result"));
        // An image path containing "../" is refused.
        assertFalse(share("[\"TYPE_IMAGE\",101,\"d\",\"t\",\"x\",\"../../a.png\",\"\",\"Weixin\"]").getBoolean("result"));
        // A thumbnail that is not a drawable in the app fails; the launcher icon succeeds with
        // reason 3.
        assertFalse(share("[\"TYPE_LINK\",101,\"d\",\"t\",\"x\",\"http://l\",\"no_thumb\",\"Weixin\"]").getBoolean("result"));
        JSONObject link = share("[\"TYPE_LINK\",101,\"d\",\"t\",\"x\",\"http://l\",\"ic_launcher\",\"Weixin\"]");
        assertTrue(link.getBoolean("result"));
        assertEquals(3, link.getInt("reason"));

        assertTrue(share("[{\"ShareChannel\":101},{\"Title\":\"t\",\"Platform\":\"Weixin\"}]").getBoolean("result"));
        // An argument object with an unknown key gives reason 4.
        assertEquals(4, share("[{\"ShareChannel\":101},{\"NoSuchKey\":\"t\"}]").getInt("reason"));
    }
}
