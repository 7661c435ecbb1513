/* Stand-in for the JsBridge library's CallBackFunction (not served by any registry): receives one reply. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
