/*
 * Base for post screens whose body mixes text with inline images stored as <img src=... wh=.../>
 * markup inside the edit text. The markup is shown through drawable spans. fillCotent strips the
 * image tags, renders the emoji text, then after a short delay puts each tag back as a span at its
 * recorded offset. intsertPic adds picked photos at the cursor the same way. onSave runs a task
 * that collects the distinct local image paths, makes a compressed copy of each, uploads the
 * copies with retries, swaps each local path for its server path in the content, and only then
 * passes the rewritten text to the subclass's onSubmit.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Draft;
import com.elranex.minioa.entity.HandleTextSpanReturn;
import com.elranex.minioa.entity.ImageClickSpanInfo;
import com.elranex.minioa.entity.ImageClickSpanItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.KeyBoardUtils;
import com.elranex.minioa.util.PropertiesUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.Pop.BasePop;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.StringSpan.ClickableImageSpan;
import com.elranex.minioa.widget.StringSpan.MyDynamicDrawableSpan;
import com.elranex.minioa.widget.choosephotos.ReadImageThumbnail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PostImageTextBaseActivity extends PostBaseActivity {
    /**
     * Placeholder shared by every image span; its bounds are set per image just before that
     * image's span is built.
     */
    private Drawable defaultDrawable;

    @Override
    protected void initView() {
        super.initView();
        scrollViewPost.setFlingEnable(false);
    }

    @Override
    protected void initData() {
        super.initData();
        defaultDrawable = this.getResources().getDrawable(FuncUtil.getEmptyPic());
    }

    protected void setDataToView() {
        textViewTitle.setText(mTitleTypeName);
        mPostEditText.setHint(mContentHintText);
        // Only in edit mode is the passed content loaded; a new post starts empty with the hint.
        if (postTransmitModel.isEdit)
            fillCotent(postTransmitModel.content);
        setViewVisiable();
    }

    /**
     * Stores the raw editor text, image tags included because spans only cover them, under the
     * subclass's key; a null or empty key turns drafts off.
     */
    protected void saveDraft() {
        String key = getSaveDraftKey();
        if (StringUtils.IsNullOrEmpty(key))
            return;

        String text = mPostEditText.getText().toString();
        DbHelper.insertOrUpdateDraft(getContext(), key, text, null);
    }

    protected void loadDraft() {
        String key = getSaveDraftKey();
        if (StringUtils.IsNullOrEmpty(key))
            return;

        // Goes through fillCotent, so image markup in the draft is rebuilt into spans.
        Draft info = DbHelper.selectDraft(getContext(), key);
        fillCotent(info);

    }

    protected void fillCotent(Draft info) {
        fillCotent(info.text);
    }

    /**
     * Empty text leaves the editor untouched. Image tags are cut out before emoji handling so only
     * plain text is spanned; loadImg puts them back at each item's spanStart.
     */
    protected void fillCotent(String text) {
        if (StringUtils.IsNullOrEmpty(text))
            return;

        // Per image this carries the tag text, url, width/height ratio and start offset, all read
        // by loadImg.
        final ImageClickSpanInfo imgInfo = FuncUtil.getImageUrlInfo(text);
        for (ImageClickSpanItem item : imgInfo.infos)
            text = text.replace(item.img, "");

        {
            HandleTextSpanReturn ret = new HandleTextSpanReturn();
            ret.textSize = (int) mPostEditText.getTextSize();
            ret.span = new SpannableString(text);
            ret = UIHelper.handleEmoji(getContext(), ret);
            mPostEditText.setText(ret.span);
        }

        if (imgInfo.infos.size() > 0) {
            // Images are reinserted 300 ms later through the edit text's message queue, one by one
            // in list order.
            mPostEditText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadImg(imgInfo);
                }
            }, 300);
        }

        updateCurrentContentCount();
    }

    private void loadImg(ImageClickSpanInfo imgInfo) {
        // Display width is the screen width minus 20 dp.
        int width = getShowImageWidth();
        for (ImageClickSpanItem item : imgInfo.infos) {
            SpannableString ss = new SpannableString(item.img);

            // Height is width divided by the width/height ratio, e.g. width 1040 and wh 1.3 give
            // 800; a ratio of 0 uses a fixed 200 px height instead.
            defaultDrawable.setBounds(0, 0, width,
                    item.wh == 0 ? 200 : (int) (width / item.wh));
            MyDynamicDrawableSpan span = new MyDynamicDrawableSpan(
                    mPostEditText, item.url, width, item.wh, defaultDrawable, -1);
            span.setOnLongClickListener((v, range, span1, offset) -> onDelImageMenu(v, range, span1, offset));
            ss.setSpan(span, 0, item.img.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            Editable editable = mPostEditText.getText();
            // An offset equal to the current length appends; any other offset is inserted at that
            // position, which must not exceed the length.
            if (item.spanStart == editable.length()) {
                editable.append(ss);
            } else {
                editable.insert(item.spanStart, ss);
            }
        }
    }

    /**
     * Closes the keyboard and shows a confirm dialog whose single item removes the image span at
     * offset; v and range are not read.
     */
    private void onDelImageMenu(TextView v, int[] range, ClickableImageSpan span, int offset) {
        this.HideKeyboard();
        DelImageStylePop mDelStylePop = new DelImageStylePop(getContext());
        mDelStylePop.addItemView("删除图片", new DelListener(span, offset));
        mDelStylePop.setTipTitle("确定删除该图片？");
        mDelStylePop.show();
    }

    /**
     * Removes the image span that covers a text offset. It looks the span up by offset at click
     * time rather than using the stored span object.
     */
    class DelListener implements View.OnClickListener {
        ClickableImageSpan imageSpan;
        int start;


        public DelListener(ClickableImageSpan imageSpan, int start) {
            this.imageSpan = imageSpan;
            this.start = start;
        }

        @Override
        public void onClick(View v) {
            Editable editable = mPostEditText.getText();
            // getSpans with equal bounds returns the spans touching that point; only the first is
            // removed, with its whole covered range replaced by empty text.
            ClickableImageSpan[] spans = editable.getSpans(start, start, ClickableImageSpan.class);
            if (spans.length > 0) {
                editable.replace(editable.getSpanStart(spans[0]), editable.getSpanEnd(spans[0]), "");
                // Sets the edited text back so the editor redraws.
                mPostEditText.setText(editable);
            }
            if (mDelImagePop != null) {
                mDelImagePop.hide();
            }
            return;
        }
    }

    private DelImagePop mDelImagePop;

    /**
     * Non-focusable popup holding one delete view whose clicks go to the listener given through
     * setDelListener.
     */
    class DelImagePop extends BasePop {

        private View delView;
        DelListener mDelListener;

        private void setDelListener(DelListener delListener) {
            this.mDelListener = delListener;
        }

        public DelImagePop(Context context) {
            super(context);
        }

        @Override
        protected View getContentView() {
            View view = View.inflate(getContext(), R.layout.view_postimagetext_delimage, null);
            delView = findView(view, R.id.del);
            delView.setOnClickListener(v -> mDelListener.onClick(v));
            return view;
        }

        /**
         * Moves the delete view by setting its left and top margins to x and y on its existing
         * layout params.
         */
        public void setDelViewMargin(int x, int y) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) delView.getLayoutParams();
            params.setMargins(x, y, 0, 0);
        }

        @Override
        protected boolean getWinwdowFocusable() {
            return false;
        }
    }

    /**
     * Focusable dialog used for the delete confirmation.
     */
    class DelImageStylePop extends PopStyleDialog {
        public DelImageStylePop(Context context) {
            super(context);
        }

        @Override
        protected boolean getWinwdowFocusable() {
            return true;
        }
    }

    /**
     * The picker is capped at imgCount, and its result comes back to onActivityResultForImage
     * under POST_2_IMG.
     */
    @Override
    protected void chooseImageAction() {

        KeyBoardUtils.closeKeybord(mPostEditText, this.mContext);

        Intent intent = new Intent(getContext(), PhotosWallActivity.class);

        intent.putExtra("maxCount", imgCount);

        this.startActivityForResult(intent, POST_2_IMG);
    }

    protected void onClickSaveBtn() {
        this.HideKeyboard();
        if (!checkInput()) return;

        onSave();
    }

    /**
     * Only checks for non-empty content; subclasses can override to add checks.
     */
    protected boolean checkInput() {
        if (StringUtils.IsNullOrEmpty(getContentStr())) {
            ToastUtils.showMessage(mContext, "内容不能为空");
            return false;
        }

        return true;
    }

    /**
     * Ignores other request codes and empty picks; after inserting, the draft is saved at once so
     * it includes the new images.
     */
    @Override
    protected void onActivityResultForImage(int requestCode, int resultCode, Intent intent) {
        if (requestCode != POST_2_IMG)
            return;

        List<String> path = this.getChooseImages(intent);
        if (path == null || path.size() == 0)
            return;

        intsertPic(path);
        saveDraft();
    }

    protected int getShowImageWidth() {
        return FuncUtil.getScreentWidth(PostImageTextBaseActivity.this) - DensityUtil.dip2px(PostImageTextBaseActivity.this, 20);
    }

    /**
     * Inserts each picked image at the cursor as a space, the tag, a space and a newline, with the
     * span covering only the tag, and moves the cursor past each block so several images keep
     * their pick order.
     */
    private void intsertPic(List<String> paths) {
        if (paths == null || paths.size() == 0)
            return;

        int cursorIndex = mPostEditText.getSelectionStart();

        // A cursor past the end, or -1 when there is no selection, is clamped to the end so the
        // image is appended.
        if (cursorIndex > getContentStr().length()) {
            cursorIndex = getContentStr().length();
        }

        if (cursorIndex < 0) {
            cursorIndex = getContentStr().length();
        }

        if (cursorIndex == 0) {
            getContentStr().length();
        }

        int width = getShowImageWidth();

        for (String path : paths) {
            float wh = ReadImageThumbnail.getLocalImageWHRatio(path);
            // wh is written with %f, e.g. 1.5 becomes 1.500000; the FILE_TAG prefix marks a local
            // path, which parserImages later collects for upload.
            String imgStr = String.format("<img src=\"%s%s\" wh=\"%f\"/>", MyDynamicDrawableSpan.FILE_TAG, path, wh);
            SpannableString ss = new SpannableString(" " + imgStr + " \n");
            defaultDrawable.setBounds(0, 0, width, (int) (width / wh));

            //图片一头一尾各插入一个空字符换行
            int nextIndex = cursorIndex + imgStr.length() + 1 + 2;
            // nextIndex is the offset just past the block: a 40-character tag at cursor 10 gives
            // 10 + 40 + 3 = 53, used both by the span and as the next cursor.
            MyDynamicDrawableSpan span = new MyDynamicDrawableSpan(
                    mPostEditText, MyDynamicDrawableSpan.FILE_TAG + path, width, wh, defaultDrawable, nextIndex);
            span.setOnLongClickListener((v, range, span1, offset) -> onDelImageMenu(v, range, span1, offset));
            // Span covers indexes 1 to tag length + 1, leaving the padding characters outside it.
            ss.setSpan(span, 1, imgStr.length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Editable editable = mPostEditText.getText();
            if (cursorIndex == getContentStr().length()) {
                editable.append(ss);
            } else {
                editable.insert(cursorIndex, ss);
            }
            // Setting the same Editable again refreshes the view after each insert.
            mPostEditText.setText(editable);
            cursorIndex = nextIndex;
        }
        mPostEditText.setSelection(cursorIndex);
    }

    protected void onSave() {

        // The initializer copies the editor text when the task is built, so every later rewrite in
        // the task works on this copy, not on the editor.
        new OAHttpTaskPool() {
            NetDataBaseEntity rsJSON;
            String content;

            {
                content = getContentStr();
            }

            // One distinct local image: filePath is the FILE_TAG path from the text, tmpFilePath
            // the compressed copy, url the server path. equals compares only filePath, and
            // parserImages relies on that in indexOf to skip duplicates.
            class UploadImage {

                public String filePath;

                public String tmpFilePath;

                public String url;

                @Override
                public boolean equals(Object obj) {
                    if (obj == null) {
                        return false;
                    }
                    UploadImage ui = (UploadImage) obj;
                    return ui.filePath.equals(this.filePath);
                }
            }

            List<UploadImage> uploadImageList = new ArrayList<>();

            // The first pattern finds img tags regardless of case; the second takes the src value
            // up to a quote, '>' or whitespace. Only values starting with FILE_TAG are kept, each
            // at most once.
            private void parserImages() {
                //<img src="file://XXXX" wh="0.12"/>
                //1、把文本中的所有不重复图片查找出来
                String pattern = "<img.*src\\s*=\\s*(.*?)[^>]*?>";
                Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);//不区分大小写
                Matcher m = r.matcher(content);
                while (m.find()) {
                    String mstr = m.group();
                    pattern = "src\\s*=\\s*\"?(.*?)(\"|>|\\s+)";
                    Matcher m2 = Pattern.compile(pattern).matcher(mstr);
                    while (m2.find()) {
                        String url = m2.group(1);
                        if (!url.startsWith(MyDynamicDrawableSpan.FILE_TAG)) {
                            continue;
                        }
                        UploadImage upImg = new UploadImage();
                        upImg.filePath = url;
                        int idx = uploadImageList.indexOf(upImg);

                        if (idx == -1) {
                            uploadImageList.add(upImg);
                        }
                    }
                }
            }

            // Order matters: parsing fills the list, compressing sets each tmpFilePath, and
            // uploading reads it.
            private boolean uploadImages() {
                parserImages();
                compressImage();
                return uploadImage();
            }

            // Each image gets up to three tries, and an exception counts as a failed try. The temp
            // copy is deleted after its tries either way, and the first image still without a
            // server path makes the whole method return false.
            private boolean uploadImage() {
                String url = PropertiesUtil.getValue("host") + PropertiesUtil.getValue("imgUpFunction");
                String serverFilePath = "";
                for (int i = 0; i < uploadImageList.size(); i++) {
                    publishProgress("正在准备图片", "正在上传第" + (i + 1) + "/" + uploadImageList.size() + "张图片");
                    UploadImage upImg = uploadImageList.get(i);
                    serverFilePath = "";
                    for (int j = 0; j < 3; j++) {
                        try {
                            serverFilePath = FileUtil.uploadToServer(upImg.tmpFilePath, url);
                            if (!StringUtils.IsNullOrEmpty(serverFilePath))
                                break;
                        } catch (Exception ex) {

                        }
                    }

                    File file = new File(upImg.tmpFilePath.replace(MyDynamicDrawableSpan.FILE_TAG, ""));
                    file.delete();

                    if (StringUtils.IsNullOrEmpty(serverFilePath))
                        return false;

                    uploadImageList.get(i).url = serverFilePath;

                    //替换图片
                    String replaceStr = uploadImageList.get(i).filePath;
                    // replace matches the local path as plain text and swaps every occurrence.
                    content = content.replace(replaceStr, serverFilePath);
                }

                return true;
            }

            // Each image is decoded using entries 0 and 1 from ImgUtil.countWH, rotated by the
            // angle GroupUtil.getRotate reads, and written to a random-UUID file under mars_file.
            private void compressImage() {
                for (int i = 0; i < uploadImageList.size(); i++) {
                    publishProgress("正在准备图片", "正在压缩第" + (i + 1) + "/" + uploadImageList.size() + "张图片");

                    String img = uploadImageList.get(i).filePath.replace(MyDynamicDrawableSpan.FILE_TAG, "");
                    SparseIntArray arr = ImgUtil.countWH(img);
                    Bitmap bm = ImgUtil.readBitMap(getContext(), img, arr.get(0), arr.get(1));
                    //校正旋转角度
                    int rotate = GroupUtil.getRotate(img);
                    bm = GroupUtil.rotateBitmap(bm, rotate);

                    String filePath = mars_file.getPath() + "/" + UUID.randomUUID().toString();
                    File output = new File(filePath);
                    ImgUtil.saveBitmap2file(bm, 100, output);
                    uploadImageList.get(i).tmpFilePath = filePath;
                }
            }

            @Override
            public OAHttpTaskParam run() {
                boolean ok = uploadImages();
                if (!ok)
                    return OAHttpTaskParam.CreateErrorParam("上传图片失败，请稍后再试！");

                publishProgress("正在保存", "正在提交到服务器...");
                rsJSON = onSubmit(content);
                return OAHttpTaskParam.get(rsJSON);
            }

            // Only values[1] is shown, as the progress message.
            protected void onProgressUpdate(Object[] values) {
                String title = (String) values[0];
                String msg = (String) values[1];
                PostImageTextBaseActivity.this.showProgressMsg(msg);
            }

            protected void onPreExecute() {
                FuncUtil.hideSoftInput(mPostEditText);
                PostImageTextBaseActivity.this.showProgressMsg("正在提交,请稍后...");
            }

            // On success drops the draft, puts the response under "rs" and passes it to
            // onComplete; otherwise shows the error text.
            protected void onPostExecute(Object awardin) {
                PostImageTextBaseActivity.this.hideProgressView();
                OAHttpTaskParam param = (OAHttpTaskParam) awardin;
                if (param.isSuc()) {
                    PostImageTextBaseActivity.this.delDraft();
                    Intent intent = new Intent();
                    intent.putExtra("rs", rsJSON);
                    onComplete(intent);
                } else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }

        }.execPool();
    }

    /**
     * Returns RESULT_OK with the intent from getResultIntentData, which subclasses can override,
     * then closes.
     */
    protected void onComplete(Intent intent) {
        this.setResult(RESULT_OK, getResultIntentData(intent));
        this.finish();
    }

    protected Intent getResultIntentData(Intent intent) {
        return intent;
    }

    /**
     * Receives the final content, with server paths in place of local ones, and returns the server
     * response; it is called from the task's run.
     */
    protected abstract NetDataBaseEntity onSubmit(String content);

    @Override
    protected boolean transStatusBar() {
        return false;
    }
}
