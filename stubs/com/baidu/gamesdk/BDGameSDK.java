// Stand-in for Baidu's game SDK, a sign-in and billing service that can't be had here: only the
// members the adapter calls. It shows no screens; what a person does in them (log in or cancel,
// switch account from the float window, let the session run out, confirm exit) is played by the
// public static methods at the bottom. Pay answers unpaid (-31) unless payResultCode is changed.
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {

    /** The answer a pay gets: -31 unpaid, -30 cancelled, 0 paid. */
    public static int payResultCode = -31;

    private static boolean initialised;
    private static String loginUid;
    private static String loginToken;
    private static boolean floatViewShown;
    private static IResponse<Void> pendingLogin;
    private static IResponse<Void> changeAccountListener;
    private static IResponse<Void> sessionInvalidListener;
    private static OnGameExitListener pendingExit;

    public static void initApplication(Application app) {
    }

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        initialised = setting.appId > 0 && !TextUtils.isEmpty(setting.appKey);
        if (initialised) {
            response.onResponse(0, "init success", null);
        } else {
            response.onResponse(-10, "bad app id or app key", null);
        }
    }

    public static void getAnnouncementInfo(Activity activity) {
    }

    /** Opens the login screen; the person answers with loginAs or cancelLogin. */
    public static void login(IResponse<Void> response) {
        if (!initialised) {
            response.onResponse(-1, "not initialised", null);
            return;
        }
        pendingLogin = response;
    }

    public static String getLoginAccessToken() {
        return loginToken;
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static void logout() {
        loginUid = null;
        loginToken = null;
    }

    public static void showFloatView(Activity activity) {
        floatViewShown = loginUid != null;
    }

    public static void closeFloatView(Activity activity) {
        floatViewShown = false;
    }

    public static boolean isFloatViewShown() {
        return floatViewShown;
    }

    public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void pay(PayOrderInfo info, String notifyUrl, IResponse<PayOrderInfo> response) {
        int code = loginUid == null ? -31 : payResultCode;
        response.onResponse(code, "pay result", info);
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    /** Opens the exit dialog; the person answers with confirmExit. */
    public static void gameExit(Context context, OnGameExitListener listener) {
        pendingExit = listener;
    }

    // What a person does in the SDK's screens.

    public static void loginAs(String uid) {
        IResponse<Void> response = pendingLogin;
        pendingLogin = null;
        signIn(uid);
        response.onResponse(0, "login success", null);
    }

    public static void cancelLogin() {
        IResponse<Void> response = pendingLogin;
        pendingLogin = null;
        response.onResponse(-20, "login cancelled", null);
    }

    /** Switches account from the float window, which must be showing. */
    public static void switchAccountTo(String uid) {
        if (!floatViewShown) {
            throw new IllegalStateException("float view not shown");
        }
        signIn(uid);
        changeAccountListener.onResponse(0, "account changed", null);
    }

    public static void expireSession() {
        logout();
        sessionInvalidListener.onResponse(-1, "session invalid", null);
    }

    public static void confirmExit() {
        OnGameExitListener listener = pendingExit;
        pendingExit = null;
        listener.onGameExit();
    }

    private static void signIn(String uid) {
        loginUid = uid;
        loginToken = UUID.randomUUID().toString();
    }
}
