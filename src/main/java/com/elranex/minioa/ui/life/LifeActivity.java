/*
 * Shows a grid of years, each cell listing up to seven entries supplied by LifeModel, plus one
 * editable free-text note that is fetched from and saved to the server under category 21. onCreate
 * builds the views and then starts two independent asynchronous loads: the grid through LifeModel
 * and the note through loadComment. Tapping a year, the add button, the search view or the note
 * opens a child screen, and onActivityResult sends each returned request code to a reload, a
 * follow-up screen or a note save. Changes reported by child screens set mChange, which finish()
 * passes back to the caller as a "change" extra.
 */
package com.elranex.minioa.ui.life;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.mvc.model.LifeModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.ui.todo.TodoWeekCommentEditActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CornerTextView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.StatusList.LifeAllStatusLinerlayout;

import java.util.ArrayList;
import java.util.List;

public class LifeActivity extends BaseActivity2 {

    /**
     * Created in iniView before any load starts; the adapter reads every count, year, text, colour
     * and margin from it, so notifyDataSetChanged is enough to redraw after a reload.
     */
    private LifeModel mModel;
    private View mAddBtn;
    private View mSearchView;
    private GridView mGridView;
    private View mPross;
    private LinearLayout mLifeVlayout;
    private LifeAllStatusLinerlayout mLifeAllStatusLinerlayout;
    private TextView tv_FamilyDreams;
    private Adapter mAdapter;
    private TextView mEmptytip;
    /**
     * First note returned by loadComment. onActivityResult uses whether it is null to choose
     * between insert and update, and its sid identifies the note to update.
     */
    private Statuses FamilyDreams = null;
    /**
     * onActivityResult tells results apart only by request code, so each of these values must
     * differ from every other request code it checks.
     */
    private int CODE_CREATE = 200;
    private int CODE_LIST = 201;
    private int CODE_FILLTER = 10086;
    private TextView mSearchText;

    private int CODE_EDIT_COMMENT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life);
        // iniView must run first because it creates mModel and mAdapter, which the loadData
        // callbacks and the adapter use.
        iniView();
        loadData();
        loadComment();
    }

    private void loadComment() {

        // Asks for the first page of up to 20 notes in category 21; only the first returned note
        // is shown.
        new OAHttpTask() {
            // Filled on the background thread in run() and read in onPostExecute; each call of
            // loadComment creates a new task, so each one gets its own list.
            List<Statuses> dataList = new ArrayList<Statuses>();

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("pageindex", 1);
                params.add("category", 21);
                params.add("pagesize", 20);

                JSON o = MiniOAAPI.startRequest("person/getnote", params);
                // A response counts as successful only when it is non-null and its "error" field
                // is null or empty; every other outcome becomes a generic network error toast.
                if (o != null && StringUtils.IsNullOrEmpty(o.getString("error"))) {
                    List<JSON> list = o.getList("notes");
                    for (JSON json : list) {
                        dataList.add(new Statuses(json));
                    }
                    // A plain OAHttpTaskParam stands for success, because onPostExecute only
                    // checks whether the code equals STATE_ERROR.
                    return new OAHttpTaskParam();
                }
                return OAHttpTaskParam.CreateErrorParam("网络错误");
            }

            @Override
            protected void onPostExecute(Object data) {
                OAHttpTaskParam param = (OAHttpTaskParam) data;
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(LifeActivity.this, param.error);
                    return;
                }
                String content = "";
                // With no notes returned, content stays empty, so setComment clears the text and
                // shows the empty tip.
                if (dataList.size() > 0) {
                    FamilyDreams = dataList.get(0);
                    content = dataList.get(0).content;
                }
                setComment(content);
            }
        }.exec();

    }

    /**
     * Renders the note through UIHelper.addTextSpan and shows the empty tip only when the content
     * is null or empty.
     */
    private void setComment(String content) {
        UIHelper.addTextSpan(tv_FamilyDreams, this, content);
        mEmptytip.setVisibility(StringUtils.IsNullOrEmpty(content) ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the grid data through LifeModel. The progress bar is shown on start and hidden on both
     * error and success; on success the adapter is told to re-read the model.
     */
    private void loadData() {
        mModel.loadData(new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                mPross.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                mPross.setVisibility(View.GONE);
                UIHelper.ToastMessage(LifeActivity.this, param.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mPross.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                Log.i("itemWidth", "itemWidth: 通知");
            }
        });
    }


    private void iniView() {
        setTitleText("年历");
        mModel = new LifeModel(this);

        // The add button and the search view both open AllLifeListActivity. The add path
        // (REQUEST_CODE_LIFEALL) goes on to PostActivity, while the search path passes "addall"
        // and "checkconfirm" and its result only changes the search label.
        mAddBtn = findViewById(R.id.add_new_style);
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LifeActivity.this, AllLifeListActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_LIFEALL);
            }
        });

        mSearchView = findView(R.id.searview);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LifeActivity.this, AllLifeListActivity.class);
                intent.putExtra("addall", true);
                intent.putExtra("checkconfirm", true);
                startActivityForResult(intent, CODE_FILLTER);
            }
        });

        mSearchText = (TextView) findView(R.id.searchtext);
        mSearchText.setText("过滤");

        mGridView = (GridView) findView(R.id.gridview);
        mPross = findView(R.id.view_head_progressbar);

        tv_FamilyDreams = (TextView) findView(R.id.tv_FamilyDreams);
        mEmptytip = (TextView) findView(R.id.emptytip);
        // Lets a long note scroll inside its TextView; a tap opens the editor.
        tv_FamilyDreams.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_FamilyDreams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCommment();
            }
        });

        mLifeVlayout = (LinearLayout) findView(R.id.vlayout);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A year with no child entries opens LifeScheduleActivity with the year in the
                // "date" extra; otherwise LifeListActivity opens with it in the "year" extra. The
                // two request codes decide how onActivityResult refreshes.
                if (mModel.getChildCount(position) == 0) {
                    int date = mModel.getYear(position);
                    Intent intent = new Intent(LifeActivity.this, LifeScheduleActivity.class);
                    intent.putExtra("date", date);
                    startActivityForResult(intent, CODE_CREATE);
                } else {
                    int year = mModel.getYear(position);
                    Intent intent = new Intent(LifeActivity.this, LifeListActivity.class);
                    intent.putExtra("year", year);
                    startActivityForResult(intent, CODE_LIST);
                }
            }
        });


        mAdapter = new Adapter();
        mGridView.setAdapter(mAdapter);
        // Starts the grid scrolled so that position 45 is in view rather than at the top.
        mGridView.setSelection(45);
    }

    /**
     * An empty note text passes -1 (create a new note) and any text passes 0 (edit the existing
     * one); later code only checks the sign of the value.
     */
    private void editCommment() {
        if (tv_FamilyDreams.getText().toString().isEmpty()) {
            onCommentItemClickListener(-1);
        } else {
            onCommentItemClickListener(0);
        }

    }

    private void onCommentItemClickListener(int position) {
        Intent intent = new Intent(this, TodoWeekCommentEditActivity.class);

        PostTransmitModel model = new PostTransmitModel();
        model.isUsePhotoBtn = false;
        model.isUseAtBtn = false;
        model.isUseTitleBtn = false;
        model.isUseMoreBtn = false;
        // Position 0 opens the editor in edit mode and -1 opens it in create mode; the current
        // text is passed in either case.
        model.isEdit = position >= 0;
        model.content = tv_FamilyDreams.getText().toString();
        model.titleTypeName = "家庭目标和梦想";
        model.contentHintText = "请填写您的家庭目标和梦想";

        // The editor returns the edited text in the "value" extra, which onActivityResult reads
        // under CODE_EDIT_COMMENT.
        intent.putExtra("PostTransmitModel", model);
        startActivityForResult(intent, CODE_EDIT_COMMENT);
    }

    /**
     * A non-negative position updates the note named by FamilyDreams.sid through
     * person/updatenote; a negative one creates a note through person/insertnote. onActivityResult
     * passes 0 only when FamilyDreams is non-null, so sid is present whenever an update is sent.
     */
    private void doEditComment(final String comment, final int position) {
        new OAHttpTask() {

            JSON rs;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("uid", UIHelper.getUsersInfoUtil().getUserInfo().uid);
                params.add("content", comment);
                params.add("eventdate", "2008-05-15");
                params.add("images", "");
                params.add("category", 21);
                if (position >= 0)
                    params.add("sid", FamilyDreams.sid);
                rs = MiniOAAPI.startRequest(position >= 0 ? "person/updatenote" : "person/insertnote", params);
                if (rs != null && StringUtils.IsNullOrEmpty(rs.getString("error"))) {
                    return new OAHttpTaskParam();
                }
                return OAHttpTaskParam.CreateErrorParam("网络错误");
            }

            @Override
            protected void onPostExecute(Object data) {
                OAHttpTaskParam param = (OAHttpTaskParam) data;
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(LifeActivity.this, param.error);
                    return;
                }
                UIHelper.ToastMessage(LifeActivity.this, "保存成功");
                // Reloads from the server after a save so that FamilyDreams and the shown text
                // match what was stored, including the first note after an insert.
                loadComment();
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(LifeActivity.this, "正在保存...");
            }
        }.exec();
    }


    /**
     * Every value comes from mModel. getItem returns null, so click handling works from the
     * position alone.
     */
    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mModel.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(LifeActivity.this, R.layout.item_life, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // itemWidth is computed once, on the first getView after the grid has a width: (grid
            // width minus 5dp) / 5. For example, a 1080px grid at 3x density gives (1080 - 15) / 5
            // = 213px. Before that it stays 0, so every margin set from it is 0.
            if (itemWidth == 0 && mGridView.getWidth() > 0) {
                itemWidth = (mGridView.getWidth() - DensityUtil.dip2px(LifeActivity.this, 5)) / 5;
            }
            int year = mModel.getYear(position);
            // The current year gets 16sp green text and every other year gets 12sp grey text.
            boolean current = year == mModel.getCurrentYear();
            holder.year.setText(String.valueOf(year));
            holder.year.setTextSize(current ? 16 : 12);
            holder.year.setTextColor(Color.parseColor(current ? "#55b342" : "#bdb9b9"));
            bindContent(position, 0, holder.todo1, holder.todobg1);
            bindContent(position, 1, holder.todo2, holder.todobg2);
            bindContent(position, 2, holder.todo3, holder.todobg3);
            bindContent(position, 3, holder.todo4, holder.todobg4);
            bindContent(position, 4, holder.todo5, holder.todobg5);
            bindContent(position, 5, holder.todo6, holder.todobg6);
            bindContent(position, 6, holder.todo7, holder.todobg7);
            return convertView;
        }

        /**
         * Fills one slot: the text from the model in white, rounded corners on the left and/or
         * right as the model chooses with an 8 radius and the model's colour, then the horizontal
         * margins.
         */
        private void bindContent(int position, int index, CornerTextView todo, TextView todobg) {
            int[] margin = mModel.getMargin(position, index);
            todo.setText(mModel.getContent(position, index));
            todo.setTextColor(Color.parseColor("#ffffff"));
            todo.drawCorner(mModel.drawLeftCorner(position, index),
                    mModel.drawRightCorner(position, index), 8,
                    mModel.getBGColor(position, index), -1);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) todobg.getLayoutParams();

            layoutParams.setMargins(margin[0] * itemWidth / 2, 0, margin[1] * itemWidth / 2, 0);
            todo.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stays 0 until the grid is measured and is then kept for the life of the activity, since
     * getView assigns it only while it is 0.
     */
    private int itemWidth = 0;

    /**
     * Caches the fourteen slot views and the year label of one cell, and is stored in the cell's
     * tag so that recycled cells skip findViewById.
     */
    private class Holder {
        private LinearLayout layout;
        private TextView year;
        private CornerTextView todo1, todo2, todo3, todo4, todo5, todo6, todo7;
        private TextView todobg1, todobg2, todobg3, todobg4, todobg5, todobg6, todobg7;

        public Holder(View convertView) {
            layout = (LinearLayout) convertView.findViewById(R.id.layout);
            year = (TextView) convertView.findViewById(R.id.year);
            todo1 = (CornerTextView) convertView.findViewById(R.id.todo1);
            todo2 = (CornerTextView) convertView.findViewById(R.id.todo2);
            todo3 = (CornerTextView) convertView.findViewById(R.id.todo3);
            todo4 = (CornerTextView) convertView.findViewById(R.id.todo4);
            todo5 = (CornerTextView) convertView.findViewById(R.id.todo5);
            todo6 = (CornerTextView) convertView.findViewById(R.id.todo6);
            todo7 = (CornerTextView) convertView.findViewById(R.id.todo7);
            todobg1 = (TextView) convertView.findViewById(R.id.todobg1);
            todobg2 = (TextView) convertView.findViewById(R.id.todobg2);
            todobg3 = (TextView) convertView.findViewById(R.id.todobg3);
            todobg4 = (TextView) convertView.findViewById(R.id.todobg4);
            todobg5 = (TextView) convertView.findViewById(R.id.todobg5);
            todobg6 = (TextView) convertView.findViewById(R.id.todobg6);
            todobg7 = (TextView) convertView.findViewById(R.id.todobg7);
        }

        public void updateHeight() {
        }
    }

    /**
     * Hides the add button when the list slides up and brings it back over 200ms when it slides
     * down.
     */
    private CustomListView.OnListViewSlidingDirectionListener mOnListViewSlidingDirectionListener =
            new CustomListView.OnListViewSlidingDirectionListener() {
                @Override
                public void onListViewSlidingUp() {
                    hideAddBtn();
                }

                @Override
                public void onListViewSlidingDown() {
                    showAddBtn(200);
                }
            };

    /**
     * Starts from the button's current offset and alpha, so reversing partway through an animation
     * continues from where it is instead of jumping. It moves the button 40dp down to 0.1 alpha
     * over 200ms.
     */
    private void hideAddBtn() {
        float alpha = mAddBtn.getAlpha();
        PropertyValuesHolder p0 = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(),
                DensityUtil.dip2px(this, 40));
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", alpha, 0.1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, p0, p1).setDuration(200).start();
    }

    /**
     * Moves the button back to its resting offset at full opacity over the given duration.
     */
    private void showAddBtn(int duration) {
        float alpha = mAddBtn.getAlpha();
        PropertyValuesHolder p0 = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), 0);
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", alpha, 1.0f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, p0, p1).setDuration(duration).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored; every branch below reads extras from data.
        if (resultCode != RESULT_OK) {
            return;
        }


        // The note is inserted when none has been loaded and updated otherwise; the value 0 or -1
        // only works as the flag doEditComment checks.
        if(requestCode == CODE_EDIT_COMMENT){
            String comment  = data.getStringExtra("value");
            if(FamilyDreams == null){
                doEditComment(comment,-1);
            }else{
                doEditComment(comment,0);
            }
            return ;
        }

        // "cancel" defaults to true, so a result without that extra counts as cancelled. An item
        // id of 0 puts the label back to "过滤"; any other id shows the item's content.
        if (CODE_FILLTER == requestCode) {
            boolean cancel = data.getBooleanExtra("cancel", true);
            if (cancel)
                return;
            CalenderItemBaseInfo item = (CalenderItemBaseInfo) data.getSerializableExtra("value");
            if (item == null)
                return;
            int id = item.id;
            mSearchText.setText(id == 0 ? "过滤" : item.content);
        }


        // A schedule created for an empty year needs a grid reload, and the caller is told through
        // mChange.
        if (CODE_CREATE == requestCode) {
            loadData();
            mChange = true;

        } else if (CODE_LIST == requestCode) {
            // "lifestatuschange" only marks a change for the caller, while "change" also reloads
            // the grid.
            boolean schedule = data.getBooleanExtra("lifestatuschange", false);
            if (schedule)
                mChange = true;
            boolean change = data.getBooleanExtra("change", false);
            if (change) {
                loadData();
                mChange = true;
            }
        } else if(requestCode == MainActivity.HEAD_BACK_REFRESH){
        	mChange = true;
        }
        else if (requestCode == Constants.REQUEST_CODE_LIFEALL) {
            boolean cancel = data.getBooleanExtra("cancel", true);
            if (cancel)
                return;
            CalenderItemBaseInfo item = (CalenderItemBaseInfo) data.getSerializableExtra("value");
            if (item == null)
                return;

            // Forwards the chosen item to PostActivity with a fixed "parm" string; that result
            // comes back under HEAD_BACK_REFRESH.
            Intent i = new Intent(LifeActivity.this, PostActivity.class);
            i.putExtra("parm", "{goActivity:'PostActivity',category:'15'}");
            i.putExtra("life", item);
            startActivityForResult(i, MainActivity.HEAD_BACK_REFRESH);
        }


    }

    /**
     * Set by onActivityResult whenever a child screen reports a change; finish() reads it.
     */
    private boolean mChange = false;


    @Override
    public void finish() {
        // A result is set only when something changed; otherwise finish() leaves the result as it
        // is.
        if (mChange) {
            Intent intent = new Intent();
            intent.putExtra("change", true);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
