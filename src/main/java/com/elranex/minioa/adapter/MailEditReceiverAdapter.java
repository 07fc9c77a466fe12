/*
 * Shows the chosen mail receivers as rows, each with an avatar, a name and a delete icon, reusing
 * each row's views through a ViewHolder kept in the view tag.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.MailReceiverModel;
import com.elranex.minioa.util.StringUtils;

public class MailEditReceiverAdapter extends ArrayListAdapter<MailReceiverModel> {
    protected DisplayImageOptions mOptions;
    protected ImageLoader mImageLoader;

    public MailEditReceiverAdapter(Context context) {
        super(context);
        mOptions= UIHelper.getImageOption();
        mImageLoader = UIHelper.getImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view with no tag is inflated again, so only holder-tagged views are reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_edit_receiver, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MailReceiverModel receiverModel = mList.get(position);
        // The avatar is requested again on every bind, using the shared loader and the general
        // image options.
        mImageLoader.displayImage(receiverModel.userHeadUrl,holder.userHeadIv,mOptions);
        // trueName is shown when present and userName otherwise; text is set on both paths, so a
        // reused row never keeps an earlier name.
        if(!StringUtils.IsNullOrEmpty(receiverModel.trueName)){
            holder.userNameTv.setText(receiverModel.trueName);
        }else{
            holder.userNameTv.setText(receiverModel.userName);
        }
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

     /**
      * Holds the avatar, delete icon and name views, looked up once for each inflated row.
      */
     private class ViewHolder{
        ImageView userHeadIv;
        ImageView deleteBtn;
         TextView userNameTv;
        public ViewHolder(View convertView) {
            userHeadIv= (ImageView) convertView.findViewById(R.id.iv_user_head);
            deleteBtn=(ImageView) convertView.findViewById(R.id.iv_delete);
            userNameTv= (TextView) convertView.findViewById(R.id.tv_user_name);
        }
    }
}
