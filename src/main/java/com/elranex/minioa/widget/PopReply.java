/*
 * Shows a pop-up action bar for one status in a list, with reply, like, favourite, delete, pin and
 * unpin buttons, and applies each action both on the server and in the list held by the adapter.
 * getView must be called first, because it inflates the bar, builds the PopupWindow and attaches a
 * listener to each button. When a status view is clicked, OnClickListenerPop copies that view's
 * position tag onto every button, decides which buttons show from the user's role and the status,
 * and toggles the window. Each button listener stores the position in mFromPos and starts an
 * AsyncTask. The task calls the server in the background, then uses onProgressUpdate on the main
 * thread to update the list, show a toast and dismiss the window.
 */
package com.elranex.minioa.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

import java.util.Date;
import java.util.List;

public class PopReply {

	private LinearLayout view;
	private PopupWindow popReply;
	private ImageView btn_weibo_reply;
	private ImageView btn_weibo_like;
	private ImageView btn_weibo_fav;
	private ImageView btn_weibo_delete;
	private ImageView btn_weibo_top;
	private ImageView btn_weibo_notop;
	/**
	 * Like request built by OnClickListenerLike and read afterwards by AsyncTaskLike, so the two
	 * share it through this field.
	 */
	private JSON bbs;
	private Statuses status;
	/**
	 * List position of the status being acted on, written by each button listener and read by the
	 * task it starts.
	 */
	private int mFromPos;

	/**
	 * Must be an Activity, because the reply and delete paths cast it to one.
	 */
	protected Context context;
	StatusListLinerlayout.ListViewAdapter listViewAdapter;
	protected LayoutInflater mInflater;

	/**
	 * Creates the window and buttons that every other method uses, so calling any of them before
	 * this one finds null fields. The window spans the full width and wraps its content's height.
	 */
	public LinearLayout getView(Context context, StatusListLinerlayout.ListViewAdapter listViewAdapter) {
		this.context = context;
		this.listViewAdapter = listViewAdapter;
		this.mInflater = LayoutInflater.from(context);
		view = (LinearLayout) mInflater.inflate(R.layout.item_pop_reply, null,
				false);
		btn_weibo_reply = (ImageView) view.findViewById(R.id.btn_weibo_reply);
		btn_weibo_like = (ImageView) view.findViewById(R.id.btn_weibo_like);
		btn_weibo_fav = (ImageView) view.findViewById(R.id.btn_weibo_fav);
		btn_weibo_delete = (ImageView) view.findViewById(R.id.btn_weibo_delete);
		btn_weibo_top = (ImageView) view.findViewById(R.id.btn_weibo_top);
		btn_weibo_notop = (ImageView) view.findViewById(R.id.btn_weibo_notop);

		popReply = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background set and outside touches allowed, a touch outside the bar dismisses it.
		popReply.setBackgroundDrawable(new BitmapDrawable());
		popReply.setAnimationStyle(R.style.AnimationFade);
		popReply.setOutsideTouchable(true);

		btn_weibo_reply.setOnClickListener(new OnClickListenerReply());
		btn_weibo_delete.setOnClickListener(new OnClickListenerDelete());
		btn_weibo_like.setOnClickListener(new OnClickListenerLike());
		btn_weibo_fav.setOnClickListener(new OnClickListenerFav());
		btn_weibo_top.setOnClickListener(new OnClickListenerTop());
		btn_weibo_notop.setOnClickListener(new OnClickListenerNoTop());

		return view;
	}

	/**
	 * Stores a visibility under the key tag_first, apart from the plain tag that holds the list
	 * position. setPopVisible reads this value, and a stored 8 (View.GONE) overrides the
	 * visibility it is asked to apply.
	 */
	public void setLikeVisible(int temp) {
		btn_weibo_like.setTag(R.id.tag_first, temp);
	}

	public void setDelVisible(int temp) {
		btn_weibo_delete.setTag(R.id.tag_first, temp);
	}

	public void setTopVisible(int temp) {
		btn_weibo_top.setTag(R.id.tag_first, temp);
		btn_weibo_notop.setTag(R.id.tag_first, temp);
	}

	public void popDismiss() {
		popReply.dismiss();
	}

	/**
	 * The keyed tag lets a caller force a button hidden. If the stored value is 8, the button
	 * stays GONE; otherwise, including when no tag was stored, the requested visibility is used.
	 */
	private void setPopVisible(ImageView btn_weibo_delete, int visible) {

		Object obj = btn_weibo_delete.getTag(R.id.tag_first);
		if (obj != null) {
			int del = (Integer) btn_weibo_delete.getTag(R.id.tag_first);
			if (del == 8) {
				btn_weibo_delete.setVisibility(del);
				return;
			}
		}
		btn_weibo_delete.setVisibility(visible);
	}

	class OnClickListenerPop implements View.OnClickListener {
		public void onClick(View v) {
			// The plain tag carries the clicked row's position to each action listener. It does
			// not touch the tag_first values used by setPopVisible.
			btn_weibo_reply.setTag(v.getTag());
			btn_weibo_fav.setTag(v.getTag());
			btn_weibo_like.setTag(v.getTag());
			btn_weibo_delete.setTag(v.getTag());
			btn_weibo_top.setTag(v.getTag());
			btn_weibo_notop.setTag(v.getTag());

			// The clicked view's tag must be an Integer index into statuseslist.
			int pos = (Integer) v.getTag();

			// Delete starts out visible only when the status author's uid matches the logged-in
			// user's uid.
			if (listViewAdapter.statuseslist.get(pos).getMember().uid != getUsersInfoUtil()
					.getUserInfo().uid) {
				setPopVisible(btn_weibo_delete, View.GONE);
			} else {
				setPopVisible(btn_weibo_delete, View.VISIBLE);
			}

			// 判断显示删除按钮
			if (getUsersInfoUtil().getMember().role > 2) {
				// A role above 2 also shows delete on other users' statuses, unless the delete
				// button carries the stored 8.
				setPopVisible(btn_weibo_delete, View.VISIBLE);
			}

			// 判断显示置顶
			if (getUsersInfoUtil().getMember().role <= 2) {
				// Pin and unpin are offered only to roles above 2, and of those only the one that
				// fits the current istop.
				setPopVisible(btn_weibo_top, View.GONE);
				setPopVisible(btn_weibo_notop, View.GONE);
			} else {
				if (listViewAdapter.statuseslist.get(pos).istop == 1) {
					setPopVisible(btn_weibo_top, View.GONE);
					setPopVisible(btn_weibo_notop, View.VISIBLE);
				} else {
					setPopVisible(btn_weibo_top, View.VISIBLE);
					setPopVisible(btn_weibo_notop, View.GONE);
				}
			}

			// A second click on a row while the bar is open closes it instead of moving it.
			if (popReply.isShowing()) {
				popReply.dismiss();
			} else {
				// Shown just under the clicked view, lifted 70 pixels, so it overlaps the row.
				popReply.showAsDropDown(v, 0, -70);
			}
		}
	}

	/**************************** 点击事件 **********************************/

	class OnClickListenerReply implements View.OnClickListener {
		public void onClick(View v) {
			// The button's plain tag was set to the row position by OnClickListenerPop.
			mFromPos = (Integer) v.getTag();
			Statuses statuses = listViewAdapter.statuseslist.get(mFromPos);
			List<String> listpic = statuses.getThumbnail_pics();

			// Builds an object literal with single-quoted values. escapeParmValue keeps quotes in
			// the content from ending a value early, and thumbnails past the list's size become
			// empty strings, so a status with one picture fills only thumbnail_pic.
			String parm = "{goActivity:'PostActivityComment',mid:'"
					+ getUsersInfoUtil().getMember().mid + "',tid:'"
					+ getUsersInfoUtil().getMember().tid + "', statusid:"
					+ statuses.sid + ",content:'" + escapeParmValue(statuses.content)
					+ "',thumbnail_pic:'"
					+ (listpic.size() >= 1 ? escapeParmValue(listpic.get(0)) : "")
					+ "',thumbnail_pic1:'"
					+ (listpic.size() >= 2 ? escapeParmValue(listpic.get(1)) : "")
					+ "',thumbnail_pic2:'"
					+ (listpic.size() >= 3 ? escapeParmValue(listpic.get(2)) : "")
					+ "',thumbnail_pic3:'"
					+ (listpic.size() >= 4 ? escapeParmValue(listpic.get(3)) : "")
					+ "', category:0, username:'" + escapeParmValue(getUsersInfoUtil().getUserInfo().username)
					+ "',password:'" + escapeParmValue(getUsersInfoUtil().getUserInfo().password) + "'}";
			Intent intent = new Intent(context, PostActivity.class);
			intent.putExtra("parm", parm);
			// mFromPos travels with the intent, so the result under REPLY_ADD can be matched back
			// to the row.
			intent.putExtra("mFromPos", mFromPos);
			((Activity) PopReply.this.context).startActivityForResult(intent,
					MainActivity.REPLY_ADD);

		}
	}

	/**************************** 点击事件 **********************************/
	class OnClickListenerDelete implements View.OnClickListener {
		public void onClick(View v) {
			// The position is saved now because the delete runs only after the dialog's yes
			// button.
			mFromPos = (Integer) v.getTag();
			new AlertDialog.Builder(context)
					.setTitle("确认")
					.setMessage("确定删除？")
					.setPositiveButton("是", new OnClickListenerYes())
					.setNegativeButton("否", new OnClickListenerNo()).show();
		}
	}

	/**************************** 点击事件 **********************************/

	class OnClickListenerNo implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Choosing no leaves the status in place and just closes the bar.
			popDismiss();

		}
	}

	/**************************** 点击事件 **********************************/
	class OnClickListenerYes implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			new AsyncTaskDelete().execute();
		}
	}

	/**
	 * The server call runs on the worker thread. The removal, the toast, the adapter refresh and
	 * the dismiss run through publishProgress, so they happen on the main thread.
	 */
	class AsyncTaskDelete extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Runs off the main thread. It reads mFromPos when it runs, so a row position saved by
			// a later click would be used here.
			MiniOAAPI.Status_Delete((Activity) PopReply.this.context, getUsersInfoUtil()
					.getLoginUser().MemberID,
					listViewAdapter.statuseslist.get(mFromPos).sid);

			// Called with no values, only to get onto the main thread for the list and UI changes
			// below.
			publishProgress();

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Removing at mFromPos shifts every later row up by one before the adapter refreshes.
			listViewAdapter.statuseslist.remove(mFromPos);
			Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			listViewAdapter.notifyDataSetChanged();
			popDismiss();
		}
	}

	/**************************** 点击事件 **********************************/
	class OnClickListenerLike implements View.OnClickListener {
		public void onClick(View v) {

			mFromPos = (Integer) v.getTag();
			Statuses statuses = listViewAdapter.statuseslist.get(mFromPos);
			// A like is sent as a new status whose pid is the liked status's sid and whose content
			// is "[good]".
			bbs = new JSON();
			bbs.setValue("pid", statuses.sid);
			bbs.setValue("category", 0);
			bbs.setValue("content", "[good]");
			bbs.setValue("ip", "127.0.0.1");
			bbs.setValue("address", "");
			bbs.setValue("title", getUsersInfoUtil().getTeam().teamname
					+ " - 发贴");
			bbs.setValue("eventdate", new Date());
			bbs.setValue("isprivate", 0);
			bbs.setValue("isreplycomment", 0);
			bbs.setValue("commentid", 0);
			bbs.setValue("commentcategory", 0);
			// The request is ready in bbs before the task starts, and the task reads it from
			// there.
			new AsyncTaskLike().execute();
		}
	}

	class AsyncTaskLike extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Stays false when the call throws or the reply is not a success, so the UI reports a
			// failure.
			boolean liked = false;
			try {
				// A network error (no reply) or an error in the reply counts as a failure.
				if (OAHttpTaskParam.get(MiniOAAPI.CreateStatus(getUsersInfoUtil().getMember().mid, bbs)).isSuc()) {
					// replycount goes up, and the success toast shows, only if the like was stored.
					listViewAdapter.statuseslist.get(mFromPos).replycount++;
					liked = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Carries the outcome as 1 or 0 to onProgressUpdate, which reads values[0].
			publishProgress(liked ? 1 : 0);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// On failure nothing in the list was changed, so the adapter is not refreshed.
			if (values[0] == 0) {
				Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
				popDismiss();
				return;
			}

			Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
			listViewAdapter.notifyDataSetChanged();
			popDismiss();

		}
	}

	/**************************** 点击事件 **********************************/
	class OnClickListenerFav implements View.OnClickListener {
		public void onClick(View v) {
			mFromPos = (Integer) v.getTag();
			// Stored in status so the task works on the same object even if mFromPos changes.
			status = listViewAdapter.statuseslist.get(mFromPos);
			new AsyncTaskFav().execute();
		}
	}

	class AsyncTaskFav extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// The final 0 is passed through to Statues_Favorite as given.
			MiniOAAPI.Statues_Favorite(getUsersInfoUtil().getMember().mid, status.sid, 0);

			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
			popDismiss();
		}
	}

	/**************************** 点击事件 **********************************/
	class OnClickListenerTop implements View.OnClickListener {
		public void onClick(View v) {
			mFromPos = (Integer) v.getTag();
			// Stored for AsyncTaskTop, which finds the row again by sid instead of trusting the
			// position.
			status = listViewAdapter.statuseslist.get(mFromPos);
			new AsyncTaskTop().execute();
		}
	}

	class AsyncTaskTop extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// The last argument 1 pins the status; AsyncTaskNoTop sends 0 to unpin.
			MiniOAAPI.Statuses_SetTop(getUsersInfoUtil().getMember().mid, status.sid,
					1);
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Searches by sid because rows may have moved since the click. The first match is
			// marked pinned and moved to index 0, and break stops the loop after that move.
			for (int i = 0; i < listViewAdapter.statuseslist.size(); ++i) {
				if (status.sid == listViewAdapter.statuseslist.get(i).sid) {
					Statuses mStatuses = listViewAdapter.statuseslist.get(i);
					mStatuses.istop = 1;
					listViewAdapter.statuseslist.remove(i);
					listViewAdapter.statuseslist.add(0, mStatuses);
					break;
				}
			}
			Toast.makeText(context, "置顶成功", Toast.LENGTH_SHORT).show();
			listViewAdapter.notifyDataSetChanged();
			popDismiss();
		}
	}

	/**************************** 点击事件 **********************************/
	class OnClickListenerNoTop implements View.OnClickListener {
		public void onClick(View v) {
			mFromPos = (Integer) v.getTag();
			status = listViewAdapter.statuseslist.get(mFromPos);
			new AsyncTaskNoTop().execute();
		}
	}

	class AsyncTaskNoTop extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// The same call as pinning, with 0 to unpin.
			MiniOAAPI.Statuses_SetTop(getUsersInfoUtil().getMember().mid, status.sid,
					0);
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// The unpinned status is taken out and put back by its date, not left at the top.
			for (int i = 0; i < listViewAdapter.statuseslist.size(); ++i) {
				if (status.sid == listViewAdapter.statuseslist.get(i).sid) {
					Statuses mStatuses = listViewAdapter.statuseslist.get(i);
					mStatuses.istop = 0;
					listViewAdapter.statuseslist.remove(i);

					// 按发布时间放回非置顶列表中
					int index = searchAfterIndex(mStatuses);
					// With non-pinned rows dated [10:00, 08:00] and the status at 09:00,
					// searchAfterIndex returns the index of 08:00, so the status lands between
					// them; if no older non-pinned row exists, it goes to the end.
					if (index > -1) {
						listViewAdapter.statuseslist.add(index, mStatuses);
					} else {
						listViewAdapter.statuseslist.add(mStatuses);
					}
					break;
				}
			}
			Toast.makeText(context, "撤销置顶成功", Toast.LENGTH_SHORT).show();
			listViewAdapter.notifyDataSetChanged();
			popDismiss();
		}
	}

	private UsersInfoUtil getUsersInfoUtil() {
		// Each call fetches the shared holder of the logged-in user's member, team and login data.
		return UIHelper.getUsersInfoUtil();
	}

	/**
	 * Backslashes are doubled first, so the backslashes added for quotes are not doubled again:
	 * C:\it's becomes C:\\it\'s. A null value becomes the text "null" through String.valueOf.
	 */
	private static String escapeParmValue(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"");
	}

	/**
	 * Returns the first non-pinned row strictly older than the given status, or -1 if none.
	 * Inserting there keeps a newest-first non-pinned part in order, and a row with an equal date
	 * goes after the existing one.
	 */
	private int searchAfterIndex(Statuses nStatus) {
		for (int i = 0; i < listViewAdapter.statuseslist.size(); ++i) {
			if (listViewAdapter.statuseslist.get(i).istop != 1) {
				if (listViewAdapter.statuseslist.get(i).adddate.getTime() < nStatus.adddate
						.getTime()) {
					return i;
				}
			}
		}
		return -1;
	}
}
