/*
 * Shows the homework tasks of one team for one user, marking a task as done when that user has a
 * top-level comment on it, and lets the user submit, edit or view those answers. The activity
 * builds a single B52TaskView, whose loadData fetches the task list and all comments in the
 * background, pairs each task with the user's first matching comment, and then picks the finished
 * tasks, the unfinished ones or both according to the filter extra. Clicking a row starts
 * PostActivity or TaskCommentActivity for a result, and a successful result makes onActivityResult
 * reload that same view. Replies under an answer are added, edited and deleted through
 * MultifunDialog and PopStyleDialog, and after each successful server call the adapter's nested
 * lists are patched in place instead of reloaded.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ImageAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.ui.TaskCommentActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.TableHostBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyLearnTaskActivity extends BaseActivity2 {
	private ViewPager mViewPager;
	private MyPagerAdapter mMyPagerAdapter;

	private TableHostBar mTableHostBar;

	/**
	 * Holds the task views; only index 0 is filled, and both onActivityResult and the pager
	 * adapter read from it.
	 */
	private List<B52TaskView> mOrderViewList;
	/**
	 * User whose answers are shown; it is compared with the signed-in uid to decide whether rows
	 * can be answered or edited.
	 */
	private int mUid;
	private int mTid;
	private String mTrueName;
	/**
	 * 0 lists unfinished tasks followed by finished ones, 1 only finished ones, 2 only unfinished
	 * ones; iniView replaces the initializer value, and the intent default there is 0.
	 */
	private int mFilter=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_learn_task);

		iniView();
		
		addGestureExit();
	}

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private void iniView()
	{
		mFilter=getIntent().getIntExtra("filter", 0);
		
		String title;
		int uid=getUsersInfoUtil().getUserInfo().uid;
		// Intent extras default to the signed-in user and the current team, so a launch without
		// extras shows the caller's own homework.
		mUid=getIntent().getIntExtra("uid", uid);	
		mTid=getIntent().getIntExtra("tid", getUsersInfoUtil().getTeam().tid);	
		mTrueName=getIntent().getStringExtra("name");	
		mImageLoader=UIHelper.getImageLoader();
		mOptions=UIHelper.getUserLogoOption();
		getTitleBar().getTitleView().setTextSize(15f);
		// Title is the team name plus '-我的作业' when mUid is the signed-in uid, otherwise plus the
		// passed name and '的作业'.
		title=getUsersInfoUtil().getTeam().teamname+"-"+ ((mUid==uid)?"我的作业":(mTrueName+"的作业"));
		setTitleText(title);
		
		B52TaskView mtask=new B52TaskView(getContext());
		LinearLayout mainlayout=(LinearLayout)findView(R.id.thismainlayout);
		// The view is inserted at child index 0 and fills the layout, so no pager is involved in
		// showing it.
		mainlayout.addView(mtask,0,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		mOrderViewList = new ArrayList<B52TaskView>();
		mOrderViewList.add(mtask);
		// The first load shows the spinner; later reloads through refresh do not.
		mtask.loadData(true);
		
	}

	/**
	 * Keeps the tab bar's checked item in step with the selected pager page; the scroll callbacks
	 * do nothing.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			mTableHostBar.setChecked(index);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child screens leave the list as it is.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == MainActivity.ITEM_REFRESH) {
			// Looks up the view of the only page (the task view sits in the layout, with no pager);
			// each request code below does the same refresh without the spinner.
			B52TaskView taskView = mOrderViewList.get(0);
			taskView.refresh();
		} else if (requestCode == Constants.REQUESTCODE_FOR_TASKCOMMENT) {
			B52TaskView taskView = mOrderViewList.get(0);
			taskView.refresh();
		} else if (requestCode == Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT) {
			B52TaskView taskView = mOrderViewList.get(0);
			taskView.refresh();
		}

	}
	
	@Override
	public void finish() {
		Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        super.finish();
	}

	/**
	 * Pager with a single page, backed by mOrderViewList.get(0).
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			B52TaskView view = mOrderViewList.get(position);
			// Detaches the view before re-adding it because a view can have only one parent; each
			// instantiation reloads with the spinner.
			if (view.getParent() != null)
				container.removeView(view);
			view.loadData(true);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * One task-list screen: a spinner, a tip text and a ListView fed by mDataList, which stays
	 * null and shows as empty until a load succeeds.
	 */
	class B52TaskView extends FrameLayout {
		private View mLoadingView;
		private TextView mTipView;
		private ListView mListView;
		private MyAdapter mMyAdapter;

		private int mType;
		public List<Statuses> mDataList;

		public B52TaskView(Context context) {
			super(context);
			inflate(getContext(), R.layout.view_b52task, this);
			iniView();
		}

		private void iniView() {
			mLoadingView = findView(this, R.id.pb_loading);
			mTipView = (TextView) findView(this, R.id.tip);

			mListView = (ListView) findView(this, R.id.listview);
			mMyAdapter = new MyAdapter();
			mListView.setAdapter(mMyAdapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Statuses item = mMyAdapter.getItem(position);
					// A task with no attached comment is unfinished: its owner gets the answer
					// screen, anyone else only the '待完成' toast.
					if (item.comments == null || item.comments.size() == 0) {
						if(mUid==getUsersInfoUtil().getUserInfo().uid){
							replayStatus(item);
						}
						else
						{
							String error = "待完成";
							UIHelper.ToastMessage(getContext(), error);
						}
					} else {
						// For a finished task, the owner edits the first and only stored answer,
						// while others open TaskCommentActivity with the task and that answer; its
						// request code triggers a refresh.
						if (mUid == getUsersInfoUtil().getUserInfo().uid) {
							editComment(item.comments.get(0));
						} else {
							Statuses c = mMyAdapter.getTaskComment(position);
							Intent intent = new Intent(mContext, TaskCommentActivity.class);
							intent.putExtra("parent", (Serializable) item);
							intent.putExtra("comment", (Serializable) c);
							MyLearnTaskActivity.this.startActivityForResult(intent, Constants.REQUESTCODE_FOR_TASKCOMMENT);
						}
					}
				}
			});

		}

		public B52TaskView(Context context, int type) {
			this(context);
			mType = type;
		}

		/**
		 * Reloads without the spinner, so the current rows stay visible until the result arrives.
		 */
		public void refresh() {
			loadData(false);
		}

		private boolean autoLoad = false;

		public void loadData(boolean show) {

			// The two lists live on the task object: run fills them and onPostExecute picks from
			// them, so each load starts with empty lists.
			new OAHttpTask() {
				List<Statuses> unfinish = new ArrayList<Statuses>();
				List<Statuses> finish = new ArrayList<Statuses>();
				@Override
				public OAHttpTaskParam run() {
					String url = "b52/worklistbyuser";
					RequestParams params = new RequestParams();
					params.add("tid", mTid);
					params.add("uid", mUid);
					JSON result = MiniOAAPI.startRequest(url, params);
					if (result == null) {
						return OAHttpTaskParam.CreateErrorParam("网络错误");
					}
					List<JSON> _statuses = result.getList("statuses");//全部工作列表
					List<JSON> _commments = result.getList("comments");//某人的所有评论
					// Both arrays must be present; a response missing either one is reported as
					// the same network error as no response at all.
					if (_statuses == null || _commments == null) {
						return OAHttpTaskParam.CreateErrorParam("网络错误");
					}
					
					// A comma-separated list of task sids, stored locally per team, gives the
					// numbering of tasks.
					String ids=DbHelper.getValue(getContext(), "workids_"+mTid);
					List<Integer> sids= StringUtils.parseStringBySignToIntList(ids, ",");
					int sid=0;
					
					for (JSON statustemp : _statuses) {
						Statuses status = new Statuses(statustemp);
						List<JSON> commentStr = new ArrayList<JSON>();
						List<Statuses> one_commments = new ArrayList<Statuses>();
						boolean done=false;
						sid=status.sid;
						for (JSON comment : _commments) {
							String content=comment.getString("content");
							// Only a top-level comment (commentid 0) by the viewed user on this
							// task counts as its answer; the break keeps the first match, so
							// commentStr and comments hold at most one entry.
							if (comment.getInt("pid") == sid && comment.getInt("commentid") == 0 && comment.getJSON("member").getInt("uid")==mUid)
							{
								done=true;
								JSON c = new JSON();
								c.addString("content", content);
								
								commentStr.add(c);
								// The answer's sub-comments become its own comments list in server
								// order; an absent or empty array leaves that list empty.
								List<JSON> subcomments=comment.getList("subcomments");//二级评论
								List<Statuses> one_comments_second = new ArrayList<Statuses>();
								Statuses c_second = new Statuses(comment);
								if (subcomments != null && subcomments.size() > 0) {
									for (JSON s : subcomments) {
										Statuses status_second= new Statuses(s);
										one_comments_second.add(status_second);
									}
								}
								c_second.comments=one_comments_second;
								one_commments.add(c_second);
								status.comments = one_commments;
								break;
							}
						}
						status.commentStr = commentStr;
						
						// E.g. stored ids '12,7,30' and sid 7 give index 1, so the label is '作业2';
						// a sid not in the list gets plain '作业'.
						int index=sids.indexOf(status.sid);
						if(index>-1)
						{
							status.workorder="作业"+(index+1);
						}
						else
						{
							status.workorder="作业";
						}
						
						
						// Each task lands in exactly one of the two lists, keeping server order
						// within each.
						if(!done)
						{
							unfinish.add(status);
						}
						else
						{
							finish.add(status);
						}
						
					}
					
					// Returning the raw result marks success; the sorted lists are used only in
					// onPostExecute.
					return OAHttpTaskParam.get(result);
				}

				@Override
				protected void onPreExecute() {
					if (show)
						mLoadingView.setVisibility(View.VISIBLE);
				}

				@Override
				protected void onPostExecute(Object result) {
					// The spinner is hidden even if it was never shown, and the adapter is
					// notified on both outcomes, so a failed load keeps the previous mDataList on
					// screen.
					mLoadingView.setVisibility(View.GONE);
					OAHttpTaskParam param = (OAHttpTaskParam) result;
					if (param.isSuc()) {
						// Filter 0 appends finished tasks after unfinished ones; a filter outside
						// 0 to 2 leaves mDataList unchanged.
						if(mFilter==0)
						{
							unfinish.addAll(finish);
							mDataList = unfinish;
						}
						else if(mFilter==1)
						{
							mDataList=finish;
						}
						if(mFilter==2)
						{
							mDataList=unfinish;
						}

					} else
						UIHelper.ToastMessage(MyLearnTaskActivity.this, param.error);
					mMyAdapter.notifyDataSetChanged();
				}
			}.execPool();
		}

		/**
		 * 修改作业评论
		 * @param statuses
		 */
		private void editComment(Statuses statuses) {
			
			List<String> pics = statuses.getThumbnail_pics();

			// The team id comes from the signed-in user's current team rather than mTid, while
			// statusid and pid come from the answer being edited.
			int tid = getUsersInfoUtil().getTeam().tid;

			int _statusid = statuses.sid;
			// Builds a JSON-like string by concatenation. Backslashes and single quotes in the content
			// are escaped so they cannot break the quoted value. Picture slots past the list size
			// become empty strings, and up to five are passed.
			String parm = "{goActivity:'PostActivityEdit', " + "mid:" + 0 + ", tid:" + tid + ", statusid:"
					+ _statusid + ", date:'',category:" + 4 + ", pid: "+statuses.pid+",content:'" + statuses.content.replace("\\", "\\\\").replace("'", "\\'") + "',"
					+ "thumbnail_pic:'" + ((pics.size() >= 1) ? pics.get(0) : "") + "'," + "thumbnail_pic1:'"
					+ ((pics.size() >= 2) ? pics.get(1) : "") + "'," + "thumbnail_pic2:'" + ((pics.size() >= 3) ? pics.get(2) : "") + "',"
					+ "thumbnail_pic3:'" + ((pics.size() >= 4) ? pics.get(3) : "") + "'," + "thumbnail_pic4:'"
					+ ((pics.size() >= 5) ? pics.get(4) : "") + "'," + "imagecount: 5}";

			// The edit request code makes onActivityResult reload the list when PostActivity
			// returns RESULT_OK.
			Intent intent = new Intent(getContext(), PostActivity.class);
			intent.putExtra("parm", parm);
			MyLearnTaskActivity.this.startActivityForResult(intent, Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT);
		
		}
		
		/**
		 * 作业回复
		 * 
		 * @param statuses
		 */
		private void replayStatus(Statuses statuses) {
			// The task's own text is escaped for the single-quoted content value, the same way
			// editComment escapes the answer.
			String content = statuses.content.replace("\\", "\\\\").replace("'", "\\'");

			List<String> pic_list = statuses.getThumbnail_pics();
			int tempMid = getUsersInfoUtil().getMember().mid;
			int tid = getUsersInfoUtil().getTeam().tid;
			String mid = tempMid + "";
			int statusid = statuses.sid;
			// mid and tid are quoted strings here and statusid is the task sid; up to nine of the
			// task's thumbnails fill thumbnail_pic to thumbnail_pic8, e.g. two pictures fill the
			// first two slots and leave seven empty.
			String parm = "{goActivity:'PostActivityComment',mid:'" + mid + "',tid:'" + tid + "', statusid:" + statusid + ",content:'" + content
					+ "'," + "thumbnail_pic:'" + ((pic_list.size() >= 1) ? pic_list.get(0) : "") + "',"
					+ "thumbnail_pic1:'" + ((pic_list.size() >= 2) ? pic_list.get(1) : "") + "'," + "thumbnail_pic2:'"
					+ ((pic_list.size() >= 3) ? pic_list.get(2) : "") + "'," + "thumbnail_pic3:'"
					+ ((pic_list.size() >= 4) ? pic_list.get(3) : "") + "'," + "thumbnail_pic4:'"
					+ ((pic_list.size() >= 5) ? pic_list.get(4) : "") + "'," + "thumbnail_pic5:'"
					+ ((pic_list.size() >= 6) ? pic_list.get(5) : "") + "'," + "thumbnail_pic6:'"
					+ ((pic_list.size() >= 7) ? pic_list.get(6) : "") + "'," + "thumbnail_pic7:'"
					+ ((pic_list.size() >= 8) ? pic_list.get(7) : "") + "'," + "thumbnail_pic8:'"
					+ ((pic_list.size() >= 9) ? pic_list.get(8) : "") + "'," + " category:0 }";
			Intent intent = new Intent(getContext(), PostActivity.class);
			
			intent.putExtra("parm", parm);
			// The parent category and topic id go as separate extras rather than inside parm.
			intent.putExtra("parentcategory", statuses.category);
			intent.putExtra("parenttopicid", statuses.topicid);
			// Uses the task-comment request code, so a successful answer reloads the list.
			MyLearnTaskActivity.this.startActivityForResult(intent, Constants.REQUESTCODE_FOR_TASKCOMMENT);
		
		}

		class MyAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				// Reports zero rows until the first successful load sets mDataList.
				return mDataList == null ? 0 : mDataList.size();
			}

			@Override
			public Statuses getItem(int position) {
				return mDataList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				B52TaskView.Holder holder;

				// Recycled rows reuse the Holder that its constructor stored as the view tag.
				if (convertView == null) {
					convertView = View.inflate(getContext(), R.layout.item_b52task_2, null);
					holder = new B52TaskView.Holder(convertView);
				} else {
					holder = (B52TaskView.Holder) convertView.getTag();
				}
				Statuses status = getItem(position);

				UIHelper.addTextSpan(holder.content, getContext(), status.content);
				showPic(position, holder);
				String comments = "";

				// Answer texts are joined with newlines and no trailing newline, e.g. ['a','b']
				// gives 'a\nb'; an empty result hides both the comment text and its layout.
				if (status.commentStr != null) {
					for (int m = 0; m < status.commentStr.size(); m++) {
						String q = status.commentStr.get(m).getString("content");
						comments = comments + (m == status.commentStr.size() - 1 ? q : q + "\n");
					}
				}
				UIHelper.addTextSpan(holder.comment, getContext(), comments);
				holder.comment.setVisibility(comments.length() == 0 ? View.GONE : View.VISIBLE);
				holder.commentLayout.setVisibility(comments.length() == 0 ? View.GONE : View.VISIBLE);

				// The read point marks rows without an answer; the reply count comes from the
				// answer's replycount and is hidden when it is zero.
				boolean noComment = status.comments == null || status.comments.size() == 0;
				holder.readpoint.setVisibility(noComment ? View.VISIBLE : View.GONE);

				if (noComment) {
					holder.replayCountView.setVisibility(View.GONE);
				} else {
					holder.replayCountView.setVisibility(getTaskComment(position).replycount == 0 ? View.GONE : View.VISIBLE);
					holder.replayCountTV.setText(String.valueOf(getTaskComment(position).replycount));
				}
				
				String wo=status.workorder;
				// The label set in loadData is shown in brackets, e.g. '[ 作业2 ]'.
				holder.titletip.setText("[ "+wo+" ]");

				return convertView;

			}

			protected void showPic(final int position, Holder holder) {
				List<String> pic_list = getItem(position).getBmiddle_pics();
				// The grid keeps its ImageAdapter across recycling, so one is created only once
				// per row view.
				if (holder.imagesGridView.getAdapter() == null) {
					ImageAdapter imgAdapter = new ImageAdapter(getContext());
					holder.imagesGridView.setAdapter(imgAdapter);

				}
				// Medium-size pictures are displayed, with the original-size list passed
				// alongside; with no pictures the grid is hidden.
				if (pic_list.size() == 0) {
					holder.imagesGridView.setVisibility(View.GONE);
				} else {
					holder.imagesGridView.setVisibility(View.VISIBLE);
					((ImageAdapter) holder.imagesGridView.getAdapter()).setData(pic_list, getItem(position).getOriginal_pics());
				}

			}

			/**
			 * Returns the s-th reply under task p's answer; like getTaskComment, it expects the
			 * task to have an answer.
			 */
			public Statuses getInnterComment(int p, int s) {
				return getItem(p).comments.get(0).comments.get(s);
			}

			/**
			 * Returns task p's answer, the single entry loadData puts in comments; callers check
			 * that an answer exists first.
			 */
			public Statuses getTaskComment(int p) {
				return getItem(p).comments.get(0);
			}

			/**
			 * New replies go to the front of the answer's reply list, so the newest shows first.
			 */
			public void addComment(int p, Statuses c) {
				getTaskComment(p).comments.add(0,c);
			}

			/**
			 * Removes by position, so s must still match the list as it was when the delete
			 * started.
			 */
			public void delComment(int p, int s) {
				getItem(p).comments.get(0).comments.remove(s);
			}

		}

		/**
		 * Caches a row's views and its nested reply list; the constructor stores the holder as the
		 * row tag.
		 */
		class Holder {
			TextView date;
			CircleImageView ava;
			TextView name;
			TextView names;
			TextView content;
			CustomGridViewExpandAll imagesGridView;
			TextView comment;
			View commentLayout;
			View readpoint;
			View replay;
			ListView commentlistview;
			TextView titletip;
			TextView untitle;
			View replayCountView;
			TextView replayCountTV;
			int taskID=0;
			/**
			 * Greedy pattern: it matches from the first [gray] to the last [/gray] in the text.
			 */
			String regex="\\[gray\\](.*)\\[/gray\\]";
			Pattern pattern=Pattern.compile(regex);

			public Holder(View convertView) {
				date = (TextView) findView(convertView, R.id.date);
				ava = (CircleImageView) findView(convertView, R.id.ava);
				content = (TextView) findView(convertView, R.id.content);
				imagesGridView = (CustomGridViewExpandAll) convertView.findViewById(R.id.imagesgridview);
				titletip = (TextView) findView(convertView, R.id.titletip);
				untitle = (TextView) findView(convertView, R.id.untitle);
				names = (TextView) findView(convertView, R.id.names);
				name = (TextView) findView(convertView, R.id.name);
				comment = (TextView) findView(convertView, R.id.comment);
				commentLayout = findView(convertView, R.id.commentLayout);
				readpoint = findView(convertView, R.id.readpoint);
				replay = findView(convertView, R.id.replay);
				commentlistview = (ListView) findView(convertView, R.id.commentlistview);
				adapter=new InnerAdapter();
				commentlistview.setAdapter(adapter);
				replayCountView = findView(convertView, R.id.replyLayout);
				replayCountTV = (TextView) findView(convertView, R.id.replyCountTV);
				

				convertView.setTag(this);
			}
			/**
			 * Sets the replies for the nested list and the taskID that decides how gray markup is
			 * treated, then redraws that list.
			 */
			public void setSubComments(int taskID,List<Statuses> subComments) {
				this.taskID=taskID;
				this.subComments = subComments;
				adapter.notifyDataSetChanged();
			}

			List<Statuses> subComments;
			InnerAdapter adapter;
			class InnerAdapter extends BaseAdapter{

				@Override
				public int getCount() {
					// Stays empty until setSubComments supplies a list.
					return subComments==null?0:subComments.size();
				}

				@Override
				public Statuses getItem(int position) {
					return subComments.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					InnerCommentHolder holder;
					if (convertView == null){
						convertView = View.inflate(MyLearnTaskActivity.this, R.layout.item_task_inner_comment, null);
						holder = new InnerCommentHolder(convertView);
					}else{
						holder = (InnerCommentHolder)convertView.getTag();
					}
					Statuses mInnerComment = getItem(position);
					holder.name.setText(mInnerComment.member.truename + "：");
					String text =mInnerComment.content;
					
					// A reply whose commentid equals taskID loses the whole gray block, text
					// included; other replies keep the text and drop only the tags. E.g. '[gray]回复
					// A[/gray]好的' becomes '好的' in the first case and '回复 A好的' in the second.
					if(mInnerComment.commentid==taskID)
					{
						Matcher matcher=pattern.matcher(text);
						text=matcher.replaceFirst("");
					}
					else
					{
						text=text.replace("[gray]", "").replace("[/gray]", "");
					}
					
					holder.content.setText(text);
					
					return convertView;
				}
			
			}
		}

	/**
	 * Row holder for a nested reply; stores itself as the view tag for reuse.
	 */
	class InnerCommentHolder {
		TextView name;
		TextView content;

		InnerCommentHolder(View convertView) {
			name = (TextView) findView(convertView, R.id.name);
			content = (TextView) findView(convertView, R.id.content);
			convertView.setTag(this);
		}
	}
	
	 /**
	  * Opens the reply dialog in edit mode for the task's answer (subIndex -1) or for the reply at
	  * subIndex.
	  */
	 class OnClickDetailEdit implements OnClickListener {
	        int taskIndex = 0;
	        int subIndex = 0;
	        public OnClickDetailEdit(int taskIndex,int subIndex){
	            this.taskIndex = taskIndex;
	            this.subIndex = subIndex;
	        }
	        @Override
	        public void onClick(View v) {
	        	replay(taskIndex,subIndex,true);
	        }
	    }
	    
	    /**
	     * Asks for confirmation in a pop dialog before delBBs deletes the reply.
	     */
	    class OnClickDetailDel implements OnClickListener {
	        int taskIndex = 0;
	        int subIndex = 0;
	        public OnClickDetailDel(int taskIndex,int subIndex){
	            this.taskIndex = taskIndex;
	            this.subIndex = subIndex;
	        }
	        @Override
	        public void onClick(View v) {
	        	final PopStyleDialog pop=new PopStyleDialog(MyLearnTaskActivity.this);
	        	pop.addItemView("删除", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delBBs(taskIndex,subIndex);
						
					}
				});
	        	pop.setTipTitle("确定删除该留言？");
	        	pop.show();
	        }
	    }
	    
	    /**
	     * Confirming with empty text only closes the dialog. subIndex -1 targets the task's answer
	     * and is titled '作业留言', any other value targets that reply; the hint is '@' plus that
	     * comment's author, and edit mode prefills its current text.
	     */
	    private void replay(final int taskIndex,final int subIndex,final boolean isedit) {
			final MultifunDialog dialog = MultifunDialog.getInstance(mContext);
			dialog.setOnComfirmInputListener((inputDialog, pText1, pText2) -> {
				inputDialog.dismiss();
				if (StringUtils.IsNullOrEmpty(pText1))
					return;
				saveComment(pText1, taskIndex, subIndex, isedit);
			});

			
			String title=(subIndex==-1)?"作业留言":"留言";
			String tip = (subIndex==-1)?mMyAdapter.getTaskComment(taskIndex).member
					.truename:mMyAdapter.getInnterComment(taskIndex, subIndex).member
					.truename;
			String content=isedit?(subIndex>-1?mMyAdapter.getInnterComment(taskIndex, subIndex):mMyAdapter.getTaskComment(taskIndex)).content:"";
			dialog.showTextDialog(title, content, "@" + tip);
		}
	    
	    /**
	     * Edits send the target's own sid, commentid and pid to statuses/update; new replies send
	     * sid 0, commentid set to the target's sid and pid set to the task's sid to statuses/post.
	     * E.g. replying to answer 40 of task 7 posts commentid 40, pid 7 and sid 0.
	     */
	    private void saveComment(final String text,final int taskIndex,final int subIndex,final boolean isEdit)
	    {
	    	new OAHttpTask(){
	    		
	    		Statuses mStatus;

				@Override
				public OAHttpTaskParam run() {
					int sid=mMyAdapter.getItem(taskIndex).sid;
					int editSid=0;
					int commentid;
					if(isEdit)
					{
						Statuses edited=(subIndex>-1?mMyAdapter.getInnterComment(taskIndex, subIndex):
							mMyAdapter.getTaskComment(taskIndex));
						editSid=edited.sid;
						commentid=edited.commentid;
						sid=edited.pid;
					}
					else
					{
						commentid=(subIndex>-1?mMyAdapter.getInnterComment(taskIndex, subIndex):
							mMyAdapter.getTaskComment(taskIndex)).sid;
					}
					String url = isEdit?"statuses/update":"statuses/post";
					RequestParams param = new RequestParams();
					param.add("category", 0);
					param.add("commentcategory", 0);
					param.add("commentid", commentid);
					param.add("pid", sid);
					param.add("sid", editSid);
					param.add("content", text);
					param.add("mid", getUsersInfoUtil().getMember().mid);
					
					
					
					JSON result =  MiniOAAPI.startRequest(url, param);
					// The status built from the response is kept for onPostExecute, which inserts
					// it when this is a new reply.
					mStatus=new Statuses(result);
					return OAHttpTaskParam.get(result);
				}
				protected void onPostExecute(Object result)
				{
					OAHttpTaskParam param=(OAHttpTaskParam)result;
					if(param.isSuc())
					{
						// On success the adapter's data is patched in place, either replacing the
						// text or inserting the reply first, instead of reloading from the server.
						if(isEdit)
						{
							Statuses s=(subIndex>-1?mMyAdapter.getInnterComment(taskIndex, subIndex):
								mMyAdapter.getTaskComment(taskIndex));
							s.content=text;
							UIHelper.ToastMessage(mContext, "修改成功");
						}
						else
						{
							mMyAdapter.addComment(taskIndex, mStatus);
							UIHelper.ToastMessage(mContext, "留言成功");
						}
						
						mMyAdapter.notifyDataSetChanged();
					}
					else
					{
						UIHelper.ToastMessage(mContext, param.error);
					}
				}
				
				protected void onPreExecute()
				{
					String tip=isEdit?"正在修改...":"正在留言...";
					UIHelper.ToastMessage(mContext,tip);
				}
	    		
	    	}.exec();
	    }
	    
	    /**
	     * Both menu entries require the signed-in member to be the task's poster; when neither is
	     * added, no menu appears.
	     */
	    private void showItemPopMenu(int taskIndex,int subIndex){ 
	    	Statuses status = mMyAdapter.getItem(taskIndex);
	        if(status == null) return;
	         
	        int currentRole = getUsersInfoUtil().getMember().role;
	        int currentUid = getUsersInfoUtil().getMember().uid;
	        int PoseterUid = status.getMember().getUid();
	        PopStyleDialog pop = new PopStyleDialog(mContext);
	        
	        int showItemNum = 0;
	        
	        if(currentUid == PoseterUid){
	            pop.addItemView("编辑留言", new OnClickDetailEdit(taskIndex,subIndex));
	            showItemNum++;
	        }
	        if((currentUid == PoseterUid)){
	            pop.addHighlightItemView("删除留言", new OnClickDetailDel(taskIndex,subIndex));
	            showItemNum++;
	        }
	        
	        if(showItemNum == 0){
	            return;
	        }
	        pop.show();
	    }
	    
	    /**
	     * Reads the reply's sid before the request starts; subIndex must be a valid reply index,
	     * since only replies are removed here, never the answer. The local list changes only after
	     * the server reports success.
	     */
	    public void delBBs(final int taskIndex,final int subIndex){
			final int sid = mMyAdapter.getInnterComment(taskIndex, subIndex).getSid();
			new OAHttpTask() {
				
				@Override
				public OAHttpTaskParam run() {
					JSON result = MiniOAAPI.Status_Delete(MyLearnTaskActivity.this, getUsersInfoUtil().getMember().mid, sid);
					return OAHttpTaskParam.get(result);
				}
				
				protected void onPreExecute() {
					UIHelper.ToastMessage(MyLearnTaskActivity.this, "正在删除...");
				}
				
				@Override
				protected void onPostExecute(Object result) {
					OAHttpTaskParam param=(OAHttpTaskParam) result;
					if(param.isSuc()){
						mMyAdapter.delComment(taskIndex, subIndex);
		                mMyAdapter.notifyDataSetChanged();
			            UIHelper.ToastMessage(MyLearnTaskActivity.this, "删除成功");
					}
					else
					{
						UIHelper.ToastMessage(MyLearnTaskActivity.this, param.error);

					}
				}
				
			}.exec();
		}
	}

	
}
