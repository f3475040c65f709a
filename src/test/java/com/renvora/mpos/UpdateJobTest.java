/*
 * Checks the update path against a ServerStandIn whose offeredVersion the tests edit between
 * steps. Each test starts logged in on MainFragmentActivity. The check then runs again, either
 * when the main screen returns from FeedBackActivity or after a feedback request answered 11, and
 * the update dialog is found among Robolectric's shown dialogs. updateAndInstall proves the
 * download three ways: an installer intent reported to the host listener, the server's log of the
 * GET, and equal bytes in the served file and the device's copy. The optional dialog can be
 * closed; the forced one cannot.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.elrinex.mpos.tools.Constants;
import com.renvora.guide.SplashActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.setting.FeedBackActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's version check offers a newer version, the update dialog downloads the
 * package from the server and hands it to the installer; a forced update (ret_code "11") stops
 * the old app until it is updated.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
    private ServerStandIn server;
    private AppHost host;
    /** What the app opened outside itself (the installer). */
    private final List<String> opened = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startOnTheMainScreen() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        // A plain user with only an id, phone and password, unlike VipJobTest's merchant.
        server.users.add(new User("100001", LoginJobTest.PHONE, LoginJobTest.PASSWORD));
        host = new AppHost(new AppHost.Listener() {
            @Override
            public void onHost(String what) {
                opened.add(what);
            }
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
        // Robolectric's shadow package manager is told this app may request package installs, so
        // that permission does not stop the hand-off to the installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // Called after nothingStored and before the launch, so the splash screen can lead to the
        // main screen the wait below expects.
        LoginJobTest.storeLogin(server, LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /**
     * Returns the first showing dialog that holds tv_update_info, or null; null serves both to
     * wait for the dialog and to prove it gone.
     */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_update_info) != null) {
                return dialog;
            }
        }
        return null;
    }

    private String answered() {
        return String.join("\n", server.exchanges);
    }

    /** Confirms the dialog; the package the server holds ends on the device and goes to the installer. */
    private void updateAndInstall(Dialog dialog) throws Exception {
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The wait ends when a reported string names both ACTION_VIEW and the package-archive MIME
        // type; only then are the log and the file bytes compared.
        assertTrue(answered(), host.run(activity -> opened.stream().anyMatch(
                what -> what.contains("android.intent.action.VIEW") && what.contains("application/vnd.android.package-archive")),
                3000, 30 * 1000));
        assertTrue(answered(), answered().contains("GET /download/app.apk -> file"));
        // The file served from ServerStandIn.FILES and the one saved as merchantLishua.apk under
        // Constants.local_file must match byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(ServerStandIn.FILES, "download/app.apk").toPath()),
                Files.readAllBytes(new File(Constants.local_file, "merchantLishua.apk").toPath()));
    }

    @Test
    public void theMainScreenOffersANewerVersionAndInstallsIt() throws Exception {
        // the version on offer is the app's own: no dialog
        host.run(activity -> false, 2000, 20 * 1000);
        // The preceding wait never holds, so it only lets the first check finish; the log must
        // show BDA001 answered 1, with no dialog open.
        assertTrue(answered(), answered().contains("/access/basedata/BDA001/ version check -> 1"));
        assertNull(updateDialog());

        // a newer one is released; the check runs again when the main screen comes back
        server.offeredVersion.addProperty("VERID", "2");
        server.offeredVersion.addProperty("VERREMARK", "修复了若干问题");
        // Mine tab, feedback, back: the feedback screen serves only to leave the main screen so
        // that its return runs the check.
        host.current().findViewById(R.id.tab_rb_2).performClick();
        host.current().findViewById(R.id.rl_mine_feedback).performClick();
        assertTrue(host.run(activity -> activity instanceof FeedBackActivity, 3000, 30 * 1000));
        host.current().onBackPressed();
        assertTrue(host.run(activity -> updateDialog() != null, 3000, 30 * 1000));
        Dialog dialog = updateDialog();
        assertEquals("修复了若干问题", ((TextView) dialog.findViewById(R.id.tv_update_info)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.im_close).getVisibility());
        updateAndInstall(dialog);
        assertNull(updateDialog());
    }

    @Test
    public void aForcedUpdateRefusesTheOldAppAndCannotBeDismissed() throws Exception {
        server.offeredVersion.addProperty("VERID", "2");
        // FORCEUPT 1 marks the same version 2 as forced.
        server.offeredVersion.addProperty("FORCEUPT", "1");
        host.current().findViewById(R.id.tab_rb_2).performClick();
        host.current().findViewById(R.id.rl_mine_feedback).performClick();
        assertTrue(host.run(activity -> activity instanceof FeedBackActivity, 3000, 30 * 1000));
        // Sending feedback brings an answer of 11 and a version query, so here the dialog comes
        // without going back to the main screen.
        AppHost.type(host.current(), R.id.feedback_ed, "还能用吗");
        host.current().findViewById(R.id.submit).performClick();

        assertTrue(answered(), host.run(activity -> updateDialog() != null, 3000, 30 * 1000));
        assertTrue(answered(), answered().contains("1630 FEEDBACK_COMMIT -> 11"));
        assertTrue(answered(), answered().contains("1570 VERSION_QUERY -> 00"));
        Dialog dialog = updateDialog();
        // With a forced update the close icon is gone, and a back press leaves the dialog showing.
        assertEquals(View.GONE, dialog.findViewById(R.id.im_close).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        updateAndInstall(dialog);
        // it stays, with the download's progress, until the new version replaces the app
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_progress_info).getVisibility());
    }
}
