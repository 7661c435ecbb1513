/*
 * Uploads one file as a multipart "file" field with the login token header, blocking the caller
 * until the response arrives, and returns the body as text.
 */
package cn.norletro.dp.util;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

public class FileUpload {
    //上传文件（multipart），返回服务器的响应，失败时为null。在子线程调用（没有Looper，结果在本线程回调）
    public String uploadFile(File file, String url) {
        // A one-element array lets the anonymous handler store the body for the enclosing method
        // to return.
        final String[] body = new String[1];
        try {
            RequestParams params = new RequestParams();
            params.put("file", file);
            // SyncHttpClient runs the request on the calling thread, so post returns only after a
            // handler method has run.
            SyncHttpClient client = new SyncHttpClient();
            client.addHeader("token", new TokenUtil().getToken());
            // true lets callbacks run on the request's own thread instead of being posted through
            // a Looper.
            client.post(url, params, new AsyncHttpResponseHandler(true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    body[0] = TextHttpResponseHandler.getResponseString(responseBody, DEFAULT_CHARSET);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Stays null on an HTTP failure or when the file cannot be opened.
        return body[0];
    }
}
