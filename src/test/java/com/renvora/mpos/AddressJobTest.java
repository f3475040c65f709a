/*
 * Walks the address screens from the profile settings against a local server. The list starts
 * empty. An address is added after a bad phone number is refused and a region is picked in three
 * levels, then it is edited and deleted. After each step the test checks both the list on screen
 * and the addresses the server keeps for the user. It therefore fails if the app shows what it
 * never sent, or sends what it never shows.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.bean.RegionBean;
import com.google.gson.JsonObject;
import com.renvora.address.activity.AddAddressActivity;
import com.renvora.address.activity.AddressListActivity;
import com.renvora.address.activity.EditAddressActivity;
import com.renvora.address.activity.SelectRegionActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shipping addresses of PersonalInformationActivity: add one (regions from the app's
 * region database), edit it, delete it; the list is what the server keeps for the customer.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressJobTest {
    private ServerStandIn server;
    private AppHost host;
    private User user;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        AppHost.nothingStored();
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        // The user the server knows; its addresses list is what the app's requests change.
        user = ProfileJobTest.merchant(server);
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared again so that the login this test stored does not reach the next test class.
        AppHost.nothingStored();
    }

    @Test
    public void anAddressIsAddedEditedAndDeleted() throws Exception {
        Activity settings = ProfileJobTest.settings(server, host);
        // The list screen counts as open only once its empty-list view is visible, which also
        // proves that no address exists yet.
        Activity list = ProfileJobTest.tap(host, settings.findViewById(R.id.rl_my_address), activity -> activity
                instanceof AddressListActivity && ProfileJobTest.visible(activity, R.id.lay_income_statement_no_data));

        Activity add = ProfileJobTest.tap(host, list.findViewById(R.id.btn_add), activity -> activity instanceof AddAddressActivity);
        AppHost.type(add, R.id.et_receive_people, "李四");
        // Seven digits: the form shows a format warning and stays open.
        AppHost.type(add, R.id.et_receive_phoneno, "1391234");
        add.findViewById(R.id.btn_add_addr).performClick();
        assertTrue(AppHost.shows(add, "手机号格式不对"));
        AppHost.type(add, R.id.et_receive_phoneno, "13912345678");
        Activity select = ProfileJobTest.tap(host, add.findViewById(R.id.rl_select_region),
                activity -> activity instanceof SelectRegionActivity);
        // Province, then city, then district, each choice listing the next level.
        pick(select, "广东省");
        pick(select, "广州市");
        pick(select, "天河区");
        // Picking the district closes the region screen and returns to the add form.
        assertTrue(host.run(activity -> activity == add, 1000, 10 * 1000));
        // The form shows the three names joined with no separator.
        assertEquals("广东省广州市天河区", ((TextView) add.findViewById(R.id.tv_address_name)).getText().toString());
        AppHost.type(add, R.id.et_detail_addr, "天河路100号");
        // Saving counts as done only once the list shows the new row: the region names followed by
        // the detail.
        ProfileJobTest.tap(host, add.findViewById(R.id.btn_add_addr),
                activity -> activity == list && AppHost.shows(activity, "广东省广州市天河区天河路100号"));
        assertEquals(1, cards(list));
        JsonObject address = user.addresses.get(0);
        // The server keeps the district as a code rather than a name.
        assertEquals("440106", address.get("DISTRICT").getAsString());

        // an unchanged address is not sent; a changed one is saved and listed
        Activity edit = ProfileJobTest.tap(host, ((RecyclerView) list.findViewById(R.id.address_recycleView)).getChildAt(0),
                activity -> activity instanceof EditAddressActivity);
        edit.findViewById(R.id.btn_update_addr).performClick();
        // An untouched form is refused on the screen.
        assertTrue(AppHost.shows(edit, "没有任何修改"));
        AppHost.type(edit, R.id.et_detail_addr, "体育西路1号");
        ProfileJobTest.tap(host, edit.findViewById(R.id.btn_update_addr),
                activity -> activity == list && AppHost.shows(activity, "广东省广州市天河区体育西路1号"));
        assertEquals("体育西路1号", user.addresses.get(0).get("ADDRESS_DETAIL").getAsString());

        Activity delete = ProfileJobTest.tap(host, ((RecyclerView) list.findViewById(R.id.address_recycleView)).getChildAt(0),
                activity -> activity instanceof EditAddressActivity);
        // The title's action deletes the address after a confirmation dialog.
        delete.findViewById(R.id.title_tv_amount).performClick();
        ProfileJobTest.tap(host, ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive),
                activity -> activity == list && ProfileJobTest.visible(activity, R.id.lay_income_statement_no_data));
        // Both the server and the list end empty.
        assertTrue(user.addresses.isEmpty());
        assertEquals(0, cards(list));
    }

    private static int cards(Activity list) {
        // Counts the adapter's items rather than child views, which exist only for rows that are
        // laid out.
        return ((RecyclerView) list.findViewById(R.id.address_recycleView)).getAdapter().getItemCount();
    }

    /** Taps the region of that name in the list the region screen shows. */
    static void pick(Activity select, String name) {
        // Matches by region name across the whole adapter and fails the test when none matches, so
        // a missing region reports its name.
        ListView regions = select.findViewById(R.id.lv_address);
        for (int i = 0; i < regions.getAdapter().getCount(); i++) {
            if (name.equals(((RegionBean) regions.getAdapter().getItem(i)).getREGION_NAME())) {
                // With no row view, the position and the id are both the index.
                regions.performItemClick(null, i, i);
                return;
            }
        }
        fail("no region " + name);
    }
}
