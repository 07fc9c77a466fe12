/*
 * Shows a list of posts in a LifeTankListLayout, with a radio group that switches it between
 * category 3 and category 2. On every tab change the list is cleared, given the new category and
 * reloaded. The add button's visibility depends on the checked category and on the admin flag of
 * the FmiUserInfo, which is fetched again on each resume. The title bar's search button serves as
 * an unread-messages indicator: it appears when a refresh finds unread items, and tapping it opens
 * LifeTankMsgActivity, then resets the messages on the server and hides the button. The bottom
 * toolbar slides in and out together with the add button.
 */
package com.elranex.minioa.ui.lifetank;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.lifetank.FmiUserInfo;
import com.elranex.minioa.entity.lifetank.LifeTankTag;
import com.elranex.minioa.entity.lifetank.LifeTankbbs;
import com.elranex.minioa.model.LifeTankPostTransmitModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.AddBaseActivity;
import com.elranex.minioa.widget.Pop.LifeTankTagsPop;
import com.elranex.minioa.widget.Pop.SearchLifeTankTagPop;
import com.elranex.minioa.widget.lifetank.LifeTankListLayout;

import java.util.ArrayList;
import java.util.List;

public class LifeTankbbsActivity extends AddBaseActivity {

    private LifeTankListLayout mLifeTankListLayout;

    private View mToolBar;

    private RadioGroup mRadioGroup;
    //标签搜索
    List<LifeTankTag> mSearchTags = new ArrayList<>();

    @Override
    protected void iniView() {
        initTitleBar();

        mToolBar = findView(R.id.toolbar);
        mToolBar.setTranslationY(mToolBar.getTranslationY());
        mRadioGroup = findView(R.id.mRadioGroup);
        // Each checked change reloads the list for the newly chosen tab.
        mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener());
        iniAddBtn();

        // The list is built in code and inserted at index 0, so it is drawn under the other
        // children of layout_outside, such as the toolbar and add button.
        mLifeTankListLayout = new LifeTankListLayout(this);
        mLifeTankListLayout.setOnRefreshCompleteListener(new OnRefreshCompleteListener());
        // Reports the list's scroll direction to the listener inherited from the base activity.
        mLifeTankListLayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        FrameLayout layout = findView(R.id.layout_outside);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(mLifeTankListLayout, 0, lp);

        // Category 3 is also what getCheckedCategory returns for the data tab or for no selection,
        // so the first load matches the initial tab state.
        mLifeTankListLayout.setCategory(3);
        mLifeTankListLayout.loadData();
    }

    private void initTitleBar() {
        setTitleText(" 生命战车 ");

        // The search button is repurposed as the unread-messages button. It stays hidden until
        // onRefreshComplete finds unread posts.
        ImageView mSearchBtn = getTitleBar().getSearchBtn();
        mSearchBtn.setImageResource(R.drawable.maill_mail_1);
        mSearchBtn.setVisibility(View.GONE);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewMsg();
            }
        });
    }

    private void iniAddBtn() {
        mAddBtn = findView(R.id.add_new_style);
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPop();
            }
        });
    }

    /**
     * Hides the add button only when the checked category is 3 and the user's admin value is 0.
     * INVISIBLE keeps its space in the layout. This relies on UIHelper already holding an
     * FmiUserInfo with mFmiMember set.
     */
    private void setAddBtnVisible() {
        int category = getCheckedCategory();
        if (category == 3 && UIHelper.getUsersInfoUtil().getFmiUserInfo().mFmiMember.admin == 0)
            mAddBtn.setVisibility(View.INVISIBLE);
        else
            mAddBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Clears before setting the category and loading, so rows from the previous tab are not mixed
     * into the new one.
     */
    class OnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int category = getCheckedCategory();
            setAddBtnVisible();
            mLifeTankListLayout.clearContent();
            mLifeTankListLayout.setCategory(category);
            mLifeTankListLayout.loadData();
        }
    }

    /**
     * Maps main_tab_data to 3 and main_tab_import to 2. Any other id, including -1 when nothing is
     * checked, falls back to 3.
     */
    private int getCheckedCategory() {
        int category = 0;
        int id = mRadioGroup.getCheckedRadioButtonId();
        if (id == R.id.main_tab_data)
            category = 3;
        else if (id == R.id.main_tab_import)
            category = 2;
        else category = 3;
        return category;
    }

    private void showSearchPop() {
        SearchLifeTankTagPop pop = new SearchLifeTankTagPop(mContext, 0);
        pop.setData(null, mSearchTags);
        pop.setOnSaveListener(new LifeTankTagsPop.OnSaveListener() {
            @Override
            public void save(List<LifeTankTag> list) {
                mSearchTags = list;
                // Joins the tag ids with commas. For tags with ids 4 and 9 this gives "4,9"; an
                // empty list gives "" and so drops the tag filter.
                String tagIds = "";
                for (int i = 0; i < list.size(); i++) {
                    tagIds += list.get(i).id;
                    if (i != list.size() - 1) tagIds += ",";
                }
                mLifeTankListLayout.clearContent();
                mLifeTankListLayout.setLifeTankTags(tagIds);
                mLifeTankListLayout.loadData();
            }
        });
        pop.show();
    }

    /**
     * The unread list is sent as an ArrayList extra, so the cast assumes the layout returns an
     * ArrayList.
     */
    private void showNewMsg() {
        Intent intent = new Intent(this, LifeTankMsgActivity.class);
        intent.putExtra("list", (ArrayList) mLifeTankListLayout.getUnreadDataSrouce());
        startActivity(intent);

        // After opening the message screen, asks the server to reset the unread messages. The
        // button is hidden in onPostExecute whatever the result.
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                NetDataBaseEntity netResult = MiniOAAPI.startRequest("fmichariot/resetmsg", new RequestParams(),
                        NetDataBaseEntity.class);
                return OAHttpTaskParam.get(netResult);
            }

            @Override
            protected void onPostExecute(Object result) {
                ImageView mSearchBtn = getTitleBar().getSearchBtn();
                mSearchBtn.setVisibility(View.GONE);
            }
        }.execPool();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results, such as a post created with REQUEST_CODE_LIFETANK, to the list layout.
        mLifeTankListLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the user info on every resume so the admin flag, and with it the add button,
        // stays current.
        loadUserInfo();
    }

    //加载生命战车用户信息
    private void loadUserInfo() {
        // run fills info on the worker thread. onPostExecute stores it in UIHelper and updates the
        // add button only when the request succeeded.
        new OAHttpTask() {
            FmiUserInfo info;

            @Override
            public OAHttpTaskParam run() {
                info = MiniOAAPI.startRequest("fmichariot/getfmiinfo", new RequestParams(), FmiUserInfo.class);
                return OAHttpTaskParam.get(info);
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam taskRs = (OAHttpTaskParam) result;
                if (taskRs.isSuc()) {
                    UIHelper.getUsersInfoUtil().setFmiUserInfo(info);
                    setAddBtnVisible();
                }
            }
        }.execPool();
    }

    /**
     * Opens the post editor for a new post in the currently checked category.
     */
    private void showAddPop() {
        LifeTankPostTransmitModel mLifeTankPostModel = new LifeTankPostTransmitModel();
        Intent intent = new Intent(this, LifeTankPostActivity.class);
        mLifeTankPostModel.category = getCheckedCategory();
        intent.putExtra("postmodel", mLifeTankPostModel);
        startActivityForResult(intent, Constants.REQUEST_CODE_LIFETANK);
    }

    @Override
    protected void showAddBtn(int delay) {
        // Slides the toolbar back to translation 0 over 200 ms, then lets the base class show the
        // add button.
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(mToolBar, "translationY",
                mToolBar.getTranslationY(), 0);
        mAnim.setDuration(200);
        mAnim.start();
        mAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                android.R.interpolator.linear));
        super.showAddBtn(delay);
    }

    @Override
    protected void hideAddBtn() {
        // Slides the toolbar down by its own height so it moves out below the list while the add
        // button hides.
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(mToolBar, "translationY",
                mToolBar.getTranslationY(), mToolBar.getHeight());
        mAnim.setDuration(200);
        mAnim.start();
        mAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                android.R.interpolator.linear));
        super.hideAddBtn();
    }

    @Override
    protected int getAddBtnBottomMargin() {
        // Bottom margin handed to the base class for placing the add button; its unit is set
        // there.
        return 70;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_life_tankbbs;
    }

    class OnRefreshCompleteListener implements LifeTankListLayout.OnRefreshCompleteListener {
        @Override
        public void onStartRefresh() {

        }

        @Override
        public void onRefreshComplete(String number) {
            // Shows the message button only when the refreshed list has at least one unread post;
            // a null or empty list hides it.
            List<LifeTankbbs> list = mLifeTankListLayout.getUnreadDataSrouce();
            ImageView mSearchBtn = getTitleBar().getSearchBtn();
            if (list != null && list.size() > 0)
                mSearchBtn.setVisibility(View.VISIBLE);
            else
                mSearchBtn.setVisibility(View.GONE);
        }
    }

}
