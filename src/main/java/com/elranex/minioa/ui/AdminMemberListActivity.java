package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the team's admins (role 3) so the owner can choose one to transfer the team to; the chosen
 * mid is returned.
 */
public class AdminMemberListActivity extends ListBaseActivity {
    private List<JSON> mAdminList = new ArrayList<JSON>();
    /**
     * Filled on the worker thread in getData; copied into mAdminList only in handleData, so the
     * adapter's list changes on one thread only.
     */
    private List<JSON> mTmpList = new ArrayList<JSON>();

    @Override
    protected void iniView() {
        super.iniView();
        imageLoader = UIHelper.getImageLoader(this);
        logoOptions = UIHelper.getUserLogoOption();
        setTitleText("选择新群主");
        setEmptyText("请先设置管理员");
    }

    @Override
    protected void handleData(Message msg) {
        mAdminList.clear();
        mAdminList.addAll(mTmpList);
    }

    @Override
    protected JSON getData() {
        // Fetches all members, then keeps only role-3 entries.
        JSON json = MiniOAAPI.doGetMembers(getUsersInfoUtil().getMember().mid, getUsersInfoUtil().getTeam().tid, "", 0, 0);
        List<JSON> members = json != null ? json.getList("members") : null;
        // A failed request or missing members list returns null and leaves mTmpList as it was.
        if (members == null) {
            return null;
        }
        mTmpList.clear();
        for (JSON member : members) {
            if ((member.getInt("role") == 3)) {
                mTmpList.add(member);
            }
        }
        return json;
    }

    @Override
    protected int getDataCount() {
        return mAdminList == null ? 0 : mAdminList.size();
    }

    @Override
    protected View getItemView(int position, View convertView) {
        Holder holder;
        if (convertView == null) {

            convertView = View.inflate(this, R.layout.item_member_1, null);
            holder = new Holder();
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            // Holder and row data use separate tag ids so they don't overwrite each other.
            convertView.setTag(R.id.tag_1, holder);
        } else {
            holder = (Holder) convertView.getTag(R.id.tag_1);
        }
        JSON item = mAdminList.get(position);

        imageLoader.displayImage(item.getString("avatar"), holder.logo, logoOptions);
        holder.name.setText(item.getString("truename"));
        convertView.setOnClickListener(myOnClickListener);
        convertView.setTag(R.id.tag_2, item);
        return convertView;
    }

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JSON json = (JSON) v.getTag(R.id.tag_2);
            final String truename = json.getString("truename");
            final JSON data = json;
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(AdminMemberListActivity.this);
            alertBuilder.setTitle("转让群");
            alertBuilder.setMessage("确定将群[" + getUsersInfoUtil().getTeam().teamname + "]转让给[" + truename + "]？");
            alertBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int mid = data.getInt("mid");
                    Intent intent = new Intent();
                    intent.putExtra("mid", mid);
                    // Only returns the chosen mid; the transfer itself is left to the caller.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            alertBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertBuilder.create().show();
        }
    };

    @Override
    protected boolean isEmpty() {
        // With no admins the empty text asks the user to set admins first.
        return mAdminList.size() == 0;
    }

    private class Holder {
        ImageView logo;
        TextView name;
    }

    protected ImageLoader imageLoader;
    private DisplayImageOptions logoOptions;
}
