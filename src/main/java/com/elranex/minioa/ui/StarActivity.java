/*
 * Shows one page per entry of list in a ViewPager that appears endless: it reports 10000 pages and
 * maps each position onto one of twelve entries with a modulo. The activity opens on the entry
 * named by the "star" intent extra and keeps the header title in step with the selected page. Each
 * entry's layout is inflated lazily once and reused for every position that maps to it. On first
 * opening it also shows a full-screen guide overlay, remembered through DbHelper so it is not
 * shown again.
 */
package com.elranex.minioa.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class StarActivity extends BaseActivity {

	ViewPager viewPager;
	private ImageView view_header_back_1;
	private TextView view_head_title;
	LayoutInflater myFlater = null;
	PagerAdapterExt pagerAdapterExt;
	private String star;
	/**
	 * Order matters: an entry's index selects its resources in initLinear, and the start page and
	 * title are derived from positions modulo this array's length of 12.
	 */
	String[] list = { "牡羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎",
			"射手", "魔羯", "水瓶", "双鱼" };
	public Dialog gardDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star);
		this.initSystemBar(this.findViewById(R.id.view_header_mainlayout));

		myFlater = LayoutInflater.from(StarActivity.this);
		star = this.getIntent().getStringExtra("star");
		view_header_back_1 = (ImageView) this.findViewById(R.id.view_header_back_1);
		view_header_back_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StarActivity.this.finish();
			}
		});

		view_head_title = (TextView) this.findViewById(R.id.view_head_title);

		// One cache slot per entry, initially null, filled by instantiateItem the first time that
		// entry is shown.
		listView = new ArrayList<LinearLayout>();
		for (int i = 0; i < list.length; i++) {
			listView.add(null);
		}
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		pagerAdapterExt = new PagerAdapterExt();
		viewPager.setAdapter(pagerAdapterExt);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// The pager position is reduced modulo 12 to find the entry, so every page shows
				// its own entry's name.
				view_head_title.setText(list[arg0 % list.length]);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// If the extra is missing or matches no entry, h stays 0 and the pager opens on the first
		// entry.
		int h = 0;
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(star)) {
				h = i;
				break;
			}
		}
		// Starting at h plus 12 × 500 lands near the middle of the 10000 pages, so the user can
		// swipe thousands of pages either way. E.g. h = 3 gives 6003; 6003 % 12 = 3 selects the
		// same entry, leaving 6003 pages back and 3996 forward.
		int startItem = h + list.length * 500;
		viewPager.setCurrentItem(startItem, false);

		showGuideTipDialog();
	}

	List<LinearLayout> listView;

	/**
	 * Inflates a fresh item_star layout for an entry index from 0 to 11, not a pager position. The
	 * two name lines append fixed suffixes to the entry name, and the chain below picks that
	 * entry's image plus its title and content string resources.
	 */
	private LinearLayout initLinear(int position) {
		System.out.println("initLinear:" + position);
		LinearLayout starlayout = (LinearLayout) myFlater.inflate(R.layout.item_star, null, false);

		ImageView titleImage = (ImageView) starlayout.findViewById(R.id.titleImage);
		TextView title1 = (TextView) starlayout.findViewById(R.id.title1);
		TextView title2 = (TextView) starlayout.findViewById(R.id.title2);
		TextView name1 = (TextView) starlayout.findViewById(R.id.name1);
		TextView name2 = (TextView) starlayout.findViewById(R.id.name2);
		TextView content1 = (TextView) starlayout.findViewById(R.id.content1);
		TextView content2 = (TextView) starlayout.findViewById(R.id.content2);
		TextView content3 = (TextView) starlayout.findViewById(R.id.content3);
		TextView content4 = (TextView) starlayout.findViewById(R.id.content4);
		name1.setText(list[position] + "的同事");
		name2.setText(list[position] + "的老板");

		// Each branch tests one array entry exactly, so every index from 0 to 11 hits a branch; a
		// name outside the chain would leave the layout's default texts.
		if (list[position].equals("牡羊")) {
			titleImage.setImageResource(R.drawable.star1);
			title1.setText(R.string.muyang_title1);
			title2.setText(R.string.muyang_title2);

			content1.setText(R.string.muyang_content1);
			content2.setText(R.string.muyang_content2);
			content3.setText(R.string.muyang_content3);
			content4.setText(R.string.muyang_content4);
		} else if (list[position].equals("金牛")) {
			titleImage.setImageResource(R.drawable.star2);
			title1.setText(R.string.jingniu_title1);
			title2.setText(R.string.jingniu_title2);

			content1.setText(R.string.jingniu_content1);
			content2.setText(R.string.jingniu_content2);
			content3.setText(R.string.jingniu_content3);
			content4.setText(R.string.jingniu_content4);
		} else if (list[position].equals("双子")) {
			titleImage.setImageResource(R.drawable.star3);
			title1.setText(R.string.shuangzi_title1);
			title2.setText(R.string.shuangzi_title2);

			content1.setText(R.string.shuangzi_content1);
			content2.setText(R.string.shuangzi_content2);
			content3.setText(R.string.shuangzi_content3);
			content4.setText(R.string.shuangzi_content4);
		} else if (list[position].equals("巨蟹")) {
			titleImage.setImageResource(R.drawable.star4);
			title1.setText(R.string.juxie_title1);
			title2.setText(R.string.juxie_title2);

			content1.setText(R.string.juxie_content1);
			content2.setText(R.string.juxie_content2);
			content3.setText(R.string.juxie_content3);
			content4.setText(R.string.juxie_content4);
		} else if (list[position].equals("狮子")) {
			titleImage.setImageResource(R.drawable.star5);
			title1.setText(R.string.sizi_title1);
			title2.setText(R.string.sizi_title2);

			content1.setText(R.string.sizi_content1);
			content2.setText(R.string.sizi_content2);
			content3.setText(R.string.sizi_content3);
			content4.setText(R.string.sizi_content4);
		} else if (list[position].equals("处女")) {
			titleImage.setImageResource(R.drawable.star6);
			title1.setText(R.string.chunv_title1);
			title2.setText(R.string.chunv_title2);

			content1.setText(R.string.chunv_content1);
			content2.setText(R.string.chunv_content2);
			content3.setText(R.string.chunv_content3);
			content4.setText(R.string.chunv_content4);
		} else if (list[position].equals("天秤")) {
			titleImage.setImageResource(R.drawable.star7);
			title1.setText(R.string.tianchen_title1);
			title2.setText(R.string.tianchen_title2);

			content1.setText(R.string.tianchen_content1);
			content2.setText(R.string.tianchen_content2);
			content3.setText(R.string.tianchen_content3);
			content4.setText(R.string.tianchen_content4);
		} else if (list[position].equals("天蝎")) {
			titleImage.setImageResource(R.drawable.star8);
			title1.setText(R.string.tianxie_title1);
			title2.setText(R.string.tianxie_title2);

			content1.setText(R.string.tianxie_content1);
			content2.setText(R.string.tianxie_content2);
			content3.setText(R.string.tianxie_content3);
			content4.setText(R.string.tianxie_content4);
		} else if (list[position].equals("射手")) {
			titleImage.setImageResource(R.drawable.star9);
			title1.setText(R.string.shesou_title1);
			title2.setText(R.string.shesou_title2);
			content1.setText(R.string.shesou_content1);
			content2.setText(R.string.shesou_content2);
			content3.setText(R.string.shesou_content3);
			content4.setText(R.string.shesou_content4);
		} else if (list[position].equals("魔羯")) {
			titleImage.setImageResource(R.drawable.star10);
			title1.setText(R.string.moxie_title1);
			title2.setText(R.string.moxie_title2);

			content1.setText(R.string.moxie_content1);
			content2.setText(R.string.moxie_content2);
			content3.setText(R.string.moxie_content3);
			content4.setText(R.string.moxie_content4);
		} else if (list[position].equals("水瓶")) {
			titleImage.setImageResource(R.drawable.star11);
			title1.setText(R.string.suiping_title1);
			title2.setText(R.string.suiping_title2);

			content1.setText(R.string.suiping_content1);
			content2.setText(R.string.suiping_content2);
			content3.setText(R.string.suiping_content3);
			content4.setText(R.string.suiping_content4);
		} else if (list[position].equals("双鱼")) {
			titleImage.setImageResource(R.drawable.star12);
			title1.setText(R.string.shuangyu_title1);
			title2.setText(R.string.shuangyu_title2);
			content1.setText(R.string.shuangyu_content1);
			content2.setText(R.string.shuangyu_content2);
			content3.setText(R.string.shuangyu_content3);
			content4.setText(R.string.shuangyu_content4);
		}

		return starlayout;
	}

	class PagerAdapterExt extends PagerAdapter {
		public Object instantiateItem(ViewGroup container, int position) {
			// Many pager positions share one cached view; e.g. 6003 and 6015 both use slot 3. A
			// view can have only one parent, so this depends on fewer than 12 pages being attached
			// at once, as with ViewPager's default of one page kept on each side.
			int pointX = position % list.length;
			if (listView.get(pointX) == null) {
				LinearLayout linear = initLinear(pointX);
				listView.set(pointX, linear);
			}
			container.addView(listView.get(pointX));
			return listView.get(pointX);
		}

		@Override
		public int getCount() {
			// A fixed size that makes the pager feel endless; positions only matter modulo 12.
			return 1 * 10000;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its view itself, so identity comparison is enough.
			return arg0 == arg1;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view from the pager; it stays in listView for reuse when the entry
			// comes back.
			int pointX = position % list.length;
			container.removeView(listView.get(pointX));
		}
	}

	private void showGuideTipDialog() {
		// The guide is skipped once the stored flag equals "1". The flag is written before show,
		// so the guide appears once even if dismissed at once or the activity closes.
		String value = DbHelper.getValue(this, "Star Detail Gard");
		if (value.equals("1")) {// 不再显示的情况下
			return;
		}
		gardDialog = new Dialog(StarActivity.this, R.style.TANCStyle);
		gardDialog.setCancelable(true);
		gardDialog.setCanceledOnTouchOutside(true);
		LayoutInflater factory = LayoutInflater.from(this);
		// Tapping anywhere on the overlay dismisses it, on top of the back-key and outside-touch
		// cancelling enabled above.
		RelativeLayout view2 = (RelativeLayout) factory.inflate(R.layout.item_gard, null, false);
		view2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gardDialog.dismiss();
			}
		});
		gardDialog.setContentView(view2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		Window dialogWindow = gardDialog.getWindow();
		// The dialog window is stretched to full size so the overlay covers the whole screen.
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		DbHelper.setValue(this, "Star Detail Gard", "1");
		gardDialog.show();
	}

}
