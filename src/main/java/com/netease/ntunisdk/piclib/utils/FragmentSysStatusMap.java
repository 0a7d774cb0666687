/*
 * Returns false only for EditMediaFragment's class name and true for any other, including null.
 */
package com.netease.ntunisdk.piclib.utils;

import com.netease.ntunisdk.piclib.fragment.EditMediaFragment;

/**
 * 各页面打开时的状态栏：编辑页为黑色，其余为白色
 */
public class FragmentSysStatusMap {
    public static boolean oriIsWhite(String className) {
        return !EditMediaFragment.class.getName().equals(className);
    }
}
