/*
 * Connects the game's generic SDK adapter calls to the Baidu game SDK for startup, login, payment,
 * logout, lifecycle events and exit. initGYApp stores the config and activity, builds the ad page
 * and analytics helpers, and starts BDGameSDK.init on the UI thread. A successful login uploads
 * the token on a worker thread and then registers the account-switch and session-expiry listeners.
 * Recharge gets an order from getPayID on a worker thread, then posts to baseHandler to open Baidu
 * payment. initGYApp has to run before the pause, resume, stop, destroy and exit calls, because
 * they use mActivityAdPage, mActivityAnalytics and mContext without a null check.
 */
package cn.mividor.platform.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.mividor.extension.common.GyyxConfigParameters;
import cn.mividor.extension.common.GyyxListener;
import cn.mividor.extension.common.GyyxSdkBaseAdapter;
import cn.mividor.extension.common.ISetExtendListener;
import cn.mividor.extension.common.UserInfo;
import cn.mividor.extension.util.ChangeParamUtil;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 游信SDK for 百度
 *
 */
public class GyyxSDKExtract extends GyyxSdkBaseAdapter implements
		ISetExtendListener {

    /**
     * Tag for every Log call in this class; it is public and not final, so other code can reassign
     * it.
     */
    public static String TAG = "GYYX_SDK";
    /**
     * Set by setExtendListener with the key "login"; it receives login failures and account-switch
     * errors and cancels, and it is passed to uploadToken after an account switch.
     */
    private GyyxListener loginListener;
    /**
     * Set by setExtendListener with the key "logout"; logoutGYApp calls onComplete on it with no
     * null check, so it must be registered before a logout or a session expiry.
     */
    private GyyxListener logoutListener;
    private static GyyxSDKExtract gyyxSDKExtract = null;
    /**
     * Both helpers are created in initGYApp, and the lifecycle methods below forward to them.
     */
    private ActivityAdPage mActivityAdPage;
    private ActivityAnalytics mActivityAnalytics;


    // 单例
    public static synchronized GyyxSDKExtract getInstance() {
        // The method is synchronized, so two threads calling it at once cannot create two
        // instances.
        if (gyyxSDKExtract == null) {
            gyyxSDKExtract = new GyyxSDKExtract();
        }

        return gyyxSDKExtract;
    }

    @Override
    public void setExtendListener(String key, GyyxListener listener) {
        // Only the keys "login" and "logout" are stored and any other key is ignored; a null key
        // throws NullPointerException because equals is called on it.
        if (key.equals("login")) {
            this.loginListener = listener;
        } else if (key.equals("logout")) {
            this.logoutListener = listener;
        }
    }


    /**
     * 初始化接口
     */
    @Override
    public void initGYApp(final GyyxConfigParameters config, final Activity activity, final GyyxListener listener) {
        this.mConfig = config;
        // Later methods rely on mContext being this activity, for runOnUiThread, finish and the
        // pause callback.
        this.mContext = activity;
        // A fresh UserInfo is made on each init; rechargeGYApp later fills it from the order
        // response.
        userInfo = new UserInfo();
        mActivityAnalytics = new ActivityAnalytics(mContext);
        mActivityAdPage = new ActivityAdPage(mContext, new ActivityAdPage.Listener() {

            @Override
            public void onClose() {
                Toast.makeText(activity, "继续游戏", Toast.LENGTH_LONG).show();
            }
        });
        Log.i(TAG, "AppId : " + config.getAppId());
        Log.i(TAG, "Orientation : " + config.getOriention());

        final BDGameSDKSetting sdkSetting = new BDGameSDKSetting();
        // Integer.parseInt throws NumberFormatException for an app id that is not numeric, which
        // stops init before the Baidu init is scheduled.
        sdkSetting.setAppID(Integer.parseInt(config.getAppId()));
        sdkSetting.setAppKey(config.getAppKey());
        sdkSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        BDGameSDKSetting.Orientation orientation;
        // The literal comes first, so a null orientation does not throw; only the exact string
        // "portrait" gives PORTRAIT, and null, "landscape" or anything else gives LANDSCAPE.
        if ("portrait".equals(config.getOriention())) {
            orientation = BDGameSDKSetting.Orientation.PORTRAIT;
        } else {
            orientation = BDGameSDKSetting.Orientation.LANDSCAPE;
        }
        sdkSetting.setOrientation(orientation);
        // The SDK init is queued on the UI thread, so initGYApp returns before it finishes, and
        // uploadStartLog below runs without waiting for the init result.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "activity : " + activity);

                BDGameSDK.init(activity, sdkSetting, new IResponse<Void>() {
                    @Override
                    public void onResponse(int resultCode, String resultDesc,
                                           Void extraData) {
                        // Only result code 0 reaches the listener, so a failed init never calls
                        // the caller back.
                        switch (resultCode) {
                            case 0:
                                Log.i(TAG, "init success : " + resultCode);
                                BDGameSDK.getAnnouncementInfo(activity);
                                Log.e(TAG, "初始化成功！！");
                                if (listener != null) {
                                    listener.onComplete(null);
                                }

                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });


        uploadStartLog(config, activity);
    }

    /**
     * 登录功能，内部验证第三方SDK登录
     */
    @Override
    public void loginGYApp(final GyyxConfigParameters config, final GyyxListener listener, final Context context) {

        BDGameSDK.login(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                Log.d("login", "this resultCode is " + resultCode);
                switch (resultCode) {
                    case 0: //登录成功
                        // The token and uid are read inside the callback, after the SDK reports
                        // success.
                        final String token = BDGameSDK.getLoginAccessToken();//获取登录成功的访问凭证
                        final String uid = BDGameSDK.getLoginUid();//获取登录用户的ID

                        Log.i(TAG, "uid : " + uid);
                        // The token upload runs on its own thread; backSuccess is called only when
                        // it returns true, and uploadToken reports a failure itself.
                        new Thread() {
                            @Override
                            public void run() {

                                if (uploadToken(config, listener, token, uid)) {
                                    backSuccess(listener, token);
                                    Log.i(TAG, "上传token成功....");
                                }

                            }

                        }.start();

                        // Both listeners are registered only after a successful login, so the
                        // float-window account switch and session expiry are handled only once a
                        // user is logged in.
                        setSuspendWindowChangeAccount(config, listener, context);
                        setSessionInvalid(config, listener, context);

                        // context is cast to Activity, so passing any other Context throws
                        // ClassCastException.
                        BDGameSDK.showFloatView((Activity) context);
                        break;
                    case -20: //操作取消
                        Log.e(TAG, "取消登录");
                        listener.onCancel();
                        break;
                    default:
                        // A failure goes to the listener registered under "login", while a cancel
                        // goes to the listener passed in.
                        Log.e(TAG, "登录失败！");
                        Bundle bundle = new Bundle();
                        bundle.putString("err_message", "登录失败");
                        loginListener.onError(bundle);
                        break;
                }
            }
        });
    }

    /**
     * 充值功能
     *
     * @param price 道具单价(单位元)
     * @param count 道具数量
     * @param payID 游戏订单号
     */
    @Override
    public void rechargeGYApp(final GyyxConfigParameters config,
                              final String item, final double price, final int count,
                              final String payID, final String notifyUrl, final Map obligate, final Activity activity,
                              final GyyxListener listener) {
        // If rechargeParamJudge rejects the price, count or order id, no order is requested.
        if (!rechargeParamJudge(price, count, payID, listener)) {
            return;
        }
        // This is the caller's own obligate map, not a copy, so "need_good" is written into it;
        // the map must be non-null and modifiable.
        final Map<String, String> orderMap = obligate;
        orderMap.put("need_good", "false");
        new Thread(new Runnable() {
            public void run() {
                // The network order request runs off the calling thread, with amounts sent as
                // strings; for example, price 6.0 and count 2 send "2", "6.0" and the total
                // "12.0".
                final JSONObject result = getPayID(config, payID,
                        userInfo.getID(), item, count + "", price + "",
                        (count * price) + "", notifyUrl, orderMap);
                // The reply is handled on baseHandler's thread, which also starts the Baidu
                // payment.
                baseHandler.post(new Runnable() {
                    public void run() {
                        try {
                            // When getPayID returns null, nothing is reported to the listener.
                            if (result != null) {
                                // Field names go through ChangeParamUtil.getValue, and org.json
                                // getString throws JSONException when a key is missing, which the
                                // catch below swallows.
                                String orderNo = result
                                        .getString(ChangeParamUtil
                                                .getValue("order_no"));
                                String gwsUrl = result
                                        .getString(ChangeParamUtil
                                                .getValue("gws_url"));
                                // The user id and name from the server overwrite userInfo before
                                // the order is built, so setCpUid uses the server's id.
                                userInfo.setID(result.getString(ChangeParamUtil
                                        .getValue("user_id")));
                                userInfo.setName(result.getString(ChangeParamUtil
                                        .getValue("user_name")));
                                if (orderNo == null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("err_message", "0");
                                    bundle.putString("code", "0");
                                    listener.onError(bundle);
                                    return;
                                }
                                // This bundle is built before payment and is handed to onComplete
                                // only on success; for price 6.0 and count 2, rmb_yuan is "12.0".
                                final Bundle bundle = new Bundle();
                                bundle.putString("game_order_no", payID);
                                bundle.putString("gyyx_order_no", orderNo);
                                bundle.putString("rmb_yuan", count * price + "");
                                final PayOrderInfo payOrderInfo = new PayOrderInfo();
                                payOrderInfo.setCpUid(userInfo.getID());
                                payOrderInfo.setCooperatorOrderSerial(orderNo);
                                payOrderInfo.setProductName(item);
                                // The total is in cents and is rounded to absorb floating error;
                                // for example, 0.1 times 3 times 100 is 30.000000000000004, which
                                // rounds to 30.
                                payOrderInfo
                                        .setTotalPriceCent(Math.round(price
                                                * count * 100));
                                payOrderInfo.setRatio(1);// 游戏币与人民币的比例
                                payOrderInfo.setExtInfo("gyyxbaidu");
                                BDGameSDK.pay(payOrderInfo, gwsUrl, new IResponse<PayOrderInfo>() {
                                    @Override
                                    public void onResponse(int resultCode, String resultDesc, PayOrderInfo response) {
                                        Log.e(TAG, "resultCode is " + resultCode + "  resultDesc is " + resultDesc);
                                        // Code -31 reports a failure, -30 a cancel and 0 a
                                        // success; any other code ends with no listener call.
                                        switch (resultCode) {
                                            case -31: { // 支付失败
                                                Bundle failBundle = new Bundle();
                                                failBundle.putString("err_message", "订单支付失败");
                                                failBundle.putString("code", "0");
                                                listener.onError(failBundle);
                                                break;
                                            }
                                            case -30: // 支付取消
                                                listener.onCancel();
                                                break;
                                            case 0: { // 支付成功
                                                // Success is passed on only when the returned order
                                                // carries a cooperator order serial.
                                                String orderId = response.getCooperatorOrderSerial();
                                                if (null != orderId) {
                                                    // 通知游戏订单支付成功
                                                    listener.onComplete(bundle);
                                                }
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception in parsing or setting up payment is only printed, and
                            // the listener is not called.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 注销功能
     */
    @Override
    public void logoutGYApp(GyyxConfigParameters config, GyyxListener listener, Context context) {
        // The Baidu logout runs first, then the "logout" listener is told (the listener argument
        // is not used), then the float view is closed, which needs context to be an Activity.
        BDGameSDK.logout();
        logoutListener.onComplete(new Bundle());
        BDGameSDK.closeFloatView((Activity) context);
    }


    /***
     * 游戏 处于pause 状态的时候调用的代码
     */
    @Override
    public void pauseGYApp() {
        // Pause uses the stored mContext, while resume uses the activity passed to it.
        mActivityAdPage.onPause();
        mActivityAnalytics.onPause();
        BDGameSDK.onPause(mContext);
    }


    /***
     * 游戏 处于resume 状态的时候调用的代码
     */
    @Override
    public void resumeGYApp(Activity activity) {

        mActivityAdPage.onResume();
        mActivityAnalytics.onResume();
        BDGameSDK.onResume(activity);
    }


    /**
     * @功能 游戏销毁的时候调用的代码
     */
    @Override
    public void destoryGYApp() {
        // Only the ad page is told about destroy; the analytics helper and BDGameSDK get no call
        // here.
        mActivityAdPage.onDestroy();
    }

    /***
     * @功能 游戏 处于stop 状态的时候调用的代码
     */
    @Override
    public void stopGYApp() {
        mActivityAdPage.onStop();
    }

    /**
     * 切换账号监听
     */

    public void setSuspendWindowChangeAccount(
            final GyyxConfigParameters config, final GyyxListener listener,
            final Context context) {

        // Code 0 means the float-window account switch succeeded: the old session is reported as
        // logged out and the new token is uploaded; -21 is an error; any other code counts as a
        // cancel.
        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc,
                                   Void extraData) {
                Bundle bundle = new Bundle();
                switch (resultCode) {
                    case 0: // 切换用户成功
                        if (logoutListener != null) {
                            logoutListener.onComplete(null);
                        }
                        final String token = BDGameSDK.getLoginAccessToken();// 获取登录成功的访问凭证
                        final String uid = BDGameSDK.getLoginUid();// 获取登录用户的ID
                        new Thread() {
                            public void run() {
                                // Upload failures are reported to the "login" listener, while
                                // success goes through the listener captured at the original
                                // login.
                                boolean isSuccess = uploadToken(config,
                                        loginListener, token, uid);
                                if (isSuccess) {
                                    backSuccess(listener, token);
                                    System.out.println("上传token成功！");
                                } else {
                                    System.out.println("上传登录失败");
                                }
                            }
                        }.start();
                        break;
                    case -21:
                        bundle.putString("err_message", "切换账号失败");
                        loginListener.onError(bundle);
                        break;
                    default:
                        loginListener.onCancel();
                        break;
                }
            }
        });
    }

    /**
     * session 监听
     */
    public void setSessionInvalid(final GyyxConfigParameters config,
                                  final GyyxListener listener, final Context context) {
        // Any result code from the session-invalid callback leads to a full logout through
        // logoutGYApp.
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc,
                                   Void extraData) {
                // 会话失效时注销
                logoutGYApp(config, logoutListener, context);
            }
        });
    }

    /**
     * 退出接口
     */
    @Override
    public void exitGYApp(final Context context, final GyyxListener listener) {

        // The SDK shows its own exit dialog on the UI thread; only when the player confirms are
        // the float view closed, the listener told and mContext finished.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                BDGameSDK.gameExit(context, new OnGameExitListener() {

                    @Override
                    public void onGameExit() {
                        BDGameSDK.closeFloatView((Activity) context);
                        listener.onComplete(null);
                        mContext.finish();
                    }
                });
            }
        });
    }

    @Override
    public void applicationOnCreate(GyyxConfigParameters config, Context context) {
        // The base setup runs before the Baidu application init, and context must be an
        // Application or the cast throws ClassCastException.
        super.applicationOnCreate(config, context);
        BDGameSDK.initApplication((Application) context);
    }

    /**
     * 当前SDK 是否有退出对话框
     *
     * @return true：SDK自己有退出框 ， false 游戏需要有退出框
     */
    @Override
    public boolean isExit() {
        // This always returns true, so the game skips its own exit dialog and relies on exitGYApp.
        return true;
    }

}
