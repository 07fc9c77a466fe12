/*
 * Builds a menu screen of two rows, each inflated from simple_list_item_1 with its own title and
 * icon and added to the ll_grasp container. initData must run before initView because initView
 * inflates with mInflater. Each row's listener encrypts the current member's mid with
 * StringUtils.encryptMid and opens a web page in the browser with that value appended. If
 * encryption throws, the stack trace is printed and an empty string is appended instead.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.Account.ProjectAccountActivity;
import com.elranex.minioa.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 掌上定制
 */
public class GraspMenuActivity extends BaseActivity2 {
	private Context mContext;
	private LinearLayout mGraspList;
	private LayoutInflater mInflater;
	private LinearLayout linearLayoutAccount;
	private LinearLayout linearLayoutService;
	private LinearLayout linearLayoutOrder;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grasp_menu);
		initData();
		initView();
	}

	private void initData() {
		mContext = this;
		mInflater = LayoutInflater.from(this);
	}

	private void initView() {
		setTitleText("自用定制");
		// Rows below are inflated with a null parent and attachToRoot false, then attached to this
		// container with addView.
		mGraspList=(LinearLayout)findView(R.id.ll_grasp);
		
		//排名
		linearLayoutOrder=(LinearLayout) mInflater.inflate(
				R.layout.simple_list_item_1, null, false); 
		TextView txtTitle = (TextView) linearLayoutOrder.findViewById(R.id.item_title);
		txtTitle.setText("排  名");
		ImageView imageView=(ImageView)linearLayoutOrder.findViewById(R.id.item_icon);
		// The icon view is made visible and the picture is set as its background.
		imageView.setVisibility(View.VISIBLE);
		imageView.setBackgroundResource(R.drawable.rwxorder);
		linearLayoutOrder.setOnClickListener(new OnClickListenerOrder());
		mGraspList.addView(linearLayoutOrder);
		
		//客户服务
		linearLayoutService=(LinearLayout) mInflater.inflate(
				R.layout.simple_list_item_1, null, false); 
		TextView txtTitle1 = (TextView) linearLayoutService.findViewById(R.id.item_title);
		txtTitle1.setText("掌上客服");
		ImageView imageView1=(ImageView)linearLayoutService.findViewById(R.id.item_icon);
		imageView1.setVisibility(View.VISIBLE);
		imageView1.setBackgroundResource(R.drawable.service);
		linearLayoutService.setOnClickListener(new OnClickListenerService());
		mGraspList.addView(linearLayoutService);
		

	}
	
	
	class OnClickListenerOrder implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// mid starts empty so that a failed encryption still opens the page, with nothing
			// after the path.
			String mid = "";
			try {
				mid = StringUtils.encryptMid(getUsersInfoUtil().getMember().mid);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			UIHelper.openBrowser(mContext,"http://add.oa-service.example/b2b/stat/"+mid);
		}

	}
	class OnClickListenerService implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same fallback as the ranking row; here the value goes into the "p" query parameter.
			String mid = "";
			try {
				mid = StringUtils.encryptMid(getUsersInfoUtil().getMember().mid);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			UIHelper.openBrowser(mContext,"http://add.oa-service.example/kf/report?p="+mid);
		}

	}
	
	private class OnClickListenerAccount implements android.view.View.OnClickListener {

		
		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext,ProjectAccountActivity.class));
		}
	 
	}
}
