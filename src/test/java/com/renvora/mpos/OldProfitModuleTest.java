/*
 * Puts two profit shares for merchant 100001 into ProfitCommands, one dated now for 12.50 and one
 * on a fixed earlier day for 3.00, then logs in and opens ProfitActivity. The screen must show the
 * total 12.50 + 3.00 = 15.50 and a current figure of 12.50 that only the share dated now adds to.
 * It also needs one expandable group per day, the second being the earlier day.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvora.profit.ProfitActivity;
import com.renvora.standin.server.ProfitCommands;
import com.renvora.standin.server.ServerStandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The old profit screens: ProfitActivity shows the profit shares, all and this month's, by day. */
@RunWith(RobolectricTestRunner.class)
public class OldProfitModuleTest {
    private ServerStandIn server;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    @Test
    public void theProfitScreenShowsTheShares() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        server.users.add(VipJobTest.merchant());
        // Formatted with the same yyyy-MM-dd HH:mm:ss pattern as PROFIT_DATE, so this share falls
        // on the current day.
        ProfitCommands.of("100001").add(share(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 12.5));
        ProfitCommands.of("100001").add(share("2025-03-01 12:00:00", 3));
        AppHost host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
        RealnameJobTest.loggedIn(server, host);

        host.start(new Intent(host.current(), ProfitActivity.class));
        // The adapter having groups shows the shares have been loaded into the list.
        assertTrue(host.run(activity -> activity instanceof ProfitActivity && ((ExpandableListView) activity
                .findViewById(R.id.treeview)).getExpandableListAdapter().getGroupCount() > 0, 1000, 20 * 1000));
        Activity profit = host.current();
        assertEquals("15.50", ((TextView) profit.findViewById(R.id.text_amount_all)).getText().toString());
        assertEquals("12.50", ((TextView) profit.findViewById(R.id.text_today_amount)).getText().toString());
        ExpandableListView days = profit.findViewById(R.id.treeview);
        // Two shares on two different days make two groups.
        assertEquals(2, days.getExpandableListAdapter().getGroupCount());
        // each day's header shows its date
        View header = days.getExpandableListAdapter().getGroupView(1, true, null, days);
        // Group 1 is the earlier share's day, so groups run newest first; its header shows only
        // the date part of PROFIT_DATE.
        assertEquals("2025-03-01", ((TextView) header.findViewById(R.id.tv_head)).getText().toString());
    }

    /**
     * One share record in the fields the profit screen reads: the amount in yuan as a double, with
     * a fixed type, user name and paid status.
     */
    private static JsonObject share(String time, double amount) {
        JsonObject share = new JsonObject();
        share.addProperty("PROFIT_AMOUNT", amount);
        share.addProperty("PROFIT_DATE", time);
        share.addProperty("PROFIT_TYPE_NAME", "孵化节点分润");
        share.addProperty("USER_NAME", "李四");
        share.addProperty("STATUS", "1");
        share.addProperty("STATUS_NAME", "已到账");
        return share;
    }
}
