package com.netease.mobile.link.task.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mobile.link.AppConfig;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.http.HttpTypes;
import com.netease.mobile.link.http.NameValue;
import com.netease.mobile.link.http.UrlConnectionClient;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.network.base.BaseRequest;
import com.netease.mobile.link.widget.ThreadExecutor;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runs a request: execute() does the work on the calling thread and returns the result; start()
 * runs execute() and postProcess() on a worker thread and hands the result to the callback on the
 * main thread. Called on the main thread (as the pages call it), execute() starts the task instead
 * and returns null.
 */
public abstract class BaseTask<T> {

    /** Code of a result that got no answer from the server. */
    public static final int CODE_NETWORK = -1;

    /**
     * Passed as both timeout arguments of the HTTP client.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final BaseRequest request;
    private final ResultCallback<T> callback;

    public BaseTask(BaseRequest request, ResultCallback<T> callback) {
        this.request = request;
        this.callback = callback;
    }

    /** A reply with code 0 is a success; any other code is the server's refusal with its msg. */
    @SuppressWarnings("unchecked")
    public CallResult<T> execute() {
        // On the main thread the result arrives later through the callback; callers there must not
        // use the returned value. start() calls execute on a worker thread, so this does not
        // recurse.
        if (startedFromMain()) {
            return null;
        }
        CallResult<T> result = new CallResult<T>();
        try {
            ArrayList<NameValue> params = request.buildParams();
            HttpTypes.Response response = new UrlConnectionClient().request(request.method, AppConfig.BASE_URL + request.path,
                    null, request.method == 0 ? new ArrayList<NameValue>() : null, params, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
            // A body that is not JSON throws and ends as a network error below.
            JSONObject json = new JSONObject(new String(response.body, "UTF-8"));
            // optInt gives 0 when the field is missing, so a 200 reply without code counts as a
            // success.
            int code = json.optInt("code");
            // A reply other than 200 fails even with code 0; the result then carries code 0 and
            // success false.
            if (response.statusCode == 200 && code == 0) {
                return result.setData((T) request.parseResponse(json));
            }
            String msg = json.optString("msg");
            // An empty msg is replaced by the generic server error text.
            return result.setError(code, TextUtils.isEmpty(msg) ? ViewUtils.getServerErrorMessage() : msg);
        } catch (Exception e) {
            Logger2.logThrowable(e);
            return result.setError(CODE_NETWORK, ViewUtils.getServerErrorMessage());
        }
    }

    /**
     * Hook run on the worker thread with execute's result; by default it passes the result
     * through.
     */
    public CallResult<T> postProcess(CallResult<T> result) {
        return result;
    }

    /** On the main thread: starts the task as start() does and returns true. */
    protected final boolean startedFromMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        start();
        return true;
    }

    public void start() {
        // Bound to the main looper, so start() works from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CallResult<T> result;
                try {
                    // Also catches exceptions thrown by a subclass's postProcess.
                    result = postProcess(execute());
                } catch (Exception e) {
                    Logger2.logThrowable(e);
                    result = new CallResult<T>().setError(CODE_NETWORK, ViewUtils.getServerErrorMessage());
                }
                final CallResult<T> done = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback the result is dropped.
                        if (callback != null) {
                            callback.onResult(done);
                        }
                    }
                });
            }
        });
    }
}
