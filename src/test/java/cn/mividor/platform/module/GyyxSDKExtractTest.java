/*
 * Runs the GyyxSDKExtract singleton against a fresh local AccountServer and the scripted BDGameSDK
 * stub, capturing every callback in Recorder listeners. The adapter is one shared instance and the
 * stub's state is static, so setUp re-registers the "login" and "logout" recorders and resets the
 * pay answer before each test. Tests init first, then act the user's part through BDGameSDK's
 * static methods. Replies that come back on worker threads and are posted to the main looper are
 * collected by await before asserting.
 */
package cn.mividor.platform.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import accountserver.AccountServer;

import cn.mividor.extension.common.GyyxConfigParameters;
import cn.mividor.extension.common.GyyxListener;

import com.baidu.gamesdk.BDGameSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GyyxSDKExtractTest {

    // Records what the adapter tells the game.
    static class Recorder implements GyyxListener {
        /**
         * The synchronised list and the volatile bundle let the test thread read calls made on any
         * thread.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        volatile Bundle bundle;

        @Override
        public void onComplete(Bundle bundle) {
            this.bundle = bundle;
            calls.add("complete");
        }

        @Override
        public void onError(Bundle bundle) {
            this.bundle = bundle;
            calls.add("error");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    }

    private AccountServer server;
    private GyyxConfigParameters config;
    private Activity activity;
    private GyyxSDKExtract sdk;
    /**
     * JUnit builds a new test instance for each method, so these start empty in every test; setUp
     * registers them under "login" and "logout".
     */
    private Recorder login = new Recorder();
    private Recorder logout = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        config = new GyyxConfigParameters();
        config.setAppId("1001");
        config.setAppKey("app-key");
        config.setOriention("landscape");
        config.setServerUrl(server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = GyyxSDKExtract.getInstance();
        sdk.applicationOnCreate(config, RuntimeEnvironment.getApplication());
        sdk.setExtendListener("login", login);
        sdk.setExtendListener("logout", logout);
        // payResultCode is static, so this undoes any test that set 0 or -30.
        BDGameSDK.payResultCode = -31;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Waits for the server threads, running what they post to the main thread.
    private void await(Recorder recorder, int calls) throws InterruptedException {
        // Gives up after 10 s without failing, leaving the following assertion to report the
        // shortfall.
        long end = System.currentTimeMillis() + 10000;
        while (recorder.calls.size() < calls && System.currentTimeMillis() < end) {
            // Runs the Runnables that baseHandler.post queued, which is how posted callbacks reach
            // the recorder.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Inits with a null listener, then the stub plays the user signing in as uid. The calls are
     * cleared afterwards so later assertions count only new events.
     */
    private void loginAs(String uid) throws InterruptedException {
        sdk.initGYApp(config, activity, null);
        sdk.loginGYApp(config, login, activity);
        BDGameSDK.loginAs(uid);
        await(login, 1);
        assertEquals(Arrays.asList("complete"), login.calls);
        login.calls.clear();
    }

    /**
     * Item, notify URL and an empty obligate map are fixed, so only price, count and order id
     * vary.
     */
    private void recharge(double price, int count, String payID, Recorder listener) {
        sdk.rechargeGYApp(config, "gem", price, count, payID, "http://game/notify",
                new HashMap<String, String>(), activity, listener);
    }

    @Test
    public void initCompletesAndSendsStartLog() throws Exception {
        Recorder init = new Recorder();
        sdk.initGYApp(config, activity, init);
        // Asserted with no await, so init must report complete on the calling thread.
        assertEquals(Arrays.asList("complete"), init.calls);
        // The start log is sent without waiting, so this polls up to 1000 × 10 ms for the server
        // to see it.
        for (int i = 0; i < 1000 && !server.paths().contains("/start_log"); i++) {
            Thread.sleep(10);
        }
        assertTrue(server.paths().contains("/start_log"));

        Recorder refused = new Recorder();
        // With an empty key the stub refuses init (code -10), and the test expects the init
        // listener to hear nothing at all.
        config.setAppKey("");
        sdk.initGYApp(config, activity, refused);
        assertTrue(refused.calls.isEmpty());
    }

    @Test
    public void loginHandsTheServersUserToTheGame() throws Exception {
        loginAs("bd42");
        // A fresh server numbers users from 10001 and names them "bd_" plus the uid.
        assertEquals("10001", login.bundle.getString("user_id"));
        assertEquals("bd_bd42", login.bundle.getString("user_name"));
        assertEquals(BDGameSDK.getLoginAccessToken(), login.bundle.getString("token"));
        assertTrue(BDGameSDK.isFloatViewShown());
    }

    @Test
    public void loginCancelFailureAndUnreachableServer() throws Exception {
        Recorder passed = new Recorder();
        sdk.initGYApp(config, activity, null);
        sdk.loginGYApp(config, passed, activity);
        // Cancelling calls onCancel at once on the listener given to loginGYApp, so no await is
        // needed.
        BDGameSDK.cancelLogin();
        assertEquals(Arrays.asList("cancel"), passed.calls);

        // the SDK refuses init, so its login fails: the "login" listener hears of it
        config.setAppKey("");
        // After init is refused, the error goes to the registered "login" recorder, while the
        // passed listener stays unchanged.
        sdk.initGYApp(config, activity, null);
        sdk.loginGYApp(config, passed, activity);
        assertEquals(Arrays.asList("cancel"), passed.calls);
        assertEquals(Arrays.asList("error"), login.calls);
        assertEquals("登录失败", login.bundle.getString("err_message"));

        login.calls.clear();
        config.setAppKey("app-key");
        // With the server stopped, the sign-in cannot be confirmed, and the error that reaches the
        // game arrives asynchronously.
        server.stop();
        sdk.initGYApp(config, activity, null);
        sdk.loginGYApp(config, login, activity);
        BDGameSDK.loginAs("bd42");
        await(login, 1);
        assertEquals(Arrays.asList("error"), login.calls);
    }

    @Test
    public void switchAccountFromFloatWindow() throws Exception {
        loginAs("first");
        // Switching is allowed only while the float view shows, which loginAs ensured. The logout
        // listener hears at once; the new login arrives later.
        BDGameSDK.switchAccountTo("second");
        assertEquals(Arrays.asList("complete"), logout.calls);
        await(login, 1);
        assertEquals(Arrays.asList("complete"), login.calls);
        // "second" is the second uid this server has seen, so it gets 10002.
        assertEquals("10002", login.bundle.getString("user_id"));
        assertEquals("bd_second", login.bundle.getString("user_name"));
    }

    @Test
    public void sessionExpiryLogsOut() throws Exception {
        loginAs("bd42");
        // expireSession clears the stub's sign-in and fires the session-invalid listener; the test
        // expects a logout and a closed float view.
        BDGameSDK.expireSession();
        assertEquals(Arrays.asList("complete"), logout.calls);
        assertFalse(BDGameSDK.isFloatViewShown());
    }

    @Test
    public void rechargeRefusesBadParametersWithoutServerCall() {
        Recorder pay = new Recorder();
        sdk.initGYApp(config, activity, null);
        // Each call breaks one rule: price 0, count 0, empty order id. No login is needed, since
        // the checks come before any server call.
        recharge(0, 1, "G1", pay);
        recharge(6, 0, "G1", pay);
        recharge(6, 1, "", pay);
        assertEquals(Arrays.asList("error", "error", "error"), pay.calls);
        assertFalse(server.paths().contains("/order"));
    }

    @Test
    public void rechargeReportsPaidUnpaidAndCancelled() throws Exception {
        loginAs("bd42");
        Recorder pay = new Recorder();
        BDGameSDK.payResultCode = 0;
        // 6 × 2 gives 12.0, which is reported as the string "12.0" in rmb_yuan.
        recharge(6, 2, "G1", pay);
        await(pay, 1);
        assertEquals("G1", pay.bundle.getString("game_order_no"));
        assertEquals("20260001", pay.bundle.getString("gyyx_order_no"));
        assertEquals("12.0", pay.bundle.getString("rmb_yuan"));
        // The test expects -31 to yield error and -30 to yield cancel, matching the stub's code
        // table.
        BDGameSDK.payResultCode = -31;
        recharge(6, 1, "G2", pay);
        await(pay, 2);
        BDGameSDK.payResultCode = -30;
        recharge(6, 1, "G3", pay);
        await(pay, 3);
        assertEquals(Arrays.asList("complete", "error", "cancel"), pay.calls);
    }

    @Test
    public void logoutTellsLogoutListenerAndClosesFloatView() throws Exception {
        loginAs("bd42");
        assertTrue(BDGameSDK.isFloatViewShown());
        // A null listener here still reaches the registered "logout" recorder.
        sdk.logoutGYApp(config, null, activity);
        assertEquals(Arrays.asList("complete"), logout.calls);
        assertFalse(BDGameSDK.isFloatViewShown());
    }

    @Test
    public void resumeAfterPauseClosesAdPage() {
        sdk.initGYApp(config, activity, null);
        // Pause marks the stub's ad page as paused; resume then closes it, and the test expects
        // the "继续游戏" toast.
        sdk.pauseGYApp();
        sdk.stopGYApp();
        sdk.resumeGYApp(activity);
        assertEquals("继续游戏", ShadowToast.getTextOfLatestToast());
        sdk.destoryGYApp();
    }

    @Test
    public void exitFinishesActivity() {
        Recorder exit = new Recorder();
        sdk.initGYApp(config, activity, null);
        sdk.exitGYApp(activity, exit);
        // Confirming fires the stub's exit callback; the adapter reports complete, finishes the
        // activity and sets isExit.
        BDGameSDK.confirmExit();
        assertEquals(Arrays.asList("complete"), exit.calls);
        assertTrue(activity.isFinishing());
        assertTrue(sdk.isExit());
    }
}
