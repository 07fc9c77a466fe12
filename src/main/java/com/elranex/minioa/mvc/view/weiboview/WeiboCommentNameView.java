/*
 * Shows the names of unfinished members under a counted title, with a toggle that expands or
 * collapses the list. Data flows from setCommentNames into the model and then into
 * notifyDataSetChanged. setDataSrouce only stores data and does not redraw the view.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboCommentNameViewModel;

import java.util.List;

public class WeiboCommentNameView extends WeiboBaseView {

	private TextView names;
	private TextView title;
	private TextView expand;
	private View line;
	private WeiboCommentNameViewModel mModel;

	public WeiboCommentNameView(Context context) {
		super(context);
		// The model is assigned after the base constructor has run iniView, and the expand
		// listener only reads it when the toggle is clicked.
		mModel = new WeiboCommentNameViewModel(mContext);
	}

	@Override
	protected void iniView() {
		super.iniView();
		names = findView(R.id.names);
		title = findView(R.id.title);
		expand = findView(R.id.expand);
		line = findView(R.id.weibo_daily_detail_cut_line);

		expand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button label shows the action for the next tap: expanding sets "收起",
				// collapsing sets "全部". The flag is flipped and the view is redrawn with the new
				// state.
				boolean expanded = mModel.isExpand();
				expand.setText(expanded ? "全部" : "收起");
				mModel.setExpand(!expanded);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void setDataSrouce(Object data) {
		mModel.setData(data);

	}

	public void setCommentNames(List<String> commentNames) {
		mModel.setCommentNames(commentNames);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		int visible = mModel.getViewVisible();
		mView.setVisibility(visible);
		expand.setVisibility(mModel.getExpandViewVisible());
		names.setText(mModel.getNames());
		int size = mModel.getNameSize();
		// With 3 names the title reads "未完成人员（3）：". With 0 names it is empty and hidden, and so is
		// the cut line.
		title.setText(size == 0 ? "" : "未完成人员（" + mModel.getNameSize() + "）：");
		title.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
		line.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
		// With 0 names the title and names turn grey; otherwise both turn blue.
		int color = Color.parseColor(size == 0 ? "#ff9da19e" : "#0083FF");
		title.setTextColor(color);
		color = Color.parseColor(size == 0 ? "#aaaaaa" : "#0083FF");
		names.setTextColor(color);
	}

	@Override
	protected int getViewSrouceId() {
		return R.layout.view_weibocommentname;
	}

}
