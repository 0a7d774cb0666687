/*
 * A drop-down list shown in a PopupWindow at an anchor view's window position plus resource
 * offsets; subclasses supply row binding and a hook that runs after dismissal. show() builds the
 * popup sized to at most maxVisibleItems rows, asks for the soft keyboard to be hidden, and then
 * places the popup after a 100 ms delay or, once the keyboard is hidden, when the anchor's
 * vertical position changes. A global layout listener on the anchor tracks that position and fires
 * locationListener. Every show() call then binds the items to the list through ListAdapters.
 */
package com.netease.mobile.link.widget.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.shadow.ShadowView;

import java.util.ArrayList;

public abstract class DropListWindow<Data> {

    /**
     * Non-null from show() until dismiss(); show() builds a new popup only when this is null or
     * not showing.
     */
    protected PopupWindow popupWindow = null;
    protected ArrayList<Data> items;
    protected ListAdapters.ListBinder<Data> binder;
    protected ListView listView;
    protected View anchorView;
    protected int layoutId;
    protected int listViewId;
    protected int itemLayoutId;
    protected int itemHeightRes;
    protected int itemSpacingRes;
    protected int widthRes;
    protected int xOffsetRes;
    protected int yOffsetRes;
    /**
     * The constructor fixes this at 5; with more items, the list gets the height of five rows.
     */
    protected int maxVisibleItems;
    /**
     * 0 means no shadow. A non-zero value is the id of a ShadowView in the layout, whose height
     * grows to include the shadow.
     */
    protected int shadowViewId;
    /**
     * While it is non-null, the anchor's layout listener calls it on the next change in the
     * anchor's y; it then clears itself.
     */
    LocationListener locationListener;

    /**
     * The x offset defaults to the mobile_link__space_0 dimension, and a widthRes of -1 means
     * WRAP_CONTENT.
     */
    public DropListWindow(ArrayList<Data> items, int layoutId, int listViewId, int itemLayoutId, int itemHeightRes, int itemSpacingRes, int widthRes, View anchorView, int yOffsetRes) {
        this(items, layoutId, listViewId, itemLayoutId, itemHeightRes, itemSpacingRes, widthRes, anchorView, R.dimen.mobile_link__space_0, yOffsetRes);
    }

    private DropListWindow(ArrayList<Data> items, int layoutId, int listViewId, int itemLayoutId, int itemHeightRes, int itemSpacingRes, int widthRes, View anchorView, int xOffsetRes, int yOffsetRes) {
        this.items = items;
        this.layoutId = layoutId;
        this.listViewId = listViewId;
        this.itemLayoutId = itemLayoutId;
        this.itemHeightRes = itemHeightRes;
        this.itemSpacingRes = itemSpacingRes;
        this.maxVisibleItems = 5;
        this.widthRes = widthRes;
        this.anchorView = anchorView;
        // lastY starts at 0, so the first layout with the anchor at any other y counts as a
        // change.
        this.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastY = 0;

            @Override
            public void onGlobalLayout() {
                final int[] location = new int[2];
                DropListWindow.this.anchorView.getLocationInWindow(location);
                if (location[1] != lastY) {
                    lastY = location[1];
                    Logger2.debugMessage("DropListWindow locationYChanged: " + location[1]);
                    if (locationListener != null) {
                        locationListener.onLocationChanged();
                    }
                }
            }
        });
        this.xOffsetRes = xOffsetRes;
        this.yOffsetRes = yOffsetRes;
        shadowViewId = 0;
    }

    public final void show(final Activity activity, final ShowCallback callback) {
        final int yOffset, xOffset;
        if (popupWindow == null || !popupWindow.isShowing()) {
            View content = activity.getLayoutInflater().inflate(layoutId, null);
            int width = (widthRes == -1) ? ViewGroup.LayoutParams.WRAP_CONTENT : activity.getResources().getDimensionPixelSize(widthRes);

            ShadowView shadowView = null;
            if (shadowViewId != 0) {
                shadowView = (ShadowView) content.findViewById(shadowViewId);
            }

            ListView listView = (ListView) content.findViewById(listViewId);
            int viewCount = this.items.size();
            int height;
            int actualHeight;

            // Example: 7 items, 48 px rows and 1 px spacing give visibleCount 5 and a height of
            // 5*48 + 4*1 = 244; with no items the height is 0.
            final int visibleCount = (viewCount > maxVisibleItems) ? maxVisibleItems : viewCount;
            if (visibleCount == 0) {
                height = 0;
            } else {
                actualHeight = activity.getResources().getDimensionPixelSize(itemHeightRes);
                int dividerHeight = activity.getResources().getDimensionPixelSize(itemSpacingRes);
                int itemsHeight = actualHeight * visibleCount;
                int dividersCount = visibleCount - 1;
                int dividersHeight = dividersCount * dividerHeight;
                height = itemsHeight + dividersHeight;
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = height;
            listView.setLayoutParams(params);

            if (shadowView != null) {
                params = shadowView.getLayoutParams();
                // The shadow's distance plus its radius is added to the list height, for example
                // 244 + (4 + 6) = 254, and that becomes the popup height.
                int shadowDistance = (int) (shadowView.getShadowDistance() + shadowView.getShadowRadius());
                params.height = height + shadowDistance;
                actualHeight = params.height;
                shadowView.setLayoutParams(params);
            } else {
                actualHeight = height;
            }

            popupWindow = new PopupWindow(content, width, actualHeight);

            // The popup takes touches but not focus, so the activity keeps input focus, and
            // touches outside the popup are delivered to the popup.
            if (popupWindow != null && !popupWindow.isOutsideTouchable()) {
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(false);
                popupWindow.setOutsideTouchable(true);
                if (popupWindow.isShowing()) {
                    popupWindow.update();
                }
            }

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // onDismissed runs 100 ms after the popup closes, through a Handler bound to
                    // the current thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onDismissed();
                        }
                    }, 100L);
                }
            });

            // The background is transparent, clipping is off so the popup may extend past the
            // window's edges, and the popup does not interact with the input method.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setClippingEnabled(false);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            xOffset = activity.getResources().getDimensionPixelSize(xOffsetRes);
            yOffset = activity.getResources().getDimensionPixelSize(yOffsetRes);
            // When hideKeyboardWithCallback returns true, placement is left to onKeyboardHidden;
            // when it returns false, the branch below places the popup after 100 ms.
            if (!ViewUtils.hideKeyboardWithCallback(activity, new ViewUtils.HideKeyboardCallback() {
                @Override
                public void onKeyboardHidden() {
                    // Arms locationListener so that an anchor shift places the popup at the
                    // anchor's new position, and also schedules placement after 100 ms; both paths
                    // clear locationListener.
                    DropListWindow.this.locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged() {
                            Logger2.debugMessage("DropListWindow onLocationYChanged()");
                            final int[] location = new int[2];
                            anchorView.getLocationInWindow(location);
                            popupWindow.setAnimationStyle(R.style.MobileLink_FadeAnimation);
                            // Example: an anchor at window position (40, 300) with xOffset 0 and
                            // yOffset 50 puts the popup's top-left corner at (40, 350).
                            popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, location[0] + xOffset, location[1] + yOffset);
                            if (callback != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }, 50L);
                            }
                            DropListWindow.this.locationListener = null;
                        }
                    };
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final int[] location = new int[2];
                            anchorView.getLocationInWindow(location);
                            popupWindow.setAnimationStyle(R.style.MobileLink_FadeAnimation);
                            popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, location[0] + xOffset, location[1] + yOffset);
                            if (callback != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }, 50L);
                            }
                            DropListWindow.this.locationListener = null;
                        }
                    }, 100L);
                }
            })) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final int[] location = new int[2];
                        anchorView.getLocationInWindow(location);
                        popupWindow.setAnimationStyle(R.style.MobileLink_FadeAnimation);
                        popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, location[0] + xOffset, location[1] + yOffset);
                        if (callback != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 50L);
                        }
                    }
                }, 100L);
            }

            // Analytics hooks into clicks inside the popup, once for each newly built popup.
            AnalyticsTracker.getInstance().getMCount().hookPopupWindowViewsClicked(popupWindow);
        }

        // Runs on every show(), even when the popup was already up, so each call installs a fresh
        // adapter over the current items list.
        listView = (ListView) popupWindow.getContentView().findViewById(listViewId);
        final ListAdapters.ItemAdapter.ItemBinder<Data> dataItemBinder = new ListAdapters.ItemAdapter.ItemBinder<Data>() {
            @Override
            public void bind(View view, Data data) {
                bindItem(view, data);
            }
        };
        binder = new ListAdapters.ListBinder<>(activity, listView, items, itemLayoutId, dataItemBinder);
    }

    /**
     * popupWindow is only cleared when the popup is showing; its dismiss listener then calls
     * onDismissed 100 ms later.
     */
    public final void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Called 100 ms after the popup closes for any reason, through the listener set in show().
     */
    public abstract void onDismissed();

    public final boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }

    /**
     * Fills a row view with one item; the adapter calls this from getView for new and recycled
     * rows alike.
     */
    public abstract void bindItem(View view, Data data);

    /**
     * Declares no methods; show() only checks whether a callback is null.
     */
    public interface ShowCallback {

    }

    interface LocationListener {
        void onLocationChanged();
    }
}
