/*
 * Shows the book-drift feed by embedding a ReadBookStatusLayout under the activity's own header,
 * then starting its data and info loads. The list's scroll direction drives the floating add
 * button, sliding it away and back with property animations. The list's first visible position
 * drives the header's alpha, and refresh callbacks toggle the layout's progress view. Tapping the
 * add button opens PostActivity for a result. An OK result for that request reloads the feed,
 * while other results are passed to the status layout.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.StatusList.ReadBookStatusLayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

public class ReadBookActivity extends BaseActivity2 {


    /**
     * Scrolling up hides the add button and scrolling down brings it back over 200 ms, so the
     * button stays out of the way while the user reads further down.
     */
    private CustomListView.OnListViewSlidingDirectionListener mOnListViewSlidingDirectionListener = new CustomListView.OnListViewSlidingDirectionListener() {

        @Override
        public void onListViewSlidingUp() {
            hideAddBtn();
        }

        @Override
        public void onListViewSlidingDown() {
            showAddBtn(200);
        }
    };
    private LinearLayout mViewHeaderLayout;
    private TextView mHeaderTitleTv;
    private View mAddBtn;
    private ReadBookStatusLayout mReadBookStatusLayout;

	/**
	 * The layout must be set before iniView, because every findView call there looks up views in
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_book);
		iniView();
	}

	/**
	 * The built-in title bar is hidden and the custom header inside the layout is used instead,
	 * but the title bar's statistics entry is still configured and is made visible only when the
	 * member role is above 2. The header's own statistics button is wired unconditionally, so both
	 * entries open ReadBookTJActivity.
	 */
	private void iniView() {
        mViewHeaderLayout = (LinearLayout) findView(R.id.view_header_mainlayout);
        mHeaderTitleTv = ((TextView)findView(R.id.view_head_title));
        mHeaderTitleTv.setText("任我行.漂流");
        boolean isDirector = getUsersInfoUtil().getMember().role > 2;
        setTitleBarVisiable(View.GONE);
        setTitleText("任我行.漂流");
        setRightText2("统计");
        setOnClickRightText2Listener(new OnClickRightText2Listener() {

            @Override
            public void onClickRightText2() {
                Intent intent = new Intent(ReadBookActivity.this, ReadBookTJActivity.class);
                startActivity(intent);
            }
        });
        setRightText2ViewVisiable(isDirector?View.VISIBLE : View.GONE);
        TextView head_btn=(TextView)findView(R.id.view_head_btn);
        head_btn.setText("统计");
        head_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReadBookActivity.this, ReadBookTJActivity.class);
				startActivity(intent);
				
			}
		});
        // 添加滑动手势退出功能
        addGestureExit();
        mAddBtn = findView(R.id.add_new_style);
        mAddBtn.setOnClickListener(new OnClickListenerBtn());
        mReadBookStatusLayout = new ReadBookStatusLayout(ReadBookActivity.this);
        mReadBookStatusLayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        mReadBookStatusLayout.setOnthrowOutFirstVisibleItem(new OnthrowOutFirstVisibleItem());
        mReadBookStatusLayout.setOnRefreshCompleteListener(new OnRefreshCompleteListener());
        ((FrameLayout)findView(R.id.layout_outside)).addView(mReadBookStatusLayout, 0);
        initSystemBar(mViewHeaderLayout);
        // Both loads run only after the layout has its listeners and is attached, so their
        // callbacks can reach the progress view and header.
        mReadBookStatusLayout.loadData();
        mReadBookStatusLayout.loadReadInfo();
	}

    private void showProgressBar(boolean isShow){
        mReadBookStatusLayout.placeImage.setVisibility(isShow?View.VISIBLE : View.GONE);
    }

    /**
     * Animates from the button's current translation and alpha, not from fixed values, so a hide
     * that interrupts a running show continues smoothly. It ends 20 dp lower at alpha 0.1 after
     * 200 ms.
     */
    private void hideAddBtn(){
        float originAlpha = mAddBtn.getAlpha();
        PropertyValuesHolder pvhTranslate = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), DensityUtil.dip2px(this,20));
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", originAlpha, 0.1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pvhTranslate, pvhAlpha)
                .setDuration(200).start();

    }

    /**
     * Mirror of hideAddBtn: returns translationY to 0 and alpha to 1 from wherever the button
     * currently is, over the given duration.
     */
    private void showAddBtn(int duration){
        float originAlpha = mAddBtn.getAlpha();
        PropertyValuesHolder pvhTranslate = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), 0);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", originAlpha, 1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pvhTranslate, pvhAlpha)
                .setDuration(duration).start();
    }

	/**
	 * Cancelled or failed results are ignored. REQUESTCODE_FOR_INFO comes from OnClickListenerBtn,
	 * so a successful post reloads the feed, and any other code is handled by the status layout.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;

        if (requestCode == Constants.REQUESTCODE_FOR_INFO) {
            mReadBookStatusLayout.loadData();
        }else{
            mReadBookStatusLayout.onActivityResult(requestCode, resultCode, data);
        }
	}

    /**
     * Ties the status layout's progress view to its refresh cycle. Loss of network causes no
     * change here.
     */
    public class OnRefreshCompleteListener implements StatusListLinerlayout.onRefreshCompleteListener{

        @Override
        public void onStartRefresh() {
            showProgressBar(true);
        }

        @Override
        public void onRefreshComplete() {
            showProgressBar(false);
        }

        @Override
        public void onNoNet() {
        }
    }

    protected class OnthrowOutFirstVisibleItem implements StatusListLinerlayout.onthrowOutFirstVisibleItem{

        @Override
        public void throwOutFirstVisibleItem(CustomListView listView, int position) {
            // Passes the list's first visible position so FuncUtil can set the header's alpha as
            // rows scroll out of view.
            FuncUtil.setListViewHeaderAlpha(listView, position, 0, mViewHeaderLayout);
        }
    }
    class OnClickListenerBtn implements  View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ReadBookActivity.this, PostActivity.class);
            // The parm extra is a hand-built JSON-like string. For example, a member with mid 12
            // and tid 3 yields {goActivity:'PostActivity',category:'4',mid:'12',tid:'3'}.
            intent.putExtra(
                    "parm", "{goActivity:'PostActivity',category:'"
                    + "4" + "',mid:'"
                    + getUsersInfoUtil().getMember().mid
                    + "',tid:'"
                    + getUsersInfoUtil().getMember().tid
                    + "'}");
            intent.putExtra("topicid", ReadBookStatusLayout.READ_BOOK_TOPIC);
            intent.putExtra("topicname", "任我行.漂流");
            ReadBookActivity.this
                    .startActivityForResult(intent,Constants.REQUESTCODE_FOR_INFO);
        }
    }

}
