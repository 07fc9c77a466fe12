/*
 * Shows a grid of image URLs drawn through BitmapManager, with a placeholder bitmap decoded once
 * in the constructor. Two lists are kept: urlList is what the grid displays and counts, while
 * urlOrgList is read only when a cell is tapped. The tapped position is used as the index into
 * urlOrgList, so the two lists are paired by position. urlOrgList therefore needs an entry for
 * every position that is displayed. The tap joins urlOrgList with commas and starts ImageActivity
 * with the tapped original URL.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.BitmapManager;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GridViewWeiboDailyDetailImagesAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Used as both the width and the height passed to loadBitmap, so cells load square at this
     * size. The value is 20 until setImageWidth changes it.
     */
    private int imageWidth = 20;
    private List<String> urlList = new ArrayList<String>();
    private List<String> urlOrgList = new ArrayList<String>();
    private Bitmap defMap = null;
    private BitmapManager bmpManager;

    public GridViewWeiboDailyDetailImagesAdapter(Context context) {
        super();
        mContext = context;
        // Decoded once here and shared: BitmapManager gets it at construction, and each loadBitmap
        // call gets it again as the placeholder.
        defMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_image);
        bmpManager = new BitmapManager(defMap);
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public int getCount() {
        return urlList.size();
    }

    /**
     * Appends to urlList only, so the matching original URL has to be added to urlOrgList
     * separately.
     */
    public void addUrl(String imageUrl) {
        urlList.add(imageUrl);
        notifyDataSetChanged();
    }

    public void clear() {
        urlList.clear();
        urlOrgList.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the displayed URLs. A null argument returns early and keeps the old list and grid
     * unchanged.
     */
    public void addUrlList(List<String> urllist) {
        if (urllist == null)
            return;
        urlList.clear();
        urlList.addAll(urllist);
        notifyDataSetChanged();
    }

    /**
     * Replaces the original URLs without calling notifyDataSetChanged, since these URLs are not
     * drawn, only read on tap.
     */
    public void addOrgUrlList(List<String> urllist) {
        if (urllist == null)
            return;
        urlOrgList.clear();
        urlOrgList.addAll(urllist);
    }

    /**
     * Returns the position itself as a boxed Integer, not the URL; getItemUrl gives the URL.
     */
    public Object getItem(int position) {
        return position;
    }

    public String getItemUrl(int position) {
        return urlList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int w = imageWidth;
        GridItemView gridViewItem = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.weibo_daily_user_images_item, null);
            gridViewItem = new GridItemView();
            gridViewItem.mImage = (ImageView) convertView
                    .findViewById(R.id.weibo_daily_user_images);
            gridViewItem.mTextView = (TextView) convertView.findViewById(R.id.weibo_daily_user_pro);
            convertView.setTag(gridViewItem);
        } else {
            gridViewItem = (GridItemView) convertView.getTag();
        }
        // One listener instance serves every cell. It learns which cell was tapped from the view's
        // tag, which is reset to the current position on every bind because cells are recycled.
        gridViewItem.mImage
                .setOnClickListener(ImageClickListener);
        gridViewItem.mImage.setTag(position);
        String url = urlList.get(position);
        // URLs that StringUtils.isEmpty reports as empty skip loading entirely.
        if (!StringUtils.isEmpty(url)) {
            bmpManager.loadBitmap(url, gridViewItem.mImage, defMap, w, w);
        }
        return convertView;
    }

    private View.OnClickListener ImageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The index comes from the tag set in getView. The URLs are joined as "a,b,c" with no
            // trailing comma.
            int position = (Integer) v.getTag();
            String original_url = urlOrgList.get(position);
            String pics = "";
            for (int i = 0; i < urlOrgList.size(); i++) {
                if (i != urlOrgList.size() - 1) {
                    pics += urlOrgList.get(i) + ",";
                } else {
                    pics += urlOrgList.get(i);
                }
            }
            Intent intent = new Intent(mContext, ImageActivity.class);
            intent.putExtra("select", original_url);
            intent.putExtra("pic", pics);
            mContext.startActivity(intent);
        }
    };

    /**
     * Holds the cell views found once at inflation and kept in the cell's tag.
     */
    static class GridItemView {
        public ImageView mImage;
        public TextView mTextView;
    }
}
