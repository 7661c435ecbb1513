// Stand-in for the signing SDK's SignBean: one signed data id.
package cn.org.bjca.sdk.core.inner.beans;

public class SignBean {
    private String uniqueId;

    public String getUniqueId() {
        return uniqueId;
    }
}
