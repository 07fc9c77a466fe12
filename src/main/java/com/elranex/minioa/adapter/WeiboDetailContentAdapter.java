/*
 * Binds each Statuses entry to a row showing its linked content text, its video links, an optional
 * author, time and title line, a team tag and a picture grid. getView reuses rows through a
 * ViewHolder kept in the view tag. On every bind it rebuilds the picture grid from scratch, while
 * updateVideosView updates the video block in place. Tapping a picture opens ImageActivity with
 * the item's original picture URLs joined by commas and the tapped URL. The list is held by
 * reference, so getCount, getView and the click listener all read whatever list is current.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.LinkView;

import java.util.ArrayList;
import java.util.List;

public class WeiboDetailContentAdapter extends BaseAdapter {
	private Context mContext;
	private List<Statuses> mList;
	/**
	 * Options and loader are fetched once from UIHelper and shared by every image request the rows
	 * make.
	 */
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;

	public WeiboDetailContentAdapter(Context context, List<Statuses> list) {
		mContext = context;
		mList = list;
		mOptions = UIHelper.getImageOption();
		mImageLoader = UIHelper.getImageLoader(context);
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so rows already shown stay as
	 * they are until that is called.
	 */
	public void setDataSrouce(List<Statuses> list) {
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items move in the list.
		return position;
	}

	/**
	 * Caches the six child views of item_weibo_detail_content, so findViewById runs only when a
	 * row is first inflated.
	 */
	class ViewHolder {
		public ViewHolder(View v) {
			imgsGridLayout = (GridLayout) v.findViewById(R.id.imgs_gl);
			linkView = (LinkView) v.findViewById(R.id.weibo_daily_content);
			nameAndTimeTv = (TextView) v.findViewById(R.id.tv_name_and_time);
			titleTv = (TextView) v.findViewById(R.id.tv_title);
			contenttag = (TextView) v.findViewById(R.id.contenttag);
			videosLayout = (LinearLayout) v.findViewById(R.id.videos);
		}
		
		GridLayout imgsGridLayout;
		LinkView linkView;
		TextView nameAndTimeTv;
		TextView titleTv;
		TextView contenttag;
		LinearLayout videosLayout;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view is reused only if it carries a holder; otherwise a fresh row is inflated
		// and tagged.
		if (convertView != null && null != convertView.getTag()) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// With a null parent, the root's XML layout parameters are not applied against the
			// list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_weibo_detail_content, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		Statuses statuses = mList.get(position);
		String title = statuses.title;
		List<String> thumbs = statuses.thumbnail_pics;
		List<String> oriPics = statuses.original_pics;
		List<String> bmiddlePics = statuses.bmiddle_pics;
		
		// Content and videos are set before the position branch, so every row, the first included,
		// refreshes them when it is reused.
		UIHelper.addTextSpan(holder.linkView, mContext, statuses.content);
		updateVideosView(statuses, holder);

		// the first item has no name, time or title line
		if (position == 0) {
			holder.nameAndTimeTv.setVisibility(View.GONE);
			holder.titleTv.setVisibility(View.GONE);
		} else {
			// Both views are made visible again here because a recycled first-row view arrives
			// with them hidden.
			holder.nameAndTimeTv.setVisibility(View.VISIBLE);
			// Name and formatted date are joined by two spaces; statuses.member must be non-null
			// here.
			holder.nameAndTimeTv.setText(
					statuses.member.truename+"  "+DateUtil.formatDate2Chinese(statuses.adddate));
			if(StringUtils.IsNullOrEmpty(title)) {
				holder.titleTv.setVisibility(View.GONE);
			} else {
				holder.titleTv.setVisibility(View.VISIBLE);
				holder.titleTv.setText(title);
				holder.titleTv.getPaint().setFakeBoldText(true);
			}
		}
			
		// Set on every bind so a recycled row never keeps the previous item's tag state; shown
		// only for authors whose team id equals Constants.RWX_FARM_TEAM_ID.
		holder.contenttag.setVisibility(statuses.getMember().tid == Constants.RWX_FARM_TEAM_ID ? View.VISIBLE : View.GONE);
		
		// A null list counts as 0 pictures, which takes the same hide branch as an empty one.
		int picsize = thumbs == null ? 0 : thumbs.size();
		if (thumbs != null && picsize != 0) {
			// Cleared on every bind so images from a recycled row's previous item never remain.
			holder.imgsGridLayout.removeAllViews();
			holder.imgsGridLayout.setVisibility(View.VISIBLE);
			
			// One picture is shown as a 180dp square loaded from the medium-size URL, while
			// several use thumbnails; bmiddlePics and oriPics need at least as many entries as
			// thumbs.
			if (picsize == 1) {
				holder.imgsGridLayout.setColumnCount(1);
				
				ImageView iv = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(mContext, 180), DensityUtil.dip2px(mContext, 180));
				iv.setLayoutParams(params);
				mImageLoader.displayImage(bmiddlePics.get(0), iv, mOptions);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// tag_1 holds the full list of original URLs and the content description holds
				// this picture's own URL; OnClickShowImageListenerImp reads both to build the
				// viewer intent.
				iv.setTag(R.id.tag_1, oriPics);
				iv.setTag(R.id.tag_2, statuses.sid);
				iv.setContentDescription(oriPics.get(0));
				iv.setOnClickListener(new OnClickShowImageListenerImp());

				// Each image is wrapped in a FrameLayout whose 2px padding leaves a gap between
				// grid cells.
				FrameLayout fl = new FrameLayout(mContext);
				GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
				fl.setLayoutParams(gridParams);

				fl.setPadding(2, 2, 2, 2);
				fl.addView(iv);

				holder.imgsGridLayout.addView(fl);
			} else if (picsize > 1) {
				holder.imgsGridLayout.setColumnCount(3);

				WindowManager winManager = (WindowManager) mContext.getSystemService(
						Context.WINDOW_SERVICE);
				Point outSize = new Point();
				// The screen width in pixels is the basis for each cell's side.
				winManager.getDefaultDisplay().getSize(outSize);

				int px = outSize.x - 12;
				int leavePx = 0;
				int category = statuses.category;
				Statuses item = mList.get(position);
				if (item.style == 0 && category != 10 && category != 3) {
					// The cell side is (width - 12 - reserved) / 3. If dip2px gives 180px for
					// 60dp, a style-0 item outside categories 10 and 3 on a 1080px screen gets
					// (1080 - 12 - 180) / 3 = 296px; any other item reserves 60px and gets 336px.
					leavePx = DensityUtil.dip2px(mContext, 20 * 3);
				} else {
					leavePx = DensityUtil.dip2px(mContext, 20);
				}
				
				px -= leavePx;
				px = px / 3;
				for (int i = 0; i < picsize; i++) {
					ImageView iv = new ImageView(mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
					iv.setLayoutParams(params);
					mImageLoader.displayImage(thumbs.get(i), iv, mOptions);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setTag(R.id.tag_1, oriPics);
					iv.setTag(R.id.tag_2, statuses.sid);
					iv.setContentDescription(oriPics.get(i));
					iv.setOnClickListener(new OnClickShowImageListenerImp());

					FrameLayout fl = new FrameLayout(mContext);
					GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
					fl.setLayoutParams(gridParams);

					fl.setPadding(2, 2, 2, 2);
					fl.addView(iv);

					holder.imgsGridLayout.addView(fl);
				}
			}
		} else {
			// With no pictures, the grid is emptied and hidden so a recycled row shows none.
			holder.imgsGridLayout.removeAllViews();
			holder.imgsGridLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Child 0 of videosLayout is never touched; video i maps to child i, so n is the number of
	 * video children already present. The loop runs to the larger of n and newSize. Indexes past n
	 * add a new LinkView, indexes up to newSize rewrite and show an existing child, and leftover
	 * children are hidden rather than removed so later binds can reuse them. With 2 video children
	 * and 3 videos, indexes 1 and 2 are updated and 3 is added. With 3 children and 1 video, index
	 * 1 is updated and 2 and 3 are hidden.
	 */
	private void updateVideosView(Statuses statuses, ViewHolder holder) {
		ArrayList<String> videos = statuses.getVideos();
		// getVideos must return a non-null list; an empty one hides the whole block.
		int newSize = videos.size();
		if (newSize > 0) {
			int n = holder.videosLayout.getChildCount() - 1;
			for (int index=1; index<=Math.max(n, newSize); index++) {
				boolean needAdd = false, needDel = false, needUpdate = false;
				
				if (index > n) {
					needAdd = true;
				} else if (index <= newSize) {
					needUpdate = true;
				} else {
					needDel = true;
				}
				
				if (needAdd) {
					LinkView linkView = new LinkView(mContext);
					UIHelper.addTextSpan(linkView,mContext, videos.get(index-1));

					LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
							LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
					// 5px gap under each video link.
					layoutParams.bottomMargin = 5;
					holder.videosLayout.addView(linkView, layoutParams);
				} else if (needDel) {
					holder.videosLayout.getChildAt(index).setVisibility(View.GONE);
				} else if (needUpdate) {
					UIHelper.addTextSpan((LinkView) holder.videosLayout.getChildAt(index),
							mContext, videos.get(index - 1));
					holder.videosLayout.getChildAt(index).setVisibility(View.VISIBLE);
				}
			}
			holder.videosLayout.setVisibility(View.VISIBLE);
		} else {
			holder.videosLayout.setVisibility(View.GONE);
		}
	}

	
	/**
	 * For original URLs [a, b, c] the pic extra is "a,b,c". The select extra is the tapped
	 * picture's URL. The sid extra is taken from the first list item, not the tapped one, and only
	 * when that item's category is 4; otherwise it is 0.
	 */
	class OnClickShowImageListenerImp implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Unchecked cast; relies on getView always storing a List<String> under tag_1.
			List<String> oriPics = (List<String>) v.getTag(R.id.tag_1);
			int sid = 0;
			if (mList.get(0).category == 4) {
				sid = mList.get(0).sid;
			}
			String select = (String) v.getContentDescription();
			String pic = "";
			for (int i=0; i < oriPics.size(); i++) {
				if (i != oriPics.size() - 1) {
					pic += oriPics.get(i) + ",";
				} else {
					pic += oriPics.get(i);
				}
			}
			Intent it = new Intent(mContext, ImageActivity.class);
			it.putExtra("select", select);
			it.putExtra("pic", pic);
			it.putExtra("sid", sid);
			mContext.startActivity(it);
		}
	}

	/**
	 * Copies the given status to the clipboard on a long press. Returning true consumes the event,
	 * so no ordinary click follows it.
	 */
	class OnItemLongClickListener implements View.OnLongClickListener {
		private Statuses sta;

		public OnItemLongClickListener(Statuses sta) {
			this.sta = sta;
		}

		@Override
		public boolean onLongClick(View v) {
			FuncUtil.copyStatuses2Clipboard(mContext, sta);
			return true;
		}
	}
}
