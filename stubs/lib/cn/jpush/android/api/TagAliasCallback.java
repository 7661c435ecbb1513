/* Stand-in for the JPush SDK's TagAliasCallback (push service client, not served by any registry): told the outcome of an alias/tags change. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
