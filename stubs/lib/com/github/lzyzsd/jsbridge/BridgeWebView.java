/* Stand-in for the JsBridge library's BridgeWebView (not served by any registry): a WebView with a JavaScript <-> native
 * message bridge. Page -> native: JsBridgeNative.send(handlerName, data, callbackId); the reply is queued as
 * {"responseId","responseData"}. Native -> page: callHandler queues {"handlerName","data","callbackId"}; the page answers with
 * JsBridgeNative.response(callbackId, data). Native wakes the page with WebViewJavascriptBridge._fetchQueue(), which reads
 * all pending messages through JsBridgeNative.fetchQueue() (a JSON array). */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BridgeWebView extends WebView {
    static final String FETCH_QUEUE = "WebViewJavascriptBridge._fetchQueue();";
    /** The page half of the bridge, injected when a page finishes. */
    static final String BRIDGE_JS = "(function(){\n"
            + "if (window.WebViewJavascriptBridge) return;\n"
            + "var handlers = {}, callbacks = {}, uid = 0;\n"
            + "function str(d) { return d == null ? null : (typeof d === 'string' ? d : JSON.stringify(d)); }\n"
            + "function dispatch(m) {\n"
            + "  if (m.responseId) { var f = callbacks[m.responseId]; if (f) { delete callbacks[m.responseId]; f(m.responseData); } return; }\n"
            + "  var reply = function(d) { if (m.callbackId) JsBridgeNative.response(m.callbackId, str(d)); };\n"
            + "  var h = handlers[m.handlerName];\n"
            + "  if (h) h(m.data, reply); else reply(null);\n"
            + "}\n"
            + "window.WebViewJavascriptBridge = {\n"
            + "  registerHandler: function(name, fn) { handlers[name] = fn; },\n"
            + "  callHandler: function(name, data, responseCallback) {\n"
            + "    var id = null;\n"
            + "    if (responseCallback) { id = 'js_cb_' + (++uid); callbacks[id] = responseCallback; }\n"
            + "    JsBridgeNative.send(name, str(data), id);\n"
            + "  },\n"
            + "  _fetchQueue: function() { JSON.parse(JsBridgeNative.fetchQueue()).forEach(dispatch); }\n"
            + "};\n"
            + "var e = document.createEvent('Events');\n"
            + "e.initEvent('WebViewJavascriptBridgeReady', false, false);\n"
            + "e.bridge = window.WebViewJavascriptBridge;\n"
            + "document.dispatchEvent(e);\n"
            + "window.WebViewJavascriptBridge._fetchQueue();\n"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new ConcurrentHashMap<String, CallBackFunction>();
    private final List<JSONObject> queue = new ArrayList<JSONObject>();
    private final AtomicInteger counter = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();

    /**
     * Only this two-argument constructor exists in this stub, while the JsBridge library's
     * BridgeWebView can also be built from a Context alone or with a default style attribute.
     */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), "JsBridgeNative");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null && handler != null) handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data == null ? JSONObject.NULL : data);
            if (responseCallback != null) {
                String callbackId = "native_cb_" + counter.incrementAndGet();
                callbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        queueMessage(message);
    }

    void injectBridge() {
        // The page half comes from the BRIDGE_JS string in this class, not from the
        // WebViewJavascriptBridge.js asset file that the library loads and evaluates.
        evaluateJavascript(BRIDGE_JS, null);
    }

    private void queueMessage(JSONObject message) {
        synchronized (queue) {
            queue.add(message);
        }
        Runnable wake = new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(FETCH_QUEUE, null);
            }
        };
        // Waking the page before BRIDGE_JS is injected fails in the page, but the message stays in
        // the queue, and the _fetchQueue call at the end of BRIDGE_JS delivers it once the page
        // has finished.
        if (Looper.myLooper() == Looper.getMainLooper()) wake.run();
        else mainHandler.post(wake);
    }

    private void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
        if (handler == null) handler = defaultHandler;
        CallBackFunction reply = new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                if (callbackId == null || callbackId.isEmpty()) return;
                JSONObject message = new JSONObject();
                try {
                    message.put("responseId", callbackId);
                    message.put("responseData", responseData == null ? JSONObject.NULL : responseData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                queueMessage(message);
            }
        };
        if (handler != null) handler.handler(data, reply);
    }

    /** The object the page sees as JsBridgeNative. Calls from the page arrive on a background thread. */
    public class JsInterface {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }

        @JavascriptInterface
        public void response(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callback = callbackId == null ? null : callbacks.remove(callbackId);
                    if (callback != null) callback.onCallBack(data);
                }
            });
        }

        @JavascriptInterface
        public String fetchQueue() {
            JSONArray messages = new JSONArray();
            synchronized (queue) {
                for (JSONObject message : queue) messages.put(message);
                queue.clear();
            }
            return messages.toString();
        }
    }
}
