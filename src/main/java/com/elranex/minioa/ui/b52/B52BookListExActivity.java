/*
 * Book list variant that groups books by their owner in an ExpandableListView. searchBook keeps
 * the books in mBookList that match the category filter (or all categories) and contain the search
 * key in their name. It groups them into HeaderInfo entries keyed by userid, in first-seen order.
 * It then hands them to ExAdapter, expands every group and scrolls to the remembered book. The
 * title bar's right text toggles all groups open or closed, and the title shows the total book
 * count. Ordering sends only the current user's books to the ex ordering API.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class B52BookListExActivity extends B52BookListActivity {

    private List<HeaderInfo> mHeaderInfos;

    private ExpandableListView mExpandableListView;
    private ExAdapter mExAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        super.iniView();
        // 5dp is converted to pixels for the current screen density before padding the title-bar
        // views.
        int padding= DensityUtil.dip2px(getContext(),5);
        getOrderMenu().setPadding(padding,0,padding,0);
        getExpandView().setPadding(padding,0,padding,0);
        // Flips isExpand and applies the new state to every group, then updates the toggle label
        // to match.
        getExpandView().setOnClickListener(v -> {
            isExpand=!isExpand;
            if (isExpand) {
                for (int i = 0; i < mExAdapter.getGroupCount(); i++) {
                    mExpandableListView.expandGroup(i);
                }
            } else {
                for (int i = 0; i < mExAdapter.getGroupCount(); i++) {
                    mExpandableListView.collapseGroup(i);
                }
            }
            setExpandText();
        });

    }

    /**
     * Starts true and is reset to true by searchBook, because each search expands all groups.
     */
    private boolean isExpand = true;

    private void setExpandText() {
        getExpandView().setText(isExpand ? "收起" : "展开");
    }

    private TextView getExpandView() {
        return  getTitleBar().getRightTextView();
    }

    @Override
    protected void orderBook() {

        //只排序自己的书
        ArrayList<B52BookListItem> list = new ArrayList<>();
        // Only books whose userid equals the logged-in uid are offered for ordering, so other
        // owners' lists cannot be reordered.
        for (B52BookListItem b : mBookList) {
            if (b.userid == getUsersInfoUtil().getUserInfo().uid) {
                list.add(b);
            }
        }

        Intent intent = new Intent(getContext(), getOrderClass());
        intent.putExtra("list", list);
        intent.putExtra("api", "b52/orderbooksex");
        intent.putExtra("title", "书单排序");
        intent.putExtra("filtertype", mFilterType);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_ORDER);
    }

    /*
    * 如果没有自己的书，则隐藏按钮
    * */
    @Override
    protected int getOrderBtnVisible() {
        // The order button needs all of these: no class id, the read-comment action type, a
        // non-empty list, and at least one book owned by the current user.
        if (mClassID != 0)
            return View.GONE;
        if (mActionType != ActionType_READ_COMMENT)
            return View.GONE;
        if (ListUtils.getSize(mBookList) == 0)
            return View.GONE;

        for (B52BookListItem b : mBookList) {
            if (b.userid == getUsersInfoUtil().getUserInfo().uid) {
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    @Override
    protected void assignViews() {
        super.assignViews();
        mExpandableListView = (ExpandableListView) findView(R.id.meListView);
    }

    @Override
    protected void iniListView() {
        //隐藏箭头
        mExpandableListView.setGroupIndicator(null);

        mExAdapter = new ExAdapter();
        mExpandableListView.setAdapter(mExAdapter);

        mExpandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // Returning false leaves the click unconsumed after readComment opens the tapped book.
            readComment(mExAdapter.getChild(groupPosition, childPosition));
            return false;
        });


    }

    @Override
    protected String getLoadBookApi() {
        return "b52/getbookslistex";
    }

    @Override
    protected int getMainViewRes() {
        return R.layout.activity_b52_book_list_ex;
    }


    /**
     * Adapter over mHeaderInfos: each HeaderInfo is a group, and its mBooks are the children. Ids
     * are plain positions and are declared unstable.
     */
    class ExAdapter extends BaseExpandableListAdapter {

        public int getCount() {
            // Total number of books across all groups. For example, groups holding 3 and 2 books
            // give 5.
            int result = 0;
            for (int i = 0; i < this.getGroupCount(); i++) {
                result += mHeaderInfos.get(i).getChildCount();
            }
            return result;
        }


        @Override
        public int getGroupCount() {
            return ListUtils.getSize(mHeaderInfos);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The title is refreshed on every data change, so its count always follows the
            // adapter.
            setTitleCount();
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).getChildCount();

        }

        @Override
        public HeaderInfo getGroup(int groupPosition) {
            return mHeaderInfos.get(groupPosition);
        }

        @Override
        public B52BookListItem getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).mBooks.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_readbook_group, null);
                holder = new GroupHolder(convertView);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // Builds a label such as "username(3)", where 3 is that owner's book count.
            String title = getGroup(groupPosition).username + "(" + String.valueOf(getChildrenCount(groupPosition)) + ")";

            holder.header.setText(" " + title);
            // With the follow filter and a single owner, the header is hidden, since one group
            // needs no label.
            boolean isHide=mFilterType==Category.BOOK_TYPE_FOLLOW&&getGroupCount()==1;
            holder.header.setVisibility(isHide?View.GONE: View.VISIBLE);

            // Chooses the arrow image by expanded state and draws it at the start of the header
            // text.
            Drawable arrow = getResources().getDrawable(isExpanded ? R.drawable.hmq1_1 : R.drawable.hmq1);
            holder.header.setCompoundDrawablesRelativeWithIntrinsicBounds(arrow, null, null, null);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            B52BookListItem item = getChild(groupPosition, childPosition);

            // Child rows reuse the base activity's book row rendering.
            convertView = getBookChildView(convertView, item);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }



    /**
     * One group per owner. equals compares only uid, so a fresh HeaderInfo(userid) used as a probe
     * lets indexOf find the existing group for that owner.
     */
    class HeaderInfo extends NetDataBaseEntity {
        int uid;
        String username;

        List<B52BookListItem> mBooks;


        public HeaderInfo() {
            this(0);
        }

        public HeaderInfo(final int uid) {
            this.uid = uid;
            mBooks = new ArrayList<>();
        }


        int getKey() {
            return uid;
        }


        public int getChildCount() {
            return ListUtils.getSize(mBooks);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null)
                return false;
            HeaderInfo t = (HeaderInfo) o;

            return t.getKey() == this.getKey();
        }
    }

    /**
     * The holder is stored as the view's tag so a recycled convertView reuses it instead of
     * looking up the header again.
     */
    class GroupHolder {
        TextView header;

        public GroupHolder(View convertView) {
            header = findView(convertView, R.id.waringtip);
            header.setBackgroundColor(Color.WHITE);
            convertView.setTag(this);
        }
    }

    @Override
    protected void searchBook() {

        final int scrollbookid = getScrollBookId();
        B52BookListItem scrollbook = null;
        List<HeaderInfo> headerInfos = new ArrayList<>();
        if (mBookList != null) {
            for (B52BookListItem b : mBookList) {
                // A book passes when its category equals mFilterType or the filter is
                // BOOK_TYPE_ALL, and when the search key is empty or contained in its name.
                if ((b.category == mFilterType || (Category.BOOK_TYPE_ALL == mFilterType))
                        && (StringUtils.IsNullOrEmpty(mSearchKey) || (b.name.contains(mSearchKey)))) {

                    HeaderInfo headerInfo = new HeaderInfo(b.userid);
                    // indexOf uses HeaderInfo.equals, so this is a linear search by uid. Only a
                    // new owner gets a username and a new group.
                    int index = headerInfos.indexOf(headerInfo);
                    if (index == -1) {//新的
                        headerInfo.username = b.username;
                        headerInfo.mBooks.add(b);
                        headerInfos.add(headerInfo);
                    } else {

                        headerInfos.get(index).mBooks.add(b);
                    }
                    // If several matching books shared the scroll id, the last one seen would be
                    // kept.
                    if (b.getID() == scrollbookid) {//滚动到此书
                        scrollbook = b;
                    }
                }
            }
        }


        int scrollBookPos = -1;
        int groupPos = -1;
        // The field must be replaced before notifying, because the adapter reads mHeaderInfos
        // directly.
        this.mHeaderInfos = headerInfos;
        mExAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mExAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        // The expand toggle is only useful with more than one group.
        getExpandView().setVisibility(mExAdapter.getGroupCount()> 1?View.VISIBLE:View.GONE);

        // With no scroll book, scrollBookPos becomes 0 but groupPos stays -1, so the scroll below
        // is skipped.
        if (scrollbook != null) {//查找它所在的位置childPos
            groupPos = headerInfos.indexOf(new HeaderInfo(scrollbook.userid));
            if (groupPos != -1) {
                scrollBookPos = headerInfos.get(groupPos).mBooks.indexOf(scrollbook);
            }
        } else {
            scrollBookPos = 0;
        }

        isExpand = true;
        for (int i = 0; i < mHeaderInfos.size(); i++) {
            mExpandableListView.expandGroup(i);
        }

        setExpandText();

        // Both positions must be found. For example, group 1 with child 2 selects the third book
        // of the second owner.
        if (groupPos >= 0 && scrollBookPos >= 0) {//滚动到groupPos组,scrollBookPos项
            mExpandableListView.setSelectedChild(groupPos, scrollBookPos, true);
        }
    }

    @Override
    protected void setTitleCount() {
        String titlestr = getTitleStr();
        // Appends the count only when it is non-zero, for example "title(5)". With 0 books the
        // bare title is shown.
        setTitleText(titlestr + (mExAdapter.getCount()==0?"":"(" + mExAdapter.getCount() + ")"));
    }
}
