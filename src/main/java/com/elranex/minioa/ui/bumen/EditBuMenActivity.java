/*
 * Shows the current team's departments, or its groups when the "category" extra is GROUP, in a
 * drag-sortable list where administrators can reorder, add, edit and delete entries. Departments
 * are read from the local database, while groups are fetched with a "teams/getgroups" request
 * inside a pooled task. Each successful save or delete, and each OK result from the create/edit
 * screen, sets mIsChanged and reloads through loadData. A drop posts the new id order to the
 * server. onCreate must run initData, then initView, then loadData, because initView reads
 * mDepPreName and loadData fills mAdapter and mEmptyTv. finish returns mIsChanged to the caller as
 * "DataIsChanged".
 */
package com.elranex.minioa.ui.bumen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.BuMenAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.BuMenInfoDbHelper;
import com.elranex.minioa.db.model.BUmMenListModel;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.LuLakeGroupEditPop;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class EditBuMenActivity extends BaseActivity2 {
    /**
     * onActivityResult tests these two codes before the LuLakeGroupEditPop admin codes, so an
     * admin code equal to 1 or 2 would be handled as an edit or add result.
     */
    private static final int REQUEST_CODE_EDIT = 1;
    private static final int REQUEST_CODE_ADD = 2;
    private Context mContext;
    private DragSortListView mListView;
    private BuMenAdapter mAdapter;
    /**
     * Set only after a successful save, delete or returned result; a drag reorder leaves it
     * unchanged.
     */
    private boolean mIsChanged = false;
    /**
     * The adapter is given this same list, so a drop mutates it in place and getIds then reads the
     * order shown on screen.
     */
    private List<BuMenInfoDbModel> mBuMenInfoDbModelList;
    private TextView mEmptyTv;
    /**
     * Used as the title, in the empty text and in dialog titles; initData may replace it before
     * initView reads it.
     */
    private String mDepPreName = "部门";
    private int mMid;
    private int mTid;
    /**
     * Read from the "category" extra as DEP (0) or GROUP (1); it picks the data source, the
     * endpoints and whether local database writes happen.
     */
    private int category = 0;
    public static int DEP = 0;
    public static int GROUP = 1;
    private LuLakeGroupEditPop mLuLakeGroupEditPop;
    /**
     * Read from the "sub" extra, defaulting to -1, and passed only to the department database
     * query.
     */
    protected int mSubsidiary = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bu_men);
        initData();
        initView();
        loadData();
    }

    private void initData() {
        mContext = this;
        category = getIntent().getIntExtra("category", DEP);
        mSubsidiary = getIntent().getIntExtra("sub", -1);
        if (FuncUtil.isLuLakeTeamOfCurrentTeam()) {
            mDepPreName = "组团";
        }
        // Checked after the team test, so the GROUP label wins when both apply.
        if (category == GROUP) {
            mDepPreName = "社群";
        }
        // Cached for the department query; the network paths read tid from getUsersInfoUtil again
        // at request time.
        mMid = getUsersInfoUtil().getMember().mid;
        mTid = getUsersInfoUtil().getTeam().tid;
    }

    private void loadData() {
        if (category == DEP) {
            // Departments come straight from the database on the calling thread, so no loading
            // indicator is shown in this branch.
            mBuMenInfoDbModelList = BuMenInfoDbHelper.getBuMenInfoList(mContext, mMid, mTid, 0, "", mSubsidiary);
            mAdapter.setList(mBuMenInfoDbModelList);
            mAdapter.notifyDataSetChanged();
            mEmptyTv.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        } else {
            // The anonymous field re carries the parsed response from run to onPostExecute, which
            // reads re.list only when the task reports success.
            new OAHttpTaskPool() {
                BUmMenListModel re;

                @Override
                protected void onPreExecute() {
                    showLoading();
                }

                @Override
                public OAHttpTaskParam run() {
                    RequestParams params = new RequestParams();
                    params.add("tid", getUsersInfoUtil().getTeam().tid);
                    re = MiniOAAPI.startRequest("teams/getgroups", params, BUmMenListModel.class);
                    return OAHttpTaskParam.get(re);
                }

                @Override
                protected void onPostExecute(Object result) {
                    OAHttpTaskParam param = (OAHttpTaskParam) result;
                    if (param.isSuc()) {
                        mBuMenInfoDbModelList = re.list;
                        mAdapter.setList(mBuMenInfoDbModelList);
                        mAdapter.notifyDataSetChanged();
                        mEmptyTv.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        UIHelper.ToastMessage(getContext(), param.error);
                    }
                    hideLoading();
                }
            }.execPool();


        }
    }

    /**
     * Joins every did with commas in list order; for example dids "3", "7", "5" give "3,7,5", and
     * an empty list gives "".
     */
    private String getIds() {
        String keys = "";
        for (int i = 0; i < mBuMenInfoDbModelList.size(); i++) {
            keys += mBuMenInfoDbModelList.get(i).did;
            if (i != mBuMenInfoDbModelList.size() - 1) {
                keys += ",";
            }
        }
        return keys;
    }

    /**
     * Fire-and-forget: the response is only wrapped and returned, with no reload or toast here.
     * For departments the same keys string is written to the local order.
     */
    private void saveOrderType() {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                // The ids are built inside run, so they reflect the list as it stands when the
                // task runs.
                String keys = getIds();
                params.add("ids", keys);
                String code = category == DEP ? "teams/orddep" : "teams/ordergroup";
                NetDataBaseEntity re = MiniOAAPI.startRequest(code, params, NetDataBaseEntity.class);
                if (category == DEP) {
                    BuMenInfoDbHelper.updateBumenOrd(getContext(), keys);
                }
                return OAHttpTaskParam.get(re);
            }
        }.exec();
    }

    /**
     * Requires initData to have set mDepPreName; the add button appears only for administrators.
     */
    private void initView() {
        setTitleText(mDepPreName);
        setAddBtnVisiable(FuncUtil.isAdministratorOfCurrentUser() ? View.VISIBLE : View.GONE);
        mListView = (DragSortListView) findView(R.id.listview);
        mEmptyTv = (TextView) findView(R.id.tv_empty);
        mEmptyTv.setText("没有" + mDepPreName);
        // MyFloatViewManager draws the dragged row and onDrop applies the move once it is
        // released.
        mListView.setDragEnabled(true);
        mListView.setFloatViewManager(new MyFloatViewManager());
        mListView.setDropListener(onDrop);
        mAdapter = new BuMenAdapter(getContext());
        mAdapter.setItemClick(new OnItemClickLis());
        mListView.setAdapter(mAdapter);
        setOnClickAddBtnListener(new OnClickAddBtnLis());
    }

    /**
     * Two-choice popup: editing goes through editGroup (which routes by category) and deleting
     * asks for confirmation first.
     */
    private void showEditPop(final BuMenInfoDbModel model) {
        PopStyleDialog popStyleDialog = new PopStyleDialog(getContext());
        popStyleDialog.addItemView("编辑", v -> {
            editGroup(model);
        });
        popStyleDialog.addHighlightItemView("删除", v -> {
            showDelConfirm(model);
        });
        popStyleDialog.show();
    }

    private void showDelConfirm(BuMenInfoDbModel m) {
        PopStyleDialog popStyleDialog = new PopStyleDialog(getContext());
        popStyleDialog.addItemView("删除", v -> {
            delBumen(m);
        });
        popStyleDialog.setTipTitle("确定删除？");
        popStyleDialog.show();
    }

    /**
     * Sends dep_id and tid to the category's delete endpoint. On success, department rows are also
     * removed from the database, while groups are only reloaded from the server. Exceptions in the
     * success path are printed and swallowed, which leaves the list unrefreshed.
     */
    private void delBumen(final BuMenInfoDbModel b) {
        RequestParams params = new RequestParams();
        params.add("dep_id", b.did);
        params.add("tid", b.tid);
        NetRequest.startRequest(category == DEP ? "teams/delete_dep" : "teams/delgroup", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (category == DEP) {
                        BuMenInfoDbHelper.deleteBuMenInfo(mContext, b);
                    }
                    UIHelper.ToastMessage(getContext(), "删除成功");
                    mIsChanged = true;
                    updateBuMenInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading() {
                UIHelper.ToastMessage(getContext(), "删除中...");
            }

            @Override
            public void onError(NetError e) {
                UIHelper.ToastMessage(getContext(), e.message);
            }
        });
    }

    /**
     * The popup instance is kept in a field so onActivityResult can put chosen admins into it. The
     * confirm listener is replaced on each call so it captures the current model; a null model
     * means create.
     */
    private void editLuGroupEx(final BuMenInfoDbModel model) {
        if (mLuLakeGroupEditPop == null) {
            mLuLakeGroupEditPop = LuLakeGroupEditPop.getInstance(getContext());
        }
        mLuLakeGroupEditPop.setOnComfirmInputListener((dialog, inputedText, inputedExtra) -> {
            BuMenInfoDbModel b = model;
            // Returning before dismiss keeps the dialog open for a non-empty name.
            if (StringUtils.IsNullOrEmpty(inputedText)) {
                UIHelper.ToastMessage(getContext(), "名称不能为空");
                return;
            }
            dialog.dismiss();
            // When editing, b is the listed item itself, so its name and admins change on screen
            // before the server replies.
            if (b == null) {
                b = new BuMenInfoDbModel();
                b.name = inputedText;
            } else {
                b.name = inputedText;
            }
            // Copies the uid and truename from each of the three admin slots, as picked through
            // the ADMIN_CODE results, into the model that is sent.
            b.admin1 = mLuLakeGroupEditPop.getAdmin(LuLakeGroupEditPop.ADMIN_CODE_1).uid;
            b.admin2 = mLuLakeGroupEditPop.getAdmin(LuLakeGroupEditPop.ADMIN_CODE_2).uid;
            b.admin3 = mLuLakeGroupEditPop.getAdmin(LuLakeGroupEditPop.ADMIN_CODE_3).uid;

            b.admin1name = mLuLakeGroupEditPop.getAdmin(LuLakeGroupEditPop.ADMIN_CODE_1).truename;
            b.admin2name = mLuLakeGroupEditPop.getAdmin(LuLakeGroupEditPop.ADMIN_CODE_2).truename;
            b.admin3name = mLuLakeGroupEditPop.getAdmin(LuLakeGroupEditPop.ADMIN_CODE_3).truename;
            saveBuMenInfoToNet(b);
        });
        mLuLakeGroupEditPop.showTextDialog((model != null ? "编辑" : "新增") + mDepPreName, model != null ? model.name : "", "名称");
        // Prefilling runs after showTextDialog; new entries get resetView so admins from a
        // previous edit do not carry over.
        if (model != null) {
            mLuLakeGroupEditPop.setAdmin(model.getAdmin1(), LuLakeGroupEditPop.ADMIN_CODE_1);
            mLuLakeGroupEditPop.setAdmin(model.getAdmin2(), LuLakeGroupEditPop.ADMIN_CODE_2);
            mLuLakeGroupEditPop.setAdmin(model.getAdmin3(), LuLakeGroupEditPop.ADMIN_CODE_3);
        } else {
            mLuLakeGroupEditPop.resetView();
        }
    }

    /**
     * Groups use the admin-aware popup; other callers get a single-line name dialog that shares
     * the same empty-name check and save path.
     */
    private void editGroup(final BuMenInfoDbModel model) {

        if (category == GROUP) {
            editLuGroupEx(model);
            return;
        }

        MultifunDialog multifunDialog = MultifunDialog.getInstance(getContext());
        multifunDialog.setOnComfirmInputListener((dialog, inputedText, inputedExtra) -> {
            BuMenInfoDbModel b = model;
            if (StringUtils.IsNullOrEmpty(inputedText)) {
                UIHelper.ToastMessage(getContext(), "名称不能为空");
                return;
            }
            dialog.dismiss();
            if (b == null) {
                b = new BuMenInfoDbModel();
                b.name = inputedText;
            } else {
                b.name = inputedText;
            }
            saveBuMenInfoToNet(b);
        });
        multifunDialog.showTextDialog((model != null ? "编辑" : "新增") + mDepPreName, model != null ? model.name : "", "名称");
        multifunDialog.setSingleLineModel();
    }

    private void saveBuMenInfoToNet(final BuMenInfoDbModel b) {
        // A did that is non-empty and not "0" means update: did "12" posts to teams/update_dep
        // with dep_id=12, while a null did posts to teams/create_dep.
        boolean edit = false;
        if (!StringUtils.IsNullOrEmpty(b.did) && !b.did.equals("0")) {
            edit = true;
        }
        RequestParams params = new RequestParams();
        params.add("name", b.name);
        params.add("sname", b.shortDescription);
        params.add("comment", b.comment);
        params.add("picture", b.remarkPic);
        params.add("tid", getUsersInfoUtil().getTeam().tid);
        String netUrl = "";
        if (edit) {
            netUrl = "teams/update_dep";
            params.add("dep_id", b.did);
        } else {
            netUrl = "teams/create_dep";
        }
        // For groups the URL is always teams/postgroup; dep_id is still added when editing, so the
        // same endpoint handles both create and update.
        if (category == GROUP) {
            netUrl = "teams/postgroup";
            params.add("admin1", b.admin1);
            params.add("admin2", b.admin2);
            params.add("admin3", b.admin3);
        }

        // Copied into a final local so the anonymous callback can read it.
        final boolean isEdit = edit;
        NetRequest.startRequest(netUrl, params, new ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("HMY", "保存部门 result" + result);
                try {
                    // A newly created entry takes its did from the response's "id" and its mid,
                    // tid and uid from the current user before any local insert.
                    if (!isEdit) {
                        String nid = JSON.parseObject(result).getString("id");
                        b.mid = getUsersInfoUtil().getMember().mid;
                        b.tid = getUsersInfoUtil().getTeam().tid;
                        b.uid = getUsersInfoUtil().getUserInfo().uid;
                        b.did = nid;
                    }
                    // Only departments are mirrored in the database; groups are reloaded from the
                    // server by updateBuMenInfo.
                    if (category == DEP) {
                        BuMenInfoDbHelper.insertOrUpdateBuMenInfo(mContext, b);
                    }
                    mIsChanged = true;
                    updateBuMenInfo();
                    UIHelper.ToastMessage(getContext(), "保存成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading() {
                UIHelper.ToastMessage(getContext(), "保存中...");
            }

            @Override
            public void onError(NetError e) {
                UIHelper.ToastMessage(getContext(), e.message);
            }
        });
    }

    /**
     * Non-administrators get no action. Subtracting the header count turns the list position into
     * an index in mBuMenInfoDbModelList. Team or group entries open the popup; other departments
     * open CreateBuMenActivity for editing.
     */
    private class OnItemClickLis implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!FuncUtil.isAdministratorOfCurrentUser()) {
                return;
            }
            BuMenInfoDbModel model = mBuMenInfoDbModelList.get(position - mListView.getHeaderViewsCount());
            if (FuncUtil.isLuLakeTeamOfCurrentTeam() || category == GROUP) {
                showEditPop(model);
                return;
            }
            Intent intent = new Intent(mContext, CreateBuMenActivity.class);
            intent.putExtra("IsModifyBuMenInfo", true);
            intent.putExtra("BuMenInfoDbModel", model);
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the branches below assume data is present.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_EDIT) {
            // Either a successful save or a dismissal on the edit screen means the list must be
            // reloaded.
            boolean isSaveDepSuccess = data.getBooleanExtra("IsSaveDepSuccess", false);
            boolean IsDismissDep = data.getBooleanExtra("IsDismissDep", false);
            if (isSaveDepSuccess || IsDismissDep) {
                mIsChanged = true;
                updateBuMenInfo();
            }

        } else if (requestCode == REQUEST_CODE_ADD) {
            boolean isSaveDepSuccess = data.getBooleanExtra("IsSaveDepSuccess", false);
            if (isSaveDepSuccess) {
                mIsChanged = true;
                updateBuMenInfo();
            }
        } else if (requestCode == LuLakeGroupEditPop.ADMIN_CODE_1) {
            // Only the first selected member is used as the admin for that slot; an empty or
            // missing selection leaves the slot unchanged.
            List<Member> selected = (ArrayList<Member>) data.getSerializableExtra("Members");
            if (selected != null && selected.size() > 0) {
                mLuLakeGroupEditPop.setAdmin(selected.get(0), LuLakeGroupEditPop.ADMIN_CODE_1);
            }
        } else if (requestCode == LuLakeGroupEditPop.ADMIN_CODE_2) {
            List<Member> selected = (ArrayList<Member>) data.getSerializableExtra("Members");
            if (selected != null && selected.size() > 0) {
                mLuLakeGroupEditPop.setAdmin(selected.get(0), LuLakeGroupEditPop.ADMIN_CODE_2);
            }
        } else if (requestCode == LuLakeGroupEditPop.ADMIN_CODE_3) {
            List<Member> selected = (ArrayList<Member>) data.getSerializableExtra("Members");
            if (selected != null && selected.size() > 0) {
                mLuLakeGroupEditPop.setAdmin(selected.get(0), LuLakeGroupEditPop.ADMIN_CODE_3);
            }
        }
    }

    /**
     * Reloads from the database for departments, or with a new server request for groups.
     */
    private void updateBuMenInfo() {
        loadData();
    }

    /**
     * Builds a new row from the adapter with no convertView and restyles it as a translucent dark
     * bar with white text. This relies on the adapter storing a BuMenAdapter.ViewHolder as the row
     * tag.
     */
    public class MyFloatViewManager implements DragSortListView.FloatViewManager {

        @Override
        public View onCreateFloatView(int position) {
            View v = mAdapter.getView(position, null, null);
            v.setBackgroundColor(Color.parseColor("#60000000"));
            BuMenAdapter.ViewHolder holder = (BuMenAdapter.ViewHolder) v.getTag();
            holder.clickView.setBackgroundColor(Color.TRANSPARENT);
            holder.nameTv.setTextColor(Color.WHITE);
            return v;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint,
                                    Point touchPoint) {
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }

    }

    /**
     * Moves the item by removing it and then inserting it: [A,B,C] with from 0 and to 2 becomes
     * [B,C] and then [B,C,A]. A drop back onto the same position sends no request.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                BuMenInfoDbModel item = mBuMenInfoDbModelList.remove(from);
                mBuMenInfoDbModelList.add(to, item);
                mAdapter.notifyDataSetChanged();
                saveOrderType();
            }
        }
    };

    /**
     * Follows the same routing as item clicks: team or group entries use the in-place dialog with
     * a null model, and other departments open CreateBuMenActivity for adding.
     */
    private class OnClickAddBtnLis implements BaseActivity2.OnClickAddBtnListener {

        @Override
        public void onClickAddBtn(View v) {
            if (FuncUtil.isLuLakeTeamOfCurrentTeam() || category == GROUP) {
                editGroup(null);
                return;
            }

            Intent intent = new Intent(mContext, CreateBuMenActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ADD);
        }
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK, so callers must read "DataIsChanged" to learn whether
        // anything changed.
        Intent data = new Intent();
        data.putExtra("DataIsChanged", mIsChanged);
        setResult(RESULT_OK, data);
        super.finish();
    }

}
