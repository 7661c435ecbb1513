// Stand-in for the signing SDK's ErrorCode: maps an upload status to the result code the caller sees.
package cn.org.bjca.sdk.core.inner.values;

public class ErrorCode {
    public static String getErrorCode(String status) {
        return "0000".equals(status) ? "0x0000" : "007x001";
    }
}
