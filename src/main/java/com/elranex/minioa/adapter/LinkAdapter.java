/*
 * Renders Statuses rows, each showing its content as spanned text, one image, and a name with a
 * date. The image is the first medium picture, or the member's avatar when there is none. The name
 * is truename, or username when truename is empty. The list passed to the constructor is held by
 * reference, so changes to it appear once notifyDataSetChanged is called. Images go through the
 * library's shared ImageLoader, using options built in the constructor.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.XCRoundRectImageView;

import java.util.List;

public class LinkAdapter extends BaseAdapter {

    private Context mContext;

    private List<Statuses> mList;

    /**
     * ImageLoader.getInstance() returns the shared loader, not a new one for this adapter.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions mOptions;

    public LinkAdapter(Context context, List<Statuses> list) {
        this.mContext = context;
        this.mList = list;
        // The same placeholder is used for an empty URL, a failed load and while loading. RGB_565
        // stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(R.drawable.large_empty_photo) // 地址为空
                .showImageOnFail(R.drawable.large_empty_photo) // 加载失败
                .showImageOnLoading(R.drawable.large_empty_photo).cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View
                    .inflate(mContext, R.layout.weibo_daily_detail_link_item,
                            null);

            holder.contentTV = (TextView) convertView.findViewById(R.id.link_content);
            holder.imageIV = (XCRoundRectImageView) convertView.findViewById(R.id.link_img);
            holder.creatorNameAdddateTV = (TextView) convertView.findViewById(R.id.link_name_date);
            // Set once at inflation. A recycled row keeps the selector background.
            convertView.setBackgroundResource(R.drawable.listview_item_selector);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Statuses statuses = mList.get(position);

        String content = statuses.content;

        UIHelper.addTextSpan(holder.contentTV,mContext,content);

        // An empty bmiddle_pics gives "", which makes the image fall back to the avatar below.
        // Both bmiddle_pics and member must be non-null here.
        String smallimgurl = statuses.bmiddle_pics.size() == 0 ? "" : statuses.bmiddle_pics.get(0);

        String photourl = statuses.member.avatar;

        String username = statuses.member.username;
        String truename = statuses.member.truename;

        String imgurl = StringUtils.IsNullOrEmpty(smallimgurl) ? photourl
                : smallimgurl;

        loadImage(holder.imageIV, imgurl);

        String name = StringUtils.IsNullOrEmpty(truename) ? username
                : truename;

        String date = DateUtil.formatDate2Chinese(statuses.adddate);

        holder.creatorNameAdddateTV.setText(name + " " + date);

        // Leaves the row non-clickable so the row view does not consume touches itself.
        convertView.setClickable(false);

        return convertView;
    }

    private void loadImage(ImageView imageView, String imgurl) {
        if (StringUtils.IsNullOrEmpty(imgurl))
            return;
        if (imgurl.contains("http://") || imgurl.contains("https://")) {
            imageLoader.displayImage(imgurl, imageView, mOptions);
        } else {
            imageLoader.displayImage("file://" + imgurl, imageView, mOptions);
        }
    }

    class ViewHolder {
        public TextView contentTV;
        public TextView creatorNameAdddateTV;
        public XCRoundRectImageView imageIV;
    }
}
