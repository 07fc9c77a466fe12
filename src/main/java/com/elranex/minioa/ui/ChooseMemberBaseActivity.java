/*
 * Abstract member picker. Pressing Enter sends the typed name under getSearchParamKey to getAPI on
 * a background task. The result's list, or its users when list is empty, passes through
 * handleResult into the list. Tapping a row, a history slot or a selected avatar toggles that
 * member in mCheck through addCheckMember and addMember, which keep the avatar strip, the green
 * borders and the confirm count in step. Confirming moves the chosen members to the front of the
 * history and returns them as "members". finish trims the history to MAX_HIS and stores it as JSON
 * under SAVE_KEY, and addHisSearchView reloads it on the next launch.
 */
package com.elranex.minioa.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.Members;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class ChooseMemberBaseActivity extends BaseActivity2 {
	/**
	 * Current search results. This is null until the first successful search, and the adapter
	 * treats null as empty.
	 */
	private List<Member> mData;
	/**
	 * Selected members in selection order, returned to the caller as a Serializable list.
	 */
	private List<Member> mCheck;
	private DisplayImageOptions optionsAvastar;
	private LinearLayout hscrolllayout, hscrollviewlayout;
	private HorizontalScrollView hscrollview;
	private ListView mListView;
	private TextView mEmptyView;
	private View mLoadingView;
	private MyAdapter mMyAdapter;
	private ImageLoader imageLoader;
	/**
	 * Taken from the "max" extra. The limit applies only when it is above zero, so 0 or a negative
	 * value means no limit.
	 */
	private int CHOOSE_MAX = 0; // 0为不限制

	/**
	 * Saved members, most recent first, loaded in addHisSearchView and written back in finish.
	 */
	private List<Member> mSearchHis;
	protected LinearLayout mSearchLayout;
	protected List<SearchHisItem> mSearchHisItems;
	/**
	 * Matches the six fixed slots his1 to his6, so saved entries beyond six would never be shown.
	 */
	int MAX_HIS = 6;// 最多保存6个
	private String SAVE_KEY = "ChooseMemberList";

	protected EditText mUserInputET;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_choose_member_base);
		iniView();
	}

	private String getTitleStr() {
		String title = getIntent().getStringExtra("title");
		if (StringUtils.IsNullOrEmpty(title)) {
			title = "选择";
		}
		return title;
	}

	protected void iniView() {
		mCheck = new ArrayList<Member>();
		CHOOSE_MAX = getIntent().getIntExtra("max", 0);

		mTitleBarView.getTitleView().setTextSize(16);
		setTitleText(getTitleStr());

		mSearchLayout = (LinearLayout) findView(R.id.searchhislayout);
		mSearchHisItems = new ArrayList<ChooseMemberBaseActivity.SearchHisItem>();
		mSearchHisItems.add(new SearchHisItem(findView(mSearchLayout, R.id.his1)));
		mSearchHisItems.add(new SearchHisItem(findView(mSearchLayout, R.id.his2)));
		mSearchHisItems.add(new SearchHisItem(findView(mSearchLayout, R.id.his3)));
		mSearchHisItems.add(new SearchHisItem(findView(mSearchLayout, R.id.his4)));
		mSearchHisItems.add(new SearchHisItem(findView(mSearchLayout, R.id.his5)));
		mSearchHisItems.add(new SearchHisItem(findView(mSearchLayout, R.id.his6)));

		imageLoader = UIHelper.getImageLoader(getContext());
		optionsAvastar = UIHelper.getUserLogoOption();
		hscrolllayout = (LinearLayout) findView(R.id.hscrolllayout);
		hscrollview = (HorizontalScrollView) findView(R.id.hscrolview);
		hscrollviewlayout = (LinearLayout) findView(R.id.hscrollviewlayout);

		mListView = (ListView) findView(R.id.mListView);
		mEmptyView = (TextView) findView(R.id.mEmptyView);
		mLoadingView = findView(R.id.pb_loading);
		mLoadingView.setVisibility(View.GONE);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);

		mUserInputET = (EditText) findView(R.id.userinput);

		// Only the Enter key-down triggers a search. Empty input shows a toast and returns false,
		// so the key event is not consumed.
		mUserInputET.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                String key = mUserInputET.getText().toString();
                if (StringUtils.IsNullOrEmpty(key)) {
                    UIHelper.ToastMessage(getContext(), "输入不能为空");
                    return false;
                }
                search(key);
                return true;
            }
            return false;
        });

		mListView.setOnItemClickListener((parent, view, position, id) -> {
            // Header rows shift list positions, so the header count is subtracted to index mData,
            // and clicks on headers (negative results) are ignored.
            int newpos = position - mListView.getHeaderViewsCount();
            if (newpos < 0) return;
            addCheckMember(newpos);
        });

		// This must follow the slot setup above, because it fills those slots and creates
		// mSearchHis, which the confirm button and finish rely on.
		addHisSearchView();

		getTitleBar().getRightTextView().setOnClickListener(v -> {
            // Each selected member is removed if already present and then inserted at the front,
            // so the last-selected member ends up first. With history [A,B] and selection [B,C],
            // the history becomes [B,A] and then [C,B,A].
            for (Member m : mCheck) {
                if (mSearchHis.contains(m)) {
                    mSearchHis.remove(m);
                }
                mSearchHis.add(0, m);
            }
            Intent intent = new Intent();
            intent.putExtra("members", (Serializable) mCheck);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

		setCheckCount();
	}

	@Override
	public void finish() {
		// This runs on every call to finish, so the history is trimmed and saved whether or not
		// the user confirmed. The trimmed view is serialized immediately below.
		if (mSearchHis.size() > MAX_HIS) {
			mSearchHis = mSearchHis.subList(0, MAX_HIS);
		}
		String json = JSONArray.toJSONString(mSearchHis);
		DbHelper.setValue(getContext(), SAVE_KEY, json);
		super.finish();
	}

	protected void updateSearchHisItem() {
		for (SearchHisItem item : mSearchHisItems) {
			item.update();
		}
	}

	private void addHisSearchView() {
		// A parse failure falls back to an empty list. An empty history hides the history row and
		// still leaves a list that later confirms can add to.
		String his = DbHelper.getValue(getContext(), SAVE_KEY);

		mSearchHis = new ArrayList<Member>();
		try {
			mSearchHis = JSONArray.parseArray(his, Member.class);
		} catch (JSONException e) {
			mSearchHis = new ArrayList<Member>();
		}
		if (ListUtils.getSize(mSearchHis) == 0) {
			mSearchHis = new ArrayList<Member>();
			mSearchLayout.setVisibility(View.GONE);
			return;
		}
		// Slots beyond the history size get a null member, and setMember makes them INVISIBLE,
		// keeping their space in the row.
		for (int i = 0; i < mSearchHisItems.size(); i++) {
			SearchHisItem item = mSearchHisItems.get(i);
			Member m = null;
			if (i < mSearchHis.size()) {
				m = mSearchHis.get(i);
			}
			item.setMember(m);
		}
		mSearchLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a text chip for a member. A click adds the member without toggling, and only when the
	 * member is not already selected.
	 */
	private View createSearchHisItem(Member m) {
		View v = View.inflate(mContext, R.layout.item_search_popwindow, null);
		TextView tv = (TextView) FuncUtil.findView(v, R.id.history);
		tv.setBackgroundResource(R.drawable.edit_bg_3);
		tv.setText(m.getName());
		tv.setOnClickListener(v2 -> {
            FuncUtil.hideSoftInput(mUserInputET);
            if (!mCheck.contains(m)) {
                addCheckMember(m, false);
            }
        });
		return v;
	}

	private void setCheckCount() {
		TextView tv = getTitleBar().getRightTextView();
		// With three members selected the label reads "确定(3)"; with none it reads "确定".
		tv.setText("确定" + (ListUtils.getSize(mCheck) > 0 ? "(" + ListUtils.getSize(mCheck) + ")" : ""));
		tv.setVisibility(View.VISIBLE);
	}

	/**
	 * 添加选中的人，-1表示满都不能再添加了...
	 * 
	 * @param m
	 * @return -1,0,1其中之一
	 */
	protected int addCheckMember(Member m, boolean toggle) {
		int mid = m.mid;
		// A result of 0 removes the member's avatar from the strip, found by mid, and 1 appends
		// one. A result of -1 (limit reached) changes only the count label.
		int result = addMember(m, toggle);
		if (result == 0) {
			removeItem(mid);
		} else if (result == 1) {
			addItem(m);
		}
		setCheckCount();
		return result;
	}

	protected void addCheckMember(int position) {
		// Passing toggle as true means tapping an already selected row deselects it.
		addCheckMember(mData.get(position), true);
	}

	private void addItem(Member m) {
		int mid = m.mid;
		String logo = m.avatar;
		String name = m.getName();
		LinearLayout item = (LinearLayout) View.inflate(getContext(), R.layout.item_hscrollview_team, null);
		// The mid tag lets removeItem and myOnCheckItemClickListener match a strip view back to
		// its member.
		item.setTag(mid);
		item.setOnClickListener(myOnCheckItemClickListener);
		CircleImageView c = (CircleImageView) item.findViewById(R.id.logo);
		imageLoader.displayImage(logo, c, optionsAvastar);
		TextView t = (TextView) item.findViewById(R.id.name);
		t.setText(name);
		hscrolllayout.addView(item);
		setHscrollViewVisible();
		// 滚动到最新添加的一项
		hscrolllayout.postDelayed(() -> {
            View v = hscrolllayout.getChildAt(hscrolllayout.getChildCount() - 1);
            if (v == null) return;
            int x = 0;
            int y = 0;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            x = location[0];
            y = location[1];
            hscrollview.smoothScrollTo(x, y);
        }, 200);
	}

	private void addItem(int position) {
		addItem(mData.get(position));
	}

	/**
	 * Tapping an avatar in the strip finds the selected member with that mid, toggles it off
	 * through addMember, and removes the tapped view directly instead of going through removeItem.
	 */
	private View.OnClickListener myOnCheckItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int mid = (Integer) v.getTag();
			int pos = -1;
			for (int i = 0; i < mCheck.size(); i++) {
				Member m = mCheck.get(i);
				if (mid == m.mid) {
					pos = i;
					break;
				}
			}
			addMember(mCheck.get(pos), true);
			hscrolllayout.removeView(v);
			setHscrollViewVisible();
			setCheckCount();
		};
	};

	protected int addMember(int pos) {
		return addMember(mData.get(pos), true);
	}

	protected boolean getChecked(Member member) {
		return mCheck.contains(member);
	}

	/**
	 * 添加选中的人，-1表示满都不能再添加了...
	 * 
	 * @param m
	 * @return -1,0,1其中之一
	 */
	protected int addMember(Member m, boolean toggle) {
		// A selected member with toggle set is removed (result 0). Every other case appends the
		// member after the limit check, so callers passing false must check getChecked first, as
		// createSearchHisItem does. With CHOOSE_MAX 3 and three selected, 3+1 > 3 shows a toast
		// and returns -1.
		boolean contain = getChecked(m);
		int result = -1;
		if (contain && toggle) {
			if (toggle) {
				mCheck.remove(m);
				result = 0;
			}
		} else {
			if (ListUtils.getSize(mCheck) + 1 > CHOOSE_MAX && CHOOSE_MAX > 0) {
				ToastUtils.showMessage(getContext(), "最多只能选择" + CHOOSE_MAX + "个人");
				return -1;
			}
			mCheck.add(m);
			result = 1;
		}
		// Repaints the list and history borders so both reflect the new selection.
		mMyAdapter.notifyDataSetChanged();
		updateSearchHisItem();
		return result;
	}

	private void removeItem(int mid) {
		for (int i = 0; i < hscrolllayout.getChildCount(); i++) {
			LinearLayout view = (LinearLayout) hscrolllayout.getChildAt(i);
			// The tag is the boxed mid set in addItem, unboxed here for the comparison.
			if (mid == (Integer) view.getTag()) {
				hscrolllayout.removeViewAt(i);
				break;
			}
		}
		setHscrollViewVisible();
	}

	private void setHscrollViewVisible() {
		// The strip is visible exactly when something is selected. Returning early when the
		// visibility is unchanged keeps the animation from replaying on every toggle.
		int visible = ListUtils.getSize(mCheck) == 0 ? View.GONE : View.VISIBLE;
		if (visible == hscrollviewlayout.getVisibility()) {
			return;
		}
		TranslateAnimation translateAnimation = null;
		if (visible == View.VISIBLE) {
			// Showing slides the strip up from one own height below; hiding slides it down by its
			// own height, both over 300 ms.
			translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		} else {
			translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		}
		translateAnimation.setDuration(300);
		hscrollviewlayout.startAnimation(translateAnimation);
		hscrollviewlayout.setVisibility(visible);
	}

	private void search(String truename) {
		FuncUtil.hideSoftInput(mUserInputET);
		// The request runs off the UI thread. onPreExecute shows the spinner, and onPostExecute
		// hides it and applies the result.
		new OAHttpTaskPool() {
			Members list;

			@Override
			public OAHttpTaskParam run() {
				String api = getAPI();
				RequestParams params = new RequestParams();
				params.add(getSearchParamKey(), truename);
				list = MiniOAAPI.startRequest(api, params, Members.class);
				return OAHttpTaskParam.get(list);
			}

			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Object result) {
				mLoadingView.setVisibility(View.GONE);
				getTitleBar().getRightTextView().setVisibility(View.VISIBLE);
				OAHttpTaskParam taskparam = (OAHttpTaskParam) result;
				if (taskparam.isSuc()) {
					// If the response has no list entries, its users field is used instead. On
					// failure mData keeps the previous results and a toast shows the error.
					List<Member> data = list.list;
					if (ListUtils.getSize(data) == 0) {
						data = list.users;
					}
					mData = handleResult(data);
				} else {
					UIHelper.ToastMessage(getContext(), taskparam.error);
				}
				mMyAdapter.notifyDataSetChanged();
				// The empty view appears whenever the adapter has no rows, including when a search
				// failed before any success.
				mEmptyView.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		}.execPool();
	}

	protected abstract String getSearchParamKey();

	protected abstract String getAPI();

	/**
	 * Hook for subclasses to filter or reorder results. By default it returns the list unchanged.
	 */
	protected List<Member> handleResult(List<Member> list) {
		return list;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Member getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View mConvertView, ViewGroup parent) {
			Holder mHolder;
			if (mConvertView == null) {
				mConvertView = View.inflate(getContext(), R.layout.item_b52userrecommend, null);
				mHolder = new Holder(mConvertView);
			} else {
				mHolder = (Holder) mConvertView.getTag();
			}
			Member member = getItem(position);
			String avatar = member.avatar;
			imageLoader.displayImage(avatar, mHolder.ava, optionsAvastar);
			String truename = member.truename;
			// Falls back to the username when the real name is null or empty.
			truename = StringUtils.IsNullOrEmpty(truename) ? member.username : truename;
			mHolder.name.setText(truename);
			boolean check = ListUtils.getSize(mCheck) > 0 && mCheck.contains(member);
			// Selected members get a green border and all others a grey one, matching the history
			// slots in SearchHisItem.update.
			mHolder.ava.setBorderColor(Color.parseColor(check ? "#55b342" : "#dbdbdb"));
			return mConvertView;
		}

		class Holder {
			public TextView name, recommend;
			public CircleImageView ava;

			/**
			 * The holder stores itself as the view's tag so recycled views reuse it. The recommend
			 * line is always hidden on this screen.
			 */
			public Holder(View view) {
				ava = (CircleImageView) findView(view, R.id.ava);
				name = (TextView) findView(view, R.id.name);
				recommend = (TextView) findView(view, R.id.recommend);
				recommend.setTextSize(12);
				recommend.setVisibility(View.GONE);
				view.setTag(this);
			}
		}
	}

	class SearchHisItem {
		View view;
		CircleImageView logo;
		TextView name;
		Member member;

		public SearchHisItem(View v) {
			view = v;
			logo = (CircleImageView) v.findViewById(R.id.logo);
			name = (TextView) v.findViewById(R.id.name);
			logo.setBorderColor(Color.parseColor("#dbdbdb"));
			// A click toggles the slot's current member, so tapping a selected history entry
			// deselects it.
			v.setOnClickListener(v2 -> {
                FuncUtil.hideSoftInput(mUserInputET);
                addCheckMember(member, true);
            });
		}

		public void setMember(Member m) {
			member = m;
			if (m == null) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
				imageLoader.displayImage(m.avatar, logo, optionsAvastar);
				name.setText(m.getName());
			}
		}

		/**
		 * Empty slots are skipped. Filled slots recolor their border to show whether their member
		 * is currently selected.
		 */
		public void update() {
			if (member == null)
				return;
			boolean check = ListUtils.getSize(mCheck) > 0 && mCheck.contains(member);
			logo.setBorderColor(Color.parseColor(check ? "#55b342" : "#dbdbdb"));
		}
	}

}
