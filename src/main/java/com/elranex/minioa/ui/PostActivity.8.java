package com.elranex.minioa.ui;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.model.RecordAccountModel;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.PropertiesUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.TabTagView;
import com.elranex.minioa.widget.WGEditText;
import com.elranex.minioa.widget.choosephotos.LoadedImage;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PostActivity extends BaseActivity2 implements WGEditText.OnPasteListener {
	public class AsyncTaskPost extends AsyncTask<Integer, Integer, String> {
		int upAll, upNow;
		protected int mid = 0;
		protected JSON returnJson = null;
		protected List<String> editPicName;

		@Override
		protected String doInBackground(Integer... params) {
			mid = getMid(true);

			SimpleDateFormat sf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINESE);
			SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);

			getChoosePic();
			try {
				// 上传视频
				String videos = uploadVideo();

				JSON json = new JSON();
				// 视频
				json.setValue("videos", videos);
				// Editing an existing reply is sent through the reply branch below, so the
				// category is forced to 0 here before any branch is chosen.
				boolean isEditReply = isEdit2Reply();
				if (isEditReply) {
					category = 0;
				}

				if (category == 0) {
					// 回复
					int pid = parmJson.getInt("statusid");
					int commentid = getIntent()
							.getIntExtra("commentid", 0);
					// When editing a reply, the parent is taken from "pid", falling back to
					// "statusid" when "pid" is 0, and commentid is cleared to 0.
					if (isEditReply) {
						if ((pid = parmJson
								.getInt("pid")) == 0) {
							pid = parmJson
									.getInt("statusid");
						}
						commentid = 0;
					}

					json.setValue("pid", pid);
					json.setValue("category", category);
					json.setValue("content", getContentStr());
					json.setValue("ip", "");
					json.setValue("address", "");
					json.setValue("title", "");
					json.setValue("eventdate", new Date());
					json.setValue("isprivate", isPrivate);
					json.setValue("isreplycomment", 0);
					json.setValue("commentid", commentid);
					json.setValue("commentcategory", 0);

					String rs = upLoadFile(fileList);

					// The uploaded names come back joined by commas. Every local file must yield
					// at least one entry, or the whole post is aborted.
					if (fileList.size() > 0 && (rs.equals("") || rs.split(",").length < fileList.size()))
						throw new Exception("上传图片失败，请稍后再试！");

					json.setValue("filename", rs);

					returnJson = MiniOAAPI.CreateStatus(mid, json);
				}

				if (category == 4
						|| category == 11) {
					// 新发帖
					json.setValue("pid", 0);
					json.setValue("category", category);
					json.setValue("content", getContentStr());
					json.setValue("ip", "");
					json.setValue("address", "");
					json.setValue("topicid", topicid);

					if(category == 4)
					{
						json.setValue("fn_type", mFnType);
						json.setValue("title", getTitleStr());
						json.setValue("style", getWeiBoStyle());						
						// 产品签名信息
						json.setValue("product", getProductName());
						json.setValue("productver", getProductVer());
					}

					if (category == 11) {
						json.setValue("eventdate", (Date) view_head_img.getTag());
					} else {
						json.setValue("eventdate", new Date());
					}

					json.setValue("isprivate", isPrivate);
					json.setValue("isreplycomment", 0);
					json.setValue("commentid", 0);
					json.setValue("commentcategory", 0);

					if (parmJson.getString("goActivity").equals("PostActivity")) {

						String rs = upLoadFile(fileList);

						if (fileList.size() > 0 && (rs.equals("") || rs.split(",").length < fileList.size()))
							throw new Exception("上传图片失败，请稍后再试！");

						json.setValue("filename", rs);
						json.setValue("jsondata", getJsonDataStr());
						returnJson = MiniOAAPI.CreateStatus(mid, json);
					} else if (isEdit) {

						String rs = upLoadFile(fileList, editPicName);

						// In edit mode rs also carries the names of images already on the server,
						// so the count is checked against the local files minus the kept ones. For
						// example, 2 local files and 1 kept name produce "a,b,c", and 3 is at
						// least 1.
						if (fileList.size() > 0
								&& (rs.equals("") || rs.split(",").length < (fileList.size() - editPicName.size())))
							throw new Exception("上传图片失败，请稍后再试！");

						json.setValue("filename", rs);

						int id = Integer.parseInt(parmJson.getString("statusid"));
						returnJson = MiniOAAPI.UpdateStatus(mid, id, json, 1);
						returnJson.setValue("topicname", topicname);
						returnJson.setValue("fn_type", mFnType);
					}
				}

				if (category == 10
						|| category == 15
						|| category == 19
						|| category == 3) {
					if (parmJson.getString("goActivity").equals("PostActivity")) {

						String rs = upLoadFile(fileList);
						if (fileList.size() > 0 && (rs.equals("") || rs.split(",").length < fileList.size()))
							throw new Exception("上传图片失败，请稍后再试！");

						int lifewheeldata = 0;
						if (category == 15)
						{
							CalenderItemBaseInfo item = getLifeData();
							lifewheeldata = item.id;
						}
						Date date = mEventDate;
						
						String title = getTitleStr();
						if(category == 3)
						{
							StringUtils.IsNullOrEmpty(title);
						}
						
						if (category == 3 || category == 19) {
							returnJson = MiniOAAPI.insertHarvestNote(getUsersInfoUtil().getUserInfo().uid,
									getContentStr(), DateUtil.toShortDateString(date),
									rs, category, mLifeWheelType, title);

						} else {
							returnJson = MiniOAAPI.insertnote(getUsersInfoUtil().getUserInfo().uid,
									getContentStr(), DateUtil.toShortDateString(date),
									rs, lifewheeldata, topicid, title);
						}

					} else if (isEdit) {
						String rs = upLoadFile(fileList, editPicName);
						if (fileList.size() > 0
								&& (rs.equals("") || rs.split(",").length < (fileList.size() - editPicName.size())))
							throw new Exception("上传图片失败，请稍后再试！");

						String date = parmJson.getString("date");

						if (category == 10
								|| category == 19) {
							date = DateUtil.toShortDateString(mEventDate);
						}

						int notID = Integer.valueOf(parmJson.getString("statusid"));
						String title = getTitleStr();

						if(category == 3)
						{
							StringUtils.IsNullOrEmpty(title);
						}

						returnJson = MiniOAAPI.updatenote(notID, 1,
								getContentStr(), date, rs, mLifeWheelType, title);

						System.out.println("编辑记事:" + returnJson.getJsonObject());
					}
				}

				if (category == 2) {
					json.setValue("pid", 0);
					json.setValue("category", category);
					json.setValue("content", getContentStr());
					json.setValue("ip", "");
					json.setValue("address", "");
					json.setValue("title", "");
					// The event date is the date shown in the title view plus the current time of
					// day. A title that doesn't match "yyyy年MM月dd日" throws a ParseException, which
					// the catch below reports as a submit failure.
					json.setValue("eventdate", sf1.parse(textViewTitle.getText()
							.toString()
							+ " "
							+ sf2.format(new Date())));

					json.setValue("isprivate", isPrivate);
					json.setValue("isreplycomment", 0);
					json.setValue("commentid", 0);
					json.setValue("commentcategory", 0);

					if (parmJson.getString("goActivity").equals(
							"DailyActivity")) {
						String rs = upLoadFile(fileList);
						if (fileList.size() > 0 && (rs.equals("") || rs.split(",").length < fileList.size()))
							throw new Exception("上传图片失败，请稍后再试！");

						json.setValue("filename", rs);
						json.setValue("did", currentDepart);
						returnJson = MiniOAAPI.CreateStatus(mid, json);
					} else if (parmJson.getString("goActivity").equals(
							"DailyActivityEdit")) {

						String rs = upLoadFile(fileList, editPicName);
						if (fileList.size() > 0
								&& (rs.equals("") || rs.split(",").length < (fileList.size() - editPicName.size())))
							throw new Exception("上传图片失败，请稍后再试！");

						json.setValue("filename", rs);

						int id = Integer.parseInt(parmJson.getString("statusid")
								.toString());
						returnJson = MiniOAAPI.UpdateStatus(mid, id, json, 1);
					}
				}

				if (category == 5) {
					if (parmJson.getString("goActivity").equals("TodoActivity")) {
						returnJson = MiniOAAPI.Schedule_Post(getTid(),
								getContentStr(), textViewTitle.getText()
								.toString(), duration, 1);
					} else if (parmJson.getString("goActivity").equals(
							"TodoActivityEdit")) {
						if (checkBoxPost.isChecked()) {
							Date nowDate = new Date();
							// postDate carries the current time of day, so diff is a whole number
							// of days. Posting 2 days ago gives 2 / 1 + 1 = duration 3.
							Date postDate = sf1.parse(textViewTitle.getText()
									.toString()
									+ " "
									+ sf2.format(new Date()));
							long diff = nowDate.getTime() - postDate.getTime();
							// diff is in milliseconds, and 1000 * 60 * 60 * 24 = 86400000 is one
							// day.
							duration = (int) (diff / (1000 * 60 * 60 * 24)) + 1;
						}
						returnJson = MiniOAAPI.Schedule_Update(
								Integer.parseInt(parmJson.getString("sid")),
								getContentStr(), textViewTitle.getText()
								.toString(), duration, 1);
					}
				}

				// rsJson is replaced on every run. The note categories leave it empty unless this
				// is a new category-15 note, so the UI step then finds no "error" and treats the
				// post as a success.
				rsJson = new JSON();
				if (category == 10
						|| category == 3
						|| category == 15
						|| category == 19) {
					// A non-zero "error" from the note APIs is shown as a network failure rather
					// than as the server's message.
					if (returnJson.getInt("error") != 0)
						isNoNetwork = true;

					if (isEdit) {
						System.out.println(returnJson.getJSON("list")
								.getJsonObject());
						buildReturn(returnJson.getJSON("list"));
					}

					if (category == 15
							&& !isEdit) {
						rsJson = returnJson;
					}
				} else if (category == 5) {
					rsJson = returnJson;
					rsJson.addString("index", parmJson.getString("index"));
					rsJson.addString("ordinal", parmJson.getString("ordinal"));
				} else {
					rsJson = returnJson;
				}

			} catch (Exception e) {
                // Any failure, including an upload that ran out of retries or a date that would
                // not parse, ends up here. Progress 1 is still published, so the dialog is always
                // closed.
                Log.i("提交API", "Exception: " + Log.getStackTraceString(e));
                isNoNetwork = true;
			}

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPostEditText.getWindowToken(), 0);

			// Progress 1 is the final step. The result is handled in onProgressUpdate rather than
			// onPostExecute, which is why doInBackground returns null.
			this.publishProgress(1);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... a) {
			// Progress codes: 0 is an image upload (upNow of upAll), 2 is image compression, 3 is
			// a video upload with a[1] as the total and a[2] as the current index. Any other code
			// is the final result.
			if (a[0] == 0) {
				mSaveDialog.setTitle("正在准备图片");
				mSaveDialog.setMessage("正在上传第" + upNow + "/" + upAll + "张图片");
			} else if (a[0] == 2) {
				mSaveDialog.setTitle("正在准备图片");
				mSaveDialog.setMessage("正在压缩第" + upNow + "/" + upAll + "张图片");
			} else if (a[0] == 3) {
				mSaveDialog.setTitle("正在上传视频");
				mSaveDialog.setMessage("正在上传第" + a[2] + "/" + a[1] + "个视频");
			} else {
				if (isNoNetwork) {
					mSaveDialog.dismiss();
					UIHelper.ToastMessage(PostActivity.this, R.string.network_submit_fail);
					// The flag is reset so that a later submit from this screen doesn't start out
					// already marked as failed.
					isNoNetwork = false;
				} else if (rsJson == null) {
					mSaveDialog.dismiss();
					UIHelper.ToastMessage(PostActivity.this, R.string.network_submit_fail, 5000);
				} else {
					String error = rsJson.getString("error");
					if (!StringUtils.IsNullOrEmpty(error)) {
						mSaveDialog.dismiss();
						UIHelper.ToastMessage(PostActivity.this, error, 5000);
					} else {
						String rsJsonString = "{}";
						if (rsJson != null) {
							rsJsonString = rsJson.getJsonObject().toString();
						}

						delDraft();

						Intent intent = new Intent();
						intent.putExtra("return", rsJsonString);
						intent.putExtra("mFromPos", mFromPos);
						intent.putExtra("postEdit", getContentStr());
						// The product version is copied into the team setting only when
						// gjpusertype is not 800 and a version was entered.
						if (getUsersInfoUtil().getUserInfo().gjpusertype != 800
								&& !StringUtils.IsNullOrEmpty(getProductVer())) {
							getUsersInfoUtil().getTeamSetting().productver = getProductVer();
						}
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		}

		/**
		 * Each file is tried up to 3 times. A file that still fails adds an empty entry, so "a,,c"
		 * keeps the positions of the other files. After the local files, the names of images
		 * already on the server are appended.
		 */
		protected String upLoadFile(List<File> pathsString) {
			String rs = "";
			for (int i = 0; i < pathsString.size(); i++) {
				upNow = i + 1;
				upAll = pathsString.size();
				publishProgress(0);

				String postImage = "";
				// 提交图片，重试3次
				for (int j = 0; j < 3; j++) {
					try {
						postImage = FileUtil.uploadToServer(pathsString.get(i).getPath(),
								appUrl + PropertiesUtil.getValue("imgUpFunction"));
						if (!(postImage == null || postImage.equals("")))
							break;
					} catch (Exception e) {
						Log.i("upLoadFile", Log.getStackTraceString(e));
					}
				}

				if (i != pathsString.size() - 1) {
					rs += postImage + ",";
				} else {
					rs += postImage;
				}
			}

			if (mUpLoadNetImgUrls != null && mUpLoadNetImgUrls.size() > 0)
				for (int i = 0; i < mUpLoadNetImgUrls.size(); i++) {
					int size = mUpLoadNetImgUrls.size();
					String netPath = mUpLoadNetImgUrls.get(i);
					// Only the last path segment is kept, so "dir/sub/a.jpg" becomes "a.jpg".
					netPath = netPath.substring(netPath.lastIndexOf("/") + 1,
							netPath.length());

					// A separating comma is added only when local names were written before, so an
					// edit with no new files yields just the kept names.
					if (!StringUtils.IsNullOrEmpty(rs) && i == 0)
						rs += ",";

					if (i != size - 1)
						rs += netPath + ",";
					else
						rs += netPath;
				}

			return rs;
		}

		/**
		 * The kept names are stored in the field, so later calls to the one-argument overload also
		 * append them.
		 */
		private String upLoadFile(List<File> pathsString, List<String> picName) {
			mUpLoadNetImgUrls = picName;
			return upLoadFile(pathsString);
		}
		
		/**
		 * 上传视频
		 * 
		 * @throws Exception
		 */
		private String uploadVideo() throws Exception {
			String rs = "";
			String videoUrl = appUrl + PropertiesUtil.getValue("videoUpFunction");
			for (int i = 0; i < getVideoCount(); i++) {
				publishProgress(3, getVideoCount(), i + 1);
				String path = videoInfos.get(i).getPicPath();

				String postVideo = "";

				String msg = "";
				// 提交视频，重试三次
				for (int j = 0; j < 3; j++) {
					try {
						postVideo = FileUtil.uploadToServer(path, videoUrl);
						if (postVideo != null && !postVideo.equals("")) {
							break;
						}
					} catch (Exception e) {
						Log.i("upLoadFile", Log.getStackTraceString(e));
						msg = e.getMessage();
					}
				}

				// 3次均失败，抛出异常
				if (StringUtils.IsNullOrEmpty(postVideo)) {
					throw new Exception(msg);
				}
				if (i != getVideoCount() - 1) {
					rs += postVideo + ",";
				} else {
					rs += postVideo;
				}
			}

			return rs;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			HideKeyboard();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			HideKeyboard();
		}
	}

	protected CheckBox checkBoxPost;
	protected WGEditText mPostEditText;
	protected TextView textViewTitle;

	protected ProgressDialog mSaveDialog;
	protected Context mContext;

	private int topicid = 0, duration = 30000;
	private String topicname = "";
	protected JSON parmJson;// 传过来的json包
	protected JSON rsJson;// 回传过去的json包
	protected List<File> fileList = new ArrayList<File>();
	protected String appUrl;
	protected boolean isNoNetwork;// 是否网络不通畅
	protected int isPrivate;
	protected int category = 0;// 区分发表分享/日记
	protected boolean isEdit = false;// 区分发表/编辑

	private ImageView view_head_img;
	private Date mEventDate;// 活动日期
        
	private int mFromPos;//标记原列表的position

	private ViewPagerAdapterExt mViewPagerAdapterExt;

	private int mFnType = 0;
	
	protected ArrayList<LoadedImage> videoInfos = null;// 拍摄或者选择好的视频

	// 编辑时已上传到服务器的图片地址
	private List<String> mUpLoadNetImgUrls;

	private int mLifeWheelType = 0;

	private int currentDepart = 0;

	private TabTagView mLearnTaskTabView;

	private List<RecordAccountModel> mRecordAccountList;

	class VoteHolder {
		TextView content;
		ImageView icon;
	}

	class Holder {
		public CheckBox check;

		public Holder(View view) {
			check = (CheckBox) FuncUtil.findView(view, R.id.check);
			view.setTag(this);
		}
	}

	private class onTopicClickListener implements View.OnClickListener {
		
		Topic topic;

		public onTopicClickListener(Topic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			
			String text = null;
			
			// Clicking the topic that is already selected clears it, and the title goes back to
			// the default text for the category.
			if(topicid == topic.id) 
			{
				topicid = 0;
				
				// The default title is "提问" for the customer-service team when the action is
				// allowed and "发帖" otherwise. Categories other than 4 always show "日记".
				if(FuncUtil.isKeFuTeamOfCurrentTeam() && isAllowAction()){
					text = "提问";
				}else{
					text = "发帖";
				}
				
				topicname = "";
				if(category != 4)
				{
					text = "日记";
				}
			}
			else
			{
				topicid = topic.id;
				topicname = topic.name;
				text = topicname;
			}
			
			setTitleText(text);
			mViewPagerAdapterExt.notifyDataSetChanged();
			
			// Choosing or clearing a topic switches the learn-task tab to index 1.
			if (mLearnTaskTabView != null) {
				mLearnTaskTabView.setChecked(1);
			}
		}
	}

	private class OnCLickListenerAccountButton implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, RecordAccountActivity.class);
			intent.putExtra("RecordAccountModelList",
					(Serializable) mRecordAccountList);
			startActivityForResult(intent,
					Constants.REQUESTCODE_FOR_ACCOUNT);
		}
	}

}
