/* Stand-in for the JsBridge library's DefaultHandler (not served by any registry): answers a call to an unregistered name with null. */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) function.onCallBack(null);
    }
}
