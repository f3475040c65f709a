package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvora.balance.BalanceActivity;
import com.renvora.businessdeal.OrderConfirmByNFCActivity;
import com.renvora.location.LocationFix;
import com.renvora.main.H5Activity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.my.deposit.MyDepositActivity;
import com.renvora.realname.PayDespoitAuthActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import simreader.SimCard;
import simreader.SimKeys;

/**
 * The gate sends a merchant without the service deposit to pay it; he pays it by
 * card on his reader and the gate lets him on. A merchant whose card takings reached the target
 * within the deposit's year gets it back into his balance from the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositJobTest {
    private ServerStandIn server;
    private User user;
    private AppHost host;
    private final List<String> toasts = new ArrayList<>();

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

    private void waitFor(Class<? extends Activity> screen) throws InterruptedException {
        assertTrue(screen.getName() + "\n" + String.join("\n", server.exchanges) + toasts,
                host.run(screen::isInstance, 2000, 60 * 1000));
    }

    @Test
    public void theGateAsksForTheDepositWhichIsPaidByCard() throws Exception {
        user.depositStatus = 0;
        // the reader bound (its master key in place) and paired with the phone; not linked, not signed in today
        user.device.tmk = SimKeys.bytes(SimCard.setting("reader.transportKey"));
        CardPaymentJobTest.paired(user.device.serial);
        Activity main = RealnameJobTest.loggedIn(server, host);
        main.findViewById(R.id.ll_tab_balance).performClick();
        host.run(activity -> false, 1000, 20 * 1000);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("您还未交纳服务保证金", ((TextView) gate.findViewById(R.id.uibase_dialog_message)).getText().toString());
        gate.findViewById(R.id.uibase_dialog_positive).performClick();
        waitFor(PayDespoitAuthActivity.class);
        Activity pay = host.current();
        assertTrue(host.run(activity -> "199.00".equals(((TextView) pay.findViewById(R.id.tv_money)).getText().toString()), 1000, 20 * 1000));

        // the guide, then no location yet
        pay.findViewById(R.id.btn_swipe_card_pay_deposit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        host.run(activity -> false, 500, 5 * 1000);
        assertTrue(toasts.toString(), toasts.contains("先要获取定位信息"));

        // with a location: the screen links the reader, then makes the order; the reader signs in and takes the card
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区南京东路1号");
        pay.findViewById(R.id.btn_swipe_card_pay_deposit).performClick();
        waitFor(OrderConfirmByNFCActivity.class);
        assertTrue(user.device.macKey != null);
        CardPaymentJobTest.signAndSubmit(host.current());
        waitFor(H5Activity.class);
        assertEquals(1, user.depositStatus);
        assertTrue(user.payments.isEmpty() && user.balance == 0);

        // the gate lets the merchant on
        host.current().finish();
        waitFor(MainFragmentActivity.class);
        main.findViewById(R.id.ll_tab_balance).performClick();
        waitFor(BalanceActivity.class);
    }

    /** The merchant taps the refund button drawn on the progress ring. */
    private static void tapRefund(Activity screen) throws Exception {
        View ring = screen.findViewById(R.id.progressbar);
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
        Field drawn = ring.getClass().getDeclaredField("backDepositBgDst");
        drawn.setAccessible(true);
        Rect button = (Rect) drawn.get(ring);
        long now = SystemClock.uptimeMillis();
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, button.centerX(), button.centerY(), 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
    }

    private Activity myDeposit(Activity main) throws InterruptedException {
        main.findViewById(R.id.tab_rb_2).performClick();
        host.run(activity -> false, 500, 10 * 1000);
        main.findViewById(R.id.rl_mine_deposit).performClick();
        waitFor(MyDepositActivity.class);
        host.run(activity -> false, 1000, 20 * 1000);
        return host.current();
    }

    @Test
    public void theDepositGoesBackOnceItsTargetIsReachedAndItsYearIsOver() throws Exception {
        // paid ten days ago, no takings yet: not yet
        user.depositPaidAt = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10);
        Activity main = RealnameJobTest.loggedIn(server, host);
        Activity deposit = myDeposit(main);
        assertEquals("199.00元", ((TextView) deposit.findViewById(R.id.tv_my_deposit)).getText().toString());
        refusedWith(deposit, R.string.uibase_deposit_none_msg);

        // 50000.00 taken by card the day after paying: the target is reached, the year is not over
        JsonObject payment = new JsonObject();
        payment.addProperty("TYPE", "card");
        payment.addProperty("BIT39", "00");
        payment.addProperty("AMOUNT", 5000000);
        payment.addProperty("TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(user.depositPaidAt + TimeUnit.DAYS.toMillis(1))));
        user.payments.add(payment);
        deposit = myDeposit(main);
        assertEquals("50000.00元", ((TextView) deposit.findViewById(R.id.tv_current_consume)).getText().toString());
        refusedWith(deposit, R.string.uibase_deposit_back_msg);

        // the same, paid 400 days ago: back into the balance
        user.depositPaidAt = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(400);
        payment.addProperty("TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(user.depositPaidAt + TimeUnit.DAYS.toMillis(1))));
        Activity shown = myDeposit(main);
        tapRefund(shown);
        assertTrue(host.run(activity -> AppHost.shows(shown, shown.getString(R.string.deposit_has_checkout)), 1000, 20 * 1000));
        assertTrue(toasts.toString(), toasts.contains("服务保证金退还成功"));
        assertEquals(2, user.depositStatus);
        assertEquals(19900, user.balance);
    }

    /** The refund button shows the dialog with that message; the deposit stays; back to the main screen. */
    private void refusedWith(Activity deposit, int message) throws Exception {
        tapRefund(deposit);
        host.run(activity -> false, 500, 5 * 1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals(deposit.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, user.depositStatus);
        dialog.dismiss();
        deposit.finish();
        waitFor(MainFragmentActivity.class);
    }
}
