/*
 * Base for a platform adapter: it declares the lifecycle, login, pay and exit calls the game
 * makes, and supplies the shared talk with the account server. Every request goes through post,
 * which form-posts to serverUrl plus a path and yields the JSON reply, or null on any failure.
 * uploadToken must succeed before backSuccess runs, because it fills the userInfo that backSuccess
 * reads; rechargeParamJudge screens pay values before getPayID asks for an order. Callbacks raised
 * on worker threads go through baseHandler, so the game hears them on the main thread.
 */
package cn.mividor.extension.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.mividor.extension.util.ChangeParamUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 渠道适配的基类：游戏调用的接口，以及与账号服务器的通信
 */
public abstract class GyyxSdkBaseAdapter {

    private static final String TAG = "GYYX_SDK";

    protected GyyxConfigParameters mConfig;
    protected Activity mContext;
    protected UserInfo userInfo;
    // 回调游戏时切回主线程
    protected Handler baseHandler = new Handler(Looper.getMainLooper());

    public abstract void initGYApp(GyyxConfigParameters config, Activity activity, GyyxListener listener);

    public abstract void loginGYApp(GyyxConfigParameters config, GyyxListener listener, Context context);

    public abstract void rechargeGYApp(GyyxConfigParameters config, String item, double price, int count,
                                       String payID, String notifyUrl, Map obligate, Activity activity,
                                       GyyxListener listener);

    public abstract void logoutGYApp(GyyxConfigParameters config, GyyxListener listener, Context context);

    public abstract void pauseGYApp();

    public abstract void resumeGYApp(Activity activity);

    public abstract void destoryGYApp();

    public abstract void stopGYApp();

    public abstract void exitGYApp(Context context, GyyxListener listener);

    public abstract boolean isExit();

    // Application 创建时调用
    public void applicationOnCreate(GyyxConfigParameters config, Context context) {
        // Stores only the config; mConfig stays null until this runs, and the context is not used
        // here.
        this.mConfig = config;
    }

    // 启动日志，在子线程中发送，不等待结果
    protected void uploadStartLog(final GyyxConfigParameters config, final Activity activity) {
        // The worker thread's result is only logged, so a failed start log never reaches the game.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", config.getAppId());
        new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "start log : " + post(config, "/start_log", params));
            }
        }.start();
    }

    // 将第三方登录的 token 交给账号服务器验证：成功时记录用户并返回 true，失败时通知 listener.onError
    protected boolean uploadToken(GyyxConfigParameters config, final GyyxListener listener, String token,
                                  String uid) {
        // post blocks the calling thread for up to 10 s to connect and 10 s to read, so call this
        // off the main thread; only the onError call is moved onto it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", config.getAppId());
        params.put("uid", uid);
        params.put("token", token);
        JSONObject result = post(config, "/token", params);
        // A null reply from any failure falls to the error path. Success needs only user_id, and a
        // missing user_name is stored as the empty string that optString gives.
        if (result != null && result.has(ChangeParamUtil.getValue("user_id"))) {
            userInfo.setID(result.optString(ChangeParamUtil.getValue("user_id")));
            userInfo.setName(result.optString(ChangeParamUtil.getValue("user_name")));
            return true;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("err_message", "token验证失败");
        bundle.putString("code", "0");
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(bundle);
            }
        });
        return false;
    }

    // 登录成功，把用户交给游戏
    protected void backSuccess(final GyyxListener listener, String token) {
        // The Bundle is filled now, on the calling thread, so later changes to userInfo do not
        // reach the posted onComplete.
        final Bundle bundle = new Bundle();
        bundle.putString("user_id", userInfo.getID());
        bundle.putString("user_name", userInfo.getName());
        bundle.putString("token", token);
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(bundle);
            }
        });
    }

    // 检查充值参数，不合法时通知 listener.onError
    protected boolean rechargeParamJudge(double price, int count, String payID, GyyxListener listener) {
        // Only the first failed check is reported: price 0 with count 0 gives the price message.
        // Here onError runs directly on the calling thread and is not posted.
        String message = null;
        if (price <= 0) {
            message = "道具价格错误";
        } else if (count <= 0) {
            message = "道具数量错误";
        } else if (TextUtils.isEmpty(payID)) {
            message = "订单号为空";
        }
        if (message == null) {
            return true;
        }
        Bundle bundle = new Bundle();
        bundle.putString("err_message", message);
        bundle.putString("code", "0");
        listener.onError(bundle);
        return false;
    }

    // 向账号服务器申请订单，返回其 JSON，失败时为 null
    protected JSONObject getPayID(GyyxConfigParameters config, String payID, String userId, String item,
                                  String count, String price, String amount, String notifyUrl,
                                  Map<String, String> obligate) {
        // The fixed keys are put after the copy, so they replace same-named obligate entries. A
        // null obligate throws here, and null values such as a missing notifyUrl are dropped by
        // post.
        Map<String, String> params = new HashMap<String, String>(obligate);
        params.put("app_id", config.getAppId());
        params.put("game_order_no", payID);
        params.put("user_id", userId);
        params.put("item", item);
        params.put("count", count);
        params.put("price", price);
        params.put("amount", amount);
        params.put("notify_url", notifyUrl);
        return post(config, "/order", params);
    }

    // 以表单提交到账号服务器，返回其 JSON 应答，失败时为 null
    private JSONObject post(GyyxConfigParameters config, String path, Map<String, String> params) {
        try {
            // appendQueryParameter percent-encodes keys and values, so getEncodedQuery gives a
            // ready key=value&key=value body.
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            // A null serverUrl gives text like "null/order", which has no protocol, so it throws
            // and ends in the catch.
            HttpURLConnection connection = (HttpURLConnection) new URL(config.getServerUrl() + path)
                    .openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Enabling output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.build().getEncodedQuery().getBytes("UTF-8"));
            out.close();
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body throws instead.
            Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            try {
                return new JSONObject(in.next());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, path + " : " + e);
            return null;
        }
    }
}
