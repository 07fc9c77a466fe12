/*
 * Lets the user write a new to-do comment, used here as a reading note, or edit an existing one,
 * with an optional linked book and an optional good or bad rating. In edit mode, `initData` reads
 * the comment from the intent. `setDataToView` then restores its rating and fetches its linked
 * book. Picking a book in `B52BookListActivity` comes back through `onActivityResult` and
 * `updateLinkBook`, which sets the title and the recommend preview. Saving needs non-empty content
 * and uploads images first when there are any. `onSave` then posts to the create or update
 * endpoint and returns the saved comment to the caller with its list position.
 */
package com.elranex.minioa.ui.b52;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListData;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.PostBaseActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.Pop.MessageDialogPop;

import java.util.ArrayList;
import java.util.List;

public class TodoCommentPostActivity extends PostBaseActivity {
    /**
     * Draft key for new posts only; `getSaveDraftKey` returns an empty key instead while editing.
     */
    public static String SAVE_DRAFT_KEY = "savereadbookdraftkey";
    private ImageView icon_g, icon_b, icon_m;
    private View text_g, text_b, text_m;

    private MoreBtnHolder mGoodBookBtn, mBadBookBtn;
    private FmiToDoComment mData;
    private B52BookListItem mLinkBook;
    /**
     * Current rating: 0 means none, 10 is shown on the good button and 5 on the bad button.
     */
    private int mLevel = 0;

    /**
     * 总的owntodoid
     */
    protected int getTodoID() {

        int todoid = getIntent().getIntExtra("todoid", getUsersInfoUtil().getUserInfo().todoid);

        //兼容团队计划为0的情况
        if (todoid==0 && FuncUtil.isVaildTeam()) {
            // A zero id with a valid team is replaced by the team's b52todoid.
            todoid = UIHelper.getUsersInfoUtil().getTeam().b52todoid;
        }

        return todoid;
    }

    private int getCategory(){
        // In edit mode the category comes from the edited comment, so `initData` must have filled
        // `mData` before this is called.
        if (postTransmitModel.isEdit)
            return mData.category;
        return getIntent().getIntExtra("category", 0);
    }

    @Override
    protected void setEditContenet() {
        super.setEditContenet();
        // The 500 ms delay lets the restored content lay out before scrolling to its end.
        scrollViewPost.postDelayed(() -> {
            scrollViewPost.fullScroll(View.FOCUS_DOWN);
        },500);
    }

    @Override
    protected void setDataToView() {
        super.setDataToView();
        if (mData == null) {
            return;
        }
        // Only a positive bookid triggers a lookup; otherwise the preview keeps its default state.
        if (mData.bookid > 0) {
            loadBook();
        }
        if (mData != null) {
            // `mLevel` is still 0 here, so the toggle in `setLevel` does not clear a stored
            // non-zero rating.
            setLevel(mData.level);
        }
    }

    private void loadBook() {

        new OAHttpTaskPool() {
            // Filled on the background thread in `run` and read in `onPostExecute` once the task
            // completes.
            B52BookListItem book = null;

            @Override
            public OAHttpTaskParam run() {
                RequestParams requestParams = new RequestParams();
                requestParams.add("id", mData.bookid);
                // Looks the book up by id and keeps only the first entry of the returned list.
                B52BookListData data = MiniOAAPI.startRequest("b52/getbookslist", requestParams,
                        B52BookListData.class);
                OAHttpTaskParam param = OAHttpTaskParam.get(data);
                if (param.isSuc()) {
                    if (ListUtils.getSize(data.list) > 0) {
                        book = data.list.get(0);
                    }
                }
                return param;
            }

            @Override
            protected void onPostExecute(Object result) {
                // This runs whether or not the request succeeded, so a failed or empty lookup
                // passes null and resets the title and preview.
                updateLinkBook(book);
            }

        }.exec();
    }

    /**
     * 保存
     */
    @Override
    protected void onClickSaveBtn() {
        HideKeyboard();

        // Blank content stops the save with a toast, before any image is uploaded.
        if (StringUtils.IsNullOrEmpty(getContentStr())){
            ToastUtils.showMessage(mContext,"内容不能为空");
            return;
        }

        // Pending images go through `upLoadPics` first; without images the comment is posted
        // directly.
        if ( getImageTotalCount() > 0 ) {
            upLoadPics();
        } else {
            onSave();
        }
    }

    /**
     * Confirmation pop-up whose confirm button takes the same upload-or-save branch as
     * `onClickSaveBtn`.
     */
    private void showWarningPop() {
        MessageDialogPop pop = new MessageDialogPop(getContext());
        pop.setTouchClosePop(false);
        pop.setTitleText("提示");
        pop.setTipText("100字内的读书笔记，不公开显示在大广场中！");
        pop.setConfirmText("果断保存");
        pop.setCancelText("再写一点");
        pop.setOnConfirmListener(v -> {
            if ( getImageTotalCount() > 0 ) {
                upLoadPics();
            } else {
                onSave();
            }
        });

        pop.setIcon(R.drawable.waring_b);
        pop.show();
    }

    @Override
    protected String getSaveDraftKey() {
        if (postTransmitModel.isEdit)
            return "";
        return SAVE_DRAFT_KEY;
    }

    /**
     * These switches turn off the title, @-mentions and expressions, and turn on photos and the
     * extra button row.
     */
    @Override
    protected boolean  titleEnable() {
        return false;
    }


    @Override
    protected boolean atEnable() {
        return false;
    }

    @Override
    protected boolean photoEnable() {
        return true;
    }

    @Override
    protected boolean expEnable() {
        return false;
    }

    @Override
    protected boolean moreEnable() {
        return true;
    }

    protected int getID() {
        // The id becomes the "sid" request parameter and is 0 when creating.
        return postTransmitModel.isEdit ? mData.id : 0;
    }

    @Override
    protected void initData() {
        super.initData();
        if (postTransmitModel.isEdit) {
            // Edit mode requires a serializable `FmiToDoComment` under "item"; `getCategory` and
            // `getID` dereference it without a null check.
            mData = (FmiToDoComment) getIntent().getSerializableExtra("item");
        }

    }

    @Override
    protected void initView() {
        super.initView();
        addLinkBtn();
        addEvaView();
    }

    private void addLinkBtn() {
        // Passes the currently linked book, or else the edited comment's book, to the chooser; the
        // result arrives in `onActivityResult` under REQUESTCODE_FOR_B52BOOK.
        addMoreBtn(R.drawable.linkbookicon, "关联书单", 0, v -> {
            Intent intent = new Intent(getContext(), B52BookListActivity.class);
            intent.putExtra("action", B52BookListActivity.ActionType_CHOOSE_NOBTN);
            B52BookListItem item = new B52BookListItem();
            if (mLinkBook != null) {
                item.name = mLinkBook.name;
                item.id = mLinkBook.id;
            } else if (mData != null) {
                item.name = mData.bookname;
                item.id = mData.bookid;
            }
            intent.putExtra("book",item);
            intent.putExtra("title", "关联书单");
            intent.putExtra("cancel", true);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52BOOK);
        });
    }

    private void addEvaView() {
        mGoodBookBtn = addMoreBtn(R.drawable.good_g, "此书好评", 1, v -> {
            setLevel(10);
        });
        mBadBookBtn = addMoreBtn(R.drawable.bad_g, "此书差评", 2, v -> {
            setLevel(5);
        });
    }

    private void setLevel(int level) {
        // Pressing the selected button again clears the rating. For example, with `mLevel` at 10,
        // pressing good gives 0, and then pressing bad gives 5.
        if (level == mLevel) {
            level = 0;
        }
        mLevel = level;
        // Each icon is highlighted only while its own level is the current one.
        mGoodBookBtn.setImageResource(level== 10 ? R.drawable.good_h : R.drawable.good_g);
        mBadBookBtn.setImageResource(level== 5 ? R.drawable.bad_h : R.drawable.bad_g);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; the returned intent is then read without a null
        // check.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case Constants.REQUESTCODE_FOR_B52BOOK:
                        B52BookListItem item = (B52BookListItem)data.getSerializableExtra("book");
                        // A null book means the link was removed, so the edited comment's bookid
                        // is zeroed and `getLinkBookID` no longer falls back to it.
                        if (item == null && mData != null) {
                            mData.bookid = 0;
                        }
                        updateLinkBook(item);
                        break;
                }
                break;

            default:
                break;
        }

    }

    private void updateLinkBook( B52BookListItem item) {
        mLinkBook = item;
        String text = "";
        String url ="";
        // Without a book, the title reverts to its default text and the preview is emptied.
        if (item == null) {
            setTitleText("记录读完的书");
            updateRecommendView("", "");
            return;
        }
        setTitleText(item.name);

        // Uses the first mid-size image URL, or an empty string when the book has none.
        url = ListUtils.getSize(item.getMidImages()) == 0 ? "" : item.getMidImages().get(0);
        // Preview text is the bracketed book name followed by its comment, with image tags
        // replaced by spaces.
        text = "关于["+ (item.name) + "]\n" + UIHelper.filterImageTag(item.comment," ");
        updateRecommendView(text, url);

    }

    @Override
    protected void updateRecommendView(String text, String url) {
        // Stores a one-element picture list holding the URL, even when it is empty, before the
        // base class draws the preview.
        List<String> list = new ArrayList<>(1);
        list.add(url);
        postTransmitModel.setPicList(list);
        // Tapping the preview opens the book details only while a book is linked.
        recommendTextView.setOnClickListener(v -> {
            if (mLinkBook!=null) {
                Intent intent = new Intent(getContext(), BookDetailActivity.class);
                intent.putExtra("book", mLinkBook);
                startActivity(intent);
            }
        });
        super.updateRecommendView(text, url);
    }

    /*
     * 按下键盘上返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++) {
            boolean isFrameImage = imgSelectLinearLayout.getChildAt(i) instanceof FrameLayout;
        }

        //需要提示保存时，按返回键询问是否保存为草稿
        if (keyCode == KeyEvent.KEYCODE_BACK  && getSaveTipEnable()) {
            new AlertDialog.Builder(this)
                    .setTitle("确认")
                    .setMessage("是否保存为草稿？")
                    .setPositiveButton("是", new OnClickListenerYes())
                    .setNegativeButton("否", new OnClickListenerNo())
                    .show();

            // Consumes the key so the dialog decides whether the activity finishes.
            return true;
        } else if ( keyCode == KeyEvent.KEYCODE_BACK ){
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    private int getRecommend() {
        // Category 1 content of 100 or more characters yields 1. For example, 99 characters gives
        // 0 and 100 gives 1; every other category gives 0.
        switch (getCategory()) {
            case 1:
                int nCount =  getContentStr().length();
                return nCount < 100 ? 0 : 1;
            default:
                return 0;
        }
    }

    private int getLinkBookID() {
        // A book picked in this session wins, then the edited comment's book, else 0.
        if (mLinkBook!=null)
            return mLinkBook.id;
        return mData==null ? 0 : mData.bookid;
    }

    private int getLevel() {
        return mLevel;
    }

    class OnClickListenerYes implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog,int which) {
            HideKeyboard();
            finish();
        }
    }

    class OnClickListenerNo implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog,int which) {
            delDraft();
            HideKeyboard();
            finish();
        }
    }

    @Override
    protected void onSave() {

        RequestParams params = new RequestParams();
        params.add("todoid", getTodoID());
        params.add("todotid", 0);
        params.add("content", getContentStr());
        params.add("images",  getImagesStrs());
        params.add("title", "");
        params.add("level", getLevel());
        params.add("sid", getID());
        params.add("bookid", getLinkBookID());
        // Edit mode updates the existing comment, identified by "sid"; otherwise a new one is
        // created.
        String api =  postTransmitModel.isEdit ? "fmitodo/updatecomment" : "fmitodo/createcomment";
        NetRequest.startRequest(api, params, new ResponseCallBack() {
            @Override
            public void onSuccess(String s) {
                hideProgressView();
                ToastUtils.showMessage(getContext(), "保存成功");
                delDraft();
                // The server reply is parsed as the saved comment and returned with the caller's
                // "pos" (-1 if absent), so the list can replace or insert the entry.
                FmiToDoComment item = JSON.parseObject(s, FmiToDoComment.class);
                Intent intent = new Intent();
                intent.putExtra("item", item);
                intent.putExtra("pos", getIntent().getIntExtra("pos",-1));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onLoading() {
                showProgressMsg("正在保存...");
            }

            @Override
            public void onError(NetError netError) {
                // On failure the screen stays open with its content and shows the server message.
                hideProgressView();
                ToastUtils.showMessage(getContext(), netError.message);
            }
        });
    }
}
