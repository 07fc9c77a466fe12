/*
 * Fills the header line of a post: tags, poster name, date, source, data id, and optional product,
 * IP and right-hand button text. Bound data goes through WeiboInfoModel, which supplies every
 * visibility, text, color, background and padding that notifyDataSetChanged applies. The product,
 * IP and right-button setters are separate calls made by the containing view. A rebind leaves
 * product and IP as they were but always hides the right-button text.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboInfoModel;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

public class WeiboInfoView extends WeiboBaseView {
    private WeiboInfoModel mModel;
    private LinearLayout mUserInfLayout;

    private TextView mTopTV;
    private TextView mDataTypeTV;
    private TextView mBestTV;
    private TextView mMergeTV;

    private TextView mKeHuInfo;
    private TextView mNameTV;
    private TextView mDateTV;
    private TextView mFromTV;
    private TextView mDataIDTV;
    private TextView mIP;
    private TextView mInfofRightTV;
    public WeiboInfoView(Context context) {
        super(context);
        mModel = new WeiboInfoModel(context);
    }

    @Override
    public void setDataSrouce(Object data) {
        mModel.setData(data);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only the left padding comes from the model; top, right and bottom are reset to zero on
        // every rebind.
        mUserInfLayout.setPadding(mModel.getUserInfoLayoutLeftPadding(), 0, 0, 0);
        mTopTV.setVisibility(mModel.getTopVisible());
        mDataTypeTV.setVisibility(mModel.getDataTypeVisible());

        mBestTV.setVisibility(mModel.getBestVisible());
        mBestTV.setText(mModel.getBestViewStr());
        mMergeTV.setVisibility(mModel.getMergeVisible());

        mNameTV.setText(mModel.getName());
        mNameTV.setVisibility(mModel.getNameVisible());
        mNameTV.setBackgroundResource(mModel.getNameBg());
        mNameTV.setTextColor(mModel.getNameColor());

        mDateTV.setText(mModel.getAddDateStr());
        mDateTV.setTextColor(mModel.getAddDateColor());
        mDateTV.setPadding(mModel.getDateViewLeftPadding(), 0, 0, 0);

        mFromTV.setText(mModel.getFromStr());
        mFromTV.setVisibility(mModel.getFromVisible());

        // The data id is shown only when the model returns a non-empty string; a null or empty id
        // hides it.
        String tipid = mModel.getDataID();
        mDataIDTV.setText(tipid);
        mDataIDTV.setVisibility(StringUtils.IsNullOrEmpty(tipid)? View.GONE:View.VISIBLE);
        // Hidden on every rebind. setInfofRightText is the only path that shows it again, so it
        // must follow each bind.
        mInfofRightTV.setVisibility(View.GONE);
    }

    public void setInfofRightText(String text){
        mInfofRightTV.setText(text);
        // Empty or null text hides the button text rather than showing a blank label.
        mInfofRightTV.setVisibility(StringUtils.IsNullOrEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setProduct(String product1, String product2) {
        // Visibility tests the plain concatenation, so the label shows when either part is
        // non-empty. For example, "A" and "" give product "A" and a shown label ending in "A" plus
        // two spaces, while two empty strings give "" and hide it.
        String product = product1 + product2;
        String productText = "产品："+product1+"  " + product2;
        mKeHuInfo.setText(productText);
        mKeHuInfo.setVisibility(StringUtils.IsNullOrEmpty(product) ? View.GONE : View.VISIBLE);
    }

    public void setIP(String IP) {
        mIP.setText(IP);
        // The IP line is hidden when the value is null or empty.
        mIP.setVisibility(StringUtils.IsNullOrEmpty(IP) ? View.GONE : View.VISIBLE);
    }

    public void setInfoRightClick(View.OnClickListener onClickListener){
        // The listener is attached to the right-button text and is left in place across rebinds.
        mInfofRightTV.setOnClickListener(onClickListener);
    }

    @Override
    protected void iniView() {
        super.iniView();
        mUserInfLayout = (LinearLayout)findView(R.id.userinfolayout);
        mTopTV = (TextView)findView(R.id.weibo_istop);
        mDataTypeTV = (TextView)findView(R.id.isSData);
        mBestTV = (TextView)findView(R.id.weibo_isbest_best);
        mMergeTV = (TextView)findView(R.id.weibo_have_merge);
        mNameTV = (TextView)findView(R.id.weibo_daily_content_username);
        mDateTV = (TextView)findView(R.id.weibo_daily_content_date);
        mFromTV = (TextView)findView(R.id.fromteamtip);
        mKeHuInfo = (TextView)findView(R.id.tv_kehu_info);
        mIP = (TextView)findView(R.id.ip);
        mInfofRightTV = (TextView)findView(R.id.inforight);
        mDataIDTV = (TextView)findView(R.id.dataid);
        // The bold look is applied through the text paint rather than a typeface.
        mDataIDTV.getPaint().setFakeBoldText(true);
        mDataIDTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies String.valueOf of the model's data SID, not the text shown from
                // getDataID, and passes a message argument along with it. The model is read at
                // click time, so the copied value follows the latest bind.
                FuncUtil.copyValue2Clipboard(getContext(), String.valueOf(mModel.getDataSID()),true,"工单号已复制到剪贴板");

            }
        });
    }

    @Override
    protected int getViewSrouceId() {
        return R.layout.view_weiboinifo_layout;
    }


}
