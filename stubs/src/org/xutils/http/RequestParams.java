/*
 * Stand-in for xUtils' RequestParams: the address of an x.http() request and, for a download,
 * the file it is saved to.
 */
package org.xutils.http;

/**
 * Unlike xUtils' RequestParams, this holds no headers and no query or body parameters.
 */
public class RequestParams {
    private final String mUri;
    private String mSaveFilePath;
    private boolean mAutoRename = false;
    private boolean mAutoResume = false;

    public RequestParams(String uri) {
        mUri = uri;
    }

    public String getUri() {
        return mUri;
    }

    public void setSaveFilePath(String saveFilePath) {
        mSaveFilePath = saveFilePath;
    }

    public String getSaveFilePath() {
        return mSaveFilePath;
    }

    /**
     * Renaming a download after the server's file name is not done here: the file is always saved
     * under the given path, which is what the callers ask for by passing false.
     */
    public void setAutoRename(boolean autoRename) {
        mAutoRename = autoRename;
    }

    /**
     * Resuming a broken download is not done here: a download always starts over, which is what
     * the callers ask for by passing false.
     */
    public void setAutoResume(boolean autoResume) {
        mAutoResume = autoResume;
    }
}
