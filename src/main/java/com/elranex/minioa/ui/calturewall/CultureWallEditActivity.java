package com.elranex.minioa.ui.calturewall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.response.CultureWallPicModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.net.UpLoadFileRequest;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.ImageSelectCutActivity;
import com.elranex.minioa.ui.PhotosWallActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.SPUtils;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.SwitchView;
import com.elranex.minioa.widget.choosephotos.ReadImageThumbnail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Registering itself as the right-text listener makes the title bar's "保存" text call
 * onClickRightText.
 */
public class CultureWallEditActivity extends BaseActivity2 implements BaseActivity2.OnClickRightTextListener {


    private Context mContext;
    private SwitchView mOpenWallSwitch;
    private GridLayout mGridLayout;
    /**
     * Holds 0 or 1; it is seeded from the saved model's isOpen and then changed only by the switch
     * listener.
     */
    private int mOpenWallFlag = 0;//是否开启图片墙
    protected DisplayImageOptions mOptions;
    protected ImageLoader mImageLoader;
    /**
     * Mixes full http URLs, local file paths and, after a render with fewer than nine pictures, a
     * trailing ADD_BTN_FLAG entry.
     */
    private List<String> mPicList;
    private SPUtils mSpUtils;//首选项工具类
    private CultureWallPicModel mWallPicModel;

    /**
     * Stored as the add tile's content description and as the last list entry, so click and save
     * code can recognise and skip it.
     */
    private final String ADD_BTN_FLAG = "add_btn_flag";
    private final int REQUEST_CODE_SET_CULTURE_WALL_PIC = 0x7b;
    private final int REQUEST_CODE_IMG_SEE = 0x7c;
    private final int HANDELER_UPDATE_VIEW = 0x00;//更新图片的handler
    /**
     * Used both as the GridLayout column count and as the divisor for tile width.
     */
    private final int PIC_ROW = 3;//设置图片墙的列数
    private final int PIC_TOTAL_NUM = 9;//设置图片墙图片的总个数
    private String mPicHeaderUrl = "";//图片的云端保存基地址，图片只需要上传文件名，
    //在保存的时候，需要判断list中url,如果未包含，则添加
    private ProgressBar mProgressBar;//加载中进度框

    //图片压缩的标准
    private int mStandardW = 800;
    /**
     * Both values are passed to UpLoadFileRequest.upLoadPic as the compression width and height.
     */
    private int mStandardH = 480;

    /**
     * Constructed with the activity on the main thread, so handleMessage, and therefore every grid
     * rebuild, runs on the UI thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == HANDELER_UPDATE_VIEW){
                //更新界面
                setDataToView(mPicList);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_culture_wall_edit);
        initView();
        initData();
        // Posting instead of calling directly defers the first render until after onCreate
        // returns, when initData has filled mPicList.
        mHandler.sendEmptyMessage(HANDELER_UPDATE_VIEW);
    }


    private void initData() {
        // mContext is first assigned here; initView runs earlier and does not use it.
        mContext = this;
        mOptions = UIHelper.getImageOption();
        mImageLoader = UIHelper.getImageLoader(mContext);
        mPicList = new ArrayList<>();
        mWallPicModel = new CultureWallPicModel();
        mSpUtils = new SPUtils(mContext,"culture_wall_pic_sp");
        mPicHeaderUrl = FuncUtil.getImageYunPath();//获取图片的云端保存基地址
        //读取图片墙中的图片列表
        String result = UIHelper.getUsersInfoUtil().getTeam().banner;

        // With an empty banner the list stays empty and the flag stays 0, so the grid shows only
        // the add tile.
        if(!StringUtils.IsNullOrEmpty(result)){
            // The banner holds a CultureWallPicModel whose netPicStrs is a comma-separated list of
            // picture names.
            mWallPicModel = JSON.parseObject(result,CultureWallPicModel.class);
            mOpenWallFlag = mWallPicModel.isOpen;
            //由于需要区分本地图片和网络图片，因此，通过使用http来区分
            //避免覆盖，也便于后面重新上传时过滤掉已经上传到云端的图片
            mPicList =  StringUtils.parseStringBySignToList(mWallPicModel.netPicStrs,",");
            for(int i = 0 ; i < mPicList.size() ; i++){
                //如果没有包含完整路径
                if(!mPicList.get(i).contains("http://")){
                    //则添加完整路径
                    mPicList.set(i,mPicHeaderUrl + mPicList.get(i));
                }
            }

        }
    }

    private void initView() {
        // The title is built from the team name followed by "-文化墙".
        String title =  getUsersInfoUtil().getTeam().teamname+"-"+ "文化墙";
        setTitleText(title);
        mOpenWallSwitch = (SwitchView) findViewById(R.id.switch_wall);
        mGridLayout = (GridLayout) findViewById(R.id.gl_wall);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
        // The switch listener only updates mOpenWallFlag; nothing is sent until save is pressed.
        mOpenWallSwitch.setOnCheckedChangeListener(new OnSwitchCheckedChangeListener());
        setOnClickRightTextListener(this);
    }

    /**
     * 显示数据
     * @param picList
     */
    private void setDataToView(List<String> picList) {
        // The save text is shown on every render, since the title bar starts without it.
        setRightTextViewVisiable(View.VISIBLE);
        setRightText("保存");
        if(mOpenWallFlag == 0){
            mOpenWallSwitch.setOn(false);//不开启图片墙
        }else{
            mOpenWallSwitch.setOn(true);//开启图片墙
        }

        // A null list still sets the switch state above but draws no tiles.
        if(picList == null){
            return ;
        }
        //图片宽高
        int screemWidth = ScreenUtils.getScreemWidth();
        // Tile size derives from screen width; for a 1080 px screen, width is (1080 - 60) / 3 =
        // 340 and height is 340 * 3 / 5 = 204.
        int imgW = (screemWidth - 60)/PIC_ROW;
        int imgH = (imgW * 3)/5;
        // size is taken before the sentinel is appended, so the loop runs once more than the
        // number of pictures to draw the add tile.
        int size = picList.size();
        // The grid is fully rebuilt on each render, so old tiles and their click listeners are
        // dropped.
        mGridLayout.removeAllViews();
        mGridLayout.setColumnCount(PIC_ROW);
        //这里最后一个添加的是增加按钮
        for(int i = 0 ; i < size + 1 ; i++){
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(imgW,imgH));

            if(i < size){
                //判断图片是否包含http,决定显示网络图片还是本地图片
                if(picList.get(i).contains("http://")){
                    // Network pictures go through the shared ImageLoader, while local ones are
                    // decoded on the thread pool so several can load in parallel.
                    mImageLoader.displayImage(picList.get(i), imageView, mOptions);
                }else{
                    //如果是本地图片，则使用方法做图片处理
                    new AsyncTaskReadBitmap(picList.get(i),imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Integer[0]);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            }else{
                //在该位置显示 点击添加按钮，用于实现其他图片的添加
                //这里检测当前图片列表中，还是否能够接收其他图片
                if(size >= PIC_TOTAL_NUM){
                    // With nine or more pictures, the last iteration ends here and no add tile or
                    // sentinel is added; 9 pictures give exactly 9 tiles.
                    return;
                }
                imageView.setImageResource(R.drawable.culture_wall_add);//设置加号
                picList.add(ADD_BTN_FLAG);//加号背后传递数据
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            //通用图片点击事件设置
            imageView.setTag(picList);//把整个list传递进去
            // The content description carries the tile's path or the sentinel, and onClick matches
            // it against the list.
            imageView.setContentDescription(picList.get(i));
            imageView.setOnClickListener(new OnClickShowImageListenerImp());

            FrameLayout frameLayout = new FrameLayout(mContext);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            frameLayout.setLayoutParams(layoutParams);
            //设置imageView的间距
            frameLayout.setPadding(2,2,2,2);
            frameLayout.addView(imageView);

            mGridLayout.addView(frameLayout);
        }
    }



    /**
     * 单击图片查看照片
     */
    class OnClickShowImageListenerImp implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            String content = (String) v.getContentDescription();
            //获取支持彩传递过去的完整路径图片列表
            List<String> list = (List<String>) v.getTag();

            Intent intent;
            //遍历该图片在图片列表中的位置
            int select = 0;
            // The loop keeps the last matching index, so duplicate paths resolve to their final
            // position.
            for(int i = 0; i < list.size() ;i++){
                if(list.get(i).equals(content)){
                    select = i;
                }
            }

            if(content.equals(ADD_BTN_FLAG)){
                if(list.size() > PIC_TOTAL_NUM){
                    ToastUtils.showMessage(mContext,"不能添加更多图片了");
                }else{
                    //新增图片
                    intent = new Intent(mContext,PhotosWallActivity.class);
                    intent.putExtra("addCustomGallery",false);
                    //添加最大数量由之前选择的图片决定
                    intent.putExtra("maxCount",PIC_TOTAL_NUM -(mPicList.size() - 1));
                    // An empty preselection list is passed, so the picker starts with nothing
                    // chosen.
                    intent.putStringArrayListExtra("picPathList",new ArrayList<String>());
                    startActivityForResult(intent,REQUEST_CODE_SET_CULTURE_WALL_PIC);

                }
            }else{
                //查看图片

                intent = new Intent(mContext,ImageSelectCutActivity.class);
                intent.putExtra("select", select);

                // The sentinel is excluded from the paths sent to the viewer.
                int size = list.size();
                //由于新增按钮也会被传递过来
                if(list.get(size - 1).equals(ADD_BTN_FLAG)){
                    //需要忽略最后一个按钮ADD_BTN_FLAG
                    size = list.size() - 1;
                }

                // Paths are joined with commas and no trailing comma; [a, b, sentinel] becomes
                // "a,b".
                String picAllName = "";
                for(int i = 0 ; i < size ; i++){
                    //由于号把完整路径封装回去
                    if(i != size - 1){
                        //中间部分
                        picAllName +=  (list.get(i) + ",");
                    }else{
                        picAllName +=  list.get(i);
                    }
                }
                intent.putExtra("pic",picAllName);
                // The viewer's result comes back in onActivityResult as the "newImgsList" extra.
                startActivityForResult(intent,REQUEST_CODE_IMG_SEE);
            }
        }
    }


    /**
     * AsyncTask加载bitmap
     */
    class AsyncTaskReadBitmap extends AsyncTask<Integer,Integer,String>{

        String path;
        ImageView imageView;
        /**
         * Written on the background thread and read in onProgressUpdate on the UI thread.
         */
        Bitmap bitmap;


        AsyncTaskReadBitmap(String path,ImageView imageView){
            this.imageView = imageView;
            this.path = path;
            bitmap = null;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // If the file cannot be read, exif stays null and the full image is loaded by the
            // fallback instead.
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only the small thumbnail embedded in the EXIF data is decoded, which is cheaper than
            // decoding the whole file.
            if (exif != null && exif.hasThumbnail()) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,  ExifInterface.ORIENTATION_UNDEFINED);
                byte[] bytes = exif.getThumbnail();
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (orientation!=ExifInterface.ORIENTATION_UNDEFINED && bitmap!=null) {
                    Matrix matrix = new Matrix();
                    // The rotation comes from ReadImageThumbnail.getDigree for the EXIF
                    // orientation value, so the preview appears upright.
                    matrix.postRotate(ReadImageThumbnail.getDigree(orientation));
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            }
            // publishProgress hands control to onProgressUpdate on the UI thread, where the
            // ImageView may be touched; the null return value is not used.
            this.publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(bitmap != null){
                imageView.setImageBitmap(bitmap);
            }else{
                mImageLoader.displayImage("file://"+path,imageView,mOptions);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and the list is left unchanged.
        if(resultCode != RESULT_OK){
            return;
        }
        if(requestCode == REQUEST_CODE_SET_CULTURE_WALL_PIC){
            List<String> aaPicList = new ArrayList<>();
            // The picker returns the chosen local paths under the "path" extra; an empty or
            // missing list changes nothing.
            aaPicList = data.getStringArrayListExtra("path");
            if(aaPicList == null || aaPicList.size() == 0){
                return;
            }
            //删除末尾的添加按钮
            mPicList.remove(mPicList.size() - 1);
            mPicList.addAll(aaPicList);
            //data提交之后，更新界面
            mHandler.sendEmptyMessage(HANDELER_UPDATE_VIEW);
        }else if(requestCode == REQUEST_CODE_IMG_SEE){
            //查看图片
            List<String> list = (List<String>) data.getSerializableExtra("newImgsList");
            if(list == null){
                return;
            }
            mPicList = list;
            mHandler.sendEmptyMessage(HANDELER_UPDATE_VIEW);
        }
    }


    /**
     * 读取本地json文件数据
     * @return
     */
    protected String getCultureWallPicJsonStr(){
        //读取首选项中，文化墙保存的数据
        String spKey = "culture_wall_pic_team_"+getUsersInfoUtil().getLoginUser().TeamID;
         // The key is per team ID and the default is an empty string when nothing is stored.
         return mSpUtils.getValue(spKey,"");
    }

    /**
     * 把图片名称列表保存到本地
     * @param jsonStr
     */
    protected void saveCultureWallPicJsonStr(String jsonStr){
        //1、存储到数据库
        DbHelper.updateBannerData(mContext,jsonStr,mOpenWallFlag);


        //2、在循环全局单例中更新banner结果
        CultureWallPicModel cultureWallPicModel = new CultureWallPicModel();
        // The model is rebuilt in the same shape initData parses, so the banner holds the bare
        // names just sent and initData prefixes them again next time.
        cultureWallPicModel.teamId = getUsersInfoUtil().getLoginUser().TeamID;
        cultureWallPicModel.isOpen = mOpenWallFlag;
        cultureWallPicModel.netPicStrs = jsonStr;
        String bannerJson = JSON.toJSONString(cultureWallPicModel);
        // Updating the in-memory team object makes a reopened editor show the saved list without
        // reloading.
        UIHelper.getUsersInfoUtil().getTeam().banner = bannerJson;
    }

    /**
     * 图片墙开关切换监听
     */
    class OnSwitchCheckedChangeListener implements  SwitchView.OnSwitchChangeListener{

        @Override
        public void onSwitchChanged(boolean isChecked) {
            // Maps the switch to the 0/1 form sent as displaybanner.
            if(isChecked){
                mOpenWallFlag = 1;//开启
            }else{
                mOpenWallFlag = 0;//不开启
            }
        }
    }

    @Override
    public void onClickRightText() {
        //保存上传请求
        List<String> picPathList = new ArrayList<>();
            //需要除去最后一项
            int size = mPicList.size();
            // The trailing sentinel is left out of the scan.
            if(mPicList.get(size - 1).equals(ADD_BTN_FLAG)){
                size = mPicList.size() - 1;
            }
            for(int i = 0 ; i < size ; i++){
                //筛选出本地图片的路径
                if(mPicList.get(i).contains("/") && !mPicList.get(i).contains("http://")){
                    picPathList.add(mPicList.get(i));
                }
            }
        // Network pictures are not in this list and are not uploaded again.
        UpLoadPicFile(picPathList);
    }

    /**
     * 压缩图片上传
     * @param picPathList 本地图片路径列表
     */
    private void UpLoadPicFile(List<String> picPathList) {

        // With no new local files, only the names of existing network pictures are sent.
        if(picPathList.size() == 0){
            //没有需要上次的图片
            //将当前的图片列表，重新添加项目名称，存储到数据库
            String dbPicNames = "";
            for(int i = 0 ; i < mPicList.size() ; i++){
                if(mPicList.get(i).contains("http://")){//筛选出完整图片路径
                    //获取id信息，保存到列表中去
                    String picPathStr = mPicList.get(i);
                    dbPicNames += picPathStr.substring(picPathStr.lastIndexOf("/") + 1,picPathStr.length());
                    // The comma depends on the list position, so a following sentinel or
                    // non-network entry still adds one; a trailing one is trimmed after the loop.
                    if(i < mPicList.size() - 1){
                        //需要在图片名字中使用逗号 分割开来
                        dbPicNames += ",";
                    }
                }
            }

            // Removes the trailing comma left when the last network entry is followed by other
            // entries.
            if(dbPicNames.endsWith(",")){
                dbPicNames = dbPicNames.substring(0,dbPicNames.length() - 1);
            }
            //本地没有图片需要上传，直接把结果上传到服务器
            upLoadWallPicToNet(mOpenWallFlag,dbPicNames);
            // The upload branch below is skipped.
            return;
        }

        // The callback receives the server's name list after the files are compressed and
        // uploaded.
        UpLoadFileRequest.upLoadPic(picPathList, mStandardW, mStandardH, new ResponseCallBack() {
            @Override
            public void onSuccess(String json) {
                //在mPicList中与上传结果中的图片名称，返回整合好的且排序正确的结果
                String dbPicNames = "";//需要存储到数据库的图片id字符串列表

                int index = 0;//用于辅助排序图片名称，增加下标
                // The response is treated as comma-separated names in the same order as
                // picPathList, and each non-network entry consumes the next one.
                String[] uploadPicName = json.split(",");
                for(int i = 0 ; i < mPicList.size() ; i ++){
                    if(mPicList.get(i).contains("http://")){//筛选出完整图片路径
                        //获取id信息，保存到列表中去
                        String picPath = mPicList.get(i);
                        dbPicNames += picPath.substring(picPath.lastIndexOf("/") + 1,picPath.length()) + ",";
                        continue;
                    }
                    //判断当前数组下标不会越界
                    if(index < uploadPicName.length){
                        dbPicNames += uploadPicName[index] + ",";
                        index ++;
                    }
                }
                // Every appended name ends with a comma, so dropping the last character removes
                // exactly the trailing one.
                if(dbPicNames.contains(",")){
                    dbPicNames = dbPicNames.substring(0,dbPicNames.length() -1);
                }

                //请求设置团队图片墙接口上传图片名称列表
                upLoadWallPicToNet(mOpenWallFlag,dbPicNames);

               mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoading() {
                // The progress bar stays visible while the upload runs.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(NetError error) {
                // On failure the activity stays open with its list intact, so save can be pressed
                // again.
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.showMessage(mContext,"图片上传失败");
            }
        });
    }

    /**
     * 上传的数据到服务器
     */
    private void upLoadWallPicToNet(int openWallFlag,final String picStrs) {
        Map<String, String> params = new HashMap<String, String>();
        // The team ID comes from the logged-in user, which is also the ID stored in the local
        // model.
        params.put("teamid",getUsersInfoUtil().getLoginUser().TeamID+"");
        // The flag is sent as the text "0" or "1".
        params.put("displaybanner",openWallFlag+"");
        // The banners value holds bare picture names joined by commas, not full URLs.
        params.put("banners",picStrs);
        NetRequest.startRequest("teams/setbanners",params, false, new ResponseCallBack() {
            @Override
            public void onSuccess(String json) {
                //请求成功则根据开关数据来保存结果
                //1、保存在数据库
                //2、保存到全局单例
                saveCultureWallPicJsonStr(picStrs);
                //隐藏进度条
                mProgressBar.setVisibility(View.GONE);
                //发送Eventbus通知，让工作圈的活动页面更新banner数据
                BusMessage message = new BusMessage("ACTIOIN_CHANGE_TEAM_PICWALL");
                // Other screens subscribed to this action string refresh their banner from the
                // updated team data.
                EventBus.getDefault().post(message);

                // The activity closes only on success.
                finish();
            }

            @Override
            public void onLoading() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(NetError error) {
                // On error only the progress bar is hidden; no data is stored and the editor stays
                // open.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
}
