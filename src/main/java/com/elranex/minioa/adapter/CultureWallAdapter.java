/*
 * Renders culture-wall rows, each holding a comment-count text and a nested grid of album
 * thumbnails. Each inflated row gets its own ThumbImgAdapter, kept in the ViewHolder. Every bind
 * hands that adapter the current model's albumImgUrls and sets it on the row's grid. A tap on a
 * grid cell passes the cell position and the same URL list to toShowImage. That method joins the
 * URLs with commas and starts ImageActivity with the tapped URL and the joined list.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.CultureWallModel;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.widget.NoScrollGridView;

import java.util.List;

public class CultureWallAdapter extends ArrayListAdapter<CultureWallModel> {
    private Context mContext;
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mOptions;

    public CultureWallAdapter(Context context) {
        super(context);
        // Receives the same context that was passed to super, and this class's own code reads only
        // this field.
        mContext = context;
        mOptions = UIHelper.getImageOption();
        mImageLoader = UIHelper.getImageLoader(mContext);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_culture_wall, null);
            holder = new ViewHolder(convertView);
            // The thumbnail adapter is made only when a row is inflated and lives in the holder. A
            // recycled row reuses it and just swaps in the new model's URL list.
            holder.thumbImgAdapter = new ThumbImgAdapter(mContext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CultureWallModel cultureWallModel = mList.get(position);
        holder.albumCommentCountTv.setText(cultureWallModel.albumCommentCount);
        // The list must be set before the adapter is attached to the grid, so the grid reads the
        // current row's images and not those of the model the row showed before.
        holder.thumbImgAdapter.setList(cultureWallModel.albumImgUrls);
        holder.albumGv.setAdapter(holder.thumbImgAdapter);
        // A fresh listener is attached on every bind so that it captures this row's model.
        // position2 is the grid's cell position and is used directly as the index into
        // albumImgUrls, the list just given to the grid's adapter.
        holder.albumGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position2,
                                    long id) {
                toShowImage(position2, cultureWallModel.albumImgUrls);
            }
        });
        return convertView;
    }


    /**
     * position must be a valid index into picList, or get throws IndexOutOfBoundsException.
     * Joining gives "a,b" for ["a", "b"] and has no trailing comma.
     */
    private void toShowImage(int position, List<String> picList) {
        String original_url = picList.get(position);
        String pics = "";
        for (int i = 0; i < picList.size(); i++) {
            if (i != picList.size() - 1) {
                pics += picList.get(i) + ",";
            } else {
                pics += picList.get(i);
            }
        }
        Intent intent = new Intent(mContext, ImageActivity.class);
        intent.putExtra("select", original_url);
        intent.putExtra("pic", pics);
        mContext.startActivity(intent);
    }

    /**
     * Looks up the grid and the count text once per inflated row. thumbImgAdapter is filled in
     * afterwards by getView.
     */
    class ViewHolder {

        public NoScrollGridView albumGv;
        public TextView albumCommentCountTv;
        public ThumbImgAdapter thumbImgAdapter;

        public ViewHolder(View layout) {
            albumGv = (NoScrollGridView) layout
                    .findViewById(R.id.album_gv);
            albumCommentCountTv = (TextView) layout
                    .findViewById(R.id.album_comment_count_tv);
        }
    }

}
