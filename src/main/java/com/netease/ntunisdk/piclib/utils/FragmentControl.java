/*
 * Keeps a stack of fragment tags over a FragmentManager: addFragment hides the current top and
 * adds a new fragment by class name, and removeFragment removes the top and shows the one below.
 * setManager and setContainer must be called first; clear drops the stack and the manager, so
 * setManager is needed again before reuse.
 */
package com.netease.ntunisdk.piclib.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.LinkedList;

/**
 * 页面栈：新页面叠加在上面，下面的页面只是隐藏（靠 onHiddenChanged 刷新）
 */
public class FragmentControl {
    private static final String TAG = "FragmentControl";
    private FragmentManager manager;
    private int container;
    private final LinkedList<String> tags = new LinkedList<>();

    public void setManager(FragmentManager manager) {
        this.manager = manager;
    }

    public void setContainer(int container) {
        this.container = container;
    }

    public int getSize() {
        return tags.size();
    }

    public boolean addFragment(String className) {
        try {
            // Needs a public no-argument constructor; a missing class or a null manager ends in
            // the catch and returns false with the stack unchanged.
            Fragment fragment = (Fragment) Class.forName(className).newInstance();
            FragmentTransaction transaction = manager.beginTransaction();
            if (!tags.isEmpty()) {
                Fragment current = manager.findFragmentByTag(tags.getLast());
                if (current != null) {
                    transaction.hide(current);
                }
            }
            // Stack depth is appended so the same class can be pushed twice: "a.B" on an empty
            // stack gets "a.B#0", and pushed again gets "a.B#1".
            String tag = className + "#" + tags.size();
            transaction.add(container, fragment, tag);
            transaction.commitAllowingStateLoss();
            // Pushed only after the commit call, so a failure above never leaves a tag for a
            // fragment that was not added.
            tags.add(tag);
            return true;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "addFragment -> " + className + ": " + e);
            return false;
        }
    }

    /**
     * @return {移除的页面类名, 现在显示的页面类名（没有时为 null）}；栈空时返回 null
     */
    public String[] removeFragment() {
        if (tags.isEmpty()) {
            return null;
        }
        String removed = tags.removeLast();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag(removed);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        String shown = null;
        if (!tags.isEmpty()) {
            Fragment last = manager.findFragmentByTag(tags.getLast());
            if (last != null) {
                transaction.show(last);
            }
            shown = className(tags.getLast());
        }
        transaction.commitAllowingStateLoss();
        return new String[]{className(removed), shown};
    }

    public void clear() {
        // Fragments already added stay in the manager; only the bookkeeping is reset.
        tags.clear();
        manager = null;
    }

    private static String className(String tag) {
        // Strips the depth suffix: "a.B#1" gives "a.B".
        return tag.substring(0, tag.lastIndexOf('#'));
    }
}
