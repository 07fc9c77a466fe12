/*
 * Shows one person's schedules or plans for planDate as a list, with a progress ring on each row,
 * an empty-state text and a loading spinner. The two-argument constructor reads uid and type from
 * the hosting Activity's intent, inflates the content and attaches PlanListViewAdapter, which
 * renders dataSource directly. loadData shows the spinner and starts AsyncTaskGet. That task calls
 * the API off the UI thread, then parses the result on the UI thread through publishProgress and
 * swaps in a new dataSource. clearData cancels a running fetch and empties the list. Tapping a
 * shared user's avatar forwards the schedule id and that user to the CancelShareSchedule callback.
 */
package com.elranex.minioa.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.entity.User;
import com.elranex.minioa.interfaces.CancelShareSchedule;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Custom.TasksCompletedView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlanListLinearLayout extends LinearLayout {
	private CancelShareSchedule mCancelShareSchedule;
	private Context context = null;
	private Activity activity = null;

	private LayoutInflater mflater = null;
	private AsyncTaskGet asyncTaskGet = null;

	public TextView textView = null;
	private ProgressBar placeImage = null;
	public ListView listView = null;

	public PlanListViewAdapter adapter = null;
	public List<Schedule> dataSource = null;

	/**
	 * Person whose entries are loaded; it stays -1 when the intent has no uid extra.
	 */
	private int uid = -1;
	private SimpleDateFormat sdf_from = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
	/**
	 * Overwritten from the intent's type extra; "plan" selects plan flag 1 and the day-count
	 * rendering, and any other value selects the schedule rendering.
	 */
	private String type = "plan";
	public Date planDate = null;

	/**
	 * When true, the fetch calls getOneDaySomebody instead of Schedule_OneDay_Somebody.
	 */
	boolean isJishi = false;

	public void setCancelShareSchedule(CancelShareSchedule _mCancelShareSchedule){
		this.mCancelShareSchedule = _mCancelShareSchedule;
	}

	public void clearData() {
		if (asyncTaskGet != null) {
			// After cancel(true), onProgressUpdate returns before replacing dataSource, so a late
			// result cannot refill the cleared list.
			asyncTaskGet.cancel(true);
		}
		if (dataSource != null) {
			dataSource.clear();
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The background call reads planDate and uid when it runs, so planDate should be assigned
	 * before this is called.
	 */
	public void loadData() {
		placeImage.setVisibility(View.VISIBLE);

		asyncTaskGet = new AsyncTaskGet();
		asyncTaskGet.execute();
	}

	/**
	 * Five ring colours: index 4 marks the earliest stage of a span and index 0 the latest, or a
	 * schedule with no span.
	 */
	private List<String> colorList;

	public PlanListLinearLayout(Context context) {
		super(context);
	}

	public PlanListLinearLayout(Context context, boolean _isJishi) {
		super(context);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		this.context = context;
		// The cast requires the context to be an Activity; its intent supplies uid and type.
		this.activity = (Activity) context;

		this.isJishi = _isJishi;

		this.mflater = LayoutInflater.from(context);

		colorList = new ArrayList<String>();
		colorList.add("#F07777");
		colorList.add("#FA932F");
		colorList.add("#55B342");
		colorList.add("#46C7D3");
		colorList.add("#5BAFDB");

		imageLoader = UIHelper.getImageLoader(this.getContext());// 多线程异步加载
		optionsAvastar = UIHelper.getUserLogoOption();// 头像显示参数

		dataSource = new ArrayList<Schedule>();

		uid = activity.getIntent().getIntExtra("uid", -1);
		type = activity.getIntent().getStringExtra("type");

		LinearLayout view = (LinearLayout) this.mflater.inflate(R.layout.planlistlinearlayout_content, null, false);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.addView(view);
		textView = (TextView) view.findViewById(R.id.planTextView);
		if (type.equals("plan")) {
			textView.setText("没有计划");
		}
		placeImage = (ProgressBar) view.findViewById(R.id.placeImage);

		listView = (ListView) view.findViewById(R.id.planListView);
		listView.setSelector(R.drawable.listview_item_selector);
		adapter = this.new PlanListViewAdapter();
		listView.setAdapter(adapter);
	}

	class AsyncTaskGet extends AsyncTask<Integer, Integer, String> {
		private JSON json;

		@Override
		protected String doInBackground(Integer... params) {
			if (isJishi) {
				json = MiniOAAPI.getOneDaySomebody(planDate, uid);
			} else {
				// Plans are requested with flag 1 and everything else with 0, together with the
				// current member's tid.
				int flag = type.equals("plan") ? 1 : 0;
				json = MiniOAAPI.Schedule_OneDay_Somebody(getUsersInfoUtil()
						.getMember().tid, planDate, uid, flag);
			}
			// publishProgress hands over to onProgressUpdate, which runs on the UI thread, where
			// the list and its adapter may be touched.
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The spinner is hidden before the cancel check, so it goes away even when the result
			// is discarded.
			placeImage.setVisibility(View.GONE);
			if (isCancelled())
				return;
			// Rows are collected into a new list and assigned in one step, skipping entries whose
			// _id is 0, so the adapter never sees a half-built list; a null response gives an
			// empty list and shows the empty-state text.
			List<Schedule> tempData = new ArrayList<Schedule>();
			if (json != null) {
				List<JSON> list = json.getList("list");
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getInt("_id") != 0) {
						Schedule m = (new Schedule(list.get(i)));
						if (isCancelled())
							return;
						tempData.add(m);
					}
				}
			}
			dataSource = tempData;
			adapter.notifyDataSetChanged();// 刷新列表
			if (dataSource.size() > 0) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	private UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}

	/**
	 * position must be a valid index into dataSource, or List.remove throws; the empty-state text
	 * is then shown or hidden to match the new size.
	 */
	public void deletePlan(int position) {
		dataSource.remove(position);
		adapter.notifyDataSetChanged();
		if (dataSource.size() == 0) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks a colour from the share of the schedule's span already elapsed, in fifths with
	 * inclusive upper bounds. Day 3 of 10 gives 0.3 and index 3; day 9 of 10 gives 0.9 and index
	 * 0. A zero span returns index 0, and a negative ratio matches no branch and returns null.
	 */
	private String getColorBySchedule(int currentPosition, int currentDays) {
		if (currentDays == 0) {
			return colorList.get(0);
		}
		Double rate = Double.valueOf(currentPosition) / Double.valueOf(currentDays);
		if (rate >= 0 && rate <= 0.2) {
			return colorList.get(4);
		} else if (rate > 0.2 && rate <= 0.4) {
			return colorList.get(3);
		} else if (rate > 0.4 && rate <= 0.6) {
			return colorList.get(2);
		} else if (rate > 0.6 && rate <= 0.8) {
			return colorList.get(1);
		} else if (rate > 0.8) {
			return colorList.get(0);
		}
		return null;
	}

	/**
	 * Bands plans by absolute day count: days 0 to 6 give index 4, 7 to 12 index 3, 13 to 18 index
	 * 2, 19 to 24 index 1 and anything later index 0, so day 10 gives index 3. A negative count
	 * returns null.
	 */
	private String getColorByPan(int currentPosition) {
		if (currentPosition >= 0 && currentPosition <= 6) {
			return colorList.get(4);
		} else if (currentPosition > 6 && currentPosition <= 12) {
			return colorList.get(3);
		} else if (currentPosition > 12 && currentPosition <= 18) {
			return colorList.get(2);
		} else if (currentPosition > 18 && currentPosition <= 24) {
			return colorList.get(1);
		} else if (currentPosition > 24) {
			return colorList.get(0);
		}
		return null;
	}

	protected ImageLoader imageLoader;
	protected DisplayImageOptions optionsAvastar;

	/**
	 * getCount and getItem treat a null dataSource as empty; getItemId returns 0 for every row.
	 */
	public class PlanListViewAdapter extends BaseAdapter {
		class Holder {
			View view;
			TasksCompletedView planCircleProgressBar = null;
			TextView planlistTextView = null;
			TextView planlistDayNumberText = null;
			TextView bigText = null;
			/**
			 * Text size from the inflated layout, captured once so that a recycled row can get it
			 * back after the same-day case shrinks it.
			 */
			float bigTextSize;
			TextView smallText = null;
			ImageView topLine = null;// 顶部细线
			ImageView bottomLine = null;// 底部细线
			LinearLayout hsView;

			public Holder(View _view) {
				this.view = _view;
				this.planCircleProgressBar = (TasksCompletedView) _view.findViewById(R.id.planCircleProgressBar);
				this.planlistTextView = (TextView) _view.findViewById(R.id.planlistTextView);
				this.planlistDayNumberText = (TextView) _view.findViewById(R.id.planlistDayNumberText);
				this.planlistDayNumberText.setSingleLine();
				this.planlistDayNumberText.setEllipsize(TextUtils.TruncateAt.MIDDLE);

				this.bigText = (TextView) _view.findViewById(R.id.bigText);
				this.bigTextSize = this.bigText.getTextSize();
				this.smallText = (TextView) _view.findViewById(R.id.smallText);

				this.topLine = (ImageView) _view.findViewById(R.id.topLine);
				this.bottomLine = (ImageView) _view.findViewById(R.id.bottomLine);
				this.hsView = FuncUtil.findView(_view, R.id.hsview);

				// Stored under R.id.tag_1 because getView uses the plain tag for the row's
				// Schedule.
				this.view.setTag(R.id.tag_1, this);
			}
		}

		@Override
		public int getCount() {
			if (dataSource == null) {
				return 0;
			} else {
				return dataSource.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (dataSource == null) {
				return null;
			} else {
				return dataSource.get(position);
			}
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = mflater.inflate(R.layout.item_planlist, null,
						false);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag(R.id.tag_1);
			}

			Schedule t = dataSource.get(position);
			// 标识位置信息
			convertView.setContentDescription(String.valueOf(position));
			convertView.setTag(t);

			// Day number of the schedule's start relative to planDate, plus one, so a difference
			// of 0 shows as day 1.
			int currentPosition = DateUtil.differenceDates(t.sdate, planDate) + 1;

			holder.planlistTextView.setText(t.content);

			// The connecting lines are hidden above the first row and below the last; both are set
			// on every call because rows are recycled.
			if (position == 0) {// 第一个
				holder.topLine.setVisibility(View.GONE);
			} else {// 如果不是第一个显示
				holder.topLine.setVisibility(View.VISIBLE);
			}

			if (position == dataSource.size() - 1) {// 最后一个
				holder.bottomLine.setVisibility(View.GONE);
			} else {// 如果不是最后一个显示
				holder.bottomLine.setVisibility(View.VISIBLE);
			}

			// Plans show the day count, a full ring (progress 1 of 1) and the start date;
			// schedules show progress through their duration and their sharing details.
			if (type.equals("plan")) {
				String color = getColorByPan(currentPosition);
				holder.bigText.setTextColor(Color.parseColor(color));
				holder.smallText.setTextColor(Color.parseColor(color));
				holder.planCircleProgressBar.mRingColor = Color.parseColor(color);
				holder.planCircleProgressBar.initVariable();
				holder.bigText.setText(String.valueOf(currentPosition));
				holder.smallText.setText("天");
				holder.planCircleProgressBar.setText("");
				holder.planCircleProgressBar.setMaxProgress(1);  
				holder.planCircleProgressBar.setProgress(1);

				holder.planlistDayNumberText.setText("创建日期:" + DateUtil.toShortDateString(t.sdate));
			} else {
				final String color = getColorBySchedule(currentPosition, t.duration);
				holder.bigText.setTextColor(Color.parseColor(color));
				holder.smallText.setTextColor(Color.parseColor(color));
				holder.planCircleProgressBar.mRingColor = Color.parseColor(color);
				holder.planCircleProgressBar.initVariable();
				// A positive duration shows currentPosition out of duration; day 3 of 10 fills 3
				// of 10 on the ring, with 3 as the big text and /10天 beside it.
				if (t.duration > 0) {
					holder.bigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.bigTextSize);
					holder.bigText.setText(String.valueOf(currentPosition));
					holder.smallText.setText("/" + String.valueOf(t.duration)+ "天");
					holder.planCircleProgressBar.setText("");
					holder.planCircleProgressBar.setMaxProgress(t.duration);
					holder.planCircleProgressBar.setProgress(currentPosition);
				} else {
					// This text size is set in place of its earlier value, which the branch above
					// puts back when the row is recycled.
					holder.bigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(context, 9));
					holder.bigText.setText("当天");
					holder.smallText.setText("");
					holder.planCircleProgressBar.setText("");
					holder.planCircleProgressBar.setMaxProgress(1);
					holder.planCircleProgressBar.setProgress(1);
				}

				// When orgtruename is set, the line names that person's schedule and labels
				// addDate as the share date instead of the creation date.
				final Date date = DateUtil.parse(t.addDate);
				String showText = "创建日期：" + DateUtil.formatDate2Chinese(date);
				if (!StringUtils.IsNullOrEmpty(t.orgtruename)) {
					showText = t.orgtruename + "的日程  共享日期：" + DateUtil.formatDate2Chinese(date);
				}
				holder.planlistDayNumberText.setText(showText);

				if (ListUtils.getSize(t.shareUsers) > 0) {
					// Old avatars are removed first because a recycled row still holds those of
					// its previous schedule; each avatar's click carries this schedule's id and
					// that user.
					holder.hsView.removeAllViews();
					for (User usr : t.shareUsers) {
						LinearLayout item = (LinearLayout) View.inflate(getContext(), R.layout.item_hscrollview_user,	null);
						item.setOnClickListener(new OnCancelShareListener(t.id, usr));
						CircleImageView img = (CircleImageView) item.findViewById(R.id.logo);
						imageLoader.displayImage(usr.avatar, img, optionsAvastar);// 加载图片
						holder.hsView.addView(item);
					}
					holder.hsView.setVisibility(View.VISIBLE);
				} else {
					holder.hsView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Binds one schedule id and one shared user to an avatar; a click is ignored when no
	 * CancelShareSchedule callback has been set.
	 */
	class OnCancelShareListener implements View.OnClickListener{
		int sid;
		User user;
		
		public OnCancelShareListener(int sid, User user) {
			super();
			this.sid = sid;
			this.user = user;
		}

		@Override
		public void onClick(View v) {
			if(mCancelShareSchedule != null){
				mCancelShareSchedule.cancel(sid, user);
			}
		}
	}
}
