/*
 * Hosts every bind-mobile flow in one activity. open stores the game's callback in a static field
 * and starts the activity with a scene number. onCreate takes that callback back, maps the scene
 * to a BindFlow and then chains loadConfig, loadUser and showFirstPage, each step started from the
 * previous task's result on the main thread. showFirstPage picks the first page from the flow, the
 * bound and history phones and the config, and may first prefetch the local number or check the
 * login guide. Every outcome goes through a wrapper that lets only the first one reach the game
 * and closes the activity, and onDestroy still sends a skip if none came.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mobile.link.bind.input.HistoryPhonePage;
import com.netease.mobile.link.bind.input.UpdatePhonePage;
import com.netease.mobile.link.bind.input.VerifyPhonePage;
import com.netease.mobile.link.bind.input.WarnPage;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.bindmobile.ConfigResponse;
import com.netease.mobile.link.bindmobile.QueryResponse;
import com.netease.mobile.link.guide.relatedlogin.LocalLoginGuide;
import com.netease.mobile.link.guide.relatedlogin.SmsLoginGuide;
import com.netease.mobile.link.guide.relatedlogin.SwitchLoginGuide;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.pages.PageNavigator;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.NonForceGuideTimer;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.rolelogin.RoleUpgradeVerifyPage;
import com.netease.mobile.link.skin.SkinLayoutInflater;
import com.netease.mobile.link.task.ConfigFetchTask;
import com.netease.mobile.link.task.PrefetchMobileTask;
import com.netease.mobile.link.task.UserInfoTask;
import com.netease.mobile.link.task.core.BaseTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.widget.feedback.ProgressManager;

/**
 * Hosts every flow: loads the config and the user's bind state from the server, shows the scene's
 * first page, and closes when the flow ends through its LinkCallback.
 */
public class MobileLinkActivity extends FragmentActivity implements ITrackerHelper {

    /**
     * Key of the scene number in the start Intent; onCreate reads it with 0 as the default, and
     * flowOf maps 0 to no flow.
     */
    private static final String EXTRA_SCENE = "mobile_link_scene";
    /** Inner codes of LinkCallback.onError, as MobileLink maps them. */
    static final int CODE_NETWORK = 103;
    /**
     * Sent when the scene maps to no flow.
     */
    static final int CODE_UNKNOWN = 999;

    /**
     * Hands the game's callback from open to onCreate, since an Intent carries no object; a second
     * open before onCreate runs replaces it.
     */
    private static LinkCallback pendingCallback;

    /**
     * The wrapped callback from wrap; it is null only when onCreate closed early, which
     * onBackPressed and onDestroy test.
     */
    private LinkCallback callback;
    private PageNavigator navigator;
    private BindFlow flow;
    /**
     * Set by pages through setPageName and given to the tracker as the track name.
     */
    private String pageName;
    /**
     * True once the flow has ended, so end() lets one outcome through and onDestroy sends no
     * second one.
     */
    private boolean ended;

    /**
     * 打开登录手机页面
     *
     * @param scene 1 验证, 2 更新, 3 状态, 4 强制更新, 11 登录引导
     */
    public static void open(Activity activity, int scene, LinkCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(activity, MobileLinkActivity.class);
        intent.putExtra(EXTRA_SCENE, scene);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so views inflated through this activity's
        // inflater go through the skin factory.
        getLayoutInflater().setFactory(new SkinLayoutInflater());
        super.onCreate(savedInstanceState);
        // The default -1 is SCREEN_ORIENTATION_UNSPECIFIED, so the activity follows the game's
        // orientation only once it is set in AppConfig.
        setRequestedOrientation(AppConfig.SCREEN_ORIENTATION);
        LinkCallback inner = pendingCallback;
        // Cleared at once so the callback belongs to this instance only and a later start by the
        // system finds null.
        pendingCallback = null;
        // Opened again by the system with no flow to answer: nothing to show.
        if (inner == null || RelatedLoginState.getInstance().session == null) {
            // Marked ended so onDestroy sends no skip; callback stays null, so back falls through
            // to the default handling.
            ended = true;
            finish();
            return;
        }
        callback = wrap(inner);
        setContentView(R.layout.mobile_link__activity);
        navigator = new PageNavigator(this);
        // Example: scene 2 gives Update; scene 5 or a missing extra (0) gives null.
        flow = flowOf(getIntent().getIntExtra(EXTRA_SCENE, 0));
        if (flow == null) {
            // Goes through the wrapper, so the game gets onError(999) and the activity closes.
            callback.finishWithCode(CODE_UNKNOWN);
            return;
        }
        loadConfig();
    }

    private static BindFlow flowOf(int scene) {
        switch (scene) {
            case 1:
                return BindFlow.Verify;
            case 2:
                return BindFlow.Update;
            case 3:
                return BindFlow.Status;
            case 4:
                return BindFlow.ForceUpdate;
            case 11:
                return BindFlow.GuideInLogin;
            default:
                return null;
        }
    }

    /** Ending the flow once also closes this activity. */
    private LinkCallback wrap(final LinkCallback inner) {
        // Each of the four outcomes passes through end(): the first one closes the activity and
        // reaches the game, and any later one, such as a back press after a page already finished
        // the flow, is dropped. finish, finishWithCode and dismiss come from LinkCallback and map
        // onto these.
        return new LinkCallback() {
            @Override
            public void onSkip() {
                if (end()) {
                    inner.onSkip();
                }
            }

            @Override
            public void onResult(String msg) {
                if (end()) {
                    inner.onResult(msg);
                }
            }

            @Override
            public void onError(int code) {
                if (end()) {
                    inner.onError(code);
                }
            }

            @Override
            public void onFinish() {
                if (end()) {
                    inner.onFinish();
                }
            }
        };
    }

    /**
     * Returns false once ended, so of two outcomes only the first is passed on.
     */
    private boolean end() {
        if (ended) {
            return false;
        }
        ended = true;
        // Clears the progress dialog and the non-forced guide timer that loading or showGuide may
        // have left running.
        ProgressManager.getInstance().dismiss();
        NonForceGuideTimer.getInstance().stop();
        finish();
        return true;
    }

    private void loadConfig() {
        // The dialog stays up through loadUser and is dismissed by its success or by failed.
        ProgressManager.getInstance().show(this);
        new ConfigFetchTask(new ResultCallback<ConfigResponse>() {
            @Override
            public void onResult(CallResult<ConfigResponse> result) {
                if (!result.success) {
                    failed(result, false);
                    return;
                }
                // Stored before loadUser because showFirstPage, prefetchThen and
                // LinkTaskFactory.createUpdateStart read it from RelatedLoginState.
                RelatedLoginState.getInstance().loginInfo = result.data;
                loadUser();
            }
        }).start();
    }

    private void loadUser() {
        LinkSession session = RelatedLoginState.getInstance().session;
        // Sends the flow's scene code, e.g. "2" for Update, with a snapshot of the session's login
        // data; onCreate has already checked that session is not null.
        new UserInfoTask(session.getLoginSnapshot(), flow.code, new ResultCallback<QueryResponse>() {
            @Override
            public void onResult(CallResult<QueryResponse> result) {
                if (!result.success) {
                    failed(result, true);
                    return;
                }
                ProgressManager.getInstance().dismiss();
                showFirstPage();
            }
        }).start();
    }

    /** No answer: network error; the user query refused: the login is invalid; else the server's warning. */
    private void failed(CallResult<?> result, boolean userQuery) {
        ProgressManager.getInstance().dismiss();
        // Example: a timeout gives code -1 and the game gets onError(103); a config refusal shows
        // WarnPage with the server's msg; a user-query refusal with any other code ends with
        // onFinish.
        if (result.code == BaseTask.CODE_NETWORK) {
            callback.finishWithCode(CODE_NETWORK);
        } else if (userQuery) {
            callback.onFinish();
        } else {
            PageInfo warn = new PageInfo(flow, WarnPage.class.getName(), "", callback);
            // WarnPage reads the server's message from tag, and the activity stays open showing
            // it.
            warn.tag = result.message;
            navigator.showPage(warn);
        }
    }

    private void showFirstPage() {
        RelatedLoginState state = RelatedLoginState.getInstance();
        // Any non-empty bound number counts as bound.
        boolean bound = !TextUtils.isEmpty(state.getBoundMobileNum());
        Logger2.debugMessage("MobileLinkActivity first page: " + flow + ", bound " + bound);
        switch (flow) {
            case GuideInLogin:
                checkGuide();
                break;
            case Verify:
            case Status:
                if (bound) {
                    // For a bound phone, Verify shows VerifyPhonePage and Status shows
                    // UpdatePhonePage.
                    String page = (flow == BindFlow.Verify ? VerifyPhonePage.class : UpdatePhonePage.class).getName();
                    navigator.showPage(new PageInfo(flow, page, "", callback));
                } else {
                    showLinkPage();
                }
                break;
            // flowOf yields only five flows, so this branch covers Update and ForceUpdate.
            default:
                if (state.getLoginInfo().roleUpgrade) {
                    // A role upgrade in the config overrides the flow: the page runs as
                    // BindFlow.RoleUpgrade, whose code is "2".
                    navigator.showPage(new PageInfo(BindFlow.RoleUpgrade, RoleUpgradeVerifyPage.class.getName(), "", callback));
                } else if (bound) {
                    navigator.showPage(LinkTaskFactory.createUpdateStart(flow, "", callback));
                } else {
                    showLinkPage();
                }
                break;
        }
    }

    /** No bound phone: the history phone if there is one, else the local number by one-pass, else SMS. */
    private void showLinkPage() {
        RelatedLoginState state = RelatedLoginState.getInstance();
        if (!TextUtils.isEmpty(state.getHistoryMobileNum())) {
            navigator.showPage(LinkTaskFactory.createHistoryPhone(flow, "", callback));
            return;
        }
        // Example: with no history number, the one-pass page is shown if the prefetch gives the
        // local number, else the SMS page for another phone.
        prefetchThen(LinkTaskFactory.createOnePass(flow, "", callback), LinkTaskFactory.createOtherMobile(flow, "", callback));
    }

    /** Shows onePass when the carrier gives the local number, else other. */
    private void prefetchThen(final PageInfo onePass, final PageInfo other) {
        RelatedLoginState state = RelatedLoginState.getInstance();
        // Without the carrier SDK in the config, or with no usable login, no prefetch is tried and
        // other is shown at once.
        if (!state.getLoginInfo().isUseYdSdk() || !state.isLoginAvailable()) {
            navigator.showPage(other);
            return;
        }
        ProgressManager.getInstance().show(this);
        new PrefetchMobileTask(this, new ResultCallback<BindResponse>() {
            @Override
            public void onResult(CallResult<BindResponse> result) {
                ProgressManager.getInstance().dismiss();
                // Any failed prefetch, whether a network error or a refusal, falls back to other.
                navigator.showPage(result.success ? onePass : other);
            }
        }).start();
    }

    private void checkGuide() {
        RelatedLoginState.getInstance().loginHandler.checkGuideInLogin(new RelatedLoginCallback() {
            @Override
            public void onSuccess(final Object response) {
                // Stored and shown on the UI thread, because showGuide shows pages.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Kept in RelatedLoginState for showGuide to read.
                        RelatedLoginState.getInstance().guideResp = (CheckGuideResp) response;
                        showGuide();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Logger2.debugMessage("checkGuideInLogin onFailure: " + errorCode + " " + message);
                // The error code goes to the game as given by the handler, not mapped to 103.
                callback.finishWithCode(errorCode);
            }
        });
    }

    private void showGuide() {
        CheckGuideResp guide = RelatedLoginState.getInstance().guideResp;
        // Order matters: no guide ends the flow as a skip, a switch guide shows its page with no
        // prefetch, and only the other cases reach prefetchThen.
        if (guide.isNonGuide()) {
            callback.dismiss();
            return;
        }
        if (guide.isGuideSwitch()) {
            navigator.showPage(new PageInfo(flow, SwitchLoginGuide.class.getName(), "", callback));
            return;
        }
        if (guide.isNonForceGuide()) {
            NonForceGuideTimer timer = NonForceGuideTimer.getInstance();
            // The timer gets the skip view and guide.skipTime; a click on the view ends the flow
            // as a skip, and end() stops the timer.
            timer.init(this, findViewById(R.id.tv_mobile_link__skip), guide.skipTime, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSkip();
                }
            });
            timer.start();
        }
        // Forced and non-forced guides both go on to the local-number guide when the prefetch
        // gives the number, else to the SMS guide.
        prefetchThen(new PageInfo(flow, LocalLoginGuide.class.getName(), "", callback),
                new PageInfo(flow, SmsLoginGuide.class.getName(), "", callback));
    }

    /**
     * Pages set their name here; getTrackName returns it to the tracker and is null until one is
     * set.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public String getTrackName(Context context) {
        return pageName;
    }

    @Override
    public void onBackPressed() {
        // Back ends the flow as a skip through the wrapper; callback is null only after onCreate
        // closed early, when the default back applies.
        if (callback != null) {
            callback.onSkip();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed in another way (the system, a finish from outside): the game still gets an answer.
        if (!ended && callback != null) {
            callback.onSkip();
        }
    }
}
