/*
 * Stand-in for the JPush SDK's JPushMessage: the result of an alias or tag request, as
 * JPushMessageReceiver hands it on.
 */
package cn.jpush.android.api;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushMessage {
    private final int mSequence;
    private final int mErrorCode;
    private final String mAlias;
    private final Set<String> mTags;

    public JPushMessage(int sequence, int errorCode, String alias, Set<String> tags) {
        mSequence = sequence;
        mErrorCode = errorCode;
        mAlias = alias;
        mTags = tags == null ? new LinkedHashSet<String>() : tags;
    }

    public int getSequence() {
        return mSequence;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return mErrorCode;
    }

    public String getAlias() {
        return mAlias;
    }

    public Set<String> getTags() {
        return mTags;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + mSequence + ", errorCode=" + mErrorCode + ", alias=" + mAlias
                + ", tags=" + mTags + "}";
    }
}
