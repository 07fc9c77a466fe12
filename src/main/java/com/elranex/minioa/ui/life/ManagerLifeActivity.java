/*
 * Lists one year's life-schedule entries and lets the user add, edit or delete each entry, or
 * spread it over several years. Entries arrive in the launching intent and live in mLifeData,
 * which the inner adapter renders. Tapping a row stores its index in mCurrentPos and opens an
 * action dialog, and the later network callbacks and onActivityResult all act on that index. Add
 * and edit go through LifeScheduleActivity, the year span through LoopYearsActivity and then the
 * setduration request, and deletion through a confirm dialog and the del request. Each change sets
 * isChange so that finish reports it back to the caller.
 */
package com.elranex.minioa.ui.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.LifeListStatusLifeItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.LifeListStatusLifeItemList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OATask;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class ManagerLifeActivity extends BaseActivity2 {
    private ArrayList<LifeListStatusLifeItem> mLifeData = new ArrayList<>();
    private ListView mListView;
    private MyAdapter mMyAdapter;
    private int mYear;
    /**
     * Request codes for LifeScheduleActivity: 888 when editing an existing entry and 999 when
     * adding one; onActivityResult branches on them.
     */
    private int CODE_UPDATE = 888;
    private int CODE_ADD = 999;

    /**
     * Index into mLifeData of the row last tapped, or -1 before any tap. Delete, year-span and
     * edit results all read it, so it must still point at the same row when those callbacks
     * arrive.
     */
    private int mCurrentPos = -1;
    /**
     * Registered as the list's ordinary item-click listener; each tap opens the action dialog for
     * that row.
     */
    private AdapterView.OnItemClickListener mOnItemLongClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showEditPop(position);
        }
    };

    /**
     * Set when an add, edit, delete or year-span change is made; finish reads it to decide whether
     * to return RESULT_OK.
     */
    private boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_life);
        iniView();
    }

    private void iniView() {
        // The "life" extra is optional; without it, or with a null inner list, mLifeData stays the
        // empty list created at its declaration. Otherwise the received list becomes the backing
        // list, and removals and inserts change it in place.
        LifeListStatusLifeItemList list = (LifeListStatusLifeItemList)getIntent().getSerializableExtra("life");
        if (list != null && list.calenderItemBaseInfoList != null){
            mLifeData = list.calenderItemBaseInfoList;
        }
        // Falls back to the current calendar year when no "date" extra is given; the year sets the
        // title (the year followed by a fixed suffix) and every add request.
        mYear = getIntent().getIntExtra("date", Calendar.getInstance().get(Calendar.YEAR));
        setTitleText(mYear + "年历管理");
        setRightText("添加");
        setRightTextViewVisiable(View.VISIBLE);
        setOnClickRightTextListener(new OnClickRightTextListener() {
            @Override
            public void onClickRightText() {
                Intent intent = new Intent(ManagerLifeActivity.this, LifeScheduleActivity.class);
                intent.putExtra("date", mYear);
                // New entries are created for mYear; the result comes back under CODE_ADD with the
                // saved entry in its "life" extra.
                startActivityForResult(intent, CODE_ADD);
            }
        });
        mListView = (ListView) findView(R.id.listview);
        mListView.setOnItemClickListener(mOnItemLongClickListener);
        mListView.setAdapter(mMyAdapter = new MyAdapter());
    }

    private void showEditPop(int pos) {
        // Saved before any dialog action runs so that the later result handlers know which row to
        // change.
        mCurrentPos = pos;
        final LifeListStatusLifeItem item = mLifeData.get(pos);
        // Converted once here; the edit, years and delete actions all share this object.
        final CalenderItemBaseInfo data = item.toCalenderItemBaseInfo();
        PopStyleDialog dialog = new PopStyleDialog(this);
        dialog.addItemView("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerLifeActivity.this, LifeScheduleActivity.class);
                intent.putExtra("life", data);
                startActivityForResult(intent, CODE_UPDATE);
            }
        });
        dialog.addItemView("连续多年", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerLifeActivity.this, LoopYearsActivity.class);
                // Only whole years are sent: a duration below 1 becomes 0, and a larger one is
                // truncated, e.g. 2.7 becomes 2 and 0.5 becomes 0.
                intent.putExtra("value", (data.duration >= 1)?(int)data.duration:0);
                intent.putExtra("offset", data.offset);
                intent.putExtra("title", data.content);
                startActivityForResult(intent, Constants.REQUEST_CODE_LOOPYEARS);
            }
        });
        dialog.addHighlightItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion waits for a second confirmation dialog instead of running here.
                delConfirm(data);
            }
        });
        dialog.setTitle(data.content);
        dialog.show();
    }

    private void delConfirm(final CalenderItemBaseInfo data) {
        PopStyleDialog dialog = new PopStyleDialog(this);
        dialog.addHighlightItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                del(data);
            }
        });
        // Warns that the matching calendar notes are all deleted too; only the highlighted item in
        // this dialog calls del.
        dialog.setTipTitle("对应年历记事也将全部删除");
        dialog.show();
    }

    private void del(final CalenderItemBaseInfo data) {
        new OATask() {
            @Override
            protected void onPostExecute(Object obj) {
                // A null result means the request produced no response, and a non-empty error
                // string means the server refused. Only a null or empty error counts as success.
                NetDataBaseEntity r = (NetDataBaseEntity) obj;
                if (r == null)
                {
                    UIHelper.ToastMessage(ManagerLifeActivity.this, "删除失败");
                    return;
                }
                if (StringUtils.IsNullOrEmpty(r.error))
                {
                    isChange = true;
                    // Removes by mCurrentPos rather than by data.id, so the row index must not
                    // have changed since the dialog opened.
                    mLifeData.remove(mCurrentPos);
                    mMyAdapter.notifyDataSetChanged();
                    UIHelper.ToastMessage(ManagerLifeActivity.this, "删除成功");
                }
                else {
                    UIHelper.ToastMessage(ManagerLifeActivity.this, r.error);
                }
            }

            @Override
            public NetDataBaseEntity run() {
                // The request carries the entry id alone; the parsed response, or null, is passed
                // to onPostExecute.
                int id = data.id;
                RequestParams p = new RequestParams();
                p.add("id", id);
                return MiniOAAPI.startRequest("lifeschedule/del", p, NetDataBaseEntity.class);
            }
        }.exec();
    }

    private void setDuration(final float years, final float offset) {
        // The id is read now, before the task starts; onSuccess reads mCurrentPos again to update
        // the same row.
        final int id = mLifeData.get(mCurrentPos).toCalenderItemBaseInfo().id;
        new OAHttpTask(){
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", id);
                params.add("years", years);
                params.add("offset", offset);
                NetDataBaseEntity r = MiniOAAPI.startRequest("lifeschedule/setduration", params, NetDataBaseEntity.class);
                // Maps the response to a task result. Success gives a plain param, a null response
                // gives a no-network error, and a refusal passes the server's error text on to
                // OnError.
                if(r!=null && r.isSuc())
                {
                    return new OAHttpTaskParam();
                }
                else if (r == null)
                    return OAHttpTaskParam.CreateErrorParam("没有网络");
                else
                    return OAHttpTaskParam.CreateErrorParam(r.error);
            }
        }.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                UIHelper.ToastMessage(ManagerLifeActivity.this, "正在保存...");
            }

            @Override
            public void OnError(OAHttpTaskParam oaHttpTaskParam) {
                UIHelper.ToastMessage(ManagerLifeActivity.this, oaHttpTaskParam.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam oaHttpTaskParam) {
                UIHelper.ToastMessage(ManagerLifeActivity.this, "保存成功");
                // Updates the cached row so that the list matches the server without reloading.
                mLifeData.get(mCurrentPos).duration = years;
                mLifeData.get(mCurrentPos).offset = offset;
                mMyAdapter.notifyDataSetChanged();
            }
        }).exec();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that did not finish with RESULT_OK changes nothing.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        if (requestCode == Constants.REQUEST_CODE_LOOPYEARS)
        {
            isChange = true;
            // Missing extras default to 1 year and offset 0. isChange is set before the request
            // returns, so even a failed save is reported as a change.
            setDuration(data.getFloatExtra("value", 1), data.getFloatExtra("offset", 0));
        }
        else if (requestCode == CODE_ADD)
        {
            // Copies the returned entry field by field into a new list item, then inserts it at
            // index 0 so it shows first.
            CalenderItemBaseInfo o = (CalenderItemBaseInfo) data.getSerializableExtra("life");
            LifeListStatusLifeItem item = new LifeListStatusLifeItem();
            item.id = o.id;
            item.content = o.content;
            item.duration_sd = o.duration_sd;
            item.adddate = o.adddate;
            item.duration = o.duration;
            item.offset = o.offset;
            item.userid=o.userid;
            mLifeData.add(0, item);
            mMyAdapter.notifyDataSetChanged();
            isChange = true;
        } else if (requestCode == CODE_UPDATE){
            CalenderItemBaseInfo o = (CalenderItemBaseInfo) data.getSerializableExtra("life");
            // Only the content text is copied back; the edited row's other fields keep their old
            // values.
            mLifeData.get(mCurrentPos).content = o.content;
            mMyAdapter.notifyDataSetChanged();
            isChange = true;
        }

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLifeData==null?0:mLifeData.size();
        }

        @Override
        public LifeListStatusLifeItem getItem(int position) {
            return mLifeData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when rows are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycles convertView. A fresh inflate creates a Holder, which tags itself onto the
            // view, so later calls get it back through getTag.
            if (convertView == null)
            {
                convertView = View.inflate(ManagerLifeActivity.this, R.layout.item_managerlife, null);
                holder = new Holder(convertView);
            }
            else {
                holder = (Holder) convertView.getTag();
            }

            LifeListStatusLifeItem data = getItem(position);
            holder.content.setText(data.content);

            return convertView;
        }

        private class Holder {
            public TextView content;

            public Holder(View root) {
                content = (TextView) FuncUtil.findView(root, R.id.content);
                root.setTag(this);
            }
        }
    }

    @Override
    public void finish() {
        // Only a changed screen returns RESULT_OK with "change" set to true; otherwise no result
        // is set and the caller sees the default result.
        if (isChange)
        {
            Intent data = new Intent();
            data.putExtra("change", isChange);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

}
