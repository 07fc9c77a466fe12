/*
 * Lets the user pick images or videos from the device's media store in a three-column grid, or
 * take a new photo, and returns the chosen file paths to the calling activity as its result.
 * Startup reads limits and preselected paths from the intent and builds the views, and once
 * storage permission is granted it runs AsynLoadImageList, which groups every media row into
 * per-folder lists plus one list of all items. Repeated AsynLoadImage passes then decide, for each
 * grid cell, whether to show a cached thumbnail, queue a decode on the thread pool or fall back to
 * the blank placeholder, and decoded bitmaps come back through InternalHandler. Scroll,
 * folder-switch, task and finish code share the flags mStopLoadImage, mLoadImageBusy,
 * mRestartLoadImage, switchFolderIng and mExit to stop, chain or ignore those passes.
 */
package com.elranex.minioa.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.choosephotos.ImageAdapter;
import com.elranex.minioa.widget.choosephotos.ImageBiz;
import com.elranex.minioa.widget.choosephotos.ImageCache;
import com.elranex.minioa.widget.choosephotos.LoadedImage;
import com.elranex.minioa.widget.choosephotos.PhotoItem;
import com.elranex.minioa.widget.choosephotos.ReadImageThumbnail;
import com.elranex.minioa.widget.choosephotos.ThreadPoolManager;
import com.elranex.minioa.widget.choosephotos.ThreadPoolTaskBitmap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Result intents built here carry a "type" extra of 1 for a new photo or 3 for a picked set, each
 * with a "path" list; a result from the custom gallery screen is passed back unchanged.
 */
public class PhotosWallActivity extends BaseActivity {

    /**
     * Created together with the activity, so its messages are handled on the main thread, where
     * the adapter and the cache may be touched.
     */
    private InternalHandler mImageHandler = new InternalHandler();
    private GridView gridView;
    private ImageAdapter imageAdapter;
    private ImageBiz imgBiz;
    private TextView chooseStateTV;//选中数量
    /**
     * Zero means no upper bound: getChooseCount then drops the "/max" part, and both click checks
     * need a positive value before refusing a pick.
     */
    private int mMaxChooseCount = 0;//最多可选
    private Bitmap itemBackgroundBitmap;//拍照图标
    /**
     * Placeholder that every image cell shows until its thumbnail is decoded; a square of 20% of
     * the column width, e.g. 72 px for a 360 px column.
     */
    private Bitmap emptyMap = null;//默认空白图标
    //弹出与消失
    private TranslateAnimation mShowActionTA = null;
    private TranslateAnimation mHideActionTA = null;

    private RotateAnimation mChooseFloderUp = null;
    private RotateAnimation mChooseFloderDown = null;
    private Button chooseFolderBtn;
    private ImageView chooseFolderIcon;
    private LinearLayout chooseFoldersLayout;
    private ListView chooseFolderLV;
    private FoldersViewAdapter chooseFolderAdapter;
    private ProgressBar loadImageIngPB;
    //图片加载锁定
    private AsynLoadImage mAsynLoadImage;
    private AsynLoadImageList mAsynLoadImageList;
    /**
     * Holds grid positions as strings; only its size is read, by the limit check on the camera
     * tile.
     */
    private List<String> mChoosePhotoIndexlist = new ArrayList<String>();//被选择的图片索引

    /**
     * This and mVisibleItemCount are written by onScroll and read at the start of each
     * AsynLoadImage pass to find the cells on screen.
     */
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount = 0;
    /**
     * Item count for the first pass, set once by PreDrawListener, because no scroll event has
     * reported a visible range at that point.
     */
    private int mIniLoadCount = 0;
    /**
     * Makes both task types stop their loops at the next check; set on fling, folder switch and
     * finish.
     */
    private boolean mStopLoadImage = false;
    private boolean mRestartLoadImage = false;
    /**
     * True while an AsynLoadImage background pass runs; restartLoadImage waits longer and the
     * scroll listener defers a new pass while it is set.
     */
    private boolean mLoadImageBusy = false;
    /**
     * Starts true so grid clicks are ignored until the media list has been loaded and shown.
     */
    private boolean mLoadImageListBusy = true;
    private String mSaveImgPaht;
    private String mUser = "";
    private String mPassword = "";

    //便于控制繁忙的时候的状态
    private boolean mExit = false;
    /**
     * Paths the caller had already selected; matching media are marked checked while the list is
     * built.
     */
    private List<String> mPreChoosePathlist;
    /**
     * Decoded thumbnails keyed by file path, filled by the handler and read by AsynLoadImage so a
     * cell scrolled back into view needs no new decode.
     */
    private ImageCache mPhotoWallImageCache;
    private static final int SELECT_PIC_BY_TACK_PHOTO = 1;;
    private static final int SELECT_PIC_BY_WEIGUAN_PHOTO = 2;
    private static final int SELECT_PIC_BY_PICK_PHOTO = 3;

    private static final int SELECT_PIC_PER_CODE = 111;
    private static final int TAKE_PHOTO_PER_CODE = 112;

    private DisplayImageOptions options;
    //得到所有图片
    private HashMap<String, ArrayList<LoadedImage>> mFolders = new HashMap<String, ArrayList<LoadedImage>>();
    //所有文件夹名称
    private List<String> mFoldersStrCopy = new ArrayList<String>();
    private List<String> mFoldersStr = new ArrayList<String>();

    private String currentChooseFolder;//当前选择的文件夹
    private static String ALL_FOLDER = "全部照片";
    /**
     * True from a folder switch until the restart timer fires; while set, progress and end
     * callbacks of the running pass do nothing.
     */
    private boolean switchFolderIng = false;
    private ImageLoader imageLoader;
    private ThreadPoolManager mPoolManager;

    private boolean mAddCustomGallery;
    /**
     * Request code for the preview screen opened by OnToSee.
     */
    private static int IMG_SEE = 10;
    private LinearLayout mDateLayout;
    private TextView imageDateTV;

    /**
     * When false, getChooseCount returns an empty string and the per-pick limit check is skipped.
     */
    private boolean mIsLimitImgCount = true;//是否限制可选择图片的数量
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Set by runCamera and read in setTakePhotoResult after the camera returns; the file object is
     * what is checked for existence.
     */
    private Uri mTakePhotoUri;
    private File mTakePhotoFile;
    /**
     * Switches labels, the queried media table and the item tag; read from the "type" extra.
     */
    private int  actionType=0;//0 相册 1视频
    private String ITEM_TYPE_IMAGE="image";
    private String ITEM_TYPE_VIDEO="video";
    private String ITEM_TYPE_CAMERA="camera";
    private String ITEM_TYPE_WEIGUAN="weiguan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_rokh_photo_list);
        initSystemBar(findViewById(R.id.view_header_mainlayout));
        iniPar();
        setupViews();
        iniData();
        checkPer();
    }




    //访问权限
    private void checkPer(){
        String [] str = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}; //权限申请
        if(FuncUtil.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)){ //检查是否授权
            exeImg();
        }else{
            FuncUtil.getPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE,str,SELECT_PIC_PER_CODE);//请求权限
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { //请求权限获取情况回调
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length>0){
            for (int i=0;i<grantResults.length;i++){ //遍历检查权限获取情况
                if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){ //未授权
                    Toast.makeText(this, "权限被禁用,相关功能无法使用", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(this, "权限已开启", Toast.LENGTH_SHORT).show();

            //执行相关逻辑
            switch (requestCode){
                case SELECT_PIC_PER_CODE:
                    exeImg();
                    break;
                case TAKE_PHOTO_PER_CODE:
                    runCamera();
                    break;
            }

        }else{
            Toast.makeText(this, "权限被禁用,相关功能无法使用", Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Needs both camera and storage write access before opening the camera; when either is missing
     * both are requested under TAKE_PHOTO_PER_CODE.
     */
    private void checkPerCamera(){
        String [] str = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}; //权限申请
        if(FuncUtil.checkPermission(this, Manifest.permission.CAMERA)&&FuncUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){ //检查是否授权
            runCamera();
        }else{
            FuncUtil.getPermission(this,Manifest.permission.CAMERA,str,TAKE_PHOTO_PER_CODE);//请求权限
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the grid, the folder panel and its list, and prepares four 300 ms animations: the
     * panel slides up from below its own height and back down, and the arrow icon turns 0 to 180
     * degrees on open and 180 to 360 on close.
     */
    void setupViews() {
        ((TextView) findView(R.id.titleTxt)).setText(actionType==1?"视频":"图片");
        chooseStateTV = (TextView) findViewById(R.id.choose_state);
        gridView = (GridView) findViewById(R.id.photo_wall);
        loadImageIngPB = (ProgressBar) findViewById(R.id.rokh_photo_loading);
        imageAdapter = new ImageAdapter(this);
        gridView.setAdapter(imageAdapter);
        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);
        // The grid stays disabled until AsynLoadImageList has finished and enables it.
        gridView.setEnabled(false);
        // A transparent selector, so a tap leaves no highlight over the photo cell.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new ChoosePhoto());
        gridView.setOnScrollListener(new GridViewScrollListener());

        // Used once to size the first load and the folder list, once the grid has been measured.
        gridView.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener());
        mDateLayout = (LinearLayout) findViewById(R.id.top_layout);
        imageDateTV = (TextView) findViewById(R.id.date_tv);

         TextView tv=(TextView)findViewById(R.id.uploadtip);
         tv.setVisibility(actionType==1?View.VISIBLE:View.GONE);
         if(actionType==1){

             // Limits come from the signed-in member record: the video count and the size in
             // megabytes.
             tv.setText("提示：最多选择"+getUsersInfoUtil().getMember().maxvideo+"个"+getUsersInfoUtil().getMember().maxvideosize+"M以内的视频，且上传到服务器的视频将不定期被删除");
         }
        chooseFolderLV = (ListView) findViewById(R.id.folders_listview);
        chooseFoldersLayout = (LinearLayout) findViewById(R.id.folders_layout);

        chooseFolderBtn = (Button) findViewById(R.id.choose_folder_btn);
        chooseFolderBtn.setText(actionType==1?"全部视频":"全部图片");
        chooseFolderIcon = (ImageView) findViewById(R.id.choose_folder_btn_icon);
        chooseFolderAdapter = new FoldersViewAdapter();
        chooseFolderLV.setAdapter(chooseFolderAdapter);
        chooseFolderLV.setOnItemClickListener(new ChooseFoolder());
        chooseFoldersLayout.setOnTouchListener(ChooseFolderLayoutTouchListener);

        mShowActionTA = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowActionTA.setDuration(300);

        mHideActionTA = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHideActionTA.setDuration(300);
        // The listener hides the panel fully once the slide-out ends; chooseFolders only makes it
        // invisible.
        mHideActionTA.setAnimationListener(hideChooseFolderListener);

        mChooseFloderUp = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mChooseFloderUp.setInterpolator(new LinearInterpolator());
        mChooseFloderUp.setDuration(300);
        // fillAfter keeps the arrow at its final angle after the rotation ends instead of snapping
        // back.
        mChooseFloderUp.setFillAfter(true);

        mChooseFloderDown = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mChooseFloderDown.setInterpolator(new LinearInterpolator());
        mChooseFloderDown.setDuration(300);
        mChooseFloderDown.setFillAfter(true);

    }

    /**
     * Reads the caller's options; a missing "picPathList" becomes an empty list, so later contains
     * and size calls need no null check.
     */
    void iniPar(){
        Intent i = getIntent();
        mMaxChooseCount = i.getIntExtra("maxCount", 0);
        actionType = i.getIntExtra("type", 0);
        mIsLimitImgCount = i.getBooleanExtra("IsLimitImgCount", true);
        mPreChoosePathlist = i.getStringArrayListExtra("picPathList");
        if(mPreChoosePathlist == null){
            mPreChoosePathlist = new ArrayList<String>();
        }
        mUser = i.getStringExtra("username");
        mPassword = i.getStringExtra("password");
    }
    /**
     * Prepares bitmaps, cache, thread pool and the list-shown-first state before the media query
     * runs.
     */
    void iniData() {
        imageLoader = UIHelper.getImageLoader(this);
        options = UIHelper.getImageOption();
        mSaveImgPaht = StringUtils.getSDPath();

        mAddCustomGallery = false;
        // Shows the count of preselected paths before any media has loaded.
        chooseStateTV.setText(getChooseCount(mPreChoosePathlist.size()));
        int itemWidth = getSacleWidth();

        emptyMap = readResourceToBitmap(R.drawable.large_empty_photo, (int) (itemWidth * 0.2));
        mPhotoWallImageCache = new ImageCache();
        // Created here but first executed in AsynLoadImageList.onPostExecute; later passes make
        // new instances, since an AsyncTask can run only once.
        mAsynLoadImage = new AsynLoadImage();
        mPoolManager = new ThreadPoolManager(1, 5);

        itemBackgroundBitmap = readResourceToBitmap(R.drawable.rokhphototypeback, itemWidth);
        // In video mode the all-items label changes and no camera tile is placed; in image mode
        // the camera tile sits at grid position 0.
        if(actionType==1) {
            ALL_FOLDER="全部视频";

        }else {
            LoadedImage photo = new LoadedImage(itemBackgroundBitmap, ITEM_TYPE_CAMERA);
            photo.setHeight(getSacleWidth());
            imageAdapter.addPhoto(photo);
        }
        if (mAddCustomGallery) {
            LoadedImage photoWeiguan = new LoadedImage(itemBackgroundBitmap, ITEM_TYPE_WEIGUAN);
            photoWeiguan.setHeight(getSacleWidth());
            imageAdapter.addPhoto(photoWeiguan);
        }
        imageAdapter.notifyDataSetChanged();
        currentChooseFolder = ALL_FOLDER;
    }
    /**
     * A fresh task each time, since an AsyncTask instance can execute only once.
     */
    private void exeImg(){
        mAsynLoadImageList = new AsynLoadImageList();
        mAsynLoadImageList.execute();
    }
    /**
     * Text for the selection counter: with a limit of 9 and 2 chosen it gives "(2/9)", with no
     * limit "(2)", and an empty string when counting is switched off.
     */
    private String getChooseCount(int chooseCount) {
        String maxStr = mMaxChooseCount == 0 ? "" : "/" + mMaxChooseCount;
        StringBuilder buf = new StringBuilder();
        buf.append("(").append(chooseCount).append(maxStr).append(")");
        return mIsLimitImgCount?buf.toString():"";
    }

    /**
     * Fades the date banner in while scrolling and out when the grid comes to rest.
     */
    private void setDateLayoutVisible(int visibility) {
        Animation a = AnimationUtils.loadAnimation(this, visibility == View.VISIBLE ? R.anim.fade_in : R.anim.fade_out);
        mDateLayout.startAnimation(a);
        mDateLayout.setVisibility(visibility);
    }

    /**
     * Position 0 is moved to 1 so the date comes from the first real item rather than the camera
     * tile.
     */
    private void setDateText(int firstVisibleItem) {
        if (firstVisibleItem == 0) {
            firstVisibleItem = 1;
        }
        LoadedImage item = (LoadedImage) imageAdapter.getItem(firstVisibleItem);
        if (item == null) {
            return;
        }
        String date = item.getDate();
        if (StringUtils.IsNullOrEmpty(date)) return;
        Date datetime = new Date();
        try {
            // The stored date is in seconds, so it is multiplied by 1000 to get milliseconds; a
            // value that does not parse leaves the old text as it was.
            datetime.setTime(Long.parseLong(date) * 1000L);
            String str = DateUtil.formatDate2Chinese(datetime, false);
            imageDateTV.setText(str);
        } catch (Exception e) {}
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK && requestCode == SELECT_PIC_BY_TACK_PHOTO) {
            setTakePhotoResult();
        } else if(resultCode == RESULT_OK && requestCode == SELECT_PIC_BY_WEIGUAN_PHOTO) {
            setResult(RESULT_OK, data);
            finish();
        }else if(resultCode == RESULT_OK && requestCode == IMG_SEE) {
            String myDeletePath=data.getStringExtra("deletePosition");
            String[] myDeletePaths= myDeletePath.split(",");
            for(String str:myDeletePaths){
                imageAdapter.removeCheckedPath(str);
            }
            imageAdapter.notifyDataSetChanged();
            chooseStateTV.setText(getChooseCount(imageAdapter.getCheckedCount()));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //uri转file
    private File uri2File(Uri uri){
        Cursor cursor;
        cursor = getContentResolver().query(uri, null, null, null, null);
        if(cursor!=null){
            cursor.moveToFirst();
            String filePath = cursor.getString(1);
            cursor.close();
            return new File(filePath);
        }
        return null;
    }
    /**
     * Checks that a capture URI was made and that the target file exists, asks the media scanner
     * to index the new file, and returns the checked paths with the new file appended, under type
     * 1.
     */
    private void setTakePhotoResult() {
        if(mTakePhotoUri==null){
            Toast.makeText(this, "拍照出错", Toast.LENGTH_LONG).show();
            return;
        }

        String path=mTakePhotoUri.getPath();
        File file=mTakePhotoFile;
        if (!file.exists()) {
            Toast.makeText(this, "拍照出错", Toast.LENGTH_LONG).show();
            return;
        }
        String filePath = file.getAbsolutePath();
        MediaScannerConnection.scanFile(this,
                new String[] { filePath }, new String[] { "image/*" },
                null);
        ArrayList<String> paths = imageAdapter.getCheckedPaths();
        paths.add(filePath);
        Intent intent = new Intent();
        intent.putExtra("type", SELECT_PIC_BY_TACK_PHOTO);
        intent.putStringArrayListExtra("path", paths);
        setResult(RESULT_OK, intent);
        finish();

    }
    /**
     * Reads the EXIF orientation of the file, builds a thumbnail of half the column width rotated
     * to match, and sends it with its path as message 1100, which the handler turns into a result.
     */
    private void postTackPhotoThumbnail(final String path) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                ExifInterface exifInterface;
                try {
                    exifInterface = new ExifInterface(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Bitmap bitmap = ReadImageThumbnail.readImageThumbnail(path, (int)(getSacleWidth() * 0.5), ReadImageThumbnail.getDigree(orientation));
                Bundle bundle = new Bundle();
                bundle.putParcelable("image", bitmap);
                bundle.putString("path", path);
                Message msg = mImageHandler.obtainMessage(1100);
                msg.setData(bundle);
                msg.sendToTarget();

            }
        };
        thread.run();
    }

    /**
     * Message 1000 carries a decoded cell thumbnail with its path, position and optional rotation;
     * message 1100 carries a taken photo's thumbnail and ends the screen with it.
     */
    public class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (mExit) return;
            switch (msg.what) {
                case 1000:
                    Bundle data = msg.getData();
                    Bitmap bitmap = data.getParcelable("image");
                    boolean update = data.getBoolean("update");
                    int pos = data.getInt("pos");
                    String path = data.getString("path");

                    // Cached before the position check, so a bitmap that no longer fits the shown
                    // list is still reused when its folder comes back.
                    mPhotoWallImageCache.put(path, bitmap);
                    // A decode queued for another folder's list must not land on this one.
                    if (pos >= imageAdapter.getCount()
                            || !path.equals(((LoadedImage) imageAdapter.getItem(pos)).getPicPath())) {
                        break;
                    }
                    imageAdapter.updateBitmap(pos, bitmap, false);

                    if(update){
                        int rotate = data.getInt("rotate", 0);
                        imageAdapter.updateRotate(pos, rotate);
                    }
                    break;
                case 1100:
                    data = msg.getData();
                    bitmap = (Bitmap) data.getParcelable("image");
                    path = data.getString("path");
                    // Result is the checked paths plus the new photo, and the thumbnail is stored
                    // under an extra whose key is the photo's path.
                    ArrayList<String> paths = new ArrayList<String>();
                    Intent intent = new Intent();
                    intent.putExtra("type", SELECT_PIC_BY_TACK_PHOTO);
                    for (String p :imageAdapter.getCheckedPaths()) {
                        paths.add(p);
                    }
                    paths.add(path);
                    intent.putStringArrayListExtra("path", paths);
                    intent.putExtra(path, bitmap);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * Opening the camera needs mounted external storage, since the photo is written to a file
     * there.
     */
    private void takePhoto() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            checkPerCamera();
        } else {
            Toast.makeText(this, "存储不够", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * The output file is named after the current time in milliseconds, e.g. 1234567.jpg, inside
     * mSaveImgPaht, with missing parent directories created first.
     */
    private void runCamera(){
        mTakePhotoFile = new File(mSaveImgPaht, System.currentTimeMillis() + ".jpg");
        if (!mTakePhotoFile.getParentFile().exists()) {
            mTakePhotoFile.getParentFile().mkdirs();
        }

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // From Android N a file URI cannot be handed to another app, so a FileProvider content URI
        // is used and read access is granted on the intent; earlier versions pass a plain file
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                mTakePhotoUri = FileProvider.getUriForFile(this, "com.elranex.minioa.fpd", mTakePhotoFile);
            }catch (Exception e){

                // A failure here is only logged, and mTakePhotoUri keeps its previous value.
                Log.e("in",e.getMessage());
            }
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            mTakePhotoUri = Uri.fromFile(mTakePhotoFile);
        }

        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
        startActivityForResult(takePhotoIntent, SELECT_PIC_BY_TACK_PHOTO);

    }

    /**
     * Inserts an empty row into the media store's image table, external when storage is mounted
     * and internal otherwise, and returns the new row's URI.
     */
    private Uri createImageUri(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        }else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * Returns the checked paths and checked items under type 3; the items go in a parcelable list
     * under "img".
     */
    public void choosePhotoComfirm(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", SELECT_PIC_BY_PICK_PHOTO);
        intent.putStringArrayListExtra("path", imageAdapter.getCheckedPaths());
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("img" , imageAdapter.getCheckedImg());
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Hands the user name and password from the start intent to the gallery screen; its result
     * comes back to onActivityResult under SELECT_PIC_BY_WEIGUAN_PHOTO.
     */
    private void goToGallery() {
        Intent i = new Intent(this, PhotosWeiGuanActivity.class);
        i.putExtra("user", mUser);
        i.putExtra("ps", mPassword);
        startActivityForResult(i, SELECT_PIC_BY_WEIGUAN_PHOTO);
        PhotosWallActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    class ChoosePhoto implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Ignored until the media list is shown, while the grid may still hold only the camera
            // tile.
            if (mLoadImageListBusy) return;
            final LoadedImage photo = (LoadedImage) imageAdapter
                    .getItem(pos);
            final String tag=photo.getTag();
            if (tag.equals(ITEM_TYPE_IMAGE)|| tag.equals(ITEM_TYPE_VIDEO)) {
                // Checked state is looked up by file path, not by position, so it survives folder
                // switches where the same file sits at another index.
                boolean isChecked = imageAdapter.getCheckedPath(photo.getPicPath());
                final PhotoItem photoItem = (PhotoItem) view;
                if (!isChecked) {
                    //限制可选择图片
                    if(mIsLimitImgCount) {
                        // Refuses a new pick when the limit is positive and already reached, e.g.
                        // a limit of 9 with 9 checked.
                        if (mMaxChooseCount > 0 && mMaxChooseCount <= imageAdapter.getCheckedCount()) {
                            Toast.makeText(PhotosWallActivity.this, "不可再选择", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The member's video limit is in megabytes and the item size is in bytes, so a
                    // 20 MB limit compares against 20971520.
                    if(tag.equals(ITEM_TYPE_VIDEO)&&(photo.getSize()> getUsersInfoUtil().getMember().maxvideosize*1024*1024)) {
                        Toast.makeText(PhotosWallActivity.this, "视频大小不能超过"+getUsersInfoUtil().getMember().maxvideosize+"M", Toast.LENGTH_LONG).show();
                        return;
                    }
                    mChoosePhotoIndexlist.add(pos + "");
                    imageAdapter.addCheckedPath(photo.getPicPath(), photo);
                    // The cell shows the pick's order number, the new checked count, and the
                    // adapter's own check state only flips once the animation ends.
                    photoItem.setCheckAndAni(String.valueOf(imageAdapter.getCheckedCount()), new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imageAdapter.changeCheckState(pos);
                        }
                    });
                } else {
                    photoItem.clearAni();
                    mChoosePhotoIndexlist.remove(pos + "");
                    imageAdapter.removeCheckedPath(photo.getPicPath());
                    // Unchecking flips the adapter state at once, as there is no animation to wait
                    // for.
                    imageAdapter.changeCheckState(pos);
                }
                chooseStateTV.setText(getChooseCount(imageAdapter.getCheckedCount()));
            } else {
                if (tag.equals(ITEM_TYPE_CAMERA)) {

                    // This check counts mChoosePhotoIndexlist, not the adapter's checked paths.
                    if (mIsLimitImgCount&&mMaxChooseCount > 0 && mMaxChooseCount <= mChoosePhotoIndexlist.size()) {
                        Toast.makeText(PhotosWallActivity.this, "不可再选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    takePhoto();
                } else if(tag.equals(ITEM_TYPE_WEIGUAN)){
                    goToGallery();
                }
            }
        }
    }

    /**
     * Switching folders stops the running pass and clears queued decodes before the adapter list
     * is swapped, so no old result lands on the new list; restartLoadImage then starts a fresh
     * pass from the top.
     */
    class ChooseFoolder implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Tapping the folder already shown only closes the panel.
            if (currentChooseFolder.equals(mFoldersStr.get(position))) {
                chooseFolders(view);
                return;
            }
            switchFolderIng = true;
            mStopLoadImage = true;
            mAsynLoadImage.cancel(true);
            mPoolManager.clearAsyncTask();
            currentChooseFolder = mFoldersStr.get(position);
            chooseFolderAdapter.notifyDataSetChanged();
            chooseFolderBtn.setText(currentChooseFolder);
            imageAdapter.clear();
            ArrayList<LoadedImage> photoList = mFolders.get(currentChooseFolder);
            // A folder name without a list leaves the grid empty.
            if (photoList == null) return;
            // A shallow copy, so adapter changes never reorder or trim the list stored in
            // mFolders.
            imageAdapter.setPhotos((ArrayList<LoadedImage>) photoList.clone());
            imageAdapter.notifyDataSetChanged();
            gridView.smoothScrollToPosition(0);
            chooseFolders(view);

            restartLoadImage();
        }
    }

    /**
     * A touch on the panel area while it is open closes it and is consumed, so it does not reach
     * the grid below.
     */
    private View.OnTouchListener ChooseFolderLayoutTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (chooseFoldersLayout.getVisibility() == View.VISIBLE) {
                chooseFolders(v);
                return true;
            }
            return false;
        }
    };

    /**
     * Keeps the visible range current, pauses loading during a fling and starts or schedules a
     * pass when scrolling slows to a touch drag or stops.
     */
    public class GridViewScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            setDateText(mFirstVisibleItem);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the fling state lands here: the stop flag ends the running pass and queued
            // decodes are dropped.
            if (scrollState != SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                mStopLoadImage = true;
                mPoolManager.clearAsyncTask();
            } else {
                mStopLoadImage = false;
                // With no pass running a new one starts at once; otherwise the running one is
                // stopped and the restart flag makes its onPostExecute start the next.
                if(!mLoadImageBusy) {
                    mPoolManager.clearAsyncTask();
                    mAsynLoadImage = new AsynLoadImage();
                    mAsynLoadImage.execute();
                    mRestartLoadImage = false;
                } else {
                    mRestartLoadImage = true;
                    mStopLoadImage = true;
                    mPoolManager.clearAsyncTask();
                }

                // Set in both cases, so the pass that ends next starts one more pass over the
                // latest visible range.
                mRestartLoadImage = true;
            }

            if (scrollState == SCROLL_STATE_IDLE) {
                setDateLayoutVisible(View.GONE);
            } else {
                setDateLayoutVisible(View.VISIBLE);
            }
        }
    }

    /**
     * One third of the screen width, the grid's column width; 1080 px wide gives 360.
     */
    public int getSacleWidth() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.x / 3;
    }

    /**
     * Decodes the resource, center-crops it to a square of the given side with ThumbnailUtils, and
     * recycles the full-size source once the crop exists.
     */
    private Bitmap readResourceToBitmap(int resId, int scale) {
        if (scale == 0) {
            getSacleWidth();
        }
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), resId);
        Bitmap scalBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, scale, scale);
        sourceBitmap.recycle();
        return scalBitmap;
    }

    /**
     * Toggles the folder panel: on close it is made invisible at once and the hide listener sets
     * it gone when the slide ends.
     */
    public void chooseFolders(View view) {
        int state = chooseFoldersLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        chooseFoldersLayout
                .startAnimation(state == View.INVISIBLE ? mHideActionTA : mShowActionTA);
        chooseFolderIcon
                .startAnimation(state == View.INVISIBLE ? mChooseFloderDown : mChooseFloderUp);
        chooseFoldersLayout.setVisibility(state);
    }

    /**
     * Runs its work on the first draw only, once the grid has a measured size, and always returns
     * true so drawing goes on.
     */
    class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        private boolean hasMeasured = false;

        @Override
        public boolean onPreDraw() {
            if (hasMeasured)
                return true;

            int height = gridView.getMeasuredHeight();
            int gridViewWidth = gridView.getMeasuredWidth();
            int columnWidth = gridViewWidth / 3;
            // With a 1600 px high, 1080 px wide grid: columnWidth 360, height/columnWidth 4, rows
            // 4, visiableCount 5, so the first pass covers 15 items.
            int rows = (int) Math.ceil(height / columnWidth);
            int visiableCount = rows + 1;
            mIniLoadCount = visiableCount * 3;

            // The folder list is made 105 dp shorter than the grid so it fits above the bottom
            // bar.
            int foldersHeight = height - DensityUtil.dip2px(PhotosWallActivity.this, 105);
            ViewGroup.LayoutParams params = chooseFolderLV.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = foldersHeight;
            chooseFolderLV.setLayoutParams(params);
            hasMeasured = true;
            return true;

        }
    }

    /**
     * Runs the media store query on a background thread and builds mFolders and mFoldersStrCopy;
     * onPostExecute then shows the current folder and starts the first thumbnail pass.
     */
    class AsynLoadImageList extends AsyncTask<Object, LoadedImage, Object> {


        @Override
        protected Object doInBackground(Object... params) {
            if(actionType==1){
                addVideo();
            }else {
                addEmptyList();
            }
            return null;
        }

        // 扩展添加视频
        void addVideo(){
            ContentResolver cr = getContentResolver();
            Cursor cursors = cr.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Images.ImageColumns._ID,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Video.Media.DURATION },
                    null,
                    null,
                    MediaStore.Video.Media.DATE_ADDED + " desc");
            ;
            if(cursors==null) return;
            cursors.moveToFirst();
            while (!cursors.isAfterLast()) {
                if (stopLoad()) break;
                String path = cursors.getString(0);
                String date = cursors.getString(1);
                Long id = cursors.getLong(2);
                int size = cursors.getInt(3);
                long duration = cursors.getInt(4);
                // For a 125000 ms video with 3145728 bytes: minutes "2" padded to "02", seconds
                // "5" padded to "05", size 3.00, so info is "02:05" on one line and "3.00M" below.
                String minutes = "" + (int) (duration / 60000);
                String second = "" + (int) ((duration % 60000) / 1000);
                if(minutes.length()<2)
                    minutes = "0" + minutes;
                if(second.length()<2)
                    second = "0" + second;
                double sizeM = (double)size/(1024*1024);
                String info = minutes+":"+second+"\n" + String.format("%.2f", sizeM)+"M";
                Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                final File selectedFile = new File(path);

                notityListView(path, date, size, bitmap, info,id);
                saveFolderClassify(path, null, date, selectedFile, size, bitmap, info,id);
                cursors.moveToNext();
            }
            if(!cursors.isClosed()){
                cursors.close();
            }
        }

        /**
         * Rebuilds the folder map from scratch, seeds the all-items list with the camera tile,
         * then adds each usable image row in newest-first order.
         */
        void addEmptyList(){
            Cursor cursors = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.ImageColumns._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
            if(cursors==null) return;
            List<String> pendingRotateFilePathList  = new ArrayList<String>();
            List<String> pendingRotateDateList  = new ArrayList<String>();
            cursors.moveToFirst();
            mFolders.clear();
            mFoldersStrCopy.clear();
            mFoldersStrCopy.add(ALL_FOLDER);
            LoadedImage photoBimpCamera = new LoadedImage(itemBackgroundBitmap, ITEM_TYPE_CAMERA);
            photoBimpCamera.setHeight(getSacleWidth());
            ArrayList<LoadedImage> allPhotos = new ArrayList<LoadedImage>();
            allPhotos.add(photoBimpCamera);
            mFolders.put(ALL_FOLDER, allPhotos);
            while (!cursors.isAfterLast()) {
                if (stopLoad())
                    break;

                String path = cursors.getString(0), date = cursors.getString(1);
                long size = cursors.getLong(2);
                long id = cursors.getLong(3);
                if (path == null || path == "") {
                 cursors.moveToNext();
                 continue;
                }
                // Paths that contain a directory or file starting with a dot are skipped.
                Matcher m = Pattern.compile("/\\.").matcher(path);
                if(m.find()) {
                    cursors.moveToNext();
                    continue;
                }

                File file = new File(path);
                if (!file.exists()) {
                    cursors.moveToNext();
                    continue;
                }
                // Rows with a negative size still go into their own folder now, but are added to
                // the all-items list only after all other rows, with size -1 and id 0.
                if (size < 0){
                    //重新尝试加载下
                    pendingRotateFilePathList.add(path);
                    pendingRotateDateList.add(date);
                }else{
                    notityListView(path, date, size, null, "",id);
                }
                saveFolderClassify(path, null, date, file, size, null, "",id);
                cursors.moveToNext();
            }
            if(!cursors.isClosed()){
                cursors.close();
            }
            //重新尝试加载下
            for(int i=0;i<pendingRotateFilePathList.size();i++){
                notityListView(pendingRotateFilePathList.get(i), pendingRotateDateList.get(i), -1, null, "",0L);
            }
        }
        /**
         * Appends an item to the named folder's list, creating the list and adding the name on
         * first use; without a folder name the file's parent directory name is used, e.g. "Camera"
         * for /sdcard/DCIM/Camera/a.jpg.
         */
        void saveFolderClassify(String absPath, String folderStr, String datePhotoToken, File imgFileMk, long size, Bitmap bitmap, String info,Long id) {

            if (imgFileMk == null) {
                imgFileMk = new File(absPath);
            }

            if(folderStr == null) {
                String path = imgFileMk.getParent();
                folderStr =  path.substring(path.lastIndexOf("/") + 1);
            }
            String itemType;
            if(actionType==1) {
                itemType=ITEM_TYPE_VIDEO;
            }else {
                itemType=ITEM_TYPE_IMAGE;
            }
            LoadedImage photo = new LoadedImage(emptyMap, absPath, datePhotoToken, -1, true, itemType, size, bitmap, info,id);
            photo.setHeight(getSacleWidth());
            if(!mFoldersStrCopy.contains(folderStr)){
                mFoldersStrCopy.add(folderStr);
            }

            ArrayList<LoadedImage> photoList = null;
            if (!mFolders.containsKey(folderStr)) {
                photoList = new ArrayList<LoadedImage>();
            } else {
                photoList = mFolders.get(folderStr);
            }

            // The position is the item's index in this folder's list, which is its grid index when
            // that list is shown; in the image-mode all-items list the first photo gets 1, after
            // the camera tile.
            photo.setPosition(photoList.size());
            photoList.add(photo);
            mFolders.put(folderStr, photoList);
        }
        /**
         * Adds an item to the all-items list and, when its path was preselected by the caller,
         * registers it as checked in the adapter.
         */
        void notityListView(String absPath, String datePhotoToken, long size, Bitmap bitmap,String info,Long id) {

            String itemType;
            if(actionType==1) {
                itemType=ITEM_TYPE_VIDEO;
            }else {
                itemType=ITEM_TYPE_IMAGE;
            }
            LoadedImage photo = new LoadedImage(emptyMap, absPath, datePhotoToken, -1, true, itemType, size, bitmap, info,id);
            if (mPreChoosePathlist.contains(absPath)) {
                photo.setChecked(true);
                imageAdapter.addCheckedPath(absPath, photo);
            }
            saveFolderClassify(absPath, ALL_FOLDER, datePhotoToken, null, size, bitmap, info,id);
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        private boolean stopLoad() {
            return mStopLoadImage || isCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (mExit) return;

            chooseStateTV.setText(getChooseCount(mPreChoosePathlist.size()));
            gridView.setEnabled(true);
            //若文件下没有图片则将加载中隐藏
            ArrayList<LoadedImage> photoList = mFolders.get(currentChooseFolder);
            if (photoList == null) {
                loadImageIngPB.setVisibility(View.GONE);
                return;
            }

            // A shallow copy, as in the folder switch, so the adapter never changes the stored
            // list.
            imageAdapter.setPhotos((ArrayList<LoadedImage>) photoList.clone());
            imageAdapter.notifyDataSetChanged();

            loadImageIngPB.setVisibility(View.GONE);
            mLoadImageListBusy = false;
            mPoolManager.start();

            mFirstVisibleItem = 0;
            mVisibleItemCount = mIniLoadCount;
            mAsynLoadImage.execute();

            mFoldersStr = mFoldersStrCopy;
            chooseFolderAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadImageIngPB.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(LoadedImage... values) {
            super.onProgressUpdate(values);
            if (mExit) return;

        }

    }

    /**
     * One pass over the current grid items: the visible range is filled first, then items above
     * and below are dropped back to the placeholder to release their bitmaps.
     */
    class AsynLoadImage extends AsyncTask<Object, LoadedImage, Object> {
        // The adapter's items as they stand when the pass starts, copied in onPreExecute, so a
        // folder switch that clears or replaces the adapter's list leaves this pass's list alone.
        private ImageAdapter adapter;

        @Override
        protected Object doInBackground(Object... params) {
            Log.i("task", "update image");
            mLoadImageBusy = true;
            int firstPos = mFirstVisibleItem;
            int visiableCount = mVisibleItemCount;
            int count = adapter.getCount();
            // E.g. first 6 and 15 visible in 40 items gives lastPos 20: cells 6 to 20 are filled,
            // 0 to 5 and 21 to 39 cleared; lastPos is capped at count - 1.
            int lastPos = visiableCount + firstPos - 1;
            if (lastPos >= count) {
                lastPos = count - 1;
            }

            updateItem(firstPos, lastPos, false, adapter);
            updateItem(0, firstPos - 1, true, adapter);
            updateItem(lastPos + 1, count - 1, true, adapter);
            return null;
        }

        /**
         * Returns at once for an empty or out-of-range span, e.g. firstPos 0 makes the second
         * call's end -1. Only items whose empty state differs from the wanted one are touched, and
         * each change is published to the main thread.
         */
        private void updateItem(int fromPos, int lastPos, boolean clear, ImageAdapter adapter) {
            if (fromPos < 0 || lastPos < 0 || lastPos >= adapter.getCount()) return;
            for(; fromPos <= lastPos; fromPos++) {
                if (stopLoad()) break;
                LoadedImage item = (LoadedImage) adapter.getItem(fromPos);
                if (item.getTag() != "image") continue;

                if(item.getEmptyImage() != clear) {
                    item.setNeedLoad(false);
                    Bitmap bitmap;
                    if (clear) {
                        // Checked items keep their thumbnail when scrolled away.
                        if (item.getChecked()) {
                            continue;
                        }
                        bitmap = emptyMap;
                        item.setEmptyImage(true);
                    } else {
                        // A cache hit is shown directly; a miss sets the placeholder and marks the
                        // item so updatePhotoItemImage queues a decode.
                        bitmap = mPhotoWallImageCache.get(item.getPicPath());
                        if(bitmap == null) {
                            bitmap = emptyMap;
                            item.setNeedLoad(true);
                            item.setEmptyImage(true);
                        } else {
                            item.setEmptyImage(false);
                        }
                    }
                    item.setBitmap(bitmap);
                    // Checked again so a pass stopped between steps publishes nothing more.
                    if (stopLoad()) break;
                    publishProgress(item);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        private boolean stopLoad() {
            return mStopLoadImage || isCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (mExit) return;

            mLoadImageBusy = false;
            if (switchFolderIng) {
                return;
            }
            if(mRestartLoadImage){
                mRestartLoadImage = false;
                mStopLoadImage = false;
                mAsynLoadImage = new AsynLoadImage();
                mAsynLoadImage.execute();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            adapter = new ImageAdapter(PhotosWallActivity.this);
            for (int i = 0; i < imageAdapter.getCount(); i++) {
                adapter.addPhoto((LoadedImage) imageAdapter.getItem(i));
            }
        }

        @Override
        protected void onProgressUpdate(LoadedImage... values) {
            super.onProgressUpdate(values);

            if (mExit) return;

            if (switchFolderIng) return;

            updatePhotoItemImage(values);
        }
    }


    /**
     * For each published item, queues a decode at 60% of the column width when needed, then sets
     * the cell's bitmap and empty state at the item's stored position; runs on the main thread
     * from onProgressUpdate.
     */
    private void updatePhotoItemImage(LoadedImage... photos) {
        for (LoadedImage photo : photos) {
            int position = photo.getPosition();
            if(photo.getNeedLoad()) {
                mPoolManager.addAsyncTask(new ThreadPoolTaskBitmap(photo.getPicPath(), photo.getRotate(), (int)(getSacleWidth() * 0.6), photo.getPosition(), mImageHandler));
            }
            imageAdapter.updateBitmap(position, photo.getBitmap(), photo.getEmptyImage());

        }
    }
    private Animation.AnimationListener hideChooseFolderListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            chooseFoldersLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Waits 800 ms when a pass is still busy and 100 ms otherwise, then clears the stop and switch
     * flags and starts a pass from the top using the initial item count.
     */
    private void restartLoadImage() {
        // 当前正有线程忙时，等待稍后重连去加载图片
        int interval = mLoadImageBusy ? 800 : 100;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mStopLoadImage = false;
                switchFolderIng = false;
                mLoadImageListBusy = false;
                mFirstVisibleItem = 0;
                mVisibleItemCount = mIniLoadCount;
                mAsynLoadImage = new AsynLoadImage();
                mAsynLoadImage.execute();
            }
        }, interval);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chooseFoldersLayout.getVisibility() == View.VISIBLE) {
                chooseFolders(null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnBack(View v) {
        if (chooseFoldersLayout.getVisibility() == View.VISIBLE) {
            chooseFolders(null);
            return;
        }
        finish();
    }

    /**
     * Sets mExit before cancelling so late task and handler callbacks stop touching the views,
     * then cancels both tasks, drops and stops the decode pool and clears the thumbnail cache.
     */
    @Override
    public void finish() {
        mExit = true;
        mStopLoadImage = true;
        if(mAsynLoadImageList!=null) mAsynLoadImageList.cancel(true);;
        if(mAsynLoadImage!=null)mAsynLoadImage.cancel(true);
        if(mPoolManager!=null)mPoolManager.clearAsyncTask();
        // the pool's thread polls its queue until stopped
        if(mPoolManager!=null)mPoolManager.stop();
        // 图片回收的时机还需仔细处理
        mPhotoWallImageCache.clear();
        super.finish();
    }

    /**
     * Opens the preview of the checked items with their paths joined by commas; nothing happens
     * when none are checked.
     */
    public void OnToSee(View view) {
        List<String> picPathList = imageAdapter.getCheckedPaths();
        if(picPathList.size() == 0) { return; }

        Intent i = new Intent(this, ImageSelectActivity.class);
        i.putExtra("select", 0);
        i.putExtra("pic", StringUtils.join(",", picPathList));
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("img" , imageAdapter.getCheckedImg());
        i.putExtras(extras);
        startActivityForResult(i, IMG_SEE);
    }

    private void playAni(PhotoItem photoItem) {
    }

    /**
     * Lists mFoldersStr with each folder's item count, a cover taken from its list and a mark on
     * the folder shown; getItem and getItemId carry no data, as the click handler reads
     * mFoldersStr by position.
     */
    private class FoldersViewAdapter extends BaseAdapter
    {

        public FoldersViewAdapter()
        {

        }

        @Override
        public int getCount()
        {
            return mFoldersStr.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ListItemView listItemView = null;
            // A new row inflates the layout and keeps its child views in a tag holder; a reused
            // row takes them back from the tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(PhotosWallActivity.this).inflate(R.layout.item_folders_choose, null);
                listItemView = new ListItemView();
                listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);
                listItemView.name = (TextView) convertView.findViewById(R.id.name);
                listItemView.count = (TextView) convertView.findViewById(R.id.count);
                listItemView.choose_check = (ImageView) convertView.findViewById(R.id.choose_check);
                convertView.setTag(listItemView);
            } else
            {
                listItemView = (ListItemView) convertView.getTag();
            }
            String key = mFoldersStr.get(position);
            int count = mFolders.get(key).size();
            int picPosition = 0;
            // For the all-items folder the first entry is left out of the count and the cover is
            // taken from index 1 instead.
            if (key.equals(ALL_FOLDER)) {
                // 全部文件夹首项为拍照入口，不计数
                count = count - 1;
                picPosition = 1;
            }
            listItemView.name.setText(key);
            listItemView.count.setText("" + count);
            if (currentChooseFolder.equals(key))
            {
                listItemView.choose_check.setVisibility(View.VISIBLE);
            } else
            {
                listItemView.choose_check.setVisibility(View.GONE);
            }
            ArrayList<LoadedImage> list = mFolders.get(key);
            // A list with nothing at the cover index keeps whatever icon the reused row already
            // had.
            if (picPosition < list.size() && list.size() > 0 )
            {
                String uri = "file://" + list.get(picPosition).getPicPath();
                Log.i("folder", uri);
                imageLoader.displayImage(uri, listItemView.icon, options);
            }
            return convertView;
        }

        private class ListItemView
        { // 自定义控件集合
            ImageView icon;
            TextView name;
            TextView count;
            ImageView choose_check;
        }

    }


}
