/*
 * Lets the user review and edit a list of book entries passed in through the intent, using the
 * book-ordering screen it extends. iniData copies the intent's list into the follow list and
 * leaves the free list empty, and getData always serves the follow list. Editing a row opens a
 * coach popup prefilled from the item. Confirming sends the edited fields to the server in
 * saveBook. On success the returned row is inserted, replaced or moved between the two lists, the
 * adapter is refreshed and isOrder is set.
 */
package com.elranex.minioa.ui.b52;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.interfaces.OrderListInterface;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.B52CoachPop;
import com.elranex.minioa.widget.SegmentControlView;

import java.util.ArrayList;
import java.util.List;

public class OrderCoachActivity extends OrderBookActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the filter is already set when the parent's creation
        // code runs; it also decides which segment starts selected in getSegmentControlView.
        mFilterType = Category.BOOK_TYPE_FRAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        super.iniView();
        setTitleText("读辅排序");
    }

    @Override
    protected SegmentControlView getSegmentControlView() {
        SegmentControlView segmentControlView = new SegmentControlView(this);
        String[] strs = new String[] {"体系", "杂类"};
        segmentControlView.setFrameCornerRadius(5);
        segmentControlView.setFrameColor(Color.parseColor("#55b342"));
        segmentControlView.setTextSize(DensityUtil.dip2px(this, 16));
        segmentControlView.setTextColor(Color.parseColor("#55b342"), Color.WHITE);
        segmentControlView.setBackgroundColor(Color.TRANSPARENT, Color.parseColor("#55b342"));
        segmentControlView.setTexts(strs);

        // Any filter other than the frame type selects the second segment, so the frame type maps
        // to index 0 and everything else to index 1.
        segmentControlView.setSelected(mFilterType != Category.BOOK_TYPE_FRAME ? 1 : 0);
        // Switching segments only changes mFilterType and asks the adapter to redraw; no data is
        // reloaded or swapped here.
        segmentControlView.setOnSegmentChangedListener(index -> {
            if (index == 0) {
                mFilterType = Category.BOOK_TYPE_FRAME;
            } else if (index == 1) {
                mFilterType = Category.BOOK_TYPE_MIX;
            }
            mMyAdapter.notifyDataSetChanged();
        });
        return segmentControlView;
    }

    @Override
    protected void iniData() {
        // The caller must put a list under this key, because addAll below needs a non-null
        // collection.
        List<OrderListInterface> data = (List<OrderListInterface>) getIntent().getSerializableExtra("list");
        mFollowData = new ArrayList<OrderListInterface>();
        mFreeData = new ArrayList<OrderListInterface>();
        mFollowData.addAll(data);
        // The segment switch is hidden, so this screen shows only the follow list, even though
        // saveBook can move rows into the free list.
        mSegmentView.setVisibility(View.GONE);
    }

    @Override
    protected List<OrderListInterface> getData() {
        return mFollowData;
    }

    @Override
    protected void editBook(int pos) {
        final B52BookListItem item = (B52BookListItem) mMyAdapter.getItem(pos);
        mBookPop = B52CoachPop.getInstance(this);
        // The listener is registered before the dialog is shown. An empty title shows a toast and
        // stops without saving, and the other fields are read back from the popup at confirm time.
        mBookPop.setOnComfirmInputListener((dialog, author, bookStr) -> {
            dialog.dismiss();
            if (StringUtils.IsNullOrEmpty(bookStr)) {
                UIHelper.ToastMessage(getContext(), "输入不能为空");
                return;
            }
            String image = mBookPop.getImage();
            String bookcomment = mBookPop.getBookComment();
            int lifewheelType = mBookPop.getLifeWheel();
            int origoryType = mBookPop.getFilterType();
            saveBook(bookStr, author, item.id, image, bookcomment, lifewheelType, origoryType);
        });
        // Only the first original image is prefilled; an empty list leaves the image unset here.
        List<String> orgimages = item.getOrgImages();
        if (orgimages.size() > 0) {
            mBookPop.setImage(orgimages.get(0));
        }
        mBookPop.setTitleEnabled(true);
        mBookPop.showTextDialog(item.name, item.author, "");
        mBookPop.setBookComment(item.comment);
        mBookPop.setFileterType(item.category);
    }
    /**
     * Takes the edited fields plus the row id. onPostExecute treats an id of 0 as a new book and
     * any other id as an update of an existing row.
     */
    protected void saveBook(final String bookStr, final String author, final int id, final String image,
                          final String bookcomment, final int lifewheelType, final int category) {
        new OAHttpTaskPool() {
            private B52BookListItem book;
            @Override
            public OAHttpTaskParam run() {
                String images = image;
                // A value starting with http is already a remote address, so only the image domain
                // prefix is stripped, leaving the path after it. Any other value is taken as a
                // local file and replaced by what uploadImage returns.
                if (image.startsWith("http")) {
                    //去掉图片域名前缀
                    images = image.replace(FuncUtil.getImageYunPath(), "");
                } else {
                    images = FuncUtil.uploadImage(getContext(), image);
                }
                RequestParams params = new RequestParams();
                params.add("id", id);
                params.add("name", bookStr);
                params.add("author", author);
                params.add("images", images);
                params.add("category", category);
                params.add("comment", bookcomment);
                params.add("lifewheel_type", lifewheelType);
                // The returned item is kept in the field book so onPostExecute can place it in the
                // lists.
                book = MiniOAAPI.startRequest("b52/addbook", params, B52BookListItem.class);
                return OAHttpTaskParam.get(book);
            }

            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(), "正在保存...");
            }

            protected void onPostExecute(Object param) {
                OAHttpTaskParam result = (OAHttpTaskParam) param;
                if (result.isSuc()) {//成功
                    if (id == 0) {
                        getData().add(0, book);
                    } else {
                        // Looks up the saved book's position in the follow list. A result of -1
                        // leaves the lists untouched, but the screen still refreshes and reports
                        // success.
                        int index = indexOf(book);
                        if (index != -1) {
                            int old = ((B52BookListItem) getData().get(index)).category;
                            // When the category changes the row moves. For example, an item at
                            // index 2 changed to the mix type is appended to the free list and
                            // then removed from index 2 of the follow list. Appending before
                            // removing keeps index valid, because the follow list only grows at
                            // its end.
                            if (old != category) {
                                if (category == Category.BOOK_TYPE_MIX) {
                                    mFreeData.add(mFreeData.size(), book);
                                } else {
                                    mFollowData.add(mFollowData.size(), book);
                                }
                                getData().remove(index);
                            } else {
                                getData().set(index, book);
                            }
                        }
                    }
                    mMyAdapter.notifyDataSetChanged();
                    UIHelper.ToastMessage(getContext(), "保存成功");
                    // Marks that the list content changed; the flag belongs to the parent screen.
                    isOrder = true;
                } else {
                    UIHelper.ToastMessage(getContext(), result.error);
                }
            }
        }
                .execPool();
    }
}
