/*
 * Robolectric tests of the launcher screen, login routing for each role, the role homes' tabs and
 * badges, H5 bundle extraction keyed on the stored version, page-URL mapping in Router, and a
 * token the backend rejects. Small helpers turn Android state into short strings: started intents
 * become simple class names, page URLs become their page value, badge rows become space-separated
 * texts and tab clicks become "kind:page" pairs, so each assertion compares one string. login
 * drives the real path of launcher, then login form, then the started home, and builds that home.
 * setUp starts the backend and empties the AppManager activity stack before each test.
 */
package cn.norletro.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norletro.dp.activity.RoleChoiceActivity;
import cn.norletro.dp.activity.ScanningOrLoginActivity;
import cn.norletro.dp.activity.base.BarWebViewActivity;
import cn.norletro.dp.activity.detail.ChooseRoleActivity;
import cn.norletro.dp.activity.detail.DiagnoseCaseActivity;
import cn.norletro.dp.activity.role.DoctorHomeActivity;
import cn.norletro.dp.activity.role.ExpertHomeActivity;
import cn.norletro.dp.activity.role.PatientHomeActivity;
import cn.norletro.dp.activity.role.ServiceHomeActivity;
import cn.norletro.dp.activity.role.SiteRecorderHomeActivity;
import cn.norletro.dp.activity.user.LoginActivity;
import cn.norletro.dp.activity.user.MyInfoActivity;
import cn.norletro.dp.fragment.base.BaseFragment;
import cn.norletro.dp.network.Router;
import cn.norletro.dp.util.APPUtil;
import cn.norletro.dp.util.AppManager;
import cn.norletro.dp.util.FileUtil;
import cn.norletro.dp.util.PersonalBusinessMenuPopup;
import cn.norletro.dp.util.RoleSwitch;
import cn.norletro.dp.util.TokenUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start, login, role homes and pages; the H5 bundle version, URL mapping and a rejected token. */
@RunWith(RobolectricTestRunner.class)
public class StartAndRolesTest {
    private final TokenUtil token = new TokenUtil();

    @Before
    public void setUp() {
        TestSupport.backend();
        AppManager.getAppManager().addActivity(new Activity());
        AppManager.getAppManager().getStackActivity().clear();
    }

    /**
     * Takes one started intent from the application's queue, or null when there is none.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Polls until an activity start appears; the one-slot array carries it out of the anonymous
     * Callable.
     */
    private static Intent waitNext() throws Exception {
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (started[0] = next()) != null;
            }
        });
        return started[0];
    }

    /**
     * The greedy pattern strips everything up to the last dot, so
     * "cn.norletro.dp.activity.role.DoctorHomeActivity" becomes "DoctorHomeActivity"; a null
     * intent gives null, so assertEquals fails with a readable message.
     */
    private static String target(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /**
     * Builds the login screen from the given intent, fills the fields and clicks login, but does
     * not wait for the reply.
     */
    private static LoginActivity typeLogin(Intent intent, String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Launcher -> login button -> LoginActivity -> the home started. */
    private static <T extends Activity> T login(String account, Class<T> home) throws Exception {
        ScanningOrLoginActivity start = Robolectric.buildActivity(ScanningOrLoginActivity.class).setup().get();
        start.findViewById(R.id.login_btn).performClick();
        // The launcher's next started intent is the one for the login screen.
        typeLogin(shadowOf(start).getNextStartedActivity(), account, "123456");
        Intent intent = waitNext();
        assertEquals(home.getSimpleName(), target(intent));
        return Robolectric.buildActivity(home, intent).setup().get();
    }

    /** Waits until the badges read: texts, "-" if hidden. */
    private static void badges(final Activity a, final String expected, final int... ids) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = "";
                for (int id : ids) {
                    TextView view = (TextView) a.findViewById(id);
                    // Each badge adds its text, or "-" when hidden, plus a space; views showing
                    // "99+", "3" and a hidden one read "99+ 3 -" after trim.
                    shown += (view.getVisibility() == View.VISIBLE ? view.getText() : "-") + " ";
                }
                return shown.trim().equals(expected);
            }
        });
    }

    /**
     * Counts receivers for the "refresh" action, which shows whether fragments registered or
     * unregistered theirs.
     */
    private static int refreshReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("refresh")).size();
    }

    private static String url(WebView web) {
        // The greedy match keeps only what follows the last "page=", so
        // ".../page.html?page=doctor_home" gives "doctor_home".
        return shadowOf(web).getLastLoadedUrl().replaceAll(".*page=", "");
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.bar_center_title)).getText().toString();
    }

    /** Clicks each tab: "fragment:page" shown for each. */
    private static String tabs(Activity a, int... tabs) {
        StringBuilder shown = new StringBuilder();
        for (int tab : tabs) {
            a.findViewById(tab).performClick();
            TestSupport.idle();
            BaseFragment fragment = AppManager.getAppManager().currentFragment();
            // The clicked tab's fragment must be both the current one and visible.
            assertTrue(fragment.isVisible());
            // "Fragment" in the class name becomes ":", so GroupFragment with page doctor_group
            // reads "Group:doctor_group".
            shown.append(fragment.getClass().getSimpleName().replace("Fragment", ":")).append(url(fragment.bridgeWebView)).append(" ");
        }
        return shown.toString().trim();
    }

    @Test
    public void startShowsChoicesOrOpensGroupOrRoleHome() throws Exception {
        ScanningOrLoginActivity start = Robolectric.buildActivity(ScanningOrLoginActivity.class).setup().get();
        // With nothing stored, the launcher shows its three buttons, and each one opens its own
        // screen.
        assertTrue(TestSupport.screen(start).contains("[扫一扫]\n[登录]\n[选择身份（医生/患者）]\n"));
        int[] buttons = {R.id.scanning_btn, R.id.login_btn, R.id.role_choice_btn};
        String[] targets = {"CaptureActivity", "LoginActivity", "RoleChoiceActivity"};
        for (int i = 0; i < 3; i++) {
            start.findViewById(buttons[i]).performClick();
            assertEquals(targets[i], target(shadowOf(start).getNextStartedActivity()));
        }
        // A stored token with role 202 makes the launcher finish at once and open the expert home.
        token.setToken("t1");
        token.setAccountRoleId("202");
        assertTrue(Robolectric.buildActivity(ScanningOrLoginActivity.class).setup().get().isFinishing());
        assertEquals("ExpertHomeActivity", target(next()));
        // With the token still stored, a saved next-start group takes precedence and opens a tab
        // group that clears the task.
        token.setNextStartGroup("work");
        Robolectric.buildActivity(ScanningOrLoginActivity.class).setup();
        Intent group = next();
        assertEquals("ThirdBigTabBarViewController", target(group));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, group.getFlags());
        assertTrue(group.getStringExtra("GroupConfig").contains("new_case"));
    }

    @Test
    public void loginShowsServerMessageOrRoutesEachRole() throws Exception {
        ScanningOrLoginActivity start = Robolectric.buildActivity(ScanningOrLoginActivity.class).setup().get();
        start.findViewById(R.id.login_btn).performClick();
        Intent loginIntent = shadowOf(start).getNextStartedActivity();
        // A wrong password must show the server's message, keep the form open and store no token.
        LoginActivity login = typeLogin(loginIntent, "doctor01", "wrong");
        assertEquals("登录", login.getSupportActionBar().getTitle());
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", token.getToken());
        // Account and expected home alternate in one array, so the loop steps by two.
        String[] routes = {"doctor01", "DoctorHomeActivity", "expert01", "ExpertHomeActivity", "service01", "ServiceHomeActivity",
                "recorder01", "SiteRecorderHomeActivity", "guest01", "ChooseRoleActivity"};
        for (int i = 0; i < routes.length; i += 2) {
            login = typeLogin(loginIntent, routes[i], "123456");
            assertEquals(routes[i + 1], target(waitNext()));
            // Every successful login finishes the form, stores a 32-character token and stores a
            // menu that includes case_status.
            assertTrue(login.isFinishing() && token.getToken().length() == 32 && token.getMenu().contains("case_status"));
        }
        // The last account, guest01, left role 999, which is why it went to role choice.
        assertEquals("999", token.getAccountRoleId());
        // Switching to role 102 opens the site recorder home.
        RoleSwitch.roleSwitch("102");
        assertEquals("SiteRecorderHomeActivity", target(next()));
    }

    @Test
    public void unzipAssetsFollowsTheStoredVersion() {
        // The first extraction writes the config and stores version 2.54.
        File config = new File(APPUtil.getAppGroupConfigPath());
        new FileUtil().UnzipAssets();
        assertTrue(config.isFile() && token.getZipVersion().equals("2.54"));
        // With the stored version matching the bundle, a deleted config is not restored.
        config.delete();
        new FileUtil().UnzipAssets();
        assertFalse(config.exists());
        // After setZipVersion() the next UnzipAssets extracts the bundle again.
        token.setZipVersion();
        new FileUtil().UnzipAssets();
        assertTrue(config.isFile());
    }

    @Test
    public void changeWebUrlMapsBundlePagesOnly() {
        new FileUtil().UnzipAssets();
        String url = Router.changeWebUrl("page.html?page=cases");
        // A relative page maps to a file URL under the H5 directory, and a leading slash gives the
        // same result.
        assertEquals("file://" + APPUtil.getH5Dir() + "/page.html?page=cases", url);
        assertTrue(new File(url.substring(7, url.indexOf('?'))).isFile());
        assertEquals(url, Router.changeWebUrl("/page.html?page=cases"));
        // Absolute HTTP and HTTPS URLs pass through unchanged.
        assertEquals("http://a.example/x https://a.example/x", Router.changeWebUrl("http://a.example/x") + " " + Router.changeWebUrl("https://a.example/x"));
    }

    @Test
    public void rejectedTokenEndsInLogin() throws Exception {
        // Role 301 routes to the doctor home; the backend then rejects the token, so the home
        // clears it, finishes and opens login.
        token.setToken("unknown");
        token.setAccountRoleId("301");
        Robolectric.buildActivity(ScanningOrLoginActivity.class).setup();
        Intent home = next();
        assertEquals("DoctorHomeActivity", target(home));
        DoctorHomeActivity doctor = Robolectric.buildActivity(DoctorHomeActivity.class, home).setup().get();
        assertEquals("LoginActivity", target(waitNext()));
        assertEquals("", token.getToken());
        assertTrue(doctor.isFinishing());
    }

    @Test
    public void doctorHomeTabsAndBadgesRefetchedByThePage() throws Exception {
        DoctorHomeActivity doctor = login("doctor01", DoctorHomeActivity.class);
        // The group badge reads 99+, molecular reads 3 and the IHC badge is hidden.
        badges(doctor, "99+ 3 -", R.id.group_btn_number_txt, R.id.molecular_btn_number_txt, R.id.ihc_btn_number_txt);
        assertEquals("Group:doctor_group Molecular:doctor_molecular Ihc:doctor_ihc My:doctor_my PersonalHome:doctor_home",
                tabs(doctor, R.id.group_consultation_relativeLayout, R.id.molecular_detection_relativeLayout,
                        R.id.ihc_relativeLayout, R.id.my_relativeLayout, R.id.home_relativeLayout));
        // After the badge is hidden by hand, the page's appBridgeNavCountChange call must refetch
        // the counts and show it again.
        doctor.findViewById(R.id.group_btn_number_txt).setVisibility(View.GONE);
        TestSupport.send(doctor.groupFg.bridgeWebView, "appBridgeNavCountChange", "{}");
        badges(doctor, "99+", R.id.group_btn_number_txt);
    }

    @Test
    public void recreatedRoleHomesTakeBackTheirTabs() throws Exception {
        login("doctor01", DoctorHomeActivity.class);
        // This baseline already includes whatever the logged-in doctor home registered.
        int receivers = refreshReceivers();
        for (Class<? extends Activity> type : Arrays.asList(DoctorHomeActivity.class, ExpertHomeActivity.class, ServiceHomeActivity.class)) {
            // Each home is recreated, so its fragments come back from saved state instead of being
            // built fresh.
            ActivityController<? extends Activity> home = Robolectric.buildActivity(type).setup().recreate();
            List<Fragment> fragments = ((FragmentActivity) home.get()).getSupportFragmentManager().getFragments();
            assertEquals(type.getSimpleName(), 1, fragments.size());
            assertTrue(fragments.get(0).isVisible() && fragments.get(0) == AppManager.getAppManager().currentFragment());
            // only the shown fragment's refresh receiver is left, and none once the screen is gone
            assertEquals(receivers + 1, refreshReceivers());
            home.pause().stop().destroy();
            assertEquals(receivers, refreshReceivers());
        }
    }

    @Test
    public void expertAndServiceHomesShowTheirOwnCounts() throws Exception {
        Activity expert = login("expert01", ExpertHomeActivity.class);
        // Expert counts read 12 and hidden; the service home reuses the same badge ids with its
        // own counts.
        badges(expert, "12 -", R.id.expert_group_btn_number, R.id.expert_molecular_btn_number);
        assertEquals("Group:expert_group Molecular:expert_frozen My:expert_my PersonalHome:expert_home",
                tabs(expert, R.id.expert_group_relativeLayout, R.id.expert_molecular_relativeLayout,
                        R.id.expert_my_relativeLayout, R.id.expert_home_relativeLayout));
        // A stored token would send the launcher straight to that role's home, as the launcher
        // test shows, so it is cleared before the next login.
        token.clearToken();
        Activity service = login("service01", ServiceHomeActivity.class);
        badges(service, "5 99+", R.id.expert_group_btn_number, R.id.expert_molecular_btn_number);
        assertEquals("Molecular:service_frozen", tabs(service, R.id.expert_molecular_relativeLayout));
    }

    @Test
    public void siteRecorderHomeBarAndBackTwice() throws Exception {
        SiteRecorderHomeActivity home = login("recorder01", SiteRecorderHomeActivity.class);
        assertEquals("华夏病理云诊断平台", title(home));
        // The recorder home is a single page with no tabs; its bar buttons open the scanner, my
        // info and a popup menu.
        assertEquals("site_recorder_home", url(home.bridgeWebView));
        home.findViewById(R.id.bar_linear_left_back).performClick();
        assertEquals("CaptureActivity", target(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.bar_linear_right_one).performClick();
        assertEquals("MyInfoActivity", target(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.bar_linear_right_two).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof PersonalBusinessMenuPopup && menu.isShowing());
        // Keys other than back are not consumed.
        assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The first back only shows a toast; only a second back finishes the screen, and a null
        // event is enough for back.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void roleChoiceFromTheLauncher() throws Exception {
        ScanningOrLoginActivity start = Robolectric.buildActivity(ScanningOrLoginActivity.class).setup().get();
        start.findViewById(R.id.role_choice_btn).performClick();
        Intent choice = shadowOf(start).getNextStartedActivity();
        int[] buttons = {R.id.role_choice_back, R.id.role_choice_patient, R.id.role_choice_doctor};
        Intent[] started = new Intent[3];
        for (int i = 0; i < 3; i++) {
            // Each click finishes the chooser, so it is built again for every button.
            RoleChoiceActivity chooser = Robolectric.buildActivity(RoleChoiceActivity.class, choice).setup().get();
            chooser.findViewById(buttons[i]).performClick();
            assertTrue(chooser.isFinishing());
            started[i] = shadowOf(chooser).getNextStartedActivity();
        }
        // The back button finishes the chooser and starts nothing.
        assertNull(started[0]);
        PatientHomeActivity patient = Robolectric.buildActivity(PatientHomeActivity.class, started[1]).setup().get();
        assertEquals("http://wwww.baidu.com", shadowOf(patient.bridgeWebView).getLastLoadedUrl());
        assertEquals("DoctorHomeActivity", target(started[2]));
        Robolectric.buildActivity(DoctorHomeActivity.class, started[2]).setup();
        assertEquals("doctor_home", url(AppManager.getAppManager().currentFragment().bridgeWebView));
        // This test stored no token, so the doctor home shows its page and then sends the user to
        // login.
        assertEquals("LoginActivity", target(waitNext()));
    }

    @Test
    public void myInfoLogsOutAndTitledPagesFromTheirExtras() throws Exception {
        DoctorHomeActivity doctor = login("doctor01", DoctorHomeActivity.class);
        doctor.findViewById(R.id.molecular_detection_relativeLayout).performClick();
        TestSupport.idle();
        // The molecular tab's right bar button opens a titled page set up from the intent's
        // extras.
        doctor.molecularFg.getView().findViewById(R.id.fragment_molecular_linear_right).performClick();
        BarWebViewActivity page = Robolectric.buildActivity(DiagnoseCaseActivity.class, next()).setup().get();
        // This page has pull-to-refresh turned on, while the role chooser opened next has it
        // turned off.
        assertEquals("分子检测 molecule_application true", title(page) + " " + url(page.bridgeWebView) + " " + page.autoSwipeRefreshLayout.isEnabled());
        page.findViewById(R.id.bar_linear_left_back).performClick();
        assertTrue(page.isFinishing());
        RoleSwitch.roleLogin("999");
        page = Robolectric.buildActivity(ChooseRoleActivity.class, next()).setup().get();
        assertEquals("选择角色 choose_role false", title(page) + " " + url(page.bridgeWebView) + " " + page.autoSwipeRefreshLayout.isEnabled());
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("我的信息 my_info", title(info) + " " + url(info.bridgeWebView));
        // Logging out clears the token and the alias in the jpush preferences, finishes this
        // screen and the doctor home, and returns to the launcher.
        info.findViewById(R.id.bar_right_title).performClick();
        assertEquals("用户已退出", ShadowToast.getTextOfLatestToast());
        assertEquals("", token.getToken());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).getString("alias", null));
        assertTrue(info.isFinishing() && doctor.isFinishing());
        assertEquals("ScanningOrLoginActivity", target(shadowOf(info).getNextStartedActivity()));
    }
}
