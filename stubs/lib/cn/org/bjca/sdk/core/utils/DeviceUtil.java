// Stand-in for the signing SDK's DeviceUtil: the device id (Settings.Secure.ANDROID_ID).
package cn.org.bjca.sdk.core.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
