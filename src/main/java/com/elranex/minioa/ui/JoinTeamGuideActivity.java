/*
 * Extends the join screen with a list of suggested teams fetched from "b52/getb52preteam". Each
 * team can be joined from its row or opened in TeamInfoDetailActivity. The parent's onCreate runs
 * this class's iniView override, which adds the list and adapter; loadTeam then fills mTeamInfos
 * and refreshes the adapter. A row's join view, or a team handed back by the detail screen, leads
 * to joinPreteam. joinPreteam posts "teams/join" and ends through the parent's exitSuc once the
 * result dialog is dismissed.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52PreTeamInfo;
import com.elranex.minioa.entity.B52.B52PreTeamInfoData;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.b52.TeamInfoDetailActivity;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;

import java.util.List;

public class JoinTeamGuideActivity extends JoinTeamActivity {
    /**
     * Null until loadTeam succeeds; the adapter counts it through ListUtils.getSize, so the list
     * can bind before then.
     */
    private List<B52PreTeamInfo> mTeamInfos;
    private MyAdapter mMyAdapter;
    private ListView mTeanListView;

    protected DisplayImageOptions logoOptions;
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTeam();
    }

    @Override
    protected void iniView() {
        super.iniView();
        // The cancel view is shown only when the caller passes "cancel" as true; the false default
        // hides it.
        Boolean iscancel = getIntent().getBooleanExtra("cancel", false);
        findView(R.id.cancel).setVisibility(iscancel ? View.VISIBLE : View.GONE);

        imageLoader = UIHelper.getImageLoader();
        logoOptions = UIHelper.getTeamLogoOption();

        mTeanListView = (ListView) findView(R.id.teamlists);
        mMyAdapter = new MyAdapter();
        mTeanListView.setAdapter(mMyAdapter);

        // Passes the whole B52PreTeamInfo as the "team" extra; onActivityResult reads a team back
        // under the same key.
        mTeanListView.setOnItemClickListener((parent,view,position,id)->{
            Intent intent = new Intent(getContext(), TeamInfoDetailActivity.class);
            intent.putExtra("team",mMyAdapter.getItem(position));
            startActivityForResult(intent,Constants.REQUESTCODE_TEAMDETAIL);
        });
    }

    private void loadTeam() {
        new OAHttpTaskPool() {
            // d carries the response from run to onPostExecute.
            B52PreTeamInfoData d;
            @Override
            public OAHttpTaskParam run() {
                d = MiniOAAPI.startRequest("b52/getb52preteam",new RequestParams(),B52PreTeamInfoData.class);
                return OAHttpTaskParam.get(d);
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected void onPostExecute(Object result) {
                hideLoading();
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                // On failure mTeamInfos keeps its previous value, and only param.error is shown.
                if(param.isSuc()){
                    mTeamInfos = d.list;
                    mMyAdapter.notifyDataSetChanged();
                }else{
                    UIHelper.ToastMessage(getContext(),param.error);
                }
            }
        }.execPool();
    }

    private void joinPreteam(B52PreTeamInfo info){

        new OAHttpTaskPool() {
            JSON json;
            // One dialog shows the progress and then the final message, so the dismiss listeners
            // set below fire when that final dialog is closed.
            GraspAlertDialog pop = new GraspAlertDialog(getContext());

            @Override
            protected void onPreExecute() {
                pop.showProgressDialog("正在加入...");
            }

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("teamnumber",info.teamnumber);
                // The applicant's uid, truename and username come from the stored user info and
                // are sent with the chosen team's number.
                params.add("applyuserid", getUsersInfoUtil().getUserInfo().uid);
                params.add("applytruename", getUsersInfoUtil().getUserInfo().truename);
                params.add("applyusername", getUsersInfoUtil().getUserInfo().username);
                json = MiniOAAPI.startRequest("teams/join",params);
                return OAHttpTaskParam.get(json);
            }

            @Override
            protected void onPostExecute(Object result) {
                // Only a null json counts as a network error here; the param returned by run is
                // not consulted.
                if (json == null)
                {
                    pop.showErrorDialog("网络错误");
                    return;
                }

                String error = json.getString("error");
                // error "0" means joined: after the dialog closes, newid and teamid become mid and
                // tid. error "2" returns 0, 0, so the caller still gets RESULT_OK. Any other code
                // shows message, or the error code when message is empty.
                if (error.equals("0"))
                {
                    pop.setOnDismissListener((e)->{
                        int mid = json.getInt("newid");
                        int tid = json.getInt("teamid");
                        exitSuc(mid, tid);
                    });
                    pop.showSuccessDialog("加入成功");
                } else if(error.equals("2")){
                    pop.setOnDismissListener((e)->{
                        exitSuc(0, 0);
                    });
                    pop.showSuccessDialog("加班申请已提交，等待审核");
                }
                else{
                    String message = json.getString("message");
                    message = (StringUtils.IsNullOrEmpty(message))?json.getString("error"):message;
                    pop.showErrorDialog("加入失败",message);
                }

            }
        }.execPool();
    }

    /**
     * super runs first, so the parent's request-code branches still apply. This override only adds
     * REQUESTCODE_TEAMDETAIL and ignores a missing team extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if(requestCode == Constants.REQUESTCODE_TEAMDETAIL){
            B52PreTeamInfo team = (B52PreTeamInfo) data.getSerializableExtra("team");
            if(team == null)
                return;
            joinPreteam(team);
        }
    }

    @Override
    protected int getMainViewRes() {
        return R.layout.activity_join_team_guide;
    }

    /**
     * Stores itself in the row's tag, so a recycled convertView reuses its looked-up views.
     */
    class TeamHolder{
        public TeamHolder(View v) {
            name = (TextView)findView(v,R.id.name);
            logo = (ImageView)findView(v,R.id.logo);
            tip = (TextView)findView(v,R.id.tip);
            join = findView(v,R.id.join);
            v.setTag(this);
        }
        ImageView logo;
        TextView name;
        TextView tip;
        View join;

    }
    /**
     * Reads mTeamInfos directly, so the list only redraws when notifyDataSetChanged is called
     * after loadTeam replaces it.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return ListUtils.getSize(mTeamInfos);
        }

        @Override
        public B52PreTeamInfo getItem(int position) {
            return mTeamInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeamHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_preteaminfo, null);
                holder = new TeamHolder(convertView);
            }else
            {
                holder = (TeamHolder)convertView.getTag();
            }
            final B52PreTeamInfo item = getItem(position);


            String logourl = item.logourl;

            imageLoader.displayImage(logourl, holder.logo, logoOptions);

            holder.name.setText(item.teamname);
            // Image tags in the content become "[图片]", and newlines become spaces.
            holder.tip.setText(UIHelper.filterImageTag(item.content,"[图片]").replaceAll("\n"," "));
            // The listener is set again on every bind, so a recycled row joins the item it now
            // shows.
            holder.join.setOnClickListener((e)->{
                joinPreteam(item);
            });

            return convertView;

        }
    }
}
