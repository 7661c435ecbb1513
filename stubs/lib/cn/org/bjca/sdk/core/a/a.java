// Stand-in for the signing SDK's user store: the user's open id (made once, kept in app-private
// preferences) and the log of the signing service.
package cn.org.bjca.sdk.core.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class a {
    private final Context context;

    private a(Context context) {
        this.context = context.getApplicationContext();
    }

    public static a a(Context context) {
        return new a(context);
    }

    public String d() {
        SharedPreferences sp = context.getSharedPreferences("sign_sdk", Context.MODE_PRIVATE);
        String openId = sp.getString("openId", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString();
            sp.edit().putString("openId", openId).apply();
        }
        return openId;
    }

    public void b(Context context, String log) {
        Log.i("SignSDK", log);
    }
}
