package com.netease.unisdk.gmbridge5;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivityEx;
import com.netease.unisdk.gmbridge5.aidl.IPCBridgeManager;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridgelib.R;

/**
 * The GM (customer-service) page for the game: openGMPage asks the game for a token, and the
 * game's answer opens the page at the address the host prop GM_PAGE_URL holds, with the query
 * token, roleid, refer and lang. Also the floating GM button, which marks unread messages.
 */
public class GmBridge {
    private static final String TAG = "gm_bridge";
    /** The host prop that holds the GM page's address. */
    public static final String GM_PAGE_URL = "GM_PAGE_URL";

    /** Told when the page closes. */
    public static IWebCloseListener sWebCloseListener;

    private final Context mContext;
    /**
     * Bound to the main looper, so posts from the game's thread run where the views live.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITokenRequest mTokenRequest;
    private String mRoleId = "";
    private String mLanguage = "";
    /** Where the page waiting for a token was opened from; null when none waits. */
    private String mRefer;
    private ProgressDialog mLoadingDialog;
    private TextView mFloatBtn;
    private boolean mFloatBtnVisible;
    private boolean mUnreadMessage;
    private IPCBridgeManager mIPCManager;

    public GmBridge(Context context) {
        mContext = context;
    }

    public void setDebug(boolean debug) {
        NgLog.setDebug(debug);
    }

    public void setTokenRequest(ITokenRequest tokenRequest) {
        mTokenRequest = tokenRequest;
    }

    public void setWebCloseListener(IWebCloseListener listener) {
        sWebCloseListener = listener;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId == null ? "" : roleId;
    }

    public void setLanguage(String language) {
        mLanguage = language == null ? "" : language;
        I18nManager.setLanguage(mContext, mLanguage);
    }

    public void openGMPage(final String refer) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                open(refer);
            }
        });
    }

    private void open(String refer) {
        NgLog.d(TAG, "openGMPage refer = " + refer);
        // Empty, never null, once a page waits: null alone means nothing waits.
        mRefer = refer == null ? "" : refer;
        // Opening the page counts as reading the messages, so the button's unread mark clears.
        mUnreadMessage = false;
        updateFloatBtn();
        // One dialog at a time, and only with an Activity window; a second open while waiting
        // keeps the dialog already shown.
        if (GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN == 0 && mContext instanceof Activity && mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(mContext);
            mLoadingDialog.setMessage(mContext.getString(R.string.uni_gm_loading));
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The user gave up waiting: a later token opens nothing.
                    mRefer = null;
                    mLoadingDialog = null;
                }
            });
            mLoadingDialog.show();
        }
        if (mTokenRequest != null) {
            // With no token request set nothing asks, and the dialog stays until it is cancelled
            // or setGenTokenResponse is called.
            mTokenRequest.doRequest();
        }
    }

    /** The game's answer to the token request: the token, empty when the game has none. */
    public void setGenTokenResponse(final String response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                openWithToken(response);
            }
        });
    }

    private void openWithToken(String response) {
        // Dismissed first, so the dialog goes even when the answer is ignored.
        dismissLoading();
        if (mRefer == null) {
            NgLog.w(TAG, "token answer with no page waiting for it");
            return;
        }
        // Taken and cleared before any check, so one answer opens at most one page and a second
        // answer is ignored.
        String refer = mRefer;
        mRefer = null;
        String page = SdkMgr.getInst() == null ? null : SdkMgr.getInst().getPropStr(GM_PAGE_URL);
        // An empty token or no page address drops the open; the waiting state is already cleared.
        if (TextUtils.isEmpty(response) || TextUtils.isEmpty(page)) {
            NgLog.e(TAG, "GM page not opened: token " + (TextUtils.isEmpty(response) ? "empty" : "given") + ", " + GM_PAGE_URL + " " + page);
            return;
        }
        // Example: page P, token t, role 7, refer float_btn, lang en gives
        // P?token=t&roleid=7&refer=float_btn&lang=en, each value encoded by the builder.
        String url = Uri.parse(page).buildUpon().appendQueryParameter("token", response).appendQueryParameter("roleid", mRoleId)
                .appendQueryParameter("refer", refer).appendQueryParameter("lang", mLanguage).build().toString();
        boolean ownProcess = GmSettings.GM_WEBVIEW_SINGLE_PROCESS != 0;
        Intent intent = new Intent(mContext, ownProcess ? GMWebviewActivityEx.class : GMWebviewActivity.class);
        intent.putExtra(GMWebviewActivity.GM_WEBVIEW_URL, url);
        // Cutout sizes can only be read from an Activity; a plain Context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (mContext instanceof Activity) {
            int[] cutout = CutoutUtil.getCutoutWidthHeight((Activity) mContext);
            intent.putExtra(GMWebviewActivity.GM_HASCUTOUT, CutoutUtil.hasCutout((Activity) mContext));
            intent.putExtra(GMWebviewActivity.CUTOUT_WIDTH, cutout[0]);
            intent.putExtra(GMWebviewActivity.CUTOUT_HEIGHT, cutout[1]);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Bound before the page starts; messages sent before the link is up wait in the manager's
        // queue.
        if (ownProcess) {
            if (mIPCManager == null) {
                mIPCManager = new IPCBridgeManager(mContext);
            }
            mIPCManager.bind();
        }
        mContext.startActivity(intent);
    }

    private void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    public void setFloatBtnVisible(boolean visible) {
        mFloatBtnVisible = visible;
        updateFloatBtn();
    }

    /** A message for the player from the GM: the floating button shows it is unread until the page opens. */
    public void receiveMessage(String message) {
        NgLog.d(TAG, "receiveMessage : " + message);
        mUnreadMessage = true;
        updateFloatBtn();
    }

    /** The floating button at the game's right edge; it opens the page (refer "float_btn"). */
    private void updateFloatBtn() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The button goes into the Activity's content view, so a plain Context never shows
                // it.
                if (!(mContext instanceof Activity)) {
                    return;
                }
                if (mFloatBtnVisible && mFloatBtn == null) {
                    mFloatBtn = new TextView(mContext);
                    mFloatBtn.setText(R.string.uni_gm_float_btn);
                    mFloatBtn.setTextColor(Color.WHITE);
                    mFloatBtn.setGravity(Gravity.CENTER);
                    mFloatBtn.setBackgroundResource(R.drawable.uni_gm_float_btn);
                    mFloatBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGMPage("float_btn");
                        }
                    });
                    // 48 dp in pixels: at density 3.0 the button is 144 px square.
                    int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
                    ((ViewGroup) ((Activity) mContext).findViewById(android.R.id.content)).addView(mFloatBtn,
                            new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
                } else if (!mFloatBtnVisible && mFloatBtn != null) {
                    ((ViewGroup) mFloatBtn.getParent()).removeView(mFloatBtn);
                    mFloatBtn = null;
                }
                if (mFloatBtn != null) {
                    // The unread mark is carried as the button's selected state.
                    mFloatBtn.setSelected(mUnreadMessage);
                }
            }
        });
    }

    /** The game calls from its script's thread; the page, the dialog and the button belong to the main thread. */
    private void runOnMain(Runnable r) {
        // On the main thread the work runs at once, so it is done when the call returns; from
        // other threads it is posted in order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /** Null unless the page runs in its own process. */
    public IPCBridgeManager getIPCManager() {
        return mIPCManager;
    }

    public void sdkOnResume() {
        NgLog.d(TAG, "sdkOnResume");
    }

    public void sdkOnPause() {
        NgLog.d(TAG, "sdkOnPause");
    }

    /** Closes the page, the wait for a token and the floating button; the bridge can open the page again. */
    public void destroy() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    private void close() {
        NgLog.d(TAG, "destroy");
        // Cleared first, so a token arriving later opens nothing.
        mRefer = null;
        dismissLoading();
        // Already on the main thread here, so the button is removed before this method goes on.
        setFloatBtnVisible(false);
        // A page in the game's process is finished directly; otherwise the close goes over IPC,
        // sent before the unbind that follows.
        GMWebviewActivity page = GMWebviewActivity.getInstance();
        if (page != null) {
            page.finish();
        } else if (mIPCManager != null) {
            mIPCManager.send("{\"methodId\":\"ntDestroy\"}");
        }
        if (mIPCManager != null) {
            mIPCManager.unbind();
        }
    }
}
