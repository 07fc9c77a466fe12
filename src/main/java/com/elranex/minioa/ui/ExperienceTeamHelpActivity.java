/*
 * Help screen showing a fixed text in which one keyword is a larger clickable span. Tapping it
 * opens ClientTeamListActivity for a result. The team id that comes back is passed on as this
 * screen's result, and the screen closes with a fade-out.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;

public class ExperienceTeamHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experienceteamhelp);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		iniView();
	}
	
	private void iniView()
	{
		TextView view_head_title = (TextView)this.findViewById(R.id.view_head_title);
		view_head_title.setText("掌上客服-说明");
		
		TextView helpTextView = (TextView)this.findViewById(R.id.help);
		helpTextView.setText(getHelp());
		// Without LinkMovementMethod, taps on the ClickableSpan would not be delivered.
		helpTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * A tid of -1 opens the team list; any other value is returned to the caller at once.
	 */
	class ClickGo extends ClickableSpan 
	{
		int tid=0;
		public ClickGo(int _tid)
		{
			tid = _tid;
		}
		@Override
		public void onClick(View textView) 
		{
			if(tid == -1)
			{
				Intent intent = new Intent(ExperienceTeamHelpActivity.this, ClientTeamListActivity.class);
				startActivityForResult(intent, Constants.REQUESTCODE_FOR_CLIENT_TEAM_LIST);
			}
			else
			{
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		
		@Override 
		public void updateDrawState(TextPaint ds) 
		{
			// Keeps the link colour but drops the underline.
			ds.setColor(ds.linkColor); 
	        ds.setUnderlineText(false);
		}
	}
	
	private SpannableString getHelp()
	{
		String help = 
				"\n\n"+
				
				"\t\t\t\t"+
				"如果您是任我行或管家婆客户，\n"+
				"\t\t\t\t\t\t"+
				"欢迎使用掌上客服     进入"+"\n\n"+
				
				
				"\t\t\t\t"+
				"提醒：微管有PC端，下载地址 www.pc-client.example\n"+
				"\t\t\t\t"+
				"1、和手机端完全同步\n"+
				"\t\t\t\t"+
				"2、可以直接截屏电脑，方便传图\n";
				
				
		SpannableString ss = new SpannableString(help);
		String keyGroup ="进入";
		int OldPos=0;
		// Runs once; indexOf starts at OldPos, so extra passes would mark later occurrences, and
		// the span covers Pos to Pos + 2 for this two-character keyword.
		for( int i = 0;i<1;i++)
		{
			int Pos = help.indexOf(keyGroup,OldPos);
			OldPos = Pos + keyGroup.length();
			ss.setSpan(new AbsoluteSizeSpan(17,true), Pos, OldPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ClickGo(-1)  , Pos, OldPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return ss;
	}

	@Override
	public void finish() 
	{
		super.finish();
		overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled returns are ignored, and data is read only when the result is OK.
		if(resultCode != RESULT_OK)
			return;
		if(requestCode == Constants.REQUESTCODE_FOR_CLIENT_TEAM_LIST){
			int tid =  data.getIntExtra("tid", 0);
			Intent intent = new Intent();
			intent.putExtra("tid", tid);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	
	
}
