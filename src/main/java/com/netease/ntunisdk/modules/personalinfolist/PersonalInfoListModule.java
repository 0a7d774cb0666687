/*
 * Configures personal-info reporting from a bundled config asset and answers extension calls from
 * the module framework. The constructor reads the config first, which sets static flags on
 * PILConstant, and only then calls HookManager.init. extendFunc parses the request JSON and sends
 * the one recognised method to ClientLogReporter. It then writes a result code into the same JSON
 * object and returns that object as a string.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.content.Context;
import android.content.res.AssetManager;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonalInfoListModule extends BaseModules {
  private static final String TAG = "UNISDK PersonalInfoListModule";

  public PersonalInfoListModule(Context context, IModulesCall call) {
    super(context, call);
    readLibraryConfig();
    HookManager.init(context);
  }

  @Override
  public String extendFunc(String source, String target, String json, Object... objects) {

    JSONObject jsonObject = null;
    try {
      // If the request is not valid JSON, jsonObject stays null and the catch block builds an
      // empty object, so the caller still gets an UNKNOWN_ERROR result instead of an exception.
      jsonObject = new JSONObject(json);
      String methodId = jsonObject.optString("methodId");
      // The method name is matched ignoring case, and the whole raw request string, not just one
      // field, is passed on to be reported.
      if ("uploadPersonalInfoEventDirectly".equalsIgnoreCase(methodId)) {
        ClientLogReporter.reportDirectly(json);
        PILConstant.PILExtendCode.formatResult(jsonObject, PILConstant.PILExtendCode.SUCCESS);
      } else {
        PILConstant.PILExtendCode.formatResult(jsonObject, PILConstant.PILExtendCode.NO_EXIST_METHOD);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      if (jsonObject == null) {
        jsonObject = new JSONObject();
      }
      PILConstant.PILExtendCode.formatResult(jsonObject, PILConstant.PILExtendCode.UNKNOWN_ERROR);
    }
    return null == jsonObject ? "unknow" : jsonObject.toString();
  }

  @Override
  public String getModuleName() {
    return "personalInfoListModule";
  }

  @Override
  public String getVersion() {
    return "1.0.6";
  }

  private void readLibraryConfig() {
    final String cfgName1 = "ntunisdk_config";
    final String cfgName2 = "ntunisdk.cfg";
    String configStr = null;
    String strCfgName = cfgName1;
    AssetManager am = context.getAssets();
    InputStream is = null;
    // A failure here is only logged, leaving is null so that the second asset name is tried;
    // strCfgName follows the name in use for later log messages.
    try {
      is = am.open(cfgName1, AssetManager.ACCESS_BUFFER);
    } catch(Exception ex) {
      LogModule.i(TAG,"fail to read ntunisdk_config, try ntunisdk.cfg");
    }

    try {
      if (is == null) {
        strCfgName = cfgName2;
        is = am.open(cfgName2, AssetManager.ACCESS_BUFFER);
      }

      if (is == null) {
        LogModule.d(TAG, "ntunisdk_config/ntunisdk.cfg null");
        return;
      }

      // The buffer is sized by available() and filled with a single read; an empty asset returns
      // without touching any flag.
      int len = is.available();
      if (len == 0) return;

      byte[] data = new byte[len];
      is.read(data);
      configStr = new String(data, "UTF-8");
    } catch (IOException e) {
      LogModule.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");

    } finally {
      if (null != is) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }

    if (configStr == null) {
      LogModule.d(TAG, strCfgName + " is null");
      return;
    }

    LogModule.d(TAG, configStr);
    // This only logs an error; parsing still goes ahead.
    if (configStr.contains("\uFF1A") || configStr.contains("\u201C") || configStr.contains("\u201D")) {
      // 中文冒号或者中文引号
      LogModule.e(TAG, strCfgName + "包含中文特殊字符");
    }

    JSONObject json;
    boolean en = true;
    boolean disable_pil_report = false;
    JSONTokener jsonParser = new JSONTokener(configStr);
    try {
      // Each flag only moves away from its default. "EB" equal to "1" sets isOversea to true, and
      // DISABLE_PIL_REPORT equal to "1" sets isReport to false. For example, {"EB":"1"} changes
      // isOversea only, while a missing key or any other value leaves a flag unchanged.
      json = (JSONObject) jsonParser.nextValue();
      en = "1".equals(json.optString("EB", "0"));
      if (en) {
        PILConstant.isOversea = true;
        LogModule.d(TAG, "isOversea:" + PILConstant.isOversea);
      }
      disable_pil_report = "1".equals(json.optString("DISABLE_PIL_REPORT", "0"));
      if (disable_pil_report) {
        PILConstant.isReport = false;
        LogModule.d(TAG, "isReport:" + PILConstant.isReport);
      }
    } catch (JSONException e) {
      LogModule.i(TAG, "ntunisdk_config/ntunisdk.cfg config parse to json error");
    }
  }
}
