/*
 * Lets the user browse inbox and sent text messages in two swipeable tabs, then copy chosen
 * messages to the server as notes or delete them from the device. Outside choose mode, a tap on a
 * message asks to copy just that message. A long press puts both tabs into choose mode and slides
 * up a menu with delete, copy and cancel actions. Each confirmation creates a GraspAlertDialog
 * held in a field, and the background task it starts reuses that dialog for progress and result. A
 * successful copy marks the activity as changed, so finish reports RESULT_OK to the caller.
 */
package com.elranex.minioa.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.prd.sweetalertdialog.OptAnimationLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.SmsItem;
import com.elranex.minioa.fragment.SmsFragment;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.TableHostBar;
import com.elranex.minioa.widget.TableHostTagView;

import java.util.ArrayList;
import java.util.List;

public class SmsActivity extends BaseActivity2 
{
	private View mBackBtn;
	 private View mDelBtn;
	 private View mToJishiBtn;
	 private View mCancelBtn;
	private TableHostBar mTableHostBar;
	private SmsFragment mInBoxSmsFragment;
	private SmsFragment mSendSmsFragment;
	private ViewPagerAdapter mViewPagerAdapter;
	private ViewPager mViewPager;
	private View mMenuLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		iniView();
	}
	private void iniView()
	{
		setTitleText("复制为日记");
		mBackBtn=getTitleBar().getBackBtn();
		// The tab bar is built in code and inserted as the first child of the root layout, above
		// the pager. Tab indexes equal pager page indexes: 0 for inbox, 1 for sent.
		mTableHostBar=new TableHostBar(this);
		 try
		 {
			 mTableHostBar.addTag(0,"收信箱"); 
			 mTableHostBar.addTag(1,"发信箱");
		} 
		 catch (Exception e)
		{
		}
		// Tab and pager keep each other in step: a tab check moves the pager without animation,
		// and onPageSelected below checks the matching tab.
		mTableHostBar.setOnCheckChangedListener(new TableHostTagView.OnCheckChangedListener() 
		{
			@Override
			public void OnCheckChanged(int index, boolean check)
			{
				mViewPager.setCurrentItem(index, false);
			}
		});
	   	mTableHostBar.setChecked(0);
	   	((LinearLayout)findView(R.id.activity_sms)).addView(mTableHostBar.getView(),0);
	   	
		mViewPager=(ViewPager)findView(R.id.pager);
		
		// The click listener is bound to its own fragment so it reads the tapped message from the
		// right list. The long-click listener carries no fragment because it switches both tabs at
		// once.
		mInBoxSmsFragment=new SmsFragment();
		mInBoxSmsFragment.setOnItemListener(new OnMyOnItemClickListener(mInBoxSmsFragment));
		mInBoxSmsFragment.setOnItemLongClickListener(new OnMyItemLongClickListener());
		mInBoxSmsFragment.setSmsTYpe(SmsFragment.TYPE_INBOX);
		 
		
		mSendSmsFragment=new SmsFragment();
		mSendSmsFragment.setOnItemListener(new OnMyOnItemClickListener(mSendSmsFragment));
		mSendSmsFragment.setOnItemLongClickListener(new OnMyItemLongClickListener());
		mSendSmsFragment.setSmsTYpe(SmsFragment.TYPE_SEND);
		
		mViewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int arg0)
			{
			   mTableHostBar.setChecked(arg0);
			}
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) 
			{
				
			}
		});
		
		// Loaded once and reused each time the menu slides in or out.
		mShowAni=OptAnimationLoader.loadAnimation(this,R.anim.downtoup);
		mHideAni=OptAnimationLoader.loadAnimation(this,R.anim.outdowntodown);
		mMenuLayout=findView(R.id.menulayout);
		mDelBtn=findView(mMenuLayout, R.id.del);
		mDelBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// The count is summed over both tabs because choose mode spans them, and the user
				// may have picked messages in each.
				if(mInBoxSmsFragment.getChooseCount()+mSendSmsFragment.getChooseCount()==0)
				{
					UIHelper.ToastMessage(SmsActivity.this, "所选短信数为0");
					return;
				}
				onDelConfirm();
			}
		});
		mToJishiBtn=findView(mMenuLayout,R.id.jishi);
		mToJishiBtn.setOnClickListener(new View.OnClickListener()
		{ 
			@Override
			public void onClick(View v)
			{
				if(mInBoxSmsFragment.getChooseCount()+mSendSmsFragment.getChooseCount()==0)
				{
					UIHelper.ToastMessage(SmsActivity.this, "所选短信数为0");
					return;
				}
				// Chosen messages are gathered inbox first, then sent, into a fresh list that the
				// confirmation dialog keeps until the user answers.
				List<SmsItem> data=new ArrayList<SmsItem>();
				data.addAll(mInBoxSmsFragment.getChooseData());
				data.addAll(mSendSmsFragment.getChooseData());

				onJishiConfirm(data);
			}
		});
		mCancelBtn=findView(mMenuLayout,R.id.cancel);
		mCancelBtn.setOnClickListener(onCancelListener);
	}
	private View.OnClickListener onCancelListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switchStyle(false);
		}
	};
	private void showMenuLayout()
	{
	 	// The visibility check makes repeated calls a no-op, so a second long press does not
	 	// restart the slide-in animation.
	 	if(mMenuLayout.getVisibility()==View.VISIBLE) return;
        mMenuLayout.clearAnimation();
        mMenuLayout.setAnimation(mShowAni);
        mShowAni.start();
        mMenuLayout.setVisibility(View.VISIBLE);
	}
	private void hideMenuLayout()
	{
		// Returning early when already gone keeps the slide-out from replaying when choose mode is
		// left twice in a row.
		if(mMenuLayout.getVisibility()==View.GONE) return;
		
		mMenuLayout.clearAnimation();
		mMenuLayout.setAnimation(mHideAni);
		mHideAni.start();
		mMenuLayout.setVisibility(View.GONE);
	}
	/**
	 * Set by onDelConfirm and onJishiConfirm and then used by the task each one starts, so onDel
	 * and onSave must only run after a confirmation has created it.
	 */
	GraspAlertDialog mGraspAlertDialog;
	private void onDelConfirm()
	{
		mGraspAlertDialog=new GraspAlertDialog(this);
		mGraspAlertDialog.showWaringDialog("删除短信", "删除后不能找回？",new SweetAlertDialog.OnSweetClickListener()
		{
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) 
			{
				onDel();
			}
		});
	}
	/**
	 * Deletes every chosen message from both tabs off the main thread. Each row is addressed by
	 * its conversation URI plus an _id filter, so a message needs both id and thread_id. An error
	 * is reported when no row is deleted.
	 */
	private void onDel()
	{
		new OAHttpTask()
		{
			@Override
			public OAHttpTaskParam run()
			{
				
			  	List<SmsItem> data=new ArrayList<SmsItem>();
				data.addAll(mInBoxSmsFragment.getChooseData());
				data.addAll(mSendSmsFragment.getChooseData());
				
				ContentResolver resolver=getContentResolver();
				int deleted=0;
				for(SmsItem smsItem:data)
				{
					// Deleted counts are summed across rows, so partial success still counts as
					// success.
					String smsid = smsItem.id;
					String threadId = smsItem.thread_id;
					
					Uri uri=Uri.parse("content://sms/conversations/"+threadId);
					deleted+=resolver.delete(uri,"_id="+smsid,null);
				}
				// Only a total of zero yields an error; e.g. three chosen messages with one
				// deleted reports success.
				if(deleted==0)
				{
					return OAHttpTaskParam.CreateErrorParam("删除失败");
				}
				return new OAHttpTaskParam();
			}
			@Override
			protected void onPreExecute() 
			{
				mGraspAlertDialog.showProgressDialog("正在删除...");
			}
			
			@Override
			protected void onPostExecute(Object result)
			{
				OAHttpTaskParam param=(OAHttpTaskParam)result;
				if(param.code==OnOAHttpTaskListener.STATE_ERROR)
				{
					mGraspAlertDialog.showSuccessDialog(param.error);
					return;
				}
				mGraspAlertDialog.showSuccessDialog("删除成功");
				// Both lists are reloaded and choose mode is left only on success, so after a
				// failure the choices stay selected for another try.
				mInBoxSmsFragment.refresh();
				mSendSmsFragment.refresh();
				switchStyle(false);
			}   
		}.exec();
	}
	private void onJishiConfirm(final List<SmsItem> data)
	{
		// The menu path uses a plural prompt; the single-tap path calls the two-argument form with
		// its own text.
		this.onJishiConfirm(data,"确定将选择的短信复制为记事？");
	}
	private void onJishiConfirm(final List<SmsItem> data,String msg)
	{
		mGraspAlertDialog=new GraspAlertDialog(this);
		mGraspAlertDialog.showWaringDialog("复制为记事", msg,new SweetAlertDialog.OnSweetClickListener()
		{
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) 
			{
				onSave(data);
			}
		});
	}
	/**
	 * Ids of messages already sent to the server during this activity's life. onSave skips them,
	 * so a retry after a partial failure does not create duplicate notes.
	 */
	private List<String> mSaveList=new ArrayList<String>();
	private void onSave(final List<SmsItem> data)
	{
		new OAHttpTask() 
		{
			private int c=0;
			@Override
			public OAHttpTaskParam run() 
			{
				// The loop stops at the first failed insert and returns its error, but messages
				// before it are already saved and recorded. E.g. with five chosen and the third
				// failing, two notes exist and a retry sends only the last three.
				final int uid = getUsersInfoUtil().getUserInfo().uid;
				for(SmsItem simsItem:data)
				{
					if(mSaveList.indexOf(simsItem.id)>=0)
					{
						continue;
					}
					// The title is the contact name, or the address when the name is null or
					// empty, in brackets and followed by the message body. The date is the message
					// date in short form.
					String title=StringUtils.IsNullOrEmpty(simsItem.name)?simsItem.address:simsItem.name;
					title="【"+title+"】 "+simsItem.content;
					String date=DateUtil.toShortDateString(simsItem.date);
					String tag="";
					JSON jsoninsert=MiniOAAPI.insertnote(uid, title, date, tag,0,0,"");
					// A null reply is treated as a connection failure; a reply with a non-empty
					// error field passes that text on to the dialog.
					if(jsoninsert==null)
					{
						return OAHttpTaskParam.CreateErrorParam("网络连接失败");
					}
					String error=jsoninsert.getString("error");
					if(!StringUtils.IsNullOrEmpty(error))
					{
						return OAHttpTaskParam.CreateErrorParam(error);
					}
					c++;
					// Each successful insert is recorded both in memory and through
					// DbHelper.smscopied before the next message is tried.
					mSaveList.add(simsItem.id);
					DbHelper.smscopied(SmsActivity.this,simsItem.id);
				}
				
				return new OAHttpTaskParam();
			}
			@Override
			protected void onPreExecute() 
			{
				mGraspAlertDialog.showProgressDialog("正在保存...");
			}
			@Override
			protected void onPostExecute(Object result)
			{
				OAHttpTaskParam param=(OAHttpTaskParam)result;
				if(param.code==OnOAHttpTaskListener.STATE_ERROR)
				{
					mGraspAlertDialog.showSuccessDialog(param.error);
				}
				else
				{
					mGraspAlertDialog.showSuccessDialog("保存成功");
					// Set only on success and never cleared, so one good save makes finish return
					// RESULT_OK even if later saves fail.
					isChange=true;
					switchStyle(false);
				}
			}
		}.exec();
	}
	private boolean isChange=false;
	@Override
	public void finish()
	{
		if(isChange) setResult(RESULT_OK, new Intent());
		super.finish();
	}
	private void switchStyle(boolean flag)
	{
		// Entering choose mode only shows the menu, because the long-click listener sets the
		// fragments' choose state itself. Leaving it hides the menu, drops all choices and turns
		// choose state off in both tabs.
		if(flag)
		{
			showMenuLayout();
		}
		else
		{
			hideMenuLayout();
			mInBoxSmsFragment.clearChoose();
			mSendSmsFragment.clearChoose();
			mInBoxSmsFragment.setChooseState(flag);
			mSendSmsFragment.setChooseState(flag);
		}
	}
	private View.OnClickListener OnSaveListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
			
			if(mInBoxSmsFragment.getChooseCount()+mSendSmsFragment.getChooseCount()==0)
			{
				UIHelper.ToastMessage(SmsActivity.this, "所选短信数不能为0");
				return;
			}
		}
	};
	
	private Animation mHideAni;
	private Animation mShowAni;
	private class ViewPagerAdapter extends FragmentPagerAdapter 
	{
		public ViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0)
		{
			// Hands out the two fragments built in iniView instead of creating new ones. Positions
			// other than 0 and 1 lie outside getCount and give null.
			if(arg0==0)
			{
				return mInBoxSmsFragment;
			}
			else if(arg0==1)
			{
				return mSendSmsFragment;
			}
			return null;
		}
		@Override
		public int getCount()
		{
			return 2;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Back first leaves choose mode instead of closing the screen. Only the sent tab's state
		// is checked, which works because the long-click listener and switchStyle(false) always
		// set both tabs together.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mSendSmsFragment.getChooseState()) 
			{
				switchStyle(false);
		        return true;
		    }
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private class OnMyOnItemClickListener implements AdapterView.OnItemClickListener
	{
		private SmsFragment frgemnt;
		public OnMyOnItemClickListener(SmsFragment frgemnt)
		{
			this.frgemnt=frgemnt;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			// In choose mode a tap does nothing here. Otherwise the message at position arg2 of
			// this listener's fragment is offered for copying on its own.
			if(!frgemnt.getChooseState())
			{
				List<SmsItem> mdata	=new ArrayList<SmsItem>();
				mdata.add(frgemnt.getSms(arg2));
				onJishiConfirm(mdata, "确定将该短信复制为记事？");
			}
		}
		
	}
	private class OnMyItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			// Both tabs enter choose mode whichever tab was long-pressed; returning true consumes
			// the event so no click follows.
			mInBoxSmsFragment.setChooseState(true);
			mSendSmsFragment.setChooseState(true);
			switchStyle(true);
			return true;
		}

		
	}
}
