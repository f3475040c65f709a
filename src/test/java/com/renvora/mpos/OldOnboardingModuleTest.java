/*
 * Logs in the shared merchant and drives BankcardAddActivity: a card number whose bank is looked
 * up when focus leaves the field, and a branch found by searching a typed part of its name.
 * Submitting is refused while the branch field is empty, and again after the found name is edited,
 * until a search fills it once more. The test ends on the dialog reporting the card added.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvora.my.bankcard.BankcardAddActivity;
import com.renvora.standin.server.ServerStandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The old onboarding screens: BankcardAddActivity finds the bank of the card number,
 * the branch in the chosen city, and adds the card.
 */
@RunWith(RobolectricTestRunner.class)
public class OldOnboardingModuleTest {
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
    public void aBankCardIsAdded() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        server.users.add(VipJobTest.merchant());
        AppHost host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
        RealnameJobTest.loggedIn(server, host);

        host.start(new Intent(host.current(), BankcardAddActivity.class));
        // The wait covers the third spinner having entries, taken as the screen having loaded its
        // choices.
        assertTrue(host.run(activity -> activity instanceof BankcardAddActivity && ((Spinner) activity
                .findViewById(R.id.realname_card_activity_sp3)).getCount() > 0, 1000, 20 * 1000));
        Activity add = host.current();
        // The 18-digit card number; moving focus from the number field to the branch field starts
        // the bank lookup.
        AppHost.type(add, R.id.realname_card_activity_ed1, "622202100112233445");
        add.findViewById(R.id.realname_card_activity_ed1).requestFocus();
        add.findViewById(R.id.realname_card_activity_ed2).requestFocus();
        assertTrue(host.run(activity -> AppHost.shows(activity, "中国工商银行"), 1000, 20 * 1000));

        add.findViewById(R.id.realname_card_activity_bt2).performClick();
        // Submitting with an empty branch name is refused with a must-not-be-empty message.
        assertTrue(host.run(activity -> AppHost.shows(activity, "支行名称不能为空"), 500, 10 * 1000));
        AppHost.type(add, R.id.realname_card_activity_ed2, "营业部");
        // The branch field is made the activity's current focus through the Robolectric shadow
        // before the search button is pressed.
        shadowOf(add).setCurrentFocus(add.findViewById(R.id.realname_card_activity_ed2));
        // The search replaces the typed part with the full branch name, which the next wait
        // compares exactly.
        add.findViewById(R.id.realname_card_activity_bt1).performClick();
        assertTrue(host.run(activity -> "中国工商银行北京市分行营业部".equals(((TextView) activity
                .findViewById(R.id.realname_card_activity_ed2)).getText().toString()), 1000, 20 * 1000));
        // the found branch's name edited: it is searched again before the card goes out
        AppHost.type(add, R.id.realname_card_activity_ed2, "营业部");
        // Typed text, even part of the same name, no longer counts as chosen: the submit asks for
        // a searched branch.
        add.findViewById(R.id.realname_card_activity_bt2).performClick();
        assertTrue(host.run(activity -> AppHost.shows(activity, "支行名称错误，请检索选择"), 500, 10 * 1000));
        add.findViewById(R.id.realname_card_activity_bt1).performClick();
        assertTrue(host.run(activity -> "中国工商银行北京市分行营业部".equals(((TextView) activity
                .findViewById(R.id.realname_card_activity_ed2)).getText().toString()), 1000, 20 * 1000));
        // The dialog in front before submitting is kept, so the wait is for a newer dialog and not
        // one left from earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.realname_card_activity_bt2).performClick();
        assertTrue(host.run(activity -> ShadowDialog.getLatestDialog() != before, 1000, 20 * 1000));
        // The new dialog reports the card added.
        assertNotNull(AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "银行卡添加成功"));
    }
}
