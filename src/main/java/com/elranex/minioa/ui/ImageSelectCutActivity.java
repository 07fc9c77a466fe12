/*
 * Adds a crop button to the picture viewer: the current page's picture, first saved to a temporary
 * file when it comes from the network, goes to CropImageActivity, and the cropped file then
 * replaces that page's entry. This class's initView re-binds the back and delete buttons to its
 * own onClick, so they use its deletePic and its setIntent, which returns only the remaining list.
 * super.onCreate must run first because it sets the layout these views are found in.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.elranex.minioa.R;
import com.elranex.minioa.cropimage.CropImageActivity;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.LoadingDialog;

import java.io.File;
import java.io.Serializable;

public class ImageSelectCutActivity extends ImageSelectActivity implements View.OnClickListener {
    /**
     * Prefix of the temporary file; the current millis follow it, giving names like
     * net_pic_temp_<millis>.jpg.
     */
    private final String TEMP_PIC_NAME = "net_pic_temp_";
    private ImageView mCutBtn, mBackBtn;
    private ImageButton mDeleteBtn;
    private LoadingDialog mLoadingDialog;
    private Context mContext;
    /**
     * Page being cropped, captured when the crop starts so the result replaces the right entry
     * even if the pager moves.
     */
    private int mCurrentItem = 0;
    /**
     * Name of the last temporary file, empty until a network image is saved; onActivityResult
     * deletes it.
     */
    private String mTempPicPath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        mCutBtn = (ImageView) findViewById(R.id.iv_cut_pic);
        mCutBtn.setVisibility(View.VISIBLE);
        mBackBtn = (ImageView) findViewById(R.id.view_header_back_1);
        mDeleteBtn = (ImageButton) findViewById(R.id.imageButton);

        mBackBtn.setOnClickListener(this);
        mCutBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
    }

    private void initData() {
        mContext = this;
        mImageLoader = UIHelper.getImageLoader(this);// 初始化
        mLoadingDialog = new LoadingDialog(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_header_back_1://返回
                setIntent();
                finish();
                break;
            case R.id.imageButton://删除图片
                deletePic();
                break;
            case R.id.iv_cut_pic://裁剪图片
                new AsyncTaskCut().execute();
                break;
            default:
                break;
        }
    }

    /**
     * Records the removed entry, then either closes with the result when nothing is left or builds
     * a new adapter, whose constructor recreates the per-page lists at the new size.
     */
    private void deletePic() {
        int currentPosition = mViewPager.getCurrentItem();
        deletePositionList.add(img_urls.get(currentPosition));
        img_urls.remove(currentPosition);
        if (img_urls.size() == 0) {
            setIntent();
            finish();
        } else {
            samplePagerAdapter = new SamplePagerAdapter();
            mViewPager.setAdapter(samplePagerAdapter);
            mViewPager.setCurrentItem(currentPosition - 1);
        }
    }

    /**
     * The result here carries only the remaining list, with no "deletePosition" extra.
     */
    private void setIntent() {
        Intent intent = new Intent();
        intent.putExtra("newImgsList", (Serializable) img_urls);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes here and consumes the key; other keys return false without the parent's
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setIntent();
            finish();
            return true;
        }
        return false;
    }

    /**
     * Yields the file to crop, or null when a network image has no cached bitmap yet, in which
     * case nothing opens. The loading dialog is shown before and cancelled after the work, both on
     * the UI thread.
     */
    class AsyncTaskCut extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            mCurrentItem = mViewPager.getCurrentItem();
            String imgPath = img_urls.get(mCurrentItem);
            if (imgPath.contains("http://") || imgPath.contains("https://")) { //网络图片,缓存到本地
                Bitmap bitmap = photoBitmapList.get(mCurrentItem);
                if (bitmap == null) {
                    return null;
                }
                mTempPicPath = TEMP_PIC_NAME + System.currentTimeMillis() + ".jpg";
                imgPath = FileUtil.saveBitmapTofile(bitmap, mTempPicPath);
            }
            Log.i("HMY", "图片文件路径：" + imgPath);
            return imgPath;
        }

        @Override
        protected void onPreExecute() {
            mLoadingDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            mLoadingDialog.cancel();
            if (result == null) {
                return;
            }
            startCropImage(result);
        }
    }

    /**
     * Requests a 5:3 crop; the result arrives in onActivityResult under
     * REQUESTCODE_FOR_CROP_IMAGE.
     */
    private void startCropImage(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);//是否按比例缩放
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_CROP_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case Constants.REQUESTCODE_FOR_CROP_IMAGE:
                String path = data.getStringExtra("image-path");
                if (StringUtils.IsNullOrEmpty(path)) {
                    return;
                }
                // A new path replaces the entry and a fresh adapter reloads the page from the
                // cropped file; an unchanged path skips the reload.
                if (!img_urls.get(mCurrentItem).equals(path)) {
                    img_urls.set(mCurrentItem, path);
                    samplePagerAdapter = new SamplePagerAdapter();
                    mViewPager.setAdapter(samplePagerAdapter);
                    mViewPager.setCurrentItem(mCurrentItem);
                }

                // The temporary file is deleted from FileUtil.getFilePathHead() joined with the
                // saved name, even when the crop returned the same path.
                if (!StringUtils.IsNullOrEmpty(mTempPicPath)) {
                    FileUtil.deleteFile(new File(FileUtil.getFilePathHead() + mTempPicPath));
                }

                break;
        }
    }
}
