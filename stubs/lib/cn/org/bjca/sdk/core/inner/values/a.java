// Stand-in for the signing SDK's PIN store: the user's PIN and the answer to "remember the PIN",
// kept in memory. The remember screen is asked for once a PIN is stored and until it is answered.
package cn.org.bjca.sdk.core.inner.values;

import android.text.TextUtils;

public class a {
    private static final a INSTANCE = new a();
    private String pin;
    private Boolean remember;

    public static a a() {
        return INSTANCE;
    }

    public void a(String pin) {
        this.pin = pin;
    }

    public void a(boolean remember) {
        this.remember = remember;
    }

    public boolean d() {
        return !TextUtils.isEmpty(pin) && remember == null;
    }
}
