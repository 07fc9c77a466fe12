/*
 * Lists short comments from any type that implements InnerCommentInterface. Each row shows the
 * name followed by a full-width colon, and the content cut by StringUtils.Left to 100. When
 * isAddImageIcon is true, the content is prefixed with the "[sext1]" token. UIHelper.addTextSpan
 * renders the content text, token included.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.interfaces.InnerCommentInterface;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InnerCommentAdapter extends BaseAdapter {

    private Context mCtx;

    public InnerCommentAdapter(Context context) {
        mCtx = context;
    }

    /**
     * setData swaps in a new list rather than changing this one.
     */
    List<InnerCommentInterface> list = new ArrayList<InnerCommentInterface>();

    /**
     * Copies the given items into a new list, so later changes to the caller's list are not seen.
     * A null argument makes addAll throw NullPointerException.
     */
    public void setData(List<? extends InnerCommentInterface> addlist) {
        list = new ArrayList<InnerCommentInterface>();
        list.addAll(addlist);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public InnerCommentInterface getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.item_inner_comment,
                    null);
            holder = new CommentHolder();
            holder.content = (TextView) convertView.findViewById(R.id.comment);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);

        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        InnerCommentInterface comment = getItem(position);
        // The cut is made before the token is added, so the token does not count toward the 100.
        String content = StringUtils.Left(comment.getContent(), 100);
        UIHelper.addTextSpan(holder.content,mCtx, (comment.isAddImageIcon()?"[sext1]":"")+content);
        // The separator is a full-width colon, to match the layout's text.
        holder.name.setText(comment.getName() + "：");
        return convertView;
    }

    static class CommentHolder {
        TextView content;
        TextView name;
    }

}
