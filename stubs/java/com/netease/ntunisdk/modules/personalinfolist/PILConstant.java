// Stand-in for the personal-info module's constants (the maker's, not available here): the flags
// the config sets and the codes the module answers with.
package com.netease.ntunisdk.modules.personalinfolist;

import org.json.JSONException;
import org.json.JSONObject;

public class PILConstant {
    /** Reports go to the oversea log server. */
    public static boolean isOversea = false;
    /** Reports are sent at all. */
    public static boolean isReport = true;

    public enum PILExtendCode {
        SUCCESS(0, "success"),
        NO_EXIST_METHOD(1, "methodId not exist"),
        UNKNOWN_ERROR(10000, "未知错误");

        private final int code;
        private final String msg;

        PILExtendCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /** Puts the code into the call's JSON as respCode and respMsg. */
        public static void formatResult(JSONObject json, PILExtendCode code) {
            try {
                json.put("respCode", code.code);
                json.put("respMsg", code.msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
