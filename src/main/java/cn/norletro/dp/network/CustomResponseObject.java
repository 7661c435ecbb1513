/*
 * Callback pair through which ResponseData hands back each request's outcome.
 */
package cn.norletro.dp.network;

/**
 * 网络请求的回调，在主线程调用
 */
public interface CustomResponseObject {
    void onSuccess(Object object);

    void onFailure(HttpError error);
}
