/*
 * Draws a fixed parking-lot floor plan built in code from nested LinearLayouts, lets the user drag
 * to pan it and pinch to scale its content frame, and fills the spaces with plate text from the
 * server. onCreate calls iniData, which converts the size fields to pixels and creates the holder
 * map, and then iniView, which finds the layout views, creates the gesture detectors, builds every
 * row through addChild and overlays the aisle labels. addChild registers each parking-space holder
 * in mParkingSpace by its number, and loadParkingInfo later fetches the space list and hands it to
 * updateParkingViewInfo, which matches entries to those holders. onParking posts a schedule change
 * for one space and reports the outcome with toasts, while a flag stamped with the current date is
 * kept through DbHelper. Subclasses hook in through getLayoutResID, getParkingSpace,
 * getBlankSpace, getOnParkingSpaceClickListener and the protected fields.
 */
package com.elranex.minioa.ui.parking;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.view.ViewHelper;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.ParkingSpaceInfo;
import com.elranex.minioa.entity.ParkingSpaceInfoData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkingBaseActivity extends BaseActivity2 {

	/**
	 * DbHelper key whose value has the form "<short date>_<flag>", written by setParkingSpaceFlag
	 * and parsed by getParkingSpaceFlag.
	 */
	public static String PARKING_KEY = "parkingspaceflag";
	/**
	 * Flag values kept under PARKING_KEY; PARKING_OUT is also the fallback whenever the stored
	 * value is missing, malformed or from another day.
	 */
	public static int PARKING_OUT = 0;
	public static int PARKING_ENTER = 1;
	/**
	 * Pillar placement codes, read only by addChild for type-1 items; PILLAR_NONE is what real
	 * parking spaces pass when they also need a custom layout resource.
	 */
	public static int PILLAR_NONE = -1;
	public static int PILLAR_LEFT = 0;
	public static int PILLAR_TOP = 1;
	public static int PILLAR_RIGHT = 2;
	public static int PILLAR_BOTTOM = 3;
	public static int PILLAR_LEFT_RIGHT = 4;
	public static int PILLAR_RIGHT_BOTTOM = 5;
	public static int PILLAR_LEFT_BOTTOM = 6;

	/**
	 * Both scroll views must be found for drag panning to work; if either is null, scrollView
	 * hands the event to the default Activity handling.
	 */
	protected ScrollView mScrollView;
	protected HorizontalScrollView mHScrollView;
	protected LinearLayout mParkingLayout;
	protected FrameLayout mContentLayout;
	/**
	 * Progress view; it is shown at load start only when mShowLoadingWhenLoadInfo is true, but it
	 * is hidden after every load finishes.
	 */
	protected View mLoading;
	protected boolean mShowLoadingWhenLoadInfo = false;
	/**
	 * These sizes start in dp and are converted to pixels in place by iniData, so every layout
	 * method that runs afterwards works in pixels. "V" spaces are tall and narrow, "H" spaces are
	 * wide and short.
	 */
	protected int V_PARK_SIZE_W = 40;
	protected int V_PARK_SIZE_H = 80;
	protected int H_PARK_SIZE_W = 80;
	protected int H_PARK_SIZE_H = 40;
	protected int PILLAR_W = 24;
	protected int PILLAR_H = 24;
	/**
	 * Maps a parking-space number to its holder; filled by addChild only for type-0 items, so
	 * pillars, walls and blanks never appear here.
	 */
	protected HashMap<Integer, ParkingSpaceHolder> mParkingSpace;
	protected boolean mShowCode = true;

	/**
	 * Created in iniScale; until then onTouchEvent skips them and only pans.
	 */
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	private float curX;
	private float curY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before iniView looks up its children, and iniData must run
		// before iniView because every layout size is read after the dp-to-pixel conversion.
		setContentView(getLayoutResID());
		iniData();
		iniView();
	}

	/**
	 * A subclass layout must still contain the ids that iniView looks up.
	 */
	protected int getLayoutResID() {
		return R.layout.activity_parking;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Both detectors see every event first, but their return values are ignored; the result of
		// this method always comes from scrollView.
		if (mGestureDetector != null && mScaleGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
			mScaleGestureDetector.onTouchEvent(event);
			return scrollView(event);
		} else {
			return scrollView(event);
		}

	}

	/**
	 * Last pointer position seen by scrollView; 0 on both axes means no drag is in progress, and
	 * mPintCount holds the finger count from the previous event.
	 */
	private float mx, my;
	private int mPintCount = 0;

	/**
	 * Pans both scroll views by the finger movement since the previous event and consumes the
	 * event whenever both views exist.
	 */
	private boolean scrollView(MotionEvent event) {
		if (mScrollView != null && mHScrollView != null) {
			int action = event.getAction();
			switch (action) {
				// Starts a drag by recording where the finger went down and how many pointers are
				// touching.
				case MotionEvent.ACTION_DOWN:
					mx = event.getX();
					my = event.getY();
					mPintCount = event.getPointerCount();
					break;

				case MotionEvent.ACTION_MOVE:
					float dx = event.getX();
					float dy = event.getY();
					int pointerCount = event.getPointerCount();
					// A move is applied only while a drag is active and the finger count has not
					// changed since the last event, so adding or lifting a second finger during a
					// pinch does not make the view jump.
					if (mx != 0 && my != 0 && pointerCount == mPintCount) {
						// The delta is old minus new so the content follows the finger: moving
						// from x=100 to x=80 gives scrollBy(20, ...), which moves the view 20 px
						// right and the drawing 20 px left. Both scroll views receive the same
						// delta.
						mScrollView.scrollBy((int) (mx - dx), (int) (my - dy));
						mHScrollView.scrollBy((int) (mx - dx), (int) (my - dy));
					}
					// The position and count are updated even when the move was skipped, so the
					// next move is measured from here.
					mPintCount = pointerCount;
					mx = dx;
					my = dy;

					Log.i("THHJ", "ACTION_MOVE,V, X: " + mScrollView.getScrollX()
							+ " Y:" + mScrollView.getScrollY());

					Log.i("THHJ", "ACTION_MOVE,H, X: "
							+ mHScrollView.getScrollX() + " Y:"
							+ mHScrollView.getScrollY());
					break;

				case MotionEvent.ACTION_CANCEL:

					break;

				// Clearing both coordinates ends the drag, so moves arriving without a new
				// ACTION_DOWN are ignored.
				case MotionEvent.ACTION_UP:
					float dx1 = event.getX();
					float dy1 = event.getY();

					mx = 0;
					my = 0;
					break;

				// getAction() without masking also carries the pointer index, so secondary pointer
				// down/up events land here and reset the reference point to avoid a jump.
				default:
					mx = event.getX();
					my = event.getY();
					break;
			}

			return true;

		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Consumes onDown and onDoubleTap by returning true without doing anything else.
	 */
	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

	}

	/**
	 * Current scale of mContentLayout, kept between 0.3 and 1.0 by the pinch listener.
	 */
	protected float mScale = 1f;

	/**
	 * Creates both detectors; only the scale listener changes the view.
	 */
	private void iniScale() {
		mGestureDetector = new GestureDetector(this, new GestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// 设置各个方向的缩放比例
						float X = 1.0f - detector.getScaleFactor();
						float pivotX = detector.getFocusX();
						float pivotY = detector.getFocusY();
						// The step is additive rather than multiplicative: from mScale 0.8, a
						// frame with scale factor 1.1 gives X = -0.1 and mScale 0.9, while 0.9
						// gives 0.7.
						float oldScale = mScale;
						mScale -= X;
						// Clamp to [0.3, 1.0]: 0.95 with factor 1.1 becomes 1.05 and then 1.0, and
						// 0.4 with factor 0.8 becomes 0.2 and then 0.3, so the plan can never grow
						// past its natural size.
						if (mScale < 0.3f) {
							mScale = 0.3f;
						}
						if (mScale > 1.0f) {
							mScale = 1.0f;
						}
						ScaleAnimation scaleAnimation = new ScaleAnimation(
								oldScale, mScale, oldScale, mScale, pivotX,
								pivotY);
						scaleAnimation.setDuration(0); // 设置动画时间
						scaleAnimation.setFillAfter(true); // 控件状态停留在动画之后
						scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {

							}
						});

						Log.i("THHJ", "Scale：" + mScale);
						// The scale is applied directly through the nineoldandroids ViewHelper on
						// the content frame, so the whole plan and its guide overlay shrink
						// together.
						ViewHelper.setScaleX(mContentLayout, mScale);
						ViewHelper.setScaleY(mContentLayout, mScale);
						return true;
					}
				});
	}

	/**
	 * Latest server list of space info, replaced by reference on each updateParkingViewInfo call.
	 */
	protected List<ParkingSpaceInfo> mParkingInfoList = new ArrayList<ParkingSpaceInfo>();

	/**
	 * When fromcache is true, a cached response is shown first, then the live list is fetched and
	 * shown; each successful parse triggers one view update through the progress callback.
	 */
	protected void loadParkingInfo(final boolean fromcache) {
		new OAHttpTask() {
			// DbHelper key under which the last good raw JSON response is stored and reread.
			private String saveInfoKey = "parkingspaceinfo";
			List<ParkingSpaceInfo> list;

			@Override
			public OAHttpTaskParam run() {
				// The 2-second sleep happens only when the cached copy parsed and was displayed,
				// so the cached view stays up briefly before the network result replaces it.
				if (fromcache) {
					if (handle(DbHelper.getValue(ParkingBaseActivity.this,
							saveInfoKey, ""), false)) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// The network request always runs, whatever the outcome of the cache step.
				String result = MiniOAAPI.startRequestString(
						"grasp/getparking", new RequestParams());
				handle(result, true);
				return null;
			}

			// Parses one JSON response and publishes its list; returns false and leaves the view
			// unchanged for an empty string, a null parse, an unsuccessful result or a missing
			// list.
			private boolean handle(String result, boolean savedb) {
				if (StringUtils.IsNullOrEmpty(result)) {
					return false;
				}
				ParkingSpaceInfoData data = JSON.parseObject(result,
						ParkingSpaceInfoData.class);
				// Returning false here means a failed or empty server response never overwrites
				// the cached copy.
				if (data == null || !data.isSuc() || data.list == null) {
					return false;
				}
				list = data.list;
				// The list field is shared with onProgressViewUpdate, which reads it when the
				// progress call is delivered.
				publishOAProgress(null);
				// Only network results are saved; the cache is written with the raw string, not
				// the parsed object.
				if (savedb) {
					DbHelper.setValue(ParkingBaseActivity.this, saveInfoKey,
							result);
				}
				return true;
			}

			@Override
			protected void onProgressViewUpdate(Object progress) {
				updateParkingViewInfo(list);
			}

			@Override
			protected void onPreExecute() {
				// mLoading must be found before a load starts, because onPostExecute hides it
				// unconditionally.
				if (mShowLoadingWhenLoadInfo) {
					mLoading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				mLoading.setVisibility(View.GONE);
			}
		}.exec();
	}

	/**
	 * For each drawn space, finds the matching info entry by number and shows its first plate or
	 * "VIP"; spaces without an entry keep their previous text.
	 */
	protected void updateParkingViewInfo(List<ParkingSpaceInfo> mParkingSpaceInfo) {
		mParkingInfoList = mParkingSpaceInfo;
		for (Map.Entry<Integer, ParkingSpaceHolder> p : mParkingSpace
				.entrySet()) {
			Integer parkingno = p.getKey();
			ParkingSpaceHolder h = p.getValue();
			// indexOf compares with ParkingSpaceInfo.equals, so the probe carries only the space
			// number as the key.
			ParkingSpaceInfo probe = new ParkingSpaceInfo();
			probe.parkingcode = parkingno;
			int index = mParkingInfoList.indexOf(probe);
			if (index == -1) {
				continue;
			}
			ParkingSpaceInfo info = mParkingInfoList.get(index);
			// Several plates are joined with "/": "A123/B456" shows "A123", and an empty list
			// leaves the text blank.
			List<String> plates = StringUtils.parseStringBySignToList(
					info.plate_number, "/");
			String plate = "";
			if (plates.size() > 0) {
				plate = plates.get(0);
			}
			// A type of 1 replaces any plate with "VIP".
			if (info.type == 1) {
				plate = "VIP";
			}
			h.setPlateText(plate);
		}
	}

	/**
	 * Reads "<date>_<flag>" and returns the flag only if the stored date is today, so the flag
	 * reverts to PARKING_OUT each new day. A missing value defaults to today with PARKING_OUT, a
	 * value that does not split into exactly two parts also gives PARKING_OUT, and a non-numeric
	 * flag part makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getParkingSpaceFlag(Context context) {
		String date = DateUtil.toShortDateString(new Date());
		String defvalue = date + "_" + PARKING_OUT;
		ArrayList<String> list = StringUtils.parseStringBySignToList(
				DbHelper.getValue(context, PARKING_KEY, defvalue), "_");
		if (list.size() != 2) {
			return PARKING_OUT;
		}
		String d = list.get(0);
		if (!d.equals(date)) {
			return PARKING_OUT;
		}
		return Integer.valueOf(list.get(1));
	}

	/**
	 * Stamps the flag with today's short date so that getParkingSpaceFlag ignores it on later
	 * days.
	 */
	public void setParkingSpaceFlag(Context context, int flag) {
		String date = DateUtil.toShortDateString(new Date());
		String value = date + "_" + flag;
		DbHelper.setValue(context, PARKING_KEY, value);
	}

	/**
	 * Converts each size field from dp to pixels in place, which is why it must run exactly once;
	 * a second call would convert values that are already in pixels. Overrides should call this
	 * method.
	 */
	protected void iniData() {
		V_PARK_SIZE_W = DensityUtil.dip2px(this, V_PARK_SIZE_W);
		V_PARK_SIZE_H = DensityUtil.dip2px(this, V_PARK_SIZE_H);
		H_PARK_SIZE_W = DensityUtil.dip2px(this, H_PARK_SIZE_W);
		H_PARK_SIZE_H = DensityUtil.dip2px(this, H_PARK_SIZE_H);
		PILLAR_W = DensityUtil.dip2px(this, PILLAR_W);
		PILLAR_H = DensityUtil.dip2px(this, PILLAR_H);

		// Created here so addChild, called from iniView, has a map to register holders in.
		mParkingSpace = new HashMap<Integer, ParkingSpaceHolder>();
	}

	/**
	 * The lookups come first because iniScale, addParkingSpace and addGuidLine use the found
	 * views; the guide overlay is added to mContentLayout last, so it sits above that frame's
	 * earlier children.
	 */
	protected void iniView() {
		getTitleBar().setClickable(true);
		mScrollView = (ScrollView) findView(R.id.vscrollow);
		mHScrollView = (HorizontalScrollView) findView(R.id.hscrolview);
		mParkingLayout = (LinearLayout) findView(R.id.parkinglayout);
		mLoading = findView(R.id.pb_loading);
		mContentLayout = (FrameLayout) findView(R.id.contentLayout);

		iniScale();
		addParkingSpace();
		addGuidLine();
	}

	/**
	 * Stacks two rows in mParkingLayout: the top row of tall spaces, inset by two space widths on
	 * each side, and the bottom block of columns.
	 */
	private void addParkingSpace() {
		// 添加上半部车位
		LinearLayout line = new LinearLayout(this);
		line.setOrientation(LinearLayout.HORIZONTAL);
		addTopParkingSpace(line);
		LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The 2V margins on each side bring the top row to 24V wide, the width returned by
		// getParkingWidth.
		l.setMargins(V_PARK_SIZE_W * 2, 0, V_PARK_SIZE_W * 2, 0);
		mParkingLayout.addView(line, l);

		// 添加下半部车位
		LinearLayout line2 = new LinearLayout(this);
		line2.setOrientation(LinearLayout.HORIZONTAL);
		addBottomParkingSpace(line2);
		LayoutParams l2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mParkingLayout.addView(line2, l2);
	}

	/**
	 * Pillar terms cancel, so this is always 24 × V_PARK_SIZE_W: the 14 tall spaces, 4 pillars and
	 * wall of the top row sum to 20V, plus its 2V margins on each side. With V at 40 dp that is
	 * 960 dp in pixels.
	 */
	protected int getParkingWidth() {
		return 14 * V_PARK_SIZE_W + PILLAR_W * 4 + (V_PARK_SIZE_W * 6 - PILLAR_W * 4)
				+ V_PARK_SIZE_W * 4;
	}

	/**
	 * Always 21 × V_PARK_SIZE_W, the same height given to the guide overlay in addGuidLine.
	 */
	protected int getParkingHeight() {
		return V_PARK_SIZE_W * 15 + V_PARK_SIZE_W * 4 + V_PARK_SIZE_W * 2;
	}

	/**
	 * Builds the top row left to right; each pillar takes only PILLAR_W of width in a horizontal
	 * row, and the wall width 6V − 4P absorbs the four pillars so the row is 20V wide.
	 */
	private void addTopParkingSpace(LinearLayout line2) {
		List<ParkingSpace> items = new ArrayList<ParkingSpace>();

		items.add(new ParkingSpace(90, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		items.add(new ParkingSpace(91, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		// Top-row spaces pass orientation 1, so their holders use the vertical space layout.
		items.add(new ParkingSpace(0, 1, V_PARK_SIZE_W, V_PARK_SIZE_H, 1,
				PILLAR_BOTTOM));

		items.add(new ParkingSpace(92, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		items.add(new ParkingSpace(93, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		items.add(new ParkingSpace(0, 1, V_PARK_SIZE_W, V_PARK_SIZE_H, 1,
				PILLAR_BOTTOM));

		items.add(new ParkingSpace(94, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		items.add(new ParkingSpace(95, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		// 边上的墙壁
		items.add(new ParkingSpace(0, 2, V_PARK_SIZE_W * 6 - PILLAR_W * 4,
				V_PARK_SIZE_H));

		// Space numbers descend here, so the labels run right to left along this part of the row.
		items.add(new ParkingSpace(39, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		items.add(new ParkingSpace(38, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		items.add(new ParkingSpace(37, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		items.add(new ParkingSpace(0, 1, V_PARK_SIZE_W, V_PARK_SIZE_H, 1,
				PILLAR_BOTTOM));

		items.add(new ParkingSpace(36, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		items.add(new ParkingSpace(35, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		items.add(new ParkingSpace(34, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		items.add(new ParkingSpace(0, 1, V_PARK_SIZE_W, V_PARK_SIZE_H, 1,
				PILLAR_BOTTOM));

		items.add(new ParkingSpace(33, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		items.add(new ParkingSpace(32, 0, V_PARK_SIZE_W, V_PARK_SIZE_H, 1));
		addChild(line2, items);
	}

	/**
	 * Lays out the lower part as side-by-side columns in line2: the left column, a block of two
	 * columns over the warehouse label, a block over the guard label, a fixed-width spacer, a
	 * centered block and the right column.
	 */
	private void addBottomParkingSpace(final LinearLayout line2) {
		LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout line = new LinearLayout(this);
		line.setOrientation(LinearLayout.VERTICAL);
		line2.addView(line, ll);
		// Column of wide spaces 65 to 79, with pillars pinned to the right edge.
		addBottomLayout1(line);

		LinearLayout line5 = new LinearLayout(this);
		line5.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout line2_1 = new LinearLayout(this);
		line2_1.setOrientation(LinearLayout.VERTICAL);
		addBottomLayout2(line2_1);
		line5.addView(line2_1, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		LinearLayout line2_2 = new LinearLayout(this);
		line2_2.setOrientation(LinearLayout.VERTICAL);
		addBottomLayout3(line2_2);
		line5.addView(line2_2, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		LinearLayout line2_3 = new LinearLayout(this);
		line2_3.setOrientation(LinearLayout.VERTICAL);
		// The two inner columns sit in a horizontal row, and that row is stacked above the
		// warehouse label in one vertical column.
		line2_3.addView(line5);
		View ck = getHLine("仓 库");
		ck.setBackgroundResource(R.drawable.parkingspacebg_1);
		// The label is two wide spaces across and 3V + P tall.
		line2_3.addView(ck, new LayoutParams(H_PARK_SIZE_W * 2, V_PARK_SIZE_W * 3
				+ PILLAR_W));
		LayoutParams llIII = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The column is pushed 2V right and down two short-space heights from the left column.
		llIII.setMargins(V_PARK_SIZE_W * 2, H_PARK_SIZE_H * 2, 0, 0);

		line2.addView(line2_3, llIII);

		// ===============
		LinearLayout line4 = new LinearLayout(this);
		line4.setOrientation(LinearLayout.VERTICAL);
		addBottomLayout4(line4);

		LayoutParams ll4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// This column starts one short-space height lower than the warehouse column.
		ll4.setMargins(V_PARK_SIZE_W * 2, H_PARK_SIZE_H * 3, 0, 0);
		line2.addView(line4, ll4);

		// ===============
		LinearLayout line5_2 = new LinearLayout(this);
		line5_2.setOrientation(LinearLayout.VERTICAL);
		// An empty TextView used only as a spacer: 4V wide, with its top margin setting the
		// block's height.
		addBottomLayout5(line5_2);
		line2.addView(line5_2, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// ===============
		LinearLayout line6 = new LinearLayout(this);
		line6.setOrientation(LinearLayout.VERTICAL);
		// Child rows of this column are centered horizontally.
		line6.setGravity(Gravity.CENTER_HORIZONTAL);
		addBottomLayout6(line6);
		LayoutParams ll6 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ll6.gravity = Gravity.CENTER_HORIZONTAL;
		line2.addView(line6, ll6);

		// ===============
		LinearLayout line7 = new LinearLayout(this);
		line7.setOrientation(LinearLayout.VERTICAL);
		addBottomLayout7(line7);
		LayoutParams ll7 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The right column gets a 2V gap to its left.
		ll7.setMargins(V_PARK_SIZE_W * 2, 0, 0, 0);
		line2.addView(line7, ll7);
	}

	// 左边一排
	private void addBottomLayout1(LinearLayout line) {
		// Items stack top to bottom in a vertical LinearLayout, so pillars appear between groups
		// of three spaces; a PILLAR_RIGHT pillar is P tall and shifted to the right edge by its
		// left margin.
		List<ParkingSpace> items = new ArrayList<ParkingSpace>();
		items.add(new ParkingSpace(79, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(78, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(77, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_RIGHT));

		items.add(new ParkingSpace(76, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(75, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(74, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_RIGHT));

		items.add(new ParkingSpace(73, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(72, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(71, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_RIGHT));

		items.add(new ParkingSpace(70, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(69, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(68, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_RIGHT));

		items.add(new ParkingSpace(67, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(66, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(65, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		addChild(line, items);
	}

	private void addBottomLayout2(LinearLayout line2_1) {
		List<ParkingSpace> items = new ArrayList<ParkingSpace>();

		// These spaces use the mirrored left-facing layout; layoutResouce overrides the layout
		// chosen from orientation.
		items.add(new ParkingSpace(89, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_LEFT));
		items.add(new ParkingSpace(88, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(87, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(86, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_LEFT));
		items.add(new ParkingSpace(85, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(84, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(83, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_LEFT));
		items.add(new ParkingSpace(82, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(81, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(80, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		addChild(line2_1, items);
	}

	/**
	 * Spaces 49 to 58 ascend downward, with pillars on the right edge between groups.
	 */
	private void addBottomLayout3(LinearLayout line2_2) {
		List<ParkingSpace> items = new ArrayList<ParkingSpace>();

		items.add(new ParkingSpace(49, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_RIGHT));
		items.add(new ParkingSpace(50, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(51, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(52, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_RIGHT));
		items.add(new ParkingSpace(53, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(54, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(55, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_RIGHT));
		items.add(new ParkingSpace(56, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(57, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(58, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));

		addChild(line2_2, items);
	}

	private void addBottomLayout4(LinearLayout line4) {
		List<ParkingSpace> items = new ArrayList<ParkingSpace>();
		// PILLAR_LEFT_RIGHT draws a pair of pillars on both edges of a strip that is item.w wide
		// and P tall.
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_LEFT_RIGHT));
		items.add(new ParkingSpace(40, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(41, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(42, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_LEFT_RIGHT));
		items.add(new ParkingSpace(43, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(44, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(45, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_LEFT_RIGHT));
		items.add(new ParkingSpace(46, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		// Types 47 and 48 use 3, so they are drawn as plain blank views and are not registered as
		// spaces.
		items.add(new ParkingSpace(47, 3, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(48, 3, H_PARK_SIZE_W, H_PARK_SIZE_H));
		addChild(line4, items);

		// Guard label one wide space across and 3V + P tall, placed below the column's spaces.
		View ck = getHLine("门卫");
		ck.setBackgroundResource(R.drawable.parkingspacebg_1);
		line4.addView(ck, new LayoutParams(H_PARK_SIZE_W, V_PARK_SIZE_W * 3
				+ PILLAR_W));
	}

	public void addBottomLayout5(LinearLayout line1) {
		TextView v1 = new TextView(this);
		v1.setText("");
		v1.setGravity(Gravity.CENTER);
		LayoutParams ll = new LayoutParams(V_PARK_SIZE_W * 4,
				LayoutParams.WRAP_CONTENT);
		// The top margin of 15 short-space heights sets the spacer's effect on the row height.
		ll.setMargins(0, H_PARK_SIZE_H * 15, 0, 0);
		line1.addView(v1, ll);
	}

	/**
	 * Stacks a blank block, a row holding space 10 between two half-width pillar cells, and then
	 * two columns of spaces.
	 */
	public void addBottomLayout6(LinearLayout line6) {
		List<ParkingSpace> items = new ArrayList<ParkingSpace>();
		// Type 3 gives a blank view one wide space across and two short spaces tall.
		items.add(new ParkingSpace(0, 3, H_PARK_SIZE_W, H_PARK_SIZE_H * 2));
		addChild(line6, items);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		List<ParkingSpace> itemsll = new ArrayList<ParkingSpace>();
		// Half-width pillar cells: with dp values W = 80, H = 40 and P = 24, the cell is 40 by 52,
		// so a left-bottom pillar gets top margin 28 and right margin 16, and the row is 160 wide.
		itemsll.add(new ParkingSpace(0, 1, H_PARK_SIZE_W / 2, H_PARK_SIZE_H
				+ PILLAR_H / 2, 0, PILLAR_LEFT_BOTTOM));
		itemsll.add(new ParkingSpace(10, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		itemsll.add(new ParkingSpace(0, 1, H_PARK_SIZE_W / 2, H_PARK_SIZE_H
				+ PILLAR_H / 2, 0, PILLAR_RIGHT_BOTTOM));
		addChild(ll, itemsll);
		LayoutParams llL6 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				H_PARK_SIZE_H + PILLAR_H);
		// The P/2 top padding inside a row H + P tall leaves room for the pillars, which reach
		// below the space itself.
		ll.setPadding(0, PILLAR_H / 2, 0, 0);
		line6.addView(ll, llL6);

		LayoutParams llII = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout lllII = new LinearLayout(this);
		lllII.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout line2_1 = new LinearLayout(this);
		line2_1.setOrientation(LinearLayout.VERTICAL);
		addBottomLayout61(line2_1);
		lllII.addView(line2_1, llII);

		LinearLayout line2_2 = new LinearLayout(this);
		line2_2.setOrientation(LinearLayout.VERTICAL);
		addBottomLayout62(line2_2);
		lllII.addView(line2_2, llII);

		line6.addView(lllII, llII);
	}

	/**
	 * Left-facing column of spaces 9 down to 1, with left-edge pillars between groups of three.
	 */
	public void addBottomLayout61(LinearLayout line2_1) {
		List<ParkingSpace> items = new ArrayList<ParkingSpace>();
		items.add(new ParkingSpace(9, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(8, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(7, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_LEFT));
		items.add(new ParkingSpace(6, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(5, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(4, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_LEFT));
		items.add(new ParkingSpace(3, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(2, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(1, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		addChild(line2_1, items);
	}

	/**
	 * Right-side column of spaces 11 to 19 with right-edge pillars.
	 */
	public void addBottomLayout62(LinearLayout line2_2) {
		List<ParkingSpace> items = new ArrayList<ParkingSpace>();
		items.add(new ParkingSpace(11, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(12, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(13, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_RIGHT));
		items.add(new ParkingSpace(14, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(15, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(16, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_RIGHT));
		items.add(new ParkingSpace(17, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(18, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		items.add(new ParkingSpace(19, 0, H_PARK_SIZE_W, H_PARK_SIZE_H));
		addChild(line2_2, items);
	}

	/**
	 * Rightmost column of left-facing spaces 31 down to 20.
	 */
	public void addBottomLayout7(LinearLayout line7) {
		List<ParkingSpace> items = new ArrayList<ParkingSpace>();
		items.add(new ParkingSpace(31, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(30, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(29, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_LEFT));
		items.add(new ParkingSpace(28, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(27, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(26, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_LEFT));
		items.add(new ParkingSpace(25, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(24, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(23, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(0, 1, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_LEFT));
		items.add(new ParkingSpace(22, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(21, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		items.add(new ParkingSpace(20, 0, H_PARK_SIZE_W, H_PARK_SIZE_H, 0,
				PILLAR_NONE, R.layout.view_parkingspace_left));
		addChild(line7, items);
	}

	/**
	 * Turns each item into a view sized item.w by item.h; pillars instead use their own sizes and
	 * margins, so a pillar's footprint comes from those margins.
	 */
	protected void addChild(LinearLayout line, List<ParkingSpace> items) {
		for (ParkingSpace item : items) {
			LinearLayout.LayoutParams inlayParams = new LinearLayout.LayoutParams(
					item.w, item.h);
			// Type 0 is the only type that creates a holder and registers it; a second item with
			// the same number would replace the earlier holder in the map, while both views stay
			// on screen.
			if (item.type == 0) {
				// 车位
				ParkingSpaceHolder holder = getParkingSpace(item);
				line.addView(holder.getView(), inlayParams);
				mParkingSpace.put(item.number, holder);
			} else if (item.type == 2) {
				View v = getBlankSpace(item);
				v.setBackgroundResource(R.drawable.wall);
				line.addView(v, inlayParams);
			} else if (item.type == 1) {
				// Pair case: a left pillar, then a second pillar whose left margin is item.w − 2P,
				// so the strip is exactly item.w wide (24 + 32 + 24 = 80 dp at default sizes).
				if (item.pillarorientation == PILLAR_LEFT_RIGHT) {
					LinearLayout ll = new LinearLayout(this);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.addView(getPillarSpace(), new LinearLayout.LayoutParams(
							PILLAR_W, PILLAR_H));
					View v = getPillarSpace();
					LinearLayout.LayoutParams llI = new LinearLayout.LayoutParams(
							PILLAR_W, PILLAR_H);
					llI.setMargins(item.w - PILLAR_W * 2, 0, 0, 0);
					ll.addView(v, llI);
					line.addView(ll, new LinearLayout.LayoutParams(item.w,
							PILLAR_H));
				} else {
					// Single pillar: margins place a P by P image inside a cell item.w wide or
					// item.h tall. Right variants get left margin w − P, bottom variants top
					// margin h − P, and left variants right margin w − P.
					int left = 0;
					boolean ifRight = item.pillarorientation == PILLAR_RIGHT
							|| item.pillarorientation == PILLAR_RIGHT_BOTTOM;
					if (ifRight) {
						left = item.w - PILLAR_W;
					}
					int top = 0;
					boolean ifBottom = item.pillarorientation == PILLAR_BOTTOM
							|| item.pillarorientation == PILLAR_RIGHT_BOTTOM
							|| item.pillarorientation == PILLAR_LEFT_BOTTOM;
					if (ifBottom) {
						top = item.h - PILLAR_H;
					}
					int right = 0;
					boolean ifLeft = item.pillarorientation == PILLAR_LEFT
							|| item.pillarorientation == PILLAR_LEFT_BOTTOM;
					if (ifLeft) {
						right = item.w - PILLAR_W;
					}

					LinearLayout.LayoutParams inlayParamsI = new LinearLayout.LayoutParams(
							PILLAR_W, PILLAR_H);
					inlayParamsI.setMargins(left, top, right, 0);
					line.addView(getPillarSpace(), inlayParamsI);
				}
			} else {
				// Any type other than 0, 1 or 2 becomes an unstyled blank view of the item size.
				View v = getBlankSpace(item);
				line.addView(v, inlayParams);
			}

		}
	}

	/**
	 * Each call returns a new pillar image, because a view can have only one parent.
	 */
	protected View getPillarSpace() {
		ImageView icon = new ImageView(this);
		icon.setImageResource(R.drawable.pillar);
		return icon;
	}

	/**
	 * Override point; the holder's view is what gets placed in the row, and the click listener is
	 * attached to it.
	 */
	protected ParkingSpaceHolder getParkingSpace(ParkingSpace parkingSpace) {
		ParkingSpaceHolder holder = new ParkingSpaceHolder(parkingSpace.orientation, parkingSpace);
		holder.setOnClickListener(getOnParkingSpaceClickListener());
		return holder;
	}

	/**
	 * Override point for blank and wall cells; addChild adds the wall background itself after this
	 * returns.
	 */
	protected View getBlankSpace(ParkingSpace parkingSpace) {
		return new View(this);
	}

	/**
	 * Returns null here, so spaces react to clicks only when a subclass supplies a listener.
	 */
	protected OnClickListener getOnParkingSpaceClickListener() {
		return null;
	}

	/**
	 * Builds the aisle-label overlay as a fixed 24V by 21V layer in mContentLayout, matching
	 * getParkingWidth and getParkingHeight, so it scales with the plan.
	 */
	@SuppressWarnings("deprecation")
	private void addGuidLine() {
		// 添加分割线
		LinearLayout parkingCircuitLayout = new LinearLayout(this);
		parkingCircuitLayout.setOrientation(LinearLayout.VERTICAL);
		// 上方线
		LinearLayout top = new LinearLayout(this);
		top.setOrientation(LinearLayout.HORIZONTAL);
		addTopGuideLine(top);
		LayoutParams l = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Top labels start 3V in from each side and 2V down.
		l.setMargins(V_PARK_SIZE_W * 3, V_PARK_SIZE_W * 2, V_PARK_SIZE_W * 3, 0);
		parkingCircuitLayout.addView(top, l);

		// 底部线
		LinearLayout button = new LinearLayout(this);
		button.setOrientation(LinearLayout.HORIZONTAL);
		addBottomGuideLine(button);
		LayoutParams l2 = new LayoutParams(LayoutParams.FILL_PARENT,
				V_PARK_SIZE_W * 18);
		parkingCircuitLayout.addView(button, l2);

		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(
				V_PARK_SIZE_W * 24, V_PARK_SIZE_W * 21);
		mContentLayout.addView(parkingCircuitLayout, ll);
	}

	/**
	 * Places two horizontal aisle labels half a V below the row top, each one V tall.
	 */
	@SuppressWarnings("deprecation")
	private void addTopGuideLine(LinearLayout top) {
		int left = V_PARK_SIZE_W * 4;
		int top2 = (int) (V_PARK_SIZE_W * 0.5f);
		int height = V_PARK_SIZE_W * 1;
		LinearLayout.LayoutParams inlayParams1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, height);
		inlayParams1.setMargins(left, top2, 0, 0);
		top.addView(getHLine(), inlayParams1);

		LinearLayout.LayoutParams inlayParams2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, height);
		inlayParams2.setMargins(left, top2, 0, 0);
		// This second setMargins replaces the first, so the second label's left margin is 9V.
		inlayParams2.setMargins(V_PARK_SIZE_W * 9, top2, 0, 0);
		top.addView(getHLine(), inlayParams2);
	}

	@SuppressWarnings("deprecation")
	private View getHLine() {
		return getHLine("过  道");
	}

	/**
	 * Text size 18 passes through setTextSize(float), which is in scaled pixels; the label is
	 * centered gray text with no background of its own.
	 */
	@SuppressWarnings("deprecation")
	private View getHLine(String s) {
		TextView line = new TextView(this);
		line.setText(s);
		line.setTextSize(18);
		line.setGravity(Gravity.CENTER);
		line.setTextColor(Color.parseColor("#999999"));
		return line;
	}

	@SuppressWarnings("deprecation")
	private View getVLine() {
		TextView line = new TextView(this);
		line.setText("过  道");
		line.setTextSize(18);
		line.setGravity(Gravity.CENTER);
		// Rotation affects drawing only, so the label is still measured as horizontal text while
		// appearing vertical.
		line.setRotation(-90);
		line.setTextColor(Color.parseColor("#999999"));
		return line;
	}

	/**
	 * Places three rotated aisle labels 7V down and an exit view 12V down; each left margin is
	 * measured from the previous child's right edge.
	 */
	@SuppressWarnings("deprecation")
	private void addBottomGuideLine(LinearLayout button) {
		int line_w = DensityUtil.dip2px(this, 2);
		int top = V_PARK_SIZE_W * 7;
		LinearLayout.LayoutParams inlayParams1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		inlayParams1.setMargins((int) (V_PARK_SIZE_W * 2.3), top, 0, 0);
		button.addView(getVLine(), inlayParams1);

		LinearLayout.LayoutParams inlayParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		inlayParams.setMargins(V_PARK_SIZE_W * 5, top, 0, 0);
		button.addView(getVLine(), inlayParams);

		View exit = View.inflate(this, R.layout.view_parking_exit, null);
		LinearLayout.LayoutParams inlayParams3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Fractional multiples are truncated to whole pixels by the int cast.
		inlayParams3.setMargins((int) (V_PARK_SIZE_W * 2.8f), V_PARK_SIZE_W * 12, 0,
				0);
		button.addView(exit, inlayParams3);

		LinearLayout.LayoutParams inlayParamsII = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		inlayParamsII.setMargins((int) (V_PARK_SIZE_W * 4.5f), top, 0, 0);
		button.addView(getVLine(), inlayParamsII);
	}

	@SuppressWarnings("deprecation")
	private View getGuideLine() {
		View line = new View(this);
		line.setBackgroundColor(getResources().getColor(R.color.title_color));
		return line;
	}

	/**
	 * Wraps one inflated parking-space view and its child views; the view's tag points back to the
	 * holder so a click listener can recover it from the clicked view.
	 */
	protected class ParkingSpaceHolder {
		public View space;
		public TextView plate;
		public TextView number;
		private int used = 0;

		public LinearLayout rentLayout;
		public TextView rentname;
		public ParkingSpace parkingSpace;
		public ImageView parkingicon;
		public int orientation;

		public ParkingSpaceHolder(int orientation, ParkingSpace parkingSpace) {
			this.orientation = orientation;
			this.parkingSpace = parkingSpace;

			// Orientation 0 uses the horizontal layout, any other value the vertical one, and a
			// layoutResouce other than -1 overrides both.
			int layoutId = R.layout.view_parkingspace;
			if (orientation != 0) {
				layoutId = R.layout.view_parkingspace_v;
			}

			if (parkingSpace.layoutResouce != -1) {
				layoutId = parkingSpace.layoutResouce;
			}

			space = View.inflate(ParkingBaseActivity.this, layoutId, null);

			plate = (TextView) FuncUtil.findView(space, R.id.plate);
			number = (TextView) FuncUtil.findView(space, R.id.number);
			parkingicon = (ImageView) FuncUtil.findView(space, R.id.icon);
			rentLayout = (LinearLayout) FuncUtil.findView(space, R.id.rentlayout);
			rentname = (TextView) FuncUtil.findView(space, R.id.rentname);
			rentname.setTextColor(Color.WHITE);

			// Tagging the view with its holder lets the shared click listener find which space was
			// tapped.
			space.setTag(this);
			// The number text defaults to the space number; with its visibility set, every space
			// starts with the bg_1 background and number-only display.
			number.setVisibility(View.GONE);
			number.setText(String.valueOf(parkingSpace.number));
			setBackgroundResource(R.drawable.parkingspacebg_1);

			setPlateVisible();
		}

		/**
		 * Changes only the text; after construction the plate view stays hidden unless its
		 * visibility is changed elsewhere.
		 */
		public void setPlateText(String text) {
			plate.setText(text);
		}

		/**
		 * Hides the plate view and shows the number view.
		 */
		private void setPlateVisible() {
			plate.setVisibility(View.GONE);
			number.setVisibility(View.VISIBLE);
		}

		/**
		 * Hides both the plate and the number views.
		 */
		private void setPlateGone() {
			plate.setVisibility(View.GONE);
			number.setVisibility(View.GONE);
		}

		public void setNumwerText(String text) {
			number.setText(text);
		}

		/**
		 * 0 uses bg_0 with white text, 1 uses bg_1 with gray text, 2 and 3 both use bg_2 with
		 * white text; any other value leaves the look unchanged.
		 */
		public void setUseParking(int used) {
			if (used == 0) {// 未使用
				setBackgroundResource(R.drawable.parkingspacebg_0);
				setTextColor(Color.WHITE);
			} else if (used == 1) {// 正在使用
				setBackgroundResource(R.drawable.parkingspacebg_1);
				setTextColor(Color.GRAY);
			} else if (used == 2) {// 未使用 已加租
				setBackgroundResource(R.drawable.parkingspacebg_2);
				setTextColor(Color.WHITE);
			} else if (used == 3) {// 未使用 已经给某人使用电影院租
				setBackgroundResource(R.drawable.parkingspacebg_2);
				setTextColor(Color.WHITE);
			}
		}

		public void setRentName(String username) {

			// Names longer than four characters are cut to their first four, so "abcdef" shows as
			// "abcd"; a null name throws NullPointerException.
			if (username.length() > 4) {
				username = username.substring(0, 4);
			}
			rentname.setText(username);
		}

		private void setTextColor(int color) {
			plate.setTextColor(color);
			number.setTextColor(color);
		}

		public View getView() {
			return space;
		}

		public void setBackgroundColor(int color) {
			space.setBackgroundColor(color);
		}

		public void setBackgroundResource(int resouce) {
			space.setBackgroundResource(resouce);
		}

		public void setOnClickListener(OnClickListener clickListener) {
			space.setOnClickListener(clickListener);
		}
	}

	/**
	 * Plain description of one plan cell, read by addChild and by the holder.
	 */
	protected class ParkingSpace {
		public int number;
		public int w;
		public int h;
		/**
		 * type selects how addChild draws the cell: 0 creates a registered space, 1 a pillar, 2 a
		 * wall, and any other value a blank view.
		 */
		public int type;// 0车位,1柱子,2墙,其他为空白
		public int orientation;
		public int pillarorientation;
		/**
		 * -1 means the holder picks its layout from orientation.
		 */
		public int layoutResouce = -1;

		/**
		 * Defaults pillarorientation to 0, the same value as PILLAR_LEFT; this matters only for
		 * type-1 items, and every such item in this class passes an explicit value.
		 */
		public ParkingSpace(int number, int type, int w, int h, int orientation) {
			this(number, type, w, h, orientation, 0);
		}

		/**
		 * Defaults orientation to 0, so the space uses the horizontal layout.
		 */
		public ParkingSpace(int number, int type, int w, int h) {
			this(number, type, w, h, 0);
		}

		public ParkingSpace(int number, int type, int w, int h, int orientation,
						int pillarOrientation) {
			this.number = number;
			this.type = type;
			this.w = w;
			this.h = h;
			this.orientation = orientation;
			this.pillarorientation = pillarOrientation;
		}

		public ParkingSpace(int number, int type, int w, int h, int orientation,
						int pillarOrientation, int layoutResouce) {
			this.number = number;
			this.type = type;
			this.w = w;
			this.h = h;
			this.orientation = orientation;
			this.pillarorientation = pillarOrientation;
			this.layoutResouce = layoutResouce;
		}
	}

	protected void onParking(final int parkingno, final int parkingtype,
					final Date date, final int duration) {
		onParking(parkingno, parkingtype, date, duration, null);
	}

	protected void onParking(final int parkingno, final int parkingtype,
					final Date date, final int duration, final OnOAHttpTaskListener listener) {
		onParking(parkingno, parkingtype, date, duration, listener, null);
	}

	/**
	 * Sends the space number, type, short date and duration to "grasp/editparkingschedule". A null
	 * response becomes a network error message, an unsuccessful one carries the server error, and
	 * anything else is success.
	 */
	protected void onParking(final int parkingno, final int parkingtype,
					final Date date, final int duration, final OnOAHttpTaskListener listener,
					final String tip) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("parkingcode", String.valueOf(parkingno));
				params.add("type", String.valueOf(parkingtype));
				params.add("eventdate", DateUtil.toShortDateString(date));
				params.add("duration", String.valueOf(duration));
				NetDataBaseEntity result = MiniOAAPI.startRequest(
						"grasp/editparkingschedule", params,
						NetDataBaseEntity.class);
				// run returns a non-null param on each of its three paths, which onPostExecute
				// relies on when it reads code.
				if (result == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				} else if (!result.isSuc()) {
					return OAHttpTaskParam.CreateErrorParam(result.error);
				} else {
					return new OAHttpTaskParam();
				}
			}

			@Override
			protected void onPreExecute() {
				// A toast is shown at the start of every request.
				UIHelper.ToastMessage(ParkingBaseActivity.this, "正在标记车位...");
			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam taskParam = (OAHttpTaskParam) result;
				if (taskParam.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(ParkingBaseActivity.this,
							taskParam.error);
				} else {
					// On success the listener runs before any toast; errors only show a toast and
					// never reach the listener.
					if (listener != null) {
						listener.onSuccess(taskParam);
					}
					// A non-empty tip replaces the per-type message; types 1 to 5 each have their
					// own success text, and any other type shows nothing.
					if (!StringUtils.IsNullOrEmpty(tip)) {
						UIHelper.ToastMessage(ParkingBaseActivity.this, tip);
					} else {
						if (parkingtype == 1) {
							UIHelper.ToastMessage(ParkingBaseActivity.this,
									"让车位成功");
						}

						if (parkingtype == 2) {
							UIHelper.ToastMessage(ParkingBaseActivity.this,
									"使用车位成功");
						}

						if (parkingtype == 3) {
							UIHelper.ToastMessage(ParkingBaseActivity.this,
									"取消让车位成功");
						}

						if (parkingtype == 4) {
							UIHelper.ToastMessage(ParkingBaseActivity.this,
									"取消使用车位成功");
						}
						if (parkingtype == 5) {
							UIHelper.ToastMessage(ParkingBaseActivity.this,
									"标记使用车位成功");
						}
					}
				}
			}
		}.exec();
	}
}
