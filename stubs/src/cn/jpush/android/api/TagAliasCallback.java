/*
 * Stand-in for the JPush SDK's TagAliasCallback: the result of an alias or tag request.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
