/*
 * Splits the book lists passed in the "list" extra into a follow group and a free group, and shows
 * one group at a time in the list built by OrderActivity, with a two-segment control on top to
 * switch between them. mFilterType is the single switch: getData() returns the group it selects,
 * and both the segment listener and iniData change it. iniView must run before iniData, because
 * iniData may hide the segment view that iniView creates. Edits come back through onActivityResult
 * and can move a list to the other group; edits and deletes set the base's isOrder flag.
 */
package com.elranex.minioa.ui.b52;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.interfaces.OrderListInterface;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.OrderActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.widget.Pop.RecommendBookPop;
import com.elranex.minioa.widget.SegmentControlView;

import java.util.ArrayList;
import java.util.List;

public class OrderBookActivity extends OrderActivity {

    /**
     * Given an image in onActivityResult only when it is non-null; nothing in this class assigns
     * it.
     */
    protected RecommendBookPop mBookPop;
    /**
     * Selects the group shown; any value other than BOOK_TYPE_FREE shows the follow group.
     */
    protected int mFilterType = Category.BOOK_TYPE_FOLLOW;

    protected List<OrderListInterface> mFollowData;//跟团行
    protected List<OrderListInterface> mFreeData;//自由行

    protected SegmentControlView mSegmentView;

    @Override
    protected void iniView() {
        // Read before super.iniView() and before the segment is built, so the segment's first
        // selection matches the caller's filtertype.
        mFilterType = getIntent().getIntExtra("filtertype", mFilterType);
        super.iniView();

        mSegmentView = getSegmentControlView();
        LinearLayout container = (LinearLayout) findView(R.id.container);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(OrderBookActivity.this, 140), LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        int padding = DensityUtil.dip2px(getContext(), 10);
        lp.setMargins(0, padding, 0, padding);
        // The segment goes at index 0 of the container and a 10dp grey spacer at index 1, ahead of
        // whatever the layout already holds.
        container.addView(mSegmentView, 0, lp);

        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#eeeeee"));
        container.addView(view, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 10)));
    }

    protected SegmentControlView getSegmentControlView() {
        SegmentControlView segmentView = new SegmentControlView(this);
        String[] mTexts = {"跟团行", "自由行"};

        segmentView.setFrameCornerRadius(5);

        segmentView.setFrameColor(Color.parseColor("#55b342"));
        segmentView.setTextSize(DensityUtil.dip2px(this, 16));

        segmentView.setTextColor(Color.parseColor("#55b342"), Color.WHITE);
        segmentView.setBackgroundColor(Color.TRANSPARENT, Color.parseColor("#55b342"));

        segmentView.setTexts(mTexts);
        // Index 0 is follow and index 1 is free; any type other than follow starts on the free
        // segment.
        segmentView.setSelected(mFilterType != Category.BOOK_TYPE_FOLLOW ? 1 : 0);
        segmentView.setOnSegmentChangedListener(new SegmentControlView.IOnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int segmentIndex) {
                if (segmentIndex == 0) {
                    mFilterType = Category.BOOK_TYPE_FOLLOW;
                } else if (segmentIndex == 1) {
                    mFilterType = Category.BOOK_TYPE_FREE;
                }
                // Redraws the list after mFilterType changes which group getData() returns.
                mMyAdapter.notifyDataSetChanged();
            }
        });
        return segmentView;
    }

    @Override
    protected void iniData() {
        // Items whose category is neither follow nor free are left out of both groups.
        List<OrderListInterface> list = (List<OrderListInterface>) getIntent().getSerializableExtra("list");

        mFollowData = new ArrayList<>();
        mFreeData = new ArrayList<>();

        int category = 0;
        for (OrderListInterface obj : list) {
            B52BookListItem book = (B52BookListItem) obj;
            if (book.category == Category.BOOK_TYPE_FOLLOW) {
                mFollowData.add(obj);
                category = Category.BOOK_TYPE_FOLLOW;

            } else if (book.category == Category.BOOK_TYPE_FREE) {
                mFreeData.add(obj);
                category = Category.BOOK_TYPE_FREE;
            }
        }
        // When one group is empty, the segment is hidden and mFilterType becomes the category of
        // the last matched item. Example: three free lists and no follow lists give
        // BOOK_TYPE_FREE. If nothing matched, mFilterType becomes 0 and the empty follow group is
        // shown.
        if (mFollowData.size() == 0 || mFreeData.size() == 0) {
            mSegmentView.setVisibility(View.GONE);
            mFilterType = category;
        }
    }

    @Override
    protected List<OrderListInterface> getData() {
        return mFilterType == Category.BOOK_TYPE_FREE ? mFreeData : mFollowData;
    }

    @Override
    protected MyAdapter getAdapter() {
        return new MyAdapter();
    }


    /**
     * Keeps the base row and only gives the title a selector background.
     */
    protected class MyAdapter extends OrderActivity.MyAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            OrderActivity.Holder holder = (OrderActivity.Holder) convertView.getTag();
            holder.title.setBackgroundResource(R.drawable.listview_item_selector);

            return convertView;
        }

    }

    @Override
    protected View onMyCreateFloatView(int pos) {
        // The floating copy of a row gets a transparent title background instead of the selector.
        View floatview = super.onMyCreateFloatView(pos);
        OrderActivity.Holder holder = (OrderActivity.Holder) floatview.getTag();
        holder.title.setBackgroundColor(Color.parseColor("#00000000"));
        return floatview;
    }


    /**
     * Opens the editor in edit mode for the item at pos in the shown group; the result comes back
     * under REQUESTCODE_EDITBOOK.
     */
    protected void editBook(int pos) {
        B52BookListItem book = (B52BookListItem) mMyAdapter.getItem(pos);
        Intent intent = new Intent(getContext(), EditBookActivity.class);
        PostTransmitModel postTransmitModel = new PostTransmitModel();
        postTransmitModel.isEdit = true;

        intent.putExtra("PostTransmitModel", postTransmitModel);
        intent.putExtra("category", book.category);
        intent.putExtra("book", book);
        startActivityForResult(intent, Constants.REQUESTCODE_EDITBOOK);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_FOR_IMAGES) {
            ArrayList<String> mResults = data.getStringArrayListExtra("path");
            if (mResults != null && mResults.size() > 0) {
                if (mBookPop != null) {
                    mBookPop.setImage("file://" + mResults.get(0));
                }
            }
        } else if (requestCode == Constants.REQUESTCODE_EDITBOOK) {
            B52BookListItem book = (B52BookListItem) data.getSerializableExtra("rs");

            // The returned list is looked up in the shown group; if indexOf gives -1, the result
            // is dropped.
            int pos = indexOf(book);
            if (pos == -1) {
                return;
            }

            B52BookListItem mybook = (B52BookListItem) getData().get(pos);
            // A changed category moves the list: it is appended to its new group and removed from
            // the shown one, so it leaves the view until the other segment is picked. Otherwise it
            // replaces the old entry in place.
            if (mybook.category != book.category) {
                if (book.category == Category.BOOK_TYPE_FREE) {
                    mFreeData.add(mFreeData.size(), book);
                } else {
                    mFollowData.add(mFollowData.size(), book);
                }
                getData().remove(pos);
            } else {
                getData().set(pos, book);
            }
            mMyAdapter.notifyDataSetChanged();
            UIHelper.ToastMessage(getContext(), "保存成功");

            isOrder = true;
        }
    }


    /**
     * Deletes the item at pos in the shown group on the server by id and pid, then removes that
     * same position from the local group and redraws. pos is looked up again when the task runs
     * rather than the item being kept.
     */
    private void delBook(final int pos) {
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                String method = "b52/delbook";
                RequestParams params = new RequestParams();
                params.add("id", ((B52BookListItem) mMyAdapter.getItem(pos)).getID());
                params.add("pid", ((B52BookListItem) mMyAdapter.getItem(pos)).pid);
                NetDataBaseEntity rs = MiniOAAPI.startRequest(method, params, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(rs);
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(), "正在删除...");
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = ((OAHttpTaskParam) result);
                if (param.isSuc()) {
                    isOrder = true;
                    UIHelper.ToastMessage(getContext(), "删除成功");

                    getData().remove(pos);
                    mMyAdapter.notifyDataSetChanged();

                } else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }

        }.execPool();
    }

}
