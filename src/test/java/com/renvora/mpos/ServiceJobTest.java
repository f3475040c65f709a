/*
 * Drives the app's Mine tab under Robolectric against a local ServerStandIn, one fresh server per
 * test holding a single known user. Each test stores that user's login, launches the splash screen
 * so login happens on its own, then clicks through feedback, the agent application, the customer
 * service and help pages, or a server-configured home tile. Assertions check both the screens and
 * what the server kept, such as FeedbackCommands.MESSAGES and AgentCommands.APPLICATIONS keyed by
 * the user id "100001". The joined exchange log from answered() serves as the failure message, so
 * a failed wait shows what the app asked for.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.renvora.agent.AgentActivity;
import com.renvora.guide.SplashActivity;
import com.renvora.main.H5Activity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.setting.FeedBackActivity;
import com.renvora.setting.HelpCenterActivity;
import com.renvora.standin.server.AgentCommands;
import com.renvora.standin.server.FeedbackCommands;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the Mine tab of the main screen: apply to become an agent, send feedback, open
 * customer service and the help pages, which the server serves.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobTest {
    /**
     * Replaced for every test: created and started in startServer, stopped in stopServer.
     */
    private ServerStandIn server;
    private User user;
    private AppHost host;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        // Runs once for the class, before any ServerStandIn is built in startServer.
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        // The id "100001" is the key later used to read what the server kept for this user.
        user = new User("100001", LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        server.users.add(user);
        // The host gets a way to read how many exchanges the server has handled; the listener
        // overrides nothing.
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        // Called both before and after each test so every test begins and ends with the same
        // stored state.
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /** Start, automatic login, and the Mine tab. */
    private void openMineTab() throws InterruptedException {
        // The login must be stored before launch so the splash screen can log in without typing.
        LoginJobTest.storeLogin(server, LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        // The second tab button opens the Mine tab.
        host.current().findViewById(R.id.tab_rb_2).performClick();
        // The condition never holds and its result is ignored; the wait only lets queued work run
        // before the next click.
        host.run(activity -> false, 1000, 10 * 1000);
    }

    private String answered() {
        // One exchange per line, used as the assertion message so a failed wait shows the traffic.
        return String.join("\n", server.exchanges);
    }

    @Test
    public void feedbackIsSentAndKept() throws Exception {
        openMineTab();
        host.current().findViewById(R.id.rl_mine_feedback).performClick();
        assertTrue(host.run(activity -> activity instanceof FeedBackActivity, 3000, 30 * 1000));
        Activity feedback = host.current();
        // Submitting while the field is empty must show the input prompt.
        feedback.findViewById(R.id.submit).performClick();
        assertTrue(AppHost.shows(feedback, R.string.input_content_til_submit));

        AppHost.type(feedback, R.id.feedback_ed, "希望增加夜间模式");
        feedback.findViewById(R.id.submit).performClick();
        assertTrue(answered(), host.run(activity -> AppHost.shows(activity, "已收到,感谢您宝贵的意见"), 3000, 30 * 1000));
        // The server holds exactly one message under the user's id, the text typed above.
        assertEquals(Collections.singletonList("希望增加夜间模式"), FeedbackCommands.MESSAGES.get("100001"));
    }

    /** Real name, credit card, device and deposit done: the gate lets the user through. */
    private void authenticated() {
        // These profile values are set before openMineTab so the login answer carries them and the
        // agent entry lets the user in.
        user.profile.addProperty("USER_STATUS", "01");
        user.profile.addProperty("CARD_STATUS", "1");
        user.profile.addProperty("POSSN", "K2002344200");
        user.depositStatus = 1;
        // The deposit is stamped with the current time, so it counts as paid now.
        user.depositPaidAt = System.currentTimeMillis();
    }

    @Test
    public void anAuthenticatedMerchantAppliesToBecomeAnAgent() throws Exception {
        authenticated();
        openMineTab();
        host.current().findViewById(R.id.ll_mine_agent).performClick();
        assertTrue(answered(), host.run(activity -> activity instanceof AgentActivity, 3000, 30 * 1000));
        Activity agent = host.current();
        // Submitting before a quantity is chosen shows the quantity prompt.
        agent.findViewById(R.id.submit).performClick();
        assertTrue(AppHost.shows(agent, "请选择您需要的机器数量"));

        agent.findViewById(R.id.amount_attrs_layout).performClick();
        // Robolectric's application shadow returns the last popup shown; confirming it unchanged
        // keeps the first choice, "1-10台".
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.tv_pop_oK).performClick();
        assertEquals("1-10台", ((TextView) agent.findViewById(R.id.tv_amount_attr)).getText().toString());
        AppHost.type(agent, R.id.feedback_ed, "华东地区");
        agent.findViewById(R.id.submit).performClick();
        // Polls until answerDialog finds a showing dialog, i.e. the server's answer has arrived.
        assertTrue(answered(), host.run(activity -> answerDialog() != null, 3000, 30 * 1000));
        assertEquals("您的代理申请（1-10台）已提交，我们会尽快与您联系",
                ((TextView) answerDialog().findViewById(R.id.uibase_dialog_message)).getText().toString());
        // The text typed into feedback_ed reaches the server as the application's "remark".
        assertEquals("华东地区", AgentCommands.APPLICATIONS.get("100001").get("remark").getAsString());
        answerDialog().findViewById(R.id.uibase_dialog_positive).performClick();
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 30 * 1000));
    }

    /** The server's answer to the application, shown in a dialog. */
    private static Dialog answerDialog() {
        // Scans every dialog Robolectric has seen and returns the first still showing that has a
        // message view; null means none yet, which the waits above treat as not ready.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.uibase_dialog_message) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The H5 screen loads the address; the server answers it with the page. */
    private void assertLoads(String title, String url) throws Exception {
        assertTrue(host.run(activity -> activity instanceof H5Activity, 3000, 30 * 1000));
        Activity page = host.current();
        assertTrue(AppHost.shows(page, title));
        // The WebView shadow's last loaded URL must equal the expected address exactly, query
        // string included.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.uibase_webview)).getLastLoadedUrl());
        // The same URL is fetched for real over HTTP from the running server, proving the page
        // exists and carries the title.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains(title));
        }
        // Leaves the H5 screen so the caller can continue from the screen below.
        page.onBackPressed();
    }

    @Test
    public void customerServiceAndHelpOpenTheServersPages() throws Exception {
        openMineTab();
        host.current().findViewById(R.id.rl_mine_service).performClick();
        assertLoads("我的客服", VolleyHelper.CUSTOMER_SERVICE);
        // Backing out of the customer service page must return to the main screen before the help
        // entry is clicked.
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 30 * 1000));

        host.current().findViewById(R.id.rl_mine_qa).performClick();
        assertTrue(host.run(activity -> activity instanceof HelpCenterActivity, 3000, 30 * 1000));
        host.current().findViewById(R.id.rl_commonquestion).performClick();
        assertLoads("常见问题", VolleyHelper.commonQuetionUrl);
    }

    @Test
    public void theHuiRechargeTileOpensItsPageWithTheEncryptedCustomer() throws Exception {
        authenticated();
        // The tile is added to the server's settings before launch, so the main screen built from
        // them shows it.
        server.settings.getAsJsonObject("svr_info").getAsJsonArray("dynamaic_task_list").add(JsonParser.parseString(
                "{\"id\":\"5\",\"name\":\"会充值\",\"subname\":\"\",\"order\":\"0\",\"enable\":\"1\",\"url\":\"\"}"));
        LoginJobTest.storeLogin(server, LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        // Lets the main screen finish loading its tiles; the result is ignored.
        host.run(activity -> false, 2000, 30 * 1000);
        ((View) AppHost.withText(host.current().findViewById(android.R.id.content), "会充值").getParent().getParent()).performClick();
        // the customer id under AES/CBC with the secret as key and IV
        byte[] secret = VolleyHelper.HUI_SECRET_REQEUST.getBytes(StandardCharsets.UTF_8);
        // Builds the expected uuid the way the app must: AES/CBC with PKCS5 padding, the secret's
        // UTF-8 bytes as both key and IV, over the id "100001".
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "AES"), new IvParameterSpec(secret));
        // Base64 output can hold '+', '/' and '=', so it is URL-encoded before it goes into the
        // expected query.
        String uuid = Base64.getEncoder().encodeToString(aes.doFinal("100001".getBytes(StandardCharsets.UTF_8)));
        assertLoads("会充值", VolleyHelper.URL_HUI_RECHARGE + "?source=" + VolleyHelper.HUI_SOURCE_REQEUST
                + "&uuid=" + URLEncoder.encode(uuid, "UTF-8"));
    }
}
