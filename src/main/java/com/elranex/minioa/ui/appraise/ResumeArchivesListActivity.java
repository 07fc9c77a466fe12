/*
 * Shows one member's archive records as a scrolling list. Above the list sit two headers: a banner
 * with the avatar and a task-distribution chart, and a member-info block. onCreate reads the
 * target Member from the intent and builds the views, then starts three loads: member details and
 * task distribution (both on OAHttpTask) and the archive list. A floating add button slides away
 * when the list scrolls up and comes back when it scrolls down. Tapping it opens a popup of record
 * types chosen from the viewer's role and the target's status. The chosen type opens
 * MemberAppraiseCreateActivity with request code 1, and onActivityResult reloads the list or the
 * member details depending on which screen returned.
 */
package com.elranex.minioa.ui.appraise;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.TodoDistribution;
import com.elranex.minioa.entity.TodoDistributionList;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MeActivity;
import com.elranex.minioa.ui.StarActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.Pop.AddPop;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.StatusList.ArchivesListLinerlayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;
import com.elranex.minioa.widget.TodoChartView;

import java.util.ArrayList;
import java.util.List;

public class ResumeArchivesListActivity extends BaseActivity2{
	private LinearLayout mArchivesLinearLayout, mViewHeaderLayout;
	private ProgressBar mProgressBar;
	private ArchivesListLinerlayout mArchivesListLinerlayout;
	private View contentHeaderView;
	private ImageLoader mImageLoader;
	private TextView mEmptyView,mHeaderTitleTv;
	private ImageButton mRightBtn;

	//新增
	private View mAddBtn;
	
	/**
	 * Read from the "TargetMember" extra and later replaced by the result of loadMemberInfo. It
	 * must be set before initView, because the title, the list request and the add-button check
	 * all read it.
	 */
	protected Member mTargetMember;
	
	private DisplayImageOptions mOptions;
	
	
	
	private ImageView dismisslogo,quitlogo;
	private TextView  name,star,indate,outdate,nametag,intag,outtag;
	private RelativeLayout namelayout,inlayout,outlayout;
	private PopStyleDialog mPopStyleDialog;
	
	private View headerView;
    

    /**
     * Both sit inside the banner. mTodoMainLayout is made visible only by bindTodoDetail, after
     * the distribution request succeeds.
     */
    private LinearLayout mTodoMainLayout,mTodoDistritionLayout;


    private  View  mNoneTodoView;
    
    /**
     * Order matters here. getIntentData must run before initView, which reads mTargetMember.
     * initView must run before the loads, because they write into views and the list layout that
     * initView creates.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_resume_archives_list);	
	    
	   	//添加手势
        addGestureExit();
		
		getIntentData();
		
		initData();
		
		initView();
		
		initSystemBar(mViewHeaderLayout);
		
		//加载人员信息
		loadMemberInfo();
		
		//加载任务分布数据
		loadTodoDisData();
		
		//加载档案数据
		mArchivesListLinerlayout.loadData();
	}
	
	private void getIntentData()
	{
		mTargetMember = (Member)getIntent().getSerializableExtra("TargetMember");
	}
	
	private void initData()
	{
		mImageLoader=UIHelper.getImageLoader(mContext);
        mOptions=UIHelper.getUserLogoOption();
        
		
	}
	
	private void initView() 
	{
		setTitleBarVisiable(View.GONE);
		mAddBtn=findViewById(R.id.add_new_style);
		mEmptyView=(TextView)findView(R.id.tv_empty);
		mRightBtn=(ImageButton)findView(R.id.searchbtn);
		mViewHeaderLayout=(LinearLayout)findView(R.id.view_header_mainlayout);
		mHeaderTitleTv=(TextView)findView(R.id.view_head_title);
		mArchivesLinearLayout=(LinearLayout)findView(R.id.layout_archives);
		mProgressBar=(ProgressBar)findView(R.id.pb_loading);
		
		mAddBtn.setOnClickListener(new OnClickRightListener());
		// The add button is visible only when isCanCreatAppraise allows the viewer to write
		// records for this member.
		mAddBtn.setVisibility(isCanCreatAppraise() ? View.VISIBLE : View.GONE);
        mAddBtn.setOnTouchListener(new View.OnTouchListener() 
        {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				// Returning true consumes the touch, so the click listener does not fire while the
				// button is shifted from its rest position. That covers both fully hidden and
				// mid-animation, for example after hideAddBtn has moved it down 40dp.
				return arg0.getTranslationY() != 0;
			}
        });

		// For the signed-in member's own archive (matching mid) the title is "我的档案". Otherwise it
		// is the target's name followed by "的档案", so the initial "档案" is always overwritten.
		String s = "档案";
		if (mTargetMember.mid == getUsersInfoUtil().getMember().mid)
		{
			s = "我的档案";
		}
		else
		{
			s = mTargetMember.truename+"的档案";
		}
		setHeaderTitleText(s);
		
		// initListView must come first, because the two header methods after it attach their views
		// to mArchivesListLinerlayout.
		initListView();
		
		addHeadBannerContentView();
		
		addMemberInfoView();
	}

	
	/**
	 * Builds the add popup. "其他记录" (type 100) is always the bottom item, and each later addItem
	 * call passes the id of the item added before it. The viewer gets types 2 and 1 when their
	 * role is 2 or lower and they are not the target's department leader through did or did2.
	 * Otherwise, the viewer gets type 9 if the target's status is 3, and types 5, 4 and 3 if not.
	 * Example: a department leader with the same did viewing an active member sees 5, 4, 3 and
	 * 100.
	 */
	private void showAddPop()
	{
		AddPop pop=new AddPop(this);
		int bottomId=R.id.id_custom_100;
		
		//其他记录
		View.OnClickListener listener100=new View.OnClickListener() 
		{ 
            public void onClick(View v)
            { 
                  writeArchives(100); 
            } 
		};
		pop.addBottomItem(listener100, R.id.id_custom_100, getArchvesTitle(100),R.drawable.add_weibo_bg,R.drawable.writereport_1);//custom100
		// A viewer counts as the target's leader if either department pairing matches:
		// departmentrole with did, or departmentrole2 with did2.
		boolean isMyDepartmentLeader = getUsersInfoUtil().getMember().departmentrole == 1 && getUsersInfoUtil().getMember().did.equals(mTargetMember.did);
		boolean isMyDepartmentLeader2 = getUsersInfoUtil().getMember().departmentrole2 == 1 && getUsersInfoUtil().getMember().did2 == mTargetMember.did2;
		if(getUsersInfoUtil().getMember().role<=2 && !isMyDepartmentLeader && !isMyDepartmentLeader2)
		{
			View.OnClickListener listener2=new View.OnClickListener() //新人感想
			{ 
	            public void onClick(View v)
	            { 
	                  writeArchives(2); 
	            } 
			};
			pop.addItem(listener2, R.id.id_custom_2, getArchvesTitle(2),R.drawable.add_bg_rzynzjmt,R.drawable.hr_szgx ,bottomId);		
			
			View.OnClickListener listener1=new View.OnClickListener() //个人简历
			{ 
	              public void onClick(View v)
	              { 
	                   writeArchives(1); 
	               } 
	        };
			pop.addItem(listener1, R.id.id_custom_1, getArchvesTitle(1),R.drawable.add_bg_zzmt,R.drawable.hr_lzsm ,R.id.id_custom_2);
		}
		else if(mTargetMember.status==3)
		{
			View.OnClickListener listener9=new View.OnClickListener() 
				{ 
		            public void onClick(View v)
		            { 
		                  writeArchives(9); 
		            } 
				};
			pop.addItem(listener9, R.id.id_custom_9, getArchvesTitle(9),R.drawable.add_bg_lzsm,R.drawable.hr_lzsm ,bottomId);		
		}
		else
		{
			View.OnClickListener listener5=new View.OnClickListener() //入职一年总结面谈
			{ 
	            public void onClick(View v)
	            { 
	                  writeArchives(5); 
	            } 
			};
			pop.addItem(listener5, R.id.id_custom_5, getArchvesTitle(5),R.drawable.add_bg_rzynzjmt,R.drawable.hr_rzynzjmt ,bottomId);
	
			View.OnClickListener listener4=new View.OnClickListener() //转正面谈
			{ 
	            public void onClick(View v)
	            { 
	                  writeArchives(4); 
	            } 
			};
			pop.addItem(listener4, R.id.id_custom_4, getArchvesTitle(4),R.drawable.add_bg_zzmt,R.drawable.hr_zzmt ,R.id.id_custom_5);
			
			View.OnClickListener listener3=new View.OnClickListener() //试用中期面谈
			{ 
	            public void onClick(View v)
	            { 
	                  writeArchives(3); 
	            } 
			};
			pop.addItem(listener3, R.id.id_custom_3, getArchvesTitle(3),R.drawable.add_bg_syzqmt,R.drawable.hr_syzqmt ,R.id.id_custom_4);
		}

		pop.show();
	}
	
	/**
	 * The list is fetched from "appraise/getlist" with the current team id and the target's uid.
	 * The list labels the owner "我" when the target is the signed-in member, and uses their name
	 * otherwise.
	 */
	private void initListView() 
	{

		String url="appraise/getlist";
		RequestParams params=new RequestParams();
		params.add("tid", getUsersInfoUtil().getTeam().tid);
        params.add("uid", mTargetMember.uid);
       
		mArchivesListLinerlayout=new ArchivesListLinerlayout(mContext, url, params,12);
		
        mArchivesListLinerlayout.setTargetMember(mTargetMember);
        mArchivesListLinerlayout.setTrueName(mTargetMember.mid==getUsersInfoUtil().getMember().mid?"我":mTargetMember.truename);
        mArchivesLinearLayout.addView(mArchivesListLinerlayout);//添加

        mArchivesListLinerlayout.setEmptyContentTipText("");
		
		mArchivesListLinerlayout.setPullZoomImage(R.drawable.show1);
		
		// Scroll direction drives the add button: scrolling up hides it and scrolling down shows
		// it again.
		mArchivesListLinerlayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);//上下滑动监听
		
		mArchivesListLinerlayout.setOnthrowOutFirstVisibleItem(new OnthrowOutFirstVisibleItem());//toppanel渐变
		
		mArchivesListLinerlayout.setOnRefreshCompleteListener(new OnRefreshCompleteListener());
	}
	
	/**
	 * Animates from the button's current translation and alpha rather than fixed start values. A
	 * hide that interrupts a running show therefore continues smoothly to 40dp down and alpha 0.1
	 * over 200ms.
	 */
	private void hideAddBtn()
	{
        float alpha = mAddBtn.getAlpha();
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), DensityUtil.dip2px(ResumeArchivesListActivity.this,40));
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("alpha",  alpha,  .1f);
        
		ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pvh1, pvh2)
				.setDuration(200).start();
	}
	
	/**
	 * Returns the button to translation 0 and full opacity from wherever it currently is, over the
	 * given duration.
	 */
	private void showAddBtn(int duration)
	{
        float alpha = mAddBtn.getAlpha();
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), 0);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("alpha",  alpha,  1f);
        
		ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pvh1, pvh2)
				.setDuration(duration).start();
	}
	
	private CustomListView.OnListViewSlidingDirectionListener mOnListViewSlidingDirectionListener=new CustomListView.OnListViewSlidingDirectionListener()
	{
		@Override
		public void onListViewSlidingUp() {
			hideAddBtn();
		}

		@Override
		public void onListViewSlidingDown() {
			showAddBtn(200);
		}	
	};
	
	//渐变
	public class OnthrowOutFirstVisibleItem implements StatusListLinerlayout.onthrowOutFirstVisibleItem
	{
		@Override
		public void throwOutFirstVisibleItem(CustomListView listview,int firstVisibleItem) {
			FuncUtil.setListViewHeaderAlpha(listview,firstVisibleItem,0,mViewHeaderLayout);
		}
	}
	
	/**
	 * The progress bar is shown when a refresh starts, and hidden when it ends, when setEmptyView
	 * also runs. A no-network callback does nothing.
	 */
	public class OnRefreshCompleteListener implements StatusListLinerlayout.onRefreshCompleteListener
	{

		@Override
		public void onStartRefresh() {
			showProgressBar(true);
		}

		@Override
		public void onRefreshComplete() {
			showProgressBar(false);
			setEmptyView();
		}

		@Override
		public void onNoNet() {
			
		}
		
	}
	
	//添加头部视图
	private void addHeadBannerContentView() 
	{
		// The banner becomes the pull-zoom header of the list. It holds the task-distribution area
		// filled by bindTodoDetail and the avatar.
		View bannerContentView = View.inflate(mContext, R.layout.view_listbanner_content, null);	
		
		//任务分布
        mTodoMainLayout=(LinearLayout)FuncUtil.findView(bannerContentView, R.id.disLayout);
        mTodoDistritionLayout=(LinearLayout)FuncUtil.findView(mTodoMainLayout, R.id.dis);
        mNoneTodoView = FuncUtil.findView(mTodoMainLayout, R.id.nonetodo);
        
        //头像
		CircleImageView logoView = (CircleImageView) bannerContentView.findViewById(R.id.iv_head);
		logoView.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
            	Intent intent = new Intent(
            			ResumeArchivesListActivity.this,
                        MeActivity.class);
                intent.putExtra("mid", mTargetMember.mid);
                // Opens the profile screen with the personal-information request code. A RESULT_OK
                // return from it makes onActivityResult reload the member details.
                startActivityForResult(
                        intent,
                        Constants.REQUESTCODE_FOR_PERSONAL_INFORMATION_ACTIVY);
            }
        });
        
		// The avatar is loaded once from the intent's member. setMemberInfoToView does not touch
		// it, so a later refresh leaves the picture unchanged.
		mImageLoader.displayImage(mTargetMember.avatar, logoView,mOptions);
		
		mArchivesListLinerlayout.addPullZoomHeaderAttachView(bannerContentView);
	}
	
	private void addMemberInfoView()
	{
		// This header is added to the inner list view. Its text fields are empty until
		// setMemberInfoToView runs after loadMemberInfo succeeds, which also makes
		// contentHeaderView visible.
		headerView = View.inflate(mContext, R.layout.view_archives_header, null);
		
		contentHeaderView=FuncUtil.findView(headerView,R.id.contentlayout);
		namelayout=(RelativeLayout)headerView.findViewById(R.id.namelayout);
		nametag=(TextView)headerView.findViewById(R.id.nametag);
		name=(TextView)headerView.findViewById(R.id.name);
		star=(TextView)headerView.findViewById(R.id.star);
		inlayout=(RelativeLayout)headerView.findViewById(R.id.inlayout);
		intag=(TextView)headerView.findViewById(R.id.intag);
		indate=(TextView)headerView.findViewById(R.id.indate);
		
		dismisslogo=(ImageView)headerView.findViewById(R.id.dismisslogo);
		outlayout=(RelativeLayout)headerView.findViewById(R.id.outlayout);
		outtag=(TextView)headerView.findViewById(R.id.outtag);
		outdate=(TextView)headerView.findViewById(R.id.outdate);
		quitlogo=(ImageView)headerView.findViewById(R.id.quitlogo);
		
		mArchivesListLinerlayout.contentListView.addHeaderView(headerView);
		
		star.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// The star sign is worked out again from the birthday on each tap.
				// setMemberInfoToView hides this view when the birthday is null, so a visible star
				// always has a birthday behind it.
				String starT = DateUtil.getConstellation(mTargetMember.birthday);
				Intent intent = new Intent(ResumeArchivesListActivity.this,StarActivity.class);
				intent.putExtra("star", starT);
				startActivity(intent);
			}
		});
		
		// Tapping either the name or its tag opens the same profile screen as the avatar, with the
		// same request code.
		name.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(
						ResumeArchivesListActivity.this,
                        MeActivity.class);
                intent.putExtra("mid", mTargetMember.mid);
                startActivityForResult(
                        intent,
                        Constants.REQUESTCODE_FOR_PERSONAL_INFORMATION_ACTIVY);
			}
		});
		nametag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(
						ResumeArchivesListActivity.this,
                        MeActivity.class);
                intent.putExtra("mid", mTargetMember.mid);
                startActivityForResult(
                        intent,
                        Constants.REQUESTCODE_FOR_PERSONAL_INFORMATION_ACTIVY);
			}
		});
		
	}
	
	//设置空文字显示
	private void setEmptyView()
	{
		if (ListUtils.getSize(mArchivesListLinerlayout.getStatusesList())>0)
		{
			mEmptyView.setVisibility(View.GONE);
		}
		else
		{
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	private void showProgressBar(boolean isShow) 
	{
		mProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
    /**
     * Returns true in any of four cases: the viewer is the target (matched by uid), the viewer's
     * role is above 2, or the viewer leads the target's department through did or through did2.
     * Example: a role-1 viewer with departmentrole 0 looking at someone else gets false, and the
     * add button is hidden.
     */
    private boolean isCanCreatAppraise() 
    {
    	if(FuncUtil.isMySelfByUid(mTargetMember.uid))
			return true;
        if (getUsersInfoUtil().getMember().role>2)
            return true;
        if (getUsersInfoUtil().getMember().departmentrole == 1 && getUsersInfoUtil().getMember().did.equals(mTargetMember.did))
            return true;
        return getUsersInfoUtil().getMember().departmentrole2 == 1 && getUsersInfoUtil().getMember().did2 == mTargetMember.did2;
    }
    	
    
    private void setHeaderTitleText(String v) 
    {
        mHeaderTitleTv.setText(v);	
    }

    
    private void onClickRightBtn(View view) 
    {
		writeArchives(100); 
    }
    
    
    /**
     * Opens the record editor for one archive type, with only the photo button enabled and the
     * type's title as heading. The draft key joins the type and the target's mid, so each type and
     * member pair keeps its own draft; for example, type 3 for mid 42 gives "archibves3_42".
     * Request code 1 is the one onActivityResult checks for refresh.
     */
    private void writeArchives(int type)
    {
    	Intent newIntent = new Intent(mContext,MemberAppraiseCreateActivity.class);
		PostTransmitModel m = new PostTransmitModel();
		m.isUsePhotoBtn=true;
		m.isUseAtBtn=false;
		m.isUseTitleBtn=false;
		m.isUseMoreBtn=false;
    	m.titleTypeName=getArchvesTitle(type);
		m.contentHintText="档案内容";
		m.saveDraftKey="archibves"+type+"_"+mTargetMember.mid;
		
		newIntent.putExtra("PostTransmitModel", m);
		newIntent.putExtra("TargetMember", mTargetMember);
		newIntent.putExtra("appraisetype", type);
		
		startActivityForResult(newIntent, 1);
    }
    
    private class OnClickRightListener implements View.OnClickListener {

        @Override
        public void onClick(View v)
        {
        	showAddPop();
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    // Any result other than RESULT_OK is ignored, so neither the member details nor the list
	    // reload.
	    if (resultCode != RESULT_OK)
			return;
	    
		if(requestCode == Constants.REQUESTCODE_FOR_PERSONAL_INFORMATION_ACTIVY)
		{
            loadMemberInfo();
		}
		else
		{
			// Every result except the profile one is first forwarded to the list layout. For
			// request code 1, the list reloads only when the editor returned NeedRefresh true;
			// when it did not, the early return also skips setEmptyView.
			mArchivesListLinerlayout.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 1)
			{
				boolean refresh = data.getBooleanExtra("NeedRefresh", false);
				if(!refresh)
					return;
				
				mArchivesListLinerlayout.loadData();
			}
			setEmptyView();
		}
			

	}
	

	/**
	 * Fetches the member on the pool thread. Only a response whose error is null or empty is
	 * published through publishOAProgress to onProgressViewUpdate, which applies it on the UI
	 * side. A null response or an error leaves the current member and header untouched, and run
	 * always returns null.
	 */
	private void loadMemberInfo()
	{	
		//加载人员信息
		
		new OAHttpTask(){
			@Override
			public OAHttpTaskParam run() {
				JSON json = MiniOAAPI.GetMemberInfo(mTargetMember.mid);
				if (json == null)
					return null;
				
				Member retMember = new Member(json);
				if (StringUtils.IsNullOrEmpty(retMember.error))
				{
					publishOAProgress(retMember);
				}
				return null;
			}
			@Override
			protected void onProgressViewUpdate(Object value) {
				if (value instanceof Member)
				{
					// The fresh member replaces the field and is also pushed into the list layout,
					// so later list actions use the updated data.
					mTargetMember = (Member)value;
					mArchivesListLinerlayout.setTargetMember(mTargetMember);
					setMemberInfoToView();
				}
			}
		}.execPool();
	}
	
	/**
	 * Each optional row is shown only when its data exists: the star needs a birthday, the join
	 * row needs a recruitdate, and the dismiss badge needs a non-zero isdismiss. The quit row
	 * needs both a quitdate and status 3, so a quitdate on a member with any other status stays
	 * hidden.
	 */
	private void setMemberInfoToView() 
	{
		if (mTargetMember == null)
			return;
		
		name.setText(mTargetMember.truename);

        String starT="";
        
        if(mTargetMember.birthday!=null)
        {
            starT = DateUtil.getConstellation(mTargetMember.birthday);
            star.setText("  "+starT+"座  ");
            star.setVisibility(View.VISIBLE);
        }
        else
        	star.setVisibility(View.GONE);
        	
        
        if(mTargetMember.recruitdate!=null)
        {
            indate.setText(DateUtil.toShortDateString(mTargetMember.recruitdate));
            inlayout.setVisibility(View.VISIBLE);
        }
        else//无yyyy-MM-dd
            inlayout.setVisibility(View.GONE);
        
        if(mTargetMember.isdismiss!=0)
            dismisslogo.setVisibility(View.VISIBLE);//离退标签
        else
        	dismisslogo.setVisibility(View.GONE);
        
        if(mTargetMember.quitdate!=null && mTargetMember.status==3)
        {
        	outdate.setText(DateUtil.toShortDateString(mTargetMember.quitdate));
        	outlayout.setVisibility(View.VISIBLE);
        }
        else//无yyyy-MM-dd
        	outlayout.setVisibility(View.GONE);
        	
        contentHeaderView.setVisibility(View.VISIBLE);
	}
	
	
    //////任务分布////////////////////////////////////////////////////////////////////////////////////////////////////
    private List<TodoDistribution> mTodoDistritionList=new ArrayList<TodoDistribution>();
    
    
    /**
     * Requests the clocked-task distribution for the target's uid with teamid 0. A null response
     * or a failed result becomes an error param, and onPostExecute then returns early, leaving the
     * chart area as it was. On success the list is held in the task's rs field between run and
     * onPostExecute.
     */
    private void loadTodoDisData()
    {
		new OAHttpTask() {
			List<TodoDistribution> rs;
			int max=9;
	    
			@Override
			public OAHttpTaskParam run() {
	          
				RequestParams params = new RequestParams();
				params.add("teamid", 0);
				params.add("userid",mTargetMember.uid);
				
		        TodoDistributionList jList = MiniOAAPI.startRequest("person/clockeddistribution", params,TodoDistributionList.class);
				if (jList == null)
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				
				if (!jList.isSuc())
				{
					return OAHttpTaskParam.CreateErrorParam(jList.error);
				}
				
				rs=jList.list;
	
				return new OAHttpTaskParam();
			}
			@Override
			protected void onPostExecute(Object value) {
				
				OAHttpTaskParam taskParam = (OAHttpTaskParam) value;
				if (taskParam.code == OnOAHttpTaskListener.STATE_ERROR)
					return;

				mTodoDistritionList=rs;
				bindTodoDetail();
			}
		}.execPool();
    }
    /**
     * The chart is built even for an empty list. The "no tasks" view appears only when the list is
     * empty, and the surrounding layout is shown either way.
     */
    private void bindTodoDetail()
    {
    	int totodoVisiable=mTodoDistritionList.size()>0?View.GONE:View.VISIBLE;
    	
    	new TodoChartView(getContext(), mTodoDistritionLayout, mTodoDistritionList).loadView();
    	
		mNoneTodoView.setVisibility(totodoVisiable);
		mTodoMainLayout.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Maps the type codes used by showAddPop and writeArchives to display titles. Any code not
     * listed falls back to "档案".
     */
    private String getArchvesTitle(int type)
    {
    	String typeName="档案";
    	 
	   	 switch (type)
	   	 {
			case 1:
				typeName="个人简历";
				break;
			case 2:
				typeName="新人感想";
				break;
			case 3:
				typeName="试用中期面谈";
				break;
			case 4:
				typeName="转正面谈";
				break;
			case 5:
				typeName="入职一年总结面谈";
				break;

			case 9:
				typeName="离职说明";
				break;

			case 100:
				typeName="其他记录";
				break;
		}
	  	 
	  	 return typeName;
    }
}
