/*
 * Stand-in for cn.jpush.android.api.TagAliasCallback (JPush client SDK, not served by any
 * registry): the answer to JPushInterface.setAlias; responseCode 0 means success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
