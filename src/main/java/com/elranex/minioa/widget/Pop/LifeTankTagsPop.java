/*
 * Shows a drop-down popup in which the user picks up to MAX_COUNT tags arranged in groups. show()
 * opens the window and starts loadLifeTankTags. That load first renders the tag list cached under
 * "savelifetank", then requests fresh tags from the server, regroups them by parent and caches the
 * raw response. MyAdapter draws one row per group, and each row's GroupHolder owns a grid whose
 * ChildAdapter draws the child tags. Every grid reads and toggles the shared mCheckTags list,
 * which the save button passes to the OnSaveListener.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.lifetank.LifeTankTag;
import com.elranex.minioa.entity.lifetank.LifeTankTagGroupItem;
import com.elranex.minioa.entity.lifetank.LifeTankTagList;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;

import java.util.ArrayList;
import java.util.List;

public class LifeTankTagsPop extends BaseDownPop {

    private ListView mListView;
    private MyAdapter mMyAdapter;
    protected View mSaveBtn;
    private View mLoadingView;

    public interface OnSaveListener {
        void save(List<LifeTankTag> checkTags);
    }

    protected OnSaveListener mOnSaveListener;

    public void setOnSaveListener(OnSaveListener listener) {
        mOnSaveListener = listener;
    }

    /**
     * Never edited in place, only replaced as a whole by setData or by a load result; MyAdapter
     * reads it on every refresh.
     */
    private List<LifeTankTagGroupItem> mGroupTags = new ArrayList<>();
    /**
     * One selection shared by every group's grid. Toggling adds to or removes from this same list
     * object, so a list passed to setData is changed directly.
     */
    public List<LifeTankTag> mCheckTags = new ArrayList<>();

    private int category;

    /**
     * Upper limit enforced in the grid click handler: with the default 3, a fourth distinct tag is
     * rejected with a toast.
     */
    protected int MAX_COUNT = 3;

    public LifeTankTagsPop(Context context, int category) {
        super(context);
        this.category = category;
    }

    @Override
    protected void create() {
        super.create();
        // Passes window dismissal on to mOnDismissListener when one has been set.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        // Returning false leaves touches unconsumed, so the content view's normal touch handling
        // still runs.
        mContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.view_lifetanktagspop, null);
    }

    /**
     * Stores both references as given. Call it before show(): the rows and checked states come
     * from these lists until the load replaces mGroupTags.
     */
    public void setData(List<LifeTankTagGroupItem> groupTags, List<LifeTankTag> checkTags) {
        mGroupTags = groupTags;
        mCheckTags = checkTags;
    }

    public List<LifeTankTag> getCheckTags() {
        return mCheckTags;
    }

    @Override
    protected void iniView() {
        mAniView = FuncUtil.findView(mContent, R.id.container);
        mListView = (ListView) FuncUtil.findView(mContent, R.id.listview);
        mSaveBtn = FuncUtil.findView(mContent, R.id.saveBtn);
        mLoadingView = FuncUtil.findView(mContent, R.id.pb_loading);
        // Stays hidden unless the load task reports that it has no tags to show yet.
        mLoadingView.setVisibility(View.GONE);

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least one tag; a null or empty selection only shows a toast and
                // keeps the popup open.
                if (mCheckTags == null || mCheckTags.size() == 0) {
                    UIHelper.ToastMessage(mContext, "至少选择一个标签");
                    return;
                }
                if (mOnSaveListener != null) {
                    mOnSaveListener.save(mCheckTags);
                }
                hide();
            }
        });
        FuncUtil.findView(mContent, R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
    }

    @Override
    public void show(View view, int w, int h) {
        state = 0;
        // The window is built on the first show and reused by later shows.
        if (mPopupWindow == null) {
            create();
        }
        mPopupWindow.showAsDropDown(view, w, h);

        // Tags reload on every show, so cached and then fresh tags replace whatever was displayed
        // before.
        loadLifeTankTags();
    }

    @Override
    public void hide(int w) {
        // The width argument is ignored; hiding only dismisses the window.
        mPopupWindow.dismiss();
    }

    protected void loadLifeTankTags() {
        new OAHttpTaskPool() {
            // Holds the result of the latest makeData call and is read by both the progress
            // callback and the final callback.
            private List<LifeTankTagGroupItem> groupTags = new ArrayList<>();

            @Override
            public OAHttpTaskParam run() {
                // Raw JSON from the last successful request, stored under the key "savelifetank".
                String xmlStrLocal = DbHelper.getValue(mContext, "savelifetank");
                if (!StringUtils.IsNullOrEmpty(xmlStrLocal)) {
                    LifeTankTagList list = JSON.parseObject(xmlStrLocal, LifeTankTagList.class);
                    groupTags = makeData(list.list);
                    // Pushes the cached groups to the list before the network call, so tags appear
                    // without waiting for the server.
                    publishProgress();
                }
                // With no cache, or a cache that yields no groups, this progress call makes
                // onProgressUpdate show the loading indicator instead.
                if (groupTags.size() == 0) {
                    publishProgress();
                }
                String xmlStr = MiniOAAPI.startRequestString("fmichariot/gettags", new RequestParams());
                // An empty response ends the task with an error param; any cached groups already
                // shown stay on screen.
                if (StringUtils.IsNullOrEmpty(xmlStr)) return OAHttpTaskParam.CreateErrorParam("网络错误");
                LifeTankTagList list = null;
                try {
                    list = JSON.parseObject(xmlStr, LifeTankTagList.class);
                } catch (Exception e) {
                }
                // OAHttpTaskParam.get judges the parsed result. Groups are rebuilt and the
                // response cached only when that succeeds and list.list is not null; otherwise
                // groupTags keeps the cached groups.
                OAHttpTaskParam param = OAHttpTaskParam.get(list);
                if (!param.isSuc()) return param;
                if (list.list == null) return param;
                groupTags = makeData(list.list);
                // Written only after parsing succeeded, so the next show starts from this
                // response.
                DbHelper.setValue(mContext, "savelifetank", xmlStr);
                return param;
            }

            // Groups child tags under their parent tag (matched by pid)
            private List<LifeTankTagGroupItem> makeData(List<LifeTankTag> listTag) {
                // A child can come before its parent. A child whose parent group is missing
                // creates a placeholder group that holds only the parent id, and a later pid-0 tag
                // fills that group's ptag. For example, [child with pid 5, tag with id 5] gives
                // one group with the real parent and one child. Lookups use indexOf with a probe
                // whose ptag carries just an id, so matching depends on LifeTankTagGroupItem's
                // equals.
                List<LifeTankTagGroupItem> list = new ArrayList<>();
                for (LifeTankTag lifeTankTag : listTag) {
                    if (lifeTankTag.pid == 0) {
                        LifeTankTagGroupItem group = new LifeTankTagGroupItem();
                        group.ptag = lifeTankTag;
                        int index = list.indexOf(group);
                        if (index == -1) {
                            list.add(group);
                        } else {
                            group = list.get(index);
                            group.ptag = lifeTankTag;
                        }
                    } else {
                        LifeTankTag pTag = new LifeTankTag();
                        pTag.id = lifeTankTag.pid;
                        LifeTankTagGroupItem group = new LifeTankTagGroupItem();
                        group.ptag = pTag;
                        int index = list.indexOf(group);
                        if (index == -1) {
                            group = new LifeTankTagGroupItem();
                            pTag = new LifeTankTag();
                            pTag.id = lifeTankTag.pid;
                            group.ptag = pTag;
                            group.childtags.add(lifeTankTag);
                            list.add(group);
                        } else {
                            group = list.get(index);
                            group.childtags.add(lifeTankTag);
                        }
                    }
                }
                return list;
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                // No groups means nothing to show yet, so only the spinner is revealed and the
                // current list is left as it is.
                if (groupTags.size() == 0) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    return;
                }
                mGroupTags = groupTags;
                mMyAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Object o) {
                // The spinner is hidden whatever the outcome.
                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam) o;
                if (param.isSuc()) {
                    mGroupTags = groupTags;
                    mMyAdapter.notifyDataSetChanged();
                } else {
                    // On failure the error toast appears only when no groups are on screen, for
                    // example with no cache and no data from setData. Otherwise the cached list
                    // stays without a message.
                    if (mGroupTags == null || mGroupTags.size() == 0) {
                        UIHelper.ToastMessage(mContext, param.error);
                    }
                }
            }
        }.execPool();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null group list shows as an empty list.
            return mGroupTags == null ? 0 : mGroupTags.size();
        }

        @Override
        public LifeTankTagGroupItem getItem(int position) {
            return mGroupTags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_lifetags, null);
                holder = new GroupHolder(convertView);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            LifeTankTagGroupItem item = getItem(position);
            String tag = item.ptag.tag;
            // Four-character parent names are split into two lines of two, so "ABCD" becomes
            // "AB\nCD"; names of other lengths are shown unchanged.
            if (tag.length() == 4) {
                StringBuilder tagSb = new StringBuilder(tag);
                tagSb.insert(2, "\n");
                tag = tagSb.toString();
            }
            holder.group.setText(tag);
            holder.group.setBackgroundResource(getGroupBg(position));
            // A recycled row gets this group's children and its grid is refreshed.
            holder.setData(item.childtags);
            return convertView;
        }

        private int getGroupBg(int pos) {
            // Rows 1 to 4 each get their own background; row 0 and every row from 5 on use the
            // row-0 background.
            int resId = R.drawable.lifetank_tag_0_bg;
            switch (pos) {
                case 1:
                    resId = R.drawable.lifetank_tag_1_bg;
                    break;
                case 2:
                    resId = R.drawable.lifetank_tag_2_bg;
                    break;
                case 3:
                    resId = R.drawable.lifetank_tag_3_bg;
                    break;
                case 4:
                    resId = R.drawable.lifetank_tag_4_bg;
                    break;
            }
            return resId;
        }
    }

    /**
     * Created once per inflated row and stored as that view's tag. A recycled row keeps its grid,
     * adapter and click handler and only receives new children through setData.
     */
    class GroupHolder {
        public List<LifeTankTag> childtags;
        public TextView group;
        public CustomGridViewExpandAll gridView;
        private ChildAdapter mChildAdapter;

        public GroupHolder(View view) {
            group = (TextView) FuncUtil.findView(view, R.id.group);
            gridView = (CustomGridViewExpandAll) FuncUtil.findView(view, R.id.grid);
            mChildAdapter = new ChildAdapter();
            gridView.setAdapter(mChildAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Toggles the tapped tag. A selected tag is removed; a new one is added only
                    // while fewer than MAX_COUNT are selected, otherwise a toast is shown and the
                    // handler returns without a refresh. Membership uses LifeTankTag's equals.
                    LifeTankTag item = mChildAdapter.getItem(position);
                    // A null selection is replaced by a new list holding just this tag.
                    if (mCheckTags == null) {
                        mCheckTags = new ArrayList<>();
                        mCheckTags.add(item);
                    } else {
                        if (mCheckTags.contains(item)) {
                            mCheckTags.remove(item);
                        } else {
                            if (mCheckTags.size() >= MAX_COUNT) {
                                UIHelper.ToastMessage(mContext, "最多设置" + MAX_COUNT + "个标签", 4000);
                                return;
                            } else {
                                mCheckTags.add(item);
                            }
                        }
                    }
                    // Only this grid redraws; other groups' grids show the shared selection when
                    // they are next bound.
                    mChildAdapter.notifyDataSetChanged();
                }
            });
            view.setTag(this);
        }

        public void setData(List<LifeTankTag> childtags) {
            this.childtags = childtags;
            mChildAdapter.notifyDataSetChanged();
        }

        class ChildAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return childtags == null ? 0 : childtags.size();
            }

            @Override
            public LifeTankTag getItem(int position) {
                return childtags.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.item_select_lifetank_tags, null);
                    holder = new Holder(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                LifeTankTag tag = getItem(position);
                holder.name.setText(tag.tag);
                // Selected tags get a different text colour and bold text; every cell has a white
                // background and its check image hidden.
                boolean isCheck = mCheckTags == null ? false : mCheckTags.contains(tag);
                holder.name.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.name.setTextColor(Color.parseColor(isCheck ? "#55b342" : "#8c8c8c"));
                holder.name.getPaint().setFakeBoldText(isCheck);
                holder.check.setVisibility(View.GONE);
                return convertView;
            }

            class Holder {
                TextView name;
                ImageView check;

                public Holder(View view) {
                    name = (TextView) view.findViewById(R.id.content);
                    // Alignment and text size are set once when the cell is inflated, not on each
                    // bind.
                    name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    check = (ImageView) view.findViewById(R.id.img);
                    name.setTextSize(14);
                    view.setTag(this);
                }
            }
        }
    }
}
