/*
 * Every public method builds a URL and goes through one shared AsyncHttpClient: login posts a
 * form, and the others go through get with a target type. headers reads the token afresh on each
 * request. handler turns the reply into exactly one callback call. It gives data as a raw
 * JSONObject when the target type is JSONObject and parses it with Gson otherwise. A nonzero code
 * becomes an error carrying msg, and unreadable JSON becomes a fixed parse error.
 */
package cn.norletro.dp.network;

import cn.norletro.dp.entityClass.RoleBtnNumber;
import cn.norletro.dp.entityClass.UpdateVersion;
import cn.norletro.dp.util.AppManager;
import cn.norletro.dp.util.TokenUtil;

import com.fenlan.easyui.util.EasyUIManage;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器请求。请求带上登录的token；回调在主线程。
 * 服务器回复 {"code":0,"msg":"...","data":...}：code为0时data交给onSuccess，
 * token失效（HTTP状态401）时回到登录页，其余交给onFailure。
 */
public class ResponseData {
    /**
     * Static, so every ResponseData instance sends through this single client.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    //登录，onSuccess得到data（JSONObject：token、role_id、name、menu）
    public void login(String account, String password, CustomResponseObject callback) {
        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("password", password);
        // login is the only caller here that passes JSONObject.class, so its data arrives as a
        // JSONObject rather than through Gson.
        client.post(null, Router.getDPBaseUrl() + "login", headers(), params, null, handler(JSONObject.class, callback));
    }

    /**
     * The three btn_number calls differ only in the role segment of the path; each parses data
     * into RoleBtnNumber.
     */
    public void responseDoctorBtnNumber(CustomResponseObject callback) {
        get(Router.getDPBaseUrl() + "doctor/btn_number", RoleBtnNumber.class, callback);
    }

    public void responseExpertBtnNumber(CustomResponseObject callback) {
        get(Router.getDPBaseUrl() + "expert/btn_number", RoleBtnNumber.class, callback);
    }

    public void responseServiceBtnNumber(CustomResponseObject callback) {
        get(Router.getDPBaseUrl() + "service/btn_number", RoleBtnNumber.class, callback);
    }

    //应用版本
    public void responseVersion(CustomResponseObject callback) {
        get(EasyUIManage.getEasyUIManage().easyUIConfig.versionURL, UpdateVersion.class, callback);
    }

    /**
     * No request params are sent, so any query must already be part of url.
     */
    private void get(String url, Class<?> type, CustomResponseObject callback) {
        client.get(null, url, headers(), null, handler(type, callback));
    }

    private Header[] headers() {
        // The token is read at each request, so a token saved after login applies to the next
        // call; with none saved the header carries an empty string.
        return new Header[]{new BasicHeader("token", new TokenUtil().getToken())};
    }

    private TextHttpResponseHandler handler(final Class<?> type, final CustomResponseObject callback) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A body that is not JSON, or one without an int code, throws JSONException
                    // and ends in the parse-error branch below.
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // For JSONObject the data field must itself be an object or JSONException
                        // is thrown; for other types getString yields the data as JSON text for
                        // Gson.
                        callback.onSuccess(type == JSONObject.class ? jsonObject.getJSONObject("data")
                                : new Gson().fromJson(jsonObject.getString("data"), type));
                    } else {
                        // optString gives an empty message when msg is absent.
                        callback.onFailure(new HttpError(jsonObject.optString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(new HttpError("数据解析错误"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On 401 the callback is not called at all; every other status gets the same
                // generic message, whatever responseString holds.
                if (statusCode == 401) {
                    AppManager.getAppManager().finishAllActivityAndLogin();
                } else {
                    callback.onFailure(new HttpError("网络连接失败"));
                }
            }
        };
    }
}
