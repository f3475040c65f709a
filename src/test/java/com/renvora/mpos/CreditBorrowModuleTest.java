/*
 * Drives the credit-borrow screens against a ServerStandIn started fresh for each test, with a
 * VipJobTest merchant whose loan line CreditBorrowCommands grants where a test needs it.
 * borrowWithANewCard sets the merchant's region, trade password and balance, logs in and walks
 * from the borrow-or-repay screen through adding and picking a card, then hands back the borrow
 * screen. repayTheLoan then pays back the one listed loan with the trade password. The other tests
 * check the application's step order, a profile without a province, and that the work form keeps
 * its postcode.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renvora.address.activity.SelectRegionActivity;
import com.renvora.creditBorrow.AddCreditCardActivity;
import com.renvora.creditBorrow.ApplyBorrowActivity;
import com.renvora.creditBorrow.BorrowActivity;
import com.renvora.creditBorrow.BorrowFishActivity;
import com.renvora.creditBorrow.BorrwOrRepayActivity;
import com.renvora.creditBorrow.CreditBorrowAuthMainActivity;
import com.renvora.creditBorrow.CreditCardsListActivity;
import com.renvora.creditBorrow.PersonAuthActivity;
import com.renvora.creditBorrow.PayFishActivity;
import com.renvora.creditBorrow.WaitRepayListActivity;
import com.renvora.creditBorrow.WorkAuthActivity;
import com.renvora.location.LocationFix;
import com.renvora.standin.server.CreditBorrowCommands;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The credit-borrow module (信用卡代还): the application shows the verification steps and
 * their order; a customer whose loan account has its credit line
 * adds a credit card, borrows to it for a term (the fee computed by the loan service), the account
 * screen reads back the line left, and the loan is repaid from the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditBorrowModuleTest {
    /**
     * The number typed into the add-card form; its last four digits, 4455, are what the borrow
     * screen's card label is later checked for.
     */
    private static final String CARD = "6225751122334455";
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
        user = VipJobTest.merchant();
        server.users.add(user);
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    @Test
    public void aCreditCardIsAddedAndALoanPaidToIt() throws Exception {
        // The balance is in fen (2000.00 yuan); repaying the 1000-yuan loan takes 100000 off,
        // leaving the 100000 checked at the end.
        Activity borrow = borrowWithANewCard(200000);

        AppHost.type(borrow, R.id.tv_all_amount, "1050");
        ((CheckBox) borrow.findViewById(R.id.agree_or_not)).setChecked(true);
        borrow.findViewById(R.id.borrow_btn).performClick();
        // 1050 is not a whole hundred, so the tap is expected to give this hint.
        assertTrue(host.run(activity -> AppHost.shows(activity, "借款金额应为整百数"), 300, 5 * 1000));
        // Retyping updates the fee with no further tap: 1000 × 0.05% × 7 days = 3.50.
        AppHost.type(borrow, R.id.tv_all_amount, "1000");
        // the 7-day term: 0.05% a day
        assertTrue(host.run(activity -> "3.50".contentEquals(((TextView) borrow.findViewById(R.id.tv_fee)).getText()),
                1000, 20 * 1000));
        borrow.findViewById(R.id.borrow_btn).performClick();
        assertTrue(host.run(activity -> activity instanceof BorrowFishActivity, 1000, 20 * 1000));
        // 996.50 is 1000 less the 3.50 fee, so the fee comes out of the amount paid out rather
        // than being added to the loan.
        assertEquals("借款金额1000元,实际到账金额996.50元,服务费3.50元。",
                ((TextView) host.current().findViewById(R.id.tv_amount)).getText().toString());
        host.current().findViewById(R.id.confirm_btn).performClick();
        // Confirming returns to the account screen, where the line left reads 20000.00 − 1000 =
        // 19000.00.
        assertTrue(host.run(activity -> activity instanceof BorrwOrRepayActivity
                && "19000.00".contentEquals(((TextView) activity.findViewById(R.id.tv_avaliable)).getText()), 1000, 20 * 1000));

        // the loan repaid from the balance, confirmed by the trade password (signed with the PIN certificate)
        repayTheLoan();
        // The repayment is the 1000 borrowed, without the fee, and 200000 − 100000 fen leaves the
        // balance at 100000.
        assertEquals("支付金额1000.0元", ((TextView) host.current().findViewById(R.id.tv_amount)).getText().toString());
        assertEquals(100000, user.balance);
    }

    @Test
    public void aMerchantWithoutAStoredProvinceBorrowsInItsCity() throws Exception {
        // the login reply names the city and district but no province: the city stands in for it
        user.profile.addProperty("CNAME", "上海市");
        user.profile.addProperty("DISNAME", "黄浦区");
        // Only CNAME and DISNAME are set here, with no PRONAME, unlike borrowWithANewCard.
        CreditBorrowCommands.grant(server, user);
        // GPS is switched on for the location service before login, as both borrowing paths do.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RealnameJobTest.loggedIn(server, host);
        // The borrow screen is started directly with its Avaliable extra, skipping the account
        // screen that borrowWithANewCard passes through.
        host.start(new Intent(host.current(), BorrowActivity.class).putExtra("Avaliable", "20000.00"));
        // The screen counts as ready once the term grid has items; the fee then comes to the same
        // 3.50 for 1000.
        assertTrue(host.run(activity -> activity instanceof BorrowActivity
                && ((AdapterView<?>) activity.findViewById(R.id.borrow_gridview)).getCount() > 0, 1000, 20 * 1000));
        Activity borrow = host.current();
        AppHost.type(borrow, R.id.tv_all_amount, "1000");
        assertTrue(host.run(activity -> "3.50".contentEquals(((TextView) borrow.findViewById(R.id.tv_fee)).getText()),
                1000, 20 * 1000));
        // No card has been picked, so the prompt to choose one shows that the region check let the
        // tap through.
        borrow.findViewById(R.id.borrow_btn).performClick();
        // past the region check, on to the card
        assertTrue(host.run(activity -> AppHost.shows(activity, "请选择您的借款信用卡"), 300, 5 * 1000));
    }

    /** The whole line borrowed, the borrow button is off; the line repaid, it works again. */
    @Test
    public void theBorrowButtonWorksAgainOnceTheLineIsRepaid() throws Exception {
        // A balance of 3000000 fen covers repaying the whole 20000-yuan line, which is 2000000
        // fen.
        Activity borrow = borrowWithANewCard(3000000);
        AppHost.type(borrow, R.id.tv_all_amount, "20000");
        ((CheckBox) borrow.findViewById(R.id.agree_or_not)).setChecked(true);
        // 20000 × 0.05% × 7 = 70.00, the same daily rate as in the 1000-yuan case.
        assertTrue(host.run(activity -> "70.00".contentEquals(((TextView) borrow.findViewById(R.id.tv_fee)).getText()),
                1000, 20 * 1000));
        borrow.findViewById(R.id.borrow_btn).performClick();
        assertTrue(host.run(activity -> activity instanceof BorrowFishActivity, 1000, 20 * 1000));
        host.current().findViewById(R.id.confirm_btn).performClick();
        assertTrue(host.run(activity -> activity instanceof BorrwOrRepayActivity
                && "0.00".contentEquals(((TextView) activity.findViewById(R.id.tv_avaliable)).getText()), 1000, 20 * 1000));
        // With 0.00 of the line left, the account screen's borrow button reports itself not
        // clickable.
        assertFalse(host.current().findViewById(R.id.borrow_btn).isClickable());

        repayTheLoan();
        // Confirming on the payment result returns to the account screen, where the line is back
        // to 20000.00 and the button is clickable again.
        host.current().findViewById(R.id.confirm_btn).performClick();
        assertTrue(host.run(activity -> activity instanceof BorrwOrRepayActivity
                && "20000.00".contentEquals(((TextView) activity.findViewById(R.id.tv_avaliable)).getText())
                && activity.findViewById(R.id.borrow_btn).isClickable(), 1000, 20 * 1000));
    }

    /** Logged in with the 20000.00 line and this balance: the borrow screen, a new credit card picked. */
    private Activity borrowWithANewCard(long balance) throws Exception {
        // the merchant's region as the login reply names it (where the loan is taken)
        user.profile.addProperty("PRONAME", "上海市");
        user.profile.addProperty("CNAME", "上海市");
        user.profile.addProperty("DISNAME", "黄浦区");
        user.tradePassword = "123456";
        user.profile.addProperty("HASPWD", "1");
        user.balance = balance;
        // Grants the loan line, which the account screen below must show as 20000.00 available.
        CreditBorrowCommands.grant(server, user);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RealnameJobTest.loggedIn(server, host);

        // Once logged in, the account screen is started directly rather than reached from the home
        // screen.
        host.start(new Intent(host.current(), BorrwOrRepayActivity.class));
        assertTrue(host.run(activity -> activity instanceof BorrwOrRepayActivity
                && "20000.00".contentEquals(((TextView) activity.findViewById(R.id.tv_avaliable)).getText()), 1000, 20 * 1000));
        host.current().findViewById(R.id.borrow_btn).performClick();
        // The borrow screen is taken as ready once its amount hint ends with the 20000.00 line.
        assertTrue(host.run(activity -> activity instanceof BorrowActivity
                && ((TextView) activity.findViewById(R.id.tv_all_amount)).getHint().toString().endsWith("20000.00"), 1000, 20 * 1000));
        Activity borrow = host.current();
        borrow.findViewById(R.id.select_creditcards).performClick();
        assertTrue(host.run(activity -> activity instanceof CreditCardsListActivity, 1000, 20 * 1000));
        host.current().findViewById(R.id.addCards).performClick();
        assertTrue(host.run(activity -> activity instanceof AddCreditCardActivity, 1000, 20 * 1000));
        Activity add = host.current();
        AppHost.type(add, R.id.creditcardNo, CARD);
        // The card type label fills in only after the number is typed, so the confirm tap waits
        // for it.
        assertTrue(host.run(activity -> ((TextView) add.findViewById(R.id.creditcardtype)).length() > 0, 1000, 20 * 1000));
        add.findViewById(R.id.confirm_post).performClick();
        assertTrue(host.run(activity -> activity instanceof CreditCardsListActivity
                && ((ListView) activity.findViewById(R.id.mlistview)).getCount() == 1, 1000, 20 * 1000));
        ListView cards = host.current().findViewById(R.id.mlistview);
        // The row view is taken from the adapter itself, so the list's click handler gets a real
        // view for position 0.
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        // Picking the card must return to the same borrow screen instance, whose label now holds
        // the card's last four digits.
        assertTrue(host.run(activity -> activity == borrow
                && ((TextView) borrow.findViewById(R.id.please_select)).getText().toString().contains("4455"), 1000, 20 * 1000));
        return borrow;
    }

    /** The one loan of the list repaid from the balance, up to the payment's result. */
    private void repayTheLoan() throws Exception {
        host.current().findViewById(R.id.repay_btn).performClick();
        // Exactly one loan must be listed, and select_all ticks it.
        assertTrue(host.run(activity -> activity instanceof WaitRepayListActivity
                && ((ListView) activity.findViewById(R.id.mlistview)).getCount() == 1, 1000, 20 * 1000));
        Activity repay = host.current();
        ((CheckBox) repay.findViewById(R.id.select_all)).setChecked(true);
        repay.findViewById(R.id.rightnow_repay).performClick();
        // The payment dialog is the latest one shown, and typePassword keys the trade password
        // into it.
        assertTrue(host.run(activity -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
                500, 10 * 1000));
        RepayCreditCardModuleTest.typePassword(host, ShadowDialog.getLatestDialog(), user.tradePassword);
        // The exchange log is the failure message, so a failed repayment shows the server's
        // replies.
        assertTrue(String.join("\n", server.exchanges), host.run(activity -> activity instanceof PayFishActivity, 1000, 30 * 1000));
    }

    @Test
    public void theApplicationShowsTheStepsInTheirOrder() throws Exception {
        // No loan line is granted here; the steps screen is reached from the application screen
        // alone.
        RealnameJobTest.loggedIn(server, host);
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区南京东路1号");
        host.start(new Intent(host.current(), ApplyBorrowActivity.class));
        assertTrue(host.run(activity -> activity instanceof ApplyBorrowActivity, 1000, 20 * 1000));
        Activity apply = host.current();
        apply.findViewById(R.id.borrow_btn).performClick();
        // The first tap, made before the credit-query consent is ticked, must give this hint.
        assertTrue(host.run(activity -> AppHost.shows(activity, "请选择同意征信查询授权"), 300, 5 * 1000));
        ((CheckBox) apply.findViewById(R.id.agree_or_not)).setChecked(true);
        apply.findViewById(R.id.borrow_btn).performClick();
        assertTrue(host.run(activity -> activity instanceof CreditBorrowAuthMainActivity, 1000, 20 * 1000));
        Activity steps = host.current();
        // Name and face verification already read 认证完成 for the merchant that RealnameJobTest logs
        // in.
        assertEquals("认证完成", ((TextView) steps.findViewById(R.id.rl_name_btn)).getText().toString());
        assertEquals("认证完成", ((TextView) steps.findViewById(R.id.rl_face_btn)).getText().toString());
        steps.findViewById(R.id.rl_work).performClick();
        // Work information stays locked until personal information is done, so opening it first
        // gives this hint.
        assertTrue(host.run(activity -> AppHost.shows(activity, "请先完成个人信息认证"), 300, 5 * 1000));
        steps.findViewById(R.id.rl_personal).performClick();
        assertTrue(host.run(activity -> activity instanceof PersonAuthActivity, 1000, 20 * 1000));
        // the home address is picked on the region screen
        host.current().findViewById(R.id.uibase_tv_area).performClick();
        assertTrue(host.run(activity -> activity instanceof SelectRegionActivity, 1000, 10 * 1000));
    }

    @Test
    public void theWorkInformationKeepsItsPostcode() throws Exception {
        // The line is granted first here, unlike in the step-order test; the path to the steps
        // screen is otherwise the same.
        CreditBorrowCommands.grant(server, user);
        RealnameJobTest.loggedIn(server, host);
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区南京东路1号");
        host.start(new Intent(host.current(), ApplyBorrowActivity.class));
        assertTrue(host.run(activity -> activity instanceof ApplyBorrowActivity, 1000, 20 * 1000));
        ((CheckBox) host.current().findViewById(R.id.agree_or_not)).setChecked(true);
        host.current().findViewById(R.id.borrow_btn).performClick();
        assertTrue(host.run(activity -> activity instanceof CreditBorrowAuthMainActivity, 1000, 20 * 1000));
        Activity steps = host.current();
        steps.findViewById(R.id.rl_work).performClick();
        assertTrue(host.run(activity -> activity instanceof WorkAuthActivity, 1000, 20 * 1000));
        Activity work = host.current();
        AppHost.type(work, R.id.et_company_name, "广州某某公司");
        AppHost.type(work, R.id.et_detail_addr, "天河路100号");
        AppHost.type(work, R.id.company_phone, "02012345678");
        // This postcode is the value checked after the form is opened again.
        AppHost.type(work, R.id.postcode, "510000");
        work.findViewById(R.id.company_area_layout).performClick();
        assertTrue(host.run(activity -> activity instanceof SelectRegionActivity, 1000, 10 * 1000));
        // One level is picked per call (province, then city, then district), after which the
        // region screen must return to the same work form.
        AddressJobTest.pick(host.current(), "广东省");
        AddressJobTest.pick(host.current(), "广州市");
        AddressJobTest.pick(host.current(), "天河区");
        assertTrue(host.run(activity -> activity == work, 1000, 10 * 1000));
        work.findViewById(R.id.company_type_layout).performClick();
        // The company type is set through the OK button of the latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_oK).performClick();
        work.findViewById(R.id.post_btn).performClick();
        // Posting must return to the same steps screen instance.
        assertTrue(host.run(activity -> activity == steps, 1000, 20 * 1000));
        // opened again, the form shows what was saved
        steps.findViewById(R.id.rl_work).performClick();
        // The form must be a new WorkAuthActivity, not the one just posted, so the postcode it
        // shows comes from what was saved.
        assertTrue(host.run(activity -> activity instanceof WorkAuthActivity && activity != work, 1000, 20 * 1000));
        assertEquals("510000", ((TextView) host.current().findViewById(R.id.postcode)).getText().toString());
    }
}
