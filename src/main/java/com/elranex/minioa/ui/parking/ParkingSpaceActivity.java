/*
 * Shows the parking menu, whose entries depend on counts fetched from the server. onCreate wires
 * the header, then loadData requests the parking summary. A successful reply fills the four
 * counter fields, and the menu is rebuilt from them. Returning with RESULT_OK from the find-space
 * screen stores the returned occupy value and fetches the summary again. That refetch rebuilds the
 * menu with the new count.
 */
package com.elranex.minioa.ui.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.SetItemBaseActivity;
import com.elranex.minioa.util.StringUtils;

public class ParkingSpaceActivity extends SetItemBaseActivity
{
	/**
	 * Container for the menu rows; it is cleared and refilled on every successful load.
	 */
	private LinearLayout mListView1 = null;
	private TextView view_head_title;

	
	/**
	 * Summary values written by loadData's run() and read when the menu rows are built; each
	 * starts at zero until the first successful reply.
	 */
	private int  mParkingSpaceFreeCount =0;
	private int mParkingSpaceCode=0;
	private int mParkingSpaceOccupy=0;
	private String mParkingSpaceOccupyNumber = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_space);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		// The list is not filled here; it is only built once loadData reports success.
		iniView();
		
		loadData();
	}

	private void iniView()
	{
		mListView1 = (LinearLayout)findView(R.id.list1);
		view_head_title = (TextView)findViewById(R.id.view_head_title);
		view_head_title.setText("停车");
		
	}

	/**
	 * Rebuilds the menu from the current field values. Clearing first keeps repeated loads from
	 * stacking duplicate rows. The last row's divider is hidden so no separator trails the list.
	 */
	private void addChild1View()
	{
		mListView1.removeAllViews();
		
	
		addParkingLayout();

		// If no rows were added, the container is hidden rather than shown empty.
		if (mListView1.getChildCount() > 0)
		{
			mListView1.getChildAt(mListView1.getChildCount() - 1).findViewById(R.id.line)
					.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
		} else
		{
			mListView1.setVisibility(View.GONE);
		}
	}

	private void addParkingLayout()
	{

		
		// The share entry only appears when the server reported a parking code above zero. That
		// code is passed on to the share screen.
		if(mParkingSpaceCode>0)
		{
			LinearLayout layout1 = createItemView(
					"贡献车位", 
					R.drawable.parkingshare, 
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							Intent intent = new Intent(ParkingSpaceActivity.this,ShareParkingSpaceActivity.class);
							intent.putExtra("code", mParkingSpaceCode);
							startActivity(intent);
						};
					});
			mListView1.addView(layout1);
		}
		
		// The free count is appended in parentheses only when positive. For example, 3 free spaces
		// add "(3)" to the title, while 0 adds nothing.
		LinearLayout layout2 = createItemView(
				"找车位"+(mParkingSpaceFreeCount>0?"("+mParkingSpaceFreeCount+")":""), 
				R.drawable.parkingfind, 
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent = new Intent(ParkingSpaceActivity.this,ParkingActivity.class);
						// The current occupy value goes to the find screen, which can hand back an
						// updated one through onActivityResult.
						intent.putExtra("occupy", mParkingSpaceOccupy);
						
						startActivityForResult(intent,Constants.REQUEST_CODE_PARKING);
					};
				});
		mListView1.addView(layout2);
		
		
		LinearLayout layout3 = createItemView(
				"贡献排行榜", 
				R.drawable.parkingorder, 
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent = new Intent(ParkingSpaceActivity.this,ShareParkingOrderActivity.class);
						startActivity(intent);
					};
				});
		mListView1.addView(layout3);
		
		LinearLayout layout4 = createItemView(
				"车位管理", 
				R.drawable.parkingmanager, 
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent = new Intent(ParkingSpaceActivity.this,ManagerParkingSpaceActivity.class);
						startActivity(intent);
					};
				});
		mListView1.addView(layout4);
		
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results leave the fields untouched and skip the reload.
		if (resultCode != Activity.RESULT_OK)
			return;

		if (Constants.REQUEST_CODE_PARKING == requestCode)
		{
			// If the extra is missing, the existing value is kept as the default.
			mParkingSpaceOccupy = data.getIntExtra("occupy", mParkingSpaceOccupy);
			// Reloads so the free count and rows reflect the change.
			loadData();
		}
		
	}


	
	private void loadData()
	{
		new OAHttpTask()
		{

			@Override
			protected void onPreExecute()
			{
				
			}

			@Override
			public OAHttpTaskParam run()
			{
				// A null reply or a non-empty "error" string each yield an error param. Only a
				// clean reply updates the four fields.
				JSON json = MiniOAAPI.startRequest("grasp/parkingcountinfo", new RequestParams());
				if(json == null)
				{
					return OAHttpTaskParam.CreateErrorParam("获取空闲车位失败");
				}
				else
				{
                    String error = json.getString("error");
					if(!StringUtils.IsNullOrEmpty(error)){
						return OAHttpTaskParam.CreateErrorParam(error);
					}
					else{
						mParkingSpaceFreeCount = json.getInt("freecount");
						mParkingSpaceCode = json.getInt("parkingcode");
						mParkingSpaceOccupy = json.getInt("occupy");
						mParkingSpaceOccupyNumber = json.getString("occupynumber");
					}
					
				}
				return new OAHttpTaskParam();
			}
			
			protected void onPostExecute(Object track) 
			{
				OAHttpTaskParam param = (OAHttpTaskParam)track;
				// On error the menu is left as it was, so nothing is rebuilt from stale or partial
				// values.
				if (param.code == OnOAHttpTaskListener.STATE_ERROR)
					return;
			
				addChild1View();
				
			}
		}.exec();
	}

	
}
