package com.elranex.minioa.ui.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListEntity;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.entity.person.PersonWheelData;
import com.elranex.minioa.entity.person.PersonWheelItem;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.ContentEditActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PersonWheelTabTagView;
import com.elranex.minioa.widget.TabTagView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PersonWheelActivity extends BaseActivity2 {

    private TabTagView mTabTagView;
    private ViewPager mViewPager;
    private MyPagerAdapter mMyPagerAdapter;
    private List<WheelView> mWheelViewList;
    private View mLoadingView;

    /**
     * Keeps the pager off its two mirror positions. With six pages the adapter count is 8.
     * Position 0 mirrors Family, so selecting it jumps straight to 6. Position 7 mirrors Health,
     * so selecting it jumps to 1. Jumping without animation hides the switch and lets swiping wrap
     * both ways.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            if (position == 0) {
                mViewPager.setCurrentItem(mMyPagerAdapter.getCount() - 2, false);
            }
            if (position == mMyPagerAdapter.getCount() - 1) {
                mViewPager.setCurrentItem(1, false);
            }

            // getTableIndex maps a mirror position to the same tab as the page it copies, so the
            // tab strip stays in step even before the jump has settled.
            mTabTagView.setCheckedByIndex(getTableIndex(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private int MAX_PAGE=15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_wheel);
        // The views and mWheelViewList must exist before loadData runs: its pre-execute step shows
        // mLoadingView, and its post-execute step loops over mWheelViewList.
        iniView();
        loadData();
    }

    private void iniView() {
        setTitleText("六大领域");
        iniTabTagView();

        findView(R.id.rightbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonWheelActivity.this, PersonWheelChartActivity.class);
                startActivity(intent);
            }
        });

        mViewPager = (ViewPager) findView(R.id.pager);
        mLoadingView = findView(R.id.pb_loading);

        // This order sets both the tab index and the pager position, where a page at list index i
        // sits at pager position i + 1. The tab listener relies on the tab strip using the same
        // order.
        mWheelViewList = new ArrayList<>();
        mWheelViewList.add(new WheelView(this, PersonWheelTypeEnum.Health));
        mWheelViewList.add(new WheelView(this, PersonWheelTypeEnum.Culture));
        mWheelViewList.add(new WheelView(this, PersonWheelTypeEnum.Education));
        mWheelViewList.add(new WheelView(this, PersonWheelTypeEnum.Spirit));
        mWheelViewList.add(new WheelView(this, PersonWheelTypeEnum.Career));
        mWheelViewList.add(new WheelView(this, PersonWheelTypeEnum.Family));
        mMyPagerAdapter = new MyPagerAdapter();

        mViewPager.setAdapter(mMyPagerAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // Starts on position 1, the first real page, rather than on the mirror at position 0.
        mViewPager.setCurrentItem(1);
        mTabTagView.setCheckedByIndex(getTableIndex(1));
    }

    /**
     * Turns a pager position into an index in mWheelViewList, using the same rule as
     * MyPagerAdapter.instantiateItem. With six pages, position 0 gives 5, position 7 gives 0, and
     * position 3 gives 2.
     */
    private int getTableIndex(int position) {
        int index = position - 1;
        if (position == 0)
            index = mWheelViewList.size() - 1;
        else if (position == mMyPagerAdapter.getCount() - 1)
            index = 0;
        return index;
    }

    private void iniTabTagView() {
        LinearLayout mainlayout = (LinearLayout) this.findView(R.id.activity_person_wheel);

        mTabTagView = new PersonWheelTabTagView(this);
        mTabTagView.setOnCheckChangeListener(new TabTagView.OnCheckChangeListener() {
            @Override
            public void check(TabTagView.TabTagItem item, boolean init) {
                // Tab index i is shown at pager position i + 1, because position 0 is the leading
                // mirror.
                int select = (((PersonWheelTabTagView.TabItem) item).getIndex()) + 1;
                mViewPager.setCurrentItem(select, false);
            }
        });

        // Inserted as child 1 of the root layout, so the tab strip sits just below its first
        // child.
        mainlayout.addView(mTabTagView.getView(), 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Wraps the six pages with one mirror position at each end. There is only one WheelView per
     * domain, so a mirror position and its real position share the same view object. For that
     * reason destroyItem leaves views attached, and instantiateItem moves a view into place
     * instead of creating a new one.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mWheelViewList.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = position - 1;
            if (position == 0)
                index = mWheelViewList.size() - 1;
            else if (position == getCount() - 1)
                index = 0;
            WheelView view = mWheelViewList.get(index);

            // A view that is already attached is detached from the container first. Android's
            // ViewGroup.addView throws if the child still has a parent, which can happen when the
            // view has to move between a mirror slot and its real slot.
            if (view.getParent() != null)
                container.removeView(view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    private class WheelView extends FrameLayout {

        private PersonWheelTypeEnum mType = PersonWheelTypeEnum.Health;
        private PersonWheelItem mPersonWheelItem;
        private List<FmiToDoListItem> mTodoList;
        private List<Statuses> mHarvestList;

        private ListView mListView;
        private MyAdapter mMyAdapter;

        public WheelView(Context context) {
            super(context);
            iniView();
        }

        /**
         * this(context) inflates the layout before mType is assigned. That works because nothing
         * in iniView reads the type, and the field starts as Health until this line replaces it.
         */
        public WheelView(Context context, PersonWheelTypeEnum type) {
            this(context);
            mType = type;
        }

        public PersonWheelTypeEnum getType() {
            return mType;
        }

        private void iniView() {
            View.inflate(getContext(), R.layout.view_personwheel, this);
            assignViews();
            // An empty item is put in place so getContent and updateText have something to work on
            // before loadData returns.
            mPersonWheelItem = new PersonWheelItem();
        }

        private void assignViews() {
            mListView = (ListView) PersonWheelActivity.this.findView(this, R.id.listview);
            mMyAdapter = new MyAdapter();
            mListView.setAdapter(mMyAdapter);
            mListView.setOnItemClickListener(new OnMyItemClickListener());
        }

        /**
         * Replaces all three pieces of data at once. Null lists are allowed, because the adapter
         * treats null the same as an empty list.
         */
        public void setData(PersonWheelItem personWheelItem, List<FmiToDoListItem> todoList, List<Statuses> harvestList) {
            mPersonWheelItem = personWheelItem;
            mTodoList = todoList;
            mHarvestList = harvestList;
            updateView();
        }

        public void setData(PersonWheelItem personWheelItem, List<FmiToDoListItem> todoList) {
            mPersonWheelItem = personWheelItem;
            mTodoList = todoList;
            updateView();
        }

        public void setTodoData(List<FmiToDoListItem> todoList) {
            mTodoList = todoList;
            updateView();
        }

        public void setHarvestData(List<Statuses> harvest) {
            mHarvestList = harvest;
            updateView();
        }

        private void updateView() {
            mMyAdapter.notifyDataSetChanged();
        }

        /**
         * Builds a per-domain draft key. A type value of 3 gives "personwheel_3_" followed by the
         * key, so drafts of the same field never clash between pages.
         */
        private String getSaveDraftKey(String key) {
            return "personwheel_" + mType.GetValue() + "_" + key;
        }

        /**
         * Stores the edited text locally and redraws the page first, then posts it. onSave deletes
         * the draft under the matching key only after the server accepts the change.
         */
        public void updateText(String key, String value) {

            mPersonWheelItem.updateContent(key, value);
            updateView();
            onSave(getSaveDraftKey(key));
        }

        private String getContent(String key) {
            if (mPersonWheelItem == null)
                return "";
            return mPersonWheelItem.getContent(key);
        }

        /**
         * Only VALUES_KEY has a label. Any other key gets an empty title.
         */
        private String getName(String key) {
            if (key.equals(PersonWheelItem.VALUES_KEY))
                return "梦想或年目标";
            else
                return "";
        }

        class OnMyItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Chooses the action from the row's view type, so the adapter's start indices
                // decide what a tap opens.
                int itemType = mMyAdapter.getItemViewType(position);
                if (itemType == mMyAdapter.TYPE_TODO) {
                    goTodo(position);
                } else if (itemType == mMyAdapter.TYPE_HARVEST) {
                    goHarvest(position);
                } else if (itemType == mMyAdapter.TYPE_WHEEL) {
                    goLifeWheel(position);
                }
            }
        }

        private void goTodo(int position) {
            FmiToDoListItem item = (FmiToDoListItem) mMyAdapter.getItem(position);
            if (item == null)
                return;
            Intent intent = new Intent(PersonWheelActivity.this.mContext, TodoCommentActivity.class);
            intent.putExtra("todo", item);
            PersonWheelActivity.this.startActivity(intent);
        }

        /**
         * Wraps the single note in a StatusesList for the detail screen. Its result comes back to
         * onActivityResult under REQUEST_CODE_WEIBODETAIL, which reloads notes if any were edited
         * or deleted.
         */
        private void goHarvest(int position) {

            Statuses item = (Statuses) mMyAdapter.getItem(position);
            StatusesList statuses = new StatusesList();
            statuses.add(item);

            Bundle bundle = new Bundle();
            bundle.putSerializable("list", statuses);
            Intent intent = new Intent(PersonWheelActivity.this, WeiboDailyDetailActivity.class);
            intent.putExtras(bundle);
            PersonWheelActivity.this.startActivityForResult(intent, Constants.REQUEST_CODE_WEIBODETAIL);
        }

        /**
         * Opens the text editor with the current content filled in and every extra button turned
         * off. The key is sent as "extra" so it comes back with the result. onActivityResult then
         * reads "value" and "extra" and passes them to updateText on the current page.
         */
        private void goLifeWheel(int position) {

            String key = (String) mMyAdapter.getItem(position);
            String name = getContent(key);
            String title = getName(key);
            String hint = "请输入您关于 " + mType.getName() + " 的 " + title + " ";
            Intent intent = new Intent(PersonWheelActivity.this, ContentEditActivity.class);
            PostTransmitModel postTransmitModel = new PostTransmitModel();
            postTransmitModel.isUsePhotoBtn = false;
            postTransmitModel.isUseAtBtn = false;
            postTransmitModel.isUseTitleBtn = false;
            postTransmitModel.isUseMoreBtn = false;
            postTransmitModel.isUseExpressionBtn = false;
            postTransmitModel.titleTypeName = title;
            postTransmitModel.title = title;
            postTransmitModel.isReply = false;
            postTransmitModel.maxLength = 1000;
            postTransmitModel.contentHintText = "";
            postTransmitModel.content = name;
            postTransmitModel.contentHintText = hint;
            postTransmitModel.saveDraftKey = getSaveDraftKey(key);
            // The entry counts as an edit once the server has given the item an id, which onSave
            // records after the first successful save.
            postTransmitModel.isEdit = mPersonWheelItem.id > 0;
            intent.putExtra("PostTransmitModel", postTransmitModel);
            intent.putExtra("extra", key);
            PersonWheelActivity.this.startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
        }

        private class MyAdapter extends BaseAdapter {

            public int TYPE_WHEEL = 0;
            public int TYPE_TODO = 1;
            public int TYPE_HARVEST = 2;
            private int WHEEL_COUNT = 1;
            private int wheelStartIndex = 0;
            private int todoStartIndex = -1;
            private int harvestStartIndex = -1;

            // 列表顺序：生活轮条目、成果、待办（无待办时保留一个空行）
            @Override
            public int getCount() {
                int harvestCount = (mHarvestList == null || mHarvestList.size() == 0)?0:mHarvestList.size();
                int todoCount = (mTodoList == null || mTodoList.size() == 0)?1:mTodoList.size();
                harvestStartIndex=WHEEL_COUNT;
                todoStartIndex=WHEEL_COUNT+harvestCount;
                return WHEEL_COUNT + todoCount + harvestCount;
            }

            @Override
            public int getItemViewType(int position) {
                if (position >= todoStartIndex) {
                    return TYPE_TODO;
                } else if (position >= harvestStartIndex) {
                    return TYPE_HARVEST;
                } else {
                    return TYPE_WHEEL;
                }
            }

            @Override
            public int getViewTypeCount() {
                // Three matches TYPE_WHEEL, TYPE_TODO and TYPE_HARVEST (0 to 2). ListView uses
                // this to reuse rows only with rows of the same type.
                return 3;
            }

            @Override
            public Object getItem(int position) {
                if (getItemViewType(position) == TYPE_HARVEST) {
                    if (mHarvestList == null || mHarvestList.size() == 0) {
                        return null;
                    } else {
                        // The row position minus the section start gives the list index. In the
                        // example above, row 2 maps to note index 1.
                        int index = position - harvestStartIndex;
                        return mHarvestList.get(index);
                    }
                } else if (getItemViewType(position) == TYPE_TODO) {
                    if (mTodoList == null || mTodoList.size() == 0) {
                        return null;
                    } else {
                        int index = position - todoStartIndex;
                        return mTodoList.get(index);
                    }
                } else {
                    // Only row 0 is a wheel row, and it stands for the VALUES_KEY field.
                    if (position == 0)
                        return PersonWheelItem.VALUES_KEY;
                    return null;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int type = getItemViewType(position);
                if (type == TYPE_WHEEL) {
                    convertView = bindWheelView(position, convertView);
                } else if (type == TYPE_TODO) {
                    convertView = bindTodoView(position, convertView);
                } else if (type == TYPE_HARVEST) {
                    convertView = bindHarvestView(position, convertView);
                }
                return convertView;
            }

            /**
             * Empty content is drawn in a very light color, and saved content in darker gray. Row
             * 0 shows a prompt text in place of empty content, still in the light color.
             */
            private View bindWheelView(int position, View convertView) {
                Holder holder = null;
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.item_lifewheel, null);
                    holder = new Holder(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                String key = (String) getItem(position);
                String name = getName(key);
                String content = getContent(key);
                holder.title.setText(name);
                String c=StringUtils.IsNullOrEmpty(content) ? "#e6e3e3" : "#666666";
                holder.content.setTextColor(Color.parseColor(c));
                if(position==0&&StringUtils.IsNullOrEmpty(content))
                    content="点击添加，尽量不留白";
                holder.content.setText(content);
                return convertView;
            }

            private View bindTodoView(int position, View convertView) {
                TodoHolder holder = null;
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.item_fmifinishedtodo_3, null);
                    holder = new TodoHolder(convertView);
                } else {
                    holder = (TodoHolder) convertView.getTag();
                }
                FmiToDoListItem item = (FmiToDoListItem) getItem(position);
                holder.titleLayout.setVisibility(position==todoStartIndex?View.VISIBLE:View.GONE);
                if (item == null) {
                    holder.contentView.setVisibility(View.GONE);
                    holder.tline.setVisibility(View.VISIBLE);
                    return convertView;
                }
                holder.tline.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);

                String content = item.content;
                // splen keeps the original length, so the span covers only the appended suffix.
                // For "Run" with state 2, the 5-character suffix takes the text to 8 characters,
                // and 25 px applies to characters 3 to 8. For any other state the span is empty,
                // because splen equals the length.
                int splen = content.length();
                if (item.state == 2)
                    content += " (隐藏)";
                SpannableString spanStr = new SpannableString(content);
                spanStr.setSpan(new AbsoluteSizeSpan(25), splen, content.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.content.setText(spanStr);
                // Only state 0 gets the darker color. Every other state is drawn in Color.GRAY.
                holder.content.setTextColor(item.state == 0 ? Color.parseColor("#666666") : Color.GRAY);
                holder.count.setText(String.valueOf(item.checkcount));
                int currentCount=DateUtil.differenceDates(item.todoadddate, new Date())+1;
                if(currentCount>=MAX_PAGE)
                    currentCount=MAX_PAGE;
                // Fills the cells from right to left. The last currentCount cells are visible. The
                // leftmost visible cell gets the left-cap background, and index 14 always gets the
                // right-cap background. With currentCount 4, cells 11 to 14 show: 11 is the left
                // cap, 12 and 13 are middle cells, and 14 is the right cap. With currentCount 1,
                // the left-cap branch wins for cell 14. finishdays needs at least 15 entries, and
                // a value of 0 means unchecked.
                for (int i = MAX_PAGE - 1; i >= 0; i--) {
                    int ck = R.drawable.todo_checked_bg_m;
                    int unCk = R.drawable.todo_unchecked_bg_m;
                    if (i == (MAX_PAGE + 0 - currentCount)) {
                        ck = R.drawable.todo_checked_bg_left;
                        unCk = R.drawable.todo_unchecked_bg_left;
                    } else if (i == ((currentCount - 1) + (MAX_PAGE + 0 - currentCount))) {
                        ck = R.drawable.todo_checked_bg_right;
                        unCk = R.drawable.todo_unchecked_bg_right;
                    }
                    View view = holder.checks.get(i);
                    int src = item.finishdays.get(i) == 0 ? unCk : ck;
                    view.setBackgroundResource(src);
                    // INVISIBLE keeps the space of the hidden cells, so the visible cells stay
                    // aligned to the right.
                    view.setVisibility(i<MAX_PAGE + 0 - currentCount?View.INVISIBLE:View.VISIBLE);
                }
                return convertView;
            }

            /**
             * The heading appears only on the first note row. The month shown is Date.getMonth()
             * plus one, so January, which getMonth returns as 0, shows as "1".
             */
            private View bindHarvestView(int position, View convertView) {

                Holder holder = null;
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.item_wheel_for_harvest, null);
                    holder = new Holder(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                Statuses item = (Statuses) getItem(position);
                holder.titleLayout.setVisibility(position==harvestStartIndex?View.VISIBLE:View.GONE);
                if (item == null) {
                    holder.contentView.setVisibility(View.GONE);
                    return convertView;
                }
                holder.contentView.setVisibility(View.VISIBLE);

                String content = item.content;
                holder.content.setText(content);
                String month = String.valueOf(item.eventdate.getMonth() + 1);
                holder.month.setText(month);
                return convertView;
            }
        }

        /**
         * Shared by the wheel and harvest row layouts. Views that a layout lacks stay null, and
         * the binders touch only the fields their own layout has. The add button, when the layout
         * has one, opens the note chooser.
         */
        class Holder {

            public View titleLayout;
            public TextView content;
            public TextView title;
            public TextView month;
            public View addBtn;
            public View contentView;

            public Holder(View view) {
                assignViews(view);
                view.setTag(this);
            }

            private void assignViews(View view) {
                titleLayout=view.findViewById(R.id.titlelayout);
                title = (TextView) view.findViewById(R.id.title);
                month = (TextView) view.findViewById(R.id.month);
                content = (TextView) view.findViewById(R.id.content);
                contentView = FuncUtil.findView(view, R.id.contentlayout);
                addBtn = FuncUtil.findView(view, R.id.add);
                if (addBtn != null)
                    addBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addHarvest();
                        }
                    });
            }
        }

        class TodoHolder {
            public View dragview;
            public View contentView;
            public View checkView;
            public View addBtn;
            public View del;
            public View titleLayout;
            public View line;
            public View clickView;
            public TextView title;
            public ImageView imageview;
            public TextView content;
            public ImageView arrow;
            public TextView count;
            public View checkslayout;
            public List<View> checks;
            public View tline;

            public TodoHolder(View view) {
                assignViews(view);
                view.setTag(this);
            }

            private void assignViews(View view) {
                checks = new ArrayList<>();
                titleLayout=view.findViewById(R.id.titlelayout);
                title = (TextView) FuncUtil.findView(view, R.id.title);
                line = FuncUtil.findView(view, R.id.line);
                tline= FuncUtil.findView(view, R.id.tline);
                content = (TextView) FuncUtil.findView(view, R.id.content);
                contentView = FuncUtil.findView(view, R.id.contentlayout);
                addBtn = FuncUtil.findView(view, R.id.add);
                count = (TextView) FuncUtil.findView(view, R.id.count);
                checks.add(FuncUtil.findView(view, R.id.check1));
                checks.add(FuncUtil.findView(view, R.id.check2));
                checks.add(FuncUtil.findView(view, R.id.check3));
                checks.add(FuncUtil.findView(view, R.id.check4));
                checks.add(FuncUtil.findView(view, R.id.check5));
                checks.add(FuncUtil.findView(view, R.id.check6));
                checks.add(FuncUtil.findView(view, R.id.check7));
                checks.add(FuncUtil.findView(view, R.id.check8));
                checks.add(FuncUtil.findView(view, R.id.check9));
                checks.add(FuncUtil.findView(view, R.id.check10));
                checks.add(FuncUtil.findView(view, R.id.check11));
                checks.add(FuncUtil.findView(view, R.id.check12));
                checks.add(FuncUtil.findView(view, R.id.check13));
                checks.add(FuncUtil.findView(view, R.id.check14));
                checks.add(FuncUtil.findView(view, R.id.check15));
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addTodo();
                    }
                });
            }
        }

        /**
         * Posts the domain type, the item id (0 for a new item), the VALUES_KEY text, and an empty
         * dreams field. On success, a local id of 0 is replaced by the id the server returns, so
         * later saves go to the same record, and the draft is deleted. On failure the server's
         * error is shown and the draft is kept.
         */
        private void onSave(final String saveDraftKey) {
            final int type = mType.GetValue();
            // These values are captured before the task runs, so the request carries the text as
            // it was when the save started.
            final int id = mPersonWheelItem == null ? 0 : mPersonWheelItem.id;
            final String valuesStr = mPersonWheelItem.getContent(PersonWheelItem.VALUES_KEY);

            new OAHttpTask() {

                PersonWheelItem data;

                @Override
                public OAHttpTaskParam run() {
                    RequestParams params = new RequestParams();
                    params.add("type", type);
                    params.add("id", id);
                    params.add("values", valuesStr);
                    params.add("dreams", "");
                    data = MiniOAAPI.startRequest("person/postlifewheel", params, PersonWheelItem.class);
                    return OAHttpTaskParam.get(data);
                }

                @Override
                protected void onPreExecute() {
                    UIHelper.ToastMessage(getContext(), "正在保存...");
                }

                @Override
                protected void onPostExecute(Object object) {
                    OAHttpTaskParam param = (OAHttpTaskParam) object;
                    if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                        UIHelper.ToastMessage(getContext(), param.error);
                        return;
                    }
                    UIHelper.ToastMessage(getContext(), "保存成功");
                    if (mPersonWheelItem.id == 0) {
                        mPersonWheelItem.id = data.id;
                    }
                    DbHelper.deleteDraft(PersonWheelActivity.this, saveDraftKey);
                }
            }.exec();
        }

        //==============================  关联待办、成果 相关   ===========================================

        private void saveLinkTodo(final ArrayList<FmiToDoListItem> choose) {
            new OAHttpTask() {
                @Override
                public OAHttpTaskParam run() {
                    String ids = "";
                    for (int i = 0; i < choose.size(); i++) {
                        ids += String.valueOf(choose.get(i).todoid);
                        if (i != choose.size() - 1)
                            ids += ",";
                    }
                    RequestParams params = new RequestParams();
                    params.add("todoids", ids);
                    params.add("lifewheel_type", mType.GetValue());
                    params.add("removeother", 1);
                    NetDataBaseEntity entity = MiniOAAPI.startRequest("fmitodo/setlifewheel2todo", params, NetDataBaseEntity.class);
                    return OAHttpTaskParam.get(entity);
                }

                @Override
                protected void onPreExecute() {
                    UIHelper.ToastMessage(getContext(), "正在保存...");
                }

                @Override
                protected void onPostExecute(Object object) {
                    OAHttpTaskParam param = (OAHttpTaskParam) object;
                    if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                        UIHelper.ToastMessage(getContext(), param.error);
                        return;
                    }
                    UIHelper.ToastMessage(getContext(), "保存成功");
                    setTodoData(choose);
                    loadTodoAsync();
                }
            }.exec();
        }

        private void saveLinkHarvest(final ArrayList<Statuses> choose) {

            // Works the same way as saveLinkTodo, but for notes: the sids are joined with commas
            // and posted with removeother 1. On success the page shows the choice at once, then
            // every page's notes are reloaded.
            new OAHttpTask() {
                @Override
                public OAHttpTaskParam run() {
                    String ids = "";
                    for (int i = 0; i < choose.size(); i++) {
                        ids += String.valueOf(choose.get(i).sid);
                        if (i != choose.size() - 1)
                            ids += ",";
                    }
                    RequestParams params = new RequestParams();
                    params.add("noteids", ids);
                    params.add("lifewheel_type", mType.GetValue());
                    params.add("removeother", 1);
                    NetDataBaseEntity entity = MiniOAAPI.startRequest("person/setlifewheel2note", params, NetDataBaseEntity.class);
                    return OAHttpTaskParam.get(entity);
                }

                @Override
                protected void onPreExecute() {
                    UIHelper.ToastMessage(getContext(), "正在保存...");
                }

                @Override
                protected void onPostExecute(Object object) {
                    OAHttpTaskParam param = (OAHttpTaskParam) object;
                    if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                        UIHelper.ToastMessage(getContext(), param.error);
                        return;
                    }
                    UIHelper.ToastMessage(getContext(), "保存成功");
                    setHarvestData(choose);
                    loadHarvestAsync();
                }
            }.exec();
        }

        /**
         * The current note ids are passed to the chooser as "checks", presumably so it can
         * pre-select them. With no notes the list is empty rather than null.
         */
        private ArrayList<Integer> getHarvestIds() {
            ArrayList<Integer> list=new ArrayList<>();
            if(mHarvestList==null)
                return list;
            for (int i=0;i<mHarvestList.size();i++)
                list.add(mHarvestList.get(i).sid);
            return list;
        }

        private void addHarvest() {
            Intent intent = new Intent(PersonWheelActivity.this, ChooseHarvestActivity.class);
            intent.putIntegerArrayListExtra("checks", getHarvestIds());
            PersonWheelActivity.this.startActivityForResult(intent, Constants.REQUEST_CODE_CHOOSEHARVEST);
        }

        private ArrayList<Integer> getTodoIds() {
            ArrayList<Integer> list=new ArrayList<>();
            if(mTodoList==null)
                return list;
            for(int i=0;i<mTodoList.size();i++)
                list.add(mTodoList.get(i).todoid);
            return list;
        }

        private void addTodo() {
            Intent intent = new Intent(PersonWheelActivity.this, ChooseTodoActivity.class);
            intent.putIntegerArrayListExtra("checks", getTodoIds());
            PersonWheelActivity.this.startActivityForResult(intent, Constants.REQUEST_CODE_CHOOSETODO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK, such as a cancel, changes nothing. Every branch below
        // sends its result to the page at the pager's current position, mapped through
        // getTableIndex.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG) {
            String content = data.getStringExtra("value");
            String key = data.getStringExtra("extra");
            int select = mViewPager.getCurrentItem();
            WheelView view = mWheelViewList.get(getTableIndex(select));
            view.updateText(key, content);
        } else if (requestCode == Constants.REQUEST_CODE_CHOOSETODO) {
            int select = mViewPager.getCurrentItem();
            WheelView view = mWheelViewList.get(getTableIndex(select));
            ArrayList<FmiToDoListItem> list = (ArrayList<FmiToDoListItem>) data.getSerializableExtra("checks");
            view.saveLinkTodo(list);
        } else if (requestCode == Constants.REQUEST_CODE_CHOOSEHARVEST) {
            int select = mViewPager.getCurrentItem();
            WheelView view = mWheelViewList.get(getTableIndex(select));
            ArrayList<Statuses> list = (ArrayList<Statuses>) data.getSerializableExtra("checks");
            view.saveLinkHarvest(list);
        } else if (requestCode == Constants.REQUEST_CODE_WEIBODETAIL) {
            // Notes are reloaded only when the detail screen reports at least one edit or
            // deletion.
            List<Integer> eids = data.getIntegerArrayListExtra("edit");
            List<Integer> dels = data.getIntegerArrayListExtra("del");
            if ((eids != null && eids.size() > 0) || (dels != null && dels.size() > 0))
                loadHarvestAsync();
        }
    }



    // 加载各领域关联的待办、成果以及生活轮信息

    private void loadHarvestAsync() {
        // Fetches notes for every domain in the background, then gives each page the list for its
        // own type value. A type with no notes gets null, which the adapter shows as no note rows.
        new OAHttpTask() {

            HashMap<Integer, List<Statuses>> harvest;

            @Override
            public OAHttpTaskParam run() {
                harvest = loadHarvest();
                return OAHttpTaskParam.get();
            }

            @Override
            protected void onPostExecute(Object object) {
                for (WheelView view : mWheelViewList) {
                    view.setHarvestData(harvest.get(view.mType.GetValue()));
                }
            }
        }.exec();
    }

    /**
     * Makes a single request for page 1 of the user's notes in category 19 and groups them by
     * lifewheel_type. Notes of types 2, 2 and 5 give {2: [a, b], 5: [c]}. A failed request or a
     * missing "notes" list returns an empty map, never null.
     */
    private HashMap<Integer, List<Statuses>> loadHarvest() {
        HashMap<Integer, List<Statuses>> mHarvestHashMap = new HashMap<>();

        RequestParams param = new RequestParams();
        param.add("uid", getUsersInfoUtil().getUserInfo().uid);
        param.add("pageindex", 1);
        param.add("category", 19);
        JSON json = MiniOAAPI.startRequest("person/getnote", param);
        OAHttpTaskParam op = OAHttpTaskParam.get(json);
        if (!op.isSuc())
            return mHarvestHashMap;
        List<JSON> niceList = json.getList("notes");
        if (niceList == null)
            return mHarvestHashMap;

        List<Statuses> list = new ArrayList<>();
        for (JSON jobject : niceList) {
            int type = jobject.getInt("lifewheel_type");
            // Gets or creates the list for this type, then stores it back, so the first note of
            // each type starts a new list.
            List<Statuses> tempList = mHarvestHashMap.get(type);
            if (tempList == null)
                tempList = new ArrayList<>();
            Statuses s = new Statuses(jobject);
            list.add(s);
            tempList.add(s);
            mHarvestHashMap.put(type, tempList);
        }
        return mHarvestHashMap;
    }

    private void loadTodoAsync() {
        new OAHttpTask() {

            HashMap<Integer, List<FmiToDoListItem>> todo;

            @Override
            public OAHttpTaskParam run() {
                todo = loadTodo();
                return OAHttpTaskParam.get();
            }

            @Override
            protected void onPostExecute(Object object) {
                for (WheelView view : mWheelViewList) {
                    view.setTodoData(todo.get(view.mType.GetValue()));
                }
            }
        }.exec();
    }

    private HashMap<Integer, List<FmiToDoListItem>> loadTodo() {

        HashMap<Integer, List<FmiToDoListItem>> hashMap = new HashMap<>();
        RequestParams params = new RequestParams();
        params.add("date", DateUtil.toShortDateString(new Date()));
        params.add("uid", UIHelper.getUsersInfoUtil().getUserInfo().uid);
        params.add("onlyfinish", 0);
        params.add("daycount", MAX_PAGE);
        params.add("todocount", 0);
        params.add("onlylifewheel", 1);
        String str = MiniOAAPI.startRequestString("fmitodo/getcontinuoustodolist", params);
        OAHttpTaskParam op = new OAHttpTaskParam();
        if (StringUtils.IsNullOrEmpty(str)) {
            op.code = OnOAHttpTaskListener.STATE_ERROR;
            op.error = "网络错误";
            return hashMap;
        }
        FmiToDoListEntity mFmiToDoListEntity;
        try {
            mFmiToDoListEntity = com.alibaba.fastjson.JSON.parseObject(str, FmiToDoListEntity.class);
        } catch (Exception e) {
            op.code = OnOAHttpTaskListener.STATE_ERROR;
            op.error = "数据错误";
            return hashMap;
        }
        if (mFmiToDoListEntity.list == null) {
            op.code = OnOAHttpTaskListener.STATE_ERROR;
            op.error = "数据错误";
            return hashMap;
        }
        for (FmiToDoListItem item : mFmiToDoListEntity.list) {
            if (item.state != 0)
                continue;//目前只显示未完成事项
            int type = item.lifewheel_type;
            List<FmiToDoListItem> todoList = hashMap.get(type);
            if (todoList == null)
                todoList = new ArrayList<>();
            todoList.add(item);
            hashMap.put(type, todoList);
        }
        return hashMap;
    }

    private void loadData() {
        new OAHttpTask() {

            PersonWheelData data;
            HashMap<Integer, List<FmiToDoListItem>> todo;
            HashMap<Integer, List<Statuses>> harvest;

            private void loadTodoData() {
                todo = loadTodo();
            }

            private void loadHarvestData() {
                harvest = loadHarvest();
            }

            @Override
            public OAHttpTaskParam run() {

                data = MiniOAAPI.startRequest("person/getlifewheel", new RequestParams(), PersonWheelData.class);
                loadTodoData();
                loadHarvestData();
                return OAHttpTaskParam.get(data);
            }

            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object object) {
                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam) object;
                // On failure the pages keep their empty defaults and only an error message is
                // shown.
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(PersonWheelActivity.this, param.error);
                    return;
                }
                for (WheelView view : mWheelViewList) {
                    view.setData(data.getItemByType(view.mType),
                            todo.get(view.mType.GetValue()),
                            harvest.get(view.mType.GetValue()));
                }
            }
        }.execPool();
    }
}
