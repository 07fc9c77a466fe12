/*
 * Shows the static export-to-Word screen: it inflates the layout, sets up the system bar on the
 * header and sets the header title.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elranex.minioa.R;

/**
 * 导出到Word
 */
public class ExportWordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exportword);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		((TextView)findViewById(R.id.view_head_title)).setText("导出到Word");
	}
}
