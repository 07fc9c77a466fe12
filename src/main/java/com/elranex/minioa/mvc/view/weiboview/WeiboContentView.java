/*
 * Builds one post row of the feed in code and rebinds it to new data. Each bind goes through
 * setDataSrouce, which hands the data to WeiboContentModel and then runs setView before setData.
 * setView picks one of three layouts: red-file when style is 1, farm when the poster's team id
 * matches the farm constant, and normal otherwise. It rebuilds the tree only when that choice has
 * changed, and setData then fills the child views of the chosen layout. Child views are created
 * lazily, are never cleared from their fields, and are re-attached whenever the layout is rebuilt;
 * the public setters push extra data straight into them after a bind.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.account.AccountMoney;
import com.elranex.minioa.model.VoteDataModel;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboContentModel;
import com.elranex.minioa.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博列表主内容view
 *
 */
public class WeiboContentView extends WeiboBaseView{

    /**
     * Three nested containers: mRootLayout is the vertical column returned by getView, mMainLayout
     * is a horizontal row inside it, and mRightLayout is a vertical column placed in that row,
     * beside the avatar in the normal layout.
     */
    private LinearLayout mRootLayout;
    private LinearLayout mMainLayout;
    private LinearLayout mRightLayout;

    /**
     * Holds the bound post in mData together with the last view style that was built, which
     * setView compares against.
     */
    private WeiboContentModel mModel;

    /**
     * Records whether the farm layout is the one currently built. Together with the model's view
     * style, it tells setView whether the existing tree can be kept.
     */
    private boolean mFarmStyle;

    /**
     * Each child view below starts null and is created on first use by whichever layout builder
     * needs it. It is then reused across rebuilds and across rows.
     */
    private WeiboAvatarView mWeiboAvatarView;

    private WeiboInfoView mWeiboInfoView;

    private WeiboTitleView mWeiboTitleView;

    private WeiboBodyView mWeiboBodyView;

    private WeiboVoteView mWeiboVoteView;

    private WeiboAccountView mWeiboAccountView;

    private WeiboLinkView mWeiboLinkView;

    private WeiboGoPageView mWeiboGoPageView;

    private WeiboFarmView mWeiboFarmView;

    private WeiboFarmFooterView mWeiboFarmFooterView;

    private WeiboCommentNameView mWeiboCommentNameView;

    private WeiboRedFileHeaderView mWeiboRedFileHeaderView;
    private WeiboRedFileFooterView mWeiboRedFileFooterView;

    /**
     * Kept so that a link view created later by a layout builder receives the same listener.
     */
    private WeiboLinkView.OnDelLinkListener myOnDelLinkListener;

    public WeiboContentView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Returns the root assembled in code, not a view produced from a layout resource.
        return mRootLayout;
    }

    @Override
    public void setDataSrouce(Object data) {
        // mModel is created in iniView, so binding needs iniView to have run.
        mModel.setData(data);
        notifyDataSetChanged();
    }

    /**
     * This setter and the three below dereference the body and link views directly, so a layout
     * must already have been built by a bind with non-null data. The link setters also need a
     * normal or red-file layout to have been built at least once, because the farm builder does
     * not create the link view.
     */
    public void setMergeData(List<Statuses> list){
        mModel.setMergeData(list);
        mWeiboBodyView.setDataSrouce(mModel.getBodyData());
    }
    public void addMergeData(List<Statuses> list){
        mModel.addMergeData(list);
        mWeiboBodyView.setDataSrouce(mModel.getBodyData());
    }
    public void setLinkData(List<Statuses> list){
        mModel.setLinkData(list);
        mWeiboLinkView.setDataSrouce(mModel.mLinkList);
    }
    public void addLinkData(List<Statuses> list){
        mModel.addLinkData(list);
        mWeiboLinkView.setDataSrouce(mModel.mLinkList);
    }

    /**
     * The listener is stored for link views created later and is also applied now if one already
     * exists, so it works whether it is called before or after binding.
     */
    public void setOnDelLinkListener(WeiboLinkView.OnDelLinkListener listener){
        myOnDelLinkListener = listener;
        if(mWeiboLinkView != null)
            mWeiboLinkView.setOnDelLinkListener(listener);
    }
    /**
     * Only the normal and red-file builders create the vote view, so one of them must have run at
     * least once before this is called.
     */
    public void setVoteData(VoteDataModel data, ArrayList<Integer> voteState){
        mWeiboVoteView.setDataSrouce(data);
        mWeiboVoteView.setVoteState(voteState);
    }
    public void setAccountData(List<AccountMoney> money, Statuses statuses){
        // The account view is created only by the normal and red-file builders, with the same
        // precondition as setVoteData.
        mWeiboAccountView.setDataSrouce(money, statuses);
    }
    public void setProduct(String product, String productSpec) {
        // Does nothing until a normal layout has created the info view. WeiboInfoView does not
        // reset the product on rebind, so each row should set it again.
        if(mWeiboInfoView == null)
            return;
        mWeiboInfoView.setProduct(product, productSpec);
    }

    public void setIP(String IP) {
        if(mWeiboInfoView == null)
            return;
        mWeiboInfoView.setIP(IP);
    }

    @Override
    public void notifyDataSetChanged() {
        // setView must run first because it creates the child views that setData dereferences.
        // Reversing the order would hit null fields on the first bind.
        setView();
        setData();
    }

    @Override
    protected void iniView() {
        super.iniView();
        // iniView only builds the model and the three empty containers; children are added later
        // by the layout builders.
        mModel = new WeiboContentModel(mContext);
        mRootLayout = new LinearLayout(mContext);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout
                                                    .LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootLayout.setLayoutParams(params);

        // 10dip of horizontal padding on the main row only, converted to pixels by DensityUtil;
        // the root and the right column get no padding.
        int padding = DensityUtil.dip2px(mContext,10f);
        mMainLayout = new LinearLayout(mContext);
        mMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mMainLayout.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams mainParams = new LinearLayout
                .LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mMainLayout.setLayoutParams(mainParams);

        mRightLayout = new LinearLayout(mContext);
        mRightLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rightParams= new LinearLayout
                .LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mRightLayout.setLayoutParams(rightParams);
    }

    @Override
    protected int getViewSrouceId() {
        // No layout resource is used and no view is created here, because the whole hierarchy is
        // assembled in code by iniView and the layout builders.
        return 0;
    }

    @Override
    protected View createView() {
        return null;
    }

    /**
     * Skips the rebuild when the cached style and farm layout equal the data's, so rebinding a
     * recycled view with the same layout keeps its children in place.
     */
    private void setView(){
        // With no data there is no layout to choose, so any tree already built is left untouched.
        if(mModel.mData == null)
            return;
        // The farm check applies only outside style 1, matching the order in setData. Both methods
        // repeat the same test, so they must change together.
        boolean farm = mModel.mData.style != 1 && mModel.mData.getMember().tid == Constants.RWX_FARM_TEAM_ID;
        // For example, a style 0 row from a non-farm team followed by another such row skips the
        // rebuild on the second bind. A later style 0 row from the farm team turns farm to true
        // and rebuilds as farm, even though the style number has not changed.
        if(mModel.getViewStyle() == mModel.mData.style && mFarmStyle == farm){
            return;
        }
        // style 1 is the red file style, team 9342 is the farm product team
        if(mModel.mData.style == 1) {
            setRedFileStyle();
        }else{
            if(farm)
                setFarmStyleView();
            else
                setNomalStyleView();
        }
        // The style and farm flag are recorded only after building, so the next bind compares
        // against what is actually attached.
        mModel.setViewStyle(mModel.mData.style);
        mFarmStyle = farm;
    }

    /**
     * 设置普通样式
     */
    private void setNomalStyleView(){
        // All three containers are emptied first because the cached children may still be attached
        // to them. Android throws IllegalStateException when a view that already has a parent is
        // added again.
        mRootLayout.removeAllViews();
        mMainLayout.removeAllViews();
        mRightLayout.removeAllViews();
        if(mWeiboAvatarView == null) {
            mWeiboAvatarView = new WeiboAvatarView(mContext);
            // The tid is passed only when a child is created, so a later change to mTid does not
            // reach children that already exist.
            mWeiboAvatarView.setTid(mTid);
        }
        // Normal layout puts the avatar on the left of the main row and a right column of info,
        // title, go-page, body and links. Vote, account, farm and comment-name views run full
        // width below the row.
        mMainLayout.addView(mWeiboAvatarView.getView());

        if(mWeiboInfoView == null) {
            mWeiboInfoView = new WeiboInfoView(mContext);
            mWeiboInfoView.setTid(mTid);
        }
        mRightLayout.addView(mWeiboInfoView.getView());

        if(mWeiboTitleView == null) {
            mWeiboTitleView = new WeiboTitleView(mContext);
            mWeiboTitleView.setTid(mTid);
        }
        mRightLayout.addView(mWeiboTitleView.getView());
        if(mWeiboGoPageView == null) {
            mWeiboGoPageView = new WeiboGoPageView(mContext);
        }
        mRightLayout.addView(mWeiboGoPageView.getView());

        if(mWeiboBodyView == null) {
            mWeiboBodyView = new WeiboBodyView(mContext);
            mWeiboBodyView.setTid(mTid);
        }
        mRightLayout.addView(mWeiboBodyView.getView());

        if(mWeiboLinkView == null) {
            mWeiboLinkView = new WeiboLinkView(mContext);
            mWeiboLinkView.setTid(mTid);
            // The stored delete listener is applied at creation; setOnDelLinkListener covers a
            // link view that already exists.
            mWeiboLinkView.setOnDelLinkListener(myOnDelLinkListener);
        }
        mRightLayout.addView(mWeiboLinkView.getView());
        mMainLayout.addView(mRightLayout);
        mRootLayout.addView(mMainLayout);

        if(mWeiboVoteView == null) {
            mWeiboVoteView = new WeiboVoteView(mContext);
            mWeiboVoteView.setTid(mTid);
        }
        mRootLayout.addView(mWeiboVoteView.getView());

        if(mWeiboAccountView == null) {
            mWeiboAccountView = new WeiboAccountView(mContext);
        }
        mRootLayout.addView(mWeiboAccountView.getView());

        if(mWeiboFarmView == null) {
            mWeiboFarmView = new WeiboFarmView(mContext);
        }
        // The farm view is attached in the normal layout as well, and its own model decides
        // whether it is visible.
        mRootLayout.addView(mWeiboFarmView.getView());

        if(mWeiboCommentNameView == null) {
            mWeiboCommentNameView = new WeiboCommentNameView(mContext);
        }
        mRootLayout.addView(mWeiboCommentNameView.getView());
    }

    /**
     * 品展样式
     */
    private void setFarmStyleView(){
        // Farm layout shows farm info and body in the right column with no avatar, and the farm
        // footer below the row. Info, title, link, vote and account views are detached here.
        mRootLayout.removeAllViews();
        mMainLayout.removeAllViews();
        mRightLayout.removeAllViews();

        if(mWeiboFarmView == null) {
            mWeiboFarmView = new WeiboFarmView(mContext);
        }
        mRightLayout.addView(mWeiboFarmView.getView());

        if(mWeiboBodyView == null) {
            mWeiboBodyView = new WeiboBodyView(mContext);
            mWeiboBodyView.setTid(mTid);
        }
        mRightLayout.addView(mWeiboBodyView.getView());

        mMainLayout.addView(mRightLayout);
        mRootLayout.addView(mMainLayout);

        if(mWeiboFarmFooterView == null)
            mWeiboFarmFooterView = new WeiboFarmFooterView(mContext);
        mRootLayout.addView(mWeiboFarmFooterView.getView());
    }

    /**
     * 红文头条样式
     */
    private void setRedFileStyle(){
        // Red-file layout stacks header, title, body, links, go-page and footer in the right
        // column with no avatar or info view. Vote, account and farm views follow below; the
        // comment-name view is not attached.
        mRootLayout.removeAllViews();
        mMainLayout.removeAllViews();
        mRightLayout.removeAllViews();
        if(this.mWeiboRedFileHeaderView == null) {
            mWeiboRedFileHeaderView = new WeiboRedFileHeaderView(mContext);
            mWeiboRedFileHeaderView.setTid(mTid);
        }
        mRightLayout.addView(mWeiboRedFileHeaderView.getView());

        if(mWeiboTitleView == null) {
            mWeiboTitleView = new WeiboTitleView(mContext);
            mWeiboTitleView.setTid(mTid);
        }
        mRightLayout.addView(mWeiboTitleView.getView());

        if(mWeiboBodyView == null){
            mWeiboBodyView = new WeiboBodyView(mContext);
            mWeiboBodyView.setTid(mTid);
        }
        mRightLayout.addView(mWeiboBodyView.getView());

        if(mWeiboLinkView == null) {
            mWeiboLinkView = new WeiboLinkView(mContext);
            mWeiboLinkView.setTid(mTid);
            mWeiboLinkView.setOnDelLinkListener(myOnDelLinkListener);
        }
        mRightLayout.addView(mWeiboLinkView.getView());

        if(mWeiboGoPageView == null) {
            mWeiboGoPageView = new WeiboGoPageView(mContext);
        }
        mRightLayout.addView(mWeiboGoPageView.getView());

        if(mWeiboRedFileFooterView == null){
            mWeiboRedFileFooterView = new WeiboRedFileFooterView(mContext);
            mWeiboRedFileFooterView.setTid(mTid);
        }
        mRightLayout.addView(mWeiboRedFileFooterView.getView());

        mMainLayout.addView(mRightLayout);
        mRootLayout.addView(mMainLayout);
        if(mWeiboVoteView == null) {
            mWeiboVoteView = new WeiboVoteView(mContext);
            mWeiboVoteView.setTid(mTid);
        }
        mRootLayout.addView(mWeiboVoteView.getView());

        if(mWeiboAccountView == null) {
            mWeiboAccountView = new WeiboAccountView(mContext);
        }
        mRootLayout.addView(mWeiboAccountView.getView());

        if(mWeiboFarmView == null) {
            mWeiboFarmView = new WeiboFarmView(mContext);
        }
        mRootLayout.addView(mWeiboFarmView.getView());
    }

    private void setData(){
            // The branch order mirrors setView, so the data setter chosen here always matches the
            // layout just built and finds its views already created.
            if (mModel.mData == null)
                return;
            if (mModel.mData.style == 1) {
                setRedFileStyleData();
            }else
                if(mModel.mData.getMember().tid == Constants.RWX_FARM_TEAM_ID)
                    setFarmData();
                else
                    setNomalStyleViewData();
    }

    private void setRedFileStyleData(){
        // The header and footer are filled around the shared setViewData, and both exist only once
        // a red-file layout has been built.
        mWeiboRedFileHeaderView.setDataSrouce(mModel.mData);
        setViewData();
        mWeiboRedFileFooterView.setDataSrouce(mModel.mData);
    }

    private void setNomalStyleViewData(){
        // Avatar and info views exist only in the normal layout, so they are filled here rather
        // than in setViewData.
        mWeiboAvatarView.setDataSrouce(mModel.mData);
        mWeiboInfoView.setDataSrouce(mModel.mData);
        setViewData();
    }
    public void setCommentNames(List<String> names){
        if(mWeiboCommentNameView != null)
            mWeiboCommentNameView.setCommentNames(names);
    }
    /**
     * Shared by the normal and red-file layouts. Both builders create the title, body, link, vote
     * and farm views used here without null checks.
     */
    private void setViewData(){
        mWeiboTitleView.setDataSrouce(mModel.mData);
        mWeiboBodyView.setDataSrouce(mModel.getBodyData());
        mWeiboLinkView.setDataSrouce(mModel.mLinkList);
        // The link view receives the post's sid as its host id alongside the link list.
        mWeiboLinkView.setHostId(mModel.mData.sid);
        mWeiboVoteView.setMember(mModel.mData.getMember());
        mWeiboFarmView.setDataSrouce(mModel.mData);
        // Only the normal builder creates the comment-name view, so in a red-file row it may still
        // be null.
        if(mWeiboCommentNameView != null)
            mWeiboCommentNameView.setDataSrouce(mModel.mData);
        if(mWeiboGoPageView != null)
            mWeiboGoPageView.setDataSrouce(mModel.mData);
    }


    private void setFarmData(){
        // Touches only the farm, body and footer views, which are the three views the farm builder
        // creates.
        mWeiboFarmView.setDataSrouce(mModel.mData);
        mWeiboBodyView.setDataSrouce(mModel.getBodyData());
        mWeiboFarmFooterView.setDataSrouce(mModel.mData);
    }



    /***
     * 设置信息栏右侧按钮文字
     */
    public void setInfofRightText(String text){
        // Has no effect until a normal layout has created the info view. WeiboInfoView hides this
        // text on every rebind, so call this after setDataSrouce for each row.
        if(mWeiboInfoView == null)
            return;
        mWeiboInfoView.setInfofRightText(text);
    }

    /**
     * 设置信息栏右侧按钮点击事件
     */
    public void setInfoRightClick(View.OnClickListener onClickListener){
        // The listener stays on the info view across rebinds, because
        // WeiboInfoView.notifyDataSetChanged does not replace it.
        if(mWeiboInfoView == null)
            return;
        mWeiboInfoView.setInfoRightClick(onClickListener);
    }

}
