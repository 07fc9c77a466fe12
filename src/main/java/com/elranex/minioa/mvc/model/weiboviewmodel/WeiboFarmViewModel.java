/*
 * Formats the price, quantity and remaining-quantity lines for a farm-team status, each as a
 * SpannableString with the number colored. The view is shown only for RWX_FARM_TEAM_ID posts.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.StringUtils;

/**
 * 农圈视图
 */
public class WeiboFarmViewModel extends WeiboViewBaseModel {
    private Statuses mData;

    public WeiboFarmViewModel(Context context) {
        super(context);

    }

    @Override
    public void setData(Object data){
        mData = (Statuses) data;
    }


    public int getViewVisible(){
        return mData.member.tid==Constants.RWX_FARM_TEAM_ID?View.VISIBLE:View.GONE;
    }

    public SpannableString getPrice(){
        String content= StringUtils.number2Str(mData.price);
        String str="单价："+content+" 元/kg";
        SpannableString ss = new SpannableString(str);
        // The span starts at 3 because the label is three characters long, and it ends at 3 plus
        // the number's length, so only the number is colored. For example, if number2Str gives
        // "12.5", indexes 3 to 7 are colored. INCLUSIVE_EXCLUSIVE colors text inserted at the
        // start of the span but not text added at its end.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#55b342")), 3,content.length()+3,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }
    public SpannableString getQty(){
        String content= StringUtils.number2Str(mData.qty);
        String str="数量："+content+" kg";
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#55b342")), 3,content.length()+3,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }
    public SpannableString getLeft(){
        // Remaining stock is qty minus saled, formatted and colored the same way as the other two
        // lines.
        String content= StringUtils.number2Str(mData.qty-mData.saled);
        String str="剩余："+content+" kg";
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#55b342")), 3,content.length()+3,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
