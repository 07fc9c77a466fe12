/*
 * Shows one book list (mBook, held by the search-book base) with a title-bar menu whose entries
 * depend on who is looking. The list's owner can edit and delete it, a B52 super admin can delete
 * it, and boss members can link it to a reading coach or unlink it. Anyone else is sent straight
 * to the detail screen. Edits and coach choices come back through onActivityResult, while delete
 * and link changes go to the server on OAHttpTaskPool tasks. Each successful change sets isChange,
 * and finish() always returns RESULT_OK carrying that flag so the caller can tell whether to
 * refresh.
 */
package com.elranex.minioa.ui.b52;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;

public class ManagerBookActivity extends B52SearchBookActivity {

    /**
     * Set true after a successful delete, edit, link or unlink; read only by finish(), which
     * reports it to the caller under "change".
     */
    private boolean isChange = false;

    @Override
    protected void iniView() {
        super.iniView();
        ImageView rightBtn = getTitleBar().getRightBtn();
        rightBtn.setImageResource(R.drawable.more);
        rightBtn.setVisibility(getManagerBtnVisible() ? View.VISIBLE : View.GONE);
        // The right title-bar button opens the role-dependent menu built in showPop().
        rightBtn.setOnClickListener(v -> showPop());
    }

    /**
     * Opens the editor in edit mode with this list and its category; the edited list returns as
     * the "rs" extra under REQUESTCODE_EDITBOOK and replaces mBook in onActivityResult.
     */
    protected void editBook() {
        B52BookListItem mBook = this.mBook;
        Intent intent = new Intent(getContext(), EditBookActivity.class);
        PostTransmitModel postTransmitModel = new PostTransmitModel();
        postTransmitModel.isEdit = true;
        intent.putExtra("PostTransmitModel", postTransmitModel);
        intent.putExtra("category", mBook.category);
        intent.putExtra("book", mBook);
        startActivityForResult(intent, Constants.REQUESTCODE_EDITBOOK);
    }

    /**
     * 菜单按钮始终显示
     *
     * @return
     */
    private boolean getManagerBtnVisible() {
        int userid = mBook.userid;
        int currentuserId = getUsersInfoUtil().getUserInfo().uid;//当前用户的id
        return true;
    }

    /**
     * Deletes the list on the server by id plus pid. On success it closes the screen, and because
     * isChange is set before finish(), the caller is told about the deletion. On failure the
     * server's error text is shown and the screen stays open.
     */
    protected void delBook() {
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                String method = "b52/delbook";
                RequestParams params = new RequestParams();
                params.add("id", mBook.getID());
                params.add("pid", mBook.pid);
                NetDataBaseEntity rs = MiniOAAPI.startRequest(method, params, NetDataBaseEntity.class);
                OAHttpTaskParam param = OAHttpTaskParam.get(rs);
                param.isSuc();
                return param;
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(), "正在删除...");
                showLoading();
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = ((OAHttpTaskParam) result);
                hideLoading();
                if (param.isSuc()) {
                    UIHelper.ToastMessage(getContext(), "删除成功");
                    isChange = true;
                    finish();
                } else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }
        }.execPool();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("change", isChange);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }


    /**
     * Ownership is decided by comparing the list's userid with the logged-in uid. Example: a
     * non-owner who is not super admin never sees a menu and lands on the detail page, while an
     * owner who is also a boss member with classid 0 gets edit, delete and link coach. Deleting
     * and unlinking each open a second confirmation dialog before any request is sent.
     */
    private void showPop() {
        B52BookListItem mBook = this.mBook;
        int localBookUserId = mBook.userid;//书单所属用户的userId
        int currentUserId = getUsersInfoUtil().getUserInfo().uid;//当前登录用户的userId
        boolean isCanChangeBook = false;//是否可以更改书籍
        isCanChangeBook = localBookUserId == currentUserId;

        //普通用户仅可以查看详情
        if (!isCanChangeBook && !FuncUtil.isB52SuperAdmin()) {
            onBookDetail();
            return;
        }

        int menuItemCount = 0;

        PopStyleDialog pop = new PopStyleDialog(getContext());
        if (isCanChangeBook) { //自己的书单可编辑
            pop.addItemView("编辑书单", v -> editBook());
            menuItemCount++;
        }
        if (FuncUtil.isB52SuperAdmin() || isCanChangeBook) {//超级管理员 或者 书单所属用户
            pop.addHighlightItemView("删除书单", v -> {
                PopStyleDialog deltag = new PopStyleDialog(getContext());
                deltag.addItemView("删除", v1 -> delBook());
                deltag.setTipTitle("确定删除该书单？");
                deltag.show();
            });
            menuItemCount++;
        }
        // Linking is offered only while no coach is set (classid 0), and unlinking only once one
        // is (classid > 0), so at most one of the two appears.
        boolean visible = FuncUtil.isBossMember() && mBook.classid == 0;
        if (visible) {
            pop.addItemView("关联读辅", v -> {
                linkCoach();
            });
            menuItemCount++;
        }

        visible = FuncUtil.isBossMember() && mBook.classid > 0;
        if (visible) {
            pop.addItemView("取消关联读辅", v -> {
                PopStyleDialog deltag = new PopStyleDialog(getContext());
                deltag.addItemView("确定取消", v1 -> {
                    List<B52BookListItem> list = new ArrayList<B52BookListItem>();
                    list.add(mBook);
                    // Unlinks by sending a freshly built item as the coach; on success
                    // saveLinkBooks copies that item's fields onto mBook, replacing the shown
                    // coach.
                    saveLinkBooks(list, new B52BookListItem(), false);
                });
                deltag.setTipTitle("确定取消该书单与读辅的关联？");
                deltag.show();
            });
            menuItemCount++;
        }
        if (menuItemCount == 0) {
            return;
        }
        pop.show();
    }

    private void onBookDetail() {
        Intent intent = new Intent(getContext(), BookDetailActivity.class);
        intent.putExtra("book", mBook);
        startActivity(intent);
    }

    /**
     * Opens the coach picker in single-choice mode. It passes the list's pid when pid > 0 and its
     * own id otherwise, plus the current classid wrapped in an item. The choice comes back under
     * REQUESTCODE_COACHBOOK.
     */
    protected void linkCoach() {
        B52BookListItem mBook = this.mBook;
        Intent intent = new Intent(getContext(), B52CoachActivity.class);
        intent.putExtra("action", B52CoachActivity.ActionType_CHOOSE_NOBTN);
        intent.putExtra("cancel", true);
        intent.putExtra("mult", false);
        intent.putExtra("bookid", mBook.pid > 0 ? mBook.pid : mBook.id);
        intent.putExtra("name", new B52BookListItem(mBook.classid));
        intent.putExtra("title", "关联读辅");
        intent.putExtra("filtertype", Category.BOOK_TYPE_ALL);
        startActivityForResult(intent, Constants.REQUESTCODE_COACHBOOK);
    }

    /**
     * Sends one setclassid request for all given lists, with linkcoach.id as the new coach id and
     * clear sent as 1 or 0. On success only mBook, not each list in books, takes the coach's
     * title, id, images and comment, and the fragment is redrawn.
     */
    protected void saveLinkBooks(final List<B52BookListItem> books, final B52BookListItem linkcoach, final boolean clearclasid) {
        new OAHttpTaskPool() {
            String bookids = "";

            @Override
            public OAHttpTaskParam run() {
                // Joins ids with commas and no trailing comma, using pid when it is positive.
                // Example: lists (id 7, pid 0) and (id 9, pid 12) give "7,12"; with an empty list,
                // bookids stays empty.
                int len = ListUtils.getSize(books);
                if (len > 0) {
                    for (int i = 0; i < books.size(); i++) {
                        int id = books.get(i).pid > 0 ? books.get(i).pid : books.get(i).getID();
                        bookids += String.valueOf(id);
                        if (i != len - 1) {
                            bookids += ",";
                        }
                    }
                }
                String method = "b52/setclassid";
                RequestParams params = new RequestParams();
                params.add("classid", linkcoach.id); //读辅ID,如果classid等于0,取消关联读辅,
                params.add("bookids", bookids);
                params.add("clear", clearclasid ? 1 : 0);
                NetDataBaseEntity rs = MiniOAAPI.startRequest(method, params, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(rs);
            }

            @Override
            protected void onPostExecute(Object result) {
                hideLoading();
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if (param.isSuc()) {

                    mBook.classname = linkcoach.getTitle();
                    mBook.classid = linkcoach.getID();
                    mBook.classimages = linkcoach.getImages();
                    mBook.classcomment = linkcoach.comment;
                    isChange = true;
                    updateBookToView();

                    UIHelper.ToastMessage(getContext(), "保存成功");

                } else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }

            @Override
            protected void onPreExecute() {
                showLoading();
                UIHelper.ToastMessage(getContext(), "正在保存...");
            }
        }.execPool();
    }


    private void updateBookToView() {
        getB52ReadSearchBookFragment().updateBook(mBook);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_COACHBOOK) {
            // The picker returns the chosen coach as "book" and the list id as "bookid". A missing
            // coach is replaced with a new item so that saveLinkBooks still has a coach to read.
            B52BookListItem book = (B52BookListItem) data.getSerializableExtra("book");
            int bookid = data.getIntExtra("bookid", 0);// 如果是取消关联，不能为空

            B52BookListItem tempbook = new B52BookListItem();
            tempbook.id = bookid;
            if (book == null) {
                book = new B52BookListItem();
            }

            List<B52BookListItem> list = new ArrayList<B52BookListItem>();
            list.add(tempbook);
            saveLinkBooks(list, book, false);

        } else if (requestCode == Constants.REQUESTCODE_EDITBOOK) {
            // The edited list replaces mBook wholesale before the fragment is redrawn.
            B52BookListItem book = (B52BookListItem) data.getSerializableExtra("rs");
            isChange = true;
            mBook = book;
            updateBookToView();
        }
    }


    @Override
    protected boolean managerCoachEnable() {
        return true;
    }
}
