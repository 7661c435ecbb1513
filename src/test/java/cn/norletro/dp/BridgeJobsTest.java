/*
 * Robolectric tests that open the "main" group's tab-shell activity and take the bridge web view
 * of its current fragment. Native bridge handlers are driven by name with JSON payloads. Each test
 * then checks replies, views, toasts, started intents and stored preferences. TestSupport.call's
 * return is compared with a handler's direct answer. After TestSupport.send, any later replies are
 * collected through replies().
 */
package cn.norletro.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norletro.dp.activity.JBarWeb.NormalTabBarViewController;
import cn.norletro.dp.activity.other.AlbumChoseActivity;
import cn.norletro.dp.activity.other.PinchActivity;
import cn.norletro.dp.util.AppManager;
import cn.norletro.dp.util.FileUtil;
import cn.norletro.dp.util.TokenUtil;
import cn.norletro.dp.zxing.activity.CaptureActivity;

import com.fenlan.easyui.util.EasyUIManage;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The page of a tab-shell group calls BaseWebViewActivity's handlers as its JavaScript does. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    /**
     * Tab-shell activity built fresh in openGroup for each test.
     */
    private NormalTabBarViewController tabs;
    /**
     * Web view of the current fragment; every bridge call and reply in these tests passes through
     * it.
     */
    private BridgeWebView web;

    @Before
    public void openGroup() {
        // AppManager is reached as a singleton, so its activity stack outlives a test and is
        // cleared here; the null check covers a stack that was never created.
        if (AppManager.getAppManager().getStackActivity() != null) {
            AppManager.getAppManager().getStackActivity().clear();
        }
        // The H5 bundle is unpacked first, so the page files that Router's addresses point at
        // exist.
        new FileUtil().UnzipAssets();
        // openGroup only starts an intent; the test builds the activity itself from that intent on
        // the next lines.
        AppManager.getAppManager().openGroup("main", "", 0, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        tabs = Robolectric.buildActivity(NormalTabBarViewController.class, intent).setup().get();
        // Pending work is processed before the current fragment's web view is read.
        TestSupport.idle();
        web = AppManager.getAppManager().currentJFragment().bridgeWebView;
    }

    /** Replies the page got since the last look (responseData, null kept). */
    private List<Object> replies() throws Exception {
        // Idles first, so replies that arrive later, such as from dialog clicks or activity
        // results, are included.
        TestSupport.idle();
        List<Object> list = new ArrayList<Object>();
        for (JSONObject message : TestSupport.fetch(web)) {
            list.add(message.get("responseData"));
        }
        return list;
    }

    private Intent started() {
        // Application-level start, used where the code under test launches from the application
        // context, as ShowShare does.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void feedbackShowsLoadingConfirmAndToast() throws Exception {
        View loading = tabs.findViewById(R.id.j_loading_linearLayout);
        // The loading handler echoes its payload; data 1 makes the overlay VISIBLE and data 0
        // makes it GONE.
        assertEquals("{\"data\":1}", TestSupport.call(web, "appBridgeLoading", "{\"data\":1}"));
        assertEquals(View.VISIBLE, loading.getVisibility());
        TestSupport.call(web, "appBridgeLoading", "{\"data\":0}");
        assertEquals(View.GONE, loading.getVisibility());

        String[] expected = {"{\"data\":true}", "{\"data\":false}"};
        int[] buttons = {R.id.diagnosis_dialog_ok, R.id.diagnosis_dialog_cancel};
        // One pass per button: the OK button must reply {"data":true}, the cancel button
        // {"data":false}.
        for (int i = 0; i < 2; i++) {
            TestSupport.send(web, "appBridgeConfirmPop", "{\"message\":\"确认提交诊断？\"}");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("确认提交诊断？", ((TextView) dialog.findViewById(R.id.diagnosis_dialog_title)).getText().toString());
            // While the dialog is open nothing has been replied; the answer comes only with the
            // click.
            assertEquals(Arrays.<Object>asList(), replies());
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(Arrays.<Object>asList(expected[i]), replies());
            // Either button also dismisses the dialog.
            assertFalse(dialog.isShowing());
        }

        assertEquals("{\"message\":\"已保存\"}", TestSupport.call(web, "appBridgeToastShow", "{\"message\":\"已保存\"}"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // The handlers answer differently: toast hide and HUD show echo the payload, while HUD
        // hide answers with its own handler name.
        assertEquals("{}", TestSupport.call(web, "appBridgeToastHide", "{}"));
        assertEquals("{}", TestSupport.call(web, "appBridgeHudShow", "{}"));
        assertEquals("appBridgeHudHide", TestSupport.call(web, "appBridgeHudHide", "{}"));
    }

    @Test
    public void dataStoreFirstRunAndVersion() throws Exception {
        // Set answers with nothing; get answers with the stored value as a quoted JSON string, and
        // an unknown key gives an empty quoted string.
        assertNull(TestSupport.call(web, "appBridgeSetData", "{\"key\":\"caseId\",\"value\":\"A-17\"}"));
        assertEquals("\"A-17\"", TestSupport.call(web, "appBridgeGetData", "{\"key\":\"caseId\"}"));
        assertEquals("\"\"", TestSupport.call(web, "appBridgeGetData", "{\"key\":\"unknown\"}"));
        // Values land in the webData preferences file, separate from TokenUtil's dpToken file.
        assertEquals("A-17", RuntimeEnvironment.getApplication().getSharedPreferences("webData", 0).getString("caseId", null));

        // The first query reports true and flips the flag, so the second reports false.
        assertEquals("{\"isFirstRun\":true}", TestSupport.call(web, "appBridgeFirstRun", "{}"));
        assertEquals("{\"isFirstRun\":false}", TestSupport.call(web, "appBridgeFirstRun", "{}"));

        // The five version fields are joined with spaces so that one assertion checks all of them.
        JSONObject version = new JSONObject(TestSupport.call(web, "appBridgeVersion", "{}"));
        assertEquals("android 2.5 2.54 " + Build.VERSION.RELEASE + " " + Build.MODEL, version.getString("system") + " "
                + version.getString("majorVersion") + " " + version.getString("htmlVersion") + " "
                + version.getString("androidVersion") + " " + version.getString("phoneModel"));
    }

    @Test
    public void imagesArePickedUploadedDownloadedAndBrowsed() throws Exception {
        // Starts the local backend whose baseUrl the uploaded URLs are checked against below.
        TestSupport.backend();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            FileOutputStream out = new FileOutputStream(new File(pictures, name));
            // Three 1600x1200 JPEGs; only a.jpg is then tagged as rotated 90 degrees through EXIF.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        ExifInterface exif = new ExifInterface(new File(pictures, "a.jpg").getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        // the album: two of three pictures at most
        TestSupport.send(web, "appBridgeLibraryPhotosGet", "{\"multi\":true,\"max\":2}");
        // The album is started from the tab activity, so its intent is read from that activity's
        // shadow rather than the application's.
        Intent albumIntent = shadowOf(tabs).getNextStartedActivity();
        AlbumChoseActivity album = Robolectric.buildActivity(AlbumChoseActivity.class, albumIntent).setup().get();
        ListView list = album.findViewById(R.id.album_list);
        for (int i = 0; i < 3; i++) {
            // With max 2, the third click is refused and raises the limit toast.
            list.performItemClick(null, i, i);
        }
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.album_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The album result is handed to tabs by hand, since the shadow does not route it there by
        // itself.
        shadowOf(tabs).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        JSONArray chosen = new JSONArray((String) replies().get(0));
        List<String> sizes = new ArrayList<String>();
        for (int i = 0; i < chosen.length(); i++) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            BitmapFactory.decodeFile(chosen.getString(i).substring("https://fenlan/".length()), o);
            sizes.add(o.outWidth + "x" + o.outHeight);
        }
        // Both images shrank from 1600x1200 to a long side of 800, and a.jpg's EXIF rotation was
        // applied, so it comes out as 600x800.
        assertTrue(sizes.containsAll(Arrays.asList("800x600", "600x800")));

        // upload: the chosen two; a picture not chosen and a web address are skipped; one reply when both are answered
        String upload = new JSONObject().put("data", new JSONArray().put(chosen.get(0)).put(chosen.get(1))
                .put("https://fenlan/" + new File(pictures, "c.jpg")).put("http://elsewhere/x.jpg")).toString();
        // values holds one entry per uploaded picture, each with a data array whose first item is
        // the stored URL.
        JSONArray uploaded = new JSONObject(TestSupport.call(web, "appBridgeUpLoadJPG", upload)).getJSONArray("values");
        assertEquals(2, uploaded.length());
        String url = uploaded.getJSONObject(0).getJSONArray("data").getString(0);
        assertTrue(url.startsWith(TestSupport.backend().baseUrl() + "files/uploads/"));
        // The answer already came back as call's return, so nothing more is queued for the page.
        assertEquals(Arrays.<Object>asList(), replies());
        // Pointing serverURL at an unserved path makes every upload fail, which leaves values
        // empty.
        EasyUIManage.getEasyUIManage().easyUIConfig.serverURL = TestSupport.backend().baseUrl() + "missing/";
        assertEquals("{\"values\":[]}", TestSupport.call(web, "appBridgeUpLoadJPG", upload));

        // download: an empty url is refused, the uploaded image is saved
        TestSupport.call(web, "appBridgeImageDownload", "{\"url\":\"\"}");
        // An empty url is refused with a toast and nothing is fetched.
        assertEquals("图片下载路径错误", ShadowToast.getTextOfLatestToast());
        TestSupport.call(web, "appBridgeImageDownload", "{\"url\":\"" + url + "\"}");
        // The download completes asynchronously, so the test polls until the success toast
        // appears.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast().startsWith("图片已保存到");
            }
        });
        // The saved path is read back from the toast text after its fixed prefix.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存到".length()));
        assertTrue(saved.length() > 0);
        // the image disk cache is bounded (LRU, 50 MB)
        assertTrue(ImageLoader.getInstance().getDiskCache() instanceof LruDiskCache);

        // browse: the second of two images first, loaded through UIL, pinch zoom
        TestSupport.send(web, "appBridgeImageBrowser", "{\"images\":[\"file://" + saved + "\",\"" + url + "\"],\"index\":1}");
        // The browser is started from the application context, so started() finds its intent.
        PinchActivity pinch = Robolectric.buildActivity(PinchActivity.class, started()).setup().get();
        // index 1 opens the second image first, labelled 2/2.
        assertEquals("2/2", ((TextView) pinch.findViewById(R.id.pinch_index)).getText().toString());
        final ViewPager pager = pinch.findViewById(R.id.pinch_pager);
        // Both pages load their images asynchronously, so the test waits until each ImageView has
        // a drawable.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                        && ((ImageView) pager.getChildAt(1)).getDrawable() != null;
            }
        });
        View image = pager.getChildAt(0);
        pinchOut(image);
        // Spreading two fingers must leave the first page's view scaled above 1.
        assertTrue(image.getScaleX() > 1f);
    }

    /** Two fingers spreading apart on the view. */
    private static void pinchOut(View view) {
        // The second pointer gets id 1 so the two fingers are told apart; the first keeps the
        // default id 0.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // The first finger goes down alone at (200, 300) before the second one joins.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        for (int i = 0; i <= 10; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Fingers start at x 200 and 300 and each moves 15 px outward per step, so after step
            // 10 they are at 50 and 450 and the gap has grown from 100 to 400.
            at[0].x = 200 - 15 * i;
            at[1].x = 300 + 15 * i;
            at[0].y = at[1].y = 300;
            // Step 0 is the second finger going down, with pointer index 1 shifted into the
            // action; later steps are moves 20 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void scanRepliesTheDecodedQrCode() throws Exception {
        // Only QR codes are requested, with a custom title, which puts CaptureActivity in result
        // mode.
        TestSupport.send(web, "appBridgeScan", "{\"barCode\":0,\"qrCode\":1,\"title\":\"扫描病例\"}");
        Intent scanIntent = shadowOf(tabs).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
        // After the injected QR code the activity is finishing, as onPreviewFrame does in result
        // mode.
        TestSupport.showQrCode(capture, "CASE-2042");
        assertTrue(capture.isFinishing());
        // The capture result is handed back to tabs by hand, as with the album.
        shadowOf(tabs).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(Arrays.<Object>asList("CASE-2042"), replies());
    }

    @Test
    public void payAnswersThroughThePayCallback() throws Exception {
        // The payload's data is itself a JSON string, hence the double escaping; it carries
        // payType WX and a WXPayParam object.
        String wx = "{\"data\":\"{\\\"payType\\\":\\\"WX\\\",\\\"WXPayParam\\\":{\\\"appid\\\":\\\"wx0001\\\",\\\"prepayid\\\":\\\"p1\\\"}}\"}";
        TestSupport.send(web, "appBridgePay", wx);
        // Without WeChat installed, the user gets a toast and the page gets no reply.
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.<Object>asList(), replies());

        // a WeChat that the SDK does not accept as genuine refuses the request: the page gets its error code
        PackageInfo weChat = new PackageInfo();
        // Registering com.tencent.mm in the shadow package manager makes the install check pass,
        // so this time the request reaches the SDK.
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("0102")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        assertEquals("{\"payType\":\"WX\",\"errCode\":-1}", TestSupport.call(web, "appBridgePay", wx));

        String zfb = "{\"data\":\"{\\\"payType\\\":\\\"ZFB\\\",\\\"order_no\\\":\\\"D100\\\",\\\"price\\\":\\\"0.01\\\"}\"}";
        // The Alipay reply is checked only by its resultStatus field.
        assertEquals("6001", new JSONObject(TestSupport.call(web, "appBridgePay", zfb)).getString("resultStatus"));
    }

    @Test
    public void shareOpensTheChooser() throws Exception {
        // All four share fields are set, so the shared text has three lines.
        TestSupport.send(web, "appBridgeShareSDK", "{\"title\":\"病例分享\",\"desc\":\"胃黏膜活检\",\"link\":\"http://dp.example/c/1\",\"imgUrl\":\"http://dp.example/c/1.png\"}");
        Intent chooser = started();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Chooser and inner send intent are joined into one string for a single assertion; both
        // titles come from the title field.
        assertEquals(Intent.ACTION_CHOOSER + " 病例分享 " + Intent.ACTION_SEND + " 病例分享", chooser.getAction() + " "
                + chooser.getStringExtra(Intent.EXTRA_TITLE) + " " + send.getAction() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("胃黏膜活检\nhttp://dp.example/c/1\nhttp://dp.example/c/1.png", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pushAliasAndLogoBadge() throws Exception {
        // Setting the push alias answers with an empty string and stores the alias in the jpush
        // preferences file.
        assertEquals("", TestSupport.call(web, "appBridgeSetNoticePushId", "{\"push_id\":\"doctor01\"}"));
        assertEquals("doctor01", RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).getString("alias", null));
        // type 1 sets the badge to num and type 2 adds num to it: 5, then 3 more, gives 8.
        TestSupport.call(web, "appBridgeSetLogoBadgeValue", "{\"type\":1,\"num\":5}");
        assertEquals(5, new TokenUtil().getLogoBadgeValue());
        TestSupport.call(web, "appBridgeSetLogoBadgeValue", "{\"type\":2,\"num\":3}");
        assertEquals(8, new TokenUtil().getLogoBadgeValue());
    }
}
