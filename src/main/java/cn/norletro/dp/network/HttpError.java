/*
 * Holds the failure text that ResponseData passes to onFailure.
 */
package cn.norletro.dp.network;

public class HttpError {
    private String message;

    public HttpError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
