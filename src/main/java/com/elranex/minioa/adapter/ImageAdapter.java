/*
 * Shows a grid of medium-size image URLs from bmiddle_pics. Tapping a cell opens ImageActivity
 * with the matching entry from original_pics and all originals joined by commas. setData fills
 * both lists together, and they are paired by position. When a cell width has been set, each image
 * is resized to a square that is 4 dp narrower than the cell.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    /**
     * Displayed and counted by the grid, and paired by index with original_pics.
     */
    private List<String> bmiddle_pics = new ArrayList<String>();
    private List<String> original_pics = new ArrayList<String>();
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    /**
     * A value of 0 or less leaves the image's inflated layout size untouched.
     */
    private int mImageItemWidth = 0;

    private Context mCtx;

    private Context getContext() {
        return mCtx;
    }

    public ImageAdapter(Context context) {
        super();
        mCtx = context;
        imageLoader = UIHelper.getImageLoader(context);
        options = UIHelper.getImageOption();
    }

    /**
     * 设置图片的宽
     *
     * @param width
     */
    public void setImageCellWidth(int width) {
        mImageItemWidth = width;
    }

    /**
     * Copies both lists, so later changes to the caller's lists do not show. ArrayList.addAll
     * throws NullPointerException if either argument is null.
     */
    public void setData(List<String> md_pics, List<String> or_pics) {
        original_pics.clear();
        original_pics.addAll(or_pics);
        bmiddle_pics.clear();
        bmiddle_pics.addAll(md_pics);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(bmiddle_pics);
    }

    @Override
    public String getItem(int position) {
        return bmiddle_pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_statuses_image, null);

            holder = new ImageHolder();
            holder.imageview = (ImageView) convertView.findViewById(R.id.image);
            // The holder is stored under the keyed tag R.id.tag_1, and the URL under R.id.id_url,
            // so the view's plain tag stays free.
            convertView.setTag(R.id.tag_1, holder);
        } else {
            holder = (ImageHolder) convertView.getTag(R.id.tag_1);
        }

        // For a cell width of 100 px where 4 dp converts to 8 px, the image is set to 92 × 92. The
        // existing LayoutParams object is changed in place.
        if (mImageItemWidth > 0) {
            int imageW = mImageItemWidth - DensityUtil.dip2px(mCtx, 4);
            holder.imageview.getLayoutParams().width = imageW;
            holder.imageview.getLayoutParams().height = imageW;
        }
        final String url = getItem(position);
        imageLoader.displayImage(url, holder.imageview,options);
        holder.imageview.setTag(R.id.id_url, url);

        // The lambda captures this bind's position as the index into original_pics. That list
        // needs at least as many entries as bmiddle_pics, or a tap throws
        // IndexOutOfBoundsException.
        holder.imageview.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ImageActivity.class);
            intent.putExtra("select", original_pics.get(position));
            intent.putExtra("pic", StringUtils.join(",", original_pics));
            getContext().startActivity(intent);
        });

        return convertView;
    }


    class ImageHolder {

        ImageView imageview;
    }
}
