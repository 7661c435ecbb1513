package cn.norletro.dp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import backend.DpBackend;

import com.fenlan.easyui.util.EasyUIManage;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the host does for the app under Robolectric: the backend, the main looper, the page side of the bridge. */
public class TestSupport {
    private static DpBackend backend;
    private static int callbackId = 0;

    /** Starts the backend replacement (once) and points the app's server settings at it. */
    public static DpBackend backend() {
        if (backend == null) {
            backend = new DpBackend(new File("stubs/backend")).start();
        }
        EasyUIManage.getEasyUIManage().easyUIConfig.serverURL = backend.baseUrl() + "api/";
        EasyUIManage.getEasyUIManage().easyUIConfig.versionURL = backend.baseUrl() + "app/get_app_version?app_id=dp";
        return backend;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: background work (HTTP, AsyncTask) posts back to it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Reads the page's queue as the page's JavaScript does. */
    public static List<JSONObject> fetch(BridgeWebView web) throws Exception {
        JSONArray array = new JSONArray(js(web).fetchQueue());
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** Plays the page: calls a native handler as the page's JavaScript does and waits for its first reply. */
    public static String call(BridgeWebView web, String handler, String data) throws Exception {
        final String id = "js_cb_" + (++callbackId);
        js(web).send(handler, data, id);
        final BridgeWebView webView = web;
        final Object[] reply = new Object[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (JSONObject message : fetch(webView)) {
                    if (reply[0] == null && id.equals(message.optString("responseId"))) {
                        reply[0] = message.isNull("responseData") ? JSONObject.NULL : message.get("responseData");
                    }
                }
                return reply[0] != null;
            }
        });
        return reply[0] == JSONObject.NULL ? null : (String) reply[0];
    }

    /** Plays the page for a handler that gives no reply (or replies later). */
    public static void send(BridgeWebView web, String handler, String data) {
        js(web).send(handler, data, "js_cb_" + (++callbackId));
        idle();
    }

    public static BridgeWebView.JsInterface js(BridgeWebView web) {
        return (BridgeWebView.JsInterface) shadowOf(web).getJavascriptInterface("JsBridgeNative");
    }

    /** The device's part: the camera's next preview frame (NV21) shows a QR code of the text. */
    public static void showQrCode(Camera.PreviewCallback capture, String text) throws Exception {
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        capture.onPreviewFrame(frame, camera);
    }

    /** The visible texts of an activity's window: buttons in [ ], empty fields as <hint>. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        screen(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void screen(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            text.append("<").append(((EditText) view).getHint()).append(">\n");
        } else if (view instanceof Button) {
            text.append("[").append(((Button) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append("\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                screen(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
