/*
 * Binds each Member in the adapter's list into a recycled item_mail_member row that shows only the
 * member's true name. A holder is created once per inflated row and kept as the view tag, and
 * every bind hides the avatar view before setting the name.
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
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

/**
 * 邮件成员列表适配器
 */
public class MailMemberAdapter extends ArrayListAdapter<Member>
{

    protected DisplayImageOptions mOptions = UIHelper.getUserLogoOption();
    protected ImageLoader mImageLoader;

    public MailMemberAdapter(Context context)
    {
        super(context);
        mImageLoader = UIHelper.getImageLoader(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Reuses a recycled row only when it carries a holder tag; otherwise it inflates a new row
        // and attaches a fresh holder.
        if (convertView != null && convertView.getTag() != null)
        {
            holder = (ViewHolder) convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mail_member, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        Member item = mList.get(position);

        // Hidden on every bind, so no row shows an avatar, whatever state its recycled view was
        // left in.
        holder.headIv.setVisibility(View.GONE);
        //设置姓名
        holder.nameTv.setText(item.truename);

        return convertView;
    }

    /**
     * Holds the avatar and name views of one row.
     */
    private class ViewHolder
    {
        CircleImageView headIv;
        TextView nameTv;

        public ViewHolder(View convertView)
        {
            headIv = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
            nameTv = (TextView) convertView.findViewById(R.id.tv_user_name);
        }
    }

}
