/*
 * Plain holder that I18nManager.preGMStrings fills from localized resources: the image-pick
 * choices, permission prompts, alert button texts and image save results.
 */
package com.netease.unisdk.gmbridge5.data;

/** The GM page's texts in the language the game set. */
public class I18nInfo {
    public String mASButtonTitleLibrary;
    public String mASButtonTitleCamera;
    public String mSetPermissionInAppTip;
    public String mNeedRecordPermission;
    public String mFloatAlertOk;
    public String mFloatAlertCancel;
    public String mNeedCameraPermission;
    public String mNeedStoragePermission;
    public String mSaveImageSuccessTip;
    public String mSaveImageFailTip;
    public String mSetStoragePermissionInAppTip;
    public String mSetRecordPermissionInAppTip;
    public String mPermissionInAppTip;
}
