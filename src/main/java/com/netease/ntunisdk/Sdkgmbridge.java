/*
 * Adapts a GM web-page bridge to the UniSDK channel lifecycle. init builds one GmBridge and wires
 * its token-request and web-close events back to the game as JSON through extendFuncCall. The game
 * drives the bridge through extendFunc messages keyed by "methodId". Static GmSettings are filled
 * from an ntSetGMProp message and then patched from SDK properties just before a page opens.
 * Replies meant for the web page go to the live GMWebviewActivity when one exists, otherwise
 * through the bridge's IPC manager. Pause, resume and exit reach the bridge only while the field
 * holds one.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.ITokenRequest;
import com.netease.unisdk.gmbridge5.IWebCloseListener;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.aidl.IPCBridgeManager;
import com.netease.unisdk.gmbridge5.data.I18nManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdkgmbridge extends SdkBase{
	
	private static final String TAG = "UniSDK gm_bridge";
	private static final String SDK_VERSION = "5.1.2";
	private static final String CHANNEL = "gmbridge";
	
	private GmBridge mGmBridge;
	
	public Sdkgmbridge(Context context) {
		super(context);
        setPropInt("INNER_MODE_SECOND_CHANNEL",1);
		setPropInt("INNER_MODE_NO_PAY",1);
	}

	@Override
	public void upLoadUserInfo() {
	}

	@Override
	public void init(OnFinishInitListener onFinishInitListener) {
		// The bridge and its listeners are created once, so a repeated init keeps them; strings
		// are still preloaded and success is still reported each time.
		if(null == mGmBridge) {
			mGmBridge = new GmBridge(myCtx);
			mGmBridge.setDebug(UniSdkUtils.isDebug);
			// When the bridge needs a token it asks the game with methodId genToken; the game
			// answers later through extendFunc with ntSetGenTokenResponse, which hands the
			// response to setGenTokenResponse.
			mGmBridge.setTokenRequest(new ITokenRequest(){
				@Override
				public void doRequest() {
					UniSdkUtils.d(TAG, "call TokenRequest");
					JSONObject json = new JSONObject();
					try {
						json.put("methodId", "genToken");
					} catch (JSONException e) {}
					extendFuncCall(json.toString());
				}
			});
			// Tells the game that the GM page closed by sending methodId onWebClose through the
			// same extendFuncCall channel.
			mGmBridge.setWebCloseListener(new IWebCloseListener(){
				@Override
				public void onWebClose() {
					JSONObject json = new JSONObject();
					try {
						json.put("methodId", "onWebClose");
					} catch (JSONException e) {}
					extendFuncCall(json.toString());
				}
			});
		}
		I18nManager.preGMStrings(myCtx);
		// Reports code 0 without checking anything.
		onFinishInitListener.finishInit(0);
	}
	
	@Override
	public void ntSetFloatBtnVisible(boolean visible){
		super.ntSetFloatBtnVisible(visible);
	}

	@Override
	public void exit() {
		
		UniSdkUtils.d(TAG, "exit");
		
		if (null != mGmBridge) {
			
			mGmBridge.destroy();
			// Clearing the field makes sdkOnResume and sdkOnPause skip the bridge, and lets a
			// later init build a fresh one.
			mGmBridge = null;
		}
	}

	@Override
	public void login() {
		//当前接口不调用login
	}

	@Override
	public void checkOrder(OrderInfo orderInfo) {
		//当前接口不调用checkOrder
	}

	@Override
	public void logout() {
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	protected String getUniSDKVersion() {
		// For example this yields "5.1.2(1)".
		return SDK_VERSION + "(1)";
	}

	@Override
	public void sdkOnResume() {
		if (null != mGmBridge) {
			mGmBridge.sdkOnResume();
		}
	}

	@Override
	public void sdkOnPause() {
		if (null != mGmBridge) {
			mGmBridge.sdkOnPause();
		}
	}

	@Override
	public void openManager() {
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
	protected void doSepcialConfigVal(JSONObject gameConfig) {
		// Only the GM_SCHEME_PFEFIX key is handled here; ntOpenGMPage later reads it back with
		// getPropStr.
		doConfigVal(gameConfig, "GM_SCHEME_PFEFIX");
	}
	
	@Override
	public void extendFunc(String msg) {
		UniSdkUtils.d(TAG, "extendFunc : "+msg);
		try{
			// Malformed JSON or a call made before init, while mGmBridge is null, throws and is
			// only logged by the catch at the end; an unknown methodId matches no branch and is
			// ignored.
			JSONObject json = new JSONObject(msg);
			String methodId = json.optString("methodId");
			if("ntSetGMProp".equals(methodId)) {
				initGmBridgeProp(json);
			}else if("ntSetRoleId".equals(methodId)) {
				String roleId = json.optString("roleId");
				mGmBridge.setRoleId(roleId);
			}else if("ntOpenGMPage".equals(methodId)) {
				
				// This only ever sets the flag to 1; a value other than "1" leaves whatever
				// GmSettings already holds.
				if("1".equals(SdkMgr.getInst().getPropStr("ENABLE_UNISDK_PERMISSION_TIPS"))) {
					GmSettings.ENABLE_UNISDK_PERMISSION_TIPS = 1;
				}
				GmSettings.UNISDK_PERMISSION_TIPS = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_TIPS");
				GmSettings.UNISDK_PERMISSION_TIPS2 = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_TIPS2");
				GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_RECORD_TIPS");
				
				GmSettings.USERAGENT_CHANNEL = SdkMgr.getInst().getChannel();
				GmSettings.GM_SCHEME_PFEFIX = getPropStr("GM_SCHEME_PFEFIX");
				
				//不显示转圈提示等待token请求回传
				int dontShow = SdkMgr.getInst().getPropInt("DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN", -1);
				// -1 means the property is absent, so the value from ntSetGMProp stays; a property
				// of 1 replaces an earlier ntSetGMProp value of 0.
				if(dontShow!= -1) {
					GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = dontShow;
				}
				
				int dontSetOrientation = SdkMgr.getInst().getPropInt("DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO", -1);
				if(dontSetOrientation!= -1) {
					GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = dontSetOrientation;
				}
				
				int singleProccess = SdkMgr.getInst().getPropInt("GM_WEBVIEW_SINGLE_PROCESS", -1);
				if(singleProccess!= -1) {
					GmSettings.GM_WEBVIEW_SINGLE_PROCESS = singleProccess;
				}
				
	            // SCR_ORIENTATION applies only when it is non-zero and no orientation was set yet,
	            // so an ntSetGMProp orientation wins; a non-numeric value throws
	            // NumberFormatException, which skips openGMPage.
	            if (Integer.parseInt(getPropStr("SCR_ORIENTATION", "0")) != 0)
	            {
	            	if (GmSettings.ORIENTATION == 0)
	            	{
	            		GmSettings.ORIENTATION = Integer.parseInt(getPropStr("SCR_ORIENTATION", "0")); 
	            	}
	            }
	            
	            UniSdkUtils.e(TAG, "ConstProp.SCR_ORIENTATION : " + getPropStr("SCR_ORIENTATION", "0"));
				
				String refer = json.optString("refer");
				mGmBridge.openGMPage(refer);
			}else if("ntSetGenTokenResponse".equals(methodId)) {
				String response = json.optString("response");
				mGmBridge.setGenTokenResponse(response);
			}else if("ntSetFloatBtnVisible".equals(methodId)) {
				boolean visible = json.optBoolean("visible");
				mGmBridge.setFloatBtnVisible(visible);
			}else if("ntReceiveMessage".equals(methodId)) {
				String message = json.optString("message");
				mGmBridge.receiveMessage(message);
			}else if("ntDestroy".equals(methodId)) {
				// Unlike exit, the field keeps its reference after destroy.
				mGmBridge.destroy();
			}else if("gmbridge_call_js".equals(methodId)) {
				String params = json.optString("params");
				// A web page in this process gets the callback directly; otherwise the whole
				// message JSON is forwarded over IPC, and with neither it is dropped.
				GMWebviewActivity instance = GMWebviewActivity.getInstance();
				if(instance != null) {
					instance.jsCallback(params, "gmsdk.gmbridge_call_js");
				}else {
					IPCBridgeManager manager = mGmBridge.getIPCManager();
					if(manager != null) {
						manager.send(json.toString());
					}
				}
			}else if("getUserTicketRes4gm".equals(methodId)) {
				String result = json.optString("result");
				GMWebviewActivity instance = GMWebviewActivity.getInstance();
				if(instance != null) {
					// The result is delivered only if the activity has recorded a callback
					// function name for it.
					if(!TextUtils.isEmpty(GMWebviewActivity.getUserTicketCallbackFunc)) {
						instance.jsCallback(result, GMWebviewActivity.getUserTicketCallbackFunc);
					}
				}else {
					IPCBridgeManager manager = mGmBridge.getIPCManager();
					if(manager != null) {
						manager.send(json.toString());
					}
				}
			}else if("gmbridgeRes".equals(methodId)) {
				String result = json.optString("result");
				String method = json.optString("method");
				GMWebviewActivity instance = GMWebviewActivity.getInstance();
				if(instance != null) {
					// Looks up the JS callback registered for this method name; an empty name
					// means no reply is sent.
					String jScallback = instance.getJScallback(method);
					if(!TextUtils.isEmpty(jScallback)) {
						instance.jsCallback(result, jScallback);
					}					
				}else {
					IPCBridgeManager manager = mGmBridge.getIPCManager();
					if(manager != null) {
						manager.send(json.toString());
					}
				}
			}
		}catch (Exception e) {
			UniSdkUtils.e(TAG, "extendFunc Exception : "+ e.getMessage());
		}
	}
	
	private void initGmBridgeProp(JSONObject json){
		// Every key absent from the message becomes 0 via optInt, except cutout_black_border,
		// which defaults to 1, and the color, which becomes an empty string, so each ntSetGMProp
		// rewrites all these settings.
		GmSettings.ORIENTATION = json.optInt("orientation");
		GmSettings.THEME_TRANSLUCENT = json.optInt("theme_translucent");
		GmSettings.CUTOUT_MODE_SHORT_EDGES = json.optInt("cutout_mode_short_edges");
		
		GmSettings.CUTOUT_MARGIN = json.optInt("cutout_margin");
		GmSettings.CUTOUT_BLACK_BORDER = json.optInt("cutout_black_border", 1);
		GmSettings.CUTOUT_BLACK_BORDER_COLOR = json.optString("cutout_black_border_color");
		
		//游戏参数传递语言
		String language = json.optString("language");
		
		GmSettings.MODIFY_USERAGENT = json.optInt("modify_useragent");
		
		//不显示转圈提示
		GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = json.optInt("dont_show_loading_dialog_when_wait_token");	
		
		GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = json.optInt("dont_set_screen_orientation_sensor_when_play_video");
		
		GmSettings.GM_WEBVIEW_SINGLE_PROCESS = json.optInt("gm_webview_single_process");
		
		GmSettings.GM_SHOW_LOADING = json.optInt("gmShowLoading");
		
		//是否使用自定义的字体
		GmSettings.GM_USE_FONTS = json.optInt("gmUseFonts");
		
		// An empty or missing language leaves the bridge's current language unchanged.
		if(!TextUtils.isEmpty(language)) {
			mGmBridge.setLanguage(language);
		}
	}
}
