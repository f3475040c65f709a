/*
 * Runs the app's loan flows end to end under Robolectric, against a local server. Each test starts
 * with a user who is reviewed (USER_STATUS 01), has a card authenticated and the deposit paid, is
 * cleared for the e-account, and whose JL e-account is already opened. Server-side loan state is
 * set through LoanCommands before the loan helper logs in and walks Mine tab, settings, "借款". The
 * screen that helper ends on therefore depends on that state: the application form, or the loan's
 * home. Toasts reach the toasts list through the host's listener, so toasted can match a message
 * whichever way the app shows it.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.OrderConfirmByNFCActivity;
import com.renvora.fragment.tradepwd.VerticalPhoneCodeActivity;
import com.renvora.guide.SplashActivity;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.jlcard.JLCardMainActivity;
import com.renvora.jlcard.JLCardStatementActivity;
import com.renvora.loan.ApplyLoanActivity;
import com.renvora.loan.AuthLoan1Activity;
import com.renvora.loan.AuthLoan2Activity;
import com.renvora.loan.AuthLoanInfoActivity;
import com.renvora.loan.BorrowLoan1Activity;
import com.renvora.loan.BorrowLoan2Activity;
import com.renvora.loan.BorrowLoan3Activity;
import com.renvora.loan.BorrowLoanResultActivity;
import com.renvora.loan.ChooseStringActivity;
import com.renvora.loan.LoanBillListActivity;
import com.renvora.loan.LoanMainActivity;
import com.renvora.loan.LoanSwipeActivity;
import com.renvora.loan.LoanSwipeOrderListActivity;
import com.renvora.loan.LoanSwipeSuccessActivity;
import com.renvora.loan.LocalLoanBillActivity;
import com.renvora.loan.UploadIdPhotoActivity;
import com.renvora.location.LocationFix;
import com.renvora.main.MainFragmentActivity;
import com.renvora.repaycreditcard.wheelView.WheelView;
import com.renvora.standin.server.Device;
import com.renvora.standin.server.JLCardCommands;
import com.renvora.standin.server.LoanCommands;
import com.renvora.standin.server.PaymentCommands;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import simreader.SimCard;

/**
 * From the settings screen's "借款" a merchant with a JL e-account applies for a loan
 * (repayment card with the SMS code, face, information with two contacts from the phone's
 * contacts, ID photos) and is granted a credit line; borrows on it (the plan, the SMS check, the
 * money into the e-account); repays a period whose bill is out by card on the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanJobTest {
    /**
     * CARD is both the repayment card typed on the first form and the card the granted line is
     * tied to; CARD_PHONE is the phone whose SMS codes the tests read back from the server.
     */
    private static final String CARD = "6225751122334455";
    private static final String CARD_PHONE = "13987654321";

    private ServerStandIn server;
    private User user;
    private AppHost host;
    /**
     * JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> toasts = new ArrayList<>();

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        user = new User("100001", LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        user.profile.addProperty("REALNAME", "张三");
        user.profile.addProperty("IDCARDNO", "110101199001011237");
        // 01 is the status the authentication gate treats as real name and face check done.
        user.profile.addProperty("USER_STATUS", "01");
        user.profile.addProperty("CARD_STATUS", "1");
        user.profile.addProperty("IS_EBANK_WHITE", "1");
        user.depositStatus = 1;
        server.users.add(user);
        // The e-account is opened on the server ahead of time, so the settings screen offers the
        // wallet and the money lent has somewhere to go.
        JLCardCommands.opened(server, user, "6214830250858031", CARD_PHONE);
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
        // Host services are stopped first, then the server, then stored data is cleared for the
        // next test.
        host.stopServices();
        server.stop();
        AppHost.nothingStored();
    }

    private boolean runTo(Class<? extends Activity> screen) throws InterruptedException {
        return host.run(screen::isInstance, 3000, 60 * 1000);
    }

    /**
     * Never true: this only waits for the app to settle, and the result is dropped.
     */
    private void quiet() throws InterruptedException {
        host.run(activity -> false, 1000, 20 * 1000);
    }

    private void tap(int id) {
        host.current().findViewById(id).performClick();
    }

    /**
     * The label is read after settling, so it holds the latest server reply and not the
     * placeholder.
     */
    private String text(int id) throws InterruptedException {
        quiet();
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** The message shows, as the app's own toast over the screen or as a toast. */
    private boolean toasted(String message) throws InterruptedException {
        // Either an in-screen message or a platform toast recorded by the listener counts.
        return host.run(activity -> AppHost.shows(activity, message) || toasts.contains(message), 1000, 20 * 1000);
    }

    /** Logged in, Mine tab, settings, "借款": the screen the loan state leads to. */
    private void loan(Class<? extends Activity> screen) throws InterruptedException {
        // A stored login lets the splash screen reach the main screen without typing.
        LoginJobTest.storeLogin(server, LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        LocationFix.report(39.9, 116.4, "北京市", "北京市", "北京市东城区");
        host.launch(SplashActivity.class);
        assertTrue(runTo(MainFragmentActivity.class));
        tap(R.id.tab_rb_2);
        quiet();
        tap(R.id.im_settings);
        assertTrue(runTo(PersonalInformationActivity.class));
        quiet();
        tap(R.id.rl_loan);
        // On failure the message lists every server exchange, which shows the call that led
        // elsewhere.
        assertTrue(String.join("\n", server.exchanges), runTo(screen));
    }

    /** The wheel of the picker popup at that item, then its OK. */
    private void pick(int item) throws InterruptedException {
        // The picker is the latest popup window the application opened, that is, the one the
        // tapped row brought up.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.pop_day)).setCurrentItem(item, false);
        // OK takes whatever item the wheel is on, so the wheel has to be set first.
        popup.findViewById(R.id.tv_pop_oK).performClick();
        quiet();
    }

    /** The user picks an item in the app the button opens (contacts, gallery). */
    private void pickOutside(int button, Uri picked) throws InterruptedException {
        tap(button);
        quiet();
        // The picked URI comes back as an OK result, as the contacts or gallery app would return
        // it.
        host.returnFromOutside(Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The texts of a label of each row of a list. */
    private static List<String> column(ListView list, int label, String unit) {
        // Each row's view is built afresh from the adapter, and the unit is appended to its label:
        // a label "200.06" with unit "元" gives "200.06元".
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(label)).getText() + unit);
        }
        return texts;
    }

    /** The phone's contacts: phone rows 1 and 2. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DATA1,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            // The projection, selection and order are ignored.
            cursor.addRow("1".equals(uri.getLastPathSegment()) ? new Object[]{"+86 139-0000-1111", "李四"}
                    : new Object[]{"13900002222", "王五"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used by the flows; the other operations do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void applyForALoanAndGetACreditLine() throws Exception {
        // The provider is registered before the flow begins, so looking up the picked phone URIs
        // reaches it.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        loan(ApplyLoanActivity.class);
        quiet();
        ((CheckBox) host.current().findViewById(R.id.agree_or_not)).setChecked(true);
        tap(R.id.borrow_btn);
        assertTrue(runTo(AuthLoan1Activity.class));

        // the repayment card: the SMS code to its phone; the card left empty is refused first
        AppHost.type(host.current(), R.id.phone_ed, CARD_PHONE);
        // The code goes to CARD_PHONE and is read back from the server's sentCodes, but the empty
        // card number is checked first.
        tap(R.id.get_vertified_code_btn);
        quiet();
        AppHost.type(host.current(), R.id.verticode_ed, server.sentCodes.get(CARD_PHONE));
        tap(R.id.next);
        assertTrue(toasted(host.current().getString(R.string.bankno_can_not_null)));
        AppHost.type(host.current(), R.id.ed_card_no, CARD);
        tap(R.id.next);
        assertTrue(String.join("\n", server.exchanges), runTo(MotionLivenessActivity.class));
        // A photo taken on the liveness screen passes the face step.
        RealnameJobTest.takePhoto(host, "拍照");
        assertTrue(String.join("\n", server.exchanges), runTo(AuthLoanInfoActivity.class));

        // industry, occupation, two contacts and their relations
        for (int row : new int[]{R.id.rl_industry, R.id.rl_occupation}) {
            tap(row);
            assertTrue(runTo(ChooseStringActivity.class));
            ((ListView) host.current().findViewById(R.id.list)).performItemClick(null, 1, 1);
            assertTrue(runTo(AuthLoanInfoActivity.class));
        }
        // The URI's last segment chooses the provider's row: "1" gives the first contact, "2" the
        // second.
        pickOutside(R.id.rl_contact1, Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1"));
        pickOutside(R.id.rl_contact2, Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "2"));
        tap(R.id.rl_relation1);
        // Relation wheel items 0 and 4; item 4 is the one the second relation label shows below.
        pick(0);
        tap(R.id.rl_relation2);
        pick(4);
        assertEquals("餐饮住宿", text(R.id.tv_industry));
        assertEquals("李四", text(R.id.tv_contact1));
        assertEquals("朋友", text(R.id.tv_relation2));
        tap(R.id.submit_btn);

        // no ID photos on file: the ID card's two sides from the gallery
        assertTrue(String.join("\n", server.exchanges), runTo(UploadIdPhotoActivity.class));
        // A 64×40 JPEG in the cache directory serves as both sides of the ID card.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pickOutside(R.id.uibase_id_front, Uri.fromFile(photo));
        pickOutside(R.id.uibase_id_back, Uri.fromFile(photo));
        tap(R.id.uibase_btn_submit);
        assertTrue(runTo(AuthLoan2Activity.class));
        assertTrue(AppHost.shows(host.current(), R.string.lc_auth_submitted));

        // reviewed: "借款" now opens the loan's home with the credit line
        tap(R.id.title_tv_amount);
        assertTrue(runTo(PersonalInformationActivity.class));
        tap(R.id.rl_loan);
        assertTrue(runTo(LoanMainActivity.class));
        // With the application reviewed, "借款" opens the loan's home and shows a line of 50000.00.
        assertEquals("50000.00", text(R.id.tv_avaliable));
    }

    @Test
    public void borrowOnTheCreditLine() throws Exception {
        // Setting the line on the server before login makes "借款" land on the loan's home.
        LoanCommands.granted(server, user, CARD);
        loan(LoanMainActivity.class);
        tap(R.id.borrow_btn);
        assertTrue(runTo(BorrowLoan1Activity.class));
        // 60000 is over the 50000 line, so the next step is refused with the toast below.
        AppHost.type(host.current(), R.id.ed_avaliable, "60000");
        tap(R.id.layout_use_type);
        // Use type item 1 and term item 1; the plan below shows that term as six periods.
        pick(1);
        tap(R.id.layout_time);
        pick(1);
        tap(R.id.btn_next);
        assertTrue(toasted("可申请金额不得大于50000.0"));
        AppHost.type(host.current(), R.id.ed_avaliable, "."); // an amount begun with "."

        // 1200.35 yuan over 6 months: the plan the screen computes
        AppHost.type(host.current(), R.id.ed_avaliable, "1200.35");
        tap(R.id.layout_repay_type);
        // The plan is computed on the device; its six amounts are kept to compare with the
        // server's plan later.
        assertTrue(runTo(LocalLoanBillActivity.class));
        List<String> shown = column(host.current().findViewById(R.id.mlistview), R.id.tv_amount, "");
        assertEquals(6, shown.size());
        host.current().finish();
        assertTrue(runTo(BorrowLoan1Activity.class));
        tap(R.id.btn_next);
        assertTrue(runTo(BorrowLoan2Activity.class));
        tap(R.id.btn_next);
        assertTrue(runTo(VerticalPhoneCodeActivity.class));
        quiet();
        // Typing the code sent to the login phone is enough to move on, with no confirm tap.
        AppHost.type(host.current(), R.id.setp1_verticode_ed, server.sentCodes.get(LoginJobTest.PHONE));
        assertTrue(String.join("\n", server.exchanges), runTo(BorrowLoan3Activity.class));
        tap(R.id.btn_next);
        assertTrue(String.join("\n", server.exchanges), runTo(BorrowLoanResultActivity.class));
        assertEquals("1200.35", text(R.id.tv_avaliable));

        // the money is in the e-account: its statement tells it as 立贷放款
        tap(R.id.borrow_btn);
        assertTrue(runTo(PersonalInformationActivity.class));
        quiet();
        tap(R.id.rl_jl_wealth);
        assertTrue(runTo(JLCardMainActivity.class));
        tap(R.id.title_tv_amount);
        assertTrue(runTo(JLCardStatementActivity.class));
        quiet();
        ExpandableListView trades = host.current().findViewById(R.id.income_statement_iphonetreeview);
        View trade = trades.getExpandableListAdapter().getChildView(0, 0, false, null, trades);
        assertEquals("立贷放款", ((TextView) trade.findViewById(R.id.tv_amount_left_tradeType)).getText().toString());
        host.current().finish();
        assertTrue(runTo(JLCardMainActivity.class));
        host.current().finish();

        // the line is drawn on and the first bill due: the server's plan is the one shown
        assertTrue(runTo(PersonalInformationActivity.class));
        tap(R.id.rl_loan);
        assertTrue(runTo(LoanMainActivity.class));
        // 50000.00 less the 1200.35 borrowed leaves 48799.65.
        assertEquals("48799.65", text(R.id.tv_avaliable));
        // The amount due now, with "元" added, equals the first amount of the device's plan.
        assertEquals(shown.get(0), text(R.id.tv_loan_money) + "元");
        tap(R.id.rl_bill_list);
        assertTrue(runTo(LoanBillListActivity.class));
        ((ListView) host.current().findViewById(R.id.mlistview)).performItemClick(null, 0, 0);
        assertTrue(runTo(LoanSwipeActivity.class));
        quiet();
        // The server's periods, each with "元", must equal the device's plan row for row.
        assertEquals(shown, column(host.current().findViewById(R.id.mlistview1), R.id.tv_amount, "元"));
    }

    /** The 还款 button of a period of the loan's plan. */
    private void repay(int row) throws InterruptedException {
        // The row view is built from the adapter and its button clicked directly, after checking
        // the button is enabled.
        quiet();
        ListView periods = host.current().findViewById(R.id.mlistview1);
        View button = periods.getAdapter().getView(row, null, periods).findViewById(R.id.btn_submit);
        assertTrue(button.isEnabled());
        button.performClick();
    }

    @Test
    public void repayAPeriodByCardOnTheReader() throws Exception {
        // The reader is bound to the user under its serial number; the device is needed later to
        // load its keys.
        Device device = CardPaymentJobTest.readerBound(user, "K2002344200");
        LoanCommands.granted(server, user, CARD);
        // Two loans on the server: one drawn 40 days ago, whose first bill is out, and one drawn
        // today, whose bill is not.
        LoanCommands.lent(server, user, 300000, 3, LocalDate.now().minusDays(40));
        LoanCommands.lent(server, user, 100000, 3, LocalDate.now());
        loan(LoanMainActivity.class);
        tap(R.id.rl_bill_list);
        assertTrue(runTo(LoanBillListActivity.class));
        ListView bills = host.current().findViewById(R.id.mlistview);
        assertEquals(2, bills.getAdapter().getCount());

        // the new loan's first bill is not out yet
        bills.performItemClick(null, 1, 1);
        assertTrue(runTo(LoanSwipeActivity.class));
        repay(0);
        assertTrue(toasted("到还款日才能还款哦"));
        host.current().finish();
        assertTrue(runTo(LoanBillListActivity.class));

        // the older loan's: the reminder must be agreed to, then the card on the reader
        bills.performItemClick(null, 0, 0);
        assertTrue(runTo(LoanSwipeActivity.class));
        repay(0);
        // The reminder dialog is found by its confirm button.
        assertTrue(host.run(activity -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null, 1000, 20 * 1000));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure);
        // Confirming without ticking the box is refused.
        dialog.performClick();
        assertTrue(toasted("未同意还款提醒"));
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.check_box)).setChecked(true);
        dialog.performClick();
        // Once the box is ticked, the repayment waits for the reader to come online.
        assertTrue(host.run(activity -> BluetoothManageService.isOnline(), 1000, 30 * 1000));
        CardPaymentJobTest.readerKeys(device);
        // The card's balance at the issuer before paying, to show afterwards that the card was
        // charged.
        long card = PaymentCommands.ISSUER_BALANCES.get(SimCard.pan());
        // A second confirm, now with the reader online, starts the card payment.
        dialog.performClick();
        if (!host.run(activity -> activity instanceof OrderConfirmByNFCActivity, 1000, 20 * 1000)) {
            // the reader's firmware update is offered: declined
            ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_negative).performClick();
        }
        assertTrue(String.join("\n", server.exchanges) + toasts, runTo(OrderConfirmByNFCActivity.class));
        CardPaymentJobTest.signAndSubmit(host.current());
        assertTrue(String.join("\n", server.exchanges) + toasts, runTo(LoanSwipeSuccessActivity.class));
        // The user's balance on the server stays 0, while the card's balance at the issuer falls.
        assertEquals(0, user.balance);
        assertTrue(PaymentCommands.ISSUER_BALANCES.get(SimCard.pan()) < card); // the card is charged

        // the period is repaid, the next one is the current one; the repayment is listed
        tap(R.id.btn_ensure);
        assertTrue(runTo(LoanBillListActivity.class));
        bills.performItemClick(null, 0, 0);
        assertTrue(runTo(LoanSwipeActivity.class));
        quiet();
        // The labels of each period's button, in the order the screen lists them.
        assertEquals(Arrays.asList("还款", "待还款", "已还款"),
                column(host.current().findViewById(R.id.mlistview1), R.id.btn_submit, ""));
        tap(R.id.title_tv_amount);
        assertTrue(runTo(LoanSwipeOrderListActivity.class));
        quiet();
        // The order list holds just one entry, the repayment made by card.
        assertEquals(Collections.singletonList("刷卡还款"),
                column(host.current().findViewById(R.id.lv_good), R.id.tv_amount_left_tradeType, ""));
    }
}
