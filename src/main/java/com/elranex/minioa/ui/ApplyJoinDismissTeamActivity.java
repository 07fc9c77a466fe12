/*
 * Lets a member who was automatically removed from a team apply to rejoin by first picking one of
 * three pledges. It reuses the parent activity's startup sequence, its teamInfo and message fields
 * and its join request, but replaces the parent's view setup, data filling and layout with its
 * own. Choosing a radio button copies the matching pledge text into message, and confirming sends
 * that text as the join message with an empty name and no dates.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.StringUtils;

/**
 * 被踢出后重新申请加群
 * 
 */
public class ApplyJoinDismissTeamActivity extends ApplyJoinTeamActivity
{
	private TextView tip1TV;
	private RadioGroup radioGruop;
	private RadioButton radioButton1,radioButton2,radioButton3;
	private TextView confirmBtn,cancelBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void iniView()
	{
		// The parent's iniView is not called, so teamInfo must be read from the "info" extra here;
		// iniData and the confirm button both depend on it.
		teamInfo = Serializer.DeserializeObject(getIntent().getStringExtra("info"));
		// The pledges are expected at indices 1 to 3 of this list, matching the indices returned
		// by getIndexByID; the string starts with the separator, so index 0 is not one of the
		// choices.
		checkMessageList = StringUtils.parseStringBySignToList("|在同事圈发个50元微信红包|为大家做一件好事|负责打扫本楼层卫生间一天", "\\|");
		
		tip1TV = (TextView) findViewById(R.id.tip1);
		radioGruop = (RadioGroup) findViewById(R.id.radiogruop);
		radioButton1 = (RadioButton) findViewById(R.id.tackapp_1);
		radioButton2 = (RadioButton) findViewById(R.id.tackapp_2);
		radioButton3 = (RadioButton) findViewById(R.id.tackapp_3);
		confirmBtn = (TextView) findViewById(R.id.btnconfirm);
		cancelBtn = (TextView) findViewById(R.id.btncancel);
		
		radioGruop.setOnCheckedChangeListener(myOnCheckedChangeListener);
		confirmBtn.setOnClickListener(OnConfirmClickListener);
		cancelBtn.setOnClickListener(OnCancelClickListener);
	}
	@Override
	protected void iniData()
	{
		int count = checkMessageList.size();
		// Each size check leaves a button's layout text in place when the list is too short, so a
		// short list cannot cause an index error.
		if(count > 1) radioButton1.setText(checkMessageList.get(1));
		if(count > 2) radioButton2.setText(checkMessageList.get(2));
		if(count > 3) radioButton3.setText(checkMessageList.get(3));
		
		String tip1 = "你因连续" + teamInfo.getInt("autodismissdays") + "天未登陆本群而被红牌踢出\n按本群规章，再加群你先承诺完成以下之一：";
		tip1TV.setText(tip1);
	}
	@Override
	protected void finishAnim()
	{
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);  
	}
	
	private RadioGroup.OnCheckedChangeListener myOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
		{
			// An unknown id gives -1 and fails the range check, so the previous message is kept.
			int index = getIndexByID(checkedId);
			if(index >= 0 && index < checkMessageList.size())
				message = checkMessageList.get(index);
		}
	};
	
	private View.OnClickListener OnConfirmClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// message stays null or empty until a radio button is chosen, so confirming without a
			// choice only shows a toast.
			if(StringUtils.IsNullOrEmpty(message)) 
				UIHelper.ToastMessage(ApplyJoinDismissTeamActivity.this, "亲，天下没有免费的午餐哦！");
			else
				join(teamInfo.getString("teamnumber"), "", null, null, message);
		}
	};
	
	private View.OnClickListener OnCancelClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	
	// 返回与单选按钮文字对应的checkMessageList下标
	private int getIndexByID(int checkedId)
	{
		switch (checkedId)
		{
		case R.id.tackapp_1:
			return 1;
		case R.id.tackapp_2:
			return 2;
		case R.id.tackapp_3:
			return 3;
		default:
			return -1;
		}
	}
	
	@Override
	protected int getContentViewSrouceID()
	{
		return R.layout.activity_applyjoindimissteam;
	}
}
