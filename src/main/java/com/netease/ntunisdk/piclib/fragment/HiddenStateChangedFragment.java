/*
 * A Fragment that passes each hidden-state change on to observers added by other code. The list is
 * cleared when the view is destroyed, so observers must be added again for a new view.
 */
package com.netease.ntunisdk.piclib.fragment;

import androidx.fragment.app.Fragment;

import java.util.LinkedList;
import java.util.List;

/**
 * 页面通过 hide/show 切换，重新显示时通知观察者
 */
public class HiddenStateChangedFragment extends Fragment {

    public interface HiddenStateObserver {
        void onHiddenChanged(boolean hidden);
    }

    private final List<HiddenStateObserver> observers = new LinkedList<>();

    public void addObserver(HiddenStateObserver observer) {
        observers.add(observer);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        for (HiddenStateObserver observer : observers) {
            observer.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the observers along with the view they were added for.
        observers.clear();
    }
}
