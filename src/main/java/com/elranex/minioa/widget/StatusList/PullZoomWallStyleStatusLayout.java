/*
 * Shows a status list whose zoomable pull header displays images from one topic. The constructor
 * first shows the topic cached in DbHelper, or a default drawable if none is cached. It then
 * requests the topic info from the server, caches it and refreshes the images. A Handler rotates
 * the header to the next image every IMAGES_INTERVAL while there are at least two images, and
 * finish cancels that rotation. Subclasses choose the topic and default drawable by overriding
 * getHeaderImagesTopic and getDefaultHeaderImageID.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.SetTopicPicWallActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;

public class PullZoomWallStyleStatusLayout extends StatusListLinerlayout {

    /**
     * A header tap opens either the wall editor or the image viewer.
     */
    private CustomListView.OnPullHeaderImageTapListener mTapListener = new CustomListView.OnPullHeaderImageTapListener() {

        @Override
        public void onTapListener(View v) {
            showEditWall();
        }
    };

    /**
     * Full URL of the header image on screen; an empty string means the default drawable is shown.
     */
    private String mCurrentHeaderImage = "";
    /**
     * Full image URLs, built from image ids by getFullHeaderImages.
     */
    private ArrayList<String> mHeaderImage = new ArrayList<>();
    private Topic mTopic;
    /**
     * Rotation delay in milliseconds: 15 * 1000 = 15 seconds.
     */
    protected int IMAGES_INTERVAL = 15 * 1000;

    /**
     * Message 1 is the only message handled; it advances the header image.
     */
    private Handler myHandle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                setHeaderUrl();
        }
    };

    public PullZoomWallStyleStatusLayout(Context context) {
        super(context);
        // getHeaderImagesTopic is called here, inside the base constructor, so overrides must not
        // depend on subclass instance fields.
        String topicString = DbHelper.getValue(getContext(), getSaveTopicInfoKey(getHeaderImagesTopic()));
        if (!StringUtils.IsNullOrEmpty(topicString)) {
            mTopic = new Topic(Serializer.DeserializeObject(topicString));
        }
        contentListView.setPullRefreshType(CustomListView.PULL_MODE_SINGLE, CustomListView.PULL_TYPE_ZOOM);
        if (mTopic != null) {
            // Cached images are shown at once, before the server request below finishes.
            mHeaderImage = getFullHeaderImages(mTopic.images);
            updateHeaderImages();
        } else {
            contentListView.setPullZoomImage(getDefaultHeaderImageID());
        }
        contentListView.setOnPullHeaderImageTapListener(mTapListener);
        // Always requests fresh topic info, even when a cached copy was found.
        loadHeaderImages();

    }

    protected void showEditWall() {
        // The editor opens only when the team id equals RWX_TEAM_ID, the member role is above 2
        // and a topic is loaded. Otherwise the viewer opens if an image is showing; with no image,
        // nothing happens.
        if (getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID && getUsersInfoUtil().getMember().role > 2 && mTopic != null) {

            Intent intent = new Intent(getContext(), SetTopicPicWallActivity.class);
            intent.putExtra("PhotoList", mHeaderImage);
            intent.putExtra("mTopic", mTopic);
            ((Activity) getContext()).startActivityForResult(intent, Constants.REQUESTCODE_FOR_EDIT_ZONE_ALBUM);

        } else if (!StringUtils.IsNullOrEmpty(mCurrentHeaderImage)) {
            Intent intent = new Intent(getContext(), ImageActivity.class);
            // The viewer receives all images joined with commas, plus the one currently shown.
            intent.putExtra("pic", StringUtils.join(",", mHeaderImage));
            intent.putExtra("select", mCurrentHeaderImage);
            getContext().startActivity(intent);
        }
    }

    private String getSaveTopicInfoKey(int topicId) {
        // For example, topic 317 gives the key savetopicinfo_317.
        return "savetopicinfo_" + topicId;
    }

    public void loadHeaderImages() {
        new OAHttpTask() {
            // Stays empty if the request returns null. onPostExecute then sets an empty list and
            // the default drawable is shown.
            ArrayList<String> list = new ArrayList<String>();

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("topicid", getHeaderImagesTopic());
                JSON json = MiniOAAPI.startRequest("statuses/gettopicinfo", params);

                if (json == null)
                    return null;

                mTopic = new Topic(json);

                String topicString = json.getJsonObject().toString();
                // The cache key uses the id from the server response, not the requested topic id.
                String key = getSaveTopicInfoKey(mTopic.id);
                DbHelper.setValue(PullZoomWallStyleStatusLayout.this.getContext(), key, topicString);

                list = getFullHeaderImages(mTopic.images);

                return null;
            }

            @Override
            protected void onPostExecute(Object param) {
                mHeaderImage = list;
                updateHeaderImages();
            }
        }.exec();
    }

    private ArrayList<String> getFullHeaderImages(String imagestring) {
        // Each comma-separated id gets the image path prefix; for example, "a,b" becomes the
        // prefix + a and the prefix + b.
        ArrayList<String> ids = StringUtils.parseStringBySignToList(imagestring, ",");
        ArrayList<String> list = new ArrayList<String>();
        for (String id : ids) {
            list.add(FuncUtil.getImageYunPath() + id);
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code is handled whatever the result code is; only a null Intent is skipped.
        if (requestCode == Constants.REQUESTCODE_FOR_EDIT_ZONE_ALBUM) {
            // cancelled without a result
            if (data == null)
                return;
            String ids = data.getStringExtra("UrlStrs");
            mHeaderImage = getFullHeaderImages(ids);
            updateHeaderImages();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateHeaderImages() {
        // With no images, pending rotation is cancelled, the current image is cleared and the
        // default drawable is shown.
        if (mHeaderImage.size() == 0) {
            myHandle.removeMessages(1);
            mCurrentHeaderImage = "";
            contentListView.setPullZoomImage(getDefaultHeaderImageID());
            return;
        }

        // The image on screen stays if it is still in the list; otherwise rotation restarts at the
        // first image.
        int index = mHeaderImage.indexOf(mCurrentHeaderImage);

        if (index == -1 || index >= mHeaderImage.size())
            index = 0;

        mCurrentHeaderImage = mHeaderImage.get(index);

        contentListView.setPullZoomImage(mCurrentHeaderImage, imageLoader, options);
        myHandle.removeMessages(1);
        // Removing first ensures only one rotation message is ever queued; a single image is not
        // rotated.
        if (mHeaderImage.size() > 1)
            myHandle.sendEmptyMessageDelayed(1, IMAGES_INTERVAL);
    }

    public void setHeaderUrl() {
        int index = 0;
        int old = mHeaderImage.indexOf(mCurrentHeaderImage);
        // Advances and wraps around: with 3 images, index 2 goes back to 0, and an image not in
        // the list also restarts at 0.
        if (old != -1 && old + 1 < mHeaderImage.size())
            index = old + 1;
        mCurrentHeaderImage = mHeaderImage.get(index);
        contentListView.setPullZoomImage(mCurrentHeaderImage, imageLoader, options);
        myHandle.removeMessages(1);
        if (mHeaderImage.size() > 1)
            myHandle.sendEmptyMessageDelayed(1, IMAGES_INTERVAL);
    }

    /**
     * Cancels the queued rotation; without this call, a queued message fires setHeaderUrl after
     * the delay.
     */
    public void finish() {
        myHandle.removeMessages(1);
    }

    protected int getDefaultHeaderImageID() {
        return R.drawable.show2;
    }

    protected int getHeaderImagesTopic() {
        // Default topic id 0; subclasses override it.
        return 0;
    }
}
