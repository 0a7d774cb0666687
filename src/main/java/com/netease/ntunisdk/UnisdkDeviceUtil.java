/*
 * Static helpers that get device identifiers and locale data by sending a JSON request with one
 * methodId to the "deviceInfo" module through ModulesManager, tagged with a fixed source name.
 * They return the module's string reply as is. Only getMobileModel reads locally, from
 * Build.MODEL.
 */
package com.netease.ntunisdk;

import android.content.SharedPreferences;
import android.os.Build;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UnisdkDeviceUtil {
	private static final String TAG = UnisdkDeviceUtil.class.getSimpleName();

	/**
	 * Sent as the caller name with every deviceInfo request below.
	 */
	private static final String source = "netease_one_pass";
	private static SharedPreferences sharedPreferences;

	public static String getUnisdkAndroidId() {
		UniSdkUtils.d(TAG,"getUnisdkAndroidId");
		JSONObject json = new JSONObject();
		try {
			json.put("methodId", "getUnisdkDeviceId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns whatever the module replies; this method adds no checks or defaults.
		return ModulesManager.getInst().extendFunc(source, "deviceInfo", json.toString());
	}
	// 获取IMEI
    public static String getMobileIMEI()
    {
		JSONObject json = new JSONObject();
		try {
			json.put("methodId", "getImei");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ModulesManager.getInst().extendFunc(source, "deviceInfo", json.toString());
	}

	// 获取MAC地址
	public static String getMacAddress() {

		JSONObject json = new JSONObject();
		try {
			json.put("methodId", "getMacAddress");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ModulesManager.getInst().extendFunc(source, "deviceInfo", json.toString());
	}

    // 获取ip地址
	public static String getLocalIpAddress() {

		JSONObject json = new JSONObject();
		try {
			json.put("methodId", "getLocalIpAddress");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ModulesManager.getInst().extendFunc(source, "deviceInfo", json.toString());
	}

	// 获取UDID
	public static String getUDID() {
		JSONObject json = new JSONObject();
		try {
			json.put("methodId", "getUDID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String extendFunc = ModulesManager.getInst().extendFunc(source, "deviceInfo", json.toString());
		// The identifier is written to the info log.
		UniSdkUtils.i(TAG,"getUDID: "+extendFunc);
		return extendFunc;
	}

	public static String getTimeZone() {
		JSONObject json = new JSONObject();
		try {
			json.put("methodId", "getTimeZone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String extendFunc = ModulesManager.getInst().extendFunc(source, "deviceInfo", json.toString());
		UniSdkUtils.i(TAG,"getTimeZone: "+extendFunc);
		return extendFunc;
	}

	public static String getAreaZone() {
		JSONObject json = new JSONObject();
		try {
			json.put("methodId", "getAreaZone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String extendFunc = ModulesManager.getInst().extendFunc(source, "deviceInfo", json.toString());
		UniSdkUtils.i(TAG,"getAreaZone: "+extendFunc);
		return extendFunc;
	}


	public static String getTransId() {
		JSONObject json = new JSONObject();
		try {
			json.put("methodId", "getTransId");
			// Here, unlike the other helpers, the module call sits inside the try, so any failure
			// it throws is caught and turned into an empty string; elsewhere only a JSONException
			// from put is caught.
			return ModulesManager.getInst().extendFunc(source, "deviceInfo", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 获取手机型号
	public static String getMobileModel() {
		return Build.MODEL;
	}
}
