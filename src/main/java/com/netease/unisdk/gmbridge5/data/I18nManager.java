package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.netease.unisdk.gmbridgelib.R;

import java.util.Locale;

/** Loads the GM page's texts in the language the game set; none while the game has set none. */
public class I18nManager {
    /**
     * Empty means unset; never null.
     */
    private static String sLanguage = "";
    private static I18nInfo sI18nInfo;

    /** lang: a language tag such as "en" or "zh-CN" ("zh_CN" is read alike). */
    public static void setLanguage(Context context, String lang) {
        sLanguage = lang == null ? "" : lang;
        // Texts are loaded on every set, not when the page asks for them.
        preGMStrings(context);
    }

    public static void preGMStrings(Context context) {
        if (TextUtils.isEmpty(sLanguage)) {
            sI18nInfo = null;
            return;
        }
        // A copy, so the app's own configuration keeps its locale.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        // Example: zh_CN becomes zh-CN, the form Locale.forLanguageTag reads.
        conf.setLocale(Locale.forLanguageTag(sLanguage.replace('_', '-')));
        Resources res = context.createConfigurationContext(conf).getResources();
        I18nInfo info = new I18nInfo();
        String[] items = res.getStringArray(R.array.uni_gm_img_pick_dlg_items);
        // The array needs at least two items: the library first, the camera second.
        info.mASButtonTitleLibrary = items[0];
        info.mASButtonTitleCamera = items[1];
        info.mSetPermissionInAppTip = res.getString(R.string.uni_gm_camera_permission_tip);
        info.mNeedRecordPermission = res.getString(R.string.uni_gm_need_record_permission);
        info.mFloatAlertOk = res.getString(R.string.uni_gm_permission_sure);
        info.mFloatAlertCancel = res.getString(R.string.uni_gm_permission_cancel);
        info.mNeedCameraPermission = res.getString(R.string.uni_gm_need_camera_permission);
        info.mNeedStoragePermission = res.getString(R.string.uni_gm_need_storage_permission);
        info.mSaveImageSuccessTip = res.getString(R.string.uni_gm_save_image_success_tip);
        info.mSaveImageFailTip = res.getString(R.string.uni_gm_save_image_fail_tip);
        info.mSetStoragePermissionInAppTip = res.getString(R.string.uni_gm_storage_permission_tip);
        info.mSetRecordPermissionInAppTip = res.getString(R.string.uni_gm_record_tip);
        info.mPermissionInAppTip = res.getString(R.string.uni_gm_permission_tip);
        // Set only after every text is read, so a failed read leaves the previous info in place.
        sI18nInfo = info;
    }

    /** Null while no language is set: the page then uses the app's own texts. */
    public static I18nInfo getI18nInfo() {
        return sI18nInfo;
    }
}
