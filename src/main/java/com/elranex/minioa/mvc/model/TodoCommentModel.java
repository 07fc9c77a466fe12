package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.FmiToDoCommentList;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.todo.PublicTodoShareCommentItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodoCommentModel extends BaseModel {
    /**
     * The next page to request. It starts at 1 and goes up by one after each page that loads.
     */
    private int mPage = 1;
    private FmiToDoListItem mTodo = null;
    private List<FmiToDoComment> mComments = new ArrayList<FmiToDoComment>();

    public TodoCommentModel(Context context) {
        super(context);
    }

    public FmiToDoListItem getTodo() {
        return mTodo;
    }

    public void setTodo(FmiToDoListItem todo) {
        this.mTodo = todo;
    }

    public void loadComment(final String key, OnOAHttpTaskListener listener) {
        new OAHttpTask() {
            /** The page that came back, put into the shown list on the main thread. */
            FmiToDoCommentList task;

            @Override
            public OAHttpTaskParam run() {
                // With no comments held, the request starts again from page 1, so the page that
                // comes back replaces the list.
                if (getCommentCount() == 0) {
                    mPage = 1;
                }

                RequestParams params = new RequestParams();
                params.add("pageindex", mPage);
                params.add("todoid", mTodo.todoid);
                params.add("uid", mTodo.userid);
                params.add("key", key);
                String json = MiniOAAPI.startRequestString("fmitodo/getcomments", params);
                if (StringUtils.IsNullOrEmpty(json)) {
                    return getErrOAHttpTaskParam("获取数据失败");
                }

                task = JSON.parseObject(json, FmiToDoCommentList.class);
                OAHttpTaskParam param = checkNetJSON(task);
                // On success obj holds the number of comments received. A reply with no list
                // counts as an error even when its code is a success.
                if (param.code == OnOAHttpTaskListener.STATE_SUCCEED && task.list != null) {
                    param.obj = ListUtils.getSize(task.list);
                } else {
                    param.code = OnOAHttpTaskListener.STATE_ERROR;
                    param.error = "获取数据失败";
                }

                return param;
            }

            @Override
            protected void onPostExecute(Object result) {
                // the shown list changes on the main thread, where its adapter is told of it
                if (((OAHttpTaskParam) result).code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    // Page 1 clears the list so a reload replaces it. For example, after pages 1
                    // and 2 have loaded mPage is 3; reSetPageIndex followed by loadComment fetches
                    // page 1 and clears the old comments.
                    if (mPage == 1) {
                        mComments.clear();
                    }
                    mComments.addAll(task.list);
                    mPage += 1;
                }
                // The list and the page counter are updated before the result is passed on to
                // super.onPostExecute.
                super.onPostExecute(result);
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    public int getCommentCount() {
        return mComments.size();
    }

    public void reSetPageIndex() {
        mPage = 1;
    }

    public int getPageIndex() {
        return mPage;
    }

    /**
     * A null comment is ignored. New comments go to index 0, so they come first.
     */
    public void addComment(FmiToDoComment comment) {
        if (comment == null) {
            return;
        }

        mComments.add(0, comment);
    }

    public void removeComment(int position) {
        mComments.remove(position);
    }

    public void clearComment() {
        mComments.clear();
    }

    public FmiToDoComment getComment(int index) {

        return mComments.get(index);
    }

    /**
     * Needs a valid commentIndex, a non-null publiccomment list and a valid replyIndex; otherwise
     * the call throws.
     */
    public void updateReply(int commentIndex, int replyIndex, String content) {
        mComments.get(commentIndex).publiccomment.get(replyIndex).content = content;
    }

    public void addReply(int commentIndex, PublicTodoShareCommentItem reply) {
        // Creates the reply list on first use, then puts the new reply first.
        if (mComments.get(commentIndex).publiccomment == null) {
            mComments.get(commentIndex).publiccomment = new ArrayList<PublicTodoShareCommentItem>();

        }

        mComments.get(commentIndex).publiccomment.add(0, reply);
    }

    public void delReply(int commentIndex, int replyIndex) {
        mComments.get(commentIndex).publiccomment.remove(replyIndex);
    }

    public void updateComment(int commentIndex, String text, String title, int level) {
        mComments.get(commentIndex).content = text;
        mComments.get(commentIndex).title = title;
        mComments.get(commentIndex).level = level;
    }

    public void updateComment(int index, int favstate) {
        mComments.get(index).favstate = favstate;
    }

    public void updateRecommend(int commentIndex, int recommend) {
        mComments.get(commentIndex).recommend = recommend;
    }

    public void updateLinkBook(int commentIndex, B52BookListItem item) {
        mComments.get(commentIndex).bookid = item.id;
        mComments.get(commentIndex).bookname = item.name;
        mComments.get(commentIndex).bookimages = item.getImages();
        mComments.get(commentIndex).bookcomment = item.comment;
        mComments.get(commentIndex).bookcategory = item.category;
        mComments.get(commentIndex).classid = item.classid;
        mComments.get(commentIndex).classname = item.classname;
        mComments.get(commentIndex).classimages = item.classimages;
        mComments.get(commentIndex).classcomment = item.classcomment;
        mComments.get(commentIndex).classcategory = item.classcategory;
    }

    /**
     * Finds the matching entry with indexOf, so the match follows FmiToDoComment.equals. If
     * nothing matches, the call does nothing.
     */
    public void updateComment(FmiToDoComment item) {
        int index = mComments.indexOf(item);
        if (index == -1) {
            return;
        }

        mComments.set(index, item);
    }

    public void updateComment(int id, String content, String images) {
        // Looks the comment up through a probe that carries only the id, so the result depends on
        // how FmiToDoComment.equals compares ids.
        FmiToDoComment temp = new FmiToDoComment();
        temp.id = id;
        int index = mComments.indexOf(temp);
        if (index == -1) {
            return;
        }

        mComments.get(index).content = content;
        mComments.get(index).setImages(images);
    }

    /**
     * Only sends the delete request; the comment stays in the local list until removeComment is
     * called.
     */
    public void delComment(final int id, OnOAHttpTaskListener listener) {
        new OAHttpTask() {

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("sid", id);

                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.startRequest("fmitodo/delcomment", params);

                return checkNetJSON(json);
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    public void checkTodo(final Date date, final int state, OnOAHttpTaskListener listener) {

        new OAHttpTask() {

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("todoid", mTodo.todoid);
                params.add("date", DateUtil.toShortDateString(date));
                params.add("type", state);

                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.startRequest("fmitodo/checktodo", params);

                return checkNetJSON(json);
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    public void loadTodo(final Date date, final int todoId,
                         OnOAHttpTaskListener listener) {

        new OAHttpTask() {

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();

                // Counts getdays from the first day of the previous month through date, using
                // DateUtil.getGapCount plus one. For 15 March, c moves to 15 February and then to
                // 1 February.
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.MONTH, -1);
                c.set(Calendar.DAY_OF_MONTH, 1);
                int getDays = DateUtil.getGapCount(c.getTime(), date) + 1;

                params.add("todoid", todoId);
                params.add("date", DateUtil.toShortDateString(date));
                params.add("getdays", getDays);
                params.add("uid", mTodo.userid);

                String json = MiniOAAPI.startRequestString(mTodo.todoid == 0 ? "fmitodo/getb52todo" : "fmitodo/gettodo", params);
                if (StringUtils.IsNullOrEmpty(json)) {
                    return getErrOAHttpTaskParam("网络错误");
                }

                FmiToDoListItem task = JSON.parseObject(json,
                        FmiToDoListItem.class);

                OAHttpTaskParam param = checkNetJSON(task);
                if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    // mTodo is replaced as a whole only on success, so finishdays and userid then
                    // come from the server copy.
                    mTodo = task;
                }

                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    public int getFinishCount() {
        if (mTodo == null) {
            return 0;
        }

        if (mTodo.finishdays == null) {
            return 0;
        }

        return mTodo.finishdays.size();
    }

    /**
     * A position at or past the end reads as state 0 rather than throwing.
     */
    public int getFinishState(int p) {
        if (p >= getFinishCount()) {
            return 0;
        }

        return mTodo.finishdays.get(p);
    }

    /**
     * Inserts at p and shifts later entries along; mTodo and finishdays must not be null.
     */
    public void addFinishState(int p, Integer finishstate) {
        mTodo.finishdays.add(p, finishstate);
    }

    public List<Integer> getFinishState() {
        return mTodo.finishdays;
    }

    public void todoLinkBookComment(final int commentid, final int bookid, OnOAHttpTaskListener listener) {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", commentid);
                params.add("bookid", bookid);
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.startRequest("fmitodo/setreadrecordbookid", params);

                return checkNetJSON(json);
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

}
