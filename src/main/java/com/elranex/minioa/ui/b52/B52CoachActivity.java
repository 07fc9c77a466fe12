/*
 * Shows the reading-guide (读辅) list by configuring the shared B52BookListActivity for coach mode.
 * The base class drives loading, searching and adapters, and calls back into these overrides for
 * layouts, titles, button visibility and category filtering. The screen replaces the standard
 * title bar with its own header, which fades as the pull-to-zoom list scrolls. Taps and long
 * presses open BookDetailActivity in manager mode, and add and edit open EditBookActivity. Results
 * that report a change make the list reload.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class B52CoachActivity extends B52BookListActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The values are set after super.iniData(), so they replace the base defaults: mIsClass 1
     * marks coach mode, and the filter starts at all types.
     */
    @Override
    protected void iniData() {
        super.iniData();
        KEY_SAVE_LAST = "b52savelastclassid";
        mIsClass = 1;//代表指导
        mFilterType = Category.BOOK_TYPE_ALL;
    }

    @Override
    protected TextView getOrderMenu() {
        return (TextView) findView(R.id.view_head_btn);
    }

    @Override
    protected TextView getSaveMenu() {
        return (TextView) findView(R.id.view_head_btn2);
    }

    @Override
    protected String getTitleStr() {

        // An intent "title" extra wins, and "读辅" is used when it is null or empty.
        String title = getIntent().getStringExtra("title");

        if(!StringUtils.IsNullOrEmpty(title)) return title;

        return "读辅";
    }

    @Override
    protected void iniView() {

        // super.iniView() runs first because the views changed here, such as mEmptyView and the
        // radio buttons, are set up by the base.
        super.iniView();
        mEmptyView.setText("没有相关读辅");
        ((RadioButton)findView(R.id.follow)).setText("体系：讲解六层楼");
        ((RadioButton)findView(R.id.free)).setText("杂类");
        // The base title bar is hidden. The title is shown in the custom header instead, through
        // the setTitleText override below.
        getTitleBar().setVisibility(View.GONE);

        View headerView = findView(R.id.view_header_mainlayout);
        initSystemBar(headerView);

        // The cast throws ClassCastException unless the list in activity_b52_coach is a
        // CustomListView.
        CustomListView mListView = (CustomListView) this.mListView;
        mListView.setPullRefreshType(CustomListView.PULL_MODE_SINGLE, CustomListView.PULL_TYPE_ZOOM);
        mListView.setPullZoomImage(R.drawable.show2);
        mListView.setThrowOutScroll(new CustomListView.ThrowOutScroll() {

            @Override
            public void throwOutFirstVisibleItem(int firstVisibleItem) {
                // The header's alpha is driven by the first visible item, so it changes as the
                // list scrolls.
                FuncUtil.setListViewHeaderAlpha(mListView, firstVisibleItem, 0, headerView);
            }

            @Override
            public void onScrollStateChanged(int scrollState) {

            }
        });

    }

    @Override
    protected void addBook() {
        // A new guide always starts in the BOOK_TYPE_FRAME category, with an empty transmit model.
        Intent intent = new Intent(getContext(), EditBookActivity.class);

        PostTransmitModel model = new PostTransmitModel();

        intent.putExtra("PostTransmitModel", model);
        intent.putExtra("category", Category.BOOK_TYPE_FRAME);

        startActivityForResult(intent, Constants.REQUESTCODE_EDITBOOK);
    }

    @Override
    protected void editBook(int pos) {
        B52BookListItem book = mMyAdapter.getItem(pos);

        Intent intent = new Intent(getContext(), EditBookActivity.class);
        PostTransmitModel model = new PostTransmitModel();

        // Editing passes the book itself and keeps its own category, not the current filter.
        model.isEdit = true;
        intent.putExtra("PostTransmitModel", model);
        intent.putExtra("category", book.category);
        intent.putExtra("book", book);
        startActivityForResult(intent, Constants.REQUESTCODE_EDITBOOK);
    }

    @Override
    protected int getAddBtnVisible() {
        // The add button is shown only to boss members and only in ActionType_READ_COMMENT mode.
        return FuncUtil.isBossMember() && mActionType==ActionType_READ_COMMENT? View.VISIBLE: View.GONE;
    }

    @Override
    protected Class<?> getOrderClass() {
        return OrderCoachActivity.class;
    }

    @Override
    protected void showEditPop(int pos) {
        coachDetail(pos);
    }

    @Override
    protected void onItemLongClick(int pos) {
        // Long presses are ignored in the pick-without-buttons mode.
        if(mActionType==ActionType_CHOOSE_NOBTN) return;
        coachDetail(pos);
    }

    @Override
    protected void onCateGoryChange(int checkId) {

        // follow maps to BOOK_TYPE_FRAME and free to BOOK_TYPE_MIX. Any other id maps to 0.
        int type = 0;
        if(checkId == R.id.follow){//跟着走
            type = Category.BOOK_TYPE_FRAME;
        }else if(checkId==R.id.free){//自由选
            type = Category.BOOK_TYPE_MIX;
        }

        // The tip is cleared before the early return, so it is reset even when the filter stays
        // the same.
        setTipText();

        // Pressing the button that is already selected, such as follow while mFilterType is
        // BOOK_TYPE_FRAME, skips the search.
        if(type==mFilterType){
            return;
        }

        mFilterType = type;
        searchBook();
    }

    private void coachBooks(int pos){
        B52BookListItem classItem = mMyAdapter.getItem(pos);

        Intent intent = new Intent(getContext(), B52CoachBooksActivity.class);
        intent.putExtra("action", ActionType_READ_COMMENT);
        intent.putExtra("classid", classItem.id);
        intent.putExtra("coach", classItem);
        intent.putExtra("title", classItem.name);

        //搜索的类别设置为不限
        intent.putExtra("filtertype", Category.BOOK_TYPE_ALL);
        startActivityForResult(intent, Constants.REQUESTCODE_COACHBOOK);
    }

    /**
     * Taps and long presses both land here. Manager mode is requested, and the result comes back
     * under REQUESTCODE_B52BOOKDETAIL.
     */
    private void coachDetail(int pos){
        B52BookListItem classItem = mMyAdapter.getItem(pos);

        Intent intent = new Intent(getContext(), BookDetailActivity.class);
        intent.putExtra("book", classItem);
        intent.putExtra("manager", true);
        startActivityForResult(intent, Constants.REQUESTCODE_B52BOOKDETAIL);

    }

    private void linkBoks(int pos){
        B52BookListItem classItem = mMyAdapter.getItem(pos);

        ArrayList<Integer> ids = StringUtils.parseStringBySignToIntList(classItem.books, ",");
        ArrayList<B52BookListItem> books = new ArrayList<>();
        for (int id : ids) {
            B52BookListItem fakeBook = new B52BookListItem();
            fakeBook.id = id;
            books.add(fakeBook);
        }

        Intent intent = new Intent(getContext(), B52BookListActivity.class);
        intent.putExtra("action", ActionType_CHOOSE_NOBTN);
        intent.putExtra("cancel", true);
        intent.putExtra("mult", true);
        intent.putExtra("linkclassid", classItem.id);
        intent.putExtra("books", books);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52BOOK);
    }

    @Override
    protected void setTipText() {
        mTypeTipView.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before data is read, so data is assumed non-null
        // for the handled request codes.
        if(resultCode!=RESULT_OK) return;

        if(requestCode== Constants.REQUESTCODE_FOR_B52BOOK){
            //选择书籍
            List<B52BookListItem> books = (List<B52BookListItem>) data.getSerializableExtra("books");
            // A missing "linkclassid" becomes 0.
            int cid = data.getIntExtra("linkclassid", 0);
            saveLinkBooks(books, cid, true);
        }else if(requestCode==Constants.REQUESTCODE_COACHBOOK){
            boolean changed = data.getBooleanExtra("change", false);
            // loadData(false) runs only when the opened screen reports "change" as true.
            if(changed) loadData(false);
        }else if(requestCode==Constants.REQUESTCODE_B52BOOKDETAIL){

            boolean changed = data.getBooleanExtra("change", false);
            if(changed) loadData(false);
        }
    }

    @Override
    protected int getOrderBtnVisible() {
        // Hidden in the pick-without-buttons mode, and otherwise shown only to boss members.
        if(mActionType==ActionType_CHOOSE_NOBTN) return View.GONE;
        return FuncUtil.isBossMember()? View.VISIBLE:View.GONE;
    }

    @Override
    public void setTitleText(String text) {
        ((TextView) findView(R.id.view_head_title)).setText(text);
    }

    @Override
    protected List<String> getFaceImageUrls(B52BookListItem classItem) {
        // The face images come from the image URLs held in the item's comment text.
        return FuncUtil.getImageUrlInfo(classItem.comment).urls;
    }

    @Override
    protected void setHeaderVisible() {
        int iniFilterType = getIniFilterType();
        // The header shows only when neither the initial filter type nor the current one is
        // BOOK_TYPE_ALL.
        mViewHeader.setVisibility((iniFilterType!=Category.BOOK_TYPE_ALL && mFilterType!=Category.BOOK_TYPE_ALL)? View.VISIBLE :View.GONE);
    }

    @Override
    protected int getItemRes() {
        return R.layout.item_b52_coachlist;
    }

    @Override
    protected int getMainViewRes() {
        return R.layout.activity_b52_coach;
    }

    @Override
    protected String getSearchHint() {
        return "输入读辅关键字";
    }

    @Override
    protected boolean getSearchViewVisible() {
        return false;
    }
}
