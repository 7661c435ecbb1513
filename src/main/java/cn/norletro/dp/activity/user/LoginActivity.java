/*
 * Sends the entered account and password to the server. On success it stores the returned token
 * and menu, hands the role id to RoleSwitch and closes; on failure it shows the error's message.
 */
package cn.norletro.dp.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BaseActivity;
import cn.norletro.dp.network.CustomResponseObject;
import cn.norletro.dp.network.HttpError;
import cn.norletro.dp.network.ResponseData;
import cn.norletro.dp.util.RoleSwitch;
import cn.norletro.dp.util.TokenUtil;

import org.json.JSONObject;

/**
 * 登录：成功后保存token和字典，按角色进入首页；失败时提示服务器的消息
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText account, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActionBar("登录");
        account = (EditText) findViewById(R.id.login_account);
        password = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The field text is sent as typed, with no trimming or empty check here.
        new ResponseData().login(account.getText().toString(), password.getText().toString(), new CustomResponseObject() {
            @Override
            public void onSuccess(Object object) {
                // optString yields "" for a missing key, so an absent token, menu or role id is
                // stored or passed on as an empty string.
                JSONObject data = (JSONObject) object;
                TokenUtil tokenUtil = new TokenUtil();
                tokenUtil.setToken(data.optString("token"));
                tokenUtil.setMenu(data.optString("menu"));
                String roleId = data.optString("role_id");
                // Same roleLogin-then-roleSwitch order as the startup path. The activity finishes
                // afterwards, so back does not return to the form.
                RoleSwitch.roleLogin(roleId);
                RoleSwitch.roleSwitch(roleId);
                finish();
            }

            @Override
            public void onFailure(HttpError error) {
                // showToast drops an empty message, so a failure without one shows nothing.
                showToast(error.getMessage());
            }
        });
    }
}
