/*
 * Edits the current member's photo album, starting from the URLs passed in the PhotoList extra and
 * shown in SetPhotoLayout, which also collects newly picked local photos. On save, any local
 * photos are uploaded first and SetPhotoLayout turns the upload response into the URL string to
 * store; with no local photos, the remote URL string it already holds is saved directly. saveAlbum
 * writes that string to "teams/teamsetting" under the key "photos" and returns it to the caller as
 * UrlStrs. onActivityResult feeds picker and viewer results back into the layout.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.net.UpLoadFileRequest;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.SetPhotoLayout;

import java.util.List;

/***
 * 修改个人相册
 */
public class ZoneAlbumSettingActivity extends BaseActivity2 {

	private List<String>mPhotoList;
	private SetPhotoLayout mSetPhotoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_album);
		initData();
		initView();
	}

	private void initData() {
		// The caller supplies the album's current photo URLs under the PhotoList key.
		mPhotoList = getIntent().getStringArrayListExtra("PhotoList");
	}

	private void initView() {
		setTitleText("设置个人相册");
		setRightText("保存");
		setRightTextViewVisiable(View.VISIBLE);
		setOnClickRightTextListener(new OnClickSaveListener());
		mSetPhotoLayout = (SetPhotoLayout)findView(R.id.gl_aibum);
		mSetPhotoLayout.setPhotoUrlList(mPhotoList);
	}

	/**
	 * 上传图片
	 */
	private void upLoadPhotoFile(List<String>photoFilePathList){
		UpLoadFileRequest.upLoadPic(photoFilePathList, 800, 480, new ResponseCallBack() {

			@Override
			public void onSuccess(String msg) {
				//保存到服务器
				String netPhotoUrlStrs = mSetPhotoLayout.getNewPhotoUrlListOnSaveLocalPhotoSucceed(msg);
				saveAlbum(netPhotoUrlStrs);
			}

			@Override
			public void onLoading() {
				UpLoadFileRequest.showLoadingDialog(mContext);
			}

			@Override
			public void onFinish() {
				// Closes the dialog opened in onLoading once the upload callback finishes.
				UpLoadFileRequest.closeLoadingDialog();
			}

			@Override
			public void onError(NetError error) {
				ToastUtils.showMessage(mContext, "图片上传失败");
			}
		});
	}

	private void saveAlbum(final String urlStrs) {
		// The album is stored as a member setting: the current member's mid, the key "photos" and
		// the URL string as the value.
		RequestParams requestParams = new RequestParams("mid", Integer.valueOf(getUsersInfoUtil().getMember().mid));
		requestParams.add("key", "photos");
		requestParams.add("value",urlStrs);
		NetRequest.startRequest("teams/teamsetting", requestParams, new ResponseCallBack() {
			@Override
			public void onSuccess(String msg) {
				Intent intent = new Intent();
				// The saved URL string is returned so the caller can show the new album without
				// fetching it again.
				intent.putExtra("UrlStrs", urlStrs);
				setResult(RESULT_OK, intent);
				finish();
			}
			@Override
			public void onLoading() {
				NetRequest.showLoadingDialog(mContext);
			}
			@Override
			public void onFinish() {
				NetRequest.closeLoadingDialog();
			}

			@Override
			public void onError(NetError error) {
				ToastUtils.showMessage(mContext, error.message);
			}
		});
	}


	private class OnClickSaveListener implements OnClickRightTextListener {
		@Override
		public void onClickRightText() {
			List<String>photoFileList = mSetPhotoLayout.getLocalPhotoUrlList();
			// Uploading happens only when at least one local photo was picked; otherwise only the
			// remote URLs the layout currently holds are saved.
			if(ListUtils.getSize(photoFileList) > 0){
				upLoadPhotoFile(photoFileList);
			}else{
				String oldPhotoStrs = mSetPhotoLayout.getNetPhotoUrlStrs();
				saveAlbum(oldPhotoStrs);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picker or viewer results are ignored.
		if(resultCode != RESULT_OK)
			return;
		List<String>imgsList;
		if(requestCode == SetPhotoLayout.REQUEST_CODE_SET_PHOTO){
			//选择本地图片以后
			imgsList = data.getStringArrayListExtra("path");
			// An empty selection is ignored; picked paths are added to the photos already shown.
			if(imgsList == null || imgsList.size() == 0)
				return;
			mSetPhotoLayout.addPhotoUrlList(imgsList);
		}else if(requestCode == SetPhotoLayout.REQUEST_CODE_IMG_SEE){
			// The viewer returns a full list, which replaces the layout's photos rather than being
			// added to them.
			imgsList = (List<String>)data.getSerializableExtra("newImgsList");
			if(imgsList == null)
				return;
			mSetPhotoLayout.setPhotoUrlList(imgsList);
		}
	}
}
