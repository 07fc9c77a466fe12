/*
 * Shows meeting entries, which are MailItemInfo items, as item_meeting rows and keeps a ViewHolder
 * in each view's tag. Each row shows the poster's avatar, its text (the title, or the description
 * when the title is empty) and one line that joins the poster's name, the meeting join code and
 * the post date. The context, list and layout come from inherited fields.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.MailItemInfo;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.XCRoundRectImageView;

public class MeetingAdapter extends ArrayListAdapter<MailItemInfo> {
    protected DisplayImageOptions mOptions;
    protected ImageLoader mImageLoader;

    public MeetingAdapter(Context context) {
        super(context);
        this.mImageLoader = UIHelper.getImageLoader(context);
        mOptions = UIHelper.getUserLogoOption();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MailItemInfo info;
        ViewHolder holder;

        // A view with no tag is inflated fresh; a tagged view reuses its cached holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_meeting, null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        info = mList.get(position);

        // The avatar is shown through the shared image loader with the user-logo display options.
        mImageLoader.displayImage(info.userPhotoUrl, holder.headIv, mOptions);

        // A null or empty title falls back to the description.
        if (!StringUtils.IsNullOrEmpty(info.title)) {
            holder.contentTv.setText(info.title);
        } else
            holder.contentTv.setText(info.description);

        // The real name is preferred, and the user name is used only when the real name is null or
        // empty.
        String user = StringUtils.IsNullOrEmpty(info.trueName) ? info.userName : info.trueName;
        // For example, with joinCode 42 this builds the user name followed by "  会议ID:42".
        String name = user + "  会议ID:" + info.joinCode;
        // addDate is parsed as a UTC value, formatted, and then reformatted by formatDate2Chinese
        // before it is added after two spaces.
        String posttime = DateUtil.formatDate(DateUtil.formatUtcDate(info.addDate));
        posttime = DateUtil.formatDate2Chinese(posttime);
        holder.nameAndTimeTv.setText(name + "  " + posttime);

        return convertView;
    }

    private class ViewHolder {

        XCRoundRectImageView headIv;
        TextView contentTv;
        TextView nameAndTimeTv;

        public ViewHolder(View view) {
            headIv = (XCRoundRectImageView) FuncUtil.findView(view, R.id.img);
            contentTv = (TextView) FuncUtil.findView(view, R.id.content);
            nameAndTimeTv = (TextView) FuncUtil.findView(view, R.id.name_date);
        }
    }
}
