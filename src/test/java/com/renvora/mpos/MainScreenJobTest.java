/*
 * Seeds a user with every setup step done, a balance, a paid deposit and a membership, starts
 * logged in from stored data, and checks what the home and Mine tabs show. The tests also check
 * that the config's notice appears at most once across two starts, that a single back press only
 * warns, and that each entry opens its screen. toasts collects every toast through the host
 * listener for the error and back-press checks. tappable finds a clickable view inside a composite
 * one, and opens taps an entry, closes the screen it opened and waits for the same main activity
 * to come back.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvora.agent.AgentActivity;
import com.renvora.chargePhone.activity.SelectPhonenumActivity;
import com.renvora.chargePhone.activity.SelectOrderTypeActivity;
import com.renvora.guide.SplashActivity;
import com.renvora.information.AuthInfoActivity;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.invitation.activity.ShowInvitationCodeActivity;
import com.renvora.main.H5Activity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.my.bankcard.CardsManagerActivity;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.my.deposit.MyDepositActivity;
import com.renvora.profit.bill.BillActivity;
import com.renvora.setting.FeedBackActivity;
import com.renvora.setting.HelpCenterActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.renvora.vipcard.VipCenterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen: the home tab (banner, balance header, tiles, function grid, tips) and the Mine
 * tab (membership card and its entries) show what the server's record of the user says; the
 * config's notice is shown as often as it allows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {
    private ServerStandIn server;
    private User user;
    private AppHost host;
    /**
     * Filled by the listener's onToast; JUnit makes a new instance per test, so each test starts
     * with an empty list.
     */
    private final List<String> toasts = new ArrayList<>();

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        // a merchant with every step done, a balance of 123.45 yuan and a VIP membership
        user = new User("100001", LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        user.profile.addProperty("USER_STATUS", "01");
        user.profile.addProperty("CARD_STATUS", "1");
        user.profile.addProperty("POSSN", "K2002344200");
        user.profile.addProperty("NICKNAME", "小王");
        // The balance is in hundredths of a yuan: 12345 must show as "123.45元" on the home tab.
        user.balance = 12345;
        user.depositStatus = 1;
        user.depositPaidAt = System.currentTimeMillis();
        // Membership ends 30 days from now, so it is active: the home tab hides the VIP offer and
        // the Mine tab shows the member logo.
        user.vipUntil = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30);
        server.users.add(user);
        host = new AppHost(new AppHost.Listener() {
            @Override
            public void onToast(CharSequence text) {
                toasts.add(text.toString());
            }
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /** Starts logged in; the main screen once its requests are answered. */
    private Activity start() throws InterruptedException {
        // Remembers the current screen so a second call waits for a new main activity, not the one
        // already showing.
        Activity before = host.current();
        LoginJobTest.storeLogin(server, LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity && activity != before, 3000, 60 * 1000));
        // An idle run after arrival lets the tabs' requests be answered before the caller checks
        // anything.
        host.run(activity -> false, 2000, 30 * 1000);
        return host.current();
    }

    @Test
    public void theTabsShowTheUsersRecordAndTheNoticeShowsAsOftenAsItMay() throws Exception {
        JsonObject notice = server.settings.getAsJsonObject("svr_info").getAsJsonObject("notice");
        // Enabling the notice in the server's settings before the start puts it in the config
        // reply, so the dialog shows on this first start.
        notice.addProperty("enable", "1");
        Activity main = start();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(notice.get("title").getAsString(), ((TextView) shown.findViewById(R.id.tv_info_title)).getText().toString());
        assertEquals(notice.get("content").getAsString(), ((TextView) shown.findViewById(R.id.tv_info_content)).getText().toString());
        // Dismisses the notice so later taps reach the main screen.
        shown.findViewById(R.id.btn_ensure).performClick();

        // every request of the two tabs answered, the config's images served
        String answered = String.join("\n", server.exchanges);
        for (String line : new String[]{"/mpos/account/query 1668 ACCOUNT_DATA -> 00", "/mpos/member 3100 VIP_QUERY_VIP_INFO -> 00",
                "/mpos/deposit 3102 GET_MY_DEPOSIT_INFO -> 00", "GET /images/recommend/detail.png -> file",
                "GET /images/vip/member.png -> file", "GET /images/advise/safety.png -> file"}) {
            assertTrue(line + " in " + answered, answered.contains(line));
        }
        // Neither the unknown-transaction text nor a 404 may appear anywhere in the log, so every
        // request the tabs made had a handler.
        assertFalse(answered, answered.contains("未知的交易") || answered.contains("-> 404"));
        assertFalse(toasts.toString(), toasts.contains("未知的交易"));

        // home: the balance, the QR tile, the first enabled grid tile, the tip; a member sees no VIP offer
        assertEquals("123.45元", ((TextView) main.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals("扫码", ((TextView) main.findViewById(R.id.tv_cash_out)).getText().toString());
        assertTrue(AppHost.shows(main, "手机充值") && AppHost.shows(main, "收款安全小贴士"));
        assertEquals(View.GONE, main.findViewById(R.id.iv_vip).getVisibility());
        // the config's invite tile, the grid's third, comes with scrolling
        ((RecyclerView) main.findViewById(R.id.task_recyclerview)).scrollToPosition(2);
        host.run(activity -> false, 500, 5 * 1000);
        assertTrue(AppHost.shows(main, "邀请好友"));

        // Mine: the nickname and the member's card
        main.findViewById(R.id.tab_rb_2).performClick();
        host.run(activity -> false, 500, 10 * 1000);
        assertTrue(AppHost.shows(main, "小王"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.im_vip_logo).getVisibility());

        // back once only warns; the main screen stays
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run(activity -> false, 500, 10 * 1000);
        // One back press posts the reclick_exit_app toast and leaves the activity open; only a
        // second press could finish it.
        assertTrue(toasts.toString(), toasts.contains(main.getString(R.string.reclick_exit_app)));
        assertFalse(main.isFinishing());

        // the next start: the notice was shown as often as it allows (once); still no error
        int from = server.exchanges.size();
        start();
        // The latest dialog is still the one dismissed above, so the second start showed no new
        // notice.
        assertTrue(ShadowDialog.getLatestDialog() == shown);
        String next = String.join("\n", server.exchanges.subList(from, server.exchanges.size()));
        assertTrue(next, next.contains("1668 ACCOUNT_DATA -> 00") && !next.contains("未知的交易"));
        assertFalse(toasts.toString(), toasts.contains("未知的交易"));
    }

    /** The view itself or the first of its descendants that takes a tap. */
    private static View tappable(View view) {
        // Depth-first: the view itself, then each child's subtree in order. Returns null when
        // nothing in the tree is clickable.
        if (view.isClickable()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tappable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void opens(View entry, Class<?> screen, Activity main) throws InterruptedException {
        entry.performClick();
        // Waits for an instance of the expected screen, finishes it, then waits until main is
        // current again, so the next entry is tapped on the main screen.
        assertTrue(screen.getName(), host.run(screen::isInstance, 1000, 20 * 1000));
        host.current().finish();
        assertTrue(screen.getName(), host.run(activity -> activity == main, 1000, 20 * 1000));
    }

    @Test
    public void eachEntryOfTheTabsOpensItsScreen() throws Exception {
        Activity main = start();
        // home: the grid's tile, the tip, the banner
        View content = main.findViewById(android.R.id.content);
        // The tap goes to the grandparent of the view holding the text, which is where the tile
        // takes its clicks.
        opens((View) AppHost.withText(content, "手机充值").getParent().getParent(), SelectPhonenumActivity.class, main);
        opens((View) AppHost.withText(content, "收款安全小贴士").getParent().getParent(), H5Activity.class, main);
        // The banner itself may not take clicks, so the tap goes to its first clickable
        // descendant.
        opens(tappable(main.findViewById(R.id.xbanner)), H5Activity.class, main);

        main.findViewById(R.id.tab_rb_2).performClick();
        host.run(activity -> false, 500, 10 * 1000);
        // Each pair is a view id on the Mine tab and the screen its tap must open; several entries
        // share H5Activity or PersonalInformationActivity as their target.
        Object[][] entries = {
                {R.id.im_open_account, VipCenterActivity.class}, {R.id.ll_bill_detail, BillActivity.class},
                {R.id.ll_mine_bank_manage, CreditCardAuth1Activity.class}, {R.id.ll_mine_cards, CardsManagerActivity.class},
                {R.id.ll_mine_agent, AgentActivity.class}, {R.id.rl_mine_order, SelectOrderTypeActivity.class},
                {R.id.rl_mine_auth, AuthInfoActivity.class}, {R.id.rl_mine_deposit, MyDepositActivity.class},
                {R.id.rl_invate, ShowInvitationCodeActivity.class}, {R.id.rl_mine_service, H5Activity.class},
                {R.id.rl_mine_qa, HelpCenterActivity.class}, {R.id.rl_official_wechat, H5Activity.class},
                {R.id.rl_mine_feedback, FeedBackActivity.class}, {R.id.im_settings, PersonalInformationActivity.class},
                {R.id.im_main_feishua_pic, PersonalInformationActivity.class}};
        for (Object[] entry : entries) {
            opens(main.findViewById((Integer) entry[0]), (Class<?>) entry[1], main);
        }
    }
}
