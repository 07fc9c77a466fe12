/*
 * Builds a side menu that lists discussion topics and shortcut entries for either the team (WG)
 * view or the personal view, and opens the matching screen when an entry is tapped. A load task
 * fetches data from MiniOAAPI and sorts entries into per-group lists. Its onPostExecute then
 * replaces the shared topicList, and TopicAdpter renders it. mViewType is shared between the two
 * loaders, and each task drops its result if the view type changed while it ran. Listeners read
 * their ListItemData back from the tag that getView attaches to each row, so tags must be set
 * before any click.
 */
package com.elranex.minioa.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpThread;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BBSDistributionActivity;
import com.elranex.minioa.ui.BbsSearchActivity;
import com.elranex.minioa.ui.ChatFreeWGActivity;
import com.elranex.minioa.ui.CustomerServiceTeamReportActivity;
import com.elranex.minioa.ui.FavoritesActivity;
import com.elranex.minioa.ui.JishiDistributionActivity;
import com.elranex.minioa.ui.JishiSearchActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.ManagerJishiCategoryActivity;
import com.elranex.minioa.ui.SmsActivity;
import com.elranex.minioa.ui.b52.B52BookListActivity;
import com.elranex.minioa.ui.b52.B52ReadBookActivity;
import com.elranex.minioa.ui.b52.B52TaskOrderActivity;
import com.elranex.minioa.ui.b52.B52TaskPoolActivity;
import com.elranex.minioa.ui.financial.AccountActivity;
import com.elranex.minioa.ui.life.LifeActivity;
import com.elranex.minioa.ui.person.PersonWheelActivity;
import com.elranex.minioa.ui.rwx.LearnTopicActivity;
import com.elranex.minioa.ui.rwx.MyLearnTaskActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.ui.todo.TodoWeekActivity;
import com.elranex.minioa.ui.topic.TopicListActivity;
import com.elranex.minioa.ui.topic.TopicMeetingActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Pop.SearchStatusPop;

import java.util.ArrayList;
import java.util.List;

public class Topic extends LinearLayout {

	/**
	 * View-type selectors compared against mViewType; setViewType and loadData(int) accept only
	 * these two values, and any other value leaves the button label and the loaders untouched.
	 */
	public static int VIEWTYPE_WG = 0;
	public static int VIEWTYPE_PERSON = 1;
	private TopicAdpter myTopicAdpter;

	private LayoutInflater mInflater;
	private Context context;
	private View mLoadingView;
	private View mTipLayout;
	private TextView importantBtn;
	private ListView listView;
	private CircleImageView newChatMessageTip = null;

	/**
	 * Backing list for TopicAdpter. It is only replaced wholesale by clearTopic or a task's
	 * onPostExecute, each followed by notifyDataSetChanged.
	 */
	private List<ListItemData> topicList = new ArrayList<ListItemData>();
	/**
	 * Read by both loaders' onPostExecute to discard results that arrive after the user has
	 * switched views.
	 */
	private int mViewType = VIEWTYPE_WG ;

	/**
	 * Click handler for topic 7. It clears the unread flag before opening the chat, so the flag is
	 * stored as "0" and the next team load shows no dot on that row.
	 */
	private View.OnClickListener chatOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setNewChatMsgTip(false);
			Intent intent = new Intent(context, ChatFreeWGActivity.class);
			((Activity) context).startActivity(intent);
		}
	};

	public UsersInfoUtil getUsersInfoUtil() {
        return UIHelper.getUsersInfoUtil();
    }
	/**
	 * Many listeners cast context to Activity, so this view must be created with an Activity
	 * context or those clicks throw ClassCastException.
	 */
	public Topic(Context context) {
		super(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);

		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(0, DensityUtil.dip2px(context, 10), 0, 0);

		// The row layout is inflated without a parent and then added with MATCH_PARENT params, so
		// it fills this vertical layout below the 10dp top padding.
		View view = mInflater.inflate(R.layout.item_right_menu, null);
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(view, params2);
		
		this.mLoadingView = FuncUtil.findView(view, R.id.pb_loading);
		// The tip layout and the important button are looked up through this view, which only
		// works because the inflated layout was added on the previous lines.
		this.mTipLayout=this.findViewById(R.id.tiplayout);
		this.mTipLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tip acts as a retry button: it reloads whichever view type is current, so a
				// failed team load retries the team query, not the person one.
				loadData(Topic.this.mViewType);
			}
		});
		this.importantBtn=(TextView)this.findViewById(R.id.importantbtn);
		this.importantBtn.setOnClickListener(new OnImportantOnClickListener());
		
		listView = (ListView) view.findViewById(R.id.listview);
		myTopicAdpter = new TopicAdpter();
		listView.setAdapter(myTopicAdpter);
	}
	
	public void loadData() {
    	// Does nothing when FuncUtil reports no valid team, so the list keeps whatever it showed
    	// before.
    	if(!FuncUtil.isVaildTeam()){
    		return;
    	}
    	AsynTaskTeamTopic task= new AsynTaskTeamTopic();
        task.execPool();

    }
	/**
	 * Stores the type before dispatching, so a task started earlier for the other type sees the
	 * change in onPostExecute and drops its result.
	 */
	public void loadData(int viewType) {
		this.mViewType=viewType;
    	if(this.mViewType==VIEWTYPE_WG) {
    		this.loadData();
    	}else if(this.mViewType==VIEWTYPE_PERSON) {
    		this.loadPersonData();
    	}
    }
	
	public void clearTopic()
	{
		topicList.clear();
		myTopicAdpter.notifyDataSetChanged();
	}
	/**
	 * Clears the list only on an actual switch, so calling this again with the same type keeps the
	 * rows on screen until the next load replaces them.
	 */
	public void setViewType(int viewType) {
		if(viewType!=mViewType)//如果切换了，首先清空显示
		{
			this.clearTopic();
		}
		this.mViewType=viewType;
		if(this.mViewType==VIEWTYPE_WG) {
			// The label set here also selects the branch in OnImportantOnClickListener, which
			// compares against these exact strings.
			this.importantBtn.setText("全部推荐");
		}else if(this.mViewType==VIEWTYPE_PERSON) {
			this.importantBtn.setText("自定义分类");
		}
	}
	/**
	 * Key is "newchatmsg" followed by the team tid and the free-chat group id, so each team keeps
	 * its own unread flag.
	 */
	private String getSaveNewMsgKey(){
		return "newchatmsg"+this.getUsersInfoUtil().getTeam().tid+ChatFreeWGActivity.WG_FREE_CHAT_GROUP_ID;
	}
	/**
	 * Persists the flag first, then updates the dot view only if one has been assigned.
	 */
	public void setNewChatMsgTip(boolean isShow)
	{
		DbHelper.setValue((Activity) context, getSaveNewMsgKey(),isShow?"1":"0");
		if(newChatMessageTip!=null){
			newChatMessageTip.setVisibility(isShow?View.VISIBLE:View.GONE);
		}
	}
	public boolean getNewChatMsg()
	{
		String value =  DbHelper.getValue((Activity) context, getSaveNewMsgKey());
		// Treats any stored value other than "0" or the empty string as unread, so "1" from
		// setNewChatMsgTip returns true.
		return !value.equals("0") && !value.isEmpty();
	}
	
    /**
     * Renders topicList rows and draws a separator line only where the entry group (type) changes.
     */
    class TopicAdpter extends BaseAdapter {
        @Override
        public int getCount() {
            return topicList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Standard holder reuse: the Holder is stored under tag_first on a newly inflated row and
         * fetched from that tag when the row is recycled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            
        	if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.item_menu_left_item, null);

                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.tip = (CircleImageView) convertView.findViewById(R.id.tip);
                holder.colloction = (LinearLayout) convertView.findViewById(R.id.colloction);

                holder.line = convertView.findViewById(R.id.line);

                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.tag_first);
            }

            ListItemData listItemData = topicList.get(position);
            holder.title.setText(listItemData.text);
            holder.tip.setVisibility(listItemData.readPointVisible ? View.VISIBLE : View.GONE);
            int lineVisibility = View.VISIBLE;
            // The last-row check comes first so that get(position + 1) never reads past the end.
            // Example with types [1,1,2,3]: row 0 hides the line (next is also 1), rows 1 and 2
            // show it, and row 3 hides it as the last row.
            if (position == topicList.size() - 1 || topicList.get(position + 1).type == listItemData.type) {
                lineVisibility = View.GONE;
            }
            holder.line.setVisibility(lineVisibility);
            // The row's data goes under tag_second on the clickable area, which is where
            // OnClickListenerLayout and OnClickListenerBottom read it back.
            holder.colloction.setTag(R.id.tag_second, listItemData);
            holder.colloction.setOnClickListener(listItemData.viewClickListener);
            
            return convertView;
        }

        class Holder {
            TextView title;
            CircleImageView tip;
            LinearLayout colloction;
            View line;
        }
    }

    /**
     * Team loader: run fetches topics for the current member and fills three group lists;
     * onPostExecute joins them in order 1, 2, 3 into topicList.
     */
    class AsynTaskTeamTopic extends OAHttpTask {
        /**
         * Fields of the task instance, so each execution starts with empty lists and zero
         * counters. count, bottomcount, favoritecount, topicCount and topCount are not read
         * outside this task.
         */
        List<JSON> topics = null;
        int count = 0;
        int bottomcount = 0;
        int favoritecount = 0;
        int topicCount = 0;
        int topCount = 0;
        List<ListItemData> topicList_1 = new ArrayList<ListItemData>();
        List<ListItemData> topicList_2 = new ArrayList<ListItemData>();
        List<ListItemData> topicList_3 = new ArrayList<ListItemData>();
        List<ListItemData> list = new ArrayList<ListItemData>();
        private boolean reload = false;

        @Override
        public OAHttpTaskParam run() {
            try {
                // Set before the request, so the "精华" entry is added whenever createData runs.
                count = 1;
                topics = MiniOAAPI.GetTopic(getUsersInfoUtil().getMember().tid, context);
                createData();
            } catch (Exception e) {
                Log.i("AsyncTaskExt", Log.getStackTraceString(e));
                reload = true;
            }
            return null;
        }

        /**
         * Walks the fetched topics and builds entries for group 1 (ordinary topics), group 2
         * (topics 7 and 10), and then the fixed group-3 shortcuts whose presence depends on team
         * and member settings.
         */
        private void createData() {
            for (int i = 0; i < topics.size(); i++) {
                JSON js = topics.get(i);
                // Topics whose number is 0 are skipped completely. A negative number is kept but
                // gets no count suffix.
                if (js.getInt("number") != 0) {
                    int topicid = js.getInt("_id");
                    String text = js.getString("topicname");
                    // Example: topicname "A" with number 3 becomes "A(3)". Topic 7 keeps its bare
                    // name, because its row shows the unread dot instead of a count.
                    if (topicid != 7 && js.getInt("number") > 0) {
                        text = text + "(" + js.getString("number") + ")";
                    }
                    ListItemData itemData = new ListItemData();
                    itemData.tag_first = topicid;
                    itemData.tag_second = js.getString("topicname");
                    itemData.tag_third = 0;
                    itemData.text = text;
                    // topic 7 is the free chat group
                    if (topicid == 7) {
                        // The dot state comes from the stored flag that chatOnClickListener
                        // resets.
                        itemData.readPointVisible = getNewChatMsg();
                        itemData.viewClickListener = chatOnClickListener;
                    } else {
                        itemData.viewClickListener = new OnClickListenerLayout();
                    }
                    // Topics 7 and 10 go to group 2, so they render after every ordinary topic and
                    // are separated from them by a line.
                    if (topicid != 7 && topicid != 10) {
                        itemData.type = 1;
                        topicList_1.add(itemData);
                    } else {
                        itemData.type = 2;
                        topicList_2.add(itemData);
                    }
                }
            }
            // School teams get statistics and personal entries first in group 3. Types 4 and 5
            // differ from the later type-3 items, so separators appear between these sub-groups.
            if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
                ListItemData itemLearn = new ListItemData();
                itemLearn.text = "作业统计";
                itemLearn.type = 4;
                itemLearn.viewClickListener = new OnClickListenerLearn();
                topicList_3.add(itemLearn);

                ListItemData itemRead = new ListItemData();
                itemRead.text = "读书统计";
                itemRead.type = 4;
                itemRead.viewClickListener = new OnClickListenerB52Read();
                topicList_3.add(itemRead);

                int tid = getUsersInfoUtil().getTeam().tid;
                int role = getUsersInfoUtil().getMember().role;
                // "我的作业" is shown for the B52 team or for members with role below 3. "我的读书" is
                // added for every school team.
                if (tid == Constants.B52_TEAM_ID || role < 3) {
                    ListItemData itemMyLearn = new ListItemData();
                    itemMyLearn.text = "我的作业";
                    itemMyLearn.type = 5;
                    itemMyLearn.viewClickListener = new OnClickListenerMyLearn();
                    topicList_3.add(itemMyLearn);
                }

                ListItemData itemMyRead = new ListItemData();
                itemMyRead.text = "我的读书";
                itemMyRead.type = 5;
                itemMyRead.viewClickListener = new OnClickListenerMyB52Read();
                topicList_3.add(itemMyRead);
            }
            // The best entry uses topic id 0 and tag_third 1, which OnClickListenerLayout passes
            // as isbest = 1 with isCanWrite false.
            if (count > 0) {
                ListItemData itemBest = new ListItemData();
                itemBest.tag_first = 0;
                itemBest.tag_second = "精华";
                itemBest.tag_third = 1;
                itemBest.text = "精华";
                itemBest.type = 3;
                itemBest.viewClickListener = new OnClickListenerLayout();
                topicList_3.add(itemBest);
            }
            // Added only when bottomcount is positive. Its label carries the count, for example
            // "已完成(5)" when bottomcount is 5.
            if (bottomcount > 0) {
                ListItemData itemBottom = new ListItemData();
                itemBottom.tag_first = 0;
                itemBottom.tag_second = "已完成";
                itemBottom.tag_third = 0;
                itemBottom.text = "已完成(" + bottomcount + ")";
                itemBottom.type = 3;
                itemBottom.viewClickListener = new OnClickListenerBottom();
                topicList_3.add(itemBottom);
            }
            ListItemData itemSearch = new ListItemData();
            itemSearch.text = "搜索";
            itemSearch.type = 3;
            itemSearch.viewClickListener = new OnClickListenerSoushuo();
            topicList_3.add(itemSearch);

            // Work-order search requires both cfg_vipteam equal to 4 and a role above 2.
            if (getUsersInfoUtil().getTeam().cfg_vipteam == 4
                    && getUsersInfoUtil().getMember().role > 2) {
                ListItemData itemSearchById = new ListItemData();
                itemSearchById.text = "按工单号查询";
                itemSearchById.type = 3;
                itemSearchById.viewClickListener = new OnSearchByIDClickListener();
                topicList_3.add(itemSearchById);
            }
            // Distribution is shown when cfg_weiboself is 0 or when the member's role is above 2,
            // so higher roles always get it.
            if (getUsersInfoUtil().getTeam().cfg_weiboself == 0
                    || getUsersInfoUtil().getMember().role > 2) {
                ListItemData itemDistribution = new ListItemData();
                itemDistribution.text = "分布";
                itemDistribution.type = 3;
                itemDistribution.viewClickListener = new OnClickListenerDistribution();
                topicList_3.add(itemDistribution);
            }
            int tid = getUsersInfoUtil().getTeam().tid;
        }

        @Override
        protected void onPreExecute() {
            mTipLayout.setVisibility(View.GONE);
            // The spinner appears only on an empty list, so a refresh keeps the current rows
            // visible without a spinner.
            if (myTopicAdpter.getCount() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Object object) {
        	// A result that arrives after switching to the person view is dropped, leaving that
        	// view's rows in place.
        	if(mViewType!=VIEWTYPE_WG) {
        		return ;
        	}
        	mLoadingView.setVisibility(View.GONE);
        	// The important button is hidden for watch teams.
        	if (!getUsersInfoUtil().getTeam().iswatchteam) {
        		importantBtn.setVisibility(View.VISIBLE);
        	} else {
        		importantBtn.setVisibility(View.GONE);
        	}
        	// Concatenation order keeps items of the same type adjacent, which the separator logic
        	// in getView relies on.
        	if (topicList_1.size() > 0) {
        		list.addAll(topicList_1);
        	}
        	if (topicList_2.size() > 0) {
        		list.addAll(topicList_2);
        	}
        	if (topicList_3.size() > 0) {
        		list.addAll(topicList_3);
        	}
        	// Clearing and refilling the same list object keeps the adapter pointing at topicList.
        	// If run failed before any entry was built, the list ends up empty and only the retry
        	// tip remains.
        	topicList.clear();
            topicList.addAll(list);
            myTopicAdpter.notifyDataSetChanged();

            if (reload) {
                mTipLayout.setVisibility(View.VISIBLE);
            } else {
                mTipLayout.setVisibility(View.GONE);
            }
        }
    }

    class OnClickListenerLearn implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, LearnTopicActivity.class);
			context.startActivity(intent);
		}
	}
	class OnClickListenerMyLearn implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, MyLearnTaskActivity.class);
			context.startActivity(intent);
		}
	}
	class OnClickListenerB52Read implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, B52ReadBookActivity.class);
			context.startActivity(intent);
		}
	}
	class OnClickListenerMyB52Read implements View.OnClickListener {
		public void onClick(View view) {
			FmiToDoListItem item = new FmiToDoListItem();
			item.todoid = 0;
			item.content = "";
			item.checkcount =-1;
			item.userid = getUsersInfoUtil().getUserInfo().uid;
			item.finishdays = new ArrayList<>();
			Intent intent = new Intent(getContext(), TodoCommentActivity.class);
			intent.putExtra("todo", item);
			intent.putExtra("title","我的读书");
			context.startActivity(intent);
		}
	}
	
	class OnClickListenerLearnOrder implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, B52TaskOrderActivity.class);
			context.startActivity(intent);
		}
	}
    class OnClickListenerTaskPool implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(getContext(), B52TaskPoolActivity.class);
			intent.putExtra("action", B52TaskPoolActivity.ActionType_EDIT);
			context.startActivity(intent);
		}
	}
	class OnClickListenerGoodBook implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(getContext(), B52BookListActivity.class);
			context.startActivity(intent);
		}
	}
    class OnSearchByIDClickListener implements View.OnClickListener {
        public void onClick(View view) {
    		searchByID();
    	}
    }
    /**
     * Uses the shared SearchStatusPop from getInstance. It shows the text dialog first, then
     * switches its input to number mode.
     */
    private void searchByID()
    {
    	SearchStatusPop pop = SearchStatusPop.getInstance(context);
    	pop.showTextDialog("按工单号查询", "", "输入工单号");
    	pop.setNumberModel();
    }
    class OnClickListenerSoushuo implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = null;
			NetUtil net = new NetUtil();

			// Checks connectivity first; when offline it shows a short toast and opens nothing.
			if (!net.isConnect(context)) {
				Toast.makeText(context, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent((Activity) context, BbsSearchActivity.class);
			((Activity) context).startActivity(intent);
		}
	}
    class OnClickListenerFavorite implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = null;
			intent = new Intent((Activity) context, FavoritesActivity.class);
			((Activity) context).startActivity(intent);
		}
	}
    class OnClickListenerDistribution implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = null;
			NetUtil net = new NetUtil();

			if (!net.isConnect(context)) {
				Toast.makeText(context, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent((Activity) context, BBSDistributionActivity.class);
			((Activity) context).startActivity(intent);
		}
	}
    class OnClickListenerLayout implements View.OnClickListener {
		public void onClick(View view) {
			// The item comes from the row tag set in getView. For group-1 topics tag_first is the
			// topic id, so isCanWrite is true; for the best entry it is 0, so it is false.
			ListItemData item = (ListItemData) view.getTag(R.id.tag_second);
			Intent intent = new Intent(context, TopicListActivity.class);
			intent.putExtra("topicid", item.tag_first);
			intent.putExtra("topicname", item.tag_second);
			intent.putExtra("isbest", item.tag_third);
			intent.putExtra("isCanWrite", item.tag_first > 0);
			context.startActivity(intent);
		}
	}
    /**
     * Same extras as OnClickListenerLayout, minus isCanWrite, plus topstatus set to
     * Category.TopStatus.bottom for the completed entry.
     */
    class OnClickListenerBottom implements View.OnClickListener {
		public void onClick(View view) {
			ListItemData item = (ListItemData) view.getTag(R.id.tag_second);
			Intent intent = new Intent(context, TopicListActivity.class);
			intent.putExtra("topicid", item.tag_first);
			intent.putExtra("topicname", item.tag_second);
			intent.putExtra("isbest", item.tag_third);
			intent.putExtra("topstatus", Category.TopStatus.bottom);
			context.startActivity(intent);
		}
	}
	
	private class OnImportantOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
			
			// The branch is chosen by the current button text set in setViewType. If the text
			// matches neither label, the click does nothing.
			String type=importantBtn.getText().toString();
			// Team branch: requires a valid team, then opens the topic list with topicid 0,
			// onlyimportant 1 and ordertop 1.
			if(type.equals("全部推荐")) {
		    	if(!FuncUtil.isVaildTeam()){
		    		return;
		    	}
				Intent intent = new Intent(context, TopicListActivity.class);
				intent.putExtra("isbest", 0);
				intent.putExtra("topicid", 0);
				intent.putExtra("topicname", "推荐");	
				intent.putExtra("onlyimportant", 1);
				intent.putExtra("ordertop", 1);
				((Activity) context).startActivity(intent);
			}
			if(type.equals("自定义分类")) {
				Intent intent = new Intent(context, ManagerJishiCategoryActivity.class);
				context.startActivity(intent);
			}
		}
	}
	private class OnClickMeetingListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, TopicMeetingActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Started for a result with REQUEST_CODE_TOPICLIST, so the reply goes to the hosting
	 * Activity's onActivityResult, not to this view.
	 */
	private class OnClickListenerSpecial implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, TopicListActivity.class);
			intent.putExtra("topicid", 0);
			intent.putExtra("topicname", "专题");
			intent.putExtra("isbest", 0);
			intent.putExtra("style", 2);
			((Activity)context).startActivityForResult(intent, Constants.REQUEST_CODE_TOPICLIST);
		}
	}
	private class OnClickListenerReport implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, CustomerServiceTeamReportActivity.class);
			((Activity) context).startActivity(intent);
		}
	}
	/*-----------------------------------个人---------------------------------------------------*/
	public void loadPersonData() {
	}
    /**
     * Personal loader: run asks "person/getnotecount" with empty params and builds one list. Type
     * 1 holds categories with notes and type 2 holds fixed shortcuts. onPostExecute shows that
     * list only while the person view is active.
     */
    class AsynTaskPersonTopic extends OAHttpThread {
    	List<JSON> topics = new ArrayList<JSON>();
        List<ListItemData> topicList_1 = new ArrayList<ListItemData>();
        boolean reload = false;

        public OAHttpTaskParam run() {
            try {
            	RequestParams par = new RequestParams();
            	// A null response marks reload, so the retry tip appears and the list is cleared.
            	JSON json = MiniOAAPI.startRequest("person/getnotecount",par);
            	if(json != null){
            		List<JSON> list = json.getList("list");
            		if (list != null) {
                        topics = list;
                    }
            		// An empty result returns before createData, so not even the fixed shortcuts
            		// are built and the view shows no rows.
            		if (list.size() == 0) {
                        return null;
                    }
            		createData();
            	}else{
            		reload = true;
            	}
            } catch (Exception e) {
                Log.i("AsyncTaskExt", Log.getStackTraceString(e));
                reload = true;
            }
            return null;
        }
        /**
         * Maps 17, 16, 15 and 10 to fixed category labels and returns "" for any other index.
         */
        private String getName(int idx){
        	if(idx == 17){
        		return "日程类";
        	}else if(idx == 16){
        		return "习惯类";
        	}else if(idx == 15){
        		return "年历类";
        	}else if(idx == 10){
        		return "记事类";
        	}
        	return "";
        }

        private void createData() {

        	for(int i=0;i<topics.size();i++) {
        		JSON js = topics.get(i);
        		int category = js.getInt("category");
        		int topicid = js.getInt("topicid");
        		int total = js.getInt("total");
        		String topicname = js.getString("topicname");
        		
        		// Only categories with a positive total get a row. Example: topicname "N" with
        		// total 4 becomes "N(4)" and opens the search for that category and topic.
        		if( total>0) {
        			ListItemData itemData = new ListItemData();
                    itemData.tag_first = category;
                    itemData.tag_second =String.valueOf(category);
                    itemData.tag_third = 0;
                    itemData.text = topicname+"("+total+")";
                    itemData.type=1;
                    itemData.viewClickListener = new PersonSearchListener(category,topicid,topicname);
                    topicList_1.add(itemData);
        		}
        	}
        	
            // Fixed shortcuts all use type 2, so one separator divides them from the category rows
            // above.
            ListItemData itemData03 = new ListItemData();
            itemData03.tag_first = 0;
            itemData03.tag_second = "0";
            itemData03.tag_third = 0;
            itemData03.text = "六大领域";
            itemData03.type=2;
            itemData03.viewClickListener = new LifeWheelListener();
            topicList_1.add(itemData03);

            ListItemData itemData04 = new ListItemData();
            itemData04.tag_first = 0;
            itemData04.tag_second = "0";
            itemData04.tag_third = 0;
            itemData04.text = "四定";
            itemData04.type=2;
            itemData04.viewClickListener = new TodoWeekListener();
            topicList_1.add(itemData04);
  
            ListItemData itemData05 = new ListItemData();
            itemData05.tag_first = 0;
            itemData05.tag_second = "0";
            itemData05.tag_third = 0;
            itemData05.text = "年历";
            itemData05.type=2;
            itemData05.viewClickListener = new PersonLifeListener();
            topicList_1.add(itemData05);

            ListItemData itemData06 = new ListItemData();
            itemData06.tag_first = 0;
            itemData06.tag_second = "0";
            itemData06.tag_third = 0;
            itemData06.text = "记账";
            itemData06.type=2;
            itemData06.viewClickListener = new AccountListener();
            topicList_1.add(itemData06);

            ListItemData itemData07 = new ListItemData();
            itemData07.tag_first = 0;
            itemData07.tag_second = "0";
            itemData07.tag_third = 0;
            itemData07.text = "短信";
            itemData07.type=2;
            itemData07.viewClickListener = new Sms2JishiListener();
            topicList_1.add(itemData07);
            
            ListItemData itemData10 = new ListItemData();
            itemData10.tag_first = 0;
            itemData10.tag_second = "0";
            itemData10.tag_third = 0;
            itemData10.text = "查找";
            itemData10.type=2;
            // Category 0 with topic 0 makes PersonSearchListener set addsearch to true, so this
            // entry opens a general search, not a filtered one.
            itemData10.viewClickListener = new PersonSearchListener(0,0,"");
            topicList_1.add(itemData10);

            ListItemData itemData11 = new ListItemData();
            itemData11.tag_first = 0;
            itemData11.tag_second = "0";
            itemData11.tag_third = 0;
            itemData11.text = "分布";
            itemData11.type=2;
            itemData11.viewClickListener = new PersonDisListener();
            topicList_1.add(itemData11);
        }

        @Override
        protected void onPreExecute() {
            mTipLayout.setVisibility(View.GONE);
            if (myTopicAdpter.getCount() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Object object) {
        	// A result that arrives after switching back to the team view is dropped.
        	if(mViewType!=VIEWTYPE_PERSON) {
        		return ;
        	}
        	mLoadingView.setVisibility(View.GONE);

        	topicList.clear();
            topicList.addAll(topicList_1);
            myTopicAdpter.notifyDataSetChanged();
            
            if (reload) {
                mTipLayout.setVisibility(View.VISIBLE);
            } else {
                mTipLayout.setVisibility(View.GONE);
            }
        }
    }
    
	/**
	 * Carries the category, topic id and title chosen when the row was built, and passes them to
	 * JishiSearchActivity with REQUEST_CODE_SEARCHJISHI.
	 */
	private class PersonSearchListener implements View.OnClickListener {
		int catgroy = 0;
		int topic = 0;
		String title;
		
		public PersonSearchListener(int category,int topicid,String name) {
			catgroy = category;
			topic = topicid;
			title = name;
		}
		
		public void onClick(View view) {
			Intent intent = new Intent(context, JishiSearchActivity.class);
			intent.putExtra("catgroy", catgroy);
			intent.putExtra("topicid", topic);
			// addsearch is true only when both ids are 0, as for the "查找" entry. Any category row
			// gives false.
			intent.putExtra("addsearch", topic==0&&catgroy==0 );
			intent.putExtra("title", title);
			((Activity) context).startActivityForResult(intent, Constants.REQUEST_CODE_SEARCHJISHI);
		}
	}
	private class AccountListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, AccountActivity.class);
			((Activity) context).startActivityForResult(intent, Constants.REQUEST_CODE_ACCOUNT);
		}
	}
	private class TodoWeekListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, TodoWeekActivity.class);
			context.startActivity(intent);
		}
	}
	private class LifeWheelListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, PersonWheelActivity.class);
			context.startActivity(intent);
		}
	}
	private class PersonLifeListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, LifeActivity.class);
			((Activity) context).startActivityForResult(intent, Constants.REQUEST_CODE_LIFE);
		}
	}
	private class PersonDisListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, JishiDistributionActivity.class);
			context.startActivity(intent);
		}
	}
	private class PersonSetListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, ManagerJishiCategoryActivity.class);
			context.startActivity(intent);
		}
	}
	private class Sms2JishiListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(context, SmsActivity.class);
			((Activity) context).startActivityForResult(intent, MainActivity.HEAD_BACK_REFRESH);
		}
	}

	/**
	 * One menu row. viewClickListener handles the tap, text is the label, and readPointVisible
	 * drives the dot.
	 */
	class ListItemData {
		View.OnClickListener viewClickListener;
		/**
		 * tag_first holds the topic id, or the category in the person view, and gates isCanWrite
		 * when it is above 0.
		 */
		int tag_first = 0;
		/**
		 * tag_second is passed as topicname to TopicListActivity.
		 */
		String tag_second = "";
		/**
		 * tag_third is passed as isbest; only the best entry sets it to 1.
		 */
		int tag_third = 0;
		String text = "";
		boolean readPointVisible = false;
		/**
		 * Group number compared between neighbouring rows in getView to decide where separators
		 * go.
		 */
		int type = 1;
	}
	
}
