/*
 * Drives the app under Robolectric against a server started for each test, with a logged-in user
 * whose profile each test extends. One test authenticates credit cards from the gate, the Mine tab
 * and the card package, then deletes one from the card payment screen. The other checks the trade
 * password before changing the settlement card, takes the card and ID photos through the camera
 * app and zooms them. Helpers wrap the host's waits, dialog buttons and the password keypad, and
 * both tests assert on the server's copy of the profile, not only on what the screens show.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.ZoomActivity;
import com.renvora.businessdeal.enterMoney.EnterMoneyFragmentActivity;
import com.renvora.location.LocationFix;
import com.renvora.main.MainFragmentActivity;
import com.renvora.my.bankcard.CardsManagerActivity;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.my.bankcard.CreditCardAuth2Activity;
import com.renvora.my.bankcard.MyBankCardActivity;
import com.renvora.my.bankcard.MyCreditCardActivity;
import com.renvora.myDevice.activity.BindDeviceActivity;
import com.renvora.realname.RealnameCardExplainActivity;
import com.renvora.realname.RealnameInfo2Activity;
import com.renvora.realname.RealnameInfoModify2Activity;
import com.renvora.realname.RealnameInfoModify3Activity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.renvora.view.pwdkeyboard.PasswordView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Authenticate credit cards (from the gate, the Mine tab's 信用卡管理 and the
 * card package), change the settlement card after the trade password check, and list and delete the
 * authenticated cards from the card payment screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the settlement card's photo is shown from its file
public class CardJobTest {
    /**
     * CREDIT_CARD_2 and CREDIT_CARD_3 are authenticated after RealnameJobTest.CREDIT_CARD, from
     * the Mine tab and from the card package, which brings the lists to two and then three cards.
     */
    static final String CREDIT_CARD_2 = "6221550011223348";
    static final String CREDIT_CARD_3 = "6225759988776651";
    /**
     * The replacement settlement card. Its last four digits, 4554, are what the card screen must
     * show once the change is done.
     */
    static final String NEW_DEBIT_CARD = "6228480011223344554";

    private ServerStandIn server;
    private User user;
    private AppHost host;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        user = new User("100001", LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        // The profile starts with a status and a real name only. Each test adds its own card,
        // device and password fields.
        user.profile.addProperty("USER_STATUS", "01");
        user.profile.addProperty("REALNAME", RealnameJobTest.NAME);
        server.users.add(user);
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        // Clears stored state before the test and again after it, so nothing stored by one test
        // reaches the next.
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /** The steps of the other areas done: a device bound, the deposit paid. */
    private void deviceAndDeposit() {
        // After this the profile has a device and a paid deposit, in addition to what the test
        // itself has set.
        user.profile.addProperty("POSSN", "LD1800000001");
        user.depositStatus = 1;
        user.depositPaidAt = System.currentTimeMillis();
    }

    private void tap(int view, Class<? extends Activity> next) throws InterruptedException {
        host.current().findViewById(view).performClick();
        // The expected class name is the assertion message, so a failure names the screen that
        // never came up.
        assertTrue(next.getName(), host.run(next::isInstance, 1000, 20 * 1000));
    }

    private boolean showsSoon(String text) throws InterruptedException {
        return host.run(activity -> AppHost.shows(activity, text), 1000, 20 * 1000);
    }

    /** Whether a dialog with that message comes up. */
    private boolean dialogSays(String message) throws InterruptedException {
        return host.run(activity -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog that is showing is read. A closed latest dialog counts as no message,
            // so an earlier dialog cannot satisfy the wait.
            TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.uibase_dialog_message);
            // contentEquals compares the message text with the dialog's CharSequence, however that
            // text is styled.
            return text != null && message.contentEquals(text.getText());
        }, 1000, 20 * 1000);
    }

    private void dialogButton(int button) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Its condition never holds, so the call only gives the app time after the button.
        host.run(activity -> false, 500, 10 * 1000);
    }

    /** The camera app's photo of one colour, taken for this view, then zoomed through its 查看. */
    private Bitmap takeAndZoom(Activity photos, int view, int color) throws Exception {
        // With no photo yet, this click hands the camera request to the host as an intent opened
        // outside the app.
        photos.findViewById(view).performClick();
        host.run(activity -> false, 500, 5 * 1000);
        // 64 by 40 pixels, so the zoomed image is checked for width 64 and its centre at (32, 20).
        // JPEG is lossy, so callers compare colour channels against thresholds such as >200 and
        // <50 rather than exact values.
        Bitmap taken = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        taken.eraseColor(color);
        // The photo is written to the file path the app put in EXTRA_OUTPUT, where the app reads
        // it back.
        try (OutputStream out = new FileOutputStream(((Uri) host.openedOutside().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent: the result is the file just written.
        host.returnFromOutside(Activity.RESULT_OK, null);
        // A second click on the view that now has a photo opens a dialog, and its negative button
        // is the 查看 that opens ZoomActivity.
        photos.findViewById(view).performClick();
        dialogButton(R.id.uibase_dialog_negative);
        assertTrue(host.run(activity -> activity instanceof ZoomActivity, 1000, 20 * 1000));
        // The bitmap is read from the zoom screen's image before that screen is finished.
        Bitmap zoomed = ((BitmapDrawable) ((ImageView) host.current().findViewById(R.id.zoomImageView)).getDrawable()).getBitmap();
        host.current().finish();
        assertTrue(host.run(activity -> activity == photos, 1000, 10 * 1000));
        return zoomed;
    }

    private void typeCard(int field, int button, String cardNo) throws InterruptedException {
        // Types into the field and presses the button without waiting, so each caller waits for
        // the screen or message it expects.
        AppHost.type(host.current(), field, cardNo);
        host.current().findViewById(button).performClick();
    }

    /** Keys the trade password in on the password dialog's number pad (keys 1-9, then 0 at 10). */
    private void typePayPassword(String password) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView keys = ((PasswordView) dialog.findViewById(R.id.pwd_view))
                .getVirtualKeyboardView().getGridView();
        for (char digit : password.toCharArray()) {
            // Key positions are digit minus one for 1 to 9 and position 10 for 0. For example,
            // "654321" presses positions 5, 4, 3, 2, 1 and 0.
            int position = digit == '0' ? 10 : digit - '1';
            keys.performItemClick(null, position, position);
        }
        host.run(activity -> false, 1000, 10 * 1000);
    }

    @Test
    public void creditCardsAuthenticatedFromTheGateTheMineTabAndTheCardPackageThenOneDeleted() throws Exception {
        RealnameJobTest.throughTheGate(server, host, CreditCardAuth1Activity.class);
        host.current().findViewById(R.id.auth_creditcard_btn).performClick();
        // Pressing the button with the field empty gives the empty-card message.
        assertTrue(showsSoon("银行卡号不能为空"));
        typeCard(R.id.et_card, R.id.auth_creditcard_btn, RealnameJobTest.DEBIT_CARD);
        // A debit card is refused here as not being a credit card.
        assertTrue(showsSoon("该卡不是信用卡，请使用信用卡认证"));
        typeCard(R.id.et_card, R.id.auth_creditcard_btn, RealnameJobTest.CREDIT_CARD);
        // passed: the gate's next step, binding a device
        assertTrue(host.run(activity -> activity instanceof BindDeviceActivity, 1000, 20 * 1000));
        // The server's copy of the profile records the credit card as authenticated, not just the
        // screen.
        assertEquals("1", user.profile.get("CARD_STATUS").getAsString());

        // The device binding screen is left, and the profile is given a device and deposit before
        // the next login.
        host.current().finish();
        deviceAndDeposit();
        RealnameJobTest.loggedIn(server, host).findViewById(R.id.tab_rb_2).performClick();
        tap(R.id.ll_mine_bank_manage, CreditCardAuth1Activity.class);
        typeCard(R.id.et_card, R.id.auth_creditcard_btn, CREDIT_CARD_2);
        assertTrue(host.run(activity -> activity instanceof CreditCardAuth2Activity, 1000, 20 * 1000));
        assertTrue(AppHost.shows(host.current(), "认证成功") && AppHost.shows(host.current(), "中国工商银行"));
        tap(R.id.done, MainFragmentActivity.class);

        tap(R.id.ll_mine_cards, CardsManagerActivity.class);
        assertTrue(host.run(activity -> ((RecyclerView) activity.findViewById(R.id.cards_recyclerview)).getAdapter() != null,
                1000, 20 * 1000));
        // Two cards now: the one authenticated at the gate and CREDIT_CARD_2.
        assertEquals(2, ((RecyclerView) host.current().findViewById(R.id.cards_recyclerview)).getAdapter().getItemCount());
        tap(R.id.rl_credit_cards, MyCreditCardActivity.class);
        tap(R.id.title_tv_amount, CreditCardAuth1Activity.class);
        typeCard(R.id.et_card, R.id.auth_creditcard_btn, CREDIT_CARD_3);
        assertTrue(host.run(activity -> activity instanceof MyCreditCardActivity
                && ((RecyclerView) activity.findViewById(R.id.credit_card_recyclerview)).getAdapter() != null, 1000, 20 * 1000));
        // The credit card list comes back with three cards after CREDIT_CARD_3.
        assertEquals(3, ((RecyclerView) host.current().findViewById(R.id.credit_card_recyclerview)).getAdapter().getItemCount());

        // the card payment screen's 绑定银行卡 lists them; a long press deletes one
        host.current().finish();
        host.run(activity -> activity instanceof CardsManagerActivity, 1000, 10 * 1000);
        host.current().finish();
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 1000, 10 * 1000));
        host.current().findViewById(R.id.tab_rb_1).performClick();
        // A location fix is supplied before the card payment screen is opened from the first tab.
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区南京东路1号");
        tap(R.id.ll_tab_swiping, EnterMoneyFragmentActivity.class);
        tap(R.id.tv_bind_bank_card, MyBankCardActivity.class);
        assertTrue(host.run(activity -> ((ListView) activity.findViewById(R.id.my_bank_card_activity_lv)).getAdapter() != null,
                1000, 20 * 1000));
        ListView list = host.current().findViewById(R.id.my_bank_card_activity_lv);
        assertEquals(3, list.getAdapter().getCount());
        // The long-press listener is called directly for position 0, and the dialog must name the
        // tail of the gate's card, so that card is the first row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(dialogSays("确定删除尾号为" + RealnameJobTest.CREDIT_CARD.substring(12) + "的银行卡？"));
        dialogButton(R.id.uibase_dialog_positive);
        assertTrue(dialogSays("删除成功"));
        dialogButton(R.id.uibase_dialog_positive); // the list is fetched again
        assertEquals(2, ((ListView) host.current().findViewById(R.id.my_bank_card_activity_lv)).getAdapter().getCount());
        // The profile's card status stays "1" after one of the three credit cards is deleted.
        assertEquals("1", user.profile.get("CARD_STATUS").getAsString());
    }

    @Test
    public void theSettlementCardChangesAfterTheTradePasswordCheck() throws Exception {
        // The user starts with a settlement debit card, a trade password of 123456 and HASPWD set,
        // so the change flow asks for that password.
        user.profile.addProperty("IDCARDNO", RealnameJobTest.ID_NUMBER);
        user.profile.addProperty("CARDNO", RealnameJobTest.DEBIT_CARD);
        user.profile.addProperty("BRANCHNAME", "中国工商银行");
        user.profile.addProperty("BANKCODE", "102");
        user.profile.addProperty("CARD_STATUS", "1");
        user.profile.addProperty("HASPWD", "1");
        user.tradePassword = "123456";
        deviceAndDeposit();
        RealnameJobTest.loggedIn(server, host).findViewById(R.id.tab_rb_2).performClick();
        tap(R.id.ll_mine_cards, CardsManagerActivity.class);
        tap(R.id.rl_crash, RealnameInfo2Activity.class);
        // The settlement card screen shows the current card's digits and bank before any change.
        assertTrue(showsSoon("2230"));
        assertTrue(AppHost.shows(host.current(), "6222") && AppHost.shows(host.current(), "中国工商银行"));

        // a wrong trade password opens nothing; the right one the new card's screen
        host.current().findViewById(R.id.change_bank_card).performClick();
        typePayPassword("654321");
        // After the wrong password the current screen is still the settlement card screen.
        assertTrue(host.current() instanceof RealnameInfo2Activity);
        host.current().findViewById(R.id.change_bank_card).performClick();
        typePayPassword("123456");
        assertTrue(host.run(activity -> activity instanceof RealnameInfoModify2Activity, 1000, 20 * 1000));
        // the cards it takes, explained on a page of the server
        Activity newCard = host.current();
        // This button opens the explanation of accepted cards, and finishing that screen must come
        // back to the same new-card activity.
        newCard.findViewById(R.id.realname_info_modify2_imgbtn11).performClick();
        assertTrue(host.run(activity -> activity instanceof RealnameCardExplainActivity, 1000, 20 * 1000));
        host.current().finish();
        assertTrue(host.run(activity -> activity == newCard, 1000, 20 * 1000));

        typeCard(R.id.realname_info_modify2_ed1, R.id.realname_info_modify2_btn1, RealnameJobTest.CREDIT_CARD);
        // A credit card is refused as the new settlement card.
        assertTrue(showsSoon("系统暂不支持信用卡作为提现卡"));
        typeCard(R.id.realname_info_modify2_ed1, R.id.realname_info_modify2_btn1, NEW_DEBIT_CARD);
        assertTrue(host.run(activity -> activity instanceof RealnameInfoModify3Activity, 1000, 20 * 1000));
        // The next step shows the new card's bank and type before any photo is taken.
        assertTrue(AppHost.shows(host.current(), "中国农业银行") && AppHost.shows(host.current(), "借记卡"));

        // the bank-card photo: the camera app's photo is shown, and 查看 zooms that photo
        Activity photos = host.current();
        // Red for the bank-card photo and blue for the ID photo, so each zoom can be told apart by
        // its centre pixel.
        Bitmap zoomed = takeAndZoom(photos, R.id.realname_info_modify3_iv2, Color.RED);
        assertEquals(64, zoomed.getWidth());
        assertTrue(Color.red(zoomed.getPixel(32, 20)) > 200 && Color.green(zoomed.getPixel(32, 20)) < 50);
        // so is the ID photo taken again
        zoomed = takeAndZoom(photos, R.id.realname_info_modify3_iv1, Color.BLUE);
        assertTrue(Color.blue(zoomed.getPixel(32, 20)) > 200 && Color.red(zoomed.getPixel(32, 20)) < 50);

        host.current().findViewById(R.id.realname_info_modify3_btn1).performClick();
        assertTrue(dialogSays("非常感谢您的支持，您的提现信息已修改成功"));
        // The server now holds the new card number.
        assertEquals(NEW_DEBIT_CARD, user.profile.get("CARDNO").getAsString());
        // with the bank-card photo taken for it
        byte[] sent = Base64.getMimeDecoder().decode(user.profile.get("BANK_FRONT").getAsString().replaceFirst("data:image/jpg;base64,", ""));
        Bitmap sentPhoto = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // A red centre pixel shows that the photo taken for the bank card is the one sent, not the
        // blue ID photo.
        assertTrue(Color.red(sentPhoto.getPixel(sentPhoto.getWidth() / 2, sentPhoto.getHeight() / 2)) > 200);
        dialogButton(R.id.uibase_dialog_positive);
        assertTrue(host.run(activity -> activity instanceof CardsManagerActivity, 1000, 20 * 1000));
        tap(R.id.rl_crash, RealnameInfo2Activity.class);
        // 4554, the last four digits of NEW_DEBIT_CARD, now appears on the settlement card screen.
        assertTrue(showsSoon("4554"));
        assertTrue(AppHost.shows(host.current(), "中国农业银行"));
    }
}
