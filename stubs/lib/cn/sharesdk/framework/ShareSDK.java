/* Stand-in for ShareSDK's ShareSDK (share service client, not served by any registry): nothing is held, so nothing to release. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void stopSDK(Context context) {
    }
}
