/*
 * Exercises the security screens reached from the settings against a fresh local server and
 * merchant. These cover the login password, setting and resetting the trade password, setting,
 * changing and removing the gesture lock, and linking and unlinking third-party accounts. Most
 * steps go through ProfileJobTest.tap, which taps a view and waits for a condition. Each test
 * reads the server's user, codes or account list back to check what reached it. The helpers
 * compute touch points on the 3x3 lock pattern, poll the server's exchange log and search a view
 * tree for a field.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvora.gestureLock.activity.CheckGestureLockActivity;
import com.renvora.gestureLock.activity.SetGestureLockActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.gestureLock.view.LockPatternView;
import com.renvora.information.password.GesturePasswordctivity;
import com.renvora.information.password.PasswordSafetyActivity;
import com.renvora.information.password.ResetLoginPwdActivity;
import com.renvora.information.password.ResetTradePwdByPhoneActivity;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.ThirdLoginCommands.ThirdAccount;
import com.renvora.standin.server.User;
import com.renvora.thirdLogin.AccountManageActivity;
import com.renvora.thirdLogin.QQAuthListener;
import com.renvora.thirdLogin.ThirdLoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From PersonalInformationActivity: the login password, setting and resetting the trade
 * password (phone code and ID card number), the gesture lock, and the linked third-party accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobTest {
    private ServerStandIn server;
    private AppHost host;
    private User user;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        // Stored app data is cleared before the server starts and the merchant is created, and
        // again in stopServer.
        AppHost.nothingStored();
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        // The merchant comes from ProfileJobTest, which is given this server; its phone, password
        // and ID number are what these tests type.
        user = ProfileJobTest.merchant(server);
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    private Activity passwordSafety() throws InterruptedException {
        // Opens the settings as the logged-in merchant, then the password row, and returns the
        // password-safety screen once it is in front.
        Activity settings = ProfileJobTest.settings(server, host);
        return ProfileJobTest.tap(host, settings.findViewById(R.id.layout_password),
                activity -> activity instanceof PasswordSafetyActivity);
    }

    /** The SMS step of the trade password screens, then the ID card number; a wrong number is refused. */
    private void codeAndIdCard(Activity screen) throws InterruptedException {
        // Waits until the server has recorded a code sent to the phone, then types that same code
        // back.
        ProfileJobTest.tap(host, screen.findViewById(R.id.btn_verify_code_get),
                activity -> server.sentCodes.containsKey(LoginJobTest.PHONE));
        AppHost.type(screen, R.id.edt_verify_code, server.sentCodes.get(LoginJobTest.PHONE));
        ProfileJobTest.tap(host, screen.findViewById(R.id.btn_verify_code_next),
                activity -> ProfileJobTest.visible(activity, R.id.first_step));
        // A number that is not the merchant's is refused with the mismatch message. Only
        // ProfileJobTest.ID_NO reveals the new-password step.
        AppHost.type(screen, R.id.id_et, "110101198505051238");
        ProfileJobTest.tap(host, screen.findViewById(R.id.step1_next), activity -> AppHost.shows(activity, "证件号码与实名信息不符"));
        AppHost.type(screen, R.id.id_et, ProfileJobTest.ID_NO);
        ProfileJobTest.tap(host, screen.findViewById(R.id.step1_next), activity -> ProfileJobTest.visible(activity, R.id.update_pwd));
    }

    @Test
    public void theLoginPasswordChangesWithTheSmsCode() throws Exception {
        Activity safety = passwordSafety();
        // The login-password screen has its own code ids, and it goes from the code straight to
        // the new password, with no ID card step.
        Activity reset = ProfileJobTest.tap(host, safety.findViewById(R.id.update_login_pwd),
                activity -> activity instanceof ResetLoginPwdActivity);
        ProfileJobTest.tap(host, reset.findViewById(R.id.setp1_get_vertified_code_btn),
                activity -> server.sentCodes.containsKey(LoginJobTest.PHONE));
        AppHost.type(reset, R.id.setp1_verticode_ed, server.sentCodes.get(LoginJobTest.PHONE));
        ProfileJobTest.tap(host, reset.findViewById(R.id.step1_next), activity -> ProfileJobTest.visible(activity, R.id.update_pwd));
        // The confirmation differs from the new password only in its last character, so the screen
        // shows that string resource and stays open.
        AppHost.type(reset, R.id.new_pwd_ed, "xyz98765");
        AppHost.type(reset, R.id.new_pwd_ed_confirm, "xyz98764");
        reset.findViewById(R.id.sure).performClick();
        assertTrue(AppHost.shows(reset, R.string.information_ensure_pwd_not_equals_old_pwd));
        AppHost.type(reset, R.id.new_pwd_ed_confirm, "xyz98765");
        // The accepted change ends at ThirdLoginActivity, and the server then holds the new
        // password.
        ProfileJobTest.tap(host, reset.findViewById(R.id.sure), activity -> activity instanceof ThirdLoginActivity);
        assertEquals("xyz98765", user.password);
    }

    @Test
    public void theTradePasswordIsSetThenReset() throws Exception {
        Activity safety = passwordSafety();
        Activity set = ProfileJobTest.tap(host, safety.findViewById(R.id.reset_trade_pwd),
                activity -> activity instanceof SetTradePwdActivity);
        codeAndIdCard(set);
        // Five digits are refused with the length error; the six digits that follow are accepted.
        AppHost.type(set, R.id.new_pwd_ed, "12345");
        AppHost.type(set, R.id.ensuere_pwd_ed, "12345");
        set.findViewById(R.id.sure).performClick();
        assertTrue(AppHost.shows(set, R.string.information_trade_pwd_length_err));
        AppHost.type(set, R.id.new_pwd_ed, "123456");
        AppHost.type(set, R.id.ensuere_pwd_ed, "123456");
        // Setting the password returns to the safety screen, which then labels the row for a
        // reset, and the profile marks a trade password as set with HASPWD 1.
        ProfileJobTest.tap(host, set.findViewById(R.id.sure), activity -> activity == safety);
        assertEquals("123456", user.tradePassword);
        assertEquals("1", user.profile.get("HASPWD").getAsString());
        assertEquals(safety.getString(R.string.information_reset_trade_pwd),
                ((TextView) safety.findViewById(R.id.trade_pwd_set_tv)).getText().toString());

        // Now that a password is on file, the same row opens the reset-by-phone screen instead,
        // which repeats the code and ID card steps.
        Activity reset = ProfileJobTest.tap(host, safety.findViewById(R.id.reset_trade_pwd),
                activity -> activity instanceof ResetTradePwdByPhoneActivity);
        codeAndIdCard(reset);
        AppHost.type(reset, R.id.new_pwd_ed, "654321");
        AppHost.type(reset, R.id.ensuere_pwd_ed, "654321");
        ProfileJobTest.tap(host, reset.findViewById(R.id.sure), activity -> activity == safety);
        assertEquals("654321", user.tradePassword);
    }

    @Test
    public void theGestureLockIsSetChangedAndRemoved() throws Exception {
        Activity safety = passwordSafety();
        Activity gesture = ProfileJobTest.tap(host, safety.findViewById(R.id.gesture_password),
                activity -> activity instanceof GesturePasswordctivity);

        Activity set = ProfileJobTest.tap(host, gesture.findViewById(R.id.gesture_iv_switch),
                activity -> activity instanceof SetGestureLockActivity);
        // Three dots are refused by a toast. Four dots are then drawn twice, the second time as
        // the confirmation, before the lock is saved.
        draw(set, 0, 1, 2);
        assertEquals("至少连接4个点，请重试", ShadowToast.getTextOfLatestToast());
        draw(set, 0, 3, 6, 7);
        draw(set, 0, 3, 6, 7);
        assertTrue(host.run(activity -> activity == gesture, 1000, 10 * 1000));
        // The saved lock reads back as cells: dots 0, 3, 6, 7 are rows 0, 1, 2, 2 in columns 0, 0,
        // 0, 1.
        assertEquals(pattern(0, 3, 6, 7), LockPatternUtils.readGestureLock(gesture));

        // change: the old pattern is checked first (a wrong one is counted), then a new one is set
        Activity check = ProfileJobTest.tap(host, gesture.findViewById(R.id.update_gesture_password),
                activity -> activity instanceof CheckGestureLockActivity);
        // A wrong pattern on the check screen shows how many attempts remain, 4 here.
        draw(check, 2, 5, 8, 7);
        assertEquals("密码错了，还可输入4次", ((TextView) check.findViewById(R.id.tv_top_tip)).getText().toString());
        // Gives the check screen time after the error before the next attempt is drawn.
        host.run(activity -> false, 1500, 10 * 1000);
        // The right old pattern leads on to a new SetGestureLockActivity, where the new pattern is
        // drawn twice.
        draw(check, 0, 3, 6, 7);
        assertTrue(host.run(activity -> activity instanceof SetGestureLockActivity, 1000, 10 * 1000));
        Activity again = host.current();
        draw(again, 2, 5, 8, 7);
        draw(again, 2, 5, 8, 7);
        assertTrue(host.run(activity -> activity == gesture, 1000, 10 * 1000));
        assertEquals(pattern(2, 5, 8, 7), LockPatternUtils.readGestureLock(gesture));

        // remove: the forgotten pattern is replaced by the login password, which the server checks
        Activity remove = ProfileJobTest.tap(host, gesture.findViewById(R.id.gesture_iv_switch),
                activity -> activity instanceof CheckGestureLockActivity);
        // tv_bottom_tip opens a dialog. The first EditText found in its view tree gets the login
        // password, and once that is confirmed the lock is gone.
        remove.findViewById(R.id.tv_bottom_tip).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) find(password.getWindow().getDecorView(), EditText.class)).setText(LoginJobTest.PASSWORD);
        ProfileJobTest.tap(host, password.findViewById(R.id.uibase_dialog_positive), activity -> activity == gesture);
        assertFalse(LockPatternUtils.hasSetGesture(gesture));
    }

    @Test
    public void thirdPartyAccountsAreLinkedAndUnlinked() throws Exception {
        // This Weibo account is already linked to customer 100001, so the account screen opens
        // with its row showing unbind_third, while QQ starts unlinked.
        ThirdAccount weibo = new ThirdAccount("weibo", "YOUR_WEIBO_APP_KEY", "wb-1", server.newId(32));
        weibo.customerId = "100001";
        server.thirdAccounts.add(weibo);
        Activity settings = ProfileJobTest.settings(server, host);
        Activity manage = accountManage(settings, R.id.tv_weibo_bind);
        assertEquals(manage.getString(R.string.bind_third), text(manage, R.id.tv_qq_bind));

        // WeChat is not installed here: the app says so
        manage.findViewById(R.id.ll_weichat).performClick();
        // A condition that never holds lets the app run, so the not-installed dialog can appear.
        host.run(activity -> false, 500, 5 * 1000);
        Dialog notInstalled = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.withText(notInstalled.getWindow().getDecorView(), "您的手机不支持微信，可能是因为没有安装微信客户端。") != null);
        notInstalled.findViewById(R.id.uibase_dialog_positive).performClick();

        manage.findViewById(R.id.ll_weibo).performClick();
        // The exchange count is taken before the unlink is confirmed, so queriedAfterReply looks
        // only at the exchanges from here on.
        int sent = server.exchanges.size();
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive).performClick();
        queriedAfterReply(sent, "THIRD_LOGIN_UNBIND");
        // Unlinking clears the account's customer id on the server, and the row goes back to
        // bind_third.
        assertTrue(host.run(activity -> weibo.customerId.isEmpty()
                && manage.getString(R.string.bind_third).equals(text(manage, R.id.tv_weibo_bind)), 1000, 30 * 1000));
        // QQ's SDK answers the app's listener with the signed-in account
        sent = server.exchanges.size();
        // The listener is called directly with an openid, an expiry and an access token; the
        // server must then link qq-openid-9 to customer 100001.
        new QQAuthListener().onComplete(new JSONObject().put("openid", "qq-openid-9").put("expires_in", "7776000")
                .put("access_token", "qq-token"));
        queriedAfterReply(sent, "THIRD_LOGINED_BIND");
        assertTrue(host.run(activity -> server.thirdAccounts.stream()
                .anyMatch(third -> third.account.equals("qq-openid-9") && third.customerId.equals("100001"))
                && manage.getString(R.string.unbind_third).equals(text(manage, R.id.tv_qq_bind)), 1000, 20 * 1000));

        // Reopening the account screen from the settings shows what the server holds: QQ linked,
        // Weibo still unlinked.
        manage.finish();
        assertTrue(host.run(activity -> activity == settings, 1000, 10 * 1000));
        Activity again = accountManage(settings, R.id.tv_qq_bind);
        assertEquals(again.getString(R.string.bind_third), text(again, R.id.tv_weibo_bind));
    }

    /**
     * The server answers the command sent since exchange number sent, while the app's main thread
     * (held here) has not had that reply yet: the app asks for the linked accounts only after it.
     */
    private void queriedAfterReply(int sent, String command) throws InterruptedException {
        // Polls every 50 ms, up to 100 times (about 5 s), for the command answered with 00 after
        // exchange number sent. The further pause of 1 s gives any THIRD_LOGIN_QUERY time to
        // appear before the check that there is none.
        for (int i = 0; i < 100 && server.exchanges.stream().skip(sent).noneMatch(line -> line.contains(command + " -> 00")); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(1000);
        assertTrue(server.exchanges.stream().skip(sent).anyMatch(line -> line.contains(command + " -> 00")));
        assertTrue(server.exchanges.stream().skip(sent).noneMatch(line -> line.contains("THIRD_LOGIN_QUERY")));
    }

    /** The account screen, once the provider of that row shows as linked. */
    private Activity accountManage(Activity settings, int linkedRow) throws InterruptedException {
        // Taps the account row in the settings and waits until the screen is in front and the
        // given row reads unbind_third, which shows that the linked accounts have been loaded.
        return ProfileJobTest.tap(host, settings.findViewById(R.id.ll_account_manage),
                activity -> activity instanceof AccountManageActivity
                        && activity.getString(R.string.unbind_third).equals(text(activity, linkedRow)));
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has the id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<LockPatternView.Cell> pattern(int... dots) {
        List<LockPatternView.Cell> cells = new ArrayList<>();
        for (int dot : dots) {
            // Dot numbers map to cells as row dot / 3 and column dot % 3, so dot 7 is row 2,
            // column 1.
            cells.add(LockPatternView.Cell.of(dot / 3, dot % 3));
        }
        return cells;
    }

    /** The user draws through the dots (row * 3 + column) of the screen's lock pattern. */
    private void draw(Activity activity, int... dots) throws InterruptedException {
        LockPatternView view = activity.findViewById(R.id.lock_pattern);
        // The view must already be laid out, or every computed point would collapse onto the
        // padding.
        assertTrue(view.getWidth() > 0);
        // Each cell's size is the padded area split three ways, and a dot is touched at its column
        // or row plus a half, times that size. For a 300 by 300 view without padding, dot 7 is
        // touched at (150, 250).
        float width = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float height = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        float x = 0;
        float y = 0;
        for (int i = 0; i < dots.length; i++) {
            x = view.getPaddingLeft() + (dots[i] % 3 + 0.5f) * width;
            y = view.getPaddingTop() + (dots[i] / 3 + 0.5f) * height;
            // The first dot is pressed and the rest are moved through; the release comes at the
            // last point, since x and y keep it after the loop.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Lets the screen react to the finished pattern before the caller checks it.
        host.run(front -> false, 300, 5 * 1000);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, and the event is recycled once it has
        // been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static View find(View view, Class<? extends View> type) {
        // Depth-first: the view itself is checked first, then each child in order; the first match
        // wins, and null means there is none in the tree.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
