/*
 * Drives third-party sign-in from the login chooser through linking the signed-in account to a
 * customer, against a local ServerStandIn that each test seeds with customers and ThirdAccounts.
 * Each test reaches ThirdLoginActivity through chooser(), which clears AccountManager and launches
 * SplashActivity; the linking tests then start BindIdCardActivity directly through bindIdCard().
 * Every dialog the host reports is kept in order in dialogs; lastDialog() lets the app run and
 * returns the newest. click() asserts that a view takes the click and then lets the app run.
 * Results are read from the server's users and third accounts and from AccountManager.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.guide.SplashActivity;
import com.renvora.location.LocationFix;
import com.renvora.main.MainFragmentActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.ThirdLoginCommands.ThirdAccount;
import com.renvora.standin.server.User;
import com.renvora.thirdLogin.BindAccountActivity;
import com.renvora.thirdLogin.BindIdCardActivity;
import com.renvora.thirdLogin.RegistWithIdInfoActivity;
import com.renvora.thirdLogin.ThirdLoginActivity;
import com.renvora.thirdLogin.ThirdLoginChooseActivity;
import com.renvora.thirdLogin.bean.BindAccountRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Logging in or signing up with WeChat, QQ, Alipay or Weibo. On this device none of those
 * apps is installed, so the chooser's icons end where the providers answer; the linking that
 * follows a sign-in no customer is linked to yet starts at BindIdCardActivity, with the extras
 * the chooser hands it after THIRD_LOGIN answered BIND_STATUS "0".
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginJobTest {
    /**
     * In tests that seed a customer, the name and ID number typed on BindIdCardActivity equal that
     * customer's CERT_NAME and CERT_NO.
     */
    private static final String NAME = "张三";
    private static final String ID_NO = "110101199003077774";
    /**
     * The phone a new customer registers with; user() finds the customer by it afterwards.
     */
    private static final String PHONE = "13912345678";

    private ServerStandIn server;
    private AppHost host;
    /**
     * Filled by the host's listener, oldest first; it needs no clearing, as JUnit makes a new
     * instance for each test.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        // Screens are only printed; dialogs are collected for lastDialog().
        host = new AppHost(new AppHost.Listener() {
            @Override
            public void onActivity(Activity activity) {
                System.out.println("== screen " + activity.getClass().getName());
            }

            @Override
            public void onDialog(Dialog dialog) {
                dialogs.add(dialog);
            }
        }, () -> server.exchanges.size());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theProviderIconsEndWithTheAppsOwnAnswerToEachProvider() throws Exception {
        Activity chooser = chooser();
        // The privacy dialog over the chooser is confirmed before any icon is tapped.
        click(lastDialog().findViewById(R.id.btn_confirm)); // the privacy dialog
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区人民大道");

        // WeChat: not installed, the app says so
        click(chooser.findViewById(R.id.im_wechat));
        Dialog notInstalled = lastDialog();
        assertTrue(notInstalled.isShowing());
        assertTrue(texts(notInstalled.getWindow().getDecorView()),
                texts(notInstalled.getWindow().getDecorView()).contains("您的手机不支持微信，可能是因为没有安装微信客户端。"));
        // Closes the notice with its 确定 button, found by its text.
        click(AppHost.withText(notInstalled.getWindow().getDecorView(), "确定"));
        assertFalse(notInstalled.isShowing());

        // QQ and Weibo: cancelled; nothing is sent, the user stays on the chooser
        int exchanges = server.exchanges.size();
        int shown = dialogs.size();
        click(chooser.findViewById(R.id.im_qq));
        click(chooser.findViewById(R.id.im_weibo));
        assertSame(chooser, host.current());
        assertEquals(server.exchanges.toString(), exchanges, server.exchanges.size());
        assertEquals(shown, dialogs.size());

        // Alipay: the server signs the auth info; Alipay's SDK, with no Alipay app, refuses it
        // and the app only notes that in its log
        chooser.findViewById(R.id.im_ali).performClick();
        assertTrue("Alipay's SDK did not answer; the server answered " + server.exchanges,
                host.run(front -> logged("AliAuth", "授权失败"), 3000, 60 * 1000));
        // The last exchange is the signing request, 1907 THIRD_LOGIN_SIGN, answered 00.
        assertTrue(server.exchanges.toString(), server.exchanges.get(server.exchanges.size() - 1)
                .endsWith("1907 THIRD_LOGIN_SIGN -> 00 成功"));
        host.run(front -> false, 1000, 10 * 1000);
        assertSame(chooser, host.current());
        // The trailing space in "THIRD_LOGIN " keeps THIRD_LOGIN_SIGN from matching, so only a
        // login request itself fails this check.
        for (String exchange : server.exchanges) {
            assertFalse(exchange, exchange.contains("THIRD_LOGIN "));
        }
    }

    @Test
    public void aNewCustomerLinksTheWeChatAccountByIdCardAndRegistersWithDebitCardAndPhone() throws Exception {
        // No customer is seeded in this test, so the ID card step leads to registration.
        ThirdAccount wechat = signedIn("weixin", "YOUR_WEIXIN_APP_ID", "wx-openid-1");
        Activity bind = bindIdCard(wechat);
        int exchanges = server.exchanges.size();

        AppHost.type(bind, R.id.et_name, NAME);
        AppHost.type(bind, R.id.et_id_card_no, "110101199003077775"); // a wrong check digit
        bind.findViewById(R.id.btn_next).performClick();
        // The ID number is refused in the app: the message shows, and the count check below proves
        // no request went out.
        assertTrue(AppHost.shows(bind, "请输入正确的身份证号!"));
        // Gives the app time to send anything it would before the exchange count is compared.
        host.run(front -> false, 500, 10 * 1000);
        assertEquals(exchanges, server.exchanges.size());

        AppHost.type(bind, R.id.et_id_card_no, ID_NO);
        click(bind.findViewById(R.id.btn_next));
        assertTrue(host.run(front -> front instanceof RegistWithIdInfoActivity, 3000, 30 * 1000));
        Activity regist = host.current();
        // The registration screen arrives filled with the name and ID number typed on the previous
        // screen.
        assertEquals(NAME, SecurityJobTest.text(regist, R.id.et_name));
        assertEquals(ID_NO, SecurityJobTest.text(regist, R.id.et_id_card));
        AppHost.type(regist, R.id.et_bank_card, "6222028800123456787");
        AppHost.type(regist, R.id.et_phone, PHONE);
        click(regist.findViewById(R.id.btn_next));
        assertTrue("no main screen; the server answered " + server.exchanges,
                host.run(front -> front instanceof MainFragmentActivity, 3000, 30 * 1000));

        // The customer registered on the server holds the ID number and the customer id also set
        // on the WeChat account; the app is logged in as that customer with the account's token.
        User user = user(PHONE);
        assertEquals(ID_NO, user.profile.get("CERT_NO").getAsString());
        assertEquals(user.profile.get("CUSTOMER_ID").getAsString(), wechat.customerId);
        assertEquals(wechat.customerId, AccountManager.getInstance().getCustomerId());
        assertEquals(wechat.accessToken, AccountManager.getInstance().getBussinessInfo().getAccessToken());
    }

    @Test
    public void aCustomerOfAnotherProductLinksByPasswordAndIsUpgraded() throws Exception {
        // An existing customer with a password but product OTHER, which the app then offers to
        // upgrade.
        User user = customer("100007", "13800000001", "abc12345");
        user.profile.addProperty("PRODUCE", "OTHER");
        ThirdAccount qq = signedIn("qq", "YOUR_QQ_APP_ID", "qq-openid-1");
        Activity bind = bindIdCard(qq);
        AppHost.type(bind, R.id.et_name, NAME);
        AppHost.type(bind, R.id.et_id_card_no, ID_NO);
        click(bind.findViewById(R.id.btn_next));
        assertTrue(host.run(front -> front instanceof BindAccountActivity, 3000, 30 * 1000));

        Activity account = host.current();
        AppHost.type(account, R.id.et_username, "13800000001");
        AppHost.type(account, R.id.et_pwd, "abc12345");
        click(account.findViewById(R.id.btn_next));
        // Lets the password link run until the upgrade dialog shows, which lastDialog then
        // returns.
        host.run(front -> false, 1000, 30 * 1000);
        click(lastDialog().findViewById(R.id.btn_upgrade));
        assertTrue("no main screen; the server answered " + server.exchanges,
                host.run(front -> front instanceof MainFragmentActivity, 3000, 30 * 1000));

        // The upgrade changed the seeded customer's product to LSP, the PRODUCE that bindIdCard
        // sends.
        assertEquals("LSP", user.profile.get("PRODUCE").getAsString());
        // The QQ account is now linked to the seeded customer 100007.
        assertEquals("100007", qq.customerId);
        assertEquals("100007", AccountManager.getInstance().getCustomerId());
        assertEquals(qq.accessToken, AccountManager.getInstance().getBussinessInfo().getAccessToken());
    }

    @Test
    public void aCustomerWithoutPasswordIsOfferedOnlyTheProvidersLinkedToIt() throws Exception {
        // A customer with an empty password; tv_account is expected hidden below.
        customer("100007", "13800000001", "");
        // A Weibo account already linked to that customer, the only provider the next screen
        // should offer.
        signedIn("weibo", "YOUR_WEIBO_APP_KEY", "wb-1").customerId = "100007";
        // The WeChat account is the one being linked; the typed ID card matches customer 100007.
        Activity bind = bindIdCard(signedIn("weixin", "YOUR_WEIXIN_APP_ID", "wx-openid-2"));
        AppHost.type(bind, R.id.et_name, NAME);
        AppHost.type(bind, R.id.et_id_card_no, ID_NO);
        click(bind.findViewById(R.id.btn_next));
        assertTrue(host.run(front -> front instanceof ThirdLoginChooseActivity, 3000, 30 * 1000));

        Activity choose = host.current();
        assertTrue(choose.findViewById(R.id.tv_weibo).isShown());
        // Every other way, account and password included, stays hidden.
        for (int other : new int[]{R.id.tv_weixin, R.id.tv_qq, R.id.tv_ali, R.id.tv_account}) {
            assertFalse(choose.findViewById(other).isShown());
        }
        // Weibo's sign-in is cancelled here: the user stays to choose
        click(choose.findViewById(R.id.tv_weibo));
        // The cancelled sign-in leaves the same screen in front.
        assertSame(choose, host.current());
    }

    /** The login chooser as a start with nothing stored reaches it, with the keys of that start. */
    private Activity chooser() throws Exception {
        // AccountManager keeps what it stored from one test to the next: this start has nothing
        AccountManager accounts = AccountManager.getInstance();
        // Emptied keys make the wait below meaningful: it holds only once this start's key request
        // has stored new ones.
        accounts.setAesAppKey("");
        accounts.setAesSdkKey("");
        accounts.setUserName("");
        accounts.getBussinessInfo().setAccessToken("");
        host.launch(SplashActivity.class);
        assertTrue("the login chooser did not come; the server answered " + server.exchanges,
                host.run(front -> front instanceof ThirdLoginActivity && !accounts.getAesSdkKey().isEmpty(),
                        3000, 30 * 1000));
        return host.current();
    }

    /** An account that signed in at a provider, linked to no customer (THIRD_LOGIN answered "0"). */
    private ThirdAccount signedIn(String appType, String appId, String account) {
        // The same object is added to server.thirdAccounts and returned, so the server's changes
        // to it, such as customerId, can be read from the test.
        ThirdAccount third = new ThirdAccount(appType, appId, account, server.newId(32));
        server.thirdAccounts.add(third);
        return third;
    }

    /** BindIdCardActivity, started by the chooser as after THIRD_LOGIN's BIND_STATUS "0". */
    private Activity bindIdCard(ThirdAccount third) throws Exception {
        // Each call goes through a whole start first.
        Activity chooser = chooser();
        BindAccountRequest data = new BindAccountRequest();
        data.setTHIRD_APP_TYPE(third.appType);
        data.setTHIRD_APP_ID(third.appId);
        data.setTHIRD_APP_ACCOUNT(third.account);
        // BIND_TYPE "1" with PRODUCE "LSP"; the upgrade test expects LSP on the upgraded customer.
        data.setBIND_TYPE("1");
        data.setACCESS_TOKEN(third.accessToken);
        data.setPRODUCE("LSP");
        // Started for a result from the chooser with request code 1, so the new screen sits on top
        // of the chooser.
        chooser.startActivityForResult(new Intent(chooser, BindIdCardActivity.class).putExtra("data", data), 1);
        assertTrue(host.run(front -> front instanceof BindIdCardActivity, 3000, 30 * 1000));
        return host.current();
    }

    private User customer(String customerId, String phone, String password) {
        // The profile gets the same name and ID number that the tests type.
        User user = new User(customerId, phone, password);
        user.profile.addProperty("CERT_NAME", NAME);
        user.profile.addProperty("CERT_NO", ID_NO);
        server.users.add(user);
        return user;
    }

    private User user(String phone) {
        for (User user : server.users) {
            // The first customer with that phone is returned; if none has it, the test fails.
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        throw new AssertionError("no customer with phone " + phone);
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Exact match on the message; other entries under the tag are ignored.
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private Dialog lastDialog() throws InterruptedException {
        // Lets the app run first, so a dialog opened by the last action is already recorded.
        host.run(front -> false, 500, 10 * 1000);
        assertFalse("no dialog", dialogs.isEmpty());
        return dialogs.get(dialogs.size() - 1);
    }

    private void click(View view) throws InterruptedException {
        assertNotNull(view);
        // performClick returns false when the view has no click listener, which fails the test
        // here.
        assertTrue(view.performClick());
        host.run(front -> false, 500, 10 * 1000);
    }

    private static String texts(View view) {
        // Each TextView's text in brackets, joined depth first, so contains() can find a whole
        // message.
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
