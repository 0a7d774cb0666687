/*
 * Routes calls from the H5 game's JavaScript bridge to native handlers, looked up by name, and
 * reports results back either as a returned string or as events pushed to JavaScript. JSCall finds
 * a public method with the requested name that takes one JSONArray and invokes it on the shared
 * instance. Most handlers cast the stored context to Client, fetch a plugin by key ("UniSDK",
 * "Egret", "NgVoice", "AppDump", "share", "Permission") and pass the arguments on. Many handlers
 * return "" and deliver their data later through the Egret plugin's sendToJS under an event name.
 * setContext must run before any handler that touches context. The instance, the chosen icon
 * component and the voice executor are shared by every call.
 */
package com.netease.xyh5;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.pushclient.PushManager;
import com.netease.unisdk.dctool.unisdkdctool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.DiskReqStatiticsMsg;
import ren.yale.android.cachewebviewlib.utils.FileUtil;

/**
 * Bridge handlers all follow one shape: a public method taking a single JSONArray and returning a
 * String. That shape is what JSCall can find, so helpers with other signatures are only reachable
 * from Java.
 */
public class Efunction {
	private static final String TAG = "Efunction";
	/**
	 * Created eagerly when the class loads. getInstance and JSCall both use this same object, so
	 * fields such as context and the voice executor are shared by every caller.
	 */
	private static Efunction instance = new Efunction();
	/**
	 * Holds the launcher component picked by changeAppIcon, and stays null until one is picked.
	 * changeAppIcon only records it here. getAppIconName reports it ahead of the PackageManager
	 * state.
	 */
	public static String nextComponentName = null;
	/**
	 * Index 0 is reported to JavaScript as "AppIcon". Every other entry is reported with its
	 * package prefix stripped, so the last one becomes "AppIconFOUR".
	 */
	public static String[] componentNames = new String[]{
			"com.netease.ntunisdk.external.protocol.ProtocolLauncher",
			"com.netease.xyh5.AppIconONE",
			"com.netease.xyh5.AppIconTWO",
			"com.netease.xyh5.AppIconTHREE",
			"com.netease.xyh5.AppIconFOUR"
	};

	/**
	 * Stays null until initPushGameVoice runs, and stopPushGameVoice sets it back to null. Because
	 * it has a single worker thread, voice chunks are forwarded in the order they were pushed.
	 */
	private ExecutorService pushVoiceExcutorService = null;

	public static Efunction getInstance() {
		return instance;
	}

	private Context context;

	/**
	 * Handlers cast this to Client and sometimes to Activity, so it must be the game's Client
	 * activity. Any other object causes a ClassCastException in those handlers, and a null value
	 * causes a NullPointerException.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * getMethod only finds public methods whose single parameter is a JSONArray, so no-argument
	 * helpers such as setAppInfo and the package-private ACSDK methods cannot be reached from
	 * here. Handlers declared void make invoke return null, so JSCall returns null for them, not
	 * "".
	 */
	public String JSCall(String func, JSONArray args) {
		Log.d(TAG, "JSCall:" + func + ":" + args);
		try {
//			（name，paramTypes）获取对应的Method对象
			return (String) instance.getClass()
					.getMethod(func, JSONArray.class)//参数1：获取的某个声明方法的名称、参数2：参数类型对应Class对象,JSONArray是方法的参数
					.invoke(instance, args);//参数1：哪个对象调用的方法、参数2：调用方法接收的参数
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// Reached when no method matches the name, when access fails, or when the handler itself
		// throws. In that last case the handler's exception arrives wrapped in
		// InvocationTargetException.
		return "";
	}

	/** for test. */
	public String test(JSONArray args) {
		Log.d(TAG, "test:" + args);
		return "testxxxx";
	}

	public String JSNativeBrightSetup(JSONArray args) {
		Log.d(TAG, "JSNativeBrightSetup");
		return "JSNativeBrightSetup";
	}

	public String loginUILoad(JSONArray args) {
		// The plugin is looked up by the key "UniSDK" and cast to PluginUniSDK. That cast assumes
		// the Client registered a plugin of that exact type under this key.
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		Plugin.loginUILoad();
		// The two notifications run after loginUILoad and are wrapped on their own. A failure in
		// either is only printed, so the login UI has already been triggered and the method still
		// returns "loginUILoad".
		try{
			/** notifyAllBatteryInfo, 通告电池电量和充电状态至H5游戏. notifyNetworkState, 通告网络信息,联网状态/WIFI/蜂窝/基站情况. */
			((Client) context).notifyAllBatteryInfo();
			((Client) context).notifyNetworkState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "loginUILoad";
	}

	/** 同步电量和网络相关信息. */
	public String SycnBatteryAndNetWorkState(JSONArray args) {
		try{
			/** notifyAllBatteryInfo, 通告电池电量和充电状态至h5游戏. notifyNetworkState, 通告网络信息, 联网状态/WIFI/蜂窝/基站情况. */
			((Client) context).notifyAllBatteryInfo();
			((Client) context).notifyNetworkState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String loginRequest(JSONArray args) {
		Log.d(TAG, "login: " + args.toString());
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		// The JavaScript arguments are passed through unchanged. PluginUniSDK decides how to read
		// them.
		Plugin.tryLogin(args);
		return "";
	}

	public String setLoginToken(JSONArray args) {
		Log.d(TAG, "set login token: " + args.toString());
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		Plugin.setLoginToken(args);
		return "";
	}


	public String userCenterRequest(JSONArray args) {
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		Plugin.userCenter();
		return "";
	}

	public String uploadUserInfo(JSONArray args) {
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		// User info goes to UniSDK first and then to AppDump. If the UniSDK call throws, AppDump
		// never receives the update.
		Plugin.uploadUserInfo(args);

		PluginAppDump appDump = (PluginAppDump) ((Client) context).getPlugin("AppDump");
		appDump.uploadUserInfo(args);

		return "";
	}

	public String userCompactRequest(JSONArray args) {
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		Plugin.showCompactView(true);
		return "";
	}

	public String openQRCodeScanner(JSONArray args) {
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		Plugin.callQRCodeScanner(args);
		return "";
	}

	public String tryGuestBind(JSONArray args) {
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		Plugin.tryGuestBind(args);
		return "";
	}

	public String tryLogout(JSONArray args) {
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		Plugin.tryLogout(args);
		return "";
	}

	public String setSDKJFGas3Url(JSONArray args) {
        try {
            // Only args[0] is used. If it is missing, getString throws a JSONException, which is
            // printed, and UNISDK_JF_GAS3_URL is left unchanged.
            String url = args.getString(0);
			Log.d(TAG, "setSDKJFGas3Url:" + url);
            SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
	}

	public String paymentRequest(JSONArray args) {
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		Plugin.tryPayment(args);
		return "";
	}

	public String payByGoodscart(JSONArray args) {
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		Plugin.tryPaymentWithgoodscart(args);
		return "";
	}

	public String sendRecordCmd(JSONArray args) {
		PluginNgVoice Plugin = (PluginNgVoice) ((Client) context).getPlugin("NgVoice");
		try {
			// Only the first argument is passed as the record command. Any further elements are
			// ignored.
			Plugin.doRecordCmd(args.getString(0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	private List<String> checkAppList;
	public String checkHackApps(JSONArray args) {
		// The list is replaced on every call. If one element fails to read, the loop stops, and
		// the entries read before it are still passed to checkHackApps.
		checkAppList = new ArrayList<String>();
		try {
			for (int i = 0; i < args.length(); i++) {
				checkAppList.add(args.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((Client)context).checkHackApps(checkAppList);
		return "";
	}

	public String switchToEgret(JSONArray args) {
		Log.d(TAG, "switchToEgret:" + args);
		((Client)context).switchToEgret();

		PluginEgret Plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
		// JavaScript is notified only when the Egret plugin reports hidden after the switch. In
		// that case the payload is {"hidden":true}.
		if (!Plugin.hidden) {
			return "";
		}
        try {
			JSONObject obj = new JSONObject();
            obj.put("hidden", (Plugin.hidden));
			Plugin.sendToJS("nativeVisibleChange", obj.toString());
        } catch (JSONException e) {
       		e.printStackTrace();
        }
		return "";
	}

	public String setKV(JSONArray args) {
		// Entries are stored in the private preference file "Xyh5PrefsFile", which getKV reads as
		// well.
		SharedPreferences settings = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		try {
			String key = args.getString(0);
			Object obj = args.get(1);
			Log.d(TAG, "setKV:" + key + "," + obj);
			// A String value is stored as a string. Any other value is cast to Number and stored
			// as a long, so 3.7 is stored as 3. A boolean fails the cast, and that exception is
			// not caught here.
			if (obj instanceof String) {
				editor.putString(key, (String) obj);
			} else {
				editor.putLong(key, ((Number) obj).longValue());
			}
			// commit writes to disk synchronously before the bridge call returns.
			editor.commit();
		} catch (JSONException e) {
	   		e.printStackTrace();
		}
		return "";
	}

	public String getKV(JSONArray args) {
		SharedPreferences settings = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
		JSONObject obj = new JSONObject();
		try {
			String key = args.getString(0);
			// args[1] serves as both the default value and the type selector. A string default
			// reads a string, and a number reads a long. Asking for a type other than the one
			// stored makes SharedPreferences throw ClassCastException.
			Object objV = args.get(1);
			obj.put("key", key);
			if (objV instanceof String) {
				obj.put("value", settings.getString(key, (String) objV));
			} else {
				obj.put("value", settings.getLong(key, ((Number) objV).longValue()));
			}
		} catch (JSONException e) {
       		e.printStackTrace();
		}
		// Returns {"key":k,"value":v}. If args[0] is missing, the object is empty and the result
		// is "{}".
		return obj.toString();
	}

	public String exit(JSONArray args) {
		// Ends the process at once with status 0, so the return statement below is never reached.
		System.exit(0);
		return "";
	}

	public String initedUIManager(JSONArray args) {
		PluginEgret Plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
		// These are the decor view's size in pixels. Before the first layout pass both values are
		// 0.
		int screenWidth = ((Client) context).getWindow().getDecorView().getWidth();
		int screenHeight = ((Client) context).getWindow().getDecorView().getHeight();
		JSONObject obj = new JSONObject();
		try {
			obj.put("width", screenWidth);
			obj.put("height", screenHeight);
			Plugin.sendToJS("initNativeInputElement", obj.toString());
		} catch (JSONException e) {
       		e.printStackTrace();
		}
 		return "";
	}

	public String refreshUIVisilityMode(JSONArray args) {
		((Client) context).setSystemUIVisilityMode();
		return "";
	}

	public String refreshUIVisilityModeDelay(JSONArray args) {
		((Client) context).setSystemUiVisibilityDelay();
		return "";
	}

	public String openKeyboard(JSONArray args) {
    	// Expects exactly ten positional arguments of the listed types. A missing or mistyped
    	// element throws before showInputView, so no input view appears.
    	try {
			String bgColor = args.getString(0);
			String createPos = args.getString(1);
			int input_x = args.getInt(2);
			int input_y = args.getInt(3);
			int input_width = args.getInt(4);
			int input_height = args.getInt(5);
			int canvas_width = args.getInt(6);
			int canvas_height = args.getInt(7);
			boolean align = args.getBoolean(8);
			int waitTime = args.getInt(9);
			((Client)context).showInputView(bgColor, createPos,  input_x, input_y, input_width, input_height, canvas_width, canvas_height, align, waitTime);
		} catch (JSONException e) {
       		e.printStackTrace();
    	}
		return "";
 	}

	public String closeKeyboard(JSONArray args) {
     	((Client)context).closeInputView();
		return "";
  	}

  	public String refreshGame(JSONArray args) {
  		PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
  		plugin.refreshGame();

        return "";
    }

    public String getDevId(JSONArray args) {
        try {
        	String devId;
        	JSONObject obj = new JSONObject();
            devId = PushManager.getDevId();
			// An empty ID from PushManager is replaced with Xyh5PushClientReceiver.DEVID. If
			// PushManager returns null, JSONObject.put drops the key. The ID reaches JavaScript
			// through the sendDevIdToServer event, not through the return value.
			obj.put("devId", "".equals(devId) ? Xyh5PushClientReceiver.DEVID : devId);
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            plugin.sendToJS("sendDevIdToServer", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

	/** sendMemoryInfo, 回传到h5层. */
	public String getMemoryInfo(JSONArray args) {
		try {
			Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memInfo);
			// getTotalPss reports kilobytes, so multiplying by 1024 gives bytes. The value is
			// widened to long first, so large figures do not overflow int: 3,000,000 kB becomes
			// 3,072,000,000 bytes.
			long pssTotal = (long)memInfo.getTotalPss() * 1024;
			JSONObject obj = new JSONObject();
			obj.put("mem_usage", pssTotal);

			// All three native heap figures are in bytes. The keys keep their spelling
			// "nativeHead…".
			obj.put("nativeHeapSize", Debug.getNativeHeapSize());
			obj.put("nativeHeadFreeSize", Debug.getNativeHeapFreeSize());
			obj.put("nativeHeadAllocatedSize", Debug.getNativeHeapAllocatedSize());
			ActivityManager.MemoryInfo sysMemInfo = ((Client) context).getMemInfo();
			obj.put("availMem", sysMemInfo.availMem);
			obj.put("lowMemory", sysMemInfo.lowMemory);
			obj.put("threshold", sysMemInfo.threshold);
			obj.put("totalMem", sysMemInfo.totalMem);
			PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
			plugin.sendToJS("updateMemoryInfo", obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** sendBatteryinfo, 回传到h5层. */
	public String getBatteryInfo(JSONArray args) {
		try {
			// BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage from 0 to
			// 100.
			int batteryLevel = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
			JSONObject obj = new JSONObject();
			obj.put("battery_level", batteryLevel);
			PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
			plugin.sendToJS("updateBatteryInfo", obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 单位kb. */
	public String getNetflowInfo(JSONArray args) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

			// TrafficStats returns a negative value when per-UID counting is unsupported. When
			// both counters are negative, nothing is sent.
			long appRxBytes = TrafficStats.getUidRxBytes(appInfo.uid);
			long appTxBytes = TrafficStats.getUidTxBytes(appInfo.uid);
			if (appRxBytes < 0 && appTxBytes < 0) {
				return "";
			}
			// Integer division truncates to whole kilobytes: 5,000,000 bytes becomes 4882 kB. A
			// single -1 counter becomes 0.
			long appRxKBytes = appRxBytes/1024;
			long appTxKBytes = appTxBytes/1024;

			JSONObject obj = new JSONObject();
			obj.put("netflow_dl", appRxKBytes);
			obj.put("netflow_ul", appTxKBytes);
			PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
			plugin.sendToJS("updateNetflowInfo", obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** setCacheMaxSize. 单位 Byte. */
	public String setCacheMaxSize(JSONArray args) {
		try {
			// The size is in bytes. getLong also accepts a numeric string such as "104857600".
			long size = args.getLong(0);
			PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
			plugin.setCacheMaxSize(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** getCacheSizeInfo. 单位 Byte. */
	public String getCacheSizeInfo(JSONArray args) {
		// The sizes come back as the return value, not as an event. If a plugin call throws, the
		// object holds only the keys added before it.
		JSONObject obj = new JSONObject();
		try {
			PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
			obj.put("usedCacheSize", plugin.getUsedCacheSize());
			obj.put("maxCacheSize", plugin.getMaxCacheSize());
			obj.put("dir", plugin.getCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/** getCacheInfo. 单位 Byte. */
	public String getCacheInfo(JSONArray args) {
		// Android 8+应用信息相关参数获取（仅API26+支持）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Only API 26 and above reach this block. On older devices nothing is sent and "" is
			// returned.
			String pkgName = context.getPackageName();
			JSONObject obj = new JSONObject();
			try {
				StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
				StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
				// 本地文件相关信息获取
				File appDataRootDir = new File(context.getDataDir().getParent(), pkgName);
				if (appDataRootDir.exists()) {
					try {
						// The stats are queried for this app's own UID. An IOException or a
						// missing package leaves the object empty, while other failures, such as a
						// SecurityException, fall through to the outer Throwable catch.
						StorageStats stats = storageStatsManager.queryStatsForUid(storageManager.getUuidForPath(appDataRootDir),
								context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA).uid);
						if (stats != null) {
							obj.put("cache_size", stats.getCacheBytes());
							obj.put("app_size", stats.getAppBytes());
							obj.put("data_size", stats.getDataBytes());
						}
					} catch (IOException | PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// The event is sent in every API-26+ case. When the query failed it carries "{}", so
			// JavaScript must treat missing keys as unknown.
			PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
			plugin.sendToJS("updateCacheInfo", obj.toString());
		}
		return "";
	}

	/** clearCache. */
	public String clearCache(JSONArray args) {
		try {
			PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
			plugin.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    public String getSdkUdid(JSONArray args) {
        try {
			String sdkUdid = SdkMgr.getInst().getUdid();
            PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            // The UDID is delivered twice: once directly to the Egret plugin, and once to
            // JavaScript as the sendSdkUdid event.
            plugin.sendSdkUdid(sdkUdid);

        	JSONObject obj = new JSONObject();
            obj.put("udid", sdkUdid);
            plugin.sendToJS("sendSdkUdid", obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String sendVoiceCmd(JSONArray args) {
		PluginNgVoice Plugin = (PluginNgVoice) ((Client) context).getPlugin("NgVoice");
        try {
            // Expects the voice URL at index 0 and the language code at index 1. If either is
            // missing, nothing is sent.
            String voiceUrl = args.getString(0);
			String langCode = args.getString(1);
            Plugin.doVoiceCmd(voiceUrl, langCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String openCustomerServiceView(JSONArray args) {
        PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
        Plugin.openServiceView(args);
		return "";
	}

    public String closeCustomerServiceView(JSONArray args) {
        PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
        Plugin.closeServiceView(args);
        return "";
    }

    public String setCustomerServiceToken(JSONArray args) {
        PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
        Plugin.setServiceToken(args);
        return "";
    }

    public String reciveCustomerServiceMsg(JSONArray args) {
        // Accepts the call and does nothing else.
        return "";
    }

    public String sendUpdateResLog(JSONArray args) {
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		try {
			// The progress value must be an integer at args[0]. Otherwise updateLog is not called.
			int progress = args.getInt(0);
			Plugin.updateLog(progress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String closeClient(JSONArray args) {
		// Same as exit: the process ends immediately.
		System.exit(0);
		return "";
	}

	public String getOnlyAppChannel(JSONArray args) {
		try {
			JSONObject obj = new JSONObject();
			// Sends only the two channel properties, as the setOnlyAppChannel event. Compare
			// setAppChannel, which also adds the first-login flag.
			String appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
			obj.put("appChannel", appChannel);
			String loginChannel = SdkMgr.getInst().getPropStr("LOGIN_CHANNEL");
			obj.put("loginChannel", loginChannel);

			PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
			plugin.sendToJS("setOnlyAppChannel", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * This helper takes no JSONArray, so JSCall cannot reach it. It runs through getAppInfo.
	 */
	public String setAppChannel() {
		SharedPreferences settings = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
		try {
			JSONObject obj = new JSONObject();
			String appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
			obj.put("appChannel", appChannel);
			String loginChannel = SdkMgr.getInst().getPropStr("LOGIN_CHANNEL");
			obj.put("loginChannel", loginChannel);
			// isFirstLogin defaults to true while the preference file has no stored value for it.
			obj.put("isFirstLogin", settings.getBoolean("isFirstLogin", true));

			PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
			plugin.sendToJS("setAppChannel", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sends the setAppInfo event before the setAppChannel event, so JavaScript receives the device
	 * info first.
	 */
	public String getAppInfo(JSONArray args) {
		setAppInfo();
		setAppChannel();
		return "";
	}

	public boolean is64arc() {
		// Checks the JVM's os.arch property: "aarch64" gives true and "armv7l" gives false.
		String arch = System.getProperty("os.arch");
		if (arch != null && arch.contains("64")) {
			return true;
		}
		return false;
	}

    public boolean isART64(){
        try{
            ClassLoader loader = context.getClassLoader();
            // Calls ClassLoader.findLibrary("art") through reflection, because it is not public
            // API. The result is true only if the resolved path contains "lib64". Any reflection
            // failure gives false.
            Method findLibraryMethod = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            findLibraryMethod.setAccessible(true);
            String lib =(String)findLibraryMethod.invoke(loader, "art");
            if(lib!=null) {
                return lib.contains("lib64");
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

	/**
	 * Returns 1 or 0 from Process.is64Bit on API 23 and above, and -1 on older versions where that
	 * call does not exist.
	 */
	public int is64Bit() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return android.os.Process.is64Bit() ? 1 : 0;
		} else {
		    return -1;
		}
	}

	/**
	 * Uses the primary ABI, which is the first entry of SUPPORTED_ABIS. Only names containing
	 * "arm64" count, so "arm64-v8a" gives true and "x86_64" gives false.
	 */
	private static boolean is64bitCPU(){
		String CPU_ABI;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (Build.SUPPORTED_ABIS.length > 0) {
				CPU_ABI = Build.SUPPORTED_ABIS[0];
			} else {
				CPU_ABI = null;
			}
		} else {
			CPU_ABI = Build.CPU_ABI;
		}
		return null != CPU_ABI && CPU_ABI.contains("arm64");
	}

    /**
     * Not reachable through JSCall because it takes no arguments. It assumes context is an
     * Activity for the cutout queries. Only a JSONException is caught, so other failures propagate
     * to the caller.
     */
    public String setAppInfo() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("device_model", UniSdkUtils.getMobileModel());
            obj.put("cpu_name", UniSdkUtils.getCpuName());
            obj.put("cup_core", UniSdkUtils.getCpuCore());
            obj.put("cup_mhz", UniSdkUtils.getCpuMhz());
            obj.put("cup_freq", UniSdkUtils.getCurCpuFreq());
			obj.put("os_name", SdkMgr.getInst().getPlatform());
            obj.put("os_ver", UniSdkUtils.getMobileVersion());
			obj.put("oaid", SdkMgr.getInst().getPropStr("OAID"));
            boolean hasCutout = CutoutUtil.hasCutout((Activity) context);
            obj.put("hasCutout", hasCutout ? 1 : 0);
            int[] cutoutWidthHeight = CutoutUtil.getCutoutWidthHeight((Activity) context);
            // getCutoutWidthHeight returns {width, height}, and getCutoutPosition below returns
            // {left, top, right, bottom}.
            obj.put("cw", cutoutWidthHeight[0]);
            obj.put("ch", cutoutWidthHeight[1]);
            int[] cutoutPosition = CutoutUtil.getCutoutPosition((Activity) context);
            obj.put("cl", cutoutPosition[0]);
            obj.put("ct", cutoutPosition[1]);
            obj.put("cr", cutoutPosition[2]);
            obj.put("cb", cutoutPosition[3]);
			// Two screen sizes are sent: w/h come from UniSdkUtils.getDisplayPixels and sw/sh come
			// from the resources' DisplayMetrics, so JavaScript can compare them.
			int[] pixelSize = UniSdkUtils.getDisplayPixels(context);
			obj.put("w", pixelSize[0]);
			obj.put("h", pixelSize[1]);

			PluginPermission permissionGranter = (PluginPermission) ((Client)context).getPlugin("Permission");
			// Reports 1 only when READ_PHONE_STATE is already granted. No permission is requested
			// here.
			int state = permissionGranter.hasPermission(Manifest.permission.READ_PHONE_STATE) ? 1 : 0;
			obj.put("phone_st_per", state);

			obj.put("firstInstallTime", XyqUtils.getInstallTime(context));
			obj.put("lastUpdateTime", XyqUtils.getLastUpdateTime(context));

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int widthPixel = metrics.widthPixels;
			int heightPixel = metrics.heightPixels;
			obj.put("sw", widthPixel);
			obj.put("sh", heightPixel);

            PluginEgret Plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
            Plugin.sendToJS("setAppInfo", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String setDumpCon(JSONArray args) {
		try {
			int key = args.getInt(0);
			String conKey = args.getString(1);
			String conValue = args.getString(2);
			PluginAppDump Plugin = (PluginAppDump) ((Client) context).getPlugin("AppDump");
			// 1 绑定条件, 0 解除条件
			if (key == 1) {
				Plugin.bindCondition(conKey, conValue);
			} else if (key == 0) {
				Plugin.unbindConditon(conKey, conValue);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

    public String postJsScriptError(JSONArray args) {
		PluginAppDump Plugin = (PluginAppDump) ((Client) context).getPlugin("AppDump");
		Plugin.postJsScriptError(args);
		return "";
    }

    public String ntOpenWebView(JSONArray args) {
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		Plugin.openWebView(args);
		return "";
    }

    public String ntCloseWebView(JSONArray args) {
		PluginUniSDK Plugin = (PluginUniSDK) ((Client) context).getPlugin("UniSDK");
		Plugin.closeWebView(args);
		return "";
    }

    public String ntShare(JSONArray args) {
		try {
			PluginShare Plugin = (PluginShare) ((Client) context).getPlugin("share");
			String shareType = args.getString(0);
			int platform = args.getInt(1);
			// The platform string is always read from the last element, so its index depends on
			// how many arguments the share type carries.
			String platformStr = args.getString(args.length() - 1);
			// When the platform is unavailable, the share callback reports failure with code 1 and
			// no share starts.
			if (!Plugin.hasPlatform(platform, platformStr)) {
				Plugin.sendShareCallback(false, 1);
				return "";
			}
			switch (shareType) {
				case "TYPE_IMAGE":
					Plugin.doShareImg(args);
					break;
				case "TYPE_LINK":
					Plugin.doShareLink(args);
					break;
				case "TYPE_TEXT_ONLY":
					Plugin.doShareText(args);
					break;
				case "TYPE_VIDEO":
					Plugin.doShareVideo(args);
					break;
				// An unrecognised share type does nothing, and no callback is sent.
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String ngShareWithArgs(JSONArray args) {
		try {
			JSONObject shareInfoOb = args.getJSONObject(0);
			JSONObject platformOb = args.getJSONObject(1);

            // Missing keys fall back to channel 0 and an empty platform string before the
            // availability check runs.
            int plat = shareInfoOb.has("ShareChannel") ? shareInfoOb.getInt("ShareChannel") : 0;
			String platStr = platformOb.has("Platform") ? platformOb.getString("Platform") : "";

			PluginShare plugin = (PluginShare) ((Client) context).getPlugin("share");
			if (!plugin.hasPlatform(plat, platStr)) {
				plugin.sendShareCallback(false, 1);
				return "";
			}
			plugin.doShareWithCustomParams(shareInfoOb, platformOb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String ntSaveImg(JSONArray args) {
		JSONObject obj = new JSONObject();
		try {
			PluginPermission plugin = (PluginPermission) ((Client) context).getPlugin("Permission");
			boolean hasPermission = plugin.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// args[3] is the save type, and type 1 skips the storage-permission check entirely.
			int type = args.getInt(3);
			// Without permission, JavaScript gets a message box and a permission request, and the
			// call returns "{}" without saving, so JavaScript must call again after permission is
			// granted.
			if (!hasPermission && type != 1) {
				JSONObject msg = new JSONObject();
				msg.put("0", "#Y请允许外部存储权限");
				PluginEgret Plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
				Plugin.sendToJS("msgBox", msg.toString());

				plugin.aquairePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			} else {
				PluginShare share = (PluginShare) ((Client) context).getPlugin("share");
				// Arguments 0, 1 and 2 go to saveBase64str together with the type, and the saved
				// path is returned as {"data":path}.
				String savePath = share.saveBase64str(args.getString(0), args.getString(1), args.getInt(2), type);
				obj.put("data", savePath);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public String copyFile(JSONArray args) {
		JSONObject obj = new JSONObject();
		try {
			String fromPath = args.getString(0);
			String destPath = args.getString(1);
			// The source file is opened first, so a missing source fails before anything is
			// created at the destination.
			try (FileInputStream inputStream = new FileInputStream(fromPath)) {

				// The extension, including the dot, is taken from the source path and appended to
				// the destination when missing. For example, from "a/b.mp4" with destination
				// "clip", the file is written to "<external files>/clip.mp4".
				String ext = fromPath.substring(fromPath.lastIndexOf('.'));
				if (!destPath.endsWith(ext)) {
					destPath = destPath + ext;
				}
				File baseDir = context.getExternalFilesDir(null);
				String toPath = baseDir.getAbsolutePath() + "/" + destPath;
				// Destinations that resolve outside the app's external files directory, such as
				// "../x.mp4", are rejected with an IOException, and the result stays "{}".
				if (!isInsideDir(baseDir, new File(toPath))) {
					throw new IOException("destination outside files dir: " + destPath);
				}

				FileUtil.copy(inputStream, new FileOutputStream(toPath));
				obj.put("data", toPath);
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
 	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links before the comparison. A separator is
	 * appended to the base, so with base "/d/files", the path "/d/files2/x" does not match the
	 * prefix "/d/files/".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

 	public String openBrowser(JSONArray args) {
		try {
			Uri uri = Uri.parse(args.getString(0));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// If no installed activity handles the URI, startActivity throws an unchecked
			// exception. That exception is not caught here, so JSCall returns "".
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
 	}

	public String getAppVersion(JSONArray args) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode = pi.versionCode;
			String version = pi.versionName;
			JSONObject obj = new JSONObject();
			obj.put("version", version);
			obj.put("build", versionCode);
			obj.put("packageName", context.getPackageName());
			obj.put("is64arc", this.is64arc());
			obj.put("isART64", this.isART64());
			// The four architecture probes can disagree. For example, a 32-bit process on an arm64
			// CPU gives is64Bit 0 while is64bitCPU is true, so all of them are sent.
			obj.put("is64Bit", this.is64Bit());
			obj.put("is64bitCPU", is64bitCPU());

			PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
			plugin.sendToJS("setAppVersion", obj.toString());
		} catch (JSONException | PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String dumpApp(JSONArray args) {
		// 创建Timer对象
		Timer timer = new Timer();
		// After 1000 ms the task throws ArrayIndexOutOfBoundsException at array[10] on the Timer's
		// own thread, so the division below never runs. The uncaught exception is handled as a
		// crash by the default Android handler.
		TimerTask task = new TimerTask() {
			@Override
			public void run()  {
				// 模拟一个数组越界和除0错误发生的Crash
				int[] array = new int[]{1, 2, 4, 6};
				int re = array[10];
				int zero = array[1];
				int result = zero / 0;
			}

		};
		// 1s后执行
		timer.schedule(task, 1000);
		return "";
	}

	public String setCompactUrl(JSONArray args) {
		try {
			String arg = args.getString(0);
			Log.d(TAG, "setCompactUrl:" + arg);
			// The value is stored under COMPACT_URL in the SDK properties.
			SdkMgr.getInst().setPropStr("COMPACT_URL", arg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Both AcSDK entry points are empty and return void, so a bridge call to them returns null.
	 */
	public void callAcSDK(JSONArray args) {}

	public void initAcSDK(JSONArray args) {}

	public String exceSdkExtendFunc(JSONArray args) {
		try {
			// Parses args[1] as a JSON object and logs the raw string. A parse failure is printed,
			// and "" is returned either way.
			JSONObject jsonObject = new JSONObject(args.getString(1));
			Log.d(TAG, args.getString(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String reqPermission(JSONArray args) {
		try {
			String permission = args.getString(0);
			PluginPermission Plugin = (PluginPermission) ((Client)context).getPlugin("Permission");
			// The result is not returned here. Whether the permission was granted must be checked
			// later with hasPermission.
			Plugin.aquairePermission(permission);
		} catch (JSONException e) {
			Log.d(TAG, "req permission error");
		}
		return "";
	}

	public String hasPermission(JSONArray args) {
		String res = "{}";
		try {
			String permission = args.getString(0);
			PluginPermission Plugin = (PluginPermission) ((Client) context).getPlugin("Permission");
			JSONObject obj = new JSONObject();
			// Returns {"v":1} or {"v":0}, or "{}" when args[0] is missing.
			obj.put("v", Plugin.hasPermission(permission) ? 1 : 0);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String setWindowBrightness(JSONArray args) {
		try {
			// The value is narrowed from double to float before it is handed to the Client.
			float arg = (float) args.getDouble(0);
			((Client) context).setWindowBrightness(arg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getBrightnessInfo(JSONArray args) {
		String res = "{}";
		try {
			JSONObject obj = new JSONObject();
			// Both brightness values are returned directly. res stays "{}" if building the object
			// throws.
			obj.put("windowBrightness", ((Client) context).getWindowBrightness());
			obj.put("systemBrightness", ((Client) context).getSystemBrightness());

			res = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String recoverBrightness(JSONArray args) {
		try{
			((Client) context).recoverBrightness();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String confirmExit(JSONArray args) {
		try {
			((Client) context).confirmExit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** h5直接调用. */
	public String ntExtendFunc(JSONArray args) {
		try {
			String json = args.getString(0);
			// The JSON string is passed unparsed to SdkMgr.ntExtendFunc, which interprets it.
			SdkMgr.getInst().ntExtendFunc(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
	
	public String getClipBoardData(JSONArray args) {
		JSONObject obj = new JSONObject();
		try {
			ClipboardManager cbManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cbManager != null) {
				ClipData clipData = cbManager.getPrimaryClip();
				// Only the first clip item is read. With no clip, or an empty one, the result is
				// "{}" and has no data key.
				if (cbManager.hasPrimaryClip()
						&& clipData != null
						&& clipData.getItemCount() > 0) {
					ClipData.Item itemAt = clipData.getItemAt(0);
					CharSequence text = itemAt.getText();
					String content = "";
					// args[0] is a length limit in characters. With a limit of 100, a
					// 150-character clip gives "data":"". Non-text items also give "".
					int maxSize = args.getInt(0);
					if (text != null && text.length() <= maxSize) {
						content = String.valueOf(text);
					}
					obj.put("data", content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}


	public String areNotificationsEnabled(JSONArray args) {
		String res = "{}";
		try {
			JSONObject obj = new JSONObject();
			NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
			 // Returns {"enabled":1} or {"enabled":0} from NotificationManagerCompat, which also
			 // covers older API levels.
			 if (notificationCompat.areNotificationsEnabled()) {
				 obj.put("enabled", 1);
			 } else {
				 obj.put("enabled", 0);
			 }
			res = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String openNotificationsSetting(JSONArray args) {
		Intent intent = new Intent();
		//8.0及以上
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			//5.0-8.0
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			// API 21 to 25 use the same action, but with the "app_package" and "app_uid" extras.
			intent.putExtra("app_package", context.getPackageName());
			intent.putExtra("app_uid", context.getApplicationInfo().uid);
		} else {
			// 其他
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// Below API 21 the app's details page is opened instead.
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + context.getPackageName()));
		}
		context.startActivity(intent);
		return "";
	}

	/**
	 * Builds an offline log record that mixes caller-supplied role fields with device, SDK and
	 * channel data. It has String parameters, so JSCall cannot reach it. If a put throws, the keys
	 * added so far are still returned.
	 */
	public JSONObject getDrpfJsonObj(String appChannel, String appVer, String hostId,
									 String uid, String vip_level, String role_name,
									 String power, String acStage) {
		JSONObject obj = new JSONObject();
		String platform = "g102";//固定传
		try {
			obj.put("project", platform);
			obj.put("source", "netease_p1");
			obj.put("type", "ACSDK_OFFLINE_LOG");
			obj.put("ACSDKStage", acStage);
			obj.put("app_channel", appChannel);
			obj.put("login_channel", SdkMgr.getInst().getPropStr("LOGIN_CHANNEL"));
			obj.put("device_model", UniSdkUtils.getMobileModel());
			obj.put("cpu_name", UniSdkUtils.getCpuName());
			obj.put("cup_core", UniSdkUtils.getCpuCore());
			obj.put("cup_mhz", UniSdkUtils.getCpuMhz());
			obj.put("cup_freq", UniSdkUtils.getCurCpuFreq());
			obj.put("os_name", SdkMgr.getInst().getPlatform());
			obj.put("os_ver", UniSdkUtils.getMobileVersion());
			obj.put("network", UniSdkUtils.ntGetNetworktype(context));
			obj.put("mac_addr", UniSdkUtils.getMacAddress(context));
			obj.put("udid", SdkMgr.getInst().getUdid());
			obj.put("isp", UniSdkUtils.getMobileIMSI(context));//运营商
			obj.put("imei", UniSdkUtils.getMobileIMEI(context));
			obj.put("oaid", SdkMgr.getInst().getPropStr("OAID"));
			obj.put("bundle_id", context.getPackageName());
			obj.put("app_ver", appVer);
			// getDisplayPixels returns {width, height}, so index 1 is stored as the height and
			// index 0 as the width.
			int[] displayPixels = UniSdkUtils.getDisplayPixels(context);
			obj.put("device_height", displayPixels[1]);
			obj.put("device_width", displayPixels[0]);
			obj.put("host_id", hostId);//服务器id
			obj.put("uid", uid);
			obj.put("vip_level", vip_level);//VIP等级
			obj.put("role_name", role_name);//角色名
			obj.put("power", power);//玩家战力
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Both ACSDK option setters are package-private, which getMethod cannot find. They return the
	 * string "-1".
	 */
	String ACSDKSetOptInt(JSONArray args) {
		return -1 + "";
	}

	String ACSDKSetOptString(JSONArray args) {
		return -1 + "";
	}

	public String setPropStr(JSONArray args) {
		try {
			String key = args.getString(0);
			String val = args.getString(1);
			SdkMgr.getInst().setPropStr(key, val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getPropStr(JSONArray args) {
		String res = "";
		try {
			String key = args.getString(0);
			String val = "";
			// With two or more arguments, args[1] is the default value. With only a key, the
			// single-argument SdkMgr lookup is used. Errors give "".
			if (args.length() > 1) {
				val = args.getString(1);
				res = SdkMgr.getInst().getPropStr(key, val);
			} else {
				res = SdkMgr.getInst().getPropStr(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public String setPropInt(JSONArray args) {
		try {
			String key = args.getString(0);
			int val = args.getInt(1);
			SdkMgr.getInst().setPropInt(key, val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getPropInt(JSONArray args) {
		String res = "";
		try {
			String key = args.getString(0);
			// The default at args[1] is required. The int result becomes a decimal string, so 5
			// gives "5". Errors give "".
			int val = args.getInt(1);
			res += SdkMgr.getInst().getPropInt(key, val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public void sendHttpReqNative(JSONArray args) {
		try {
			String reqType = args.getString(0);
			String url = args.getString(1);
			String postData = "";
			// The third argument is optional, and GET requests ignore it.
			if (args.length() > 2) {
				postData = args.getString(2);
			}
			Log.d(TAG, "sendHttpReqNative:" + reqType);
			Log.d(TAG, "sendHttpReqNative:" + url);
			Log.d(TAG, "sendHttpReqNative:" + postData);
			// The method name must be exactly "POST" or "GET", matched case-sensitively. Any other
			// value sends nothing.
			if (reqType.equals("POST")) {
				HttpUtil.doAsyncPost(url, postData);
			} else if (reqType.equals("GET")) {
				HttpUtil.doAsyncGet(url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public String setRoleMigrateState(JSONArray args) {
		try {
			int state = args.getInt(0);
			((PluginUniSDK)((Client)context).getPlugin("UniSDK")).roleMigrateState = state;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getRoleMigrateState(JSONArray args) {
		String res = "";
		try {
			// Returns the state as a decimal string, or "" if the plugin lookup fails.
			res += ((PluginUniSDK)((Client)context).getPlugin("UniSDK")).roleMigrateState;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/** dologinSuccessHandler. */
	public String ntGameLoginSuccess(JSONArray args) {
		((PluginUniSDK)((Client)context).getPlugin("UniSDK")).ntGameLoginSuccess();
		return "";
	}

	/** 设置诊断工具的参数并启动. */
	public void pushDetectInfo(JSONArray args) {
		try {
			// The tool is configured first, its document is reset, and ntStart is called only
			// after every key has been applied. The Client is passed as both arguments.
			unisdkdctool.ntInitConfigOfdctool((Client) context, (Client) context);
			unisdkdctool.ntResetDocument();
			JSONObject obj = args.getJSONObject(0);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String val = obj.getString(key);
				// 再设置这个key你所对应的Value
				switch (key.toLowerCase()) {
					case "openlog":
						// Logging is switched on only by the exact string "true".
						unisdkdctool.ntSetLogOpen("true".equals(val));
						break;
					case "channelname":
						unisdkdctool.ntSetChannelName(val);
						break;
					case "productname":
						unisdkdctool.ntSetProduct(val);
						break;
					case "region":
						// Numeric keys go through Integer.parseInt. A non-numeric value throws
						// NumberFormatException, which the JSONException handler does not catch,
						// so ntStart is skipped.
						unisdkdctool.ntSetRegion(Integer.parseInt(val));
						break;
					case "groupid":
						unisdkdctool.ntSetGroupId(val);
						break;
					case "username":
						unisdkdctool.ntSetUserName(val);
						break;
					case "userid":
						unisdkdctool.ntSetUserId(val);
						break;
					case "servername":
						unisdkdctool.ntSetServerName(val);
						break;
					case "serverip":
						unisdkdctool.ntSetServerIP(val);
						break;
					case "serverport":
						unisdkdctool.ntSetServerPort(Integer.parseInt(val));
						break;
					case "serverlisturl":
						unisdkdctool.ntSetServerListURL(val);
						break;
					case "patchlisturl":
						unisdkdctool.ntSetPatchListURL(val);
						break;
					case "patchurl":
						unisdkdctool.ntSetPatchURL(val);
						break;
					case "starttype":
						unisdkdctool.ntSetStartType(val);
						break;
					case "channelsdkinitial":
						// The three channel-SDK flags are true only when the value parses to 1.
						// Any other number gives false.
						unisdkdctool.ntSetChannelSDKInitial(1 == Integer.parseInt(val));
						break;
					case "channelsdksignin":
						unisdkdctool.ntSetChannelSDKSignIn(1 == Integer.parseInt(val));
						break;
					case "channelsdkpayment":
						unisdkdctool.ntSetChannelSDKPayment( 1 == Integer.parseInt(val));
						break;
					case "scene":
						unisdkdctool.ntSetScene(Integer.parseInt(val));
						break;
					case "customize_host1":
						unisdkdctool.ntSetManualURL1(val);
						break;
					case "customize_host2":
						unisdkdctool.ntSetManualURL2(val);
						break;
					case "customize_host3":
						unisdkdctool.ntSetManualURL3(val);
						break;
					default:
						unisdkdctool.ntSetProp(key, val);
						break;
				}
			}
			unisdkdctool.ntStart();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String loadSoFromUrl(JSONArray args) {
		try {
			String url = args.getString(0);
			// The URL and the context are passed to SoLoader.load, which does the loading.
			SoLoader.load(context, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getSavePath(JSONArray jsonArray) {
		try {
			JSONObject obj = new JSONObject();
			// The save type is read from index 1.
			int type = jsonArray.getInt(1);
			String filePath = ((PluginShare)((Client) context).getPlugin("share")).getFilePath(type);
			PluginPermission permission = (PluginPermission) ((Client) context).getPlugin("Permission");
			boolean hasStoragePerm = permission.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// The path is included only when the storage permission is granted. Otherwise the
			// result is "{}".
			if (hasStoragePerm) {
				obj.put("data", filePath);
			}
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "{}";
	}

	public String initPushGameVoice(JSONArray args) {
		// Creates the executor only if none exists, so calling init again keeps the current
		// executor and any queued chunks.
		if (pushVoiceExcutorService == null) {
			pushVoiceExcutorService = Executors.newSingleThreadExecutor();
		}
		return "";
	}

	public String pushGameVoice(final JSONArray args) {
		// Chunks pushed before init, or after stop, are dropped without notice.
		if(pushVoiceExcutorService == null) {
			return "";
		}

		pushVoiceExcutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String voiceDataBase64 = args.getString(0);
					// Each Base64 chunk is decoded on the worker thread and passed to the SDK as a
					// raw byte array, tagged with the methodId pushGameVoiceData.
					byte[] buffer = Base64.decode(voiceDataBase64, Base64.DEFAULT);
					JSONObject json = new JSONObject();
					json.put("methodId", "pushGameVoiceData");
					SdkMgr.getInst().ntExtendFunc(json.toString(), new Object[] {buffer});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return "";
	}

	public String stopPushGameVoice(JSONArray args) {
		if(pushVoiceExcutorService == null) {
			return "";
		}
		// shutdownNow interrupts the running chunk and discards queued ones. Setting the field to
		// null lets the next initPushGameVoice create a new executor.
		pushVoiceExcutorService.shutdownNow();
		pushVoiceExcutorService = null;
		return "";
	}

	/**
	 * Samples four pixels: (0,0), the centre, and two random points. It returns true only if all
	 * four are exactly opaque black (Color.BLACK), so near-black pixels count as not black.
	 * Because two points are random, repeated calls on the same bitmap can differ.
	 */
	public boolean blackBmpCheck(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}

		Random r = new Random();
		int widthMax = bitmap.getWidth();
		int heightMax = bitmap.getHeight();
		// 四个测试点
		int widthTestPos1 = widthMax / 2;
		int heightTestPos1 = heightMax / 2;
		int widthTestPos2 = r.nextInt(widthMax);
		int widthTestPos3 = r.nextInt(widthMax);
		int heightTestPos2 = r.nextInt(heightMax);
		int heightTestPos3 = r.nextInt(heightMax);
		int blackP = Color.BLACK;
		int blackTestPos0 = 0;
		if (blackP == bitmap.getPixel(blackTestPos0, blackTestPos0) &&
				blackP == bitmap.getPixel(widthTestPos1,heightTestPos1) &&
				blackP == bitmap.getPixel(widthTestPos2, heightTestPos2) &&
				blackP == bitmap.getPixel(widthTestPos3, heightTestPos3)) {
			return true;
		}
		return false;
	}

	//获取封面
	public boolean getCover(JSONObject param) {
		int maxRetryCover = 10;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		if (param != null) {
			try {
				String video_path = param.getString("video_path");
				String image_path = param.getString("image_path");
				int mode = param.getInt("mode");
				float scale = (float)param.getDouble("scale");
				Log.i("TrimVideo", "video_path is : " + video_path);
				File file = new File(video_path);
				if (!file.isFile()) {
					return false;
				}
				try {
					mmr.setDataSource(file.getAbsolutePath());
				} catch (RuntimeException ex) {
					return false;
				}

				// The duration metadata is in milliseconds and is truncated to whole seconds. A
				// clip shorter than 1 s gives 0, so every retry samples time 0.
				int durationSecond = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				durationSecond=durationSecond/1000;
                Log.i("TrimVideo", "video_path is : " + durationSecond);

				Bitmap first_bmp = mmr.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
				if (mode == 0) {
					compressFormat = Bitmap.CompressFormat.PNG;
				}
				if (first_bmp!=null && !blackBmpCheck(first_bmp)) {//第一个帧不是黑色,就不取了
					return saveBmpToFile(first_bmp, image_path, compressFormat, scale);
				} else {
					if (first_bmp != null) {
						int index = 1;
						// maxRetryCover counts down from 10 to 5 in this loop and from 5 to 0 in
						// the next, giving five attempts each.
						while (maxRetryCover > 5) {
							// The timestamp is computed as seconds times index divided by 5, then
							// converted to microseconds. With a 12 s clip: index 1 gives 12/5 = 2,
							// which is 2,000,000 µs, and index 5 gives 12 s. Because of integer
							// division, index 1 lands on 2 s, not 2.4 s.
							long d = index * durationSecond / 5 * 1000L * 1000;
							Bitmap bmp = mmr.getFrameAtTime(d, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
							if (bmp != null && !blackBmpCheck(bmp)) //非黑色
							{
								return saveBmpToFile(bmp, image_path, compressFormat, scale);
							}
							maxRetryCover = maxRetryCover - 1;
							index++;
						}

						// The second pass restarts at the same timestamps but uses OPTION_CLOSEST,
						// which decodes the exact frame rather than the nearest sync frame.
						index = 1;
						while (maxRetryCover > 0)//改用最近帧从头重试
						{
							long d = index * durationSecond / 5 * 1000L * 1000;
							Bitmap bmp = mmr.getFrameAtTime(d, MediaMetadataRetriever.OPTION_CLOSEST);
							if (bmp != null && !blackBmpCheck(bmp)) //非黑色
							{
                                    return saveBmpToFile(bmp, image_path, compressFormat, scale);
							}
							maxRetryCover = maxRetryCover - 1;
							index++;
						}

						Log.e("TrimVideo", "get blackbmp as cover");
						return saveBmpToFile(first_bmp, image_path, compressFormat, scale);//不再尝试其他方式获取封面
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					// Runs on every path once the parameter object is present, so the retriever is
					// released after a save, an early return or a JSON error.
					mmr.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Also reached when the first frame is null, which reports failure without any retries.
		return false;
	}

	public boolean saveBmpToFile(Bitmap bitmap, String savePath, Bitmap.CompressFormat format, float scale) {
		if (bitmap == null)
		{
			return false;
		}
		if (savePath == null || savePath.isEmpty())
		{
			return false;
		}

		Matrix matrix = new Matrix();
		// The same factor is used on both axes, so 0.5 halves the width and the height.
		matrix.postScale(scale, scale);
		if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
		{
			Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// The source bitmap is recycled once the scaled copy exists, so callers must not use
			// it after this call.
			bitmap.recycle();
			try {
				File file = new File(savePath);
				// An existing file at the path is deleted and recreated, so the output always
				// replaces it. Quality 100 applies to JPEG, while PNG output is lossless anyway.
				if (file.exists()) {
					file.delete();
				}

				file.createNewFile();
				FileOutputStream out = new FileOutputStream(savePath);
				b.compress(format, 100, out);
				out.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}
	}

	public String  getVideoCover(final JSONArray args) {
		// Frame extraction can block, so it runs on a new thread and "" is returned at once. The
		// result arrives as an onSdkExtendFuncCall event with methodId createVideoCover, result
		// and path.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = args.getJSONObject(0);
					String pic_path = param.getString("image_path");
					boolean result = getCover(param);
					JSONObject obj = new JSONObject();
					obj.put("result", result);
					obj.put("path", pic_path);
					obj.put("methodId", "createVideoCover");
					PluginEgret Plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
					Plugin.sendToJS("onSdkExtendFuncCall", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return "";
	}

	/**
	 * 获取窗口模式
	 * */
	public String getWindowMode(JSONArray args) {
		JSONObject obj = new JSONObject();
		try {
			Activity activity = (Activity) context;
			int mode = 0;
			String desc = "";
			// Multi-window mode exists only on API 24 and above, so older devices always report
			// mode 0. Picture-in-picture (mode 2) is checked only inside multi-window mode and
			// replaces mode 1.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N
					&& activity.isInMultiWindowMode())
			{
				desc = "多窗口"; // Multi Window
				mode = 1;
				if (activity.isInPictureInPictureMode()) {
					desc = "画中画"; // PIP
					mode = 2;
				}
				Log.d(TAG,"mode:"+mode+":分屏");
			}
			obj.put("desc",desc);
			obj.put("mode",mode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 判断是否有相应的功能
	 * */
	public String hasSDKFeature(JSONArray args) {
		String ret = "";
		try {
			String param = args.getString(0);
			// Returns "1" when the SDK reports the feature, and "" when it does not or when the
			// argument is missing.
			if(SdkMgr.getInst().hasFeature(param))
			{
				ret = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String isSupportChangeIcon(JSONArray args){
		// Always reports that icon switching is supported.
		return "1";
	}

	public String changeAppIcon(JSONArray args){
		String ret = "1";
		try{
			String componentName = componentNames[0];
			String arg = args.getString(0);
			// "AppIcon" maps to componentNames[0]. Any other name gets this class's package
			// prefix, so "AppIconTWO" becomes the AppIconTWO component.
			if (!arg.equals("AppIcon")) {
				componentName = "com.netease.xyh5." + arg;
			}
			// Only names listed in componentNames are recorded. An unknown name leaves
			// nextComponentName unchanged, yet the "changed" callback is still sent and "1"
			// returned.
			for(int i = 0 ; i < componentNames.length ; i++){
				if(componentNames[i].equals(componentName)){
					nextComponentName = componentName;
					break;
				}
			}

			PluginEgret plugin = (PluginEgret) ((Client) context).getPlugin("Egret");
			plugin.sendToJS("changeAppIconCb", "changed");
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return ret;
	}

	public String getAppIconName(JSONArray args){
		// A pending choice from changeAppIcon is reported first, with index 0 shown as "AppIcon"
		// and other names shown with the package prefix removed.
		if(nextComponentName != null){
			if(nextComponentName == componentNames[0])return "AppIcon";

			return nextComponentName.replace("com.netease.xyh5.", "");
		}

		PackageManager pm = context.getPackageManager();
		for(int i = 0 ; i < componentNames.length ; i++){
			String componentName = componentNames[i];
			int enableState = pm.getComponentEnabledSetting(
					new ComponentName(context, componentName));
			// Only components explicitly set to ENABLED count. Components still in the DEFAULT
			// state are skipped, so when none has been changed the result is "AppIcon".
			if (enableState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				if(i == 0)return "AppIcon";

				return componentName.replace("com.netease.xyh5.","");
			}
		}

		return "AppIcon";
	}

	/** 获取sdk和target版本 */
	public String getAndroidSDKVersions(JSONArray jsonArray) {
		String res = "{}";
		try {
			int targetSDK = context.getApplicationInfo().targetSdkVersion;
			JSONObject obj = new JSONObject();
			// sdkVer is the device's API level, and targetSDKVer comes from the app's own
			// manifest.
			obj.put("sdkVer", Build.VERSION.SDK_INT); // 安卓SDK版本
			obj.put("targetSDKVer", targetSDK); // 目标SDK版本
			res = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String saveAlbum(JSONArray args) {
		Log.d("clz_", String.format("saveAlbum param: %s", args.toString()));
		String jsonStr = "{}";
		try {
			String path = args.getString(0);
			int fileType = args.getInt(1); // 1 video, 其他 image
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("methodId", "saveAlbum");
			jsonObj.put("channel", "pic_edit");

			// fileType 1 saves as video, and any other value saves as image.
			if (fileType == 1) {
				jsonObj.put("type", "video");
			} else {
				jsonObj.put("type", "image");
			}
			jsonObj.put("path", path);
			jsonStr = jsonObj.toString();

			Log.d("clz_", String.format("saveAlbum input sdk param:%s", jsonStr));
			SdkMgr.getInst().ntExtendFunc(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns the exact request string sent to the SDK, or "{}" if the arguments could not be
		// read.
		return jsonStr;
	}

	public String enableDiskStatistics(JSONArray args) {
		try {
			// Any value above 0 turns counting on, and 0 or any negative value turns it off. The
			// result is always "{}".
			int enable = args.getInt(0); // 大于0 开启统计， 否则关闭统计
			DiskReqStatiticsMsg statisticsMsg = ((PluginEgret) ((Client) context).getPlugin("Egret")).getDiskStatisticsMsg();
			// A null statistics object means the Egret plugin has none yet, so the call only logs
			// a warning.
			if (statisticsMsg == null) {
				Log.w("clz_", String.format("failed to run enableDiskStatistics, param:%d", enable));
			} else {
				statisticsMsg.enbaleCount = enable > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "{}";
	}

	public String readDiskStatistics(JSONArray args) {
		String reqCount = "{}";
		try {
			DiskReqStatiticsMsg statisticsMsg = ((PluginEgret) ((Client) context).getPlugin("Egret")).getDiskStatisticsMsg();
			if (statisticsMsg == null) {
				Log.w("clz_", String.format("failed to run readDiskStatistics"));
			} else {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("totalReqCount", statisticsMsg.totalReqCount);
				jsonObj.put("cacheReqCount", statisticsMsg.totalCacheCount);
				reqCount = jsonObj.toString();
				// Reading resets the counters, so each call reports only the requests made since
				// the previous read. If 40 requests arrive with 25 served from cache, the next
				// read gives 40 and 25, and the read after that starts again from 0.
				statisticsMsg.clearStatistics();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reqCount;
	}
}
