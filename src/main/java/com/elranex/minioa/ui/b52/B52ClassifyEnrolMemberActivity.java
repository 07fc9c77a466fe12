/*
 * Shows the enrolment applications fetched from the server, lets the user tick students by tapping
 * rows, refuse a single application by long-pressing a row, and assign the ticked students to a
 * class through a dialog. The selection lives in mCheckData and is shared by the list adapter, the
 * right title text "选班(n)" and ClassListPop, which reads it when the assignment is confirmed. The
 * dialog loads the class list itself, keeps one chosen team, and posts the ticked uids. After a
 * successful assignment it clears the selection and triggers a fresh loadData of the enrolment
 * list.
 */
package com.elranex.minioa.ui.b52;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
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
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.EnrolData;
import com.elranex.minioa.entity.B52.EnrolItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Team;
import com.elranex.minioa.entity.TeamList;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.BaseDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;

public class B52ClassifyEnrolMemberActivity extends BaseActivity2{

    /**
     * mData stays null until the first successful load and is replaced on every reload. Membership
     * tests on mCheckData use List.contains, so they depend on EnrolItem equality.
     */
    private List<EnrolItem> mData, mCheckData;//checkData中是保存选中的数据

    private ListView mListView;
    private MyAdapter mMyAdapter;

    private View mEmptyView;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions optionsAvastar;
    protected DisplayImageOptions logoOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_b52_classify_enrol_member);

        iniView();
        loadData();
    }

    private void iniView(){
        setTitleText("分班");
        mCheckData = new ArrayList<>();

        this.imageLoader = UIHelper.getImageLoader(getContext());
        optionsAvastar = UIHelper.getUserLogoOption();
        logoOptions = UIHelper.getTeamLogoOption();

        mEmptyView = findView(R.id.tip);
        mListView = findView(R.id.listview);
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);

        // Tapping toggles the item in or out of the selection and redraws the list so the check
        // marks follow. It also refreshes the counter: two ticked rows give "选班(2)". The right
        // text is GONE when nothing is ticked, so the class dialog can only be reached with at
        // least one selection.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            EnrolItem item = mMyAdapter.getItem(position);
            if(mCheckData.contains(item)){
                mCheckData.remove(item);
            }else {
                mCheckData.add(item);
            }
            mMyAdapter.notifyDataSetChanged();
            setRightText("选班("+mCheckData.size()+")");
            setRightTextViewVisiable(ListUtils.getSize(mCheckData)==0? View.GONE:View.VISIBLE);
        });

        //长按
        mListView.setOnItemLongClickListener((parent, view, position, id) -> showRefusePop(position));

        // The right title text opens the class picker, which reads mCheckData only when its
        // confirm button is pressed.
        setOnClickRightTextListener(() -> showClass());
    }

    /**
     * Returning true consumes the long press, so the list does not also deliver an item click that
     * would toggle the selection. The refusal request runs only if the dialog's "拒绝" entry is
     * chosen.
     */
    private boolean showRefusePop(int pos){
        EnrolItem item = mMyAdapter.getItem(pos);
        PopStyleDialog dialog = new PopStyleDialog(getContext());
        dialog.addItemView("拒绝", view -> refuseApply(pos));
        dialog.setTipTitle("拒绝该学员的此次报名申请？");
        dialog.show();
        return true;
    }

    private void refuseApply(int pos){
        // The item and its uid are captured before the request, so the success handler removes
        // that same item from both lists after the request returns. An empty comment is always
        // sent.
        EnrolItem item = mMyAdapter.getItem(pos);
        int uid = item.uid;
        new OAHttpTaskPool(){
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("uid", uid);
                params.add("comment", "");
                NetDataBaseEntity rs = MiniOAAPI.startRequest("b52/refuseenrol", params, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(rs);
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected void onPostExecute(Object o) {
                hideLoading();
                OAHttpTaskParam param = (OAHttpTaskParam) o;
                if(param.isSuc()){
                    // Dropping the refused item from the selection as well keeps the counter and
                    // any later assignment payload from including it.
                    if(mCheckData.contains(item)){
                        mCheckData.remove(item);
                    }
                    mData.remove(item);
                    mMyAdapter.notifyDataSetChanged();
                    setRightText("选班("+mCheckData.size()+")");
                    // Removing the last row shows the empty tip and hides the class button.
                    mEmptyView.setVisibility(mMyAdapter.getCount()==0? View.VISIBLE:View.GONE);
                    setRightTextViewVisiable(ListUtils.getSize(mCheckData)==0? View.GONE:View.VISIBLE);
                }else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }
        }.execPool();
    }

    //弹出选班窗口
    private void showClass() {
        new ClassListPop(getContext()).show();
    }

    /**
     * Called at creation and again after each successful class assignment. rs is filled in run()
     * and read only in onPostExecute after isSuc() confirms the request worked.
     */
    private void loadData(){
        new OAHttpTaskPool(){
            EnrolData rs;
            @Override
            public OAHttpTaskParam run() {
                rs = MiniOAAPI.startRequest("b52/get_enrol", new RequestParams(), EnrolData.class);
                return OAHttpTaskParam.get(rs);
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected void onPostExecute(Object o) {
                hideLoading();
                OAHttpTaskParam param = (OAHttpTaskParam) o;
                if(param.isSuc()) {
                    // The whole list is replaced, not merged. Ticked items from an earlier load
                    // are not carried over, because a successful assignment clears them before
                    // reloading.
                    mData = rs.list;
                    mMyAdapter.notifyDataSetChanged();
                }else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
                // The empty tip is updated on failure too, from whatever list is current.
                mEmptyView.setVisibility(mMyAdapter.getCount()==0? View.VISIBLE:View.GONE);
            }
        }.execPool();
    }

    /**
     * Reads mData and mCheckData directly instead of keeping a copy, so every change to either
     * list must be followed by notifyDataSetChanged().
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return ListUtils.getSize(mData);
        }

        @Override
        public EnrolItem getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {

            Holder holder;
            // A row is inflated only when no recycled view is passed in. The Holder stores itself
            // as the view's tag, so recycled rows skip the view lookups.
            if(view==null){
                view = View.inflate(getContext(), R.layout.item_classenrol, null);
                holder = new Holder(view);
            }else {
                holder = (Holder) view.getTag();
            }
            EnrolItem item = getItem(pos);
            holder.name.setText(item.truename);
            // Newlines are flattened so the comment stays on one line. A null or empty comment is
            // set as empty text and then hidden by the emptiness check on the next line.
            holder.comment.setText(StringUtils.IsNullOrEmpty(item.comment)? "" : item.comment.replaceAll("\n", " "));
            holder.comment.setVisibility(StringUtils.IsNullOrEmpty(item.comment)? View.GONE:View.VISIBLE);
            // Recomputed on every bind, because a recycled row may last have shown a ticked item.
            holder.check.setVisibility(mCheckData.contains(item)? View.VISIBLE:View.GONE);

            imageLoader.displayImage(item.ava, holder.ava, optionsAvastar);

            return view;
        }

        class Holder {

            TextView name;
            TextView comment;
            ImageView ava;
            View check;

            public Holder(View view) {

                name = findView(view, R.id.name);
                comment = findView(view, R.id.comment);
                ava = findView(view, R.id.ava);
                check = findView(view, R.id.check);

                view.setTag(this);
            }
        }

    }

    //自定义的班级列表的弹出框
    class ClassListPop extends BaseDialog{

        /**
         * With both close flags false, neither an outside touch nor the back key dismisses the
         * dialog. It closes through the cancel button or after a successful assignment.
         */
        public ClassListPop(Context context) {
            super(context);
            mBackClosePop = false;
            mTouchClosePop = false;
        }

        @Override
        protected void create() {
            // Wraps mContent in a Dialog using style dialog2, stretched to full width with height
            // fitted to the content.
            mPopupWindow = new Dialog(mContext, R.style.dialog2);
            mPopupWindow.setContentView(mContent);
            mPopupWindow.setCanceledOnTouchOutside(mTouchClosePop);
            mPopupWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // The back key is always consumed. hide() is reached only when mBackClosePop is true
            // and the dialog is showing, which the constructor rules out. Other keys pass through.
            mPopupWindow.setOnKeyListener((dialog, keyCode, event) -> {
                if(keyCode== KeyEvent.KEYCODE_BACK){
                    if(!mBackClosePop) return true;
                    if(mPopupWindow == null || !mPopupWindow.isShowing()) return true;

                    hide();
                    return true;
                }
                return false;
            });
        }

        @Override
        protected View getContentView() {
            return View.inflate(getContext(), R.layout.view_classenrolpop, null);
        }

        @Override
        protected void iniView() {
            super.iniView();

            findView(R.id.cancel_button).setOnClickListener(view -> {
                // Cancel is ignored while an assignment request is running, so the dialog cannot
                // close before its result arrives.
                if(classTeaming) return;
                hide();
            });

            findView(R.id.confirm_button).setOnClickListener(view -> {
                boolean selected = mCheckTeam!=null;
                // A confirm press does nothing until a team has been tapped, or while a request is
                // already running, so a single press sends a single request.
                if(classTeaming || !selected) return;//没有选中班级的点击确认是无效的。
                onClassTeam();
            });

            tipView = findView(R.id.tip);
            loadingView = findView(R.id.loading);
            listView = findView(R.id.listview);
            // Only one team is kept. Tapping another one replaces it, and changes are blocked
            // during an assignment.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if(classTeaming) return;
                mCheckTeam = mClassAdapter.getItem(position);
                mClassAdapter.notifyDataSetChanged();
            });
            mClassAdapter = new ClassAdapter();
            listView.setAdapter(mClassAdapter);

            loadTeam();
        }

        /**
         * mTeams stays null until loadTeam succeeds. mCheckTeam stays null until a team is tapped.
         * classTeaming is true from the start of an assignment request until its result.
         */
        ListView listView;
        ClassAdapter mClassAdapter;
        List<Team> mTeams;
        //当前选择的班级
        Team mCheckTeam;
        View tipView, loadingView;
        boolean classTeaming = false;//正在分班中。

        /**
         * Runs once for each dialog, from iniView. On failure a toast shows the error, and the tip
         * and list stay as they were.
         */
        void loadTeam(){
            new OAHttpTaskPool(){
                TeamList data;
                @Override
                public OAHttpTaskParam run() {

                    data = MiniOAAPI.startRequest("b52/getb52preteam", new RequestParams(), TeamList.class);
                    return OAHttpTaskParam.get(data);
                }

                @Override
                protected void onPreExecute() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(Object o) {
                    loadingView.setVisibility(View.GONE);
                    OAHttpTaskParam param = (OAHttpTaskParam) o;
                    if(param.isSuc()){
                        mTeams = data.list;
                        mClassAdapter.notifyDataSetChanged();
                        tipView.setVisibility(mClassAdapter.getCount()==0? View.VISIBLE:View.GONE);
                    }else {
                        UIHelper.ToastMessage(getContext(), param.error);
                    }
                }
            }.execPool();
        }

        class ClassAdapter extends BaseAdapter{

            @Override
            public int getCount() {
                return ListUtils.getSize(mTeams);
            }

            @Override
            public Team getItem(int position) {
                return mTeams.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TeamHolder holder;
                View view = convertView;
                if(view==null){
                    view = View.inflate(getContext(), R.layout.item_enrolteam, null);
                    holder = new TeamHolder(view);
                }else {
                    holder = (TeamHolder) view.getTag();
                }

                Team team = getItem(position);
                // The member count is appended and greyed. For teamname "Alpha" with membercount
                // 12, tip is "Alpha(12人)", and the span covers indices 5 to 10, which is "(12人)".
                String tip = team.teamname+"("+team.membercount+"人)";
                SpannableString spanString = new SpannableString(tip);

                ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
                spanString.setSpan(span, team.teamname.length(), tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.name.setText(spanString);

                // The chosen team is matched by id rather than by object reference.
                holder.check.setVisibility(mCheckTeam!=null && mCheckTeam.id == team.id? View.VISIBLE:View.GONE);
                imageLoader.displayImage(team.logourl, holder.logo, logoOptions);

                return view;
            }

            class TeamHolder{
                TextView name;
                ImageView logo;
                View check;

                public TeamHolder(View view) {
                    name = findView(view, R.id.name);
                    logo = findView(view, R.id.logo);
                    check = findView(view, R.id.check);
                    view.setTag(this);
                }
            }
        }

        private void onClassTeam(){

            new OAHttpTaskPool(){
                @Override
                public OAHttpTaskParam run() {

                    // The ticked uids are collected when the request runs. Uids 3 and 7 are sent
                    // as "3,7".
                    ArrayList<Integer> list = new ArrayList<>();
                    for (EnrolItem item : mCheckData) {
                        list.add(item.uid);
                    }

                    RequestParams params = new RequestParams();
                    // The request carries the team's tid and name. Its id is used only for the
                    // check mark in this dialog.
                    params.add("tid", mCheckTeam.tid);
                    params.add("teamname", mCheckTeam.teamname);
                    params.add("uids", StringUtils.joinInteger(",", list));
                    NetDataBaseEntity rs = MiniOAAPI.startRequest("b52/enroljointeam", params, NetDataBaseEntity.class);

                    return OAHttpTaskParam.get(rs);
                }

                @Override
                protected void onPreExecute() {
                    // Set before the request starts, so cancel, confirm and team taps are ignored
                    // until the result arrives.
                    classTeaming = true;
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(Object o) {
                    loadingView.setVisibility(View.GONE);
                    classTeaming = false;
                    OAHttpTaskParam param = (OAHttpTaskParam) o;
                    if(param.isSuc()){
                        UIHelper.ToastMessage(getContext(), "分班成功");
                        hide();
                        // On success the selection is emptied and the class button hidden before
                        // the enrolment list is fetched again.
                        mCheckData.clear();
                        setRightTextViewVisiable(View.GONE);
                        mMyAdapter.notifyDataSetChanged();
                        loadData();
                    }else {
                        // On failure the dialog stays open with the same team chosen, so confirm
                        // can be pressed again.
                        UIHelper.ToastMessage(getContext(), param.error);
                    }
                }
            }.execPool();
        }

    }
}
