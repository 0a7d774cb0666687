/*
 * Aliases the camera's callback listener and its callback interface without adding any members.
 */
package com.netease.ntunisdk.piclib.utils;

import com.netease.ntunisdk.piclib.camera.RequestCallbackListener;

/**
 * 与相机的 RequestCallbackListener 是同一个监听列表
 */
public class UniExtendFuncHandler extends RequestCallbackListener {

    public interface IExtendFuncListener extends RequestCallbackListener.OnRequestCallback {
    }
}
