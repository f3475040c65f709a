/*
 * Exercises the Mine tab's authentication screen and the profile settings reached from it, using a
 * merchant with a real name and ID number. Each test logs in through MoneyJobTest.mainScreen,
 * switches tabs with mineTab and, for settings, opens PersonalInformationActivity. tap then moves
 * through each screen by clicking a view and waiting for a condition. Verification codes are read
 * from the server's sentCodes map under the number or address they went to. Each change is checked
 * both in the server's user record and in AccountManager's copy in the app.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.guide.SplashActivity;
import com.renvora.information.AuthInfoActivity;
import com.renvora.information.BindingEmailActivity;
import com.renvora.information.NickNameActivity;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.information.UpdateBindingPhoneNumberActivity;
import com.renvora.information.UploadPhotoActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;

import java.io.FileOutputStream;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The authentication information of the Mine tab, and the profile settings of
 * PersonalInformationActivity (picture, nickname, e-mail address, phone number); what each saves
 * on the server comes back to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    /**
     * A two-character name; the authentication screen masks all but its last character.
     */
    static final String NAME = "张三";
    /**
     * An 18-digit ID number, shown masked to its first and last digits.
     */
    static final String ID_NO = "110101199003077774";
    private static final String EMAIL = "zhang.san@example.com";
    private static final String NEW_PHONE = "13900001111";

    private ServerStandIn server;
    private AppHost host;
    private User user;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        // Cleared first, so nothing from an earlier test is read when mainScreen stores this
        // test's login.
        AppHost.nothingStored();
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        user = merchant(server);
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /** A merchant the earlier jobs authenticated: real name and ID card, credit card, reader, deposit. */
    static User merchant(ServerStandIn server) {
        // The same id, phone and password as the login tests use, so the stored login matches this
        // user.
        User user = new User("100001", LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        for (String[] field : new String[][]{{"REALNAME", NAME}, {"IDCARDNO", ID_NO}, {"USER_STATUS", "01"},
                {"CARD_STATUS", "1"}, {"POSSN", "K2002344200"}}) {
            user.profile.addProperty(field[0], field[1]);
        }
        user.depositStatus = 1;
        server.users.add(user);
        return user;
    }

    /** Start with the stored login, then the Mine tab. */
    static void mineTab(ServerStandIn server, AppHost host) throws InterruptedException {
        // Reuses the money tests' start: stored login, splash, then a wait on the main screen.
        MoneyJobTest.mainScreen(server, host);
        host.current().findViewById(R.id.tab_rb_2).performClick();
        // The condition never holds, so this only gives the Mine tab time to load.
        host.run(activity -> false, 1000, 10 * 1000);
    }

    /** Start with the stored login, then the Mine tab's settings: PersonalInformationActivity. */
    static Activity settings(ServerStandIn server, AppHost host) throws InterruptedException {
        mineTab(server, host);
        host.current().findViewById(R.id.im_settings).performClick();
        assertTrue(host.run(activity -> activity instanceof PersonalInformationActivity, 2000, 30 * 1000));
        return host.current();
    }

    /** Taps the view and lets the app run until the condition holds for the screen in front. */
    static Activity tap(AppHost host, View view, Predicate<Activity> until) throws InterruptedException {
        view.performClick();
        assertTrue(host.run(until, 1000, 30 * 1000));
        return host.current();
    }

    /**
     * True only for View.VISIBLE, so INVISIBLE and GONE both give false; the id must exist on the
     * screen in front.
     */
    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theAuthenticationInformationShowsTheMaskedNameAndIdNumber() throws Exception {
        mineTab(server, host);
        // The wait includes the ID field having text, so the assertions below read filled fields.
        Activity auth = tap(host, host.current().findViewById(R.id.rl_mine_auth),
                activity -> activity instanceof AuthInfoActivity
                        && ((TextView) activity.findViewById(R.id.realname_info_activity_tv4)).length() > 0);
        assertEquals("*三", ((TextView) auth.findViewById(R.id.realname_info_activity_tv2)).getText().toString());
        // One digit, sixteen stars, then one digit: of the 18 digits, only the first and last stay
        // visible.
        assertEquals("1" + "*".repeat(16) + "4", ((TextView) auth.findViewById(R.id.realname_info_activity_tv4)).getText().toString());
    }

    @Test
    public void theNicknameAndTheEmailAddressAreSavedAndShown() throws Exception {
        Activity settings = settings(server, host);

        Activity nick = tap(host, settings.findViewById(R.id.layout_nick_name), activity -> activity instanceof NickNameActivity);
        // A single space counts as an empty nickname, so the screen stays in front with the
        // not-null message.
        AppHost.type(nick, R.id.nick_name_ed, " ");
        nick.findViewById(R.id.submit).performClick();
        assertTrue(AppHost.shows(nick, R.string.information_nickname_not_be_null));
        AppHost.type(nick, R.id.nick_name_ed, "小张");
        // Submitting returns to the settings screen, which must then show the new nickname.
        tap(host, nick.findViewById(R.id.submit), activity -> activity == settings
                && "小张".contentEquals(((TextView) settings.findViewById(R.id.setNickName)).getText()));
        assertEquals("小张", user.profile.get("NICKNAME").getAsString());

        // the phone's code first, then the code sent to the new address
        Activity email = tap(host, settings.findViewById(R.id.layout_email), activity -> activity instanceof BindingEmailActivity);
        email.findViewById(R.id.rl_check_by_phone).performClick();
        tap(host, email.findViewById(R.id.setp2_get_vertified_code_btn), activity -> server.sentCodes.containsKey(LoginJobTest.PHONE));
        AppHost.type(email, R.id.setp2_verticode_ed, server.sentCodes.get(LoginJobTest.PHONE));
        tap(host, email.findViewById(R.id.step2_next), activity -> visible(activity, R.id.third_step));
        // An address with nothing after the @ is refused before any code is sent.
        AppHost.type(email, R.id.email_ed, "zhang.san@");
        email.findViewById(R.id.stet3_get_vertified_code_btn).performClick();
        assertTrue(AppHost.shows(email, R.string.information_emial_not_right));
        AppHost.type(email, R.id.email_ed, EMAIL);
        // This code goes to the address itself and is keyed by it in sentCodes.
        tap(host, email.findViewById(R.id.stet3_get_vertified_code_btn), activity -> server.sentCodes.containsKey(EMAIL));
        AppHost.type(email, R.id.step3_verticode_ed, server.sentCodes.get(EMAIL));
        tap(host, email.findViewById(R.id.step3_sure), activity -> activity == settings);
        assertEquals(EMAIL, user.profile.get("EMAIL").getAsString());
        // The address is saved on the server and in AccountManager's user info.
        assertEquals(EMAIL, AccountManager.getInstance().bInfo.getEMAIL());
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheProfilePicture() throws Exception {
        // External storage is reported as mounted before the picture screen is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity settings = settings(server, host);
        Activity upload = tap(host, settings.findViewById(R.id.layout_head), activity -> activity instanceof UploadPhotoActivity);
        upload.findViewById(R.id.gallery_photo).performClick();
        // Lets the gallery request go out before its result is returned.
        host.run(activity -> false, 500, 5 * 1000);
        // the gallery hands over a picture; the crop screen writes the square it cut where the app asked
        host.returnFromOutside(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        host.run(activity -> false, 500, 5 * 1000);
        // Written before the second result so the file exists when the app handles it: a blank 300
        // by 300 JPEG at quality 90.
        try (FileOutputStream out = new FileOutputStream(Constants.local_file + "temp.jpg")) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop screen's result, carried by an empty intent.
        host.returnFromOutside(Activity.RESULT_OK, new Intent());
        // Waits until the app's copy of the head photo is filled in.
        assertTrue(host.run(activity -> !AccountManager.getInstance().bInfo.getHEADPHOTO().isEmpty(), 1000, 30 * 1000));

        String picture = user.profile.get("USERIMG").getAsString();
        // The server keeps the picture as a base64 JPEG data URI, and the length check rules out a
        // near-empty payload.
        assertTrue(picture, picture.startsWith("data:image/jpg;base64,") && picture.length() > 100);
        // The app holds the same string the server saved.
        assertEquals(picture, AccountManager.getInstance().bInfo.getHEADPHOTO());
    }

    @Test
    public void theBoundPhoneNumberChangesWithTheCodesOfTheOldAndTheNewNumber() throws Exception {
        Activity settings = settings(server, host);
        Activity phone = tap(host, settings.findViewById(R.id.layout_phone),
                activity -> activity instanceof UpdateBindingPhoneNumberActivity);
        // The old number's code comes first.
        tap(host, phone.findViewById(R.id.setp1_get_vertified_code_btn), activity -> server.sentCodes.containsKey(LoginJobTest.PHONE));
        String code = server.sentCodes.get(LoginJobTest.PHONE);
        // A code sure to differ from the real one: 111111 if the server sent 000000, otherwise
        // 000000.
        AppHost.type(phone, R.id.setp1_verticode_ed, code.equals("000000") ? "111111" : "000000");
        // A wrong code keeps the first step in front and shows the wrong-code message.
        tap(host, phone.findViewById(R.id.step1_next), activity -> AppHost.shows(activity, "验证码错误"));
        AppHost.type(phone, R.id.setp1_verticode_ed, code);
        // The real code opens the second step.
        tap(host, phone.findViewById(R.id.step1_next), activity -> visible(activity, R.id.second_step));

        AppHost.type(phone, R.id.phone_num_et, NEW_PHONE);
        tap(host, phone.findViewById(R.id.stet2_get_vertified_code_btn), activity -> server.sentCodes.containsKey(NEW_PHONE));
        AppHost.type(phone, R.id.step2_verticode_ed, server.sentCodes.get(NEW_PHONE));
        tap(host, phone.findViewById(R.id.step2_sure), activity -> activity == settings);
        // The server's user and the app's stored user name both switch to the new number.
        assertEquals(NEW_PHONE, user.phone);
        assertEquals(NEW_PHONE, AccountManager.getInstance().getUserName());

        // the next start logs in with the new number
        int from = server.exchanges.size();
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        // Only exchanges after from count, and one of them must be a login answered 00.
        assertTrue(server.exchanges.subList(from, server.exchanges.size()).toString(),
                server.exchanges.subList(from, server.exchanges.size()).stream().anyMatch(line -> line.contains("USER_LOGIN -> 00")));
    }
}
