/*
 * Shows a grid of personal shortcut tiles followed by one tile per team. iniData builds mDataList
 * of ItemData entries, each with its own click listener: fixed tiles send an action code through
 * OnActionListener to handleAction, which opens the matching screen, and team tiles call
 * mGoTeamInteface.goTeam. EventBus messages turn red dots on the "收藏" and "月历" tiles on or off
 * through mReadPointManagerMap, and opening either tile clears its dot. setTeamList and
 * updateView(boolean) rebuild the list, but only after iniView has set isInit and created the
 * adapter.
 */
package com.elranex.minioa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.interfaces.GoTeamInteface;
import com.elranex.minioa.ui.FavoriteActivity;
import com.elranex.minioa.ui.b52.B52MyAllTaskActivity;
import com.elranex.minioa.ui.person.PersonJiShiActivity;
import com.elranex.minioa.ui.person.PersonNoticeActivity;
import com.elranex.minioa.ui.person.PersonScheduleActivity;
import com.elranex.minioa.ui.person.PersonToDoActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class B52WXFragment extends MoreFragment {
    private GridView mGridView;
    private GVAdapter mGVAdapter;
    private List<JSON> mTeamList;
    private GoTeamInteface mGoTeamInteface;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions logoOptions;

    /**
     * handleAction matches these codes and the inherited ACTION_SC; any other code goes to the
     * superclass.
     */
    private int ACTION_RC = 8;
    private int ACTION_RJ = 9;
    protected int ACTION_XG = 10;
    protected int ACTION_READ = 11;
    protected int ACTION_ZY = 12;
    protected int ACTION_ZILIAO = 13;

    /**
     * Keyed by tile name; true shows the red dot, and a missing key or false hides it.
     */
    protected HashMap<String, Boolean> mReadPointManagerMap;
    private boolean isB52Member = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader=ImageLoader.getInstance();
        logoOptions = UIHelper.getTeamLogoOption();
        mReadPointManagerMap = new HashMap<>();
        // Registered here and unregistered in onDestroy, so messages arrive for the whole life of
        // the fragment.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainBusMessageEvent(BusMessage event) {
        // Two independent checks: the first handles the favorites share actions, the second the
        // schedule share actions, and each message sets one flag and redraws the grid.
        if (event.action.equals("ACTIOIN_SHAREREADBOOK")) {
            mReadPointManagerMap.put("收藏", true);
            mGVAdapter.notifyDataSetChanged();

        } else if (event.action.equals("ACTIOIN_UNSHAREREADBOOK")) {
            mReadPointManagerMap.put("收藏", false);
            mGVAdapter.notifyDataSetChanged();
        }
        if (event.action.equals("ACTIOIN_SHARESCHEDULE")) {
            mReadPointManagerMap.put("月历", true);
            mGVAdapter.notifyDataSetChanged();
        } else if (event.action.equals("ACTIOIN_UNSHARESCHEDULE")) {
            mReadPointManagerMap.put("月历", false);
            mGVAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy(){
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void iniData() {
        List<ItemData> list = new ArrayList<>();

        // "读书" appears in the B52 app or for a member, while "作业" appears only for a member.
        if(FuncUtil.isB52APP() || isB52Member) {
            list.add(new ItemData(R.drawable.tjread,"读书",false,new OnActionListener(ACTION_READ)));
        }
        if(isB52Member)
            list.add(new ItemData(R.drawable.tjwork,"作业",false,new OnActionListener(ACTION_ZY)));

        list.add(new ItemData(R.drawable.sharetodo,"庄稼",false,new OnActionListener(ACTION_XG)));
        list.add(new ItemData(R.drawable.todo_icon,"四定",false,new TodoWeekListener()));

        list.add(new ItemData(R.drawable.fa_1,"收藏",new OnActionListener(ACTION_SC)));
        list.add(new ItemData(R.drawable.life_icon,"年历",new PersonLifeListener()));
        list.add(new ItemData(R.drawable.oa_icon_tally,"日记",false,new OnActionListener(ACTION_RJ)));

        list.add(new ItemData(R.drawable.archives_0,"资料",false,new OnActionListener(ACTION_ZILIAO)));
        list.add(new ItemData(R.drawable.oa_icon_life,"月历",new OnActionListener(ACTION_RC)));

        // Team tiles come after the fixed ones and carry a logo URL instead of a drawable; tid and
        // mid are captured for the click lambda.
        if( mTeamList != null )
        {
            for (JSON team : mTeamList){
                final int tid = team.getInt("tid");
                final int mid=team.getInt("mid");
                String logo=team.getString("logo");
                String name=team.getString("teamname");
                list.add(new ItemData(logo,name,false, v-> mGoTeamInteface.goTeam(tid, mid)));
            }
        }
        // The adapter reads mDataList directly, so replacing it and notifying is enough to redraw.
        mDataList = list;
    }

    public void setTeamList( List<JSON> teamlist )
    {
        mTeamList = teamlist;
        updateView();
    }

    public void setGoTeamInteface(GoTeamInteface owner )
    {
        mGoTeamInteface = owner;
    }

    @Override
    protected void handleAction( int action )
    {
        if(action == ACTION_RC) {
            // Opening the calendar or favorites clears that tile's dot before the screen starts.
            mReadPointManagerMap.put("月历", false);
            mGVAdapter.notifyDataSetChanged();

            Intent intent = new Intent(getActivity(),PersonScheduleActivity.class);
            startActivity( intent );
        }else if(action == ACTION_RJ) {

            Intent intent = new Intent(getActivity(),PersonJiShiActivity.class);
            startActivity( intent );

        } else if(action == ACTION_XG) {
            Intent intent1 = new Intent(getActivity(),PersonToDoActivity.class);
            startActivity( intent1 );

        } else if( action == ACTION_READ ) {

            showMyRead();

        } else if( action == ACTION_ZY ) {

            Intent intent3 = new Intent( getActivity(),B52MyAllTaskActivity.class);
            // Opens the task list for the current user's uid, titled "我的".
            intent3.putExtra("uid",UIHelper.getUsersInfoUtil().getUserInfo().uid);
            intent3.putExtra("name","我的");
            startActivity(intent3);

        }  else if( action == ACTION_ZILIAO ) {

            Intent intent2 = new Intent( getActivity(),PersonNoticeActivity.class);
            startActivity(intent2);
        } else if(action == ACTION_SC) {

            mReadPointManagerMap.put("收藏", false);
            mGVAdapter.notifyDataSetChanged();

            Intent intent=new Intent(getActivity(),FavoriteActivity.class);
            // Favorites are opened with tid 0, not for one team.
            intent.putExtra("tid",0);
            getActivity().startActivity(intent);

        } else {

            super.handleAction(action);
        }
    }
    private void showMyRead()
    {
        FmiToDoListItem fmiToDoListItem = new FmiToDoListItem();
        fmiToDoListItem.todoid = 0;
        fmiToDoListItem.checkcount = -1;
        fmiToDoListItem.userid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
        fmiToDoListItem.finishdays = new ArrayList<>();

        Intent intent = new Intent(getActivity(), TodoCommentActivity.class);
        intent.putExtra("todo",fmiToDoListItem);
        intent.putExtra("title","我的读书");
        startActivity( intent );
    }

    @Override
    protected int getMainViewRes() {
        return R.layout.fragment_wx;
    }
    public void updateView()
    {
        // Before iniView the grid and adapter do not exist, so early calls only store their data.
        if(! isInit )
            return;

        iniData();
        mGVAdapter.notifyDataSetChanged();
    }
    public void updateView( boolean isB52Member )
    {
        this.isB52Member = isB52Member;
        updateView();
    }
    @Override
    protected void iniView() {
        // isInit is set first so that later updateView calls rebuild the grid.
        isInit = true;
        mGridView = (GridView)FuncUtil.findView(mMainView,R.id.gridview);
        mGVAdapter=new GVAdapter();
        mGridView.setAdapter(mGVAdapter);
        // Each tap runs the tapped tile's own listener with the clicked view.
        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            ItemData data = mGVAdapter.getItem(position);
            data.l.onClick(view);
        });
    }

    class GVAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates and builds a holder only for new rows; recycled rows get their holder back
            // from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_b52wx, null, false);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ItemData data = getItem(position);

            // An icon of 0 marks a team tile: setting resource 0 clears the recycled image before
            // its logo loads from the URL.
            if (data.icon == 0) {
                holder.icon.setImageResource(data.icon);
                imageLoader.displayImage(data.logo, holder.icon, logoOptions);
            } else {
                holder.icon.setImageResource(data.icon);
            }

            // The containsKey check keeps a tile with no entry from unboxing null.
            boolean isPoint = mReadPointManagerMap.containsKey(data.name) && mReadPointManagerMap.get(data.name);
            holder.point.setVisibility(isPoint ? View.VISIBLE : View.GONE);

            holder.title.setText(data.name);
            // Positions 0, 3, 6 and so on get item_l_b_r_seletor and every other position gets
            // item_bottom_right_seletor.
            convertView.setBackgroundResource(position % 3 == 0 ? R.drawable.item_l_b_r_seletor : R.drawable.item_bottom_right_seletor);
            return convertView;
        }

        @Override
        public int getCount() {
            // Reports 0 rows while the list is still null.
            return mDataList == null ? 0 :mDataList.size();
        }

        @Override
        public ItemData getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
}
