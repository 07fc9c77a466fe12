/*
 * Lets the user pick members to @-mention in a FilterMemberLineLayout set up from intent extras,
 * then returns them as an "@name " string plus the member list. Picked entries with a negative mid
 * are pending members keyed by a uid in extraTag; on save they are looked up in the local member
 * database and placed at the front. When mIsGetLastAtMember is set, the regular picks are also
 * saved to the server as the last-used @ list. With MaxNum 1, picking one member saves at once.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.net.OATask;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.member.FilterMemberLineLayout;
import com.elranex.minioa.widget.member.SelectMemberLinelayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要@的成员
 * */
public class AtActivity extends BaseActivity
{
	private FrameLayout contentLinerLayout;
	protected SelectMemberLinelayout memberLinelayout;
	
	private TextView atTitleTV;	
	private TextView atOkButton;
	private FilterMemberLineLayout mFilterMemberLineLayout;
	private int mTid;
	private int mMid;
	private List<Member> mSelectedMemberList;
	/**
	 * Limit passed to the layout; with 1, a single pick triggers onSave from the change listener.
	 */
	private int mMaxNum = 0;
	private String mLattersTip = "@";
	/**是否获取上一次使用@的人员*/
	private boolean mIsGetLastAtMember = true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		// initView reads these fields when setting up the layout, so initData must run first.
		initData();
		initView();
		addGestureExit();
	}
	
	
	private void initData()
	{
		mMaxNum = getIntent().getIntExtra("MaxNum", 0);
		mSelectedMemberList = (List<Member>)getIntent().getSerializableExtra("SelectedMembers");
		// Without extras, tid and mid fall back to the current team and member.
		mTid = getIntent().getIntExtra("tid", getUsersInfoUtil().getTeam().tid);
		mMid = getIntent().getIntExtra("mid", getUsersInfoUtil().getMember().mid); 
		mIsGetLastAtMember = getIntent().getBooleanExtra("lastmember", true);
	}
	 
	private void initView()
	{
		atOkButton=(TextView)findViewById(R.id.view_head_btn);
		atOkButton.setVisibility(View.VISIBLE);
		atOkButton.setText("确定");
		atOkButton.setOnClickListener(new OnClickListenerOk());
		
		atTitleTV =(TextView)findViewById(R.id.view_head_title);
		String title=getIntent().getStringExtra("title");
		if (!StringUtils.IsNullOrEmpty(title))
		{
			atTitleTV.setText(title);
		}
		else
		{
			atTitleTV.setVisibility(View.GONE);
		}
		contentLinerLayout=(FrameLayout)findViewById(R.id.contentLinerLayout);	
		
		int type =getIntent().getIntExtra("type", 0);
		String filterDid =getIntent().getStringExtra("dids");
		mFilterMemberLineLayout =new FilterMemberLineLayout(this);
		mFilterMemberLineLayout.setTid(mTid);
		mFilterMemberLineLayout.setMid(mMid);
		mFilterMemberLineLayout.setAtType(type);
		mFilterMemberLineLayout.setIsGetLastAtMember(mIsGetLastAtMember);
		mFilterMemberLineLayout.setMaxAtMemberCount(mMaxNum);
		mFilterMemberLineLayout.setOnAtMemberChangeListener(myOnAtMemberChangeListener);
		mFilterMemberLineLayout.setSelectedMembers(mSelectedMemberList);
		mFilterMemberLineLayout.setFilterDid(filterDid);
		contentLinerLayout.addView(mFilterMemberLineLayout);
	}
	
	
	class OnClickListenerOk implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			onSave();
		}
	}
	
	private void onSave()
	{
		List<Member>  ms= mFilterMemberLineLayout.getAtMember();
		ArrayList<Member> members=new ArrayList<Member>();
		
		List<String> uids=new ArrayList<String>();
		for (Member m : ms) {
			// A negative mid marks a pending member, whose extraTag carries the uid used in the
			// lookup below.
			if(m.mid < 0){ 
				uids.add(m.extraTag);
			}
			else{
				members.add(m);
			}			
		}
		// Saved before pending members are merged in, so only regular picks are stored as
		// last-used.
		saveAtMemberSyn(new ArrayList<Member>(members));
		
		//处理待办人员
		if (uids.size() >0)
		{
			String uid=StringUtils.join(",", uids);
			// The uids form an SQL fragment, e.g. "5" and "9" give " and uid in(5,9) ".
			List<Member>dbMembers=MemberDbHelper.selectMember(this, mFilterMemberLineLayout.getModel().getMid(), mFilterMemberLineLayout.getModel().getTid(),"" ," and uid in("+uid +") ");
			
			// Walking backwards while inserting at index 0 keeps the database order at the front;
			// entries already in members (by equals) are skipped.
			for (int i= dbMembers.size()-1;i>=0;i--) {
				Member m =dbMembers.get(i);
				if (!members.contains(m))
				{
					members.add(0, m);
				}
			}
		}
		
		String str="";
		
		for (Member member : members) {
			// Each name is followed by a space, e.g. two picks give "@A @B ".
			str+="@"+member.truename+" ";				
		}
		 
		Intent i = new Intent();
		i.putExtra("str", str); 
		i.putExtra("Members", members);
		setResult(RESULT_OK, i);
		finish();
	}
	
	
	private void saveAtMember(ArrayList<Member> members)
	{
		if ( members.size() ==0)
		{
			return ;
		}
		int tid= mTid;
		
		String s="";
		for (Member member : members) {
			// Entries with an extraTag are pending members and are left out of the stored list.
			if (member.extraTag != null) //待办人员
			{
				continue;
			}
			s += member.uid+",";
		}
		
		
		// Cuts the trailing comma, e.g. "3,7," becomes "3,7".
		s=s.substring(0, s.length() -1);
		MiniOAAPI.setAtMember(tid, s);
	}
	
	private void saveAtMemberSyn(ArrayList<Member> atList)
	{
		if (atList.size() ==0)
		{
			return;
		}
		// Nothing is stored when the caller asked not to use the last @ members.
		if (!mIsGetLastAtMember)
		{
			return;
		}
		// The server save is handed to an OATask, so onSave goes on without waiting for it.
		new OATask() {
			
			@Override
			public Object run() {
				saveAtMember(atList);
				return null;
			}
		}.exec();
	}
	
	private FilterMemberLineLayout.OnAtMemberChangeListener myOnAtMemberChangeListener = new FilterMemberLineLayout.OnAtMemberChangeListener() {
		@Override
		public void OnChange(List<Member> members) {
			int count = members.size();
			// The button shows the pick count, e.g. "确定(3)", or plain "确定" when nothing is picked.
			atOkButton.setText(count == 0 ? "确定" : ("确定(" + count+ ")"));
			
			if (count ==1 && mMaxNum ==1)
			{
				onSave();
			}			
		}
	};
}
