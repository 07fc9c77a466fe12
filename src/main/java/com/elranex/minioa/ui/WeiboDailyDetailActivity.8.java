package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.Pop.EvaluatePop;
import com.elranex.minioa.widget.WeiboDailyDetailView;

import java.util.ArrayList;
import java.util.List;

public class WeiboDailyDetailActivity extends BaseActivity
{
	public static int FOR_SELECT = 200;

	private GraspAlertDialog mGraspAlertDialog;


	private int MAX_VIEW_COUNT;
	private int topicid;
	private String topicname;

	private boolean isIniLoadDetail;
	private boolean isMovePre;

	protected int mFromPos;// 起始位置
	private int permitSetLearn;
	private int permitTop;// 是否有权限置顶

	protected List<Statuses> mDataList;
	protected List<Statuses> mAddDataList;

	protected List<WeiboDailyDetailView> mWeiboDailyDetailViewList;

	private JSON mB52ReplyInfo;

	private ViewPager mViewPager;

	protected MyPagerAdapter myPagerAdapter;

	private int SIGN_START;
	private int SIGN_ED;
	private ArrayList<Integer> mSignStateList;

	private ProgressBar mProgressBar;

	private int attentionState;// 关注按钮显示状态
	private int favoriteState;// 收藏按钮显示状态
	private LinearLayout mDetailFavoriteLayout;// 收藏布局
	private LinearLayout mDetailLikeLayout;// 点赞布局
	private LinearLayout mDetailAttentionLayout;// 关注布局
    private TextView mDetailLikeBtn;// 点赞
    private TextView mDetailCommtentBtn;// 回答

	protected Statuses mDetailStatuses;

	private class MyPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			// The page count follows mDataList, not the view pool; pages map to pooled views
			// through getIndex.
			return mDataList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			int pos = getIndex(position);
			WeiboDailyDetailView weiboDailyDetailView = mWeiboDailyDetailViewList.get(pos);
			// Once the container holds MAX_VIEW_COUNT children the view for this slot is detached
			// before re-adding, since the views in mWeiboDailyDetailViewList are reused across
			// positions through getIndex.
			if (container.getChildCount() >= MAX_VIEW_COUNT)
			{
				container.removeView(weiboDailyDetailView);
			} else
			{
				// A reused view may still be attached from an earlier position; addView throws if
				// the child already has a parent, so it is detached first.
				if (weiboDailyDetailView.getParent() != null)
				{
					container.removeView(weiboDailyDetailView);
				}
			}
			container.addView(weiboDailyDetailView);
			return weiboDailyDetailView;
		}

		/**
		 * Left empty on purpose: views are reused and are only detached in instantiateItem, so
		 * removing them here would drop a view another position still needs.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{

		}
	}


	private class MyHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			JSON json = (JSON) msg.obj;
			mProgressBar.setVisibility(View.GONE);
			// A null result is treated as a network failure. The progress bar is hidden first so
			// it never stays visible on an error.
			if (json == null)
			{
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "网络错误");
				return;
			}

			// A non-empty "error" field from the server is shown to the user and stops the
			// handling.
			String errorString = json.getString("error");
			if (!StringUtils.IsNullOrEmpty(errorString))
			{
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, errorString, Toast.LENGTH_LONG);
				return;
			}

			getUsersInfoUtil().getLoginUser();
			switch (msg.what)
			{
				case 529:
					int curPos = 0;
					int size = json.getInt("size");
					int type = json.getInt("type");
					int ini = json.getInt("ini");
					int nextPos = 0;
					List<Statuses> dataList = new ArrayList<Statuses>();
					dataList.addAll(mAddDataList);
					mAddDataList.clear();
					// The first forward load (ini 1, type 1) marks the initial detail load as
					// done.
					if (ini == 1 && type == 1)
					{
						isIniLoadDetail = false;
					}
					if (size <= 0)
					{
						// On the first backward load the forward load still runs even when nothing
						// came back, so the list keeps filling in the other direction.
						if (ini == 1 && type == 0)
						{
							loadNextDailyData();
						}
					} else
					{
						if (type == 1)
						{
							mDataList.addAll(dataList);
							myPagerAdapter.notifyDataSetChanged();
							// Detail of the next item is fetched only when the current one is not
							// the last.
							if (mFromPos < myPagerAdapter.getCount() - 1)
							{
								loadDetail(mFromPos + 1);
							}
						} else
						{
							// Loading older items (type other than 1) inserts them at the front,
							// so mFromPos moves by the number inserted to keep the same item on
							// screen. Example: at position 2 with 3 items inserted, mFromPos
							// becomes 5.
							curPos = getIndex(mFromPos);
							mDataList.addAll(0, dataList);
							// curPos and nextPos are the pool slots before and after the shift;
							// the shown view has to follow its item into the new slot.
							mFromPos += dataList.size();
							nextPos = getIndex(mFromPos);
							myPagerAdapter.notifyDataSetChanged();
							// When more items arrived than the pool holds, every pooled view maps
							// to a different item, so the pager is cleared and rebuilt through
							// setData. mFromPos is saved and restored around removeAllViews.
							if (size > MAX_VIEW_COUNT)
							{
								int tmpPos = mFromPos;
								mViewPager.removeAllViews();
								mFromPos = tmpPos;
								setData();
							} else
							{
								// The two pool slots are swapped so the view already showing the
								// current item sits in the slot getIndex now gives for it.
								if (curPos != nextPos)
								{
									WeiboDailyDetailView weiboDailyDetailView1 = mWeiboDailyDetailViewList.get(curPos);
									WeiboDailyDetailView weiboDailyDetailView2 = mWeiboDailyDetailViewList.get(nextPos);
									mWeiboDailyDetailViewList.set(curPos, weiboDailyDetailView2);
									mWeiboDailyDetailViewList.set(nextPos, weiboDailyDetailView1);
								}
								// A new adapter is set so the pager drops its cached positions,
								// which are all off by the insert count after a front insertion.
								myPagerAdapter = new MyPagerAdapter();
								mViewPager.setAdapter(myPagerAdapter);
								curPos = mFromPos;
								mViewPager.setCurrentItem(curPos, false);
								// isMovePre is switched before each check, so getIsLoadNextView is
								// evaluated moving forward and getIsLoadPreView moving backward.
								isMovePre = false;
								boolean isLoadNext = getIsLoadNextView(curPos);
								isMovePre = true;
								boolean isLoadPre = getIsLoadPreView(curPos);
								preloadDetail(isLoadPre, false, isLoadNext, curPos);
							}
						}
						if (ini == 1 && type == 0)
						{
							loadNextDailyData();
						}
					}
					break;

			}
			setMoreLayoutVisible();
			super.handleMessage(msg);
		}
	}

	class OnClickDetailEdit implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Statuses statuses = mDataList.get(mFromPos);
			int category = statuses.category;
			if (category == 12)
			{
				editArchives();
				return;
			}
			if (category == 16)
			{
				editTodoComment();
				return;
			}
			String title = statuses.title;
			List<String> pictures = statuses.getThumbnail_pics();
			// Builds a JS-style object literal for PostActivity. Only content has its single
			// quotes escaped; title and lifecontent are inserted as they are.
			String parm = "{";
			if (statuses.getCategory() == 2)
			{
				parm += "goActivity:'DailyActivityEdit', ";
			} else
			{
				parm += "goActivity:'PostActivityEdit', ";
			}
			if (!StringUtils.IsNullOrEmpty(title))
			{
				parm += "title: '" + title + "',";
			}
			parm += "mid:'" + getMid() + "'," + "tid:'" + getTid() + "', " + "statusid:" + statuses.sid + ", "
					+ "date:'" + (statuses.eventdate == null ? "" : DateUtil.toShortDateString(statuses.eventdate))
					+ "'," + "category:'" + category + "', " + "pid: '" + statuses.pid + "'," + "content:'"
					+ statuses.content.replace("'", "\\'") + "'," + "thumbnail_pic:'" + (pictures.size() >= 1 ? pictures.get(0) : "")
					+ "'," + "thumbnail_pic1:'" + (pictures.size() >= 2 ? pictures.get(1) : "") + "',"
					+ "thumbnail_pic2:'" + (pictures.size() >= 3 ? pictures.get(2) : "") + "'," + "thumbnail_pic3:'"
					+ (pictures.size() >= 4 ? pictures.get(3) : "") + "'," + "thumbnail_pic4:'"
					+ (pictures.size() >= 5 ? pictures.get(4) : "") + "'," + "thumbnail_pic5:'"
					+ (pictures.size() >= 6 ? pictures.get(5) : "") + "'," + "thumbnail_pic6:'"
					+ (pictures.size() >= 7 ? pictures.get(6) : "") + "'," + "thumbnail_pic7:'"
					+ (pictures.size() >= 8 ? pictures.get(7) : "") + "'," + "thumbnail_pic8:'"
					+ (pictures.size() >= 9 ? pictures.get(8) : "") + "'," + "lifecontent:'" + statuses.lifecontent
					+ "'}";
			Intent intent = new Intent(WeiboDailyDetailActivity.this, PostActivity.class);
			intent.putExtra("parm", parm);
			intent.putExtra("topicid", topicid);
			intent.putExtra("topicname", topicname);
			intent.putExtra("lifewheeltype", statuses.lifewheel_type);
			intent.putExtra("fntype", statuses.fntype);
			// The request code depends on isEdit2Reply, so the result comes back either as a reply
			// or as an edit.
			startActivityForResult(intent, isEdit2Reply() ? Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE
					: Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT);
		}
	}

	public class OnClickDetailDel implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			mGraspAlertDialog = new GraspAlertDialog(WeiboDailyDetailActivity.this);
			mGraspAlertDialog.showWaringDialog("确定删除？", new SweetAlertDialog.OnSweetClickListener()
			{
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog)
				{
					delStatuses();
				}
			});
		}
	}

	class OnClickDetailComent implements OnClickListener
    {
		@Override
		public void onClick(View v)
		{
            Statuses statuses = mDataList.get(mFromPos);
			int category = statuses.category;
			int isTeamAdmin = 0;
			if(getUsersInfoUtil().getMember().role >= 3){
				isTeamAdmin = 1;
			}
			// A pinned post in a KF team takes no replies except from team admins, which here
			// means a member role of 3 or more.
			if(statuses.istop==1&&Constants.KF_TEAM_ID.contains(getUsersInfoUtil().getTeam().tid)&&isTeamAdmin==0){
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "该贴不支持留言，有问题请发新贴咨询", 1);
				return;
			}
			// For topic 434 a user tied to another team by mB52ReplyInfo cannot answer in this
			// team.
			if (statuses.topicid == 434&&mB52ReplyInfo!=null&&mB52ReplyInfo.getInt("teamid", 0) != getTid())
			{
				String teamname = mB52ReplyInfo.getString("teamname");
				UIHelper.ToastMessage(getContext(), "你当前是【" + teamname + "】学员，不能在本群作业！", Toast.LENGTH_LONG);
				return;
			}
			if (mDetailCommtentBtn.getText().toString().equals("已回答"))
			{
				UIHelper.ToastMessage(getContext(), "您已经回答");
				return;
			}
			if (category == 12)
			{
				replayArchives();
				return;
			}
			replayStatus(statuses, statuses.sid, 0);
		}
	}

	class OnClickDetailLike implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String text = mDetailLikeBtn.getText().toString().trim();
			if (!StringUtils.IsNullOrEmpty(text) && text.equals("赞"))
			{
				mDetailLikeLayout.setEnabled(false);
				doILike();
			}
		}
	}

	class OnClickDetailFavorite implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			mDetailFavoriteLayout.setEnabled(false);
			// iflike passes the current favorite state, so the request toggles it.
			int iflike = 0;
			if (favoriteState == 1)
			{
				iflike = 1;
			}
			statuesFavoriteState(iflike);
		}
	}

	class OnClickDetailAttention implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			mDetailAttentionLayout.setEnabled(false);
			int ifLike = 0;
			// Sends 1 to follow when not already following (attentionState not 1), and 0 to
			// unfollow.
			if (attentionState != 1)
			{
				ifLike = 1;
			}
			attentionTeamMember(ifLike);
		}
	}

	class OnClickDetailMore implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Statuses statuses = mDataList.get(mFromPos);
			int category = statuses.category;
			if (category == 10 || category == 15)
			{
				showPopJishi();
				return;
			}
			showPopStyleDialog();
		}
	}

	class OnClickDetailAsk implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Statuses statuses = mDataList.get(mFromPos);
			replayStatus(statuses, statuses.sid, 1);
		}
	}

	class OnClickDetailRecommend implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// permitSetLearn of -1 means the post cannot be set as homework; then a post with no
			// topic goes to topic 11, otherwise a topic picker opens.
			if (permitSetLearn != -1)
			{// 可设为作业时，在作业与不推荐之间切换
				if (permitSetLearn == 0)
				{
					setBBSTopic(434, "作业");
				} else
				{
					setBBSTopic(0, "不推荐");
				}
			} else
			{
				if (mDataList.get(mFromPos).topicid == 0)
				{
					setBBSTopic(11, "其他");
				} else
				{
					Intent intent = new Intent(WeiboDailyDetailActivity.this, SelectTopicActivity.class);
					intent.putExtra("defaultSelect", mDataList.get(mFromPos).topicid);
					intent.putExtra("action", 1);
					startActivityForResult(intent, FOR_SELECT);
				}
			}
		}
	}

	class OnClickDetailEvaluate implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int curStarCount = mDetailStatuses.level;
			int uid = getUsersInfoUtil().getUserInfo().uid;
			int fromuid = mDataList.get(mFromPos).getMember().uid;
			boolean onlySee = true;
			// Stars can be set only by the post's own author and only while it has no rating;
			// everyone else sees the rating read-only.
			if (curStarCount == 0 && uid == fromuid)
			{
				onlySee = false;
			}
			EvaluatePop.OnSaveListener listener = null;
			if (!onlySee)
			{
				listener = new EvaluatePop.OnSaveListener()
				{
					@Override
					public void OnSave(int rank)
					{
						appraiseToData(rank);
					}
				};
			}
			EvaluatePop window = new EvaluatePop(WeiboDailyDetailActivity.this);
			window.setStarRank(curStarCount);
			window.setOnlyScan(onlySee);
			window.setOnSaveListener(listener);
			window.show();
		}
	}

	class OnClickDetailTop implements OnClickListener
	{
		int topstatus = 0;
		String tag;

		public OnClickDetailTop(String tag)
		{
			this.tag = tag;
		}

		@Override
		public void onClick(View v)
		{
			if (tag.endsWith("settop"))// 置顶
			{
				// Pressing the same action again clears it: top toggles between 1 and 0, bottom
				// between -1 and 0.
				topstatus = permitTop != 1 ? 1 : 0;
			} else
			{
				topstatus = permitTop != -1 ? -1 : 0;
			}

			editDetailTop(topstatus);
		}
	}

	class OnSignListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (getUsersInfoUtil().getUserInfo().uid == mDataList.get(mFromPos).getMember().uid)
			{
				// The author either confirms the first sign or manages the existing ones. Others
				// with a role above 2 manage them too, and the rest can only move a started sign
				// to SIGN_ED.
				if (mSignStateList.size() == 0)
				{
					showConfirmSignPop();
				} else
				{
					showSignPop();
				}
			} else
			{
				if (getUsersInfoUtil().getMember().role > 2)
				{
					showSignPop();
				} else
				{
					if (mSignStateList.contains(SIGN_START))
					{
						setSignState(SIGN_ED);
					}
				}
			}
		}
	}

}
