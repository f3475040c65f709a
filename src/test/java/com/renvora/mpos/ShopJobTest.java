/*
 * Walks device purchases and device orders under Robolectric against a local ServerStandIn that
 * holds one merchant. The first test orders the first goods with address, quantity and coupon,
 * then the second goods with another pay way; both outside payment screens leave the order unpaid,
 * which the test checks in OrderCommands.ORDERS. The second test deletes the form's address in the
 * address list, and the third seeds two unpaid orders, cancels one, pays the other by bank card
 * without completing and finds that buying again leads back to the waiting order. The helpers tap
 * and goodsDetail click, then wait for a screen class and optional text, returning the activity
 * now in front.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prisator.feishua.wxpay.WXPayActivity;
import com.renvora.address.activity.AddressListActivity;
import com.renvora.deviceOrder.fragment.AllOrderFragment;
import com.renvora.deviceOrder.activity.DeviceOrderListActivity1;
import com.renvora.chargePhone.activity.SelectOrderTypeActivity;
import com.renvora.deviceOrder.activity.CreateOrderActivity1;
import com.renvora.deviceOrder.activity.CreateOrderK100Activity;
import com.renvora.deviceOrder.activity.GoodsDetailActivity;
import com.renvora.deviceOrder.activity.GoodsListActivity;
import com.renvora.deviceOrder.activity.PrivilegeActivity;
import com.renvora.deviceOrder.activity.ShowOrderInfoActivity1;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.InputPayInfoActivity;
import com.renvora.pay.activity.SelectPayWayActivity;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.pay.alipay.AlipayActivity;
import com.renvora.standin.server.GoodsCommands;
import com.renvora.standin.server.OrderCommands;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.renvora.utils.ToastUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Buying a POS device from the home grid: goods, order form with address, quantity and
 * coupon, and the outside payments (Alipay, WeChat), which leave the order unpaid; then the
 * device orders under "my orders", cancelled or paid again.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {
    /**
     * Replaced for every test in startServer and stopped in stopServer.
     */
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
        // The merchant built by MoneyJobTest; the server-side lookups below use the id "100001".
        user = MoneyJobTest.merchant(server);
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        // Called before and after each test so stored state starts and ends the same.
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /**
     * Clicks, then waits for an activity of the given class that also shows the text when one is
     * given; the failure message names the class and lists every exchange.
     */
    private Activity tap(View view, Class<? extends Activity> screen, String shown) throws InterruptedException {
        view.performClick();
        assertTrue(screen.getName() + " " + String.join("\n", server.exchanges), host.run(activity -> screen.isInstance(activity)
                && (shown == null || AppHost.shows(activity, shown)), 1000, 30 * 1000));
        return host.current();
    }

    /** From the main screen's grid tile to the detail of the goods at that position. */
    private Activity goodsDetail(Activity main, int position, String price) throws InterruptedException {
        // The tile is found by its label, and the view two levels above the label is the one
        // clicked.
        tap((View) AppHost.withText(main.findViewById(android.R.id.content), "申请设备").getParent().getParent(),
                GoodsListActivity.class, null);
        ListView goods = host.current().findViewById(R.id.lv_good);
        // The list must hold exactly two goods, so positions 0 and 1 are the only valid ones.
        assertTrue(host.run(activity -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2, 1000, 20 * 1000));
        goods.performItemClick(null, position, position);
        assertTrue(host.run(activity -> activity instanceof GoodsDetailActivity && AppHost.shows(activity, price), 1000, 20 * 1000));
        return host.current();
    }

    /**
     * ADDRESS_ID 1 is the only id used; the region codes must map to the names the form shows.
     */
    private static JsonObject address() {
        JsonObject address = new JsonObject();
        address.addProperty("ADDRESS_ID", 1);
        for (String[] field : new String[][]{{"ACCEPT_PERSON", "李四"}, {"PHONE", "13912345678"}, {"PROVINCE", "440000"},
                {"CITY", "440100"}, {"DISTRICT", "440106"}, {"ADDRESS_DETAIL", "天河路100号"}}) {
            address.addProperty(field[0], field[1]);
        }
        return address;
    }

    @Test
    public void aDeviceIsOrderedWithAddressQuantityAndCouponAndStaysUnpaidOutside() throws Exception {
        JsonObject coupon = new JsonObject();
        // ORDER_ID starts empty; after the order the test expects this same object to carry the
        // new order's id.
        for (String[] field : new String[][]{{"CUSGIFTID", "G1"}, {"GIFT_TYPE", "代金券"}, {"START_DATE", "20260101"},
                {"END_DATE", "20991231"}, {"ORDER_ID", ""}}) {
            coupon.addProperty(field[0], field[1]);
        }
        coupon.addProperty("G_TYPE", 1);
        // A value of 50, so one device at 199 costs 149 with it.
        coupon.addProperty("GIFTVALUE", 50);
        // A CopyOnWriteArrayList, likely because the server threads read it while the test runs.
        GoodsCommands.COUPONS.put("100001", new java.util.concurrent.CopyOnWriteArrayList<>(List.of(coupon)));
        MoneyJobTest.mainScreen(server, host);
        Activity main = host.current();

        // K200: the coupon is taken off; no address yet
        Activity detail = goodsDetail(main, 0, "￥199.00/台");
        // The form opens with the coupon applied: 199.00 − 50 = 149.00.
        Activity form = tap(detail.findViewById(R.id.btn_com_buy), CreateOrderActivity1.class, "嘉联K200蓝牙POS机");
        assertTrue(AppHost.shows(form, "50元代金券") && AppHost.shows(form, "¥149.00") && AppHost.shows(form, "支付宝支付"));
        form.findViewById(R.id.btn_commit).performClick();
        // Committing with no address shows the address prompt.
        assertTrue(AppHost.shows(form, "请填写收货地址"));

        // the address added meanwhile is picked from the list; two devices; the coupon is let go and taken again
        user.addresses.add(address());
        // The address was added after the form opened, so the list must fetch it from the server.
        Activity addresses = tap(form.findViewById(R.id.rl_address), AddressListActivity.class, "李四");
        RecyclerView rows = addresses.findViewById(R.id.address_recycleView);
        // Clicking the first row picks the address and returns to the form.
        rows.getChildAt(0).performClick();
        assertTrue(host.run(activity -> activity == form && AppHost.shows(activity, "李四 13912345678")
                && AppHost.shows(activity, "广东省广州市天河区 天河路100号"), 1000, 20 * 1000));
        // Two devices: 2 × 199 − 50 = 348.
        form.findViewById(R.id.ll_add_num).performClick();
        assertTrue(AppHost.shows(form, "¥348.00"));
        Activity coupons = tap(form.findViewById(R.id.rl_privilege), PrivilegeActivity.class, "G1");
        ListView list = coupons.findViewById(R.id.my_coupons_activity_lv);
        // Clicking the coupon already chosen lets it go; the form then shows it unused and 2 × 199
        // = 398.
        list.performItemClick(list.getChildAt(0), 0, 0);
        coupons.onBackPressed();
        assertTrue(host.run(activity -> activity == form && AppHost.shows(activity, "未使用"), 1000, 20 * 1000));
        assertTrue(AppHost.shows(form, "¥398.00"));
        coupons = tap(form.findViewById(R.id.rl_privilege), PrivilegeActivity.class, "G1");
        ((ListView) coupons.findViewById(R.id.my_coupons_activity_lv)).performItemClick(null, 0, 0);
        // Choosing it again brings the total back to 348.
        assertTrue(host.run(activity -> activity == form && AppHost.shows(activity, "50元代金券"), 1000, 20 * 1000));
        assertTrue(AppHost.shows(form, "¥348.00"));

        // Alipay (no Alipay app here) does not pay it: the unpaid order is shown
        tap(form.findViewById(R.id.btn_commit), AlipayActivity.class, null);
        // AlipayActivity cannot pay here, so the test waits up to 90 s for the failure dialog.
        assertTrue(String.join("\n", server.exchanges), host.run(activity -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_message) != null, 60000, 90 * 1000));
        Dialog failed = ShadowDialog.getLatestDialog();
        // Compared with the app's own string resource, not a literal.
        assertEquals(main.getString(R.string.uibase_pay_failed),
                ((TextView) failed.findViewById(R.id.uibase_dialog_message)).getText().toString());
        failed.findViewById(R.id.uibase_dialog_positive).performClick();
        // The ternary gives null when the wait fails, so the next assertion can print the
        // exchanges.
        Activity order = host.run(activity -> activity instanceof ShowOrderInfoActivity1 && AppHost.shows(activity, "等待支付"),
                1000, 20 * 1000) ? host.current() : null;
        assertTrue(String.join("\n", server.exchanges), order != null);
        assertTrue(AppHost.shows(order, "需付款: ¥348.00") && AppHost.shows(order, "嘉联K200蓝牙POS机(2台)")
                && AppHost.shows(order, "李四 13912345678"));
        // The first order kept for the user: status 0 means unpaid.
        JsonObject placed = OrderCommands.ORDERS.get("100001").get(0);
        assertEquals(0, placed.get("ORDER_STATUS").getAsInt());
        // The server wrote the order id into the same coupon object held in COUPONS, tying the
        // coupon to this order.
        assertEquals(placed.get("ORDER_ID").getAsString(), coupon.get("ORDER_ID").getAsString());
        // Finishing screens one at a time walks back down the stack to the main screen.
        order.finish();
        assertTrue(host.run(activity -> activity == detail, 1000, 20 * 1000));
        detail.finish();
        assertTrue(host.run(activity -> activity instanceof GoodsListActivity, 1000, 20 * 1000));
        host.current().finish();
        assertTrue(host.run(activity -> activity == main, 1000, 20 * 1000));

        // K100 with WeChat, which is not installed: the order stays unpaid
        Activity k100Detail = goodsDetail(main, 1, "￥99.00/台");
        // The second goods' form already shows the address the user now has.
        Activity k100 = tap(k100Detail.findViewById(R.id.btn_com_buy), CreateOrderK100Activity.class, "李四 13912345678");
        Activity payWay = tap(k100.findViewById(R.id.rl_payway), SelectPayWayActivity.class, "微信支付");
        ((ListView) payWay.findViewById(R.id.lv_payway)).performItemClick(null, 1, 1);
        payWay.findViewById(R.id.btn_ok).performClick();
        // The second pay way is picked and the form shows it.
        assertTrue(host.run(activity -> activity == k100 && AppHost.shows(activity, "微信支付"), 1000, 20 * 1000));
        k100.findViewById(R.id.btn_commit).performClick();
        // With no app to hand the payment to, the flow falls back to the goods detail.
        assertTrue(host.run(activity -> activity == k100Detail, 1000, 20 * 1000));
        // The last toast was raised from WXPayActivity and asks for the app to be installed.
        assertTrue(ToastUtils.appMsg.getActivity() instanceof WXPayActivity
                && AppHost.withText(ToastUtils.appMsg.getView(), "请先安装微信") != null);
        // The second order keeps the chosen pay way "3" and stays unpaid.
        placed = OrderCommands.ORDERS.get("100001").get(1);
        assertEquals("嘉联K100手机POS机", placed.get("GOODSNAME").getAsString());
        assertEquals("3", placed.get("PAY_MODE").getAsString());
        assertEquals(0, placed.get("ORDER_STATUS").getAsInt());
    }

    /** The order form's address, deleted in the address list, is not kept on the form. */
    @Test
    public void theOrderFormDropsItsAddressDeletedInTheList() throws Exception {
        user.addresses.add(address());
        MoneyJobTest.mainScreen(server, host);
        Activity detail = goodsDetail(host.current(), 0, "￥199.00/台");
        Activity form = tap(detail.findViewById(R.id.btn_com_buy), CreateOrderActivity1.class, "李四 13912345678");
        Activity addresses = tap(form.findViewById(R.id.rl_address), AddressListActivity.class, "李四");
        ((RecyclerView) addresses.findViewById(R.id.address_recycleView)).getChildAt(0).findViewById(R.id.rl_delete_address).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive).performClick();
        // Confirming the delete must empty the user's addresses on the server and show the list's
        // empty view.
        assertTrue(host.run(activity -> user.addresses.isEmpty() && ProfileJobTest.visible(addresses, R.id.lay_income_statement_no_data),
                1000, 20 * 1000));
        addresses.onBackPressed();
        // Back on the form, the deleted address is gone and the no-address view shows.
        assertTrue(host.run(activity -> activity == form && ProfileJobTest.visible(form, R.id.tv_no_addr), 1000, 20 * 1000));
    }

    /** An order as PAYORDER leaves it: one device, unpaid. */
    private static JsonObject order(String id, String goodsId, String name, double amount, String payMode) {
        JsonObject order = new JsonObject();
        for (String[] field : new String[][]{{"ORDER_ID", id}, {"ORDER_NUMBER", id}, {"ORDER_DATE", "2026-12-01 10:00:00"},
                {"STATUS_NAME", "待付款"}, {"GOODSID", goodsId}, {"GOODSNAME", name}, {"GOODSTYPE", "1"},
                {"PAY_MODE", payMode}, {"PAY_DATE", ""}, {"COLOR", ""}, {"CUSGIFTID", ""}}) {
            order.addProperty(field[0], field[1]);
        }
        // Status 0, one device, at the price given as DISCOUNT_AMOUNT.
        order.addProperty("ORDER_STATUS", 0);
        order.addProperty("BUY_STATUS", 1);
        order.addProperty("NUM", 1);
        order.addProperty("DISCOUNT_AMOUNT", amount);
        JsonObject address = address();
        // The order's address carries no ADDRESS_ID, unlike the user's saved address.
        address.remove("ADDRESS_ID");
        order.add("ADDRESS", address);
        return order;
    }

    private ListView allOrders(Activity list) {
        // Finds the fragment listing all orders; if none is attached the test fails with an
        // AssertionError.
        for (Fragment fragment : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllOrderFragment) {
                return fragment.getView().findViewById(R.id.uibase_order_list);
            }
        }
        throw new AssertionError("no list of all orders");
    }

    @Test
    public void myDeviceOrdersAreListedCancelledAndPaidAgain() throws Exception {
        user.addresses.add(address());
        // D1 is stored first and D2 second; the list shows the newest first, so row 0 is D2 and
        // row 1 is D1.
        OrderCommands.ORDERS.put("100001", new java.util.concurrent.CopyOnWriteArrayList<>(List.of(
                order("D1", "1001", "嘉联K200蓝牙POS机", 199, "1"), order("D2", "1002", "嘉联K100手机POS机", 99, "3"))));
        MoneyJobTest.mainScreen(server, host);
        Activity main = host.current();
        // Switches to the Mine tab, then lets the tab settle.
        main.findViewById(R.id.tab_rb_2).performClick();
        host.run(activity -> false, 500, 10 * 1000);
        Activity types = tap(main.findViewById(R.id.rl_mine_order), SelectOrderTypeActivity.class, null);
        Activity list = tap(types.findViewById(R.id.rl_goods_order), DeviceOrderListActivity1.class, "订单号：D2");
        // Both orders are listed; ¥99.00 is D2's price and each unpaid row offers to pay.
        assertTrue(AppHost.shows(list, "订单号：D1") && AppHost.shows(list, "¥99.00") && AppHost.shows(list, "立即支付"));

        // the newest is cancelled: closed, and the list says so
        allOrders(list).performItemClick(null, 0, 0);
        // Row 0 opens D2, one device at 99.00.
        assertTrue(host.run(activity -> activity instanceof ShowOrderInfoActivity1 && AppHost.shows(activity, "等待支付"), 1000, 20 * 1000));
        Activity detail = host.current();
        assertTrue(AppHost.shows(detail, "嘉联K100手机POS机(1台)") && AppHost.shows(detail, "需付款: ¥99.00"));
        detail.findViewById(R.id.tv_cancel_order).performClick();
        // The cancel dialog's confirm button is found by its text.
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "残忍取消").performClick();
        assertTrue(host.run(activity -> AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "订单已取消") != null,
                1000, 20 * 1000));
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive).performClick();
        assertTrue(host.run(activity -> AppHost.shows(activity, "交易关闭"), 1000, 20 * 1000));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_operation).getVisibility());
        // Server index 1 is D2, now −1 for cancelled.
        assertEquals(-1, OrderCommands.ORDERS.get("100001").get(1).get("ORDER_STATUS").getAsInt());
        detail.finish();
        assertTrue(host.run(activity -> activity == list && AppHost.shows(activity, "已取消"), 1000, 20 * 1000));

        // the other, to be paid by bank card, is paid again from its row: the card is bound, the YeePay page pays nothing
        View row = allOrders(list).getChildAt(1);
        // Row 1 is D1, priced 199 with pay mode "1".
        assertTrue(AppHost.shows(list, "订单号：D1"));
        // The row's button opens D1's detail, whose pay button opens the card form.
        Activity card = tap(tap(row.findViewById(R.id.btn), ShowOrderInfoActivity1.class, "等待支付")
                .findViewById(R.id.tv_pay_now), InputPayInfoActivity.class, null);
        card.findViewById(R.id.btn_submit).performClick();
        // Submitting the empty form asks for the name first.
        assertTrue(AppHost.shows(card, "请填写姓名"));
        AppHost.type(card, R.id.et_name, "张三");
        AppHost.type(card, R.id.et_id, "110101199003077774");
        AppHost.type(card, R.id.et_card, "6222021001122334458");
        card.findViewById(R.id.btn_submit).performClick();
        assertTrue(host.run(activity -> AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "是否绑定该银行卡为快捷支付？") != null, 1000, 20 * 1000));
        // Agreeing to bind the card leads to YeeBaoPayActivity.
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "绑定").performClick();
        assertTrue(host.run(activity -> activity instanceof YeeBaoPayActivity, 1000, 20 * 1000));
        // Backing out without paying returns to D1's detail at 199.00.
        host.current().onBackPressed();
        assertTrue(host.run(activity -> activity instanceof ShowOrderInfoActivity1 && AppHost.shows(activity, "需付款: ¥199.00"),
                1000, 20 * 1000));
        // The card form has finished, and D1 is still unpaid with status 0.
        assertTrue(card.isFinishing());
        assertEquals(0, OrderCommands.ORDERS.get("100001").get(0).get("ORDER_STATUS").getAsInt());
        // Paying again now lists the bound card instead of asking for it.
        host.current().findViewById(R.id.tv_pay_now).performClick();
        assertTrue(host.run(activity -> activity instanceof ChooseCardListActivity1 && AppHost.shows(activity, "中国工商银行"),
                1000, 20 * 1000));
        host.current().finish();

        // buying the same device again leads to the waiting order
        assertTrue(host.run(activity -> activity == list, 1000, 20 * 1000));
        // Finishing the list and type screens returns to the main screen; the first tab shows the
        // goods grid.
        list.finish();
        assertTrue(host.run(activity -> activity == types, 1000, 20 * 1000));
        types.finish();
        assertTrue(host.run(activity -> activity == main, 1000, 20 * 1000));
        main.findViewById(R.id.tab_rb_1).performClick();
        host.run(activity -> false, 500, 10 * 1000);
        // Buying the first goods again is blocked by a dialog about the unfinished order.
        goodsDetail(main, 0, "￥199.00/台").findViewById(R.id.btn_com_buy).performClick();
        assertTrue(host.run(activity -> ShadowDialog.getLatestDialog().isShowing() && AppHost.withText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您有一个未完成的订单，请前往处理！") != null, 1000, 20 * 1000));
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即处理").performClick();
        // The dialog's action opens D1's detail.
        assertTrue(host.run(activity -> activity instanceof ShowOrderInfoActivity1 && AppHost.shows(activity, "D1"), 1000, 20 * 1000));
        // Still two orders, so no new order was created.
        assertEquals(2, OrderCommands.ORDERS.get("100001").size());
    }
}
