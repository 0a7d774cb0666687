/*
 * Routes JSON messages from page scripts to methods of this class by name, and renders the web
 * config as JSON for the injected script. handleMessage parses method, arg1 and arg2 and puts a
 * placeholder in place of a missing argument. invokeLegacyMethod then picks how many arguments to
 * pass from which placeholders are present.
 */
package com.netease.mobile.link.web;

import android.app.Activity;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {

    private final Activity activity;
    private final WebEventListener listener;
    private final WebConfig config;

    protected JsBridge(Activity activity, WebConfig config, WebEventListener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    /**
     * Tries each declared method with a matching name in turn: a missing arg1 calls it with no
     * arguments, a missing arg2 with one, otherwise with two. Any reflection failure moves on to
     * the next candidate, including a wrong parameter count or an exception thrown inside the
     * method. The result is true only after a call returns normally.
     */
    private boolean invokeLegacyMethod(String method, String args1, String args2) {
        boolean result = false;
        Method[] methods = this.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (!method.equals(methods[i].getName())) {
                continue;
            }
            try {
                if (TextUtils.equals(args1, "?EMPTY_PLACE_HOLDER")) {
                    methods[i].invoke(this);
                } else {
                    if (TextUtils.equals(args2, "?EMPTY_PLACE_HOLDER")) {
                        methods[i].invoke(this, args1);
                    } else {
                        if (TextUtils.equals(args1, "?EMPTY_PLACE_HOLDER")
                                || TextUtils.equals(args2, "?EMPTY_PLACE_HOLDER")) {
                            continue;
                        }
                        methods[i].invoke(this, args1, args2);

                    }
                }
                result = true;
                break;
            } catch (IllegalAccessException e) {
                continue;
            } catch (IllegalArgumentException e) {
                continue;
            } catch (InvocationTargetException e) {
                continue;
            }
        }
        return result;
    }

    final String toJson() {
        JSONObject json = new JSONObject();
        try {
            // Without a config the script gets an empty string instead of a JSON object.
            if (this.config == null) {
                return "";
            }
            // Landscape is sent as 1 and portrait as 0.
            json.put("orientation", config.landscape ? 1 : 0);

            json.put("version", config.version);

            json.put("debug_mode", config.debugMode);

        } catch (JSONException e) {
        }
        return json.toString();
    }

    public final boolean handleMessage(String JSONStr) {
        // A missing or finishing activity reports the message as handled, so the alert is
        // confirmed and nothing else happens.
        if (this.activity == null || this.activity.isFinishing()) {
            return true;
        }
        boolean handleResult = false;
        try {
            JSONObject json = new JSONObject(JSONStr);
            // getString throws when method is absent, which makes the result false; arg1 and arg2
            // are optional.
            String method = json.getString("method");
            String args1 = json.optString("arg1", "?EMPTY_PLACE_HOLDER");
            String args2 = json.optString("arg2", "?EMPTY_PLACE_HOLDER");
            handleResult = this.invokeLegacyMethod(method, args1, args2);
        } catch (JSONException e) {
            return false;
        }
        return handleResult;
    }
}
