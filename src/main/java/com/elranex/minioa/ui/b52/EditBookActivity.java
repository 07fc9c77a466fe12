/*
 * Builds the add/edit form for a book-list or reading-support entry on top of the shared
 * image-text post screen. The cover, name, author, a category radio pair and a six-choice
 * life-wheel grid sit above the inherited introduction editor. initData settles two questions from
 * the extras: whether this is an edit, and whether the entry is a reading-support one. Every later
 * choice follows those answers: labels, category mapping, draft key and the duplicate check. This
 * class supplies the pieces the base save path needs: checkInput, onSubmit (which uploads a new
 * local cover and posts to b52/addbook) and the extra result flag.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.PhotosWallActivity;
import com.elranex.minioa.ui.PostImageTextBaseActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.KeyBoardUtils;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;

import java.util.List;

/**
 * 添加/编辑书单（或读辅）。
 * Extras: "PostTransmitModel" (isEdit), "category", "book" when editing, and for a new book
 * "classid", "canadd" and "allbook" (the list shown by the caller). The saved book goes back as
 * "rs", with "isedit" telling an edit from an add.
 */
public class EditBookActivity extends PostImageTextBaseActivity {

    /**
     * Its tag holds the cover: an empty string for none, a hosted URL from the edited book, or a
     * local file path from the picker. onSubmit decides what to send from the tag.
     */
    private ImageView mFaceView;
    private EditText mNameView;
    private EditText mAuthorView;
    private RadioGroup mRadioGroup;
    private CustomGridViewExpandAll mWheelGridView;
    private WheelAdapter mWheelAdapter;

    private B52BookListItem mBook;
    /**
     * Used for saving only while the radio group is hidden. Otherwise the checked button decides.
     */
    private int mCategory = Category.BOOK_TYPE_FREE;
    private int mClassID = 0;
    /**
     * When false, checkInput refuses a new entry; edits are not affected.
     */
    private boolean mCanAdd = true;
    /**
     * Books the caller already lists. Used only to reject a new entry whose trimmed name matches
     * one of them; may be null, which skips the check.
     */
    private List<B52BookListItem> mAllBook;
    /**
     * Selected PersonWheelTypeEnum value, or 0 for none. Starts from the edited book's lifewheel.
     */
    private int mLifeWheelType = 0;

    @Override
    protected void initData() {
        super.initData();
        mBook = (B52BookListItem) getIntent().getSerializableExtra("book");
        // The extra takes priority; the book's value, or BOOK_TYPE_FREE for a new entry, is only
        // the default when the extra is absent. classid below follows the same rule, falling back
        // to 0.
        mCategory = getIntent().getIntExtra("category", mBook == null ? Category.BOOK_TYPE_FREE : mBook.category);
        mClassID = getIntent().getIntExtra("classid", mBook == null ? 0 : mBook.classid);
        mCanAdd = getIntent().getBooleanExtra("canadd", true);
        mAllBook = (List<B52BookListItem>) getIntent().getSerializableExtra("allbook");
        if (mBook != null) {
            mLifeWheelType = mBook.lifewheel;
        }

        // The callers pass a bare model, so the title and hint come from the kind of entry.
        String name = isClass() ? "读辅" : "书单";
        mTitleTypeName = (isEdit() ? "编辑" : "添加") + name;
        mContentHintText = name + "介绍...";
        maxLength = 3000;
    }

    private boolean isEdit() {
        // An edit flag without a book counts as an add, so the edit-only branches can use mBook
        // without a null check.
        return postTransmitModel.isEdit && mBook != null;
    }

    /**
     * 读辅的分类是 FRAME/MIX，书单是 FOLLOW/FREE；编辑时以书本身的 isclass 为准。
     */
    private boolean isClass() {
        if (mBook != null) {
            return mBook.isclass == 1;
        }
        // E.g. a new entry opened with BOOK_TYPE_MIX is a reading-support entry, while
        // BOOK_TYPE_FOLLOW makes it a book list.
        return mCategory == Category.BOOK_TYPE_FRAME || mCategory == Category.BOOK_TYPE_MIX;
    }

    @Override
    protected void iniFocus() {
        mNameView.requestFocus();
    }

    @Override
    protected void initView() {
        // Inflated without a parent, so its root layout params are not kept; they are given
        // explicitly when it is added at index 0.
        View view = View.inflate(getContext(), R.layout.activity_edit_book, null);
        LinearLayout scrollViewContainer = findView(R.id.scrollViewContainer);
        // The book fields sit above the shared content editor, which holds the introduction.
        scrollViewContainer.addView(view, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mFaceView = (ImageView) findView(view, R.id.bookface);
        // An empty tag means no cover. onSubmit calls toString() on the tag, so it has to be set
        // before any save.
        mFaceView.setTag("");
        mNameView = (EditText) findView(view, R.id.bookname);
        mAuthorView = (EditText) findView(view, R.id.bookauthor);
        mFaceView.setOnClickListener(v -> {
            mNameView.requestFocus();
            KeyBoardUtils.closeKeybord(mPostEditText, mContext);
            Intent intent = new Intent(getContext(), PhotosWallActivity.class);
            intent.putExtra("maxCount", 1);
            // One above POST_2_IMG so the cover pick is not taken for an inline image.
            startActivityForResult(intent, POST_2_IMG + 1);
        });

        mRadioGroup = (RadioGroup) findView(view, R.id.filter);
        RadioButton follow = (RadioButton) findView(view, R.id.follow);
        RadioButton free = (RadioButton) findView(view, R.id.free);
        // The same two buttons serve both kinds. setCategoryToView and getCategory translate
        // follow to FOLLOW or FRAME and free to FREE or MIX.
        follow.setText(isClass() ? "体系：讲解六层楼" : "跟团行");
        free.setText(isClass() ? "杂类" : "自由行");
        // Only super admins choose the category; everyone else keeps the one the caller gave.
        mRadioGroup.setVisibility(FuncUtil.isB52SuperAdmin() ? View.VISIBLE : View.GONE);
        // The matching button is checked even when the group is hidden. Hidden is what makes
        // getCategory return mCategory unchanged.
        setCategoryToView(mCategory);

        mWheelGridView = (CustomGridViewExpandAll) findView(view, R.id.gridview);
        // Six life-wheel types in two rows.
        mWheelGridView.setNumColumns(3);
        mWheelAdapter = new WheelAdapter();
        mWheelGridView.setAdapter(mWheelAdapter);
        mWheelGridView.setOnItemClickListener((parent, v, position, id) -> {
            // getItem maps the position to an enum, so the stored type is the enum's value, not
            // the grid position.
            int type = mWheelAdapter.getItem(position).GetValue();
            // Tapping the checked type again clears it; 0 means no type.
            mLifeWheelType = mLifeWheelType == type ? 0 : type;
            mWheelAdapter.notifyDataSetChanged();
        });

        super.initView();
    }

    private void setCategoryToView(int category) {
        // FOLLOW and FRAME check the follow button. Every other value, including MIX, FREE or an
        // unknown one, checks free.
        boolean isFollow = category == Category.BOOK_TYPE_FOLLOW || category == Category.BOOK_TYPE_FRAME;
        mRadioGroup.check(isFollow ? R.id.follow : R.id.free);
    }

    private int getCategory() {
        if (mRadioGroup.getVisibility() != View.VISIBLE) {
            return mCategory;
        }
        boolean isFollow = mRadioGroup.getCheckedRadioButtonId() == R.id.follow;
        // The follow/free choice is mapped onto the pair for the entry kind, e.g. a
        // reading-support entry with free checked saves BOOK_TYPE_MIX.
        if (isClass()) {
            return isFollow ? Category.BOOK_TYPE_FRAME : Category.BOOK_TYPE_MIX;
        }
        return isFollow ? Category.BOOK_TYPE_FOLLOW : Category.BOOK_TYPE_FREE;
    }

    @Override
    protected void setDataToView() {
        super.setDataToView();
        // A new entry keeps whatever the base class shows; only edits load the book's fields.
        if (!isEdit()) {
            return;
        }
        List<String> orgImages = mBook.getOrgImages();
        // Only the first original image serves as the cover. Its hosted URL goes into the tag, so
        // onSubmit later strips it back to a relative path instead of uploading it.
        if (ListUtils.getSize(orgImages) > 0) {
            String cover = orgImages.get(0);
            mFaceView.setTag(cover);
            imageLoader.displayImage(cover, mFaceView, UIHelper.getDisplayImageOptions(R.drawable.transparent_img));
        }
        mNameView.setText(mBook.name);
        mAuthorView.setText(mBook.author);
        // The model carries no content for books, so the introduction comes from the book.
        fillCotent(mBook.comment);
    }

    @Override
    protected boolean photoEnable() {
        return true;
    }

    @Override
    protected boolean expEnable() {
        return true;
    }

    @Override
    protected boolean moreEnable() {
        return false;
    }

    @Override
    protected boolean atEnable() {
        return false;
    }

    @Override
    protected boolean titleEnable() {
        return false;
    }

    @Override
    protected String getSaveDraftKey() {
        // Only a new entry keeps a draft.
        if (isEdit()) {
            return "";
        }
        // Reading-support and book-list drafts use separate keys, so unsaved text of one kind is
        // kept apart from the other.
        return isClass() ? "b52editcoach" : "b52editbook";
    }

    @Override
    protected boolean checkInput() {
        // The canadd check comes before the name is read, so a blocked add is refused even with an
        // empty name.
        if (!isEdit() && !mCanAdd) {
            UIHelper.ToastMessage(getContext(), "暂时不能推荐");
            return false;
        }
        String name = getName();
        if (StringUtils.IsNullOrEmpty(name)) {
            UIHelper.ToastMessage(getContext(), "书名不能为空");
            return false;
        }
        if (!isEdit() && mAllBook != null) {
            for (B52BookListItem item : mAllBook) {
                // Exact, case-sensitive comparison of trimmed names: input " Walden " becomes
                // "Walden" and matches an entry named "Walden ". Null items never match, and a
                // null name only compares as "".
                if (item != null && name.equals(item.name == null ? "" : item.name.trim())) {
                    UIHelper.ToastMessage(getContext(), "《" + name + "》已在书单中");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results return before super.onActivityResult, so no branch here or in the base
        // class handles a cancelled pick.
        if (resultCode != RESULT_OK)
            return;
        // Only the cover request code is handled here; every other code, such as an inline image
        // pick, goes to the base class.
        if (requestCode == POST_2_IMG + 1) {
            List<String> imgs = getChooseImages(data);
            if (ListUtils.getSize(imgs) > 0) {
                String imgPath = imgs.get(0);
                mFaceView.setTag(imgPath);
                imageLoader.displayImage("file://" + imgPath, mFaceView,
                        UIHelper.getDisplayImageOptions(R.drawable.transparent_img));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getName() {
        return mNameView.getText().toString().trim();
    }

    private String getAuthor() {
        return mAuthorView.getText().toString().trim();
    }

    @Override
    protected NetDataBaseEntity onSubmit(String content) {
        // Examples: "" sends ""; a URL under the image base path sends the remainder after that
        // path; a local path is uploaded and the returned value is sent.
        String cover = mFaceView.getTag().toString();
        // Hosted covers go back as a relative path; a local file is uploaded first.
        if (StringUtils.IsNullOrEmpty(cover)) {
            cover = "";
        } else if (cover.startsWith("http")) {
            cover = cover.replace(FuncUtil.getImageYunPath(), "");
        } else {
            cover = FuncUtil.uploadImage(getContext(), cover);
        }
        RequestParams params = new RequestParams();
        // The same endpoint handles add and edit: 0 for a new entry, the book's id when editing.
        params.add("id", isEdit() ? mBook.id : 0);
        params.add("name", getName());
        params.add("author", getAuthor());
        params.add("images", cover);
        params.add("category", getCategory());
        params.add("comment", content);
        params.add("lifewheel_type", mLifeWheelType);
        params.add("isclass", isClass() ? 1 : 0);
        params.add("classid", mClassID);
        return MiniOAAPI.startRequest("b52/addbook", params, B52BookListItem.class);
    }

    @Override
    protected Intent getResultIntentData(Intent intent) {
        // Extends the intent the base class built rather than replacing it, so its other extras
        // stay.
        intent.putExtra("isedit", isEdit());
        return intent;
    }

    class WheelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed at six to match the six enum cases of getItem; a larger count would repeat
            // Health through the default branch.
            return 6;
        }

        @Override
        public PersonWheelTypeEnum getItem(int position) {
            // Position 0, and any position outside 1 to 5, falls to the default branch and gives
            // Health.
            switch (position) {
                case 1:
                    return PersonWheelTypeEnum.Culture;
                case 2:
                    return PersonWheelTypeEnum.Education;
                case 3:
                    return PersonWheelTypeEnum.Spirit;
                case 4:
                    return PersonWheelTypeEnum.Career;
                case 5:
                    return PersonWheelTypeEnum.Family;
                default:
                    return PersonWheelTypeEnum.Health;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_edit_book_wheel, null);
            }
            CheckBox check = (CheckBox) FuncUtil.findView(convertView, R.id.check);
            // The grid handles the tap, so the box only shows the state.
            check.setClickable(false);
            check.setFocusable(false);
            PersonWheelTypeEnum item = getItem(position);
            check.setText(item.getName());
            // The checked state comes only from mLifeWheelType, so at most one box is checked and
            // each tap shows after notifyDataSetChanged.
            check.setChecked(mLifeWheelType == item.GetValue());
            return convertView;
        }
    }
}
