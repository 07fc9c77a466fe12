/*
 * Shows a list of client teams so the user can pick a product type, and returns the chosen team to
 * the caller. getData fetches the client team list and scans the user's own teams for a membership
 * in Constants.WGNT_TEAM_ID. handleData appends the "teams" entries to mDataList, which backs
 * getDataCount, isEmpty and getItemView. Tapping a row opens a confirmation dialog. Confirming
 * stores tid and mid as the result, sets chooseTeam and finishes.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 选择产品版本
 *
 */

public class ClientTeamListActivity extends ListBaseActivity{
    protected ImageLoader imageLoader;
    private DisplayImageOptions logoOptions;
    protected GraspAlertDialog mGraspAlertDialog;
    /**
     * These are the rows the list shows. Only handleData adds to it, and getItemView and the click
     * path index it by position.
     */
    private List<JSON> mDataList = new ArrayList<JSON>();
    /**
     * This is the mid of the user's membership in the team whose tid equals
     * Constants.WGNT_TEAM_ID. It stays 0 when the user has no such team or the own-team request
     * returns null.
     */
    private int mOtherProductMid = 0;

    @Override
    protected void iniView() {
        super.iniView();
        imageLoader = UIHelper.getImageLoader(this);
        logoOptions = UIHelper.getTeamLogoOption();
        setTitleText("请选择您的产品类型");
        setEmptyText("没有查询到相关产品服务群");
    }

    @Override
    protected void handleData(Message msg) {
        // A null payload adds nothing, so the list keeps any earlier rows. A missing "teams" key
        // also appends nothing.
        JSON json = (JSON)msg.obj;
        if(json == null)
            return;
        List<JSON> teamlist = json.getList("teams");
        if(teamlist == null)
            teamlist = new ArrayList<JSON>();

        mDataList.addAll(teamlist);
    }

    @Override
    protected JSON getData() {
        // The client team list is the value returned. The own-team query below only sets
        // mOtherProductMid.
        JSON json = MiniOAAPI.GetRWXClientTeamList();

        //查询自己的群列表
        JSON mjson2 = MiniOAAPI.GetOwnTeamList(this, true);
        if (mjson2 != null ) {
            List<JSON> myTeams  = mjson2.getList("teams");
            if (myTeams != null) {
                // The first team with a matching tid wins, and the break skips any later match.
                for (JSON myTeam : myTeams) {
                    int tid = myTeam.getInt("tid");
                    if (tid == Constants.WGNT_TEAM_ID) {
                        mOtherProductMid = myTeam.getInt("mid");
                        break;
                    }
                }
            }
        }
        return json;
    }

    @Override
    protected int getDataCount() {
        return mDataList.size();
    }

    @Override
    protected View getItemView(int position, View convertView) {
        Holder holder;
        if(convertView == null){
            convertView = View.inflate(this, R.layout.item_team, null);
            holder = new Holder();
            holder.logo = (ImageView)convertView.findViewById(R.id.logo);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.tip = (TextView)convertView.findViewById(R.id.tip);
            // The holder is kept under tag_1 so recycled rows skip the view lookups. tag_2 is kept
            // for the row's team.
            convertView.setTag(R.id.tag_1, holder);
        }else{
            holder = (Holder)convertView.getTag(R.id.tag_1);
        }

        JSON team = mDataList.get(position);

        imageLoader.displayImage(team.getString("logo"), holder.logo, logoOptions);
        // A positive mid means the user has already joined this team, which appends the joined
        // suffix to the name.
        int mid = team.getInt("mid");
        String name = team.getString("teamname") + (mid > 0 ? " (已加入)" : "");
        //灰色显示“已加入”
        int index1 = name.indexOf("(已加入)", 0);
        SpannableString ss = new SpannableString(name);
        if (index1>=0){
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#808080"));
            ss.setSpan(colorSpan,index1, index1+5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.name.setText(ss);
        String teamDesc = getTeamTip(team.getInt("tid"));
        holder.tip.setText(teamDesc);
        // Teams without a known tip get an empty string, and the tip line is hidden with GONE.
        holder.tip.setVisibility(StringUtils.IsNullOrEmpty(teamDesc) ? View.GONE : View.VISIBLE);

        // The team is stored on the row so the shared click listener can tell which team was
        // tapped.
        convertView.setTag(R.id.tag_2, team);
        convertView.setOnClickListener(myOnClickListener);

        return convertView;
    }

    /**
     * Every row uses this one listener. It reads the team from tag_2, which getItemView sets.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            JSON team = (JSON)v.getTag(R.id.tag_2);

            enterClientTeam(team);
        }
    };

    /**
     * Only the confirm callback sets a result and finishes. Building the dialog alone changes
     * nothing.
     */
    protected void enterClientTeam(final JSON team) {
        final String teamName = team.getString("teamname");
        final int mid = team.getInt("mid");
        String tip = "您选择的是["+teamName+"] ，是否继续？";
        mGraspAlertDialog = new GraspAlertDialog(this);
        mGraspAlertDialog.showWaringDialog("提示", tip, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                int clientTid = team.getInt("tid");
                setResult(clientTid, mid);
                // This is set before finish so the override below does not replace this result
                // with the empty one.
                chooseTeam = true;
                finish();
            }
        });
    }

    private class Holder {
        private ImageView logo;
        private TextView name;
        private TextView tip;
    }

    /**
     * This overload always reports RESULT_OK. So even the empty fallback arrives as OK, with tid
     * and mid both 0.
     */
    private void setResult(int tid, int mid) {
        Intent intent = new Intent();
        intent.putExtra("tid", tid);
        intent.putExtra("mid", mid);
        setResult(RESULT_OK, intent);
    }

    private boolean chooseTeam = false;
    // 以此标识是否已选择群，未选择就返回时，传回空结果
    @Override
    public void finish() {
        // Only callers that pass the int extra "result" as 1 get the empty fallback when the user
        // leaves without choosing.
        if (getIntent().getIntExtra("result", 0) == 1 && !chooseTeam) {
            setResult(0, 0);
        }
        super.finish();
        // Called after super.finish so the exit uses a fade-out animation.
        this.overridePendingTransition(0,R.anim.fade_out);
    }

    @Override
    protected boolean isEmpty() {
        return mDataList.size() == 0;
    }

    /**
     * Maps a fixed set of tids to tip text. Any other tid yields an empty string, which
     * getItemView treats as no tip.
     */
    private String getTeamTip(int tid) {
        String descString = "";
        switch(tid) {
            case 4844:
                descString = "包括辉煌版，辉煌Online、会员版";
                break;
            case 4845:
                descString = "包括财贸双全.Net、财贸双全、财贸双全财务版、工贸版、\n" +
                        "物联宝、订货宝";
                break;
            case 4846:
                descString = "包括分销ERP V3、分销ERP A8、辉煌.NET、分销零售版、\n"+
                        "分销ERP OM、分销手机版";
                break;
            case 4847:
                descString = "包括千方百剂、食品版";
                break;
            case 4848:
                descString = "包括服装版、服装.net、汽配汽修版、美容快修版、服装零售版";
                break;
            case 5129:
                descString = "包括：物联通手机版，果易，物联通WMS，客户通";
                break;
            case 5174:
                descString = "订货易，订货易小程序，易会员，开票通，服务通";
                break;
            case Constants.WGNT_TEAM_ID:
                descString = "此论坛仅用于微管相关问题反馈与讨论";
                break;
        }
        return descString;
    }
}
