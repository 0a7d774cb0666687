package com.netease.unisdk.gmbridge5.utils;

import android.content.Context;

public class ResIdReader {
    /** The id resource of that name in the app, 0 if there is none. */
    public static int getId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }
}
