/*
 * Shows a scrollable notice text. Whenever the screen closes, it reports RESULT_OK with an empty
 * intent and fades out.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.elranex.minioa.R;

public class WriteWeiboTipActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writeweibotip);
		initSystemBar(findViewById(R.id.view_header_mainlayout));	
		iniView();
	}
	private void iniView()
	{
		((TextView)findViewById(R.id.view_head_title)).setText("说明");	
		
		TextView helpView = (TextView)findViewById(R.id.help);
		helpView.setText(getHelp());
		// Lets the TextView scroll by itself when the text is taller than the view.
		helpView.setMovementMethod(new ScrollingMovementMethod()); 
		
	}
	@Override
	public void finish() {
		// Setting the result here means any path that ends through finish returns RESULT_OK. The
		// fade-out transition is applied right after super.finish.
		setResult(RESULT_OK,new Intent());
		super.finish();
		overridePendingTransition(0, R.anim.fade_out);
	}
   /**
    * Builds the notice from fixed lines, indented with tabs, with blank lines between sections.
    */
   private String getHelp()
	{			
		StringBuilder  sb = new StringBuilder();
		sb.append("\t\t【星河代理商-微管群备案制度】 \n\n");
		
		sb.append("\t\t1、星河所有代理商，必须建立一个自用微管群，这个群号在星河集团总部备案 \n");
		sb.append("\t\t2、只有在备案代理商微管群中的成员（或星河集团群成员），才有权使用本功能\n\n");
        sb.append("\t\t警告：你不符合条件2），请速自查处理,\n");
		sb.append("\t\t否则下次可能无权使用此功能\n");
		return  sb.toString();
	}
}
