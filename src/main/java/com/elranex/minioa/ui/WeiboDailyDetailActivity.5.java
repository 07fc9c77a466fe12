package com.elranex.minioa.ui;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.mvc.model.WeiboDailyDetailModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.WeiboDailyDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeiboDailyDetailActivity extends BaseActivity {
	protected List<WeiboDailyDetailView> mWeiboDailyDetailViewList;
	private ViewPager mViewPager;
	private boolean isMovePre = false;
	protected int mFromPos;
	protected boolean mRefresh;
	protected List<Statuses> mDataList;
	protected MyPagerAdapter myPagerAdapter;
	private JSON dailySearchPars;
	private GraspAlertDialog mGraspAlertDialog;

	protected WeiboDailyDetailModel mModel;

	private boolean permitDel;
	private boolean permitSetTopic;
	private int permitTop;
	private int permitBest;
	private int permitImportant;
	private int attentionState;
	private int favoriteState;
	private int permitShare;
	private int permitSetLinkBBs;
	private int permitSetMergeBBs;
	private boolean permitShareToBBS;
	private boolean permitCopyBBS;
	private int permitRedFile;
	private boolean lockbbs;
	private int permitNoteLifeSwitch;
	private int permitSetLearn;
	private int permitLinkTaskPool;
	protected ArrayList<Integer> returnChangeSIDs;
	private ArrayList<Integer> returnDelSIDs;
	private ArrayList<Integer> returnTopSIDs;
	private ArrayList<Integer> returnDelTopSIDs;
	private ArrayList<Integer> returnBottomSIDs;
	private ArrayList<Integer> returnRelationsSIDs;
	private ArrayList<Integer> returnAppraises;
	private HashMap<Integer, Integer> returnMergeIDS;
	private HashMap<Integer, Integer> returnRedFileIDS;
	private int setVoitePublicResultState;

	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Several positions share one view: the view for this slot may still show another
			// position and is moved here rather than created.
			int index = getIndex(position);
			WeiboDailyDetailView view = mWeiboDailyDetailViewList.get(index);
			// destroyItem does nothing, so pages stay attached; a reused view is detached here
			// instead, because a View can have only one parent and addView would throw otherwise.
			if (container.getChildCount() >= MAX_VIEW_COUNT) {
				container.removeView(view);
			} else if (view.getParent() != null) {
				container.removeView(view);
			}
			container.addView(view);
			return view;
		}
	}

	protected boolean getMoreLayoutFinishBtnEnable() {
		// "Finish" is offered only for category 4 items in the current customer-service team, and
		// only when topping is allowed at all (permitTop above -10).
		return mDataList.get(mFromPos).category == 4 && FuncUtil.isKeFuTeamOfCurrentTeam() && permitTop > -10;
	}

	private void delStatuses() {

		mModel.delStatuses(mDataList.get(mFromPos), new OnOAHttpTaskListener() {
			public void OnStart() {
				mGraspAlertDialog.showProgressDialog("正在删除...");
			}

			public void OnError(OAHttpTaskParam task) {
				mGraspAlertDialog.showErrorDialog("删除失败", task.error);
			}

			public void onSuccess(OAHttpTaskParam result) {
				// Read the sid before mDataList changes below. Because sid is an Integer,
				// remove(sid) removes the matching element, not the element at that index.
				Integer sid = mDataList.get(mFromPos).sid;
				returnDelSIDs.add(sid);
				if (returnChangeSIDs.indexOf(sid) > -1) {
					returnChangeSIDs.remove(sid);
				}

				if (returnTopSIDs.indexOf(sid) > -1) {
					returnTopSIDs.remove(sid);
				}

				if (returnBottomSIDs.indexOf(sid) > -1) {
					returnBottomSIDs.remove(sid);
				}

				if (returnDelTopSIDs.indexOf(sid) > -1) {
					returnDelTopSIDs.remove(sid);
				}

				if (returnRelationsSIDs.indexOf(sid) > -1) {
					returnRelationsSIDs.remove(sid);
				}

				if (returnAppraises.indexOf(sid) > -1) {
					returnAppraises.remove(sid);
				}

				if (returnMergeIDS.containsKey(sid)) {
					returnMergeIDS.remove(sid);
				}

				if (returnRedFileIDS.containsKey(sid)) {
					returnRedFileIDS.remove(sid);
				}

				// Tells the caller the list changed even if this screen closes right away.
				mRefresh = true;
				// Deleting the only item leaves nothing to show, so the screen closes.
				if (mDataList.size() == 1) {
					mGraspAlertDialog.dismiss();
					finish();
				} else {
					// Deleting the last item moves to the one before it; otherwise the next item
					// slides into the same position. For example, with 5 items at position 4, item
					// 4 is removed and position 3 is shown.
					int delPos = mFromPos;
					if (mFromPos == mDataList.size() - 1) {
						mFromPos--;
					}
					final int gotoPos = mFromPos;
					mDataList.remove(delPos);
					// A new adapter is set because the count changed and views are keyed by
					// position modulo the ring size, so every page must be rebuilt.
					myPagerAdapter = new MyPagerAdapter();
					mViewPager.setAdapter(myPagerAdapter);
					// setAdapter may fire page callbacks that change mFromPos, so it is set again
					// here.
					mFromPos = gotoPos;

					mViewPager.setCurrentItem(gotoPos, false);

					// isMovePre is switched so each helper reports its own direction; both
					// neighbours of the new position are preloaded.
					isMovePre = false;
					boolean loadNextView = getIsLoadNextView(gotoPos);
					isMovePre = true;
					boolean loadPreView = getIsLoadPreView(gotoPos);
					preloadDetail(loadPreView, true, loadNextView, gotoPos);

					setUserState();

					// At either end of the list, the next batch is fetched in that direction.
					if (gotoPos == 0) {
						loadPreDailyData();
					} else if (gotoPos == mDataList.size() - 1) {
						loadNextDailyData();
					}
					mGraspAlertDialog.showSuccessDialog("删除成功");
				}
			}
		});
	}

	private void setPrivate(final int sid, final int flag) {
		mModel.setBBSPrivate(sid, flag, new OnOAHttpTaskListener() {
			public void OnError(OAHttpTaskParam task) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, task.error);
			}

			public void onSuccess(OAHttpTaskParam result) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "设置成功");
				// The local copy is updated so the view and comment area match without reloading;
				// the sid is recorded once for the caller.
				mDataList.get(mFromPos).isprivate = flag;
				setCommentVisible();
				mWeiboDailyDetailViewList.get(getIndex(mFromPos)).setData(mDataList.get(mFromPos));
				if (!returnChangeSIDs.contains(sid)) {
					returnChangeSIDs.add(sid);
				}
			}
		});
	}

	private void showPopStyleDialog() {
		// Items appear in the grid in the order they are added here.
		PopStyleDialog dialog = new PopStyleDialog(this);
		if (permitSetTopic) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_import, "设置推荐", new OnClickDetailSetTopic());
		}
		// A value of 0 offers both "best" and "weak"; 1 offers only undoing best; 2 offers only
		// undoing weak.
		if (permitBest > -1) {
			if (permitBest == 0 || permitBest == 1) {
				dialog.addGridItem(R.drawable.menu_grid_img_selector_best, permitBest == 0 ? "设置精华" : "取消精华", new OnClickDetailBest(1));
			}

			if (permitBest == 0 || permitBest == 2) {
				dialog.addGridItem(R.drawable.menu_grid_img_selector_weak, permitBest == 0 ? "设置淡化" : "取消淡化", new OnClickDetailBest(2));
			}

		}

		if (permitImportant > -1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_importz, permitImportant == 0 ? "设置重要" : "取消重要", new OnClickDetailBest(3));
		}

		WeiboDailyDetailView weiboDailyDetailView = mWeiboDailyDetailViewList.get(getIndex(mFromPos));

		int relationSize = weiboDailyDetailView.getLinkIds().size();
		int mergeSize = weiboDailyDetailView.getMergeIds().size();

		// Linking is offered only while the item has no merged items.
		if (permitSetLinkBBs == 1 && (mergeSize == 0)) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_link, "设置关联", new OnClickDetailSetLink());
		}

		// Merge actions need linked or merged items. Existing merges can always be undone, but a
		// new merge needs permitSetMergeBBs.
		if (isCanOperationMerge() && (relationSize > 0 || mergeSize > 0)) {
			if (mergeSize > 0) {
				dialog.addGridItem(R.drawable.menu_grid_img_selector_merge, "取消合并", new OnClickDetailSetMerge());
			} else if (permitSetMergeBBs == 1) {
				dialog.addGridItem(R.drawable.menu_grid_img_selector_merge, "合并关联", new OnClickDetailSetMerge());
			}
		}

		if (permitRedFile != -1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_red, permitRedFile == 0 ? "设置红头" : "取消红头", new OnClickRedFile());
		}

		if (getFavoriteVisibleInMoreMenu()) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_favorite, favoriteState == 0 ? "收藏" : "取消收藏", new OnClickDetailFavorite());
		}

		if (permitSetLearn == 1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_favorite, permitSetLearn == 0 ? "设置作业" : "取消作业", new OnClickDetailRecommend());
		}

		if (attentionState == 1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_attention, attentionState == 0 ? "关注" : "取消关注", new OnClickDetailAttention());
		}
		if (permitShareToBBS) {
			boolean shared = mWeiboDailyDetailViewList.get(getIndex(mFromPos)).getShareBBSState();
			dialog.addGridItem(R.drawable.menu_grid_img_selector_forword, shared ? "已转发贴" : "转到发贴", new OnClickDetailShareToBBS(shared));
		}

		if (permitTop > -10) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_top, permitTop != 1 ? "置顶" : "取消置顶", new OnClickDetailTop("settop"));
		}

		if (getMoreLayoutFinishBtnEnable()) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_finish, permitTop != -1 ? "完成" : "取消完成", new OnClickDetailTop("setbottom"));
		}

		if (lockbbs) {
			int isprivate = mDataList.get(mFromPos).isprivate;
			dialog.addGridItem(isprivate == 2 ? R.drawable.menu_grid_img_selector_yxhf : R.drawable.menu_grid_img_selector_jzhf, isprivate == 2 ? "允许回复" : "禁止回复", new OnClickPrivateBBS());
		}

		if (permitLinkTaskPool > -1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_link, permitLinkTaskPool == 0 ? "关联作业库" : "已关联作业库", new OnClickDetailSetLinkTaskPool());
		}

		if (permitNoteLifeSwitch == 1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_link, mDataList.get(mFromPos).category == 15 ? "转日记" : "关联年历", new OnNoteLifeSwitchClickListener());
		}

		if (permitDel) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_del, "删除", new OnClickDetailDel());
		}

		if (permitShare == 1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_forword, "转发", new OnClickDetailShare());
		}

		if (setVoitePublicResultState > -1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_vote, setVoitePublicResultState == 0 ? "公开结果" : "隐藏结果", new OnClickVote());
		}

		if (permitCopyBBS) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_copy, "复制", new View.OnClickListener() {
				public void onClick(View v) {
					FuncUtil.copyStatuses2Clipboard(WeiboDailyDetailActivity.this, mDataList.get(mFromPos));
				}
			});
		}

		dialog.show();
	}

	private boolean isCanOperationMerge() {
		if (!isAllowAction())
			return false;
		Statuses log = mDataList.get(mFromPos);
		// Items in topic 434 can never be merged. Otherwise only the author or a member with role
		// 3 or higher may merge.
		if (log.topicid == 434) {
			return false;
		} else {
			return log.member.uid == getUsersInfoUtil().getUserInfo().uid || getUsersInfoUtil().getMember().role >= 3;
		}
	}

	class OnClickDetailTop implements View.OnClickListener {
		String tag;
		int topstatus = 0;

		public OnClickDetailTop(String stag) {
			tag = stag;
		}

		@Override
		public void onClick(View v) {
			// "settop" toggles between 1 (top) and 0. Anything else toggles between -1 (finished)
			// and 0.
			if (tag.endsWith("settop")) {
				topstatus = permitTop != 1 ? 1 : 0;
			} else {
				topstatus = permitTop != -1 ? -1 : 0;
			}
			editDetailTop(topstatus);
		}
	}

	public class OnClickDetailDel implements View.OnClickListener {
		public void onClick(View v) {
			// A new dialog is created on each click, so delStatuses reports progress and results
			// on the dialog that asked for confirmation.
			mGraspAlertDialog = new GraspAlertDialog(WeiboDailyDetailActivity.this);
			mGraspAlertDialog.showWaringDialog("确定删除？", new SweetAlertDialog.OnSweetClickListener() {
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					delStatuses();
				}
			});
		}
	}

	class OnClickDetailFavorite implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The control is disabled until the request finishes, so repeated taps do not send
			// duplicate requests.
			mDetailFavoriteLayout.setEnabled(false);
			statuesFavoriteState(favoriteState == 1 ? 1 : 0);
		}
	}

	class OnClickDetailAttention implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mDetailAttentionLayout.setEnabled(false);
			attentionTeamMember(attentionState != 1 ? 1 : 0);
		}
	}

	class OnClickDetailSetTopic implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(WeiboDailyDetailActivity.this, SelectTopicActivity.class);
			it.putExtra("defaultSelect", mDataList.get(mFromPos).topicid);
			it.putExtra("action", 1);
			startActivityForResult(it, FOR_SELECT);
		}
	}

	private View getCutLine() {
		View ret = new View(this);
		ret.setBackgroundResource(R.color.pop_menu_cutline);
		// -1 is MATCH_PARENT; the line is 1 pixel high.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, 1);
		ret.setLayoutParams(lp);
		return ret;
	}

	// Detail views are reused in a ring of MAX_VIEW_COUNT slots
	protected int getIndex(int pos) {
		// With a ring of 3, positions 1, 4 and 7 all map to slot 1, so only nearby pages can be
		// valid at the same time.
		return pos % MAX_VIEW_COUNT;
	}

	private boolean getIsLoadPreView(int pos) {
		// Only one direction is loaded at a time, chosen by isMovePre; the first and last
		// positions have no neighbour on that side.
		return isMovePre && pos > 0;
	}

	private boolean getIsLoadNextView(int pos) {
		return !isMovePre && pos < myPagerAdapter.getCount() - 1;
	}

	/**
	 * Fetches items near the current one in the direction given by "forword". It returns only a
	 * summary (count, direction, whether this is the first load); the items are left in
	 * mAddDataList.
	 */
	public JSON getDailyList() {
		int forward = dailySearchPars.getInt("forword");
		Statuses lastLog = mDataList.get(mFromPos);
		JSON jsonLog = MiniOAAPI.Status_Near_ReportList(lastLog.getMember().getMid(), lastLog.getMember().getUid(), lastLog.getCategory(), lastLog.getSid(), lastLog.getEventdate(), forward, 1, false);
		// On a failed request, an empty result is reported, but the load flags are kept so a later
		// attempt can retry.
		if (jsonLog == null) {
			mAddDataList.clear();
			JSON json_result = new JSON();
			json_result.addInt("size", mAddDataList.size());
			json_result.addInt("type", forward);
			json_result.addInt("ini", isIniLoadDetail ? 1 : 0);
			return json_result;
		}
		List<JSON> jsonLogList = jsonLog.getList("statuses");
		mAddDataList.clear();
		// For forward == 1 the server order is kept; otherwise the order is reversed.
		if (forward == 1) {
			for (int i = 0; i < jsonLogList.size(); i++) {
				Statuses statuses = new Statuses(jsonLogList.get(i));
				mAddDataList.add(statuses);
			}
		} else {
			for (int i = jsonLogList.size() - 1; i >= 0; i--) {
				Statuses statuses = new Statuses(jsonLogList.get(i));
				mAddDataList.add(statuses);
			}
		}
		// An empty page means that end has been reached, so loading in that direction stops.
		if (mAddDataList.size() == 0) {
			if (forward == 1) {
				loadDetailNext = false;// 后置视图更新完毕
			} else {
				loadDetailPre = false;// 前置视图更新完毕
			}
		}
		JSON json_result = new JSON();
		json_result.addInt("size", mAddDataList.size());
		json_result.addInt("type", forward);
		json_result.addInt("ini", isIniLoadDetail ? 1 : 0);
		return json_result;
	}
}
