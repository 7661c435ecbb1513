// Stand-in for the signing SDK's ResUtil: looks up a mipmap by name (0 when missing).
package cn.org.bjca.sdk.core.utils;

import android.content.Context;

public class ResUtil {
    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
