/*
 * Shows each URL in the adapter's string list as a comment thumbnail and opens ImageActivity when
 * one is tapped. getView loads the image through the image loader from UIHelper. It also stores
 * two things on the ImageView: the whole URL list as its tag and the view's own URL as its content
 * description. The click listener reads both back, joins the list into one comma-separated string,
 * and starts the viewer with it and the tapped URL.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.ImageActivity;

import java.util.List;

public class CommentThumbImgAdapter extends ArrayListAdapter<String> {
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mOptions;

    public CommentThumbImgAdapter(Context context) {
        super(context);
        mOptions = UIHelper.getImageOption();
        mImageLoader = UIHelper.getImageLoader(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_img, null);
            holder = new ViewHolder();
            holder.commentImg = (ImageView) convertView.findViewById(R.id.comment_iv);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position indexes the list held by ArrayListAdapter, so it must lie within that
        // list's current size.
        String url = mList.get(position);
        mImageLoader.displayImage(url, holder.commentImg, mOptions);
        // The click listener gets no position, so the whole list travels on the view's tag and the
        // URL on its content description. Both are rewritten on every bind, so they always match
        // the item now shown.
        holder.commentImg.setTag(mList);
        holder.commentImg.setContentDescription(url);
        holder.commentImg.setOnClickListener(new OnClickListenerImp());
        return convertView;
    }

    class ViewHolder {
        ImageView commentImg;
    }

    class OnClickListenerImp implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            List<String> picList = (List<String>) view.getTag();
            String original_url = (String) view.getContentDescription();
            String pics = "";
            // Puts a comma between entries but none after the last. For ["a", "b", "c"] this
            // builds "a,b,c", a single entry gives just that URL, and an empty list gives "".
            for (int i = 0; i < picList.size(); i++) {
                if (i != picList.size() - 1) {
                    pics += picList.get(i) + ",";
                } else {
                    pics += picList.get(i);
                }
            }
            // ImageActivity receives the tapped URL as "select" and the joined list as "pic".
            Intent intent = new Intent(mContext, ImageActivity.class);
            intent.putExtra("select", original_url);
            intent.putExtra("pic", pics);
            mContext.startActivity(intent);
        }
    }
}
