/*
 * Acts as a unisdk channel that saves a file to the device album and opens a picker, camera or
 * image editor, all driven by JSON commands passed to extendFunc. Each reply reuses the request
 * JSON: fields such as result, platform, counts, msg and data are added, and the object goes back
 * through extendFuncCall. The code uses result 1 for success, 2 for an error and 0 for a cancel. A
 * save that needs a storage prompt keeps its request in the saved* fields until extendFunc
 * receives the requestPermission answer. A picker or editor launch keeps its request in jsonCache
 * until sdkOnActivityResult sees the matching request code.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.piclib.PicLibActivity;
import com.netease.ntunisdk.piclib.camera.RequestCallbackListener;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.PermissionManager;
import com.netease.ntunisdk.piclib.utils.PermissionRequest;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注：针对unisdk设计的通道（提供图片和视频的保存、选择和编辑功能，并可通过语言接口适配游戏语言）：
 * 调用unisdk manager的extendFunc可能需要在基类SdkBase.myCtx挂载activity
 */
public class SdkPicEdit extends SdkBase {
    private static final String TAG = "SdkPicEdit";
    private static final String CHANNEL = "pic_edit";
    private static final String VERSION = "1.6.0";
    private static final String UNI_VERSION = "1.6.0";
    /**
     * Request code for launching PicLibActivity. Its absolute value is masked to the low 16 bits,
     * so it stays within 0..65535, and sdkOnActivityResult only handles results that carry it.
     */
    private static final int REQ_CODE = Math.abs(-899931846) & 0xFFFF;
    /**
     * Masked the same way. extendFunc compares it with the requestCode of a requestPermission
     * message, which separates the storage-write prompt started by saveMedia2Album from prompts
     * that other RequestCallbackListener instances wait on.
     */
    private static final int REQUEST_QUERY_WRITE = Math.abs(147581669) & 0xFFFF;
    /**
     * Request JSON of the latest picker or editor launch. sdkOnActivityResult writes the reply
     * fields into this same object, so a newer launch replaces it before an older result arrives.
     */
    private JSONObject jsonCache;
    /**
     * Set by a setLanguage message. When it is non-empty it overrides the LANGUAGE_CODE property
     * in both the save path and the launch path.
     */
    private String languageFromUniExtendFunc;
    /**
     * Language that picEditContext was last built for. saveMedia2Album compares against it so the
     * string cache and context are rebuilt only when the language changes.
     */
    private String lastLanguage;
    /**
     * noWritePermission2Save and handleSaving read this field. Both expect saveMedia2Album to have
     * set it before the permission answer comes in.
     */
    private JSONObject savedJsonInput;
    private ConstLegacy.MediaType savedMediaType;
    private String savedPath;
    /**
     * Album subfolder passed to insertMedia2Album. It is null when the request gives a blank value
     * or one that starts with "/".
     */
    private String folder;
    /**
     * Context whose configuration carries the chosen locale, used for the prompt strings. It stays
     * null until a language resolves, and until then myCtx is used instead.
     */
    private Context picEditContext;
    /**
     * Accepted imageFormat values. The lookup is case-sensitive, so "PNG" is rejected and "png"
     * passes.
     */
    private static final HashSet<String> imageFormatSet = new HashSet<>(Arrays.asList("png", "jpeg", "jpg"));

    /**
     * Registers three feature flags with the base class, one of them keyed by the channel name.
     */
    public SdkPicEdit(Context ctx){
        super(ctx);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature(CHANNEL, true);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return UNI_VERSION;
    }

    /**
     * Reports success code 0 at once, since this channel needs no setup. A null listener is
     * skipped.
     */
    @Override
    public void init(OnFinishInitListener listener) {
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    /**
     * The account, order and logout hooks from here on are left empty, and the uid and session
     * getters return null.
     */
    @Override
    public void login() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void logout() {

    }

    /**
     * Malformed JSON is only logged, so the caller gets no reply. A methodId missing from the
     * request reads as "", which matches no case and does nothing.
     */
    @Override
    public void extendFunc(String jsonParam) {
        UniSdkUtils.d(TAG, "extendFunc json content: " + jsonParam);
        try {
            JSONObject jsonInput = new JSONObject(jsonParam);
            String methodId = jsonInput.optString("methodId");
            // setLanguage is checked before the channel filter, so it is stored even when the
            // message names another channel.
            if ("setLanguage".equals(methodId)) {
                languageFromUniExtendFunc = jsonInput.optString("language");
                return;
            }
            // A message without a channel field is treated as belonging to this channel. Only a
            // channel value that differs causes an early return.
            if (jsonInput.has("channel")) {
                String channel = jsonInput.optString("channel");
                if (!CHANNEL.equals(channel)) {
                    return;
                }
            }
            switch (methodId) {
                case "requestPermission":
                    // When the storage prompt is granted, the stored save runs. When it is denied,
                    // noWritePermission2Save sends a result 2 reply.
                    if (REQUEST_QUERY_WRITE == jsonInput.optInt("requestCode")) {
                        boolean permit = PermissionRequest.handleRequestResult(jsonInput);
                        if (permit) {
                            handleSaving();
                        } else {
                            noWritePermission2Save(2);
                        }
                    } else {
                        // UniExtendFuncHandler's listeners are RequestCallbackListener's.
                        RequestCallbackListener.notifyAllListener(jsonInput);
                    }
                    break;
                case "saveAlbum":
                    saveMedia2Album(jsonInput);
                    break;
                case "openCamera":
                case "openAlbum":
                    checkOpenAlbumOrCamera(jsonInput);
                    break;
                case "editImage":
                    checkEditImage(jsonInput);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks that the file exists before the shared parameter checks. Error replies go straight to
     * extendFuncCall with result 2 and skip the logging in callback.
     */
    private void checkEditImage(JSONObject jsonInput) throws JSONException {
        String path = jsonInput.optString("path");
        File file = new File(path);
        if (!file.exists()) {
            injectEditError(jsonInput, "path does not exist");
            extendFuncCall(jsonInput.toString());
            return;
        }
        if (checkParam(jsonInput)) return;
        toPicLibActivity(jsonInput);
    }

    /**
     * openCamera and openAlbum share one path. The methodId stays in the JSON that PicLibActivity
     * receives.
     */
    private void checkOpenAlbumOrCamera(JSONObject jsonInput) throws JSONException {
        if (checkParam(jsonInput)) return;
        toPicLibActivity(jsonInput);
    }

    /**
     * Returns true once it has already sent an error reply, and the caller must then stop. The
     * checks run in order and the first failure wins. For example, quality 7 fails with "quality
     * is out of range" before clipRatio is even read.
     */
    private boolean checkParam(JSONObject jsonInput) throws JSONException {
        String imageFormat = jsonInput.optString("imageFormat");
        if (!TextUtils.isEmpty(imageFormat) && !imageFormatSet.contains(imageFormat)) {
            injectEditError(jsonInput, "unsupported image format");
            extendFuncCall(jsonInput.toString());
            return true;
        }
        // A missing quality reads as 0 and passes, because the range check only rejects values
        // outside 0..5.
        int quality = jsonInput.optInt("quality");
        if (quality < 0 || quality > 5) {
            injectEditError(jsonInput, "quality is out of range");
            extendFuncCall(jsonInput.toString());
            return true;
        }
        String clipRatio = jsonInput.optString("clipRatio");
        if (!TextUtils.isEmpty(clipRatio)) {
            // "16:9" passes. "16:9:1" and "16:x" fail. Only parsing is checked, so "-1:2" or "0:0"
            // also pass.
            String[] parts = clipRatio.split(":");
            boolean clipRatioValid = false;
            if (parts.length == 2) {
                try {
                    Integer.parseInt(parts[0]);
                    Integer.parseInt(parts[1]);
                    clipRatioValid = true;
                } catch (Exception e) {
                    // 非整数比例视为无效
                }
            }
            if (!clipRatioValid) {
                injectEditError(jsonInput, "invalid clipRatio");
                extendFuncCall(jsonInput.toString());
                return true;
            }
        }
        // Defaults to 180 when the key is absent. A value of 0 or below is rejected.
        int maxSelectDuration = jsonInput.optInt("videoMaxSelectDuration", 180);
        if (maxSelectDuration < 1) {
            injectEditError(jsonInput, "invalid videoMaxSelectDuration");
            extendFuncCall(jsonInput.toString());
            return true;
        }
        // Zero passes here, and only negative sizes are rejected. An absent key defaults to 180.
        int videoMaxSelectSize = jsonInput.optInt("videoMaxSelectSize", 180);
        if (videoMaxSelectSize < 0) {
            injectEditError(jsonInput, "invalid videoMaxSelectSize");
            extendFuncCall(jsonInput.toString());
            return true;
        }

        return false;
    }

    /**
     * Marks the request failed with result 2. It writes fixed counts of allNum 1, imageNum 1 and
     * videoNum 0 whatever the request type was.
     */
    private void injectEditError(JSONObject jsonInput, String msg) throws JSONException {
        jsonInput.put("result", 2);
        jsonInput.put("platform", "android");
        jsonInput.put("allNum", 1);
        jsonInput.put("imageNum", 1);
        jsonInput.put("videoNum", 0);
        jsonInput.put("msg", msg);
    }

    /**
     * Builds the denial reply on the request stored by saveMedia2Album, with data code 8 and
     * result set to the argument, which extendFunc passes as 2. Here data is one object, while
     * handleSaving sends a one-element array. If building fails, result falls back to 2 with the
     * exception message, and a reply is sent either way.
     */
    private void noWritePermission2Save(int permit) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("code", 8);// no permission
            ret.put("complete", true);
            ret.put("index", 1);
            ret.put("error", "无写入权限");
            ret.put("success", false);
            savedJsonInput.put("data", ret);
            savedJsonInput.put("result", permit);
            savedJsonInput.put("platform", "android");
            savedJsonInput.put("allNum", 1);
            savedJsonInput.put("imageNum", 0);
            savedJsonInput.put("videoNum", 0);
            savedJsonInput.put("msg", "no permission");
        } catch (Exception e) {
            try {
                savedJsonInput.put("result", 2);
                savedJsonInput.putOpt("msg", e.getMessage());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        callback(savedJsonInput.toString());
    }

    private void saveMedia2Album(JSONObject jsonInput) {
        UniSdkUtils.d(TAG, "saveMedia2Album");
        String path = jsonInput.optString("path");
        String mediaTypeStr = jsonInput.optString("type");
        folder = jsonInput.optString("folder");
        // A blank value such as " " becomes null, and so does an absolute value such as
        // "/sdcard/x". A value like "Game" is kept.
        if ("".equals(folder.trim()) || folder.startsWith("/")) folder = null;
        // Only the exact strings "image" and "video" map to a type. Anything else stays null and
        // is rejected below.
        ConstLegacy.MediaType mediaType = null;
        if (mediaTypeStr.equals("image")) {
            mediaType = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
        } else if (mediaTypeStr.equals("video")) {
            mediaType = ConstLegacy.MediaType.VIDEO;
        }

        File sourceFile = new File(path);
        String language = null;
        // A setLanguage value overrides LANGUAGE_CODE. An unknown code still turns into "", which
        // is non-null, so it also counts as a language change below.
        String stdCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE", "");
        if(!TextUtils.isEmpty(stdCode)) {
            language = transformLanguage(stdCode);
        }
        if(!TextUtils.isEmpty(languageFromUniExtendFunc)) {
            language = transformLanguage(languageFromUniExtendFunc);
        }
        if (language != null && !language.equals(lastLanguage)) {
            // 1. 清除之前缓存的所有string资源
            ResUtil.clearStringCache();
            // 2. 更新缓存的context
            lastLanguage = language;
            Locale locale = OtherUtils.createLocal(language);
            // The copy keeps every other setting of the current configuration, so the rebuilt
            // context differs only in locale.
            Configuration configuration = new Configuration(myCtx.getResources().getConfiguration());
            configuration.setLocale(locale);
            picEditContext = myCtx.createConfigurationContext(configuration);
        }
        try {
            JSONObject jsonData = new JSONObject();
            // Existence is checked before the type, so a missing file with a bad type reports code
            // 5 with imageNum and videoNum both 0.
            if (!sourceFile.exists()) {
                jsonData.put("code", 5);//not exist
                jsonData.put("complete", true);
                jsonData.put("index", 1);
                jsonData.put("error", OtherUtils.parseErrorByCode(5));
                jsonData.put("success", false);
                jsonInput.put("data", jsonData);
                jsonInput.put("result", 2);
                jsonInput.put("msg", "path does not exist");
                jsonInput.put("platform", "android");
                jsonInput.put("allNum", 1);
                jsonInput.put("imageNum", mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE ? 1 : 0);
                jsonInput.put("videoNum", mediaType == ConstLegacy.MediaType.VIDEO ? 1 : 0);
                callback(jsonInput.toString());
                return;
            } else if (mediaType == null) {
                jsonData.put("code", 99);//code 不在描述范围内
                jsonData.put("complete", true);
                jsonData.put("index", 1);
                jsonData.put("error", "检查输入");
                jsonData.put("success", false);
                jsonInput.put("data", jsonData);
                jsonInput.put("result", 2);
                jsonInput.put("msg", "check the media type");
                jsonInput.put("platform", "android");
                jsonInput.put("allNum", 1);
                jsonInput.put("imageNum", 0);
                jsonInput.put("videoNum", 0);
                callback(jsonInput.toString());
                return;
            }
            // These fields carry the request across the asynchronous permission prompt to
            // handleSaving; a second save started during the prompt replaces them.
            savedMediaType = mediaType;
            savedJsonInput = jsonInput;
            savedPath = path;

            // Saves at once when PermissionManager reports the newer permission model or write
            // access is already granted. Otherwise it shows a prompt, and the answer later comes
            // to extendFunc as a requestPermission message.
            if (PermissionManager.useTiramisuPermissions(myCtx) || OtherUtils.checkPermission(myCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                handleSaving();
            } else {
                UniSdkUtils.d(TAG, "saveMedia2Album -> no permission");

                // Host properties override the localized default texts. Those defaults come from
                // picEditContext when a language was resolved, otherwise from myCtx.
                String needPermissionMassage = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_W_PERMISSION_TIPS",
                        ResUtil.getString(picEditContext == null ? myCtx : picEditContext, "picedit_need_permission_of_storage_write"));
                String gotIt = ResUtil.getString(picEditContext == null ? myCtx : picEditContext, "picedit_got_it");
                String cancel = ResUtil.getString(picEditContext == null ? myCtx : picEditContext, "picedit_cancel");
                String rejectPermissionMassage = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REJECT_W_PERMISSION_TIPS",
                        ResUtil.getString(picEditContext == null ? myCtx : picEditContext, "picedit_reject_permission_of_storage_write_tip"));

                // REQUEST_QUERY_WRITE is the code extendFunc checks to send the answer back to
                // handleSaving or noWritePermission2Save.
                PermissionRequest.requestPermission(null, REQUEST_QUERY_WRITE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, gotIt, cancel, needPermissionMassage, rejectPermissionMassage);
            }
        } catch (Exception e) {
            try {
                jsonInput.put("result", 2);
                jsonInput.putOpt("msg", e.getMessage());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            callback(jsonInput.toString());
        }
    }

    /**
     * Inserts the file into the album on a background thread, then posts the reply to the UI
     * thread, which requires myCtx to be an Activity. A null media info becomes code 6, result 2
     * and "failed to save media". Otherwise it is code 0 and result 1 with the path and uri.
     */
    private void handleSaving() {
        UniSdkUtils.d(TAG, "handleSaving ->");
        // The thread keeps this request's values: a save started meanwhile replaces the fields.
        final JSONObject savedJsonInput = this.savedJsonInput;
        final String savedPath = this.savedPath;
        final ConstLegacy.MediaType savedMediaType = this.savedMediaType;
        final String folder = this.folder;
        new Thread(() -> {
            try {
                int code = 0;//请求成功
                MediaInfoEntity mediaInfo = null;
                JSONObject jsonData = new JSONObject();
                ThreadUtils.MediaRelative mediaRelative = new ThreadUtils.MediaRelative();
                mediaInfo = mediaRelative.insertMedia2Album(myCtx, savedPath, savedMediaType, folder);
                Uri contentUri = null;
                String path = null;
                if (mediaInfo != null) {
                    path = mediaInfo.absolutePath;
                    contentUri = mediaInfo.uri;
                } else {
                    code = 6;
                }
                jsonData.put("code", code);
                jsonData.put("complete", true);
                jsonData.put("index", 1);
                jsonData.put("path", path);
                // A null value removes the key from a JSONObject, so a failed save sends no path
                // or uri keys.
                jsonData.put("uri", contentUri);
                if (code == 0) {
                    jsonData.put("success", true);
                } else {
                    jsonData.put("success", false);
                    jsonData.put("error", OtherUtils.parseErrorByCode(code));
                }
                JSONArray dataArray = new JSONArray();
                dataArray.put(jsonData);
                // data is a one-element array so it matches the per-item list format built in
                // sdkOnActivityResult.
                savedJsonInput.put("data", dataArray);
                savedJsonInput.put("result", code == 0 ? 1 : 2);
                if (code != 0) {
                    savedJsonInput.put("msg", "failed to save media");
                }
                savedJsonInput.put("platform", "android");
                savedJsonInput.put("allNum", 1);
                savedJsonInput.put("imageNum", savedMediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE ? 1 : 0);
                savedJsonInput.put("videoNum", savedMediaType == ConstLegacy.MediaType.VIDEO ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    savedJsonInput.put("result", 2);
                    savedJsonInput.putOpt("msg", e.getMessage());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            ((Activity) myCtx).runOnUiThread(() -> {
                callback(savedJsonInput.toString());//调用extendFuncCall，触发cb执行
            });
        }).start();
    }

    /**
     * Language precedence is the request's own language, then setLanguage, then LANGUAGE_CODE. The
     * request value is passed as given, without transformLanguage. The whole request goes to the
     * activity as the json extra.
     */
    private void toPicLibActivity(JSONObject jsonInput) {
        UniSdkUtils.d(TAG, "toPicLibActivity");
        jsonCache = jsonInput;
        String language = SdkMgr.getInst().getPropStr("LANGUAGE_CODE", "");
        String sdkLanguage = null;
        if (!TextUtils.isEmpty(language)) {
            sdkLanguage = transformLanguage(language);
        }
        if (!TextUtils.isEmpty(languageFromUniExtendFunc)) {
            sdkLanguage = transformLanguage(languageFromUniExtendFunc);
        }
        String jsonLanguage = jsonInput.optString("language");
        // This is a static setter, so it is set before the launch and stays shared by later
        // launches until it is set again.
        PicLibActivity.setLanguage(TextUtils.isEmpty(jsonLanguage) ? sdkLanguage : jsonLanguage);
        Intent intent = new Intent(myCtx, PicLibActivity.class);
        intent.putExtra("json", jsonInput.toString());
        HookManager.startActivityForResult((Activity) myCtx, intent, REQ_CODE);
    }

    /**
     * Handles only REQ_CODE results while a request is cached, and ignores everything else. A code
     * of -999 gives result 2, a code below 0 gives result 0 "cancel", and any other code builds
     * the item list. For example, with three items where one is a video and one has neither a uri
     * nor direct editing, the reply has result 1, allNum 3, videoNum 1 and imageNum 2.
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "sdkOnActivityResult " + requestCode + " " + resultCode);
        try {
            if (REQ_CODE == requestCode && PicLibActivity.RES_CODE == resultCode && jsonCache != null) {
                // When the extra is missing, the code reads as 0 and is handled as a normal
                // result.
                int code = data.getIntExtra("code", 0);// -999出错，<0取消，>=0正常
                if (code == -999) {
                    jsonCache.put("result", 2);
                    jsonCache.put("allNum", 0);
                    jsonCache.put("imageNum", 0);
                    jsonCache.put("videoNum", 0);
                    String msg = data.getStringExtra("error");
                    if (msg != null) jsonCache.put("msg", msg);
                    jsonCache.put("platform", "android");
                    callback(jsonCache.toString());
                    return;
                } else if (code < 0) {
                    jsonCache.put("result", 0);
                    jsonCache.put("allNum", 0);
                    jsonCache.put("imageNum", 0);
                    jsonCache.put("videoNum", 0);
                    jsonCache.put("platform", "android");
                    jsonCache.put("msg", "cancel");
                    callback(jsonCache.toString());
                    return;
                }
                //code >= 0, 业务结束的回调
                ArrayList<MediaInfoEntity> list = data.getParcelableArrayListExtra("result");
                if (list != null) {
                    int size = list.size();
                    JSONArray jsonArray = new JSONArray();
                    Iterator<MediaInfoEntity> it = list.iterator();
                    int videoCount = 0;
                    while (it.hasNext()) {
                        MediaInfoEntity mediaInfoEntity = it.next();
                        JSONObject jsonObject = new JSONObject();
                        // The item whose selectedIndex equals the list size is marked complete.
                        // With three items, only index 3 is.
                        jsonObject.put("complete", mediaInfoEntity.selectedIndex == list.size());
                        jsonObject.put("index", mediaInfoEntity.selectedIndex);
                        // An item counts as a success when it was edited directly or has a uri.
                        // Otherwise it gets code 4.
                        if (mediaInfoEntity.isDirectlyEdited || mediaInfoEntity.uri != null) {// 直接编辑的或有uri的视为成功
                            jsonObject.put("code", 0);
                            jsonObject.put("success", true);
                            jsonObject.put("uri", mediaInfoEntity.uri);
                            jsonObject.put("path", mediaInfoEntity.absolutePath);
                            if (mediaInfoEntity.mediaTypeString.equals("video")) {
                                videoCount++;
                                jsonObject.put("type", "video");
                                jsonObject.put("cover", mediaInfoEntity.cover);
                                // The duration is divided by 1000 and rounded up, so 1500 becomes
                                // 2 and 3000 stays 3.
                                jsonObject.put("duration", (int) Math.ceil((double) mediaInfoEntity.duration / 1000));
                            } else {
                                jsonObject.put("type", "image");
                            }
                        } else {
                            jsonObject.put("code", 4);
                            jsonObject.put("error", OtherUtils.parseErrorByCode(4));
                            jsonObject.put("success", false);
                        }
                        jsonArray.put(jsonObject);
                    }
                    // result is 1 even when some items failed. Each item's code and success fields
                    // carry its own outcome.
                    jsonCache.put("result", 1);
                    jsonCache.put("data", jsonArray);
                    jsonCache.put("allNum", size);
                    // Only successful videos increase videoCount, so failed items are counted as
                    // images.
                    jsonCache.put("imageNum", size - videoCount);
                    jsonCache.put("videoNum", videoCount);
                } else {
                    jsonCache.put("result", 2);
                    jsonCache.put("allNum", 0);
                    jsonCache.put("imageNum", 0);
                    jsonCache.put("videoNum", 0);
                    jsonCache.put("msg", "no result");
                }
                jsonCache.put("platform", "android");
                callback(jsonCache.toString());
            } else {
                // A plain RESULT_CANCELED from the activity is also reported as a cancel with
                // result 0.
                if (REQ_CODE == requestCode && Activity.RESULT_CANCELED == resultCode && jsonCache != null) {
                    jsonCache.put("result", 0);
                    jsonCache.put("platform", "android");
                    jsonCache.put("allNum", 0);
                    jsonCache.put("imageNum", 0);
                    jsonCache.put("videoNum", 0);
                    jsonCache.put("msg", "cancel");
                    callback(jsonCache.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "pic edit call back e: " + e.getMessage());
            try {
                jsonCache.put("result", 2);
                jsonCache.putOpt("msg", e.getMessage());
                callback(jsonCache.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
                UniSdkUtils.e(TAG, "pic edit call back e2: " + ex.getMessage());
            }
        }
    }

    /**
     * Logs the reply, then hands it to the base class's extendFuncCall.
     */
    private void callback(String json) {
        UniSdkUtils.d(TAG, "extendFuncCall s: " + json);
        extendFuncCall(json);
    }

    /**
     * Maps upper-case unisdk codes to language tags, and several codes share one tag, such as
     * ZH_HK, ZH_TW and ZH_HANT all giving "zh-Hant", or IN giving "id". The match is
     * case-sensitive, so "en" or an unknown code returns "".
     */
    private String transformLanguage(String language) {
        UniSdkUtils.d(TAG, "transformLanguage -> language: " + language);
        switch (language) {
            case "ZH_CN":
            case "ZH_HANS":
                return "zh-Hans";
            case "ZH_HK":
            case "ZH_TW":
            case "ZH_HANT":
                return "zh-Hant";
            case "EN":
                return "en";
            case "JA":
                return "ja";
            case "FR":
                return "fr";
            case "IN":
                return "id";
            case "KO":
                return "ko";
            case "RU":
                return "ru";
            case "ES":
            case "ES_EUR":
                return "es";
            case "AR":
                return "ar";
            case "DE":
                return "de";
            case "TH":
                return "th";
            case "TR":
                return "tr";
            case "PT_EUR":
            case "PT":
                return "pt";
            default:
                return "";
        }
    }
}
