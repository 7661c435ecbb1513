// Stand-in for the signing SDK's batch-sign handler: passes the upload outcome (1007) to the screen.
package cn.org.bjca.sdk.core.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.org.bjca.sdk.core.activity.SignDataActivity;

import java.lang.ref.WeakReference;

public class b extends Handler {
    private final WeakReference<SignDataActivity> mRef;

    public b(SignDataActivity activity) {
        super(Looper.getMainLooper());
        mRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SignDataActivity activity = mRef.get();
        if (activity != null && msg.what == 1007) {
            activity.batchSignSuccess(msg);
        }
    }

    public void a() {
        mRef.clear();
        removeCallbacksAndMessages(null);
    }
}
