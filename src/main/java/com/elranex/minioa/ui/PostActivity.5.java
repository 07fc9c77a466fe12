package com.elranex.minioa.ui;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.entity.Draft;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.QuickReplay;
import com.elranex.minioa.model.RecordAccountModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ImageUtils;
import com.elranex.minioa.util.KeyBoardUtils;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.WGEditText;
import com.elranex.minioa.widget.choosephotos.LoadedImage;
import java.util.ArrayList;
import java.util.List;

public class PostActivity extends BaseActivity2 implements WGEditText.OnPasteListener {
	public static int DEPART_CHOOSE = 62;
	public static int POST_2_AT = 60;
	public static int POST_2_IMG = 61;
	//附件及按钮布局
	protected LinearLayout imgSelectLinearLayoutOut;
	protected GridLayout imgSelectLinearLayout;
	protected int imgCount = 9;
	protected int category = 0;
	private int topicid = 0;
	private String topicname = "";

	private String editFlag = "edit";
	ImageLoader imageLoader;
	DisplayImageOptions mOptions;
	private int imgListViewCount = 4;
	int w;
	public static String SAVE_DRAFT_KEY = "savedraftkey";

	private static int IMG_SEE = 10;
	private static int VIDEO_SEE = 11;
	private boolean mIsShowExpression = false;
	private boolean mIsShowMoreLayout = false;

	private View mBottomLayout;
	protected WGEditText mPostEditText;
	protected Context mContext;
	private LayoutInflater mInflater;

	//投票
	private LinearLayout mVoteView;
	private ArrayList<String> mVoteList = new ArrayList<String>();
	private int mVoteOpenResult = 1;
	private Long mVoteStopTime = 0l;
	private VoteAdapter mVoteAdapter;
	private List<RecordAccountModel> mRecordAccountList;

	//产品
	protected View mProductLayout;
	protected TextView mProductNameTV;
	protected EditText mProductVerET;
	private List<Topic> mTopicList;
	private ViewPagerAdapterExt mViewPagerAdapterExt;
	protected ProgressDialog mSaveDialog;


	protected JSON parmJson;
	protected boolean isEdit = false;   //是否为编辑
	protected int parentCategory = -1;  //上级分类Category
	private B52GroupItem mTaskPoolID = null;
	protected ArrayList<String> picPathList;
	protected ArrayList<LoadedImage> videoInfos = null;
	protected String mSavDraftKey = null;
	private boolean mConfirmSend = false;
	private int currentDepart = 0;

	/**
	 * Rebuilds the image grid from the picker result. Type 2 returns one path that is appended to
	 * the text as-is; types 1 and 3 return a list of paths. A null list from the intent would
	 * throw at size().
	 */
	protected void onActivityResultForImage(int requestCode, int resultCode, Intent data) {
		if (requestCode != POST_2_IMG)
			return;

		picPathList = new ArrayList<String>();
		String viewPath = null;
		int photoType = data.getIntExtra("type", 3);
		switch (photoType) {
			case 1:
				picPathList = data.getStringArrayListExtra("path");
				break;
			case 3:
				picPathList = data.getStringArrayListExtra("path");
				break;
			case 2:
				viewPath = data.getStringExtra("path");
				break;
		}
		if (viewPath != null) {
			mPostEditText.append(viewPath);
		} else {
			if (picPathList.size() > 0) {
				imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);

				//循环看有没有被删除的图片
				for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++) {
					boolean flag = false;
					// Each grid cell's first child is the ImageView; its tag is the local file
					// path, or editFlag for a network image. Network images are never matched
					// against the picker result and are kept as they are.
					final String path = ((ViewGroup) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag().toString();
					//不是网络图片
					if (!path.equals(editFlag)) {
						// Matched paths are dropped from picPathList so only newly picked images
						// are filled below; j-- keeps the index on the element that shifted into
						// the removed slot.
						for (int j = 0; j < picPathList.size(); j++) {
							if (path.equals(picPathList.get(j))) {
								picPathList.remove(j);
								j--;
								flag = true;
							}
						}
						// A local image the picker no longer returns was deselected, so its cell
						// is removed, and i-- keeps the loop on the next child after the shift.
						if (flag == false) {
							//删除ImageLayout
							imgSelectLinearLayout.removeViewAt(i);
							i--;
						}
					}
				}
				fillImage(picPathList);
				//保存到草稿
				saveDraft();
			} else {
				// Empty selection: the grid is hidden only when no image cells remain, including
				// network images.
				int count = getImageTotalCount();
				imgSelectLinearLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The keyboard is reopened on every return, even a cancelled one, unless the expression or
		// more panel is showing.
		if (!mIsShowExpression && !mIsShowMoreLayout) {
			showKeybord();
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		// The returned mention string is inserted at the caret rather than appended, so text after
		// the caret stays in place.
		if (requestCode == POST_2_AT) {
			String atnames = data.getStringExtra("str");
			int position = mPostEditText.getSelectionStart();
			mPostEditText.getText().insert(position, atnames);
			return;
		}
		//选择图片
		onActivityResultForImage(requestCode, resultCode, data);
		//选择视频
		onActivityResultForVideo(requestCode, resultCode, data);

		//图片浏览
		//删除图片
		if (requestCode == IMG_SEE) {
			String deletePosition = data.getStringExtra("deletePosition");
			// deletePosition is a comma-separated list of tags, e.g. "a.jpg,b.jpg". Each tag
			// removes at most the first cell or video whose tag matches.
			String[] positions = deletePosition.split(",");
			for (int i = 0; i < positions.length; i++) {
				for (int j = 0; j < imgSelectLinearLayout.getChildCount(); j++) {
					if (imgSelectLinearLayout.getChildAt(j).getTag().toString().equals(positions[i])) {
						imgSelectLinearLayout.removeViewAt(j);
						break;
					}
				}
			}

			if (imgSelectLinearLayout.getChildCount() == 0) {
				imgSelectLinearLayoutOut.setVisibility(View.GONE);
			}
			return;
		}
		if (requestCode == VIDEO_SEE) {
			String deletePosition = data.getStringExtra("deletePosition");
			String[] positions = deletePosition.split(",");
			for (int i = 0; i < positions.length; i++) {
				for (int j = 0; j < getVideoCount(); j++) {
					if (videoInfos.get(j).getPicPath().equals(positions[i])) {
						videoInfos.remove(j);
						break;
					}
				}
			}
			//填充视频
			fillVideo();
			return;
		}
		if (requestCode == DEPART_CHOOSE) {
			String name = data.getStringExtra("name");
			// If no id is returned, the current department id is kept.
			int id = data.getIntExtra("id", currentDepart);
			String configParam = data.getStringExtra("config");
			setDepart(name, id, configParam);
			return;
		}

		//标题和分类
		onActivityResultForTitle(requestCode, resultCode, data);

		if (requestCode == Constants.REQUESTCODE_FOR_QUICK_REPLY) {
			ArrayList<QuickReplay> quicks = (ArrayList<QuickReplay>) data.getSerializableExtra("value");
			List<String> imgpaths = new ArrayList<String>();
			String content = "";

			int nowImgCount = getImageTotalCount();
			// Every quick reply's text is joined, each ending in a newline, e.g. "ok" and "thanks"
			// give "ok\nthanks\n". Images are taken only from the first reply that has any, and
			// only when the post had no images before.
			for (QuickReplay qr : quicks) {
				content += qr.content;
				content += "\n";

				//如果原来是没图时 才用快捷回复的图片（同时第1条有效 第2条无效）
				if (nowImgCount == 0 && imgpaths.size() == 0) {
					imgpaths = qr.getImagePath();
				}
			}
			if (!content.isEmpty()) {
				String oldcontent = getContentStr();
				// A newline separator is added only when there is already text, so an empty post
				// gets no leading blank line.
				oldcontent = oldcontent + (StringUtils.IsNullOrEmpty(oldcontent) ? "" : "\n") + content;
				mPostEditText.setText(oldcontent);
				mPostEditText.setSelection(oldcontent.length());
			}
			if (imgpaths.size() > 0) {
				fillImage(imgpaths);
			}

			saveDraft();
		} else if (requestCode == Constants.REQUESTCODE_FOR_EDIT_VOTE) {
			handleVoteResult(data);
		} else if (requestCode == Constants.REQUESTCODE_FOR_ACCOUNT) {

			// The list is refilled in place, keeping the same list object for anything that
			// already holds it.
			if (this.mRecordAccountList != null)
				this.mRecordAccountList.clear();
			else
				this.mRecordAccountList = new ArrayList<RecordAccountModel>();

			this.mRecordAccountList.addAll((List<RecordAccountModel>) data.getSerializableExtra("RecordAccountModelList"));
		} else if (requestCode == Constants.REQUEST_CODE_LIFEALL) {
			// A missing "cancel" extra counts as cancelled, so the activity closes unless the
			// caller explicitly sends false.
			if (data.getBooleanExtra("cancel", true)) {
				FuncUtil.hideSoftInput(mPostEditText);
				finish();
				return;
			}
			CalenderItemBaseInfo mLifeData = (CalenderItemBaseInfo) data.getSerializableExtra("value");
			if (mLifeData == null) {
				FuncUtil.hideSoftInput(mPostEditText);
				finish();
			} else {
				setLifeData(mLifeData);
			}
		} else if (requestCode == Constants.REQUEST_CODE_ADD_TOPIC) {
			String name = data.getStringExtra("value");
			onSaveTopic(name);
		} else if (requestCode == Constants.REQUESTCODE_FOR_B52GROUPTASKPOOL) {
			// The picked task pool item replaces the whole text, and its images are added after
			// the images already in the grid.
			mTaskPoolID = (B52GroupItem) data.getSerializableExtra("item");
			String content = mTaskPoolID.content;
			mPostEditText.setText(content);
			mPostEditText.setSelection(content.length());
			if (mTaskPoolID.getOrgImages().size() > 0) {
				fillImage(mTaskPoolID.getOrgImages());
			}
			saveDraft();
		}
	}

	/**
	 * Creates a topic on the server, through the person endpoint when category is 10 and through
	 * the team endpoint otherwise. On success the new topic becomes the current one and the pager
	 * is refreshed.
	 */
	private void onSaveTopic(final String name) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				JSON rqd = null;
				if (category == 10) {
					RequestParams params = new RequestParams();
					params.add("name", name);
					rqd = MiniOAAPI.startRequest("person/addtopic", params);
				} else {
					rqd = MiniOAAPI.AddTopic(getUsersInfoUtil().getTeam().tid, getUsersInfoUtil().getMember().mid, name, 0);
				}
				return OAHttpTaskParam.get(rqd);
			}

		}.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
			@Override
			public void OnStart() {
				UIHelper.ToastMessage(PostActivity.this, "正在保存...");
			}

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(PostActivity.this, param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(PostActivity.this, "保存成功");
				Topic item = new Topic();
				item.id = param.data.getInt("id");
				item.name = name;
				mTopicList.add(item);
				topicid = item.id;
				topicname = item.name;
				setTitleText(topicname);
				mViewPagerAdapterExt.notifyDataSetChanged();
			}
		}).exec();
	}

	/**
	 * A missing "open" extra defaults to 1 and a missing "date" to 0. The vote area is shown only
	 * when at least one option is returned.
	 */
	private void handleVoteResult(Intent data) {
		mVoteOpenResult = data.getIntExtra("open", 1);
		mVoteStopTime = data.getLongExtra("date", 0);
		mVoteList = data.getStringArrayListExtra("list");
		mVoteAdapter.notifyDataSetChanged();
		if (mVoteList.size() == 0) {
			mVoteView.setVisibility(View.GONE);
		} else {
			mVoteView.setVisibility(View.VISIBLE);
		}
	}

	protected void fillCotent(Draft draft) {
		changExpressionString(mPostEditText, draft.text);
		//画面显示之前预处理
		if (draft.picList.size() > 0) {
			for (int i = 0; i < draft.picList.size(); i++) {
				if (ImageUtils.loadImgThumbnail(draft.picList.get(i), 100, 100) == null) {
					draft.picList.remove(i);
					i--;
				}
			}
			if (draft.picList.size() > 0) {
				imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);
				//填充图片
				fillImage(draft.picList);
			}
		}
	}


	/**
	 * Adds cells for the given paths but never goes past imgCount cells in total; paths beyond the
	 * free slots are ignored. Each cell is square, (w - 40) / imgListViewCount wide, e.g. w = 1080
	 * gives 260 px.
	 */
	protected void fillImage(List<String> imgs) {
		if (imgs.size() > 0) {
			imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);
		}
		int width = w;
		int childCount = imgSelectLinearLayout.getChildCount();
		int j = 0;
		for (int i = 0; i < (imgCount - childCount); i++, j++) {
			RelativeLayout ll = (RelativeLayout) mInflater.inflate(R.layout.item_imgselect_bt, null, false);
			if (j < imgs.size()) {
				ImageView img = (ImageView) ll.findViewById(R.id.img);
				img.setOnClickListener(new OnClickListenerImgSee());
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (imgs.get(j).contains("http://")) {
					img.setTag(editFlag);
					img.setContentDescription(imgs.get(j));
					imageLoader.displayImage(imgs.get(j), img, mOptions);
				} else {
					img.setTag(imgs.get(j));
					imageLoader.displayImage("file://" + imgs.get(j), img, mOptions);
				}
				ll.setTag(imgs.get(j));
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.width = (width - 40) / imgListViewCount;
				params.height = (width - 40) / imgListViewCount;

				imgSelectLinearLayout.addView(ll, params);
			}
		}
	}

	protected int getImageTotalCount() {
		return imgSelectLinearLayout.getChildCount();
	}

	protected int getEditCount() {
		int count = 0;
		for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++) {
			View view = imgSelectLinearLayout.getChildAt(i);
			if (view instanceof FrameLayout) {
				if (((FrameLayout) view).getChildAt(0).getTag().equals(editFlag))
					count++;
			}
		}
		return count;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setScrollViewPostHeight(boolean isShow) {
		if (isShow) {
			mBottomLayout.setPadding(0, 0, 0, 0);
		} else {
			int status_height = ScreenUtils.getStatusBarHeight(mContext);
			mBottomLayout.setPadding(0, 0, 0, status_height);
		}
	}

	/**
	 * A caret at the end or a negative caret falls back to append. With a negative caret the new
	 * selection index is computed from that negative value.
	 */
	private void insertImgToEditText(SpannableString ss) {
		int index = mPostEditText.getSelectionStart();
		Editable et = mPostEditText.getText();
		if (index >= 0 && index < et.length()) {
			et.insert(index, ss);
		} else {
			et.append(ss);
		}
		mPostEditText.setText(et);
		mPostEditText.setSelection(index + ss.length());
	}

	protected void chooseImageAction() {
		// The limit counts all cells. maxCount leaves out the network images, which the picker
		// cannot return.
		if (imgSelectLinearLayout.getChildCount() >= imgCount) {
			UIHelper.ToastMessage(this, "不能选取更多图片");
			return;
		}
		KeyBoardUtils.closeKeybord(mPostEditText, mContext);
		Intent intent = new Intent(this, PhotosWallActivity.class);
		intent.putExtra("addCustomGallery", true);
		intent.putExtra("maxCount", imgCount - getEditCount());
		intent.putStringArrayListExtra("picPathList", getChoosePicPath());

		startActivityForResult(intent, POST_2_IMG);
	}

	/**
	 * Collects the local paths of the images shown, skipping network images tagged "edit", so the
	 * picker can preselect them.
	 */
	protected ArrayList<String> getChoosePicPath() {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++) {
			if (imgSelectLinearLayout.getChildAt(i) instanceof FrameLayout) {
				if (((FrameLayout) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag() == null)
					continue;
				paths.add((String) ((FrameLayout) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag());
			}
		}
		ArrayList<String> ret = new ArrayList<String>();
		for (int i = 0; i < paths.size(); i++) {
			System.out.println(paths.get(i));
			if (!paths.get(i).equals("edit"))
				ret.add(paths.get(i));
		}
		return ret;
	}

	/**
	 * Editing never uses a draft, which an empty key means. Otherwise the key comes from the
	 * intent extra or from a positive category and is cached after the first call; with neither it
	 * is "".
	 */
	protected String getSaveDraftKey() {
		if (isEdit)
			return "";
		if (mSavDraftKey != null)
			return mSavDraftKey;
		String key = getIntent().getStringExtra(SAVE_DRAFT_KEY);
		if (!StringUtils.IsNullOrEmpty(key)) {
			mSavDraftKey = key;
			return key;
		}
		if (category > 0) {
			mSavDraftKey = String.valueOf(category);
		} else {
			mSavDraftKey = "";
		}
		return mSavDraftKey;
	}

	/**
	 * Stores the text and the first-child tag of every cell, which is a local path or the editFlag
	 * marker, under the draft key. Nothing is saved when there is no key.
	 */
	protected void saveDraft() {
		String draftKey = getSaveDraftKey();
		if (StringUtils.IsNullOrEmpty(draftKey))
			return;
		List<String> objs = new ArrayList<>();
		for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++) {
			String path = ((RelativeLayout) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag().toString();
			objs.add(path);
		}
		DbHelper.insertOrUpdateDraft(this, draftKey, getContentStr(), objs);
	}

	protected boolean getSaveTipEnable() {
		String content = getContentStr();
		int count = imgSelectLinearLayout.getChildCount();
		String key = getSaveDraftKey();
		// The leave-without-saving prompt appears only for a new post with a draft key and some
		// text or at least one image.
		return isEdit || StringUtils.IsNullOrEmpty(key) || (content.isEmpty() && count == 0) ? false : true;
	}

	protected void delDraft() {
		String key = getSaveDraftKey();
		if (key.isEmpty())
			return;
		DbHelper.deleteDraft(this, getSaveDraftKey());
	}

	protected String getProductVer() {
		if (mProductVerET.getVisibility() != View.VISIBLE)
			return "";
		return mProductVerET.getText().toString();
	}

	protected String getProductName() {
		if (mProductNameTV.getVisibility() != View.VISIBLE)
			return "";
		return mProductNameTV.getText().toString();
	}

	protected void onClickSaveBtn() {
		// The checks run in this order: product name, version, then content, and the first failure
		// stops the save.
		if (mProductLayout.getVisibility() == View.VISIBLE && StringUtils.IsNullOrEmpty(getProductName())) {
			UIHelper.ToastMessage(this, "请选择使用产品");
			return;
		}
		if (mProductVerET.getVisibility() == View.VISIBLE && StringUtils.IsNullOrEmpty(getProductVer())) {
			UIHelper.ToastMessage(this, "请输入正确的版本号");
			return;
		}
		if (getContentStr().equals("")) {
			UIHelper.ToastMessage(this, "内容不能为空");
			return;
		}
		if (isEdit2Reply()) {
			showSaveTipPop("确定保存", "编辑后的帖子将以新评论的方式显示");
			return;
		}
		// Confirmation is needed only for a new post or reply in a group that disallows modifying
		// posts. Role 2 or lower gets the "cannot delete or modify" wording.
		boolean isTip = isAllowAction() && !isEdit &&
				getUsersInfoUtil().getTeam().cfg_disablemodifybbs == 1 &&
				((category == 0 && parentCategory == 4) || category == 4);
		if (isTip) {
			boolean isOwer = getUsersInfoUtil().getMember().role <= 2;

			String message = !isOwer ? "此群发帖后不可修改，确定继续" : "此群发帖后不可删改，确定继续";
			String title = "确定发帖";
			if (category == 0) {
				title = "确定回复";
				message = !isOwer ? "此群回复后不可修改，确定继续" : "此群回复后不可删改，确定继续";
			}
			showSaveTipPop(title, message);
		} else {
			onSave();
		}
	}

	/**
	 * The save runs from the dismiss listener, and only if the confirm button set mConfirmSend
	 * first. Any other dismissal leaves the flag false, so nothing is posted.
	 */
	private void showSaveTipPop(String title, String message) {
		mConfirmSend = false;
		final GraspAlertDialog dialog = new GraspAlertDialog(this);
		dialog.setOnDismissListener(di -> {
			if (mConfirmSend)
				onSave();
		});
		dialog.showWaringDialog(title, message, new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				mConfirmSend = true;
				dialog.hideDialog();
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, so the user cannot interact while the post request is
	 * running.
	 */
	protected void onSave() {
		mSaveDialog = new ProgressDialog(this);
		mSaveDialog.setTitle("请稍候");
		mSaveDialog.setMessage("正在提交,请稍后...");
		mSaveDialog.setCancelable(false);
		if (getContentStr().equals("")) {
			UIHelper.ToastMessage(this, "内容不能为空");
			return;
		}
		mSaveDialog.show();
		new AsyncTaskPost().execute();
	}


	private boolean isAllowAction() {
		if (this.parmJson == null)
			return false;
		else {
			// A missing "mid" counts as 0, which means the action is not allowed. A non-numeric
			// value would throw.
			int mid = Integer.parseInt(this.parmJson.getString("mid", "0").toString());
			return mid > 0;
		}
	}

	private int getTid() {
		return parmJson == null ? 0 : Integer.parseInt(parmJson.getString("tid", "0"));
	}

	private int getPid() {
		return parmJson == null ? 0 : Integer.parseInt(parmJson.getString("pid", "0"));
	}
}
