/*
 * Lists trial-period evaluations from a configurable API method and opens each one in
 * TryHireEvaluateActivity for editing. invokeMethod adds the page index, calls
 * MiniOAAPI.startRequest, and converts the response with transToStatusesJson when its status list
 * is empty or cannot be read. A click remembers the row index in mThisPosition. onActivityResult
 * writes the returned text into that same entry and refreshes the list.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.model.MemberAppraiseInfo;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.hr.TryHireEvaluateActivity;
import com.elranex.minioa.util.ListUtils;

/**
 * 试用评价
 */
public class TrialEvaluationLinerlayout extends ArchivesListLinerlayout {

    public TrialEvaluationLinerlayout(Context context, String methodName, RequestParams requestParams, int category)
    {
        super(context, methodName, requestParams, category);
    }

    /**
     * Resets to page 1 and empties both the status list and the evaluation list, so the next load
     * starts fresh.
     */
    public void clear() {
        page = 1;
        this.clearAllStatusesList();
        mMemberAppraiseInfoList.clear();
        notifyDataSetChanged();
    }
    /**
     * Parameters build up on the shared mRequestParams and go with every later request.
     */
    public void setRequestParam(String paramName,Object param){
        mRequestParams.add(paramName,param);
    }

    @Override
    protected JSON invokeMethod()
    {
        // Added on each call with the current page, so each page request carries its own index.
        mRequestParams.add("pageindex",this.page);
        JSON json = MiniOAAPI.startRequest(mApiName,mRequestParams);
        if (json == null) {
            return null;
        }
        try {
            // A response whose status list is empty, or whose list cannot be read, goes through
            // transToStatusesJson; any other response is returned as it came.
            int size = ListUtils.getSize(getStatusesJson(json));
            if (size == 0) {
                return transToStatusesJson(json);
            }
        }
        catch (Exception e) {
            return transToStatusesJson(json);
        }
        return json;
    }

    @Override
    protected void onClickItem(AdapterView<?> adapter, View view, int position, long id)
    {
        // Subtracts the header rows so the index matches mMemberAppraiseInfoList; with one header,
        // a click at position 1 maps to entry 0.
        position = position - getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        mThisPosition = position;

        MemberAppraiseInfo evaluation = mMemberAppraiseInfoList.get(position);
        Intent intent = new Intent(context, TryHireEvaluateActivity.class);
        intent.putExtra("value", evaluation.content);
        intent.putExtra("sid", evaluation.sid);
        intent.putExtra("name", evaluation.member.truename);
        intent.putExtra("tid", evaluation.member.tid);
        ((Activity)context).startActivityForResult(intent, Constants.REQUESTCODE_FOR_TRY_HIRE_EVALUATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case Constants.REQUESTCODE_FOR_TRY_HIRE_EVALUATE: {
                // 取消返回时没有数据
                if (data != null) {
                    String evluateString = data.getStringExtra("value");
                    // Relies on mThisPosition having been saved by the click that started this
                    // request.
                    MemberAppraiseInfo evaluation = mMemberAppraiseInfoList.get(mThisPosition);
                    evaluation.content = evluateString;
                    notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected boolean onLongClickItem(AdapterView<?> adapter, View view, int position,long id)
    {
        // Returning true consumes the long press, and no action is taken.
        return true;
    }
}
