/*
 * Shows a team's post topics on two pages, system and custom, each a TopicFragment, switched with
 * two menu buttons or by swiping. The "action" extra selects edit or choose mode, and
 * "defaultSelect" becomes the static TopicFragment.checkTopicId that the fragments share. After
 * the views are set up, refreshData loads both topic lists through SelectTopicModel; on success it
 * drops pages that should not appear, attaches a new pager adapter, hands each remaining fragment
 * its list and chooses the opening page. In edit mode, users with role 3 or higher on a team with
 * custom topics enabled get an add button on the custom page, and its dialog result is passed to
 * the custom fragment.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.fragment.TopicFragment;
import com.elranex.minioa.mvc.model.SelectTopicModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.Pop.MultifunDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectTopicActivity extends BaseActivity2{
	private LinearLayout menuLayout;
	private ViewPager mViewPager;
	private ProgressBar mProgressBar;
	private Button sysBtn,customBtn;
	private ImageView splitline;
	private ImageView mAddBtn;
	private MyFragmentPagerAdapter mAdapter;
	private SelectTopicModel mModel;
	private TopicFragment mSysTopicFragment,mCustomTopicFragment;
	
	/**
	 * Values of the "action" intent extra; choose is the default when the extra is absent.
	 */
	public static int ACTION_TYPE_EDIT = 0;
	public static int ACTION_TYPE_CHOOSE = 1;
	
	private int actionType = ACTION_TYPE_CHOOSE;
	
	/**
	 * Pages in pager order; the adapter reads this list directly, so removals happen in onSuccess
	 * before the adapter is created.
	 */
	private ArrayList<TopicFragment> mFragmentList = new ArrayList<TopicFragment>();
	
	   /**
	    * 0 and 1 match the order in which iniView adds the two fragments.
	    */
	   private int mSysIndex = 0;
	   private int mcustomIndex = 1;	   
	   	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);		
		iniView();
		refreshData();
	}
	
	private void iniView(){
		menuLayout = (LinearLayout)findView(R.id.menulayout);
		splitline = (ImageView)findView(R.id.splitline);
		mViewPager = (ViewPager)findView(R.id.viewpager);
		mProgressBar = (ProgressBar)findView(R.id.progressimg);
		sysBtn = (Button)findView(R.id.sys);
		customBtn = (Button)findView(R.id.custom);
		mAddBtn = getTitleBar().getRightBtn();
		mAddBtn.setImageResource(R.drawable.add);
		mAddBtn.setOnClickListener(myOnAddClickListener);
		
		actionType = getIntent().getIntExtra("action", ACTION_TYPE_CHOOSE);
		setTitleText(getUsersInfoUtil().getTeam().teamname+"-"+(actionType==ACTION_TYPE_EDIT?"管理发帖分类":"推荐分类"));
		// Set on the static field before the fragments are created, so both see the same default
		// topic id.
		TopicFragment.checkTopicId=getIntent().getIntExtra("defaultSelect", 0);
		
		mModel = new SelectTopicModel(this);
		mSysTopicFragment = TopicFragment.newInstance(actionType,0);//0,系统分类
		mCustomTopicFragment = TopicFragment.newInstance(actionType,1);//1,自定义分类
		mFragmentList.add(mSysTopicFragment);
		mFragmentList.add(mCustomTopicFragment);
		mSysIndex = 0;
		mcustomIndex = 1;
		sysBtn.setOnClickListener(new OnSwitchClickListener(mSysIndex));  
		customBtn.setOnClickListener(new OnSwitchClickListener(mcustomIndex)); 
		mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());  


		// Edit mode styles the buttons for the custom page here; refreshData may select that page
		// again once the adapter exists.
		if(actionType == ACTION_TYPE_EDIT){
			mViewPager.setCurrentItem(mcustomIndex);
			setBtnStyle(false);
		}		
		
				
	}
	
	/**
	 * true gives the system button white text and btn1, with the custom button on btn4; false
	 * gives the custom button white text and btn3, with the system button on btn2.
	 */
	private void setBtnStyle(boolean isSys ){
		//setTextColor
		sysBtn.setTextColor( isSys?Color.parseColor("#FFFFFF"):Color.parseColor("#512828") );
		customBtn.setTextColor(!isSys?Color.parseColor("#FFFFFF"):Color.parseColor("#512828"));  
		sysBtn.setBackgroundResource(isSys?R.drawable.btn1:R.drawable.btn2);
		customBtn.setBackgroundResource(!isSys?R.drawable.btn3:R.drawable.btn4);		
		
		setAddVisible(isSys);
	}
	
	private void setAddVisible(boolean isSys){
		int role = getUsersInfoUtil().getMember().role;
		// All four must hold: for example, a role 3 member in edit mode on the custom page of a
		// team with cfg_customtopic 1 sees the button, while role 2 does not.
		boolean visible = getUsersInfoUtil().getTeam().cfg_customtopic==1
				&&role>=3
				&&actionType==ACTION_TYPE_EDIT
				&&!isSys;
		mAddBtn.setVisibility(visible?View.VISIBLE:View.GONE);
		
	}
	
	private void refreshData(){
		
		mModel.refreshData(actionType, new OnOAHttpTaskListener(){

			@Override
			public void OnStart() {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				List<List<Topic>> topicLists = (List<List<Topic>>)param.obj;
				// A custom list with 0 or 1 entries counts as having no custom topics.
				boolean noCustomTopic = topicLists.get(1).size()<=1;
				if(noCustomTopic&&actionType==ACTION_TYPE_CHOOSE){
					// In choose mode, the custom page is dropped entirely when there are no custom
					// topics.
					mFragmentList.remove(mCustomTopicFragment);
				}
					
				
				//选择模式下没有自定义分类时，不显示分类菜单
				boolean showMenu = actionType==ACTION_TYPE_EDIT || ( actionType==ACTION_TYPE_CHOOSE&&!noCustomTopic );
				
				//组织群不显示系统分类
				if(FuncUtil.isGroupTeamOfCurrentTeam()) {
					// This leaves only the custom page, or none if it was already removed above.
					mFragmentList.remove(mSysTopicFragment);
					showMenu = false;
				}		
								
				// The adapter is built after the removals, so its count matches the remaining
				// pages.
				mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(mAdapter);
				
				// These two conditions mirror the removals above, so data goes only to fragments
				// still in the pager.
				if(!FuncUtil.isGroupTeamOfCurrentTeam()) mSysTopicFragment.setData(topicLists.get(0));
				
				if(!(noCustomTopic &&actionType==ACTION_TYPE_CHOOSE)) mCustomTopicFragment.setData(topicLists.get(1));
				menuLayout.setVisibility(showMenu?View.VISIBLE:View.GONE);
				splitline.setVisibility(showMenu?View.VISIBLE:View.GONE);
					
				boolean foundTopic = true;
				// With a default topic id, the system list is searched; for example, an id of 7
				// absent from it opens the custom page. Without one, edit mode or choose mode with
				// custom topics opens the custom page.
				if(TopicFragment.checkTopicId>0){
					foundTopic = false;
					for(Topic topic : topicLists.get(0)){
						if(topic.id==TopicFragment.checkTopicId){
							foundTopic = true;
							break;
						}
					}					
					if(!foundTopic) setCurrentItem(mcustomIndex);
				}else if(( actionType==ACTION_TYPE_CHOOSE&&!noCustomTopic )||actionType==ACTION_TYPE_EDIT)setCurrentItem(mcustomIndex);
			
				mProgressBar.setVisibility(View.GONE);
			}
			
		});
	}
	
	private void setCurrentItem(int index){
		// Animates to the page and restyles the buttons; any index other than mcustomIndex is
		// styled as the system page.
		mViewPager.setCurrentItem(index,true);
		setBtnStyle(index!=mcustomIndex);
	}
	

	
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{
        
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public Fragment getItem(int index) {
			return mFragmentList.get(index);
		}		
	}
	
	private class OnSwitchClickListener implements View.OnClickListener {  
        /**
         * The constructor always replaces this default.
         */
        int index = mcustomIndex;  
  
        public OnSwitchClickListener(int i) {  
            index = i;  
        }  
  
        @Override  
        public void onClick(View v) {  
        	
        	setCurrentItem(index);  
        }  
    }  
		
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
  
        public void onPageScrolled(int index, float arg1, int arg2) {  
  
        }  
  
        public void onPageScrollStateChanged(int arg0) {  
  
        }  
  
        public void onPageSelected(int index) {  
             
            // Keeps the button style in step with swipes as well as button clicks.
            setBtnStyle(index!=mcustomIndex);
        }  
    }  
	
	private View.OnClickListener myOnAddClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			MultifunDialog dialog = MultifunDialog.getInstance(SelectTopicActivity.this);
			// The confirmed text goes out as "value" with isedit false, through onActivityResult
			// with REQUESTCODE_FOR_MESSAGE_DIALOG, so it follows the same path as a returned
			// result.
			dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener(){
				@Override
				public void OnComfirm(MultifunDialog multifungdialog, String text,String subText) {
					multifungdialog.dismiss();
					Intent data = new Intent();
					data.putExtra("value", text);
					data.putExtra("isedit", false);
					onActivityResult(Constants.REQUESTCODE_FOR_MESSAGE_DIALOG, RESULT_OK, data);
				}			
			});
			dialog.showTextDialog("添加发帖分类");
			// Caps the new topic name at 6 characters.
			dialog.setMaxLength(6);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK are ignored; every OK result goes to the custom fragment,
		// whatever its request code.
		if(resultCode != RESULT_OK)return;
		mCustomTopicFragment.onActivityResult(requestCode, resultCode, data);
	}

}
