package com.elranex.minioa.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.model.VoteDataModel;
import com.elranex.minioa.mvc.model.WeiboDailyDetailModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.widget.WeiboDailyDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class WeiboDailyDetailActivity extends BaseActivity {

	protected Statuses mDetailStatuses;
	protected WeiboDailyDetailModel mModel;
	protected List<Statuses> mDataList;
	protected MyPagerAdapter myPagerAdapter;
	private ProgressBar mProgressBar;
	protected List<WeiboDailyDetailView> mWeiboDailyDetailViewList;
	private ViewPager mViewPager;
	protected LinearLayout mDetailFooterView;
	private int mDetailFooterViewVisible;
	private TextView mDetailFavoriteBtn;
	private TextView mDetailLikeBtn;
	private TextView mDetailAttentionBtn;
	private LinearLayout mDetailFavoriteLayout;
	private LinearLayout mDetailLikeLayout;
	private LinearLayout mDetailAttentionLayout;
	private LinearLayout mDetailFinishLayout;
	protected int mFromPos;
	private int permitTop;
	private int attentionState;
	private int favoriteState;
	protected int loadSID;
	private int permitRedFile;
	private ArrayList<Integer> returnTopSIDs;
	private ArrayList<Integer> returnDelTopSIDs;
	private ArrayList<Integer> returnBottomSIDs;
	private HashMap<Integer, Integer> returnRedFileIDS;
	private boolean favoriteAction;
	private int setVoitePublicResultState;
	private JSON mB52ReplyInfo;

	private void attentionTeamMemberState() {
		int tFromPos = mFromPos;
		final Statuses statuses = mDataList.get(tFromPos);
		int mid = statuses.getMember().getUid();
		mModel.attentionTeamMemberState(mid, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				// The reply carries a Boolean that says whether the current user already follows
				// the post's author.
				mDetailAttentionLayout.setEnabled(true);
				boolean attentionState = (Boolean) param.obj;
				handleGewwtAttentionState(attentionState);
				setMoreLayoutVisible();
			}
		});
	}

	private JSON doILike() {
		int sid = mDataList.get(mFromPos).getSid();
		mModel.doILike(sid, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "已 赞");
				mDetailLikeLayout.setEnabled(true);
				mDetailLikeBtn.setText("已 赞");

				// The reply count is raised by one locally so it matches the like that was just
				// added, without reloading the post.
				int count = mDataList.get(mFromPos).getReplycount();
				mDataList.get(mFromPos).setReplycount(++count);

				WeiboDailyDetailView tView = mWeiboDailyDetailViewList
						.get(getIndex(mFromPos));
				tView.setPlayAniForMyself(true);
				tView.doRefreshListView();
				setMoreLayoutVisible();
			}
		});
		return null;
	}

	private void loadBBSDetail() {
		int loadSID = this.loadSID;
		mModel.loadWeiboDetail(loadSID, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				mProgressBar.setVisibility(View.GONE);
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mProgressBar.setVisibility(View.GONE);
				mDetailFooterView.setVisibility(mDetailFooterViewVisible);
				JSON data = param.data;
				Statuses nS = new Statuses(data);
				// The loaded post goes in at index 0, so every existing entry shifts up by one;
				// the pager is notified before views are read so they match the new list.
				mDataList.add(0, nS);
				mDetailStatuses = nS;
				myPagerAdapter.notifyDataSetChanged();
				mWeiboDailyDetailViewList.get(getIndex(mFromPos)).setData(
						mDataList.get(mFromPos));
				mViewPager.setCurrentItem(mFromPos, false);
				// The gesture exit is not added for category 2 posts.
				if (nS.category != 2)
					addGestureExit();
				setUserState();
				// Earlier daily items are loaded only after the detail has been shown and user
				// state applied.
				loadPreDailyData();
			}
		});
	}

	private void getBBSInfo() {
		int category = mDataList.get(mFromPos).category;
		// Only categories 4 and 2 have extra info to fetch; category 2 is requested with inblock
		// set to 1.
		if (category != 4 && category != 2)
			return;

		final int sid = mDataList.get(mFromPos).sid;
		int inblock = 0;
		if (category == 2)
			inblock = 1;
		int mid = getMid();
		int tid = getTid();
		mModel.getWeiboInfo(sid, inblock, mid, tid, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				JSON wJson = param.data;
				// The reply belongs to the sid captured at request time; the page is only updated
				// if that post is still showing, but mB52ReplyInfo is stored either way.
				if (sid == mDataList.get(mFromPos).getSid()) {
					handleBBSInfoData(wJson);
					setMoreLayoutVisible();
				}
				JSON bJson = wJson.getJSON("currentb52");
				mB52ReplyInfo = bJson;
			}

			@Override
			public void onProgressUpdate(Object values) {
				// Progress updates for a post the user has swiped away from are dropped.
				if (sid != mDataList.get(mFromPos).getSid())
					return;
				OAHttpTaskParam data = (OAHttpTaskParam) values;
				WeiboDailyDetailView tView = mWeiboDailyDetailViewList
						.get(getIndex(mFromPos));
				VoteDataModel voteDataModel = (VoteDataModel) data.obj;
				tView.setVoteData(voteDataModel, (ArrayList) data.tag);
				int currentMid = mDataList.get(mFromPos).member.mid;
				// The vote's public-results setting is only kept when the viewer wrote the post;
				// -1 marks it as not editable.
				boolean isSelf = currentMid == getUsersInfoUtil().getMember().mid;
				if (isSelf) {
					setVoitePublicResultState = voteDataModel.publicresults;
				} else {
					setVoitePublicResultState = -1;
				}
			}
		});
	}

	/**
	 * flag 0 clears the mark and 1 sets it; any other value still saves but shows an empty toast.
	 */
	private void editRedFileFlag(final int flag) {
		int sid = mDataList.get(mFromPos).sid;
		int pos = mFromPos;
		mModel.setWeiboStyle(flag, sid, new OnOAHttpTaskListener(){

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				// pos is the page where the request started, so the flag lands on the right post
				// even if the user has moved on.
				mDataList.get(pos).style = flag;
				String msg = "";
				switch (flag) {
				case 0:
					msg = "取消成功";
					break;
				case 1:
					msg = "设置成功";
					break;
				}
				int now_sid = (mDataList.get(mFromPos)).getSid();
				if (sid == now_sid) {
					permitRedFile = flag;
					WeiboDailyDetailView tView = mWeiboDailyDetailViewList
							.get(getIndex(mFromPos));
					tView.updateData(mDataList.get(mFromPos));
					setMoreLayoutVisible();
				}
				// Every change is recorded by sid, whether or not the post is still on screen; a
				// later change to the same sid replaces the earlier flag.
				returnRedFileIDS.put(sid, flag);
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, msg);
			}
		});
	}

	private boolean isFromFavoriteFragment() {
		return getIntent().getBooleanExtra("fromfavorite", false);
	}

	// type: 0 收藏，1 取消收藏，2 查询当前用户是否已收藏
	private void statuesFavoriteState(final int type) {
		final int sPos = mFromPos;
		int currentMid = getMid();
		final int csid = mDataList.get(sPos).getSid();
		final int tid = getTid();
		mModel.statuesFavorite(tid, currentMid, csid, type,
				new OnOAHttpTaskListener() {

					@Override
					public void OnError(OAHttpTaskParam param) {
						UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
								param.error, Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(OAHttpTaskParam param) {
						super.onSuccess(param);
						switch (type) {
						case 0:
							mDetailFavoriteLayout.setEnabled(true);
							if ((mDataList.get(mFromPos)).getSid() == csid) {
								controlPage();
							}
							UIHelper.ToastMessage(
									WeiboDailyDetailActivity.this, "收藏成功");
							break;
						case 1:
							mDetailFavoriteLayout.setEnabled(true);
							if ((mDataList.get(mFromPos)).getSid() == csid) {
								controlPage();
							}
							UIHelper.ToastMessage(
									WeiboDailyDetailActivity.this, "取消收藏成功");
							break;
						case 2:
							mDetailFavoriteLayout.setEnabled(true);
							List<?> fList = param.data
									.getList("list");
							// Any non-empty "list" counts as favorited; the count of entries is
							// passed on.
							int coutCount = fList.size();
							if ((mDataList.get(mFromPos)).getSid() == csid) {
								handleGetFavoriteState(coutCount);
							}
							break;
						}
						// Only real changes (types 0 and 1) set favoriteAction; the type 2 lookup
						// leaves it alone.
						if (type != 2) {
							favoriteAction = true;
						}
					}

					private void controlPage() {
						Drawable drawable = null;
						String text = "";
						int isFavorite = 0;
						int countOffset = 0;

						// Type 1 unfavorites and type 0 favorites; countOffset moves the shown
						// favorite count by one each way, e.g. 5 becomes 4 on unfavorite. Type 2
						// never reaches this method.
						if (type == 1) {
							favoriteState = 0;
							countOffset = -1;
							isFavorite = 0;
							text = "收 藏";
							getFavoriteVisibleInMoreMenu();
							drawable = getResources().getDrawable(
									R.drawable.favorite);
						} else if (type == 0) {
							favoriteState = 1;
							isFavorite = 1;
							countOffset = 1;
							text = "取消收藏";
							drawable = getResources().getDrawable(
									R.drawable.favorite_ed);
						}

						// The tag holds the current favorite state as a Boolean, so a later tap
						// can tell which way to toggle.
						mDetailFavoriteLayout.setTag(isFavorite == 1);
						mDetailFavoriteBtn.setText(text);
						mDetailFavoriteBtn
								.setCompoundDrawablesRelativeWithIntrinsicBounds(
										null, drawable, null, null);
						mWeiboDailyDetailViewList.get(getIndex(mFromPos))
								.updateFavoriteCount(countOffset);
						setMoreLayoutVisible();
					}

				});
	}

	private void attentionTeamMember(final int type) {
		int tFromPos = mFromPos;
		Statuses statuses = mDataList.get(tFromPos);
		int mid = statuses.getMember().getUid();
		mModel.attentionTeamMember(type, mid, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
				// The button is enabled again on error too, so the user can retry.
				mDetailAttentionLayout.setEnabled(true);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				// The member id comes from the reply tag, not from the current page, so the local
				// record matches the member the request was for.
				int currentMid = (Integer) param.tag;
				attentionState = type;
				mDetailAttentionLayout.setEnabled(true);
				// After a successful follow (type 1) the follow button is hidden; after an
				// unfollow it is shown again.
				mDetailAttentionLayout.setVisibility(type == 1 ? View.GONE
						: View.VISIBLE);
				mDetailAttentionLayout.setTag(type == 1);
				String attentionTitle = (type == 1 ? "取消关注"
						: "关 注");
				mDetailAttentionBtn.setText(attentionTitle);
				Drawable drawable = getResources().getDrawable(
						(type == 1 ? R.drawable.attention_ed
								: R.drawable.attention));
				mDetailAttentionBtn
						.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
								drawable, null, null);
				// The local attention table is kept in step with the server: a row is inserted on
				// follow and deleted on unfollow.
				if (type == 1) {
					DbHelper.insertAttention(WeiboDailyDetailActivity.this,
							getUsersInfoUtil().getTeam().tid,
							getUsersInfoUtil().getMember().getUid(),
							currentMid);
				} else {
					DbHelper.deleteAttention(WeiboDailyDetailActivity.this,
							getUsersInfoUtil().getMember().getUid(),
							getUsersInfoUtil().getTeam().tid, currentMid);
				}
				setMoreLayoutVisible();
				String msg = type == 1 ? "关注成功" : "取消关注成功";
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, msg);
			}
		});
	}

	/**
	 * state 0 removes the top mark, 1 puts the post on top and -1 marks it finished.
	 */
	private void editDetailTop(final int state) {
		int pos = mFromPos;
		final int sid = mDataList.get(pos).getSid();
		mModel.setWeiboTopState(state, sid, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mDataList.get(pos).setIstop(state);
				String msg = "";

				// Each sid sits in at most one of returnTopSIDs, returnDelTopSIDs and
				// returnBottomSIDs: each case adds it to one list and removes it from the other
				// two.
				switch (state) {
				case 0:// 取消置顶
					if (!returnDelTopSIDs.contains(sid)) {
						returnDelTopSIDs.add(sid);
					}
					if (returnTopSIDs.contains(sid)) {
						// remove is given the int from indexOf so the list removes by position;
						// remove(sid) with an int would also take it as a position, not as the
						// value.
						returnTopSIDs.remove(returnTopSIDs.indexOf(sid));
					}
					if (returnBottomSIDs.contains(sid)) {
						returnBottomSIDs.remove(returnBottomSIDs.indexOf(sid));
					}
					msg = "取消成功";
					break;
				case 1:// 置顶
					if (!returnTopSIDs.contains(sid)) {
						returnTopSIDs.add(sid);
					}
					if (returnDelTopSIDs.contains(sid)) {
						returnDelTopSIDs.remove(returnDelTopSIDs.indexOf(sid));
					}
					if (returnBottomSIDs.contains(sid)) {
						returnBottomSIDs.remove(returnBottomSIDs.indexOf(sid));
					}
					msg = "置顶成功";
					break;
				case -1:// 设为结项
					if (!returnBottomSIDs.contains(sid)) {
						returnBottomSIDs.add(sid);
					}
					if (returnDelTopSIDs.contains(sid)) {
						returnDelTopSIDs.remove(returnDelTopSIDs.indexOf(sid));
					}
					if (returnTopSIDs.contains(sid)) {
						returnTopSIDs.remove(returnTopSIDs.indexOf(sid));
					}
					// Once a post is finished the finish button is hidden right away, even if the
					// user has moved to another page.
					mDetailFinishLayout.setVisibility(View.GONE);
					msg = "设置成功";
					break;
				}

				// The permissions and view are only refreshed when the changed post is still the
				// one on screen.
				if (sid == mDataList.get(mFromPos).sid) {
					permitTop = state;
					WeiboDailyDetailView tView = mWeiboDailyDetailViewList
							.get(getIndex(pos));
					tView.updateData(mDataList.get(pos));
					setMoreLayoutVisible();
					setFinishBtnVisible();
				}
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, msg);
			}
		});
	}

}
