// Stand-in for the signing SDK's text constants: the loading text and the message for a missing result.
package cn.org.bjca.sdk.core.inner.values;

public class b {
    public static String j = "签名中...";
    public static String l = "签名失败";
}
