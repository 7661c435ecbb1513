/*
 * Sends the app to a role-specific home screen or to a role chooser, keyed by a role id string.
 * roleLogin checks an id against five known codes and opens the chooser when it is empty or
 * unknown. roleSwitch stores the id through TokenUtil, then launches the matching home activity
 * from MyApplication.getInstance().
 */
package cn.norletro.dp.util;

import android.content.Intent;
import android.text.TextUtils;

import cn.norletro.dp.activity.detail.ChooseRoleActivity;
import cn.norletro.dp.activity.role.DoctorHomeActivity;
import cn.norletro.dp.activity.role.ExpertHomeActivity;
import cn.norletro.dp.activity.role.ServiceHomeActivity;
import cn.norletro.dp.activity.role.SiteRecorderHomeActivity;
import cn.norletro.dp.appliaction.MyApplication;
import cn.norletro.dp.network.Router;

public class RoleSwitch {
    /**
     * The id is stored before branching, so an unmatched id is still saved even though no screen
     * opens; a null id reaches setAccountRoleId and then makes the string switch throw
     * NullPointerException.
     */
    public static void roleSwitch(String role_id) {
        TokenUtil tokenUtil = new TokenUtil();
        tokenUtil.setAccountRoleId(role_id);

        switch (role_id) {
            case "202":
                Intent expert_intent = new Intent(MyApplication.getInstance(), ExpertHomeActivity.class);
                // Android requires NEW_TASK when an activity is started from a non-Activity
                // context; SINGLE_TOP reuses the home screen if it is already on top instead of
                // stacking a copy.
                expert_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MyApplication.getInstance().startActivity(expert_intent);
                break;
            case "201":
                Intent service_intent = new Intent(MyApplication.getInstance(), ServiceHomeActivity.class);
                service_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MyApplication.getInstance().startActivity(service_intent);
                break;
            case "101":
                Intent site_intent1 = new Intent(MyApplication.getInstance(), SiteRecorderHomeActivity.class);
                site_intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MyApplication.getInstance().startActivity(site_intent1);
                break;
            case "301":
                Intent doctor_intent1 = new Intent(MyApplication.getInstance(), DoctorHomeActivity.class);
                doctor_intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MyApplication.getInstance().startActivity(doctor_intent1);
                break;
            // Codes 101 and 102 both lead to SiteRecorderHomeActivity.
            case "102":
                Intent site_intent2 = new Intent(MyApplication.getInstance(), SiteRecorderHomeActivity.class);
                site_intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MyApplication.getInstance().startActivity(site_intent2);
                break;
            default:
                break;
        }
    }

    public static void choose_role() {
        Intent intent = new Intent(MyApplication.getInstance(), ChooseRoleActivity.class);
        Router router = new Router();
        // The chooser receives Router's chooseLoginUrl under the key "url", a title, and refresh
        // set to false.
        intent.putExtra("url", router.chooseLoginUrl);
        intent.putExtra("title", "选择角色");
        intent.putExtra("refresh", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }

    public static boolean roleLogin(String role_id) {
        if (TextUtils.isEmpty(role_id)) {
            choose_role();
            return true;
        } else {
            // These five codes must stay in step with the cases in roleSwitch; for example "301"
            // passes here with no navigation, while "999" opens the chooser.
            if (role_id.equals("202") || role_id.equals("201") || role_id.equals("101") || role_id.equals("102") || role_id.equals("301")) {
                return true;
            } else {
                choose_role();
                return true;
            }
        }
    }
}
