/*
 * Reacts to two push broadcasts and ignores all other actions. When a notification is opened, its
 * extra JSON is read and one link object is handed to AppManager. When a notification arrives, the
 * launcher badge count stored through TokenUtil is raised by one and shown with ShortcutBadger.
 */
package cn.norletro.dp.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.norletro.dp.util.AppManager;
import cn.norletro.dp.util.TokenUtil;
import cn.jpush.android.api.JPushInterface;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
    public MyJPushReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            try {
                JSONObject object = new JSONObject(extra);
                // isNull is also true for absent keys; appBridgeUrlOpen wins when both keys are
                // present, and the nested object is passed on re-serialized as a string.
                if(!object.isNull("appBridgeUrlOpen")) {
                    AppManager.getAppManager().openUrl(object.getJSONObject("appBridgeUrlOpen").toString());
                }
                else if(!object.isNull("appBridgeCommonUrlOpen")){
                    AppManager.getAppManager().openCommonUrl(object.getJSONObject("appBridgeCommonUrlOpen").toString());
                }
            } catch (JSONException e) {
                // Malformed extras are only logged, so nothing is opened.
                e.printStackTrace();
            }

        }
        // 收到通知时桌面角标加一
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Read, add one, show, then save: a stored 3 is shown as 4 and saved as 4.
            int logoBadge = new TokenUtil().getLogoBadgeValue() +1;
            ShortcutBadger.applyCount(context, logoBadge);
            new TokenUtil().setLogoBadgeValue(logoBadge);
        }
    }

}
