/*
 * Reports each scroll to a ThrowOutScroll listener as the first and last visible rows with the
 * header count subtracted, so the positions count only message rows. The parent's onScroll runs
 * first, so CustomListViewNew's own scroll handling is unchanged.
 */
package com.elranex.minioa.widget.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 聊天消息列表：下拉加载更早的消息（下拉刷新由CustomListViewNew提供），
 * 滚动时向外抛出第一条、可见条数和最后一条可见消息的位置（不含头部）。
 */
public class ChatListView extends CustomListViewNew {

	public interface ThrowOutScroll {
		/**
		 * @param first 第一条可见消息的位置
		 * @param visibleCount 可见的条数
		 * @param last 最后一条可见消息的位置
		 */
		public void throwOutFirstLastVisibleItem(int first, int visibleCount, int last);
	}

	private ThrowOutScroll mChatThrowOutScroll;

	public ChatListView(Context context) {
		super(context);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setThrowOutScroll(ThrowOutScroll throwOutScroll) {
		mChatThrowOutScroll = throwOutScroll;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Nothing is reported when no row is visible; while a header row is on screen the first
		// position can be negative, e.g. firstVisibleItem 0 with one header reports -1.
		if (mChatThrowOutScroll != null && visibleItemCount > 0) {
			int headers = getHeaderViewsCount();
			mChatThrowOutScroll.throwOutFirstLastVisibleItem(firstVisibleItem - headers, visibleItemCount,
					firstVisibleItem + visibleItemCount - 1 - headers);
		}
	}
}
