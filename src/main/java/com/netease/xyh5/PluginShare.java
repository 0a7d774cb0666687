/*
 * Builds ShareInfo objects from JSON sent by the page, passes them to SdkMgr.getInst().ntShare,
 * then reports a result through sendShareCallback. The text, image, link and video methods read
 * channel, desc, title and text from array positions 1 to 4 through getShareBaseInfo, then read
 * their own extra positions. doShareWithCustomParams instead fills fields by reflection. Image and
 * thumbnail paths built from page input are resolved against app storage and checked with
 * isInsideFolder before use. saveBase64str and saveBitmap write decoded images to app storage and
 * announce them to the media scanner. onCreate must run first, because it sets the activity and
 * the channel table.
 */
package com.netease.xyh5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginShare implements IPlugin {

    public final static String TAG = "share";
    private Activity activity = null;
    /**
     * Maps channel IDs 100 to 105 to platform names; 101 and 102 share one name, and so do 103 and
     * 104.
     */
    private Dictionary<Number, String> channelID2Plat = null;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

        this.activity = activity;
        channelID2Plat = new Hashtable<>();
        channelID2Plat.put(100, "Weibo");
        channelID2Plat.put(101, "Weixin");
        channelID2Plat.put(102, "Weixin");
        channelID2Plat.put(103, "Yixin");
        channelID2Plat.put(104, "Yixin");
        channelID2Plat.put(105, "QQ");
    }

    /**
     * Appends ".jpg" unless the name already contains ".jpg" or ".png" anywhere. For example "a"
     * becomes "<external>/a.jpg" and "a.png" stays "<external>/a.png"; the base is always the
     * external files directory.
     */
    private String getFileName(String imgPath){
        String targetFilePath = getFilePath(2);
        if(imgPath.contains(".jpg") || imgPath.contains(".png")) {
            return targetFilePath + imgPath;
        }
        return targetFilePath + imgPath + ".jpg";
    }

    /**
     * Same naming rule as getFileName, but against a base chosen by the caller.
     */
    private String getFileNameByPath(String imgPath, String targetFilePath){
        if(imgPath.contains(".jpg") || imgPath.contains(".png")) {
            return targetFilePath + imgPath;
        }
        return targetFilePath + imgPath + ".jpg";
    }

    /**
     * Canonical paths resolve ".." and symlinks, and the trailing separator stops "/files2/x" from
     * matching the base "/files". The folder itself and any IOException both count as outside.
     */
    private boolean isInsideFolder(String path, String folder) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    boolean hasPlatform(int channelId, String platName) {

        // A known channel ID overrides platName, and an unknown ID falls back to it; for example
        // hasPlatform(999, null) returns false without asking SdkMgr.
        String platStr = channelID2Plat.get(channelId);
        if (platStr != null) {
            platName = platStr;
        }
        if (platName == null) {
            return false;
        }

        return SdkMgr.getInst().ntHasPlatform(platName);
    }

    private Bitmap getShareThumbInner(String thumb) {
        Bitmap shareThumb;
        Options options = new Options();
        options.inScaled = false;
        // The name is first looked up as a drawable in the app package, and a resId of 0 sends it
        // to the file branch. inScaled false keeps the resource at its stored pixel size instead
        // of scaling it for screen density.
        int resId = activity.getResources().getIdentifier(thumb, "drawable", activity.getPackageName());
        FileInputStream fileIs = null;
        if (resId != 0) {
            shareThumb = BitmapFactory.decodeResource(activity.getResources(), resId, options);
        } else {
            try {
                String fullPath = getFileName(thumb);
                // A name that resolves outside the external files directory is handled like a
                // missing file, so the method returns null.
                if (!isInsideFolder(fullPath, getFilePath(2))) {
                    throw new FileNotFoundException(fullPath);
                }
                fileIs = new FileInputStream(fullPath);
                shareThumb = BitmapFactory.decodeStream(fileIs);
                fileIs.close();
            } catch (IOException e) {
                e.printStackTrace();
                shareThumb = null;
            }
        }
        return shareThumb;
    }

    public String getFilePath(int saveAble){
        // 1 selects the internal files directory, and every other value, including 0 and 2,
        // selects the external one.
        if(saveAble == 1) {
            return         activity.getFilesDir().getAbsolutePath() + "/";
        } else {
            return activity.getExternalFilesDir(null).getAbsolutePath() + "/";
        }
    }

    /**
     * Returns the target path, or null when writing failed. PNG is chosen only when the name
     * contains ".png", and JPEG otherwise.
     */
    private String saveBitmap(Bitmap bitmap, String imgPath, int quality, int saveAble){
        String targetFilePath = "";
        try {
            targetFilePath = getFilePath(saveAble);
            String baseFolder = targetFilePath;
            targetFilePath = getFileNameByPath(imgPath, targetFilePath);
            // Containment is checked before FileOutputStream creates the file, so a rejected name
            // never touches the disk.
            if (!isInsideFolder(targetFilePath, baseFolder)) {
                throw new FileNotFoundException(targetFilePath);
            }

            FileOutputStream out = new FileOutputStream(targetFilePath);
            CompressFormat compressFormat = CompressFormat.JPEG;
            // The format is picked by substring, as in getFileNameByPath; PNG is lossless and
            // ignores quality.
            if(targetFilePath.contains(".png")) {
                compressFormat = CompressFormat.PNG;
            }
            try {
                bitmap.compress(compressFormat, quality, out);
            } catch (RuntimeException e) {
                // A compress that throws deletes the partly written file before rethrowing, and
                // the finally closes the stream in both cases.
                new File(targetFilePath).delete();
                throw e;
            } finally {
                out.close();
            }

            // The scan broadcast makes the saved file visible to media apps; it is skipped when
            // anything earlier throws, and the method then returns null.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(targetFilePath));
            intent.setData(uri);
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            targetFilePath = null;
        }

        return targetFilePath;
    }

    private ShareInfo getShareBaseInfo(JSONArray args) {
        ShareInfo info = new ShareInfo();
        try {
            // Array layout: index 1 is the channel int, and 2, 3 and 4 are desc, title and text;
            // index 0 is not read. A missing or wrongly typed entry returns null, and callers then
            // return without any callback.
            info.setShareChannel(args.getInt(1));
            info.setDesc(args.getString(2));
            info.setTitle(args.getString(3));
            info.setText(args.getString(4));
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    void doShareText(JSONArray args) {
        ShareInfo info = getShareBaseInfo(args);
        if (info == null) {
            return;
        }

        info.setType("TYPE_TEXT_ONLY");
        SdkMgr.getInst().ntShare(info);
        // Success with reason 1 is sent as soon as ntShare returns, so it does not report how the
        // share itself ended.
        sendShareCallback(true, 1);
    }

    void doShareImg(JSONArray args) {
        Bitmap bitmap = null;
        try {
            ShareInfo info = getShareBaseInfo(args);
            if (info == null) {
                return;
            }

            // Index 5 holds the image name, resolved in the external directory; a name outside it
            // is reported as failure with reason 2.
            String imagePath = getFileName(args.getString(5));
            if (!isInsideFolder(imagePath, getFilePath(2))) {
                sendShareCallback(false, 2);
                return;
            }
            info.setImage(imagePath);

            // Only channel 103 takes a thumbnail from index 6, and if it cannot be loaded the
            // share is cancelled.
            if (args.getInt(1) == 103) {
                bitmap = getShareThumbInner(args.getString(6));
                if (bitmap == null) {
                    sendShareCallback(false, 2);
                    return;
                } else {
                    info.setShareThumb(bitmap);
                }
            }

            info.setType("TYPE_IMAGE");
            SdkMgr.getInst().ntShare(info);
            sendShareCallback(true, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The thumbnail is recycled after ntShare returns and also on the early returns.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    void doShareLink(JSONArray args) {
        Bitmap bitmap = null;
        try {
            ShareInfo info = getShareBaseInfo(args);
            if (info == null) {
                return;
            }
            // Link layout: index 5 is the URL and index 6 is the thumbnail name.
            String link = args.getString(5);
            info.setLink(link);

            String target = args.getString(6);
            bitmap = getShareThumbInner(target);
            if (bitmap != null) {
                // The 48x48 copy replaces the variable, so the finally block recycles the scaled
                // bitmap.
                bitmap = Bitmap.createScaledBitmap(bitmap, 48, 48, true);
            } else {
                sendShareCallback(false, 2);
                return;
            }

            // For channel 105 the scaled thumbnail is written with quality 100 to the external
            // directory (saveAble 0), and its path is passed as the image. getFileName rebuilds
            // the same path, because it uses the same directory and naming rule. The return value
            // of saveBitmap is not used, and containment is checked again here; other channels get
            // the bitmap itself.
            if (args.getInt(1) == 105) {
                saveBitmap(bitmap, target, 100, 0);
                String imagePath = getFileName(target);
                if (!isInsideFolder(imagePath, getFilePath(2))) {
                    sendShareCallback(false, 2);
                    return;
                }
                info.setImage(imagePath);
            } else {
                info.setShareThumb(bitmap);
            }

            info.setType("TYPE_LINK");
            SdkMgr.getInst().ntShare(info);
            sendShareCallback(true, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    void doShareVideo(JSONArray args) {
        ShareInfo info = getShareBaseInfo(args);
        if (info == null) {
            return;
        }

        try {
            // Index 5 is passed on as the video URL without checks.
            String videoUrl  = args.getString(5);
            info.setVideoUrl(videoUrl);
            info.setType("TYPE_VIDEO");
            SdkMgr.getInst().ntShare(info);
            sendShareCallback(true, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void doShareWithCustomParams(JSONObject intParams, JSONObject stringParams) {
        ShareInfo info = new ShareInfo();
        try {
            // Each intParams key calls set<Key>(int) on ShareInfo and each stringParams key calls
            // set<Key>(String), so {"ShareChannel":101} calls setShareChannel(101). The key
            // "Platform" is skipped. A missing setter, a wrong value type or a failed invoke stops
            // everything and reports false with reason 4, without calling ntShare.
            Iterator<String> keys = intParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String methodName = "set" + key;
                Method method = info.getClass().getMethod(methodName, int.class);
                Integer value = intParams.getInt(key);
                method.invoke(info, value);
            }

            keys = stringParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equals("Platform")) {
                    continue;
                }
                String methodName = "set" + key;
                Method method = info.getClass().getMethod(methodName, String.class);
                String value = stringParams.getString(key);
                method.invoke(info, value);
            }
            SdkMgr.getInst().ntShare(info);
            sendShareCallback(true, 2);
        } catch (Exception e) {
            sendShareCallback(false, 4);
            e.printStackTrace();
        }
    }

    public String saveBase64str(String base64str, String picname, int quality, int saveAble){
        String targetFilePath = null;
        Bitmap bitmap = null;
        try {
            // Expects data-URL text such as "data:image/png;base64,<payload>", where the piece
            // after the first comma is decoded. Input with no comma throws
            // ArrayIndexOutOfBoundsException, which is caught, and the method returns null.
            String imageDataBytes = base64str.split(",")[1];
            byte[] imageBytes = Base64.decode(imageDataBytes, Base64.DEFAULT);

            // decodeByteArray returns null for bytes it cannot decode; compress inside saveBitmap
            // then throws and is caught there, so the result is null.
            bitmap = BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);
            targetFilePath = saveBitmap(bitmap, picname, quality, saveAble);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(bitmap != null){
                bitmap.recycle();
            }
        }

        return targetFilePath;
    }

    /**
     * Sends shareResultCallBack with JSON such as {"result":true,"reason":3}. Reasons in use are 1
     * for text, 2 for image, video and custom shares and for most failures, 3 for link, and 4 for
     * a custom-parameter failure.
     */
    public void sendShareCallback(boolean result, int reason) {
        try {
            JSONObject data = new JSONObject();
            data.put("result", result);
            data.put("reason", reason);

            Client client = (Client) activity;
            PluginEgret pluginEgret = (PluginEgret) client.getPlugin("Egret");
            pluginEgret.sendToJS("shareResultCallBack", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }
}
