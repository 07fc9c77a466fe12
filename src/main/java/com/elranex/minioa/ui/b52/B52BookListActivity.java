/*
 * Shows a server-loaded list of B52 books, filtered by category tab, search key and selection.
 * Depending on the launch extras, it either opens each book's management screen or acts as a
 * picker that returns the chosen books to the caller. onCreate runs iniData, iniIntentData and
 * iniView, then loadData(true). loadData fills mBookList in a pool task, works out the
 * recommendation quota, and ends by calling searchBook, which rebuilds mShowBookList for
 * MyAdapter. mCheckBook holds the selection and is shared by showPop, searchBook, the row views
 * and the confirm button. Results from the edit, order, manage and coach screens arrive in
 * onActivityResult, which either patches mBookList in place or reloads it.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListData;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.MessageDialogPop;
import com.elranex.minioa.widget.Pop.RecommendBookPop;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.SearchPopWindow;
import com.elranex.minioa.widget.SearchView;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class B52BookListActivity extends BaseActivity2 {
    /**
     * Picker mode: tapping a row selects books and hands them back through setResult instead of
     * opening them, and iniIntentData forces the all-books filter.
     */
    public static int ActionType_CHOOSE_NOBTN = 2;
    /**
     * Default mode: both tap and long press open the book's management screen through readComment.
     */
    public static int ActionType_READ_COMMENT = 3;
    private Drawable drawableDown;
    private Drawable drawableUp;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Looked up by getMenuString; SparseIntArray.get returns 0 for a missing key, so such a type
     * gets no count suffix.
     */
    private SparseIntArray mBookCount;
    /**
     * Full list from the last successful load. searchBook filters it, and the save, delete and
     * edit-result paths patch it in place.
     */
    protected List<B52BookListItem> mBookList;
    protected RecommendBookPop mBookPop;
    /**
     * Current selection. contains, remove and indexOf on it go through B52BookListItem.equals.
     */
    private List<B52BookListItem> mCheckBook;
    protected TextView mEmptyView;
    protected ListView mListView;
    private ProgressBar mLoadingView;
    protected MyAdapter mMyAdapter;
    protected RadioGroup mRadioGroup;
    private SearchView mSearchView;
    /**
     * Filtered and reordered copy of mBookList that MyAdapter reads. Only searchBook rebuilds it,
     * so the positions passed to showPop, editBook, delBook and similar methods index this list,
     * not mBookList.
     */
    private List<B52BookListItem> mShowBookList;
    protected TextView mTypeTipView;
    protected View mViewHeader;
    protected boolean isChange = false;
    /**
     * When true, loadData sends the teamtemplateid parameter; the "template" extra can switch it
     * off.
     */
    private boolean isAddTeamTemplatePar = true;
    protected int mActionType = ActionType_READ_COMMENT;
    protected int mFilterType = Category.BOOK_TYPE_FOLLOW;
    /**
     * When true, tapping an already selected book deselects it. When false, the tap leaves it
     * selected and returns it again.
     */
    private boolean mCancelCheck = false;
    protected boolean mMultChoose = false;
    protected int mIsClass = 0;
    protected int mClassID = 0;
    /**
     * Recommendations still open to this user: the total allowed minus the books the user already
     * added (see getMyAddCount).
     */
    private int mCannAddBookCount = 0;
    /**
     * Total recommendations allowed by the read count, before subtracting the user's own books.
     */
    private int mCannAllAddBookCount = 0;
    protected String mSearchKey = "";
    private int mLifeWheelType = 0;
    /**
     * DbHelper key under which the id of the last single pick is stored; loadData(true) reads it
     * back to scroll there.
     */
    protected String KEY_SAVE_LAST = "b52savelastbookid";
    /**
     * One-shot id of the book to scroll to; getScrollBookId clears it when it is read.
     */
    private int mScrollBookId = 0;
    private int mMyB52ReadCount = 0;

    /**
     * Binds layout views to fields. iniView calls it before iniListView, which needs mListView to
     * attach the adapter.
     */
    protected void assignViews() {
        this.mListView = (ListView) findViewById(R.id.mListView);
        this.mLoadingView = (ProgressBar) findViewById(R.id.mLoadingView);
        this.mEmptyView = (TextView) findViewById(R.id.mEmptyView);
        this.mRadioGroup = (RadioGroup) findView(R.id.filter);
        this.mViewHeader = findView(R.id.header);
        this.mTypeTipView = (TextView) findView(R.id.typetip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getMainViewRes());
        iniData();
        iniIntentData();
        iniView();
        loadData(true);
    }

    /**
     * Resets fields to the same values as their initialisers, so subclasses that override this set
     * their own defaults before iniIntentData applies the extras.
     */
    protected void iniData() {
        this.KEY_SAVE_LAST = "b52savelastbookid";
        this.mActionType = ActionType_READ_COMMENT;
        this.mFilterType = Category.BOOK_TYPE_FOLLOW;
        this.mCancelCheck = false;
        this.mMultChoose = false;
        this.isAddTeamTemplatePar = true;
        this.mIsClass = 0;
        this.mClassID = 0;
    }

    /**
     * The single "book" extra and the "books" list are both merged into mCheckBook, so either
     * pre-selects rows.
     */
    protected void iniIntentData() {
        this.mCheckBook = new ArrayList<>();
        this.isAddTeamTemplatePar = getIntent().getBooleanExtra("template", true);
        B52BookListItem book = (B52BookListItem) getIntent().getSerializableExtra("book");
        ArrayList<B52BookListItem> books = (ArrayList) getIntent().getSerializableExtra("books");
        if (book != null) {
            this.mCheckBook.add(book);
        }
        if (books != null) {
            this.mCheckBook.addAll(books);
        }
        // With no "filtertype" extra, the value from iniData is kept.
        this.mFilterType = getIntent().getIntExtra("filtertype", this.mFilterType);
        this.mActionType = getIntent().getIntExtra("action", ActionType_READ_COMMENT);
        this.mCancelCheck = getIntent().getBooleanExtra("cancel", false);
        this.mClassID = getIntent().getIntExtra("classid", 0);
        this.mMultChoose = getIntent().getBooleanExtra("mult", false);
        this.mScrollBookId = getIntent().getIntExtra("scrollid", 0);
        // Writing ALL back into the intent matters because getIniFilterType rereads the extra.
        // Later checks then hide the tab header and allow the search view.
        if (this.mActionType == ActionType_CHOOSE_NOBTN) {
            this.mFilterType = Category.BOOK_TYPE_ALL;
            getIntent().putExtra("filtertype", this.mFilterType);
        }
    }

    /**
     * A non-empty "title" extra wins; otherwise the title depends on picker mode. setTitleCount
     * later appends the row count to whatever this returns.
     */
    protected String getTitleStr() {
        String title = getIntent().getStringExtra("title");
        if (!StringUtils.IsNullOrEmpty(title)) {
            return title;
        }
        return this.mActionType == ActionType_CHOOSE_NOBTN ? "选择书单" : "B52推荐书单";
    }

    protected void iniListView() {
        this.mMyAdapter = new MyAdapter();
        this.mListView.setAdapter(this.mMyAdapter);
        this.mListView.setOnItemClickListener((parent, view, position, id) -> {
            // ListView positions include header rows. Subtracting the header count gives the
            // adapter position, and a negative result means a header was tapped.
            int newPos = position - mListView.getHeaderViewsCount();
            if (newPos >= 0) {
                B52BookListActivity.this.showPop(newPos);
            }
        });
        this.mListView.setOnItemLongClickListener((adapterView, view, position, id) -> {
            int newPos = position - mListView.getHeaderViewsCount();
            if (newPos >= 0) {
                B52BookListActivity.this.onItemLongClick(newPos);
            }
            // Returning true consumes the long press, so the item click listener does not fire for
            // the same gesture.
            return true;
        });
    }

    protected void iniView() {
        setTitleText(getTitleStr());
        assignViews();
        iniSearchView();
        iniListView();
        this.imageLoader = UIHelper.getImageLoader();
        this.imageOptions = UIHelper.getDisplayImageOptions(R.drawable.transparent_img);
        // The listener also fires when setFilterType checks a button in code. onCateGoryChange
        // only re-filters when the category really changes.
        this.mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            B52BookListActivity.this.onCateGoryChange(checkedId);
        });
        TextView sortTxt = getOrderMenu();
        sortTxt.setText("排序");
        sortTxt.setOnClickListener(view -> {
            B52BookListActivity.this.orderBook();
        });
        TextView txt = getSaveMenu();
        txt.setText("确定");
        // The confirm button returns the whole selection and echoes the caller's linkclassid and
        // bookid extras, so the caller can tell which request this answers.
        txt.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("books", (Serializable) B52BookListActivity.this.mCheckBook);
            intent.putExtra("linkclassid", B52BookListActivity.this.getIntent().getIntExtra("linkclassid", 0));
            intent.putExtra("bookid", B52BookListActivity.this.getIntent().getIntExtra("bookid", 0));
            B52BookListActivity.this.setResult(RESULT_OK, intent);
            B52BookListActivity.this.finish();
        });
        findView(R.id.addbtn).setOnClickListener(view -> {
            B52BookListActivity.this.addBook();
        });
        this.drawableUp = getResources().getDrawable(R.drawable.ico_arrow_up_white);
        this.drawableDown = getResources().getDrawable(R.drawable.ico_arrow_down_white);
        setArrow(true);
    }

    /**
     * Sends the full unfiltered list and the current filter type. The REQUESTCODE_FOR_ORDER result
     * makes onActivityResult reload from the server.
     */
    protected void orderBook() {
        Intent d = new Intent(getContext(), getOrderClass());
        d.putExtra("list", (Serializable) this.mBookList);
        d.putExtra("api", "b52/orderbooks");
        d.putExtra("title", "书单排序");
        d.putExtra("filtertype", this.mFilterType);
        startActivityForResult(d, Constants.REQUESTCODE_FOR_ORDER);
    }

    /**
     * The search view is inserted into contentlayout at getSearchViewIndex and starts hidden until
     * setViewVisible decides. Its callback stores the key and only re-filters locally, with no
     * request.
     */
    protected void iniSearchView() {
        LinearLayout root = (LinearLayout) findView(R.id.contentlayout);
        this.mSearchView = new SearchView(this);
        this.mSearchView.setVisivble(View.GONE);
        root.addView(this.mSearchView.getView(), getSearchViewIndex());
        this.mSearchView.setHint(getSearchHint());
        this.mSearchView.setOnSearch(new SearchPopWindow.OnSearch() {
            @Override
            public void search(String key) {
                B52BookListActivity.this.mSearchKey = key;
                B52BookListActivity.this.searchBook();
            }
        });
    }

    protected void setSearchViewVisible() {
        boolean isVisible = getSearchViewVisible();
        this.mSearchView.setVisivble(isVisible ? View.VISIBLE : View.GONE);
    }

    protected boolean getSearchViewVisible() {
        // The search box appears only in picker mode when the initial filter, as rewritten by
        // iniIntentData, is ALL.
        return this.mActionType == ActionType_CHOOSE_NOBTN && getIniFilterType() == Category.BOOK_TYPE_ALL;
    }

    protected void onItemLongClick(int position) {
        // Long press does nothing in picker mode.
        if (this.mActionType == ActionType_CHOOSE_NOBTN) {
            return;
        }
        showEditPop(position);
    }

    protected Class<?> getOrderClass() {
        return OrderBookActivity.class;
    }

    /**
     * Super admins skip the quota dialog. Others always see the dialog, and it only continues to
     * onAddBook when books remain. Example: 75 books read and 1 book of their own gives a total of
     * 3, remaining 2 and countAdd 1.
     */
    protected void addBook() {
        if (FuncUtil.isB52SuperAdmin()) {
            onAddBook();
            return;
        }
        int countCanAdd = this.mCannAllAddBookCount;
        // Books already recommended = total allowed minus remaining; with 3 and 2 that is 1.
        int countAdd = countCanAdd - this.mCannAddBookCount;
        String tipText = "";
        int mHasAddStart = -1;
        int mCanAddStart = -1;
        // With no quota, only the read count is highlighted, because both offsets stay at -1.
        if (countCanAdd <= 0) {
            tipText = "阅读52本书以后，每阅读10本可推荐1本；\n您阅读了" + this.mMyB52ReadCount + "本书，暂时不能推荐！";
        } else {
            tipText = "阅读52本书以后，每阅读10本可推荐1本；\n您阅读了" + this.mMyB52ReadCount + "本书，能推荐" + this.mCannAllAddBookCount + "本";
            // Start of the allowed count = prefix length + digits of the read count + length of
            // the middle text. With 75 read, that is the prefix length + 2 + the middle text
            // length.
            mCanAddStart = ("阅读52本书以后，每阅读10本可推荐1本；\n您阅读了".length() + String.valueOf(this.mMyB52ReadCount).length()) + "本书，能推荐".length();
            if (countAdd >= 0) {
                tipText = tipText + "，已经推荐" + countAdd + "本；";
                // Start of the recommended count = start of the allowed count + its digit count +
                // length of the text in between.
                mHasAddStart = mCanAddStart + String.valueOf(this.mCannAllAddBookCount).length() + "本，已经推荐".length();
            } else {
                tipText = tipText + "；";
            }
        }
        // highlight the read count, the allowed count and the already recommended count
        SpannableString str = new SpannableString(tipText);
        // The first span colours the read count, whose digits
        // start right after the fixed prefix.
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#55b342")), "阅读52本书以后，每阅读10本可推荐1本；\n您阅读了".length(), "阅读52本书以后，每阅读10本可推荐1本；\n您阅读了".length() + String.valueOf(this.mMyB52ReadCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (mCanAddStart > -1) {
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#55b342")), mCanAddStart, mCanAddStart + String.valueOf(this.mCannAllAddBookCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (mHasAddStart > -1) {
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#55b342")), mHasAddStart, mHasAddStart + String.valueOf(countAdd).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The dialog is shown either way, but confirming only opens the editor when books remain,
        // and the icon differs between the two cases.
        boolean canAdd = this.mCannAddBookCount > 0;
        MessageDialogPop pop = new MessageDialogPop(getContext());
        pop.setTouchClosePop(false);
        pop.setSingleBtnModel();
        pop.setTitleText("提示");
        pop.setTipText(str);
        pop.setConfirmText("知道了");
        pop.setOnConfirmListener(view -> {
            if (canAdd) {
                onAddBook();
            }
        });
        pop.setIcon(canAdd ? R.drawable.waring_b : R.drawable.waring_r);
        pop.show();
    }

    private void onAddBook() {
        Intent addIntent = new Intent(getContext(), EditBookActivity.class);
        addIntent.putExtra("PostTransmitModel", new PostTransmitModel());
        // Super admins add into the category of the current tab. Everyone else, and admins on the
        // ALL filter, add as a free book.
        addIntent.putExtra("category", (FuncUtil.isB52SuperAdmin() && this.mFilterType != Category.BOOK_TYPE_ALL) ? this.mFilterType : Category.BOOK_TYPE_FREE);
        addIntent.putExtra("classid", this.mClassID);
        addIntent.putExtra("canadd", FuncUtil.isB52SuperAdmin() || this.mCannAddBookCount > 0);
        // Passes the full loaded list to the editor. The result comes back under
        // REQUESTCODE_EDITBOOK, where the new book is merged into mBookList.
        addIntent.putExtra("allbook", (Serializable) this.mBookList);
        startActivityForResult(addIntent, Constants.REQUESTCODE_EDITBOOK);
    }

    /**
     * The tip text follows the checked tab; any other id clears it.
     */
    protected void setTipText() {
        String text = "";
        int id = this.mRadioGroup.getCheckedRadioButtonId();
        if (id == R.id.follow) {
            text = "初次接触B52同学请阅读“跟团行”,这些书和作业、沙龙共同构成一套精心设计的体系,支持你在突破读书的同时也突破自己的人生";
        } else if (id == R.id.free) {
            text = "仅读完52本同学可推荐";
        }
        this.mTypeTipView.setText(text);
    }

    /**
     * Checks run in order: a class filter hides the button, then any mode other than read-comment,
     * then admins always see it, and finally other users see it only on the free tab.
     */
    protected int getAddBtnVisible() {
        if (this.mClassID > 0) {
            return View.GONE;
        }
        if (this.mActionType != ActionType_READ_COMMENT) {
            return View.GONE;
        }
        if (FuncUtil.isB52SuperAdmin()) {
            return View.VISIBLE;
        }
        return this.mFilterType == Category.BOOK_TYPE_FREE ? View.VISIBLE : View.GONE;
    }

    /**
     * Menu rows are the "all" entry and then six life-wheel types in a fixed order. The clicked
     * row's position is stored in mLifeWheelType before re-filtering.
     */
    private void showSearchPop() {
        ArrayList<SpannableString> list = new ArrayList<>();
        list.add(getMenuString(0));
        list.add(getMenuString(PersonWheelTypeEnum.Health.GetValue()));
        list.add(getMenuString(PersonWheelTypeEnum.Culture.GetValue()));
        list.add(getMenuString(PersonWheelTypeEnum.Education.GetValue()));
        list.add(getMenuString(PersonWheelTypeEnum.Spirit.GetValue()));
        list.add(getMenuString(PersonWheelTypeEnum.Career.GetValue()));
        list.add(getMenuString(PersonWheelTypeEnum.Family.GetValue()));
        WGPopMenu menu = new WGPopMenu(this.mContext, 1, 1, false);
        menu.setItemViewRes(R.layout.item_popmenu_1);
        menu.setIsAddBgMask(true);
        menu.setSpanResource(list);
        int padding = DensityUtil.dip2px(this.mContext, 5.0f);
        menu.setPadding(padding, 0, padding, 0);
        menu.setOnItemClickListener((view, position) -> {
            menu.dismiss();
            this.mLifeWheelType = position;
            searchBook();
        });
        // Centres a 150dp menu under the title. For example, a 450px menu under a 300px title
        // gives an x offset of -(450-300)/2 = -75.
        menu.setPopXYOffset(0 - ((DensityUtil.dip2px(getContext(), 150.0f) - this.mTitleBarView.getTitleView().getWidth()) / 2), 0);
        menu.show(this.mTitleBarView.getTitleView());
        menu.setOnDismissListener(() -> {
            B52BookListActivity.this.setArrow(true);
        });
        setArrow(false);
    }

    /**
     * Type 0 is the "all" entry and other types use the enum name. A count above zero appends
     * "(n)" in grey at 12dp, and the selected type colours only the label part.
     */
    private SpannableString getMenuString(int type) {
        int count = this.mBookCount.get(type);
        String text = "全部";
        if (type > 0) {
            text = PersonWheelTypeEnum.getName(type);
        }
        String showText = text;
        if (count > 0) {
            showText = showText + "(" + count + ")";
        }
        SpannableString str = new SpannableString(showText);
        // Example: a 6-character label with count 4 becomes a 9-character string. The label span
        // covers 0..6 and the grey and size spans cover 6..9.
        if (type == this.mLifeWheelType) {
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#55b342")), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (count > 0) {
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#aaaaaa")), text.length(), showText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            str.setSpan(new AbsoluteSizeSpan(12, true), text.length(), showText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    /**
     * pos indexes the filtered list. The edit model flag and the book go to the editor, whose
     * result is merged in the REQUESTCODE_EDITBOOK branch.
     */
    protected void editBook(int pos) {
        B52BookListItem book = this.mMyAdapter.getItem(pos);
        Intent edit = new Intent(getContext(), EditBookActivity.class);
        PostTransmitModel par = new PostTransmitModel();
        par.isEdit = true;
        edit.putExtra("PostTransmitModel", par);
        edit.putExtra("category", book.category);
        edit.putExtra("book", book);
        startActivityForResult(edit, Constants.REQUESTCODE_EDITBOOK);
    }

    /**
     * True when the picker was opened to link books to a class, which the caller signals with a
     * positive "linkclassid".
     */
    private boolean isCoachLinkBook() {
        return getIntent().getIntExtra("linkclassid", 0) > 0 && this.mActionType == ActionType_CHOOSE_NOBTN;
    }

    /**
     * The book is added only when the user confirms. The tip names the class the book is currently
     * linked to, since linking moves it from that class.
     */
    private void confirmCheck(int pos) {
        B52BookListItem book = this.mMyAdapter.getItem(pos);
        PopStyleDialog mPopStyleDialog = new PopStyleDialog(getContext());
        mPopStyleDialog.addItemView("确定关联", view -> {
            mCheckBook.add(book);
            mMyAdapter.notifyDataSetChanged();
        });
        mPopStyleDialog.setTipTitle("此操作将取消读辅[" + book.classname + "]与此书的关联。\n确定继续关联？");
        mPopStyleDialog.show();
    }

    /**
     * Outside read-comment mode, this toggles the selection and, in single-choose mode, finishes
     * right away. Example: single choose, an unselected book and no linkclassid adds the book and
     * returns it as "book".
     */
    protected void showPop(int pos) {
        if (this.mActionType == ActionType_READ_COMMENT) {
            showEditPop(pos);
            return;
        }
        B52BookListItem book = this.mMyAdapter.getItem(pos);
        boolean isAdd = true;
        if (this.mCheckBook.contains(book)) {
            if (this.mCancelCheck) {
                this.mCheckBook.remove(book);
                isAdd = false;
            }
        } else {
            int linkclassid = getIntent().getIntExtra("linkclassid", 0);
            // A book is added directly unless this picker links to a class and the book already
            // belongs to a different positive class. That case goes through confirmCheck and
            // returns early without finishing.
            if (!isCoachLinkBook() || book.classid <= 0 || book.classid == linkclassid) {
                this.mCheckBook.add(book);
            } else {
                confirmCheck(pos);
                return;
            }
        }
        // Remembers a super admin's single pick so the next autoset load can scroll to it.
        if (FuncUtil.isB52SuperAdmin() && isAdd && !this.mMultChoose) {
            DbHelper.setValue(getContext(), this.KEY_SAVE_LAST, String.valueOf(book.getID()));
        }
        this.mMyAdapter.notifyDataSetChanged();
        // Multi-choose stays open; the confirm button returns the selection later.
        if (this.mMultChoose) {
            return;
        }
        Intent intent = new Intent();
        // A null "book" tells the caller the tap deselected the book.
        intent.putExtra("book", isAdd ? book : null);
        intent.putExtra("linkclassid", getIntent().getIntExtra("linkclassid", 0));
        intent.putExtra("bookid", getIntent().getIntExtra("bookid", 0));
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void showEditPop(int pos) {
        readComment(pos);
    }

    /**
     * Opens the coach screen as a single, cancelable picker with the book's current class
     * pre-selected. The +100 request code separates this result from other coach requests, and
     * onActivityResult turns the result into a saveLinkBooks call.
     */
    protected void linkCoach(int pos) {
        B52BookListItem book = this.mMyAdapter.getItem(pos);
        Intent intent = new Intent(getContext(), B52CoachActivity.class);
        intent.putExtra("action", ActionType_CHOOSE_NOBTN);
        intent.putExtra("cancel", true);
        intent.putExtra("mult", false);
        intent.putExtra("bookid", book.id);
        intent.putExtra("book", new B52BookListItem(book.classid));
        intent.putExtra("title", "关联读辅");
        intent.putExtra("filtertype", Category.BOOK_TYPE_ALL);
        startActivityForResult(intent, Constants.REQUESTCODE_COACHBOOK + 100);
    }

    private void onBookDetail(int pos) {
        Intent intent = new Intent(getContext(), BookDetailActivity.class);
        intent.putExtra("book", this.mMyAdapter.getItem(pos));
        startActivity(intent);
    }

    protected void readComment(int pos) {
        readComment(this.mMyAdapter.getItem(pos));
    }

    /**
     * The management screen's result carries a "change" flag, and the list reloads only when that
     * flag is set.
     */
    protected void readComment(B52BookListItem book) {
        Intent mIntent = new Intent(getContext(), ManagerBookActivity.class);
        mIntent.putExtra("book", book);
        mIntent.putExtra("title", book.getTitle());
        startActivityForResult(mIntent, Constants.REQUESTCODE_MANAGERBOOK);
    }

    /**
     * pos is resolved against the filtered list when the request is built. On success, that same
     * item is removed from mBookList before the list is refreshed.
     */
    protected void delBook(int pos) {
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams req = new RequestParams();
                req.add("id", B52BookListActivity.this.mMyAdapter.getItem(pos).id);
                req.add("pid", B52BookListActivity.this.mMyAdapter.getItem(pos).pid);
                NetDataBaseEntity bookItem = MiniOAAPI.startRequest("b52/delbook", req, NetDataBaseEntity.class);
                OAHttpTaskParam oAHttpTaskParam = OAHttpTaskParam.get(bookItem);
                if (oAHttpTaskParam.isSuc()) {
                    B52BookListItem book = B52BookListActivity.this.mMyAdapter.getItem(pos);
                    B52BookListActivity.this.mBookList.remove(book);
                }
                return oAHttpTaskParam;
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(B52BookListActivity.this.getContext(), "正在删除...");
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam data = (OAHttpTaskParam) obj;
                if (data.isSuc()) {
                    UIHelper.ToastMessage(B52BookListActivity.this.getContext(), "删除成功");
                    B52BookListActivity.this.searchBook();
                    // A non-admin deleting on the book page gets one recommendation slot back.
                    if (!FuncUtil.isB52SuperAdmin() && B52BookListActivity.this.isBookPage()) {
                        B52BookListActivity.this.mCannAddBookCount++;
                        return;
                    }
                    return;
                }
                UIHelper.ToastMessage(B52BookListActivity.this.getContext(), data.error);
            }
        }.execPool();
    }

    /**
     * Any mIsClass other than 0 counts as class mode.
     */
    private boolean isBookPage() {
        return this.mIsClass == 0;
    }

    /**
     * id 0 creates a book and any other id updates one. The request also carries the class mode
     * and the class id.
     */
    protected void saveBook(final String bookStr, final String author, final int id, final String image, final String bookcomment, final int lifeWheel, final int category) {
        new OAHttpTaskPool() {
            B52BookListItem book;

            @Override
            public OAHttpTaskParam run() {
                String images = image;
                // A URL starting with "http" is already uploaded and is stripped of the cloud
                // prefix to a relative path. Anything else is treated as a local file and uploaded
                // first.
                if (images.startsWith("http")) {
                    images = images.replace(FuncUtil.getImageYunPath(), "");
                } else {
                    images = FuncUtil.uploadImage(B52BookListActivity.this.getContext(), images);
                }
                RequestParams req = new RequestParams();
                req.add("id", id);
                req.add("name", bookStr);
                req.add("author", author);
                req.add("images", images);
                req.add("category", category);
                req.add("comment", bookcomment);
                req.add("lifewheel_type", lifeWheel);
                req.add("isclass", B52BookListActivity.this.mIsClass);
                req.add("classid", B52BookListActivity.this.mClassID);
                book = MiniOAAPI.startRequest("b52/addbook", req, B52BookListItem.class);
                OAHttpTaskParam data = OAHttpTaskParam.get(book);
                if (data.isSuc()) {
                    if (id == 0) {
                        B52BookListActivity.this.mBookList.add(book);
                    } else {
                        // An update replaces the item at the matching position; if no match is
                        // found, mBookList is left unchanged.
                        int pos = B52BookListActivity.this.mBookList.indexOf(new B52BookListItem(id));
                        if (pos != -1) {
                            B52BookListActivity.this.mBookList.set(pos, book);
                        }
                    }
                }
                return data;
            }

            @Override
            protected void onPreExecute() {
                B52BookListActivity.this.showLoading();
                UIHelper.ToastMessage(B52BookListActivity.this, "正在保存...");
            }

            @Override
            protected void onPostExecute(Object obj) {
                B52BookListActivity.this.hideLoading();
                OAHttpTaskParam data = (OAHttpTaskParam) obj;
                if (data.isSuc()) {
                    B52BookListActivity.this.searchBook();
                    // After a create, the list scrolls to the last adapter row.
                    if (id == 0) {
                        B52BookListActivity.this.mListView.setSelection(B52BookListActivity.this.mMyAdapter.getCount() - 1);
                    }
                    UIHelper.ToastMessage(B52BookListActivity.this.getContext(), "保存成功");
                    return;
                }
                UIHelper.ToastMessage(B52BookListActivity.this, data.error);
            }
        }.execPool();
    }

    protected void setTitleCount() {
        String title = getTitleStr();
        // Example: with 12 rows shown the title reads "title(12)"; with none it is the bare title.
        setTitleText(title + ((this.mMyAdapter.getCount() == 0) ? "" : "(" + this.mMyAdapter.getCount() + ")"));
    }

    /**
     * Read-and-clear, so only the next searchBook call scrolls to this id.
     */
    protected int getScrollBookId() {
        int bookid = this.mScrollBookId;
        this.mScrollBookId = 0;
        return bookid;
    }

    /**
     * autoset is true only for the first load. It restores the selection or scroll target, picks
     * the tab and fetches the read count, while reloads pass false and skip all of that.
     */
    protected void loadData(final boolean autoset) {
        new OAHttpTaskPool() {
            B52BookListData data;

            private int getReadCount() {
                RequestParams params = new RequestParams();
                params.add("todoid", B52BookListActivity.this.getUsersInfoUtil().getUserInfo().todoid);
                params.add("date", DateUtil.toShortDateString(new Date()));
                params.add("getdays", 1);
                params.add("uid", B52BookListActivity.this.getUsersInfoUtil().getUserInfo().uid);
                String str = MiniOAAPI.startRequestString("fmitodo/gettodo", params);
                if (StringUtils.IsNullOrEmpty(str)) {
                    return 0;
                }
                FmiToDoListItem danData = JSON.parseObject(str, FmiToDoListItem.class);
                if (OAHttpTaskParam.get(danData).code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    return danData.commentcount;
                }
                return 0;
            }

            // one recommendation for every 10 books read, starting from the 52nd
            private void getMyAddCount(int readCount) {
                B52BookListActivity.this.mCannAddBookCount = 0;
                B52BookListActivity.this.mCannAllAddBookCount = 0;
                // Example: 75 read gives (75-42)/10 = 3 and 52 read gives 1, so the 52nd book
                // earns the first recommendation.
                B52BookListActivity.this.mCannAllAddBookCount = (readCount - 42) / 10;
                if (ListUtils.getSize(B52BookListActivity.this.mBookList) == 0) {
                    return;
                }
                if (B52BookListActivity.this.mCannAllAddBookCount <= 0) {
                    B52BookListActivity.this.mCannAllAddBookCount = 0;
                    return;
                }
                // Counts the loaded books added by the current user; remaining = total minus that
                // count. With a total of 3 and 1 own book, 2 remain.
                int myAdd = 0;
                int uid = B52BookListActivity.this.getUsersInfoUtil().getUserInfo().uid;
                for (B52BookListItem item : B52BookListActivity.this.mBookList) {
                    if (item.userid == uid) {
                        myAdd++;
                    }
                }
                B52BookListActivity.this.mCannAddBookCount = B52BookListActivity.this.mCannAllAddBookCount - myAdd;
            }

            @Override
            public OAHttpTaskParam run() {
                int lastid = 0;
                // The saved last pick is only used for an autoset single-choose picker.
                if (autoset && !B52BookListActivity.this.mMultChoose && B52BookListActivity.this.mActionType == B52BookListActivity.ActionType_CHOOSE_NOBTN) {
                    lastid = Integer.parseInt(DbHelper.getValue(B52BookListActivity.this.getContext(), B52BookListActivity.this.KEY_SAVE_LAST, "0"));
                }
                String api = B52BookListActivity.this.getLoadBookApi();
                RequestParams req = new RequestParams();
                req.add("isclass", B52BookListActivity.this.mIsClass);
                req.add("classid", B52BookListActivity.this.mClassID);
                if (B52BookListActivity.this.isAddTeamTemplatePar) {
                    req.add("teamtemplateid", FuncUtil.getCurrentTeamTemplateInB52());
                }
                data = MiniOAAPI.startRequest(api, req, B52BookListData.class);
                OAHttpTaskParam retParam = OAHttpTaskParam.get(data);
                if (retParam.isSuc()) {
                    B52BookListActivity.this.mBookList = data.list;
                    B52BookListItem tmpBook = new B52BookListItem();
                    // Target priority: the first pre-selected book when not multi-choosing, then
                    // the "scrollid" extra, then the saved last pick.
                    if (!B52BookListActivity.this.mMultChoose && ListUtils.getSize(B52BookListActivity.this.mCheckBook) > 0) {
                        tmpBook.id = B52BookListActivity.this.mCheckBook.get(0).getID();
                    } else if (autoset && B52BookListActivity.this.mScrollBookId > 0) {
                        tmpBook.id = B52BookListActivity.this.mScrollBookId;
                    } else {
                        tmpBook.id = lastid;
                    }
                    if (autoset && B52BookListActivity.this.mBookList != null) {
                        int index = B52BookListActivity.this.mBookList.indexOf(tmpBook);
                        if (index >= 0) {
                            // When the initial filter is not ALL, the tab switches to the target's
                            // category so the target is visible after filtering.
                            if (B52BookListActivity.this.getIniFilterType() != Category.BOOK_TYPE_ALL) {
                                B52BookListActivity.this.mFilterType = B52BookListActivity.this.mBookList.get(index).category;
                            }
                            // Only when a saved pick exists does the matched book become the
                            // scroll target.
                            if (lastid > 0) {
                                B52BookListActivity.this.mScrollBookId = B52BookListActivity.this.mBookList.get(index).getID();
                            }
                        }
                    }
                }
                // The read count and quota are fetched on the first load even if the list request
                // failed.
                if (autoset) {
                    B52BookListActivity.this.mMyB52ReadCount = getReadCount();
                    getMyAddCount(B52BookListActivity.this.mMyB52ReadCount);
                }
                return retParam;
            }

            @Override
            protected void onPreExecute() {
                B52BookListActivity.this.mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object obj) {
                B52BookListActivity.this.mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam retParam = (OAHttpTaskParam) obj;
                if (retParam.isSuc()) {
                    // Visibility is set only after the first load, because it depends on the
                    // filter type that the load may have changed.
                    if (autoset) {
                        B52BookListActivity.this.setViewVisible();
                    }
                } else {
                    UIHelper.ToastMessage(B52BookListActivity.this, retParam.error);
                }
                // Runs even on failure, so the list and empty view match whatever mBookList
                // currently holds.
                B52BookListActivity.this.searchBook();
            }
        }.execPool();
    }

    private void setAddBtnVisible() {
        int visible = getAddBtnVisible();
        findView(R.id.addbtn).setVisibility(visible);
    }

    /**
     * setFilterType may check a radio button and so run onCateGoryChange; setTipText then matches
     * the tip to the final tab.
     */
    protected void setViewVisible() {
        getOrderMenu().setVisibility(getOrderBtnVisible());
        getSaveMenu().setVisibility(getSaveBtnVisible());
        setAddBtnVisible();
        setSearchViewVisible();
        setHeaderVisible();
        setFilterType(this.mFilterType);
        setTipText();
    }

    protected TextView getOrderMenu() {
        return getTitleBar().getRightText2View();
    }

    protected TextView getSaveMenu() {
        return getTitleBar().getRightTextView();
    }

    /**
     * Reads the "filtertype" extra, which iniIntentData may have rewritten to ALL. It falls back
     * to the current filter only when the extra is absent.
     */
    protected int getIniFilterType() {
        return getIntent().getIntExtra("filtertype", this.mFilterType);
    }

    protected void setHeaderVisible() {
        int filterType = getIniFilterType();
        // The tab header is hidden when either the initial or the current filter is ALL.
        this.mViewHeader.setVisibility((filterType == Category.BOOK_TYPE_ALL || this.mFilterType == Category.BOOK_TYPE_ALL) ? View.GONE : View.VISIBLE);
    }

    private void setFilterType(int mFilterType) {
        this.mFilterType = mFilterType;
        // FOLLOW and FRAME both map to the follow tab, and FREE and MIX to the free tab; other
        // types check nothing. If the check changes, onCateGoryChange maps the tab back to FOLLOW
        // or FREE.
        if (mFilterType == Category.BOOK_TYPE_FOLLOW || mFilterType == Category.BOOK_TYPE_FRAME) {
            RadioButton follow = (RadioButton) this.mRadioGroup.findViewById(R.id.follow);
            follow.setChecked(true);
        } else if (mFilterType == Category.BOOK_TYPE_FREE || mFilterType == Category.BOOK_TYPE_MIX) {
            RadioButton free = (RadioButton) this.mRadioGroup.findViewById(R.id.free);
            free.setChecked(true);
        }
    }

    protected void onCateGoryChange(int checkedId) {
        // Reads the group's current check rather than the argument. Ids other than the two tabs
        // give category 0.
        int checkedId2 = this.mRadioGroup.getCheckedRadioButtonId();
        int categoryTmp = 0;
        if (checkedId2 == R.id.follow) {
            categoryTmp = Category.BOOK_TYPE_FOLLOW;
        } else if (checkedId2 == R.id.free) {
            categoryTmp = Category.BOOK_TYPE_FREE;
        }
        setTipText();
        // The list is re-filtered locally only when the category actually changes, so a repeated
        // check causes no extra work.
        if (categoryTmp != this.mFilterType) {
            this.mFilterType = categoryTmp;
            setAddBtnVisible();
            searchBook();
        }
    }

    protected int getOrderBtnVisible() {
        // A class filter hides sorting. Otherwise only super admins see it, on the book page, in
        // read-comment mode.
        if (this.mClassID > 0) {
            return View.GONE;
        }
        boolean visible = FuncUtil.isB52SuperAdmin() && this.mIsClass == 0 && this.mActionType == ActionType_READ_COMMENT;
        return visible ? View.VISIBLE : View.GONE;
    }

    protected int getSaveBtnVisible() {
        // The confirm button is shown only when picking several books.
        boolean visible = this.mActionType == ActionType_CHOOSE_NOBTN && this.mMultChoose;
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * Keeps books that match the tab (or any book under ALL) and whose name contains the key.
     * Example: [A free, B free and checked, C follow] on FREE in multi-choose gives [B, A].
     */
    protected void searchBook() {
        int checkPos = 0;
        int selectPos = -1;
        // Taking the id here consumes it, so later refreshes do not jump back to it.
        int checkId = getScrollBookId();
        List<B52BookListItem> tmpList = new ArrayList<>();
        if (this.mBookList != null) {
            for (B52BookListItem item : this.mBookList) {
                if (item.category == this.mFilterType || Category.BOOK_TYPE_ALL == this.mFilterType) {
                    if (StringUtils.IsNullOrEmpty(this.mSearchKey) || item.name.contains(this.mSearchKey)) {
                        // in multi choose mode the checked books are listed first
                        if (!this.mMultChoose || ListUtils.getSize(this.mCheckBook) <= 0 || !this.mCheckBook.contains(item)) {
                            tmpList.add(item);
                        } else {
                            tmpList.add(checkPos, item);
                            checkPos++;
                        }
                        if (item.getID() == checkId) {
                            selectPos = tmpList.size() - 1;
                        }
                    }
                }
            }
        }
        this.mShowBookList = tmpList;
        this.mMyAdapter.notifyDataSetChanged();
        this.mEmptyView.setVisibility((this.mMyAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);
        if (selectPos >= 0) {
            // setSelection uses ListView positions, so the header count is added back.
            this.mListView.setSelection(selectPos + this.mListView.getHeaderViewsCount());
        }
    }

    /**
     * Only updates the label while the confirm button shows; for example, three picks show the
     * label with "(3)".
     */
    private void setChooseCount() {
        if (getSaveBtnVisible() != View.VISIBLE) {
            return;
        }
        int count = ListUtils.getSize(this.mCheckBook);
        this.getTitleBar().getRightTextView().setText("确定" + (count == 0 ? "" : "(" + count + ")"));
    }

    /**
     * Reuses the row holder stored as the view tag by the Holder constructor. Every field is reset
     * on each call, since recycled rows keep their previous values.
     */
    protected View getBookChildView(View convertView, B52BookListItem book) {
        final Holder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), getItemRes(), null);
            holder = new Holder(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }
        String url = "";
        book.author = "";
        // Example: a 4-character name with readcount 15 becomes "name(15)", and the grey 12dp
        // spans cover 4..8; a readcount of 0 adds nothing.
        String contentShow = book.name + (book.readcount == 0 ? "" : "(" + book.readcount + ")");
        SpannableString str = new SpannableString(contentShow);
        str.setSpan(new ForegroundColorSpan(Color.GRAY), book.name.length(), contentShow.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new AbsoluteSizeSpan(12, true), book.name.length(), contentShow.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.book.setText(str);
        holder.author.setText(book.author);
        // Image tags are replaced with spaces and newlines are removed, giving single-line comment
        // text.
        String comment = UIHelper.filterImageTag(book.comment, " ");
        holder.comment.setText(comment.replaceAll("\n", ""));
        final List<String> list = getFaceImageUrls(book);
        int size = ListUtils.getSize(list);
        boolean has = size > 0;
        if (has) {
            url = list.get(0);
            // Opens the image viewer on the first image with all URLs joined by commas. Rows
            // without images get setClickable(false), so a listener left from recycling does not
            // fire.
            holder.face.setOnClickListener(view -> {
                Intent image = new Intent(getContext(), ImageActivity.class);
                image.putExtra("select", list.get(0));
                image.putExtra("pic", StringUtils.join(",", list));
                getContext().startActivity(image);
            });
            holder.face.setClickable(true);
        } else {
            holder.face.setClickable(false);
        }
        // Runs with an empty URL too, so a recycled row does not keep the previous book's picture.
        this.imageLoader.displayImage(url, holder.face, this.imageOptions);
        boolean mcheck = false;
        // The check mark shows only in picker mode for books in the selection.
        if (this.mActionType == ActionType_CHOOSE_NOBTN && this.mCheckBook != null && this.mCheckBook.contains(book)) {
            mcheck = true;
        }
        holder.check.setVisibility(mcheck ? View.VISIBLE : View.GONE);
        String treeName = book.classname;
        holder.classname.setText("【" + treeName + "】");
        // The class tag is hidden when it is empty or when the list is already filtered to one
        // class.
        holder.classname.setVisibility(StringUtils.IsNullOrEmpty(treeName) || this.mClassID != 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Hook that lets subclasses choose the images shown on the row.
     */
    protected List<String> getFaceImageUrls(B52BookListItem book) {
        return book.getOrgImages();
    }

    /**
     * notifyDataSetChanged is overridden so the title count and confirm count follow every
     * refresh.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            B52BookListActivity.this.setTitleCount();
            B52BookListActivity.this.setChooseCount();
        }

        @Override
        public int getCount() {
            // mShowBookList is null until the first searchBook, which gives 0 rows.
            return B52BookListActivity.this.mShowBookList == null ? 0 : B52BookListActivity.this.mShowBookList.size();
        }

        @Override
        public B52BookListItem getItem(int position) {
            return B52BookListActivity.this.mShowBookList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            B52BookListItem obj = getItem(position);
            return B52BookListActivity.this.getBookChildView(convertView, obj);
        }
    }

    protected String getLoadBookApi() {
        return "b52/getbookslist";
    }

    protected int getMainViewRes() {
        return R.layout.activity_b52_book_list;
    }

    protected String getSearchHint() {
        return "输入书单关键字";
    }

    protected int getSearchViewIndex() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_MANAGERBOOK) {
            boolean change = data.getBooleanExtra("change", false);
            if (change) {
                this.isChange = true;
                loadData(false);
            }
        } else if (requestCode == Constants.REQUESTCODE_FOR_ORDER) {
            loadData(false);
        } else if (requestCode == Constants.REQUESTCODE_FOR_IMAGES) {
            List<String> path = data.getStringArrayListExtra("path");
            // The first picked path goes to the open recommend popup as a file URI; nothing
            // happens if the popup is absent.
            if (ListUtils.getSize(path) > 0 && this.mBookPop != null) {
                this.mBookPop.setImage("file://" + path.get(0));
            }
        } else if (requestCode == Constants.REQUESTCODE_EDITBOOK) {
            // The edited book replaces its match in mBookList or is appended. A new book becomes
            // the scroll target, and the tab switches to its category unless the filter is ALL.
            B52BookListItem rs = (B52BookListItem) data.getSerializableExtra("rs");
            boolean isEdit = data.getBooleanExtra("isedit", false);
            int pos = this.mBookList.indexOf(rs);
            if (pos != -1) {
                this.mBookList.set(pos, rs);
            } else {
                this.mBookList.add(rs);
            }
            int filterType = this.mFilterType;
            if (!isEdit) {
                this.mScrollBookId = rs.getID();
                filterType = filterType == Category.BOOK_TYPE_ALL ? filterType : rs.category;
            }
            setFilterType(filterType);
            searchBook();
            // A non-admin creating a book on the book page uses one recommendation slot.
            if (!isEdit && !FuncUtil.isB52SuperAdmin() && isBookPage()) {
                this.mCannAddBookCount--;
            }
        } else if (requestCode == Constants.REQUESTCODE_COACHBOOK + 100) {
            // The "name" extra holds the chosen coach. When it is absent the class id becomes 0,
            // and the single-item list carries only the book id.
            final B52BookListItem coach = (B52BookListItem) data.getSerializableExtra("name");
            final int bookid = data.getIntExtra("bookid", 0);
            B52BookListItem childBook = new B52BookListItem();
            childBook.id = bookid;
            final int linkclassid = coach != null ? coach.getID() : 0;
            List<B52BookListItem> linklist = new ArrayList<>();
            linklist.add(childBook);
            saveLinkBooks(linklist, linkclassid, false);
        }
    }

    /**
     * Sends the books as comma-joined ids, using pid when it is positive and the id otherwise.
     * Example: {id 5, pid 0} and {id 7, pid 3} give "5,3". clear is sent as 1 or 0.
     */
    protected void saveLinkBooks(final List<B52BookListItem> books, final int linkclassid, final boolean clearclasid) {
        new OAHttpTaskPool() {
            String bookids = "";

            @Override
            public OAHttpTaskParam run() {
                int len = ListUtils.getSize(books);
                if (len > 0) {
                    for (int i = 0; i < books.size(); i++) {
                        int id = books.get(i).pid > 0 ? books.get(i).pid : books.get(i).getID();
                        this.bookids += String.valueOf(id);
                        if (i != len - 1) {
                            this.bookids += ",";
                        }
                    }
                }
                RequestParams req = new RequestParams();
                req.add("classid", linkclassid);
                req.add("bookids", this.bookids);
                req.add("clear", clearclasid ? 1 : 0);
                NetDataBaseEntity userItem = MiniOAAPI.startRequest("b52/setclassid", req, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(userItem);
            }

            @Override
            protected void onPostExecute(Object obj) {
                B52BookListActivity.this.hideLoading();
                OAHttpTaskParam data = (OAHttpTaskParam) obj;
                if (data.isSuc()) {
                    B52BookListActivity.this.onLinkSuc(books, linkclassid);
                    UIHelper.ToastMessage(B52BookListActivity.this.getContext(), "保存成功");
                } else {
                    UIHelper.ToastMessage(B52BookListActivity.this.getContext(), data.error);
                }
            }

            @Override
            protected void onPreExecute() {
                B52BookListActivity.this.showLoading();
                UIHelper.ToastMessage(B52BookListActivity.this.getContext(), "正在保存...");
            }
        }.execPool();
    }

    /**
     * Hook run after a successful link; here it reloads from the server.
     */
    protected void onLinkSuc(List<B52BookListItem> books, int linkclassid) {
        loadData(false);
    }

    private void setArrow(boolean up) {
    }

    protected int getItemRes() {
        return R.layout.item_b52_booklist;
    }

    /**
     * Caches a row's views; the constructor stores itself as the view's tag for reuse in
     * getBookChildView. The class tag text is bound to the view with id life.
     */
    class Holder {
        TextView book;
        TextView author;
        TextView classname;
        TextView comment;
        ImageView check;
        View emptyimg;
        ImageView face;

        public Holder(View view) {
            this.book = (TextView) B52BookListActivity.this.findView(view, R.id.book);
            this.author = (TextView) B52BookListActivity.this.findView(view, R.id.author);
            this.face = (ImageView) B52BookListActivity.this.findView(view, R.id.face);
            this.check = (ImageView) B52BookListActivity.this.findView(view, R.id.check);
            this.emptyimg = B52BookListActivity.this.findView(view, R.id.emptyimg);
            this.comment = (TextView) B52BookListActivity.this.findView(view, R.id.comment);
            this.classname = (TextView) B52BookListActivity.this.findView(view, R.id.life);
            view.setTag(this);
        }
    }
}
