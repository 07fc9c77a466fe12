/*
 * Shows a full-screen pager of pictures and videos whose paths or URLs arrive as one
 * comma-separated "pic" extra, lets the user delete entries, and returns the remaining list plus
 * the deleted entries as the activity result. initData parses the intent and must run before
 * initView builds the pager. The adapter's constructor sizes the view-holder and bitmap lists to
 * img_urls, so deleting rebuilds the adapter. Pages are inflated on first display and filled by
 * showImage, which sends videos to showVideo and images to the image loader, whose listener
 * toggles the spinner, picks a scale type and caches the bitmap. Each way of leaving (back key,
 * back arrow, tap, last deletion) calls setIntent first.
 */
package com.elranex.minioa.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.decode.WGImageDecoder;
import com.elranex.minioa.widget.Custom.CViewPager;
import com.elranex.minioa.widget.choosephotos.LoadedImage;
import com.elranex.minioa.widget.imgscroll.PhotoView;
import com.elranex.minioa.widget.imgscroll.PhotoViewAttacher;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectActivity extends BaseActivity{
    private Context mContext;
    protected DisplayImageOptions mOptions;
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Load states kept in PhotoImageLoadingListener.type; a failed page only retries on tap while
     * its listener is still in LOADING_FAILED.
     */
    private final int LOADING_STARTED = 0, LOADING_FAILED = 1,LOADING_COMPLETE = 2,LOADING_CANCELLED = 3;
    /**
     * Paths or URLs in page order; entry i lines up with slot i of mPhotoViewHolderList,
     * photoBitmapList and, since showVideo indexes it by position, imageInfos.
     */
    protected List<String> img_urls;
    protected CViewPager mViewPager;
    /**
     * One slot per page, null until the page is first instantiated; the slot then keeps the
     * inflated view so a revisited page reuses it.
     */
    private List<PhotoViewHolder> mPhotoViewHolderList;
    private List<ProgressBar> mProgressBarList;
    protected SamplePagerAdapter samplePagerAdapter;
    /**
     * Holds the removed strings themselves, not indexes, in deletion order; setIntent joins them
     * into the "deletePosition" extra.
     */
    List<String> deletePositionList;
    /**
     * Bitmap loaded for each page, null until its load completes; the crop subclass reads it.
     */
    protected List<Bitmap> photoBitmapList;
    private ImageButton mDeleteBtn;
    /**
     * Optional "img" list from the caller; each entry gets a thumbnail in initData and supplies
     * the tag isImage uses.
     */
    protected ArrayList<LoadedImage> imageInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏标题栏和状态栏
        setContentView(R.layout.activity_img_see);
        initData();
        // initData finishes the activity when the "pic" extra is missing and returns before
        // img_urls exists, so initView must be skipped.
        if (isFinishing())
            return;
        initView();
    }

    private void initData() {
        mContext = this;
        mImageLoader = UIHelper.getImageLoader(this);// 初始化
        mOptions = UIHelper.getPhotoImageOption();
        Intent intent = getIntent();
        if (intent == null || intent.getStringExtra("pic") == null) {
            finish();
            return;
        }
        // split keeps inner empty pieces, e.g. "a,,b" gives "a", "", "b"; the loop below drops
        // empty, "null" and "undefined" pieces.
        String[] pics = intent.getStringExtra("pic").split(",");
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            imageInfos = bundle.getParcelableArrayList("img");
            if(imageInfos != null) {
                ContentResolver cr = this.getContentResolver();
                for(LoadedImage image : imageInfos) {
                    // A thumbnail is fetched by media ID for every entry, whatever its tag, and
                    // stored on the entry for showVideo.
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr,image.getID(),2,null);
                    image.setBitmap(bitmap);
                }
            }
        }
        mSelect = intent.getIntExtra("select", 0);
        deletePositionList = new ArrayList<>();
        img_urls = new ArrayList<>();
        for (int i = 0; i < pics.length; i++) {
            if(pics[i] != null && !pics[i].equals("") && !pics[i].equals("null")&& !pics[i].equals("undefined"))
                img_urls.add(pics[i]);
        }
    }

    ImageView view_header_back_1;

    private void initView() {
        mViewPager = (CViewPager) findViewById(R.id.cvp_photo);
        pageText = (TextView) findViewById(R.id.pageText);
        // Alpha 100 out of 255 leaves the counter background partly transparent.
        pageText.getBackground().setAlpha(100);
        view_header_back_1 = (ImageView) findViewById(R.id.view_header_back_1);
        view_header_back_1.setOnClickListener(new OnClickback());
        mDeleteBtn = (ImageButton)findViewById(R.id.imageButton);
        mDeleteBtn.setOnClickListener(new DeleteButtonOnClickListener());
        samplePagerAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(samplePagerAdapter);
        mViewPager.setCurrentItem(mSelect);
        // The counter is 1-based: mSelect 0 with three URLs reads "1 / 3".
        pageText.setText((mSelect + 1) + " / " + img_urls.size());
        mDeleteBtn.setVisibility(View.VISIBLE);
    }

    /**
     * One null per URL lets set(position, ...) work for any page; since every adapter constructor
     * calls this, a new adapter discards all cached views and bitmaps.
     */
    private void initLists() {
        mPhotoViewHolderList = new ArrayList<PhotoViewHolder>();
        photoBitmapList = new ArrayList<Bitmap>();
        for (int i = 0; i < img_urls.size(); i++) {
            photoBitmapList.add(null);
            mPhotoViewHolderList.add(null);
        }
    }

    private TextView pageText;
    private int mSelect;

    class OnClickback implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            setIntent();
            finish();
        }
    }

    /**
     * Joins deleted entries without a trailing comma (["a","b"] gives "a,b", none gives "") and
     * adds the remaining list. It only sets the result; callers finish the activity themselves.
     */
    private void setIntent() {
        String deletePositions = "";
        for (int i = 0; i < deletePositionList.size(); i++) {
            if ( i != ( deletePositionList.size() -1)) {
                deletePositions += deletePositionList.get(i) + ",";
            }else {
                deletePositions += deletePositionList.get(i);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("deletePosition", deletePositions);
        intent.putExtra("newImgsList", (Serializable) img_urls);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Setting the result before the default key handling means the list returned reflects
        // every deletion so far.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setIntent();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A page is built once per adapter and kept: destroyItem removes nothing, and instantiateItem
     * returns the cached view for a page already built.
     */
    class SamplePagerAdapter extends PagerAdapter {
        public SamplePagerAdapter() {
            initLists();
        }

        @Override
        public int getCount() {
            return img_urls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            try {
                PhotoViewHolder photoViewHolder = mPhotoViewHolderList.get(position);
                View view = null;
                // A cached holder's view is already in the container, so it is returned without
                // being added or loaded again.
                if (photoViewHolder != null) {
                    view = photoViewHolder.view;
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_photo, null);
                    photoViewHolder = new PhotoViewHolder(view);
                    mPhotoViewHolderList.set(position, photoViewHolder);
                    container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The listener reads this page's holder from the list in its constructor, so
                    // the holder must be stored before loading starts.
                    showImage(position, new PhotoImageLoadingListener(position));
                }
                return view;
            } catch (Exception e) {
                e.printStackTrace();
                // On any error the container itself is returned as the page object.
                return container;
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }


        @Override
        public void finishUpdate(ViewGroup container) {
            // Refreshes the counter after each pager update, e.g. the second of five pages reads
            // "2 / 5".
            pageText.setText((mViewPager.getCurrentItem() + 1) + " / " + img_urls.size());
            super.finishUpdate(container);
        }
    }

    class DeleteButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int currentPosition = mViewPager.getCurrentItem();
            // The string is recorded before removal so the caller learns which entry went.
            deletePositionList.add(img_urls.get(currentPosition));
            img_urls.remove(currentPosition);
            // The parallel lists have to shrink along with img_urls, or positions would point at
            // the wrong entries.
            mPhotoViewHolderList.remove(currentPosition);
            photoBitmapList.remove(currentPosition);
            if (imageInfos != null)
                imageInfos.remove(currentPosition);
            if (img_urls.size() == 0) {
                setIntent();
                finish();
            } else {
                // The new adapter rebuilds the per-page lists at the new size; the pager then
                // moves to the page before the deleted one.
                samplePagerAdapter = new SamplePagerAdapter();
                mViewPager.setAdapter(samplePagerAdapter);
                mViewPager.setCurrentItem(currentPosition - 1);
            }
        }
    }

    /**
     * Tracks one load for one page and keeps the holder present at construction, so spinner
     * updates go to the page that started the load.
     */
    private class PhotoImageLoadingListener implements ImageLoadingListener {
        private int type = LOADING_STARTED;
        private int position;
        private PhotoViewHolder holder;

        public PhotoImageLoadingListener(int position) {
            this.position = position;
            this.holder = mPhotoViewHolderList.get(position);
        }

        /**
         * The holder of the page this load was started for. An adapter swap during a load
         * rebuilds the lists, so the slot at this position may hold another page or none.
         */
        ProgressBar getProgressBar() {
            return holder.progressBar;
        }

        @Override
        public void onLoadingStarted(String name, View view) {
            type = LOADING_STARTED;
            getProgressBar().setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String arg0, View view, FailReason arg2) {
            type = LOADING_FAILED;
            getProgressBar().setVisibility(View.GONE);
            try {
                // A failed page stops zooming and a tap starts a fresh load with a new listener;
                // setting type back to LOADING_STARTED makes later taps on this listener do
                // nothing.
                PhotoView photoView = (PhotoView) view;
                photoView.setZoomable(false);
                photoView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if(type == LOADING_FAILED) {
                            type = LOADING_STARTED;
                            PhotoImageLoadingListener img = new PhotoImageLoadingListener(position);
                            showImage(position,img);
                        }
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingComplete(String stringUri, View view, Bitmap loadedImage) {
            type = LOADING_COMPLETE;
            PhotoView photoView = (PhotoView) view;
            float w = loadedImage.getWidth(),
                    h = loadedImage.getHeight();
            // Pictures more elongated than WGImageDecoder.MAX_W_H_RATIO in either direction are
            // cropped to fill the view; if that ratio were 3, a 100 x 400 image would be cropped
            // and a 100 x 200 image fitted.
            if ((h) > (WGImageDecoder.MAX_W_H_RATIO * w) || w > (WGImageDecoder.MAX_W_H_RATIO * h)) {
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            photoView.setZoomable(true);
            // The loaded bitmap is cached so the crop subclass can save network images without
            // downloading them again, unless the page has left the rebuilt lists meanwhile.
            if (mPhotoViewHolderList.indexOf(holder) == this.position)
                photoBitmapList.set(this.position, loadedImage);
            getProgressBar().setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String name, View view) {
            type = LOADING_CANCELLED;
            getProgressBar().setVisibility(View.GONE);
        }
    }

    /**
     * Views of one page, with the root tagged by its holder; photoView shows images, while img and
     * play serve videos.
     */
    class PhotoViewHolder {
        View view;
        PhotoView photoView;
        ProgressBar progressBar;
        View play;
        ImageView img;
        PhotoViewHolder(View view) {
            this.view = view;
            photoView = (PhotoView) view.findViewById(R.id.pv_photo);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_photo);
            play = view.findViewById(R.id.pb_play);
            img = (ImageView)view.findViewById(R.id.pv_img);
            view.setTag(this);
        }
    }

    /**
     * A single tap on an image closes the viewer with the current result.
     */
    private PhotoViewAttacher.OnViewTapListener mOnViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            setIntent();
            finish();
        }
    };

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }
//region 图片与视频
private boolean isImage(int position) {
    if(imageInfos == null)
        return true;
    String path = img_urls.get(position);
    for(LoadedImage image : imageInfos) {
        if(image.getPicPath().equals(path))
            return image.getTag().equals("image");
    }
    return true;
}
    /**
     * Shows the stored thumbnail with a play control instead of the zoomable view; tapping the
     * thumbnail closes the viewer, tapping play hands the file to an external player.
     */
    private void showVideo(final int position){
        ImageView img =mPhotoViewHolderList.get(position).img;
        img.setVisibility(View.VISIBLE);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIntent();
                finish();
            }
        });
        img.setImageBitmap(imageInfos.get(position).getBitmap());
        View play = mPhotoViewHolderList.get(position).play;
        play.setVisibility(View.VISIBLE);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String path = imageInfos.get(position).getPicPath();
                try {
                    File file = new File(path);
                    Uri uri;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        uri = FileProvider.getUriForFile(ImageSelectActivity.this,"com.elranex.minioa.fpd", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }else
                        uri = Uri.fromFile(file);
                    // setData clears the type, so it comes before setDataAndType, which sets both.
                    intent.setData(uri);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                }catch (Exception e){
                    UIHelper.ToastMessage(ImageSelectActivity.this, e.getMessage());
                    Log.i("err", e.getMessage());
                }
            }
        });
    }
    private void showImage(int position,PhotoImageLoadingListener photoImageLoadingListener){
        if(!isImage(position)){
            showVideo(position);
            return;
        }
        PhotoView photoView = mPhotoViewHolderList.get(position).photoView;
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setOnViewTapListener(mOnViewTapListener);
        photoView.setVisibility(View.VISIBLE);
        if(img_urls.get(position).indexOf("http://") > -1 || img_urls.get(position).indexOf("https://") > -1)
            mImageLoader.displayImage(img_urls.get(position), photoView, mOptions, photoImageLoadingListener);
        else
            mImageLoader.displayImage("file://" + img_urls.get(position), photoView, mOptions, photoImageLoadingListener);
    }
    //endregion
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
