// Stand-in for the signing SDK's DialogUtils: a loading dialog with a message.
package cn.org.bjca.sdk.core.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {
    public static ProgressDialog getLoading(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }
}
