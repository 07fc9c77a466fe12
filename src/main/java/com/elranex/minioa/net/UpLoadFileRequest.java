/*
 * Uploads local images in the background. Each image is scaled toward a target size, rotated,
 * saved as a JPEG in a camera folder under storage, then posted to the server, and the server
 * replies are passed to a ResponseCallBack. Static state holds the context, a progress dialog, a
 * loading dialog and the list of started tasks, so cancel can stop all of them at once.
 * showProgressDialog must be called before upLoadPic for progress text to appear; without it the
 * upload runs with no dialog. The callback gets onLoading first, then onSuccess or onError, then
 * onFinish.
 */
package com.elranex.minioa.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.PropertiesUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UpLoadFileRequest {
	/**
	 * Shared by all uploads; it is set by showProgressDialog and updated from each task's progress
	 * callbacks.
	 */
	private static ProgressDialog mProgressDialog;	
	private static LoadingDialog mLoadingDialog;
	private static Context mContext;
	/**
	 * Holds each task started by upLoadPic; cancel stops the ones still running and empties the
	 * list, and finished tasks stay in it until then.
	 */
	private static ArrayList<UpLoadTask> mUpLoadTaskList = new ArrayList<UpLoadTask>();
	private static String mFileStr = FileUtil.GetStorageDir();
	/**
	 * Folder for the compressed copies; doInBackground creates it if it is missing.
	 */
	private static File mMarsfile = new File(mFileStr + "/weiguan/camera/");
	private static boolean showProgressView = true;
	
	/**
	 * 使用预定义的宽高上传图片
	 */
	public static void upLoadPic(List<String> filenames,ResponseCallBack callback) {
		// Uses a 1024 by 768 target for scaling.
		upLoadPic(filenames, 1024, 768, callback);
	}
	
	public static void upLoadPic(List<String> filenames,int cutXSize,int cutYSize,ResponseCallBack callback) {
		// A null or empty list returns at once, and no callback method is called.
		if(filenames == null || filenames.size() == 0){
			return;
		}
		mContext = MiniOAApplication.getAppContext();
		Request request = new Request();
		request.callback = callback;
		// When offline, the callback gets an error with code 3 and then onFinish, and no task
		// starts.
		if (NetUtil.isNetworkConnected(mContext)) {
			callback.onLoading();
			// A dialog whose owning activity is finishing is dropped so that it is not shown on a
			// closing screen.
			if(mProgressDialog != null && mProgressDialog.getOwnerActivity() != null
					&& mProgressDialog.getOwnerActivity().isFinishing()){
				mProgressDialog = null;
			}
			if(mProgressDialog != null){
				mProgressDialog.setMessage("正在提交,请稍后...");
				mProgressDialog.show();
			}
			UpLoadTask upLoadTask=new UpLoadTask(request,filenames,cutXSize,cutYSize);
			mUpLoadTaskList.add(upLoadTask);
			upLoadTask.execute();
		} else {
			NetError error = new NetError();
			error.code = 3;
			error.message = mContext.getResources().getString(
					R.string.network_not_connected);
			callback.onError(error);
			callback.onFinish();
		}
	}
	
	/**
	 * close loading
	 */
	public static void closeLoadingDialog() {
		// Besides dismissing the loading dialog, this also cancels every running upload task.
		cancel();
	}
	
	public static void cancel()
	{
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		int size=mUpLoadTaskList.size();
		for(int i=0;i<size;i++)
		{
			UpLoadTask task=mUpLoadTaskList.get(i);
			if(task!=null&&!task.isCancelled())
			{
				// A cancelled AsyncTask skips onPostExecute, so its callback gets neither
				// onSuccess, onError nor onFinish.
				task.cancel(true);
			}
		}
		if(mUpLoadTaskList!=null)
			mUpLoadTaskList.clear();
	}
		
	public static void showProgressDialog(Context context){
		// A new dialog is made when none exists or when the stored one belongs to another context,
		// so one dialog is reused per activity.
		if(mProgressDialog == null || mProgressDialog.getOwnerActivity() != context){
			mProgressDialog = new ProgressDialog(context);
			if(context instanceof Activity) mProgressDialog.setOwnerActivity((Activity) context);
		}					
	}
	
	public static void showLoadingDialog(Context context){
		if(mLoadingDialog == null){
			mLoadingDialog = new LoadingDialog(context);
		}
		if(!mLoadingDialog.isShowing()){
			mLoadingDialog.show();
		}
		// The back key on the loading dialog cancels everything through mDialogKeyListener.
		mLoadingDialog.setOnKeyListener(mDialogKeyListener);
	}			

	public static void showProgressDialog(Context context,String progressMsg){
		showProgressDialog(context);
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
		mProgressDialog.setMessage(progressMsg);
	}
	
	public static void closeProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}
	
	
	/**
	 * Progress value 2 means compressing, 0 means uploading, and any other value closes the
	 * dialog.
	 */
	private static class UpLoadTask extends AsyncTask<Integer, Integer, String>
	{
		private Request request;
		private List<String> pathList;
		private List<File> fileList;
		/**
		 * upNow is 1-based, so with five paths the messages run from 1/5 to 5/5.
		 */
		private int upAll;
		private int upNow;
		private int standardW;
		private int standardH;
		
		public UpLoadTask(Request request,List<String> pathList,int standardW,int standardH)
		{
			this.request=request;
			this.pathList=pathList;
			this.fileList=new ArrayList<File>();
			this.standardW=standardW;
			this.standardH=standardH;
		}
		
		@Override
		protected String doInBackground(Integer... arg0) {
			try{
				if (!mMarsfile.exists()) mMarsfile.mkdirs();
				upAll=ListUtils.getSize(pathList);
				for(int i=0;i<pathList.size();i++){
					upNow=i+1;
					String filename = pathList.get(i);				
					// Keys 0 and 1 of the returned array are passed to readBitMap as the decode
					// dimensions for this target size.
					SparseIntArray array = ImgUtil.countWH(filename, standardW , standardH);
					Bitmap bitmap = ImgUtil.readBitMap(mContext, filename, array.get(0), array.get(1));
					bitmap = GroupUtil.rotateBitmap(bitmap, GroupUtil.getRotate(filename));
					// A random UUID name keeps the copies apart, even when the same path appears
					// twice in the list.
					File f = new File(mMarsfile.getPath() + "/" + UUID.randomUUID().toString() + ".jpg");
					ImgUtil.saveBitmap2file(bitmap, 85, f);
					publishProgress(2);
					fileList.add(f);
				}		
				String filename = "";
				for(int i=0;i<fileList.size();i++){
					publishProgress(0);
					String ret = "";
					// Each file gets up to three tries; an exception or an empty reply moves on to
					// the next try.
					for(int j=0;j<3;j++){
						try {
							ret = FileUtil.uploadToServer(fileList.get(i).getPath(), PropertiesUtil.getValue("host")+PropertiesUtil.getValue("imgUpFunction"));
							if(ret != null && !ret.equals(""))
								break;
						} catch (Exception e) {
							Log.i("upLoadFile", Log.getStackTraceString(e));
						}
					}
					
					// A file that failed every try fails the batch; its temporary files stay.
					if(ret == null || ret.equals("")){
						publishProgress(1);
						return null;
					}
					// Results are joined by commas in file order, e.g. "a,b,c".
					if(i != fileList.size() - 1){
						filename += ret + ",";
					}else{
						filename += ret;
					}
				}				
				Log.i("QXZ", "filename: "+filename);
				publishProgress(1);
				return filename;			
			}catch(Exception ex){
				ex.printStackTrace();
				publishProgress(1);
				return null;
			}
		}
		
		
		protected void onProgressUpdate(Integer... progress) {
			if(mProgressDialog == null) return;
			if(progress[0] == 0){
				String progressMsg = "正在上传第"+upNow+"/"+upAll+"张图片";
				mProgressDialog.setMessage(progressMsg);
			}else if(progress[0] == 2){
				String progressMsg = "正在压缩第"+upNow+"/"+upAll+"张图片";
				mProgressDialog.setMessage(progressMsg);
			}else{
				mProgressDialog.dismiss();
			}
			
		}
						
		
		@Override
		protected void onPostExecute(String result) {
			try{
				// The temporary JPEGs are deleted only after onSuccess returns; if onSuccess
				// throws, the catch also reports an error and the files stay.
				if(result != null && !StringUtils.IsNullOrEmpty(result)){
					request.callback.onSuccess(result);
					FileUtil.deleteFile(fileList);
				}else{				
					NetError error = new NetError();
					error.message = "文件上传失败";
					request.callback.onError(error);
				}				
			}catch(Exception ex){
				NetError error = new NetError();
				error.message = ex.getMessage();
				request.callback.onError(error);
				ex.printStackTrace();
			}
			// onFinish runs after either outcome, including when onSuccess threw.
			request.callback.onFinish();
		};
	}
	
	private static DialogInterface.OnKeyListener mDialogKeyListener =new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the back key is consumed; other keys go on to the dialog's default handling.
			if(keyCode== KeyEvent.KEYCODE_BACK){
				cancel();
				return true;
			}
			return false;
		}
	};
	
}
