/*
 * Backs a vote widget. setData takes a VoteDataModel whose option list becomes mData and whose
 * first option supplies mVoteId. vote sends the ids of the chosen option indexes to the server,
 * updateVoteCount raises local counts for the same indexes, and calculateRatio turns the counts
 * into bar widths scaled to mTotalViewWidth. getVoteResultVisible combines the poster set by
 * setMember, the publicresults flag and mVoteState.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.SimpleMember;
import com.elranex.minioa.model.VoteDataModel;
import com.elranex.minioa.model.VoteModel;
import com.elranex.minioa.mvc.model.BaseModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class WeiboVoteModel extends BaseModel {

    private SimpleMember mMember;
    private ArrayList<VoteModel> mData = new ArrayList<VoteModel>();
    private VoteDataModel mVoteDataModel = new VoteDataModel();
    /**
     * Holds mData indexes of the options in the current vote state; it is set from outside and
     * read by getVoteResultVisible.
     */
    private ArrayList<Integer> mVoteState = new ArrayList<Integer>();
    private int mVoteId = 0;

    private int mTotalViewWidth;

    public SimpleMember getMember(){
        return mMember;
    }

    public void setMember(SimpleMember member){
        this.mMember = member;
    }

    public void setTotalViewWidth(int width){
        mTotalViewWidth = width;
    }

    public int getVoteId(){
        return mVoteId;
    }

    public void setVoteId(int voteId){
        mVoteId = voteId;
    }

    public ArrayList<Integer> getVoteState(){
        return mVoteState;
    }

    public void setVoteState(ArrayList<Integer> voteState){
        mVoteState = voteState;
    }

    public int getCount(){
        return mData.size();
    }

    public VoteModel getData(int position){
        return mData.get(position);
    }

    public void setData(VoteDataModel voteDataModel){

        // A null argument is ignored and the earlier data stays; an empty or null option list
        // leaves mVoteId at its previous value.
        if(voteDataModel == null)
            return;
        mVoteDataModel = voteDataModel;
        mData = mVoteDataModel.voteList;
        if(mData != null && mData.size() > 0){
            mVoteId = mData.get(0).voteid;
        }

    }

    public WeiboVoteModel(Context context){
        super(context);
        // The context must be an Activity or the cast throws. The bar width defaults to the screen
        // width in pixels until setTotalViewWidth changes it.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        mTotalViewWidth = metrics.widthPixels;
    }

    public void updateVoteCount(ArrayList<Integer> voteState){

        // Each index must be a valid mData position, and a repeated index is counted once per
        // occurrence.
        for(int index:voteState){
            ++mData.get(index).votenumber;
        }

    }

    public String getEndText(){
        if(mData == null || mData.size() <= 0)
            return "";
        // endDate is stored in seconds and converted to milliseconds; zero produces no text.
        long endDate = mVoteDataModel.endDate*1000L;
        if(endDate == 0)
            return "";
        String endText = DateUtil.formatDate(new Date(endDate));
        endText = "投票截止日期："+ endText.substring(0, endText.lastIndexOf(":")); //去掉秒
        return endText;
    }

    public void vote(final ArrayList<Integer> voteState, OnOAHttpTaskListener OnOAHttpTaskListener){

        new OAHttpTask(){
            @Override
            public OAHttpTaskParam run() {
                ArrayList<Integer> arrayList = new ArrayList<Integer>();
                // Indexes are mapped to option ids; for example, indexes 0 and 2 with option ids 5
                // and 7 are sent as "5,7". The id list is also placed in task.obj.
                for(int index : voteState){
                    arrayList.add(WeiboVoteModel.this.getData(index).id);
                }
                String ids = StringUtils.joinInteger(",", arrayList);
                JSON json = MiniOAAPI.setVote(mVoteId, ids);
                OAHttpTaskParam task = WeiboVoteModel.this.checkNetJSON(json);
                task.obj = arrayList;
                return task;
            }
        }.setOnOAHttpTaskListener(OnOAHttpTaskListener).exec();







    }

    public int calculateRatio(){
        int count = 0;
        for(VoteModel voteModel : mData){
            count += voteModel.votenumber;
        }
        if(count == 0)
            return 0;

        // The division is integer. For example, with width 1080 and 7 votes, each vote is 154 px
        // and an option with 3 votes gets 462 px.
        float oneVoteWidth = mTotalViewWidth/count;
        for(int i = 0; i < getCount(); ++i){

            int voteCount = mData.get(i).votenumber;
            // Options with zero votes keep their previous ratioWidth.
            if(voteCount != 0)
                mData.get(i).ratioWidth = (int)oneVoteWidth * voteCount;
        }
        return count;
    }

    public boolean getVoteResultVisible(){

        // The poster always sees the results; others see them only when publicresults is non-zero
        // and the vote state is non-empty.
        if(mMember.mid == this.getUsersInfoUtil().getMember().mid)
            return true;
        if(mVoteDataModel.publicresults == 0){
            return false;
        }
        if(mVoteState.size() <= 0)
            return false;


        return true;

    }

    public String getSetPublicResultKeyStr(){
        if(mVoteDataModel.publicresults == 0){
            return "公开投票结果";
        }
        return "隐藏投票结果";
    }




}
