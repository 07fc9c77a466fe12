/*
 * Shows the logged-in member's favorited statuses inside the shared info layout. onCreate wires
 * the header back button and title, builds a FavoritesListLinerlayout, adds it to the container
 * and starts loading. The nested list class supplies two hooks to its StatusListLinerlayout base:
 * the request to make, and where the status entries sit in the reply. The cache flag is set after
 * the list is attached and before loadData runs.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

import java.util.List;

public class FavoritesActivity extends BaseActivity {
	private LinearLayout favoritesLinearLayout;

	private ImageView view_header_back_1;
	private TextView view_head_title;
	private FavoritesListLinerlayout favoritesListLinerlayout;
	public class FavoritesListLinerlayout extends StatusListLinerlayout {

		public FavoritesListLinerlayout(Context context, int fromflag) {
			super(context, fromflag);

		}

		@Override
		protected List<JSON> getStatusesJson(JSON json) {

			// The favorites reply keeps its status entries under the "list" key.
			return json.getList("list");
		}

		@Override
		protected JSON invokeMethod() {
			// Requests the page held in the inherited page field for the current login user's
			// MemberID; the last argument is always an empty string.
			return MiniOAAPI.GetStatuses_FavoriteDataList(
					getUsersInfoUtil().getLoginUser().MemberID, page, "");
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		favoritesLinearLayout = (LinearLayout) findViewById(R.id.infoLinearLayout);
		view_head_title = (TextView) findViewById(R.id.view_head_title);
		view_header_back_1 = (ImageView) findViewById(R.id.view_header_back_1);
		view_header_back_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back reports RESULT_OK with an empty Intent before finishing, so a caller
				// waiting for a result sees success with no extras.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		
		view_head_title.setText("我的收藏");
		favoritesListLinerlayout = new FavoritesListLinerlayout(this, 0);
		favoritesLinearLayout.addView(favoritesListLinerlayout);
		// Set before loadData so the flag is already in effect for this first load.
		favoritesListLinerlayout.isLoadFromCache = true;
		favoritesListLinerlayout.loadData();
		addGestureExit();
	}

	
}
