package com.elranex.minioa.widget.StatusList;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.todo.PublicTodoComment;
import com.elranex.minioa.entity.todo.PublicTodoData;
import com.elranex.minioa.entity.todo.PublicTodoItem;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class B52ReadStatusLayout extends CheckTodoShareStatusLayout
{
    /**
     * -1 means no team filter. getData then sends 0 as tid.
     */
    private int mFilterTid = -1;

    public B52ReadStatusLayout(Context context)
    {
        super(context);
        isB52Todo = true;
        setEmptyContentTipText("没有记录");
    }

    public int getFilterTid()
    {
        return mFilterTid;
    }

    public void loadData(int tid)
    {
        mFilterTid = tid;
        loadData();
    }

    public void loadData(int tid, int filterRecommend)
    {
        // Only a recommend filter of 2 changes the empty-list tip. Other values keep the current
        // tip.
        if(filterRecommend == 2)
            setEmptyContentTipText("暂无推荐记录");
        mFilterTid = tid;
        this.mFilterRecomment = filterRecommend;
        loadData();
    }

    @Override
    protected void iniTodoDistributionHeader() {
        //不需要分拣界面。
    }

    @Override
    protected List<PublicTodoItem> getData()
    {
        RequestParams params = new RequestParams();
        params.add("pageindex", page);
        params.add("key", mSearchKey);
        params.add("bookid", mBookID);
        params.add("recommend", mFilterRecomment);
        params.add("tid", mFilterTid < 0 ? 0 : mFilterTid);
        PublicTodoData data = MiniOAAPI.startRequest("fmitodo/getb52record", params, PublicTodoData.class);
        // A failed request gives null, and so does a successful one with a null list.
        if (OAHttpTaskParam.get(data).isSuc())
        {
            if(data.list == null)
                return null;
            List<PublicTodoItem> cPublicTodoItems = new ArrayList<PublicTodoItem>();
            for(PublicTodoItem item : data.list){
                // Only items with more than one comment are split. For example, an item with 3
                // comments becomes 3 clones, each with one comment. Items with null, zero or one
                // comment are added as they are. Each clone gets a new comment list, so the clones
                // do not share the original's list.
                if(item.comments != null && item.comments.size() > 1){
                    // 多条评论拆成每条一项
                    for(PublicTodoComment comment : item.comments){
                        PublicTodoItem it = item.Clone();
                        it.comments = new ArrayList<PublicTodoComment>();
                        it.comments.add(comment);
                        cPublicTodoItems.add(it);
                    }
                }else{
                    cPublicTodoItems.add(item);
                }
            }
            return cPublicTodoItems;
        }
        return null;
    }
}
