/*
 * Robolectric tests covering push notifications, the app-update download and install, menu lookup
 * after login, a list-picker dialog and a PDF download, all run against the backend from
 * TestSupport.backend(). Each test builds real activities, triggers clicks or broadcasts, then
 * reads the shadow application for started intents, dialogs, toasts and logs. setUp empties the
 * AppManager activity stack so no activity is left over from an earlier test. TokenUtil both seeds
 * stored state, such as the update flag and badge count, and reads back what the app wrote.
 * Network work is awaited with TestSupport.waitFor, and queued main-thread work is flushed with
 * TestSupport.idle.
 */
package cn.norletro.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.norletro.dp.activity.JBarWeb.NormalTabBarViewController;
import cn.norletro.dp.activity.ScanningOrLoginActivity;
import cn.norletro.dp.activity.base.BaseTabBarViewController;
import cn.norletro.dp.activity.detail.DiagnoseCaseActivity;
import cn.norletro.dp.activity.user.LoginActivity;
import cn.norletro.dp.entityClass.CustomDialog;
import cn.norletro.dp.fragment.PDFQrCodeFragment;
import cn.norletro.dp.util.AppManager;
import cn.norletro.dp.util.DialogUtil;
import cn.norletro.dp.util.FileUtil;
import cn.norletro.dp.util.GetMenuValue;
import cn.norletro.dp.util.TokenUtil;

import com.fenlan.easyui.util.EasyUIManage;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private Application app;
    /**
     * The tests read this after app code has run and see the app's values, so it reaches the same
     * stored state the app uses.
     */
    private TokenUtil tokens = new TokenUtil();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The stack can be null before any activity has been added, so it is cleared only when it
        // exists.
        if (AppManager.getAppManager().getStackActivity() != null) {
            AppManager.getAppManager().getStackActivity().clear();
        }
    }

    /**
     * Sends the broadcast in the app's category with the JSON in the JPush extra, then idles so
     * the receiver has run before the caller asserts.
     */
    private void push(String action, String extra) {
        Intent intent = new Intent(action).addCategory("cn.norletro.dp").putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        TestSupport.idle();
    }

    /**
     * Each call takes one intent from the shadow's queue and returns null once the queue is empty,
     * so repeated calls never see the same start twice.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushOpensPagesAndRaisesBadge() throws Exception {
        // Extracts the bundled assets, which writes the group config file the tab controller and
        // its pages need.
        new FileUtil().UnzipAssets();
        // An appBridgeUrlOpen payload must start NormalTabBarViewController and pass its param
        // through as the "param" extra.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"appBridgeUrlOpen\":{\"page\":\"cases\",\"param\":\"c7\"}}");
        Intent opened = nextStarted();
        assertEquals(NormalTabBarViewController.class.getName(), opened.getComponent().getClassName());
        assertEquals("c7", opened.getStringExtra("param"));
        // Building the activity from the captured intent is what loads the page; the URL must end
        // with both values as query pairs.
        Robolectric.buildActivity(NormalTabBarViewController.class, opened).setup();
        TestSupport.idle();
        assertTrue(AppManager.getAppManager().currentJFragment().bridgeWebView.getUrl().endsWith("page=cases&param=c7"));

        // An appBridgeCommonUrlOpen payload carries its url in the "pageConfig" extra instead.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"appBridgeCommonUrlOpen\":{\"url\":\"page.html?page=messages\",\"title\":\"消息\"}}");
        assertTrue(nextStarted().getStringExtra("pageConfig").contains("page=messages"));
        // Malformed JSON must start no activity.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{bad");
        assertNull(nextStarted());

        // Registers a fake home launcher and lets the badge-count action resolve, so the receiver
        // has a launcher to send the badge to.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.home";
        launcher.activityInfo.name = "com.example.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        // With 3 stored, one received notification gives 3 + 1 = 4, both in the last broadcast's
        // badge_count and in storage.
        tokens.setLogoBadgeValue(3);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{}");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(4, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
        assertEquals(4, tokens.getLogoBadgeValue());
    }

    /**
     * onetime is a static field on BaseTabBarViewController, so it is set back to 0 before each
     * build; otherwise one build in a test would change how the next one behaves.
     */
    private BaseTabBarViewController mainGroup() throws Exception {
        Field onetime = BaseTabBarViewController.class.getDeclaredField("onetime");
        onetime.setAccessible(true);
        onetime.setInt(null, 0);
        new FileUtil().UnzipAssets();
        // Opening the "main" group only queues an activity start; the controller is then built
        // from that captured intent.
        AppManager.getAppManager().openGroup("main", "", 0, false);
        BaseTabBarViewController controller = (BaseTabBarViewController) Robolectric
                .buildActivity(NormalTabBarViewController.class, nextStarted()).setup().get();
        TestSupport.idle();
        return controller;
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        // Both configured endpoints must use HTTPS.
        assertTrue(EasyUIManage.getEasyUIManage().easyUIConfig.serverURL.startsWith("https://")
                && EasyUIManage.getEasyUIManage().easyUIConfig.versionURL.startsWith("https://"));
        String base = TestSupport.backend().baseUrl();
        // Starting the launcher screen runs the version check, which sets the update flag once the
        // backend has answered.
        Robolectric.buildActivity(ScanningOrLoginActivity.class).setup();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tokens.getApkUpdate();
            }
        });
        assertEquals(base + "files/dp-2.6.apk", tokens.getApkUpdateUrl());
        final BaseTabBarViewController controller = mainGroup();
        // The stored update flag makes the main group show the update dialog; confirming it must
        // close that dialog and open a ProgressDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.apk_update_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(!dialog.isShowing() && progress instanceof ProgressDialog && progress.isShowing());
        // A one-slot array lets the anonymous Callable hand the found intent back to the test.
        final Intent[] install = new Intent[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                install[0] = shadowOf(controller).getNextStartedActivity();
                return install[0] != null;
            }
        });
        File apk = new File(new FileUtil().apkFile(), "dp-2.6.apk");
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getPath(), install[0].getData().getPath());
        // An equal length to the stub file shows the whole APK was written before the installer
        // intent was sent.
        assertEquals(new File("stubs/backend/files/dp-2.6.apk").length(), apk.length());
        // A finished install clears the update flag, sets the first-open flag and empties the
        // stored zip version.
        assertFalse(tokens.getApkUpdate());
        assertTrue(tokens.getFirstOpenApk());
        assertEquals("", tokens.getZipVersion());
    }

    /** A server that promises 1000 bytes and drops the connection after 10. */
    private static String droppingServer() throws Exception {
        // Port 0 picks a free port, and binding to loopback with a backlog of 1 serves this single
        // client.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    // The headers promise 1000 bytes, but only 10 are sent before
                    // try-with-resources closes the socket, so the client hits end of stream
                    // early.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // The server never reads the request, so the path only matters to the client.
        return "http://127.0.0.1:" + server.getLocalPort() + "/files/dp-2.7.apk";
    }

    @Test
    public void failedUpdateDownloadInstallsNothing() throws Exception {
        // Two failures are checked in turn: the backend's dp-2.7.apk URL and the truncated stream
        // from droppingServer.
        String[] urls = {TestSupport.backend().baseUrl() + "files/dp-2.7.apk", droppingServer()};
        for (String url : urls) {
            tokens.setApkUpdate(true);
            tokens.setApkUpdateUrl(url);
            BaseTabBarViewController controller = mainGroup();
            ShadowDialog.getLatestDialog().findViewById(R.id.apk_update_ok).performClick();
            final Dialog progress = ShadowDialog.getLatestDialog();
            // Waits for the progress dialog to close, which happens both on success and on
            // failure.
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !progress.isShowing();
                }
            });
            // The URL is the assertion message, so a failure shows which case broke.
            assertEquals(url, "下载失败", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(controller).getNextStartedActivity());
            // After a failed download the update flag stays set, so the prompt can come back.
            assertTrue(tokens.getApkUpdate());
        }
    }

    @Test
    public void updateCancelAndEqualVersion() throws Exception {
        tokens.setApkUpdate(true);
        BaseTabBarViewController controller = mainGroup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling must close the dialog and start no installer.
        dialog.findViewById(R.id.apk_update_cancel).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(controller).getNextStartedActivity());

        tokens.setApkUpdate(false);
        // Resetting clears the last recorded dialog, so a null result proves no dialog opened with
        // the flag off.
        ShadowDialog.reset();
        mainGroup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Logs in as doctor01 and waits for a non-empty token; the login reply also supplies the menu
     * data GetMenuValue reads.
     */
    private void login() throws Exception {
        TestSupport.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_account)).setText("doctor01");
        ((TextView) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !tokens.getToken().isEmpty();
            }
        });
    }

    @Test
    public void menuLookupFromLogin() throws Exception {
        login();
        GetMenuValue menu = new GetMenuValue();
        // Codes map to text and key, for example case_status 2 gives "已诊断" and sex 1 gives "male";
        // an unknown code or category gives null.
        assertEquals("已诊断", menu.getTextFromCode("case_status", 2));
        assertEquals("male", menu.getKeyFromCode("sex", 1));
        assertNull(menu.getTextFromCode("sex", 9));
        assertNull(menu.getKeyFromCode("missing", 1));
    }

    /**
     * A built DiagnoseCaseActivity acts as host for the dialog and fragment tests.
     */
    private DiagnoseCaseActivity host() {
        Intent intent = new Intent(app, DiagnoseCaseActivity.class).putExtra("url", "page.html?page=case_detail").putExtra("title", "病例");
        return Robolectric.buildActivity(DiagnoseCaseActivity.class, intent).setup().get();
    }

    /**
     * Clicks the item at position using the adapter's own view for it, then checks that the click
     * dismissed the dialog.
     */
    private void pick(List<CustomDialog> items, TextView text, int position) {
        new DialogUtil().customListViewDialog(host(), items, text);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.custom_listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listDialogPicksItem() {
        List<CustomDialog> items = Arrays.asList(new CustomDialog("待诊断"), new CustomDialog("已诊断"), new CustomDialog("取消"));
        TextView text = new TextView(app);
        pick(items, text, 1);
        assertEquals("已诊断", text.getText().toString());
        // Only the chosen item's count becomes 1.
        assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(items.get(0).getCount(), items.get(1).getCount(), items.get(2).getCount()));
        // Choosing the third entry, "取消", keeps the earlier text and leaves its count at 0.
        pick(items, text, 2);
        assertEquals("已诊断", text.getText().toString());
        assertEquals(0, items.get(2).getCount());
    }

    @Test
    public void pdfDownloadsAndReachesViewer() throws Exception {
        String base = TestSupport.backend().baseUrl();
        PDFQrCodeFragment fragment = new PDFQrCodeFragment();
        // commitNow attaches the fragment at once, so it already has a view when the URL is set.
        host().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setPdfQrCodeUrl(base + "files/sample.pdf");
        final File pdf = new File(new FileUtil().PDF(), "sample.pdf");
        // The first PDFView log marks that the download finished and the viewer was reached.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("PDFView").isEmpty();
            }
        });
        // The full file must be on disk; under Robolectric the viewer then logs "load pdf error",
        // which the test expects.
        assertEquals(new File("stubs/backend/files/sample.pdf").length(), pdf.length());
        assertEquals("load pdf error", ShadowLog.getLogsForTag("PDFView").get(0).msg);
    }
}
