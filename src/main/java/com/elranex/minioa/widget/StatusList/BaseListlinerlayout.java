/*
 * Drives list screens that share one template, given an API name and request parameters by the
 * caller. Each load writes the current page index into those parameters and requests that API. A
 * subclass can convert a reply's model into status JSON through transToStatuseList and
 * transToStatusesJson. The public helpers change the status list in place and then notify the
 * adapter. Two setPullZoomImage overloads switch the list to a single-mode zoom pull header.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.model.StatusListModel;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;

/**
 * 都是用一样模板的列表界面，如更多的关于详解介绍，成员档案，标题详解之类的
 */
public class BaseListlinerlayout extends StatusListLinerlayout {
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    protected String mApiName;
    /**
     * Owned by the caller, but invokeMethod adds pageindex to this same object on every load, so
     * the caller's params object is modified.
     */
    protected RequestParams mRequestParams;

    public BaseListlinerlayout(Context context, String apiName, RequestParams requestParams, int type) {
        super(context,type);
        mApiName = apiName;
        mRequestParams = requestParams;
        initData();
    }

    public void setPullZoomImage(int resId) {
        // The pull header becomes a zoom image taken from a local drawable.
        contentListView.setPullRefreshType(CustomListView.PULL_MODE_SINGLE, CustomListView.PULL_TYPE_ZOOM);
        contentListView.setPullZoomImage(resId);
    }

    public void setPullZoomImage(String imgUrl, int imgDefaultResId) {
        // Same as the drawable version, but the header image is loaded from a URL, with display
        // options built from imgDefaultResId.
        mImageLoader = UIHelper.getImageLoader(context);
        mOptions = UIHelper.getDisplayImageOptions(imgDefaultResId);
        contentListView.setPullRefreshType(CustomListView.PULL_MODE_SINGLE, CustomListView.PULL_TYPE_ZOOM);
        contentListView.setPullZoomImage(imgUrl, mImageLoader, mOptions);
    }


    public void addPullZoomHeaderAttachView(View view) {
        contentListView.addPullZoomHeaderAttachView(view);
    }

    protected JSON invokeMethod() {
        mRequestParams.add("pageindex", page);
        return MiniOAAPI.startRequest(mApiName, mRequestParams);
    }

    protected JSON transToStatusesJson(JSON json) {
        // Round-trips the model through fastjson text into the project's JSON type. The base
        // transToStatuseList returns null, so this path yields a list only where a subclass
        // overrides it.
        StatusListModel statusListModel = transToStatuseList(json);
        String resultString = com.alibaba.fastjson.JSON.toJSONString(statusListModel);
        LogUtils.i("HMY", "transToStatusesJson = " + resultString);
        return Serializer.DeserializeObject(resultString);
    }

    protected StatusListModel transToStatuseList(JSON json) {
        return null;
    }


    protected void onClickItem(AdapterView<?> a, View v, int position, long id) {
        super.onClickItem(a, v, position, id);
    }

    protected boolean onLongClickItem(AdapterView<?> a, View v, int position, long id) {
        return super.onLongClickItem(a, v, position, id);
    }

    /**
     * Used to turn adapter positions, which include header views, into data indexes.
     */
    protected int getHeaderViewsCount(){
        return contentListView.getHeaderViewsCount();
    }

    public void removeItemAndRefresh(int position) {
        // Each helper below changes the status list at the given index and then refreshes the
        // adapter, so the list view matches the data.
        getStatusesList().remove(position);
        notifyDataSetChanged();
    }

    public void addItemAndRefresh(int position, Statuses statuses) {
        getStatusesList().add(position, statuses);
        notifyDataSetChanged();
    }

    public void setItemAndRefresh(int position, Statuses statuses) {
        getStatusesList().set(position, statuses);
        notifyDataSetChanged();
    }

    public void clearAllStatusesList() {
        // Unlike the helpers above, this does not notify the adapter. Call notifyDataSetChanged
        // afterwards to update the view.
        getStatusesList().clear();
    }

    public void notifyDataSetChanged() {
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void initData() {

    }

    public int chooseDefaultImageResId(int resId) {
        int imgResId = 0;
        // Types 1, 3, 4, 5, 7 and 8 each map to their own drawable. Any other type, such as 2 or
        // 6, falls back to the same image as 5.
        switch (resId) {
            case 1 : {
                imgResId = R.drawable.show1;
                break;
            }
            case 3 : {
                imgResId = R.drawable.show3;
                break;
            }
            case 4 : {
                imgResId = R.drawable.show6;
                break;
            }
            case 5 : {
                imgResId = R.drawable.show2;
                break;
            }
            case 7 : {
                imgResId = R.drawable.show5;
                break;
            }
            case 8 : {
                imgResId = R.drawable.show4;
                break;
            }
            default: {
                imgResId = R.drawable.show2;
            }
        }
        return imgResId;
    }
}
