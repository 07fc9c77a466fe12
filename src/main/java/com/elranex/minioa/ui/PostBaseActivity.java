/*
 * Runs a post or reply compose screen: a text editor that turns bracketed emoji tags into image
 * spans, a grid of picked images, a paged emoji panel, a "more" panel and draft autosave. onCreate
 * works in a fixed order: read the PostTransmitModel, derive limits and labels, find views, build
 * the emoji buttons, apply the length filter, fill fields, attach keyboard detection and load a
 * draft. The text watcher is attached last, so text added by the draft load does not save the
 * draft again. Keyboard state comes from two sources, ResizeLayout resize messages handled by
 * InputHandler and a global layout check on a placeholder view, and the
 * mIsShowExpression/mIsShowMoreLayout flags choose which panel appears once the keyboard is gone.
 * Each image cell keeps a local path, or editFlag for a remote URL, in its first child's tag.
 * Drafts, counts, the picker and the upload all read that tag, and a save uploads local images in
 * UpLoadTask before calling the subclass's onSave.
 */
package com.elranex.minioa.ui;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Draft;
import com.elranex.minioa.model.CopyContentModel;
import com.elranex.minioa.model.RecordAccountModel;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.mvc.model.FilterMemberModel;
import com.elranex.minioa.util.AndroidBug5497Workaround;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.Expression;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.ImageUtils;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.KeyBoardUtils;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.PropertiesUtil;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.ScrollView.MyScrollView;
import com.elranex.minioa.widget.StringSpan.CenterAlignImageSpan;
import com.elranex.minioa.widget.WGEditText;
import com.elranex.minioa.widget.resizeLayout.ResizeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public abstract class PostBaseActivity extends BaseActivity2 implements WGEditText.OnPasteListener
{
	/**
	 * Set to this in initData; the inner listeners and the upload task use it as their Context.
	 */
	protected Context mContext;
	protected String TAG = "HMY";


	protected FrameLayout titleFrameLayout;
	protected WGEditText mPostEditText;
	private FrameLayout keyboard;
	private FrameLayout keyboard_del;

	private List<RecordAccountModel> mRecordAccountList;
	Button allExpress;
	Button uesdExpress;
	LinearLayout progressbox;
	ViewPager viewPagerExpression;

	/**
	 * Screen width and height, read in initData; w sets the image cell size in fillImage.
	 */
	protected int w;
	protected int h;
	private LayoutInflater mInflater;
	protected String titleStr = "";

	/**
	 * Upper bound on image cells in the grid. It is replaced by postTransmitModel.imageMaxCount in
	 * initData, so 9 is only the value before that runs.
	 */
	protected int imgCount = 9;
	private TextView departTV;
	private ImageView departIcon;
	/**
	 * Tag put on the first child of a remote-image cell. Such a cell keeps its URL in the content
	 * description, and upLoadPics, getEditCount and getChoosePicPath use the tag to tell it apart
	 * from local files.
	 */
	private String editFlag = "edit";
	private int mVoteOpenResult = 1;
	private Long mVoteStopTime = 0L;

	protected GridLayout imgSelectLinearLayout;
	protected LinearLayout imgSelectLinearLayoutOut;
	private FrameLayout imgSelectButton;
	protected LinearLayout recommendLinearLayout;
	protected TextView recommendTextView;
	protected ImageView recommendImageView;
	/**
	 * Receives SCREEN_BIG and SCREEN_SMALL messages from OnResizeListenerPost.
	 */
	private InputHandler mHandler;
	protected ResizeLayout postLinearLayout;
	protected TextView saveButton;
	protected TextView textViewTitle;
	protected TextView textViewPost;
	private FrameLayout expressionImageButton;
	protected MyScrollView scrollViewPost;
	protected LinearLayout linearLayoutExpression;
	private GridLayout mMoreLayout;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected ArrayList<String> picPathList;
	private View mBottomLayout;

	private List<ImageButton> expressions;
	/**
	 * An emoji page is rowCount × rowItemCount buttons, here 3 × 7 = 21. The dot count and the
	 * pager page count are both derived from this product.
	 */
	int rowCount = 3;
	int rowItemCount = 7;

	/**
	 * Values of the "type" extra read back in getChooseImages; only the take-photo and pick-photo
	 * values yield paths there.
	 */
	public final static int SELECT_PIC_BY_TACK_PHOTO = 1;
	public final static int SELECT_PIC_BY_WEIGUAN_PHOTO = 2;
	public final static int SELECT_PIC_BY_PICK_PHOTO = 3;
	public final static int SELECT_PIC_ROKH = 0;
	/**
	 * Request code for the image viewer opened by OnClickListenerImgSee; its result removes cells
	 * in onActivityResult.
	 */
	private static int IMG_SEE = 10;
	private ArrayList<String> mVoteList = new ArrayList<String>();

	/**
	 * Public, non-final request codes. onActivityResult sets them back to these starting values
	 * after every OK result.
	 */
	public static int POST_2_AT = 60;
	public static int POST_2_IMG = 61;
	public static int DEPART_CHOOSE = 62;

	/**
	 * Column count of the image grid. Each cell is (w - 40) / imgListViewCount pixels square, so
	 * 1080 px gives 260 px cells.
	 */
	private int imgListViewCount = 4;
	/**
	 * Comma-joined server image names. upLoadPics fills it with the remote names and
	 * UpLoadTask.onPostExecute appends the names of newly uploaded files, before onSave reads it
	 * through getImagesStrs.
	 */
	private String mImagesStrs = "";
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private List<String> picNameList = new ArrayList<String>();
	private String file_str = FileUtil.GetStorageDir();
	/**
	 * Cache directory under the storage root. initData creates it when missing.
	 */
	protected File mars_file = new File(file_str + "/weiguan/cache/");

	/**
	 * Message codes InputHandler uses: the layout got taller (keyboard hidden) or shorter
	 * (keyboard shown).
	 */
	private int SCREEN_BIG = 1;
	private int SCREEN_SMALL = 2;

	/**
	 * Whether the soft keyboard currently covers the screen. The global layout listener in
	 * setKeyBoardListener keeps it up to date; it starts as true.
	 */
	protected boolean isShowOfKeyBord = true;

	/**
	 * Placeholder at the bottom of the layout. When its top is at or below the screen height, the
	 * keyboard is taken to be hidden.
	 */
	private View mKeyBoardPlaceView;
	protected int mScreenHeight = 0;

	/**
	 * The user's pending choice of panel. The panel is made visible only once the keyboard is
	 * gone, by the global layout listener or by InputHandler.
	 */
	private boolean mIsShowExpression = false;
	private boolean mIsShowMoreLayout = false;

	protected String mTitleTypeName = "";
	protected String mContentHintText = "正文";

	/**
	 * Content length limit. setContentMaxLength applies it as an InputFilter and as the counter's
	 * denominator.
	 */
	protected int maxLength = 3000;

	protected PostTransmitModel postTransmitModel;

	protected View titleEditButton;
	private View atImageButton;
	protected View titleBtn;
	protected View mMoreBtn;

	/**
	 * The calls below depend on each other in this order: initData reads the model that
	 * getIntentData sets, initView must find the views before initExpression and setDataToView use
	 * them, and loadDraft needs the filled views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_post);


		AndroidBug5497Workaround.assistActivity(this);


		getIntentData();
		initData();
		initView();
		initExpression();
		setContentMaxLength();
		setDataToView();
		setKeyBoardListener();

		loadDraft();

		// Attached after loadDraft, so restoring a draft neither counts as a change nor triggers
		// saveDraft.
		mPostEditText.addTextChangedListener(new textWatcherEditText());

	}

	/**
	 * Reads the model that drives every option of the screen. Without it a toast is shown and
	 * finish() is called.
	 */
	protected void getIntentData()
	{
		this.postTransmitModel = (PostTransmitModel) getIntent().getSerializableExtra("PostTransmitModel");
		if(postTransmitModel == null)
		{
			ToastUtils.showMessage(this , "未传递PostTransmitModel参数");
			finish();
			return;
		}
	}

	/**
	 * Sets shared helpers and screen sizes, creates the cache directory, then copies labels and
	 * limits out of postTransmitModel.
	 */
	protected void initData()
	{
		mContext = this;
		mInflater = LayoutInflater.from(this);

		imageLoader = ImageLoader.getInstance();
		options = UIHelper.getImageOption();
		mHandler = new InputHandler();
		w = ScreenUtils.getScreemWidth();
		h = ScreenUtils.getScreemHeight();
		mScreenHeight = ScreenUtils.getScreemHeight();
		if (!mars_file.exists())
		{
			mars_file.mkdirs();
		}

		mTitleTypeName = postTransmitModel.titleTypeName;
		// An empty title type falls back to a fixed default title.
		if(StringUtils.IsNullOrEmpty(mTitleTypeName))
		{
			mTitleTypeName = "发帖";
		}

		mContentHintText = postTransmitModel.contentHintText;
		if(StringUtils.IsNullOrEmpty(mContentHintText))
		{
			mContentHintText = "";
		}

		// Taken straight from the model with no fallback, so a model limit of 0 allows no text and
		// no image cells.
		this.maxLength = postTransmitModel.maxLength;
		this.imgCount = postTransmitModel.imageMaxCount;
	}

	@Override
	public void setTitleText(String text)
	{
		textViewTitle.setText(text);
	}


	/**
	 * Used only when the model is in edit mode. It sets titleStr, appends the old content with
	 * emoji tags expanded, and adds the old pictures; those that are URLs become editFlag cells.
	 */
	protected void setEditContenet()
	{
		this.titleStr = getStringCheckNull(postTransmitModel.title);

		if(!StringUtils.IsNullOrEmpty(titleStr))
			textViewTitle.setText(this.titleStr);

		String content = getStringCheckNull(postTransmitModel.content);
		changExpressionString(mPostEditText , content);

		fillImage(postTransmitModel.getPicList());
	}

	/**
	 * Combines the length limit with the emoji filter from FuncUtil, so both are applied to typed
	 * and pasted text.
	 */
	protected void setContentMaxLength()
	{
		textViewPost.setText("0/" + maxLength);
		mPostEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength) , FuncUtil.getInputFilterProhibitEmoji()});
	}

	/**
	 * The title and hint first come from initData. Edit mode then loads old content, and reply
	 * mode hides title editing and shows the quoted post instead.
	 */
	protected void setDataToView()
	{
		textViewTitle.setText(mTitleTypeName);
		mPostEditText.setHint(mContentHintText);
		if (postTransmitModel.isEdit)
		{
			setEditContenet();
		}

		if (postTransmitModel.isReply)
		{
			String content = getStringCheckNull(postTransmitModel.content);
			titleEditButton.setVisibility(View.GONE);
			String title = getStringCheckNull(postTransmitModel.title);
			if(StringUtils.IsNullOrEmpty(title))
			{
				// Reply mode with no model title falls back to a fixed reply title.
				title = "留言";
			}
			textViewTitle.setText(title);

			mPostEditText.setHint(StringUtils.IsNullOrEmpty(mContentHintText) ? "留言内容" : mContentHintText);

			// Quotes the model content with its first picture, or an empty URL when there are
			// none, which hides the quote image.
			updateRecommendView(content , ListUtils.getSize(postTransmitModel.getPicList()) > 0 ? postTransmitModel.getPicList().get(0) : "");
		}

		setViewVisiable();
	}

	/**
	 * Fills the quoted-post panel. The whole panel is hidden when the content is empty, and the
	 * image alone is hidden when the URL is empty.
	 */
	protected void updateRecommendView(String content, String imgUrl)
	{
		UIHelper.addTextSpan(recommendTextView, this, content);
		if (!StringUtils.IsNullOrEmpty(imgUrl))
		{
			imageLoader.displayImage(imgUrl, recommendImageView, options);
			recommendImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			recommendImageView.setVisibility(View.GONE);
		}

		int visibility = View.VISIBLE;
		if(StringUtils.IsNullOrEmpty(content))
		{
			visibility = View.GONE;
		}
		recommendLinearLayout.setVisibility(visibility);
	}

	/**
	 * Each of these flags comes from the model and feeds setViewVisiable.
	 */
	protected boolean photoEnable()
	{
		return postTransmitModel.isUsePhotoBtn;
	}

	protected boolean expEnable()
	{
		return postTransmitModel.isUseExpressionBtn;
	}

	protected boolean moreEnable()
	{
		return postTransmitModel.isUseMoreBtn;
	}

	protected boolean titleEnable()
	{
		return postTransmitModel.isUseTitleBtn;
	}

	protected boolean atEnable()
	{
		return postTransmitModel.isUseAtBtn;
	}

	/**
	 * When the more panel is enabled, the title edit button shows only if the title flag is set
	 * and isCanUseTitle passes. When it is disabled, titleBtn is shown for the title flag and
	 * otherwise left as laid out. The @ button's visibility is set last from atEnable, on top of
	 * what initAtButton and initMoreLayout chose, but the click listener they set stays.
	 */
	protected void setViewVisiable()
	{
		imgSelectButton.setVisibility(photoEnable() ? View.VISIBLE : View.GONE);
		expressionImageButton.setVisibility(expEnable() ? View.VISIBLE : View.GONE);
		if(moreEnable())
		{
			mMoreBtn.setVisibility(View.VISIBLE);
			if (!titleEnable())
			{
				titleEditButton.setVisibility(View.GONE);
			}
			else
			{
				showTitleBtn();
			}
		}
		else
		{
			mMoreBtn.setVisibility(View.GONE);
			if (titleEnable())
			{
				titleBtn.setVisibility(View.VISIBLE);
			}
		}

		atImageButton.setVisibility(atEnable() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Titles are allowed only for an administrator of an enterprise team, as reported by FuncUtil.
	 */
	private boolean isCanUseTitle()
	{
		return FuncUtil.isEnterpriseTeamOfCurrentTeam() && FuncUtil.isAdministratorOfCurrentUser();
	}

	private void showTitleBtn()
	{
		if(isCanUseTitle())
		{
			titleEditButton.setVisibility(View.VISIBLE);
		}
		else
		{
			titleEditButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the message dialog with a 30-character limit, prefilled with the current titleStr. The
	 * answer comes back in onActivityResult under REQUESTCODE_FOR_MESSAGE_DIALOG.
	 */
	protected View.OnClickListener OnTitleEditOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mContext, MessageEditDialogActivity.class);
			intent.putExtra("title", "标题");
			intent.putExtra("max", 30);
			intent.putExtra("tip", "给发贴添加标题（30）");
			intent.putExtra("message", titleStr);
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
		}
	};

	

	

		/**
		 * Updates the "n/max" counter on every change and saves a draft after each change. Saving
		 * is skipped while mCanSaveDraft is false, which onTextPaste sets during a paste.
		 */
		class textWatcherEditText implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable arg0)
		{
			if(!mCanSaveDraft)
				return;
			
			saveDraft();
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{
			textViewPost.setText(mPostEditText.getText().toString().length() + "/" + maxLength);
		}

	}

	/**
	 * Toggles the emoji panel and is shared by the keyboard button and the emoji button. Opening
	 * it clears the more-panel choice and hides the keyboard. If the keyboard is already down, the
	 * panel appears at once; otherwise the global layout listener shows it once the keyboard has
	 * gone.
	 */
	private class OnClickListenerExpressionImageButton implements OnClickListener
	{

		@Override
		public void onClick(View arg0)
		{
			if (linearLayoutExpression.getVisibility() == View.GONE)
			{
				mIsShowExpression = true;
				mIsShowMoreLayout = false;
				mMoreLayout.setVisibility(View.GONE);
				HideKeyboard();
				if (!isShowOfKeyBord)
					linearLayoutExpression.setVisibility(View.VISIBLE);
			}
			else if (linearLayoutExpression.getVisibility() == View.VISIBLE)
			{
				mIsShowExpression = false;
				linearLayoutExpression.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * A taller layout means the keyboard went away. Anything else, equal height included, counts
	 * as keyboard shown, with arg1 as the shrink: 1800 → 1100 gives arg1 = 700.
	 */
	class OnResizeListenerPost implements ResizeLayout.OnResizeListener
	{

		@Override
		public void OnResize(int w, int h, int oldw, int oldh)
		{
			if (h > oldh)
			{
				Message message = new Message();
				message.what = SCREEN_BIG;
				mHandler.sendMessage(message);
			}
			else
			{
				Message message = new Message();
				message.what = SCREEN_SMALL;
				message.arg1 = oldh - h;
				mHandler.sendMessage(message);
			}

		}
	}

	class OnClickListenerImgSelectButton implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			chooseImageAction();

		}

	}

	class OnClickListenerSaveButton implements OnClickListener
	{

		@Override
		public void onClick(View arg0)
		{
			onClickSaveBtn();
		}

	}

	/**
	 * Runs on the main thread and applies keyboard show/hide effects to panels, cursor and bottom
	 * padding.
	 */
	class InputHandler extends Handler
	{
		/**
		 * Panel heights are taken only from the first SCREEN_SMALL message, so later keyboard size
		 * changes do not resize them.
		 */
		boolean mesure = false;

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == SCREEN_BIG)
			{
				if(mOnKeyBordShowListener != null)
				{
					mOnKeyBordShowListener.onKeyBordHide();
				}
				// On keyboard hide, a panel stays visible only if the user asked for it before
				// hiding the keyboard.
				if (!mIsShowExpression)
				{
					linearLayoutExpression.setVisibility(View.GONE);
				}

				if (!mIsShowMoreLayout)
				{
					mMoreLayout.setVisibility(View.GONE);
				}
				// 全屏，alert 处于消失状态
				mPostEditText.setCursorVisible(false);

				setScrollViewPostHeight(false);
			}
			if (msg.what == SCREEN_SMALL)
			{
				// 不全屏，alert 处于存在状态
				mIsShowExpression = false;
				// A shown keyboard always closes both panels and clears both choices.
				linearLayoutExpression.setVisibility(View.GONE);

				mIsShowMoreLayout = false;
				mMoreLayout.setVisibility(View.GONE);

				if(mOnKeyBordShowListener != null)
				{
					mOnKeyBordShowListener.onKeyBordShow();
				}

				if (!mesure)
				{
					int keyboardHeight = msg.arg1;
					// The emoji panel takes the keyboard's height minus the status bar, and the
					// more panel takes two thirds of that. For example, arg1 700 and a 60 px
					// status bar give 640 and 426.
					linearLayoutExpression.getLayoutParams().height = keyboardHeight - ScreenUtils.getStatusBarHeight(mContext);
					mMoreLayout.getLayoutParams().height = linearLayoutExpression.getLayoutParams().height * 2 / 3;
					mesure = true;
				}
				mPostEditText.setCursorVisible(true);

				setScrollViewPostHeight(true);
			}

		}
	}

	/**
	 * Collects each cell's own tag (path or URL, from fillImage) and the index of the tapped
	 * image's cell, found by matching the parent's tag. Cells a, b, c with b tapped send select =
	 * 1 and pic = "a,b,c". The viewer's deletions come back under IMG_SEE.
	 */
	class OnClickListenerImgSee implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			/** 得到该图片的原始路径 */
			List<String> itemPathList = new ArrayList<String>();
			int itemIndex = 0;
			for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++)
			{
				itemPathList.add(imgSelectLinearLayout.getChildAt(i).getTag().toString());
				if (imgSelectLinearLayout.getChildAt(i).getTag().toString().equals(((ViewGroup) v.getParent()).getTag().toString()))
				{
					itemIndex = i;
				}
			}
			String pics = "";
			for (int i = 0; i < itemPathList.size(); i++)
			{
				if (i != itemPathList.size() - 1)
				{
					pics = pics + itemPathList.get(i) + ",";
				}
				else
				{
					pics = pics + itemPathList.get(i);
				}
			}
			HideKeyboard();
			Intent intent = new Intent(mContext, ImageSelectActivity.class);
			intent.putExtra("select", itemIndex);
			intent.putExtra("pic", pics);
			startActivityForResult(intent, IMG_SEE);
		}

	}

	/**
	 * Treats the text values "undefined" and "null" as missing pictures too.
	 */
	private boolean isPicNull(String s)
	{
		return StringUtils.IsNullOrEmpty(s) || s.equals("undefined") || s.equals("null");
	}

	/**
	 * Opens the full-size viewer for the quoted post's pictures. Each usable path, with "!140"
	 * removed, is comma-joined and shown from index 0.
	 */
	private class OnClickListenerReplyImage implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			if (postTransmitModel.getPicList() == null)
			{
				return;
			}
			String picList = "";
			for (int i = 0; i < postTransmitModel.getPicList().size(); i++)
			{
				String tempPath = postTransmitModel.getPicList().get(i);
				if (i == 0)
				{
					if (!isPicNull(tempPath))
					{
						picList = tempPath.replace("!140", "");
					}
				}
				else
				{
					if (!isPicNull(tempPath))
					{
						picList = picList + "," + tempPath.replace("!140", "");
					}
				}
			}

			Intent intent = new Intent(mContext, ImageActivity.class);
			intent.putExtra("select", 0);
			intent.putExtra("pic", picList);
			startActivity(intent);

		}
	}

	/**
	 * Text is appended to what the editor already holds rather than replacing it, so edit, paste
	 * and draft loads all add to existing content. Trace of "[x[y]": '[' opens, 'x' buffers, the
	 * second '[' appends "[x[" back, then 'y' and ']' are appended as plain text. The counter is
	 * refreshed at the end, and the return value is always null.
	 */
	protected CharSequence changExpressionString(EditText editText, String content)
	{
		// Expands [name] tokens that match a known emoji tag into image spans. Unknown names are
		// appended back with their brackets. An unclosed '[' is appended back with the text after
		// it.
		char[] c = content.toCharArray();
		StringBuffer sb = new StringBuffer();
		boolean inBrackets = false;
		for (int x = 0; x < c.length; x++)
		{
			if (!inBrackets)
			{
				if (c[x] == '[')
				{
					inBrackets = true;
				}
				else
				{
					editText.append(String.valueOf(c[x]));
				}
			}
			else
			{
				if (c[x] != ']' && c[x] != '[')
				{
					sb.append(c[x]);
				}
				else
				{
					// A second '[' before the ']' gives the text up to it back as it was.
					if (c[x] == '[')
					{
						editText.append("["+sb+"[");
						sb = new StringBuffer();
						inBrackets = false;
						continue;
					}


					ImageButton ib = getImageButtonByString(sb.toString());
					if (ib != null)
					{
						// The drawable id is stored as text in the button's content description by
						// buildExpression. The icon is drawn as a square the size of the editor's
						// text.
						Drawable drawable = getContext().getResources().getDrawable(Integer.parseInt(ib.getContentDescription().toString()));
						int textSizePx = (int) mPostEditText.getTextSize();
						drawable.setBounds(0, 0, textSizePx, textSizePx);
						CenterAlignImageSpan span = new CenterAlignImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
						SpannableString spanstr = new SpannableString("[" + ib.getTag().toString() + "]");
						spanstr.setSpan(span, 0, spanstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						editText.append(spanstr);

					}
					else
					{
						editText.append("[" + sb + "]");
					}

					sb = new StringBuffer();
					inBrackets = false;
				}

			}
		}
		if (inBrackets)
			editText.append("[" + sb);
		updateCurrentContentCount();
		return null;
	}

	/**
	 * The shown count is the editor's character count, where each emoji counts as the full length
	 * of its "[tag]" text.
	 */
	protected void updateCurrentContentCount()
	{
		textViewPost.setText(mPostEditText.getText().toString().length() + "/" + maxLength);
	}

	/**
	 * Linear search over the buttons from the most recent buildExpression call. Which tags match
	 * therefore depends on which tab, all or used, was built last, and the first button with an
	 * equal tag wins.
	 */
	private ImageButton getImageButtonByString(String str)
	{
		for (int x = 0; x < expressions.size(); x++)
		{
			if (expressions.get(x).getTag().equals(str))
			{
				return expressions.get(x);
			}

		}
		return null;
	}

	protected String getStringCheckNull(String str)
	{
		return StringUtils.IsNullOrEmpty(str) ? "" : str;

	}

	/**
	 * Created in initView; showProgressMsg and hideProgressView need initView to have run.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Shows the dialog once and then only updates its text, so repeated progress calls reuse one
	 * dialog.
	 */
	protected void showProgressMsg(String msg)
	{
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
		mProgressDialog.setMessage(msg);
	}

	protected void hideProgressView()
	{
		mProgressDialog.dismiss();
	}

	/**
	 * Left empty here, so this screen does none of the base class's system bar setup.
	 */
	@Override
	protected void initSystemBar(View view)
	{
		
	}
	
	/**
	 * Order matters here. titleEditButton must be found before showTitleBtn, atImageButton before
	 * initAtButton, and both before initMoreLayout sets their widths. The dialog is built before
	 * any upload can report progress.
	 */
	protected void initView()
	{
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		setTitleBarVisiable(View.GONE);
		findViewById(R.id.head_layout).setBackgroundResource(R.color.title_color);
		mBottomLayout = findViewById(R.id.bottom_layout);


		keyboard = (FrameLayout) findViewById(R.id.keyboard);
		keyboard.setOnClickListener(new OnClickListenerExpressionImageButton());

		keyboard_del = (FrameLayout) findViewById(R.id.keyboard_del);
		keyboard_del.setOnClickListener(DeleteClickListener());

		allExpress = (Button) findViewById(R.id.allExpress);
		allExpress.setOnClickListener(ExpressClickListener());

		uesdExpress = (Button) findViewById(R.id.uesdExpress);
		uesdExpress.setOnClickListener(uesdExpressClickListener());

		scrollViewPost = (MyScrollView) findView(R.id.scrollViewPost);
		scrollViewPost.setOnTouchListener(new MyScrollViewTouchListener());

		mChildScrollView = (ScrollView)findViewById(R.id.child_scroll);
		mChildScrollView.setOnTouchListener(new ChildScrollViewTouchListener());

		departTV = (TextView) findViewById(R.id.departtv);
		departIcon = (ImageView) findViewById(R.id.departimage);

		textViewTitle = (TextView) findViewById(R.id.view_head_title);

		postLinearLayout = (ResizeLayout) findViewById(R.id.postLinearLayout);
		postLinearLayout.setOnResizeListener(new OnResizeListenerPost());

		atImageButton = findViewById(R.id.atImageButton);
		initAtButton();

		imgSelectButton = (FrameLayout) findViewById(R.id.imgSelectButton);
		imgSelectButton.setOnClickListener(new OnClickListenerImgSelectButton());

		// The header back area calls onLeftBackClick.
		backBtn = (LinearLayout) findViewById(R.id.view_header_back_layout);
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				onLeftBackClick();
			}
		});

		// Both the header text button and the base class's right text call onClickSaveBtn.
		saveButton = (TextView) findViewById(R.id.view_head_btn);
		saveButton.setText("保存");
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(new OnClickListenerSaveButton());


		setRightTextViewVisiable(View.VISIBLE);
		setRightText("保存");
		setOnClickRightTextListener(new OnClickRightTextListener()
		{
			@Override
			public void onClickRightText()
			{
				onClickSaveBtn();
			}
		});


		expressionImageButton = (FrameLayout) findViewById(R.id.expressionImageButton);
		expressionImageButton.setOnClickListener(new OnClickListenerExpressionImageButton());

		titleEditButton = findViewById(R.id.titleImageButton);
		titleEditButton.setOnClickListener(OnTitleEditOnClickListener);
		showTitleBtn();
		titleBtn = findViewById(R.id.btn_title);
		textViewPost = (TextView) findViewById(R.id.textViewPost);
		linearLayoutExpression = (LinearLayout) findViewById(R.id.linearLayoutExpression);
		mMoreLayout = (GridLayout) findView(R.id.layout_more);

		mPostEditText = (WGEditText) (findViewById(R.id.postEditText));
		mPostEditText.setOnPasteListener(this);
		mPostEditText.setOnClickListener(new OnClickPostEditTextLis());
		setProhibitEmoji(mPostEditText);

		imgSelectLinearLayout = (GridLayout) findViewById(R.id.imgSelectLinearLayout);
		imgSelectLinearLayout.setColumnCount(imgListViewCount);
		imgSelectLinearLayoutOut = (LinearLayout) findViewById(R.id.imgSelectLinearLayoutOut);
		
		
		recommendLinearLayout = (LinearLayout) findViewById(R.id.recommendLinearLayout);
		recommendTextView = (TextView) findViewById(R.id.recommendTextView);
		recommendImageView = (ImageView) findViewById(R.id.recommendImageView);
		recommendImageView.setOnClickListener(new OnClickListenerReplyImage());
		

		buttomWidget = (LinearLayout) findViewById(R.id.buttomWidget);
		mKeyBoardPlaceView = findView(R.id.keybord_place_view);

		mMoreBtn = findView(R.id.moreButton);
		mMoreBtn.setVisibility(View.VISIBLE);
		mMoreBtn.setOnClickListener(new OnClickMoreBtnListener());

		// Returning true consumes touches on the bottom bar and both panels, so they are not
		// handled further by those views.
		buttomWidget.setOnTouchListener(new OnTouchDoNothingListener());
		linearLayoutExpression.setOnTouchListener(new OnTouchDoNothingListener());
		mMoreLayout.setOnTouchListener(new OnTouchDoNothingListener());

		initMoreLayout();
		iniFocus();
	}

	/**
	 * Puts focus in the editor once the views are ready; subclasses may override it.
	 */
	protected void iniFocus()
	{
		mPostEditText.requestFocus();
	}

	/**
	 * Initial @ button state from FuncUtil.getATVisible. initMoreLayout and setViewVisiable may
	 * change it later.
	 */
	private void initAtButton()
	{
		if (FuncUtil.getATVisible())
		{
			setShowAtButton();
		}
		else
		{
			setHideAtButton();
		}
	}

	/**
	 * Clears the listener as well, so a hidden button does nothing.
	 */
	private void setHideAtButton()
	{
		atImageButton.setVisibility(View.GONE);
		atImageButton.setOnClickListener(null);
	}

	private void setShowAtButton()
	{
		atImageButton.setVisibility(View.VISIBLE);
		atImageButton.setOnClickListener(new OnClickListenerAtImageButton());
	}

	/**
	 * Sizes the title and @ buttons to a quarter of the screen width each. For the team type
	 * checked here, only administrators keep the @ button.
	 */
	private void initMoreLayout()
	{
		int width = ScreenUtils.getScreemWidth() / 4;
		titleEditButton.getLayoutParams().width = width;
		atImageButton.getLayoutParams().width = width;

		if(FuncUtil.isKeFuTeamOfCurrentTeam())
		{
			if(!FuncUtil.isAdministratorOfCurrentUser())
			{
				setHideAtButton();
			}
			else
			{
				setShowAtButton();
			}
		}
	}

	/**
	 * Uses the editor's window token, so mPostEditText must already be found.
	 */
	public void HideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPostEditText.getWindowToken(), 0);

	}

	/**
	 * Asks for the keyboard directly and then also toggles it with SHOW_FORCED.
	 */
	public void showKeybord()
	{
		InputMethodManager inputMM = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMM.showSoftInput(mPostEditText, InputMethodManager.SHOW_FORCED);
		inputMM.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Inserts the tapped emoji as a "[tag]" span sized to the text, at the cursor. It then records
	 * the drawable id and tag in the database, which is where the "used" tab's list comes from.
	 */
	class OnClickListenerExpressions implements OnClickListener
	{

		@Override
		public void onClick(View arg0)
		{
			Drawable drawable = getContext().getResources().getDrawable(Integer.parseInt(arg0.getContentDescription().toString()));
			int textSizePx = (int) mPostEditText.getTextSize();
			drawable.setBounds(0, 0, textSizePx, textSizePx);
			CenterAlignImageSpan span = new CenterAlignImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
			SpannableString spanstr = new SpannableString("[" + arg0.getTag().toString() + "]");
			spanstr.setSpan(span, 0, spanstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			insertImgToEditText(spanstr);
			/** 在数据库中记录最近使用的表情 */
			DbHelper.insertOrUpdateExpressions(PostBaseActivity.this, Integer.parseInt(arg0.getContentDescription().toString()), arg0.getTag()
					.toString());

		}

	}

	/**
	 * Builds the "all" tab first; the tab listeners rebuild the list later.
	 */
	private void initExpression()
	{
		expressions = new ArrayList<ImageButton>();
		buildExpression(false);
	}

	/**
	 * Runs on every layout pass of the root. A placeholder top at or below mScreenHeight means the
	 * keyboard is down: with a 1920 px screen, a placeholder at 1920 counts as hidden. In that
	 * case any panel the user chose is shown.
	 */
	private void setKeyBoardListener()
	{
		final View content = postLinearLayout;
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				final int[] outLocation = new int[2];
				mKeyBoardPlaceView.getLocationOnScreen(outLocation);
				
				if (outLocation[1] >= mScreenHeight)
				{
					isShowOfKeyBord = false;
					if (mIsShowExpression)
					{
						linearLayoutExpression.setVisibility(View.VISIBLE);
					}

					if (mIsShowMoreLayout)
					{
						mMoreLayout.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					isShowOfKeyBord = true;
				}
			}
		});
	}

	/**
	 * Draft saving is turned off during the paste. For a copied post, the clipboard is cleared,
	 * the content is expanded, its images are added to picPathList and to the grid, and after 1200
	 * ms FuncUtil puts the post back on the clipboard. Otherwise the clipboard gets the object's
	 * text. After 1000 ms draft saving is turned back on and one draft is saved.
	 */
	@Override
	public void onTextPaste(Object copyContentModel, boolean isCopyContent)
	{
		if(copyContentModel == null)
			return;

		mCanSaveDraft = false;
		ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (isCopyContent)
		{
			final CopyContentModel model = (CopyContentModel) copyContentModel;
			manager.setText("");
			changExpressionString(mPostEditText, model.copyContent.toString());
			ArrayList<String> images = StringUtils.parseStringBySignToList(model.copyImages, ",");
			if(picPathList == null)
				picPathList = new ArrayList<String>();

			picPathList.addAll(images);

			fillImage(images);
			
			mPostEditText.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					FuncUtil.copyStatuses2Clipboard(getContext() ,  model);
				}
			} , 1200);
		}
		else
		{
			manager.setText(copyContentModel.toString());
		}
		
		mPostEditText.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				mCanSaveDraft = true;

				saveDraft();
			}
		}, 1000);
	}

	protected void fillImage(final List<String> picPathList)
	{
		if (picPathList.size() > 0)
		{
			imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);
		}

		int imgSelectLinearLayoutChildNo = imgSelectLinearLayout.getChildCount();

		int index = 0;
		for (int i = 0; i < (imgCount - imgSelectLinearLayoutChildNo); i++)
		{
			ViewGroup imgSelect = (ViewGroup) mInflater.inflate(R.layout.item_imgselect_bt, null, false);
			// 编辑帖子图片
			if (index < picPathList.size())
			{
				ImageView imgSelectButton = (ImageView) imgSelect.getChildAt(0);
				imgSelectButton.setOnClickListener(new OnClickListenerImgSee());
				imgSelectButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

				if (picPathList.get(index).contains("http://") || picPathList.get(index).contains("https://"))
				{
					imgSelectButton.setTag(editFlag);
					imgSelectButton.setContentDescription(picPathList.get(index));
					imageLoader.displayImage(picPathList.get(index), imgSelectButton, options);
				}
				else
				{
					imgSelectButton.setTag(picPathList.get(index));
					imageLoader.displayImage("file://" + picPathList.get(index), imgSelectButton, options);
				}
				imgSelect.setTag(picPathList.get(index));
				GridLayout.LayoutParams param = new GridLayout.LayoutParams();
				param.width = (w - 40) / imgListViewCount;
				param.height = (w - 40) / imgListViewCount;

				imgSelectLinearLayout.addView(imgSelect, param);
			}
			index++;
		}
	}

	private String getUUIDname(String pic)
	{
		String[] uuidSplit = pic.split("/");
		return uuidSplit[uuidSplit.length - 1].replace("!600", "").replace("!140", "");
	}

	/**
	 * Sends a DEL key down and up to the editor, so deletion behaves as a hardware backspace does
	 * at the cursor.
	 */
	private View.OnClickListener DeleteClickListener()
	{

		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
				KeyEvent event2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
				mPostEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
				mPostEditText.onKeyUp(KeyEvent.KEYCODE_DEL, event2);
			}
		};
	}

	/**
	 * Switches to the all-emoji tab. It restyles both tabs, disables the active one so it can't be
	 * tapped again, clears the page dots and rebuilds the buttons and the pager.
	 */
	private View.OnClickListener ExpressClickListener()
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				allExpress.setBackgroundResource(R.drawable.bg2);
				allExpress.setTextColor(Color.parseColor("#FFFFFF"));
				allExpress.setEnabled(false);
				uesdExpress.setBackgroundResource(R.drawable.bg3);
				uesdExpress.setTextColor(Color.parseColor("#B2B2B2"));
				uesdExpress.setEnabled(true);
				progressbox.removeAllViews();
				buildExpression(false);
			}
		};
	}

	/**
	 * Switches to the used-emoji tab the same way, building from the recent list.
	 */
	private View.OnClickListener uesdExpressClickListener()
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				allExpress.setBackgroundResource(R.drawable.bg1);
				allExpress.setTextColor(Color.parseColor("#B2B2B2"));
				allExpress.setEnabled(true);
				uesdExpress.setBackgroundResource(R.drawable.bg4);
				uesdExpress.setTextColor(Color.parseColor("#FFFFFF"));
				uesdExpress.setEnabled(false);
				progressbox.removeAllViews();
				buildExpression(true);
			}
		};
	}


	/**
	 * Dispatches a single ACTION_DOWN near the editor's top-left corner, offset by 5 px, with an
	 * event time 100 ms after the down time; no ACTION_UP is sent.
	 */
	private void sendLongTouchEvent()
	{
		long downTime = SystemClock.uptimeMillis();
		MotionEvent downEvent = MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_DOWN, mPostEditText.getLeft() + 5, mPostEditText.getTop() + 5, 0);
		mPostEditText.dispatchTouchEvent(downEvent);
	}

	/**
	 * Rebuilds the shared expressions list. Each button's tag is the emoji text and its content
	 * description the drawable id, which the insert and parse code read back. One dot per page is
	 * added, ceil(n / 21): 45 emoji give 3 dots, the first highlighted. Each call sets a new
	 * adapter.
	 */
	private void buildExpression(boolean isShowCurrent)
	{
		Expression expression = new Expression(isShowCurrent, this);
		expressions.clear();
		for (int i = 0; i < expression.expressions.size(); i++)
		{
			ImageButton e = new ImageButton(this);
			e.setBackgroundResource(R.drawable.btn_linearlayoutbg);
			e.setImageResource(expression.expressions.get(i).id);
			e.setTag(expression.expressions.get(i).text);
			e.setContentDescription(String.valueOf(expression.expressions.get(i).id));
			e.setOnClickListener(new OnClickListenerExpressions());
			expressions.add(e);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
		params.leftMargin = 10;
		params.rightMargin = 10;
		// progressbox is first found here, so the tab listeners that clear it rely on
		// initExpression having run.
		progressbox = (LinearLayout) findViewById(R.id.progressbox);
		for (int i = 0; i < Math.ceil((double) expressions.size() / (double) (rowCount * rowItemCount)); i++)
		{
			ImageView imageView = new ImageView(this);
			if (i == 0)
				imageView.setImageResource(R.drawable.point1);
			else
				imageView.setImageResource(R.drawable.point2);

			progressbox.addView(imageView, params);
		}

		viewPagerExpression = (ViewPager) findViewById(R.id.viewPagerExpression);
		viewPagerExpression.setAdapter(new PagerAdapterExt());
	}

	/**
	 * Builds each emoji page from item_express, whose child rows are filled with rowItemCount
	 * buttons each.
	 */
	private class PagerAdapterExt extends PagerAdapter
	{
		/** 返回表情页数 */
		@Override
		public int getCount()
		{
			return (int) Math.ceil((double) expressions.size() / (double) (rowCount * rowItemCount));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			LinearLayout view;

			view = (LinearLayout) mInflater.inflate(R.layout.item_express, null, false);

			// Start index = page × rows × rowItemCount; with 3 rows, page 2 starts at 2 × 3 × 7 =
			// 42. Past the end of the list, empty ImageViews fill the row so the spacing stays
			// even.
			int indexImg = position * view.getChildCount() * rowItemCount;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			params.gravity = Gravity.CENTER;
			for (int i = 0; i < view.getChildCount(); i++)
			{
				LinearLayout ll = (LinearLayout) view.getChildAt(i);
				for (int j = 0; j < rowItemCount; j++)
				{
					if (indexImg > expressions.size() - 1)
						ll.addView(new ImageView(PostBaseActivity.this), params);
					else
						ll.addView(expressions.get(indexImg), params);

					indexImg++;
				}
			}

			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		/**
		 * Rows are emptied before the page is dropped. An Android view can have only one parent,
		 * so the shared ImageButtons must be detached before another page adds them again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			LinearLayout linear = (LinearLayout) object;
			for (int i = 0; i < linear.getChildCount(); i++)
			{
				LinearLayout ll = (LinearLayout) linear.getChildAt(i);
				ll.removeAllViews();
			}

			container.removeView(linear);
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
			// Only the dot at the current page gets point1 and all other dots get point2, as in
			// the initial setup in buildExpression.
			for (int i = 0; i < progressbox.getChildCount(); i++)
			{
				if (i != viewPagerExpression.getCurrentItem())
					((ImageView) progressbox.getChildAt(i)).setImageResource(R.drawable.point2);
				else
					((ImageView) progressbox.getChildAt(i)).setImageResource(R.drawable.point1);
			}
			super.finishUpdate(container);
		}
	}



	/**
	 * An invalid cursor, or one at the very end, appends; otherwise the span is inserted at the
	 * cursor. The whole text is then set back, which fires the watcher and saves the draft, and
	 * the caret moves past the span: cursor 3 and a 6-char span give caret 9.
	 */
	protected void insertImgToEditText(SpannableString spanString)
	{
		// 获取当前光标所在的位置
		int index = mPostEditText.getSelectionStart();
		Editable edit_text = mPostEditText.getText();
		if (index < 0 || index >= edit_text.length())
		{
			edit_text.append(spanString); // 光标位置无效时追加到末尾
		}
		else
		{
			edit_text.insert(index, spanString); // 在光标位置插入
		}

		mPostEditText.setText(edit_text);
		// 重新设置光标位置，否则光标一直停留在文本框的最前面
		mPostEditText.setSelection(index + spanString.length());

	}

	/**
	 * Consumes every touch without acting on it.
	 */
	private class OnTouchDoNothingListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	/**
	 * Opens the member picker with keyboard hidden. Its "str" result is inserted at the cursor in
	 * onActivityResult.
	 */
	class OnClickListenerAtImageButton implements OnClickListener
	{

		@Override
		public void onClick(View arg0)
		{
			HideKeyboard();
			Intent intent = new Intent(mContext, AtActivity.class);
			intent.putExtra("type", FilterMemberModel.TYPE_AT);
			startActivityForResult(intent, POST_2_AT);
		}

	}

	protected String getImagesStrs()
	{
		return mImagesStrs;
	}

	/**
	 * Lists local paths only: cells whose first child has no tag are skipped, and editFlag cells
	 * are dropped. The picker gets this list as its current selection.
	 */
	protected ArrayList<String> getChoosePicPath()
	{
		ArrayList<String> tPicPathList = new ArrayList<String>();
		for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++)
		{
			/** 检查子view为ViewGroup 且不为添加图片按钮 */
			if (imgSelectLinearLayout.getChildAt(i) instanceof ViewGroup
					&& ((ViewGroup) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag() != null)
				tPicPathList.add((String) ((ViewGroup) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag());
		}

		ArrayList<String> finalPicPathList = new ArrayList<String>();
		for (int j = 0; j < tPicPathList.size(); j++)
		{
			System.out.println(tPicPathList.get(j));
			if (!tPicPathList.get(j).equals(editFlag))
				finalPicPathList.add(tPicPathList.get(j));
		}

		return finalPicPathList;
	}


	/**
	 * Blocks when the grid is full. The picker limit is imgCount minus remote cells, since local
	 * picks are replaced as a whole: 9 max with 2 remote and 3 local gives maxCount 7 and a
	 * preselection of 3.
	 */
	protected void chooseImageAction()
	{
		if (imgSelectLinearLayout.getChildCount() >= imgCount)
		{
			UIHelper.ToastMessage(getContext(), "不能选取更多图片");
			return;
		}

		KeyBoardUtils.closeKeybord(mPostEditText, mContext);
		Intent intent = new Intent(getContext(), PhotosWallActivity.class);
		intent.putExtra("addCustomGallery", true);
		intent.putExtra("maxCount", imgCount - getEditCount());

		intent.putStringArrayListExtra("picPathList", getChoosePicPath());
		startActivityForResult(intent, POST_2_IMG);

	}

	/**
	 * Counts editFlag cells, which the picker can't replace.
	 */
	private int getEditCount()
	{
		int count = 0;
		for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++)
		{
			View item = imgSelectLinearLayout.getChildAt(i);
			if (!(item instanceof ViewGroup))
			{
				continue;
			}
			if (((ViewGroup) item).getChildAt(0).getTag().equals(editFlag))
			{
				count = count + 1;
			}
		}
		return count;
	}

	/**
	 * Tapping the editor always asks for the keyboard.
	 */
	public class OnClickPostEditTextLis implements OnClickListener
	{

		@Override
		public void onClick(View arg0)
		{
			showKeybord();
		}

	}

	/**
	 * Called once text is present and every local image is uploaded, or right away when there are
	 * no images; getImagesStrs then holds the server names.
	 */
	protected abstract void onSave();

	/**
	 * With the keyboard shown the bottom bar has no padding; with it hidden, padding equal to the
	 * status bar height is added below it.
	 */
	private void setScrollViewPostHeight(boolean isContain)
	{
		if (isContain)
		{
			mBottomLayout.setPadding(0, 0, 0, 0);
		}
		else
		{
			mBottomLayout.setPadding(0, 0, 0, ScreenUtils.getStatusBarHeight(mContext));
		}
	}

	private LinearLayout buttomWidget;

	protected String getTitleStr()
	{
		return titleStr;
	}

	public interface MyScrollViewOnlongClickLister
	{
		void OnlongClickLister();
	}

	private ScrollView mChildScrollView;

	/**
	 * Stops ancestors from intercepting this gesture so the inner scroll view scrolls, and returns
	 * false so it still handles the touch.
	 */
	private class ChildScrollViewTouchListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			v.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	}


	/**
	 * Shows the keyboard on each touch down and starts a 300 ms long-press timer. Moving more than
	 * 3 px, or lifting within 300 ms, cancels it; a still hold past 300 ms fires
	 * sendLongTouchEvent. It returns false so the scroll view keeps scrolling.
	 */
	private class MyScrollViewTouchListener implements View.OnTouchListener
	{
		private static final long LONG_PRESS_TIME = 300;

		private int mDownInScreenX;
		private int mDownInScreenY;
		private int mCurrentInScreenX;
		private int mCurrentInScreenY;
		private long mCurrentClickTime;
		private LongPressedThread mLongPressedThread;
		private Handler mBaseHandler = new Handler();

		boolean start = false;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Re-enables interception that ChildScrollViewTouchListener turned off, so the outer
			// view can scroll again.
			mChildScrollView.getParent().requestDisallowInterceptTouchEvent(false);
			mCurrentInScreenX = (int) event.getRawX();
			mCurrentInScreenY = (int) event.getRawY();
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			{

				mDownInScreenX = (int) event.getRawX();
				mDownInScreenY = (int) event.getRawY();
				mCurrentClickTime = Calendar.getInstance().getTimeInMillis();
				mLongPressedThread = new LongPressedThread();
				mBaseHandler.postDelayed(mLongPressedThread, LONG_PRESS_TIME);
				start = true;
				showKeybord();
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if (isMoved())
				{
					start = false;
					mBaseHandler.removeCallbacks(mLongPressedThread);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				if ((!isMoved()) && start)
				{
					if (Calendar.getInstance().getTimeInMillis() - mCurrentClickTime <= LONG_PRESS_TIME)
					{
						mBaseHandler.removeCallbacks(mLongPressedThread);
					}

				}
				else
				{
					mBaseHandler.removeCallbacks(mLongPressedThread);
				}

				start = false;
				break;
			}
			}
			return false;
		}

		/**
		 * Compares against the down point on screen. Down at (100, 200) and now at (102, 204)
		 * gives offsetY 4, which counts as moved.
		 */
		private boolean isMoved()
		{
			int offsetX = Math.abs(mDownInScreenX - mCurrentInScreenX);
			int offsetY = Math.abs(mDownInScreenY - mCurrentInScreenY);
			Log.i("http", "offsetX: " + offsetX + " offsetY: " + offsetY);
			// 判断手指移动
			return offsetX > 3 || offsetY > 3;
		}

		/**
		 * A Runnable posted on mBaseHandler, so it runs on the main thread and not in a thread of
		 * its own.
		 */
		public class LongPressedThread implements Runnable
		{
			@Override
			public void run()
			{
				if (myScrollViewOnlongClickLister != null)
				{
					myScrollViewOnlongClickLister.OnlongClickLister();
				}
			}
		}
	}

	/**
	 * Turns the long press on the outer scroll view into a touch-down sent to the editor.
	 */
	private MyScrollViewOnlongClickLister myScrollViewOnlongClickLister = new MyScrollViewOnlongClickLister()
	{
		@Override
		public void OnlongClickLister()
		{
			sendLongTouchEvent();
		}
	};


	/**
	 * Hides the keyboard through onFinish before the activity closes; subclasses can add to
	 * onFinish.
	 */
	@Override
	public void finish()
	{
		onFinish();
		super.finish();
	}

	protected void onFinish()
	{
		HideKeyboard();
	}

	/**
	 * Empty text blocks saving even when images are attached. With any cell present, images go
	 * through upLoadPics first.
	 */
	protected void onClickSaveBtn()
	{
		HideKeyboard();
		if (StringUtils.IsNullOrEmpty(getContentStr()))
		{
			ToastUtils.showMessage(mContext, "内容不能为空");
			return;
		}
		if (getImageTotalCount() > 0)
		{
			upLoadPics();
		}
		else
		{
			onSave();
		}
	}

	protected String getContentStr()
	{
		return mPostEditText.getText().toString();
	}

	/**
	 * Counts all grid cells, remote and local.
	 */
	protected int getImageTotalCount()
	{
		return imgSelectLinearLayout.getChildCount();
	}

	/**
	 * 上传图片至服务器
	 */
	protected void upLoadPics()
	{
		// Remote cells go straight into mImagesStrs with the FuncUtil image path prefix removed,
		// and local paths are gathered for upload. Two remote cells give "a,b," and then "a,b"
		// after the trailing comma is cut. With no local paths, onSave runs at once.
		mImagesStrs = "";
		List<String> localPath = new ArrayList<String>();
		int localIndex = 0;
		int count = getImageTotalCount();
		for (int x = 0; x < count; x++)
		{

			// Cells are cast to ViewGroup, and cells whose first child has no tag are skipped.
			if (((ViewGroup) imgSelectLinearLayout.getChildAt(x)).getChildAt(0).getTag() != null)
			{
				String picName = (String) ((ViewGroup) imgSelectLinearLayout.getChildAt(x)).getChildAt(0).getTag();
				if (picName.equals(editFlag))
				{
					picName = (String) ((ViewGroup) imgSelectLinearLayout.getChildAt(x)).getChildAt(0).getContentDescription();
					mImagesStrs = mImagesStrs + picName.replace(FuncUtil.getImageYunPath(), "") + ",";
					Log.i("HMY", "picName:" + picName);
				}
				else
				{
					// Inserting at localIndex always appends, so grid order is kept.
					localPath.add(localIndex, picName);
					localIndex++;
				}
			}
		}
		if (mImagesStrs.contains(","))
		{
			mImagesStrs = mImagesStrs.substring(0, mImagesStrs.length() - 1);
		}
		if (localPath.size() == 0)
		{
			onSave();
		}
		else
		{
			new UpLoadTask(localPath).execute();
		}
	}

	/**
	 * In the background, each local image is read within 1024×768 bounds via ImgUtil.countWH,
	 * rotated by its stored rotation, and saved as a UUID-named JPEG at quality 85 in the cache
	 * directory. Each file is then uploaded. Progress codes: 2 compressing, 0 uploading, 1 done,
	 * which sets an empty message.
	 */
	private class UpLoadTask extends AsyncTask<Integer, Integer, String>
	{
		private List<String> pathList;
		private List<File> fileList;
		private String mFileStr = FileUtil.GetStorageDir();
		private File mMarsfile = new File(mFileStr + "/weiguan/cache/");
		String filename = "";
		private int standardW;
		private int standardH;
		private int upAll;
		private int upNow;

		public UpLoadTask(List<String> pathList)
		{
			this.pathList = pathList;
			fileList = new ArrayList<File>();
			standardW = 1024;
			standardH = 768;
		}

		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{

				if (!mMarsfile.exists())
				{
					mMarsfile.mkdirs();
				}
				// Total used in the "n/total" progress text; upNow is the current 1-based item.
				upAll = ListUtils.getSize(pathList);
				for (int i = 0; i < pathList.size(); i++)
				{
					upNow = i + 1;
					String tempPath = pathList.get(i);
					SparseIntArray wh = ImgUtil.countWH(tempPath, standardW, standardH);
					Bitmap mBitmap = ImgUtil.readBitMap(mContext, tempPath, wh.get(0), wh.get(1));
					int photoRotate = GroupUtil.getRotate(tempPath);
					mBitmap = GroupUtil.rotateBitmap(mBitmap, photoRotate);
					/** 保存到tempFile */
					String mMarFileName = UUID.randomUUID().toString();
					File file = new File(mMarsfile.getPath() + "/" + mMarFileName + ".jpg");
					ImgUtil.saveBitmap2file(mBitmap, 85, file);
					publishProgress(2);
					fileList.add(file);
				}

				for (int i = 0; i < fileList.size(); i++)
				{
					upNow = i + 1;
					publishProgress(0);
					String result = "";
					// Each file is tried up to 3 times. An empty or null result or an exception
					// moves on to the next try. If all tries fail, the upload fails as a whole.
					for (int x = 0; x < 3; x++) // 一张图片失败重传3次
					{
						try
						{
							// The upload URL is the "host" property followed by the
							// "imgUpFunction" property.
							result = FileUtil.uploadToServer(fileList.get(i).getPath(), PropertiesUtil.getValue("host")
									+ PropertiesUtil.getValue("imgUpFunction"));
							if (result == null || result.equals(""))
							{
								continue;
							}
							else
							{
								break;
							}
						}
						catch (Exception e)
						{
							// 上传出现问题
							continue;
						}
					}
					if (result == null || result.equals(""))
					{
						// Deletes every compressed file, already-uploaded ones included, and gives
						// null for the whole upload.
						FileUtil.deleteFile(fileList);
						publishProgress(1);
						return null;
					}

					// Server results are comma-joined in upload order, with no trailing comma.
					if (i != fileList.size() - 1)
					{
						filename = filename + result + ",";
					}
					else
					{
						filename = filename + result;
					}
				}
				Log.i("HMY", "filename: " + filename);
				publishProgress(1);
				// Reaching this line means every picture was compressed and uploaded. null is returned
				// when an upload fails or an exception escapes, and onPostExecute reports that as a failure.
				return filename;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				FileUtil.deleteFile(fileList);
				publishProgress(1);
				return null;
			}
		}

		/**
		 * Each message shows upNow/upAll, for example 2/3; code 1 matches neither branch and shows
		 * an empty message.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			String message = "";
			if (progress[0] == 0)
			{
				message = "正在上传第" + upNow + "/" + upAll + "张图片";
			}
			else if (progress[0] == 2)
			{
				message = "正在压缩第" + upNow + "/" + upAll + "张图片";
			}

			showProgressMsg(message);
		}

		/**
		 * Remote names come first and the new uploads follow, whatever their grid order:
		 * mImagesStrs "a,b" plus "c,d" becomes "a,b,c,d". On failure the dialog closes and nothing
		 * is saved.
		 */
		@Override
		protected void onPostExecute(String filename)
		{
			if (filename == null)
			{
				hideProgressView();
				UIHelper.ToastMessage(getContext(), "图片上传失败");
			}
			else
			{
				if (!StringUtils.IsNullOrEmpty(mImagesStrs))
				{
					if (!StringUtils.IsNullOrEmpty(filename))
					{
						mImagesStrs += ("," + filename);
					}
				}
				else
				{
					if (!StringUtils.IsNullOrEmpty(filename))
					{
						mImagesStrs = filename;
					}

				}
				onSave();
			}
		}
	}

	/**
	 * Reads "path" for the take-photo and pick-photo types; a missing type counts as pick, and any
	 * other type yields an empty list.
	 */
	protected ArrayList<String> getChooseImages(Intent data)
	{
		int type = data.getIntExtra("type", SELECT_PIC_BY_PICK_PHOTO);
		ArrayList<String> picList = new ArrayList<String>();
		switch (type)
		{
		case SELECT_PIC_BY_TACK_PHOTO:
			picList = data.getStringArrayListExtra("path");
			break;
		case SELECT_PIC_BY_PICK_PHOTO:
			picList = data.getStringArrayListExtra("path");
			break;
		}
		return picList;
	}

	/**
	 * The picker returns the full local selection. Each local cell still in it is kept and removed
	 * from the list, each one missing is removed, and remote cells stay. The remaining new paths
	 * are appended and a draft is saved. Cells [remote, a, b] with result [b, c] become [remote,
	 * b, c].
	 */
	protected void onActivityResultForImage(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == POST_2_IMG)
		{
			picPathList = getChooseImages(data);
			if (picPathList.size() > 0)
			{

				imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);
				// 移除所有未选中图片
				for (int index = 0; index < imgSelectLinearLayout.getChildCount(); index++)
				{
					// 不为"添加图片"取出其Tag
					String oldPicName = ((ViewGroup) imgSelectLinearLayout.getChildAt(index)).getChildAt(0).getTag().toString();

					if (!oldPicName.equals(editFlag))
					{
						boolean isExict = false;
						for (int j = 0; j < picPathList.size(); j++)
						{
							if (oldPicName.equals(picPathList.get(j)))
							{
								isExict = true;
								picPathList.remove(j);
								j--;
							}
						}
						// 如果未选中则移除
						if (!isExict)
						{
							imgSelectLinearLayout.removeViewAt(index);
							// Steps back one so the loop does not skip the cell that moved into
							// the removed position.
							index--;
						}
					}
				}
				fillImage(picPathList);
				saveDraft();
			}
			else
			{
				imgSelectLinearLayout.setVisibility(getImageTotalCount() == 0 ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * When returning from any screen the keyboard is shown again unless a panel was chosen, even
	 * if the result was cancelled. Only OK results are handled after that.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!mIsShowExpression && !mIsShowMoreLayout)
		{
			showKeybord();
		}

		if (resultCode != RESULT_OK)
		{
			return;
		}
		if (requestCode == POST_2_AT)
		{
			String atResult = data.getStringExtra("str");
			int left = mPostEditText.getSelectionStart();
			mPostEditText.getText().insert(left, atResult);

		}
		onActivityResultForImage(requestCode, resultCode, data);
		if (requestCode == IMG_SEE)
		{
			// The viewer returns a comma list of the cell tags to delete; the first cell with each
			// tag is removed, and the grid area hides once it is empty.
			String deleteIds = data.getStringExtra("deletePosition");
			String[] idss = deleteIds.split(",");

			for (int i = 0; i < idss.length; i++)
			{
				for (int j = 0; j < imgSelectLinearLayout.getChildCount(); j++)
				{
					String filename = imgSelectLinearLayout.getChildAt(j).getTag().toString();
					if (filename.equals(idss[i]))
					{
						imgSelectLinearLayout.removeViewAt(j);
						break;
					}
				}

			}
			if (imgSelectLinearLayout.getChildCount() == 0)
			{
				imgSelectLinearLayoutOut.setVisibility(View.GONE);
			}
		}

		if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG)
		{
			// An empty title resets titleStr and puts back a fixed default heading. Otherwise
			// titleStr keeps the full text while the heading shows StringUtils.BothSides(msg, 10).
			String msg = data.getStringExtra("value");
			if (StringUtils.IsNullOrEmpty(msg))
			{
				titleStr = "";
				textViewTitle.setText("发帖");
			}
			else
			{
				titleStr = msg;
				textViewTitle.setText(StringUtils.BothSides(msg, 10));
			}
		}

		// The request-code statics are put back to their declared values after each OK result.
		POST_2_AT = 60;
		POST_2_IMG = 61;
		DEPART_CHOOSE = 62;
		IMG_SEE = 10;
	}

	/**
	 * Holds the icon and label of one more-panel button, found with findView, and stores itself as
	 * the view's tag.
	 */
	public class MoreBtnHolder
	{
		LinearLayout view;
		ImageView icon;
		TextView text;
		public MoreBtnHolder(LinearLayout view)
		{
			this.view = view;
			icon = (ImageView) PostBaseActivity.this.findView(view , R.id.icon);
			text = (TextView) PostBaseActivity.this.findView(view , R.id.text);
			view.setTag(this);
		}

		public void setImageResource(int icon)
		{
			this.icon.setImageResource(icon);
		}

		public void setText(String text)
		{
			this.text.setText(text);
		}

	}

	/**
	 * Inflates a more-panel button and inserts it at position in the grid; the overload below
	 * appends it.
	 */
	protected MoreBtnHolder addMoreBtn(int iconId , String text , int position , OnClickListener onClickListener)
	{
		LinearLayout view = (LinearLayout) View.inflate(getContext() , R.layout.view_post_more_btn , null);
		mMoreLayout.addView(view , position);
		MoreBtnHolder holder = new MoreBtnHolder(view);
		view.setOnClickListener(onClickListener);
		holder.setImageResource(iconId);
		holder.setText(text);
		return holder;
	}

	protected MoreBtnHolder addMoreBtn(int iconId , String text , OnClickListener onClickListener)
	{
		return addMoreBtn(iconId , text , mMoreLayout.getChildCount() , onClickListener);
	}



	/**
	 * Called from InputHandler: onKeyBordShow when the layout shrinks and onKeyBordHide when it
	 * grows.
	 */
	protected interface OnKeyBordShowListener
	{
		public void onKeyBordShow();
		public void onKeyBordHide();
	}

	private OnKeyBordShowListener mOnKeyBordShowListener;
	protected LinearLayout backBtn;

	protected void setOnKeyBordShowListener(OnKeyBordShowListener onKeyBordShowListener)
	{
		this.mOnKeyBordShowListener = onKeyBordShowListener;
	}

	/**
	 * Mirrors the emoji toggle for the more panel: choosing it clears the emoji choice and hides
	 * the keyboard, and the panel appears once the keyboard is down.
	 */
	private class OnClickMoreBtnListener implements OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			if (mMoreLayout.getVisibility() == View.GONE)
			{
				mIsShowMoreLayout = true;
				mIsShowExpression = false;
				linearLayoutExpression.setVisibility(View.GONE);
				HideKeyboard();
				if (!isShowOfKeyBord)
					mMoreLayout.setVisibility(View.VISIBLE);
			}
			else if (mMoreLayout.getVisibility() == View.VISIBLE)
			{
				mIsShowMoreLayout = false;
				mMoreLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gate read by the text watcher; onTextPaste turns it off for the paste and back on after 1000
	 * ms.
	 */
	protected boolean mCanSaveDraft = true;

	/**
	 * Loads only when a draft key exists, so edit mode and models without a key start empty.
	 */
	protected void loadDraft()
	{
		if(getSaveDraftKey().isEmpty())
			return;

		Draft draft = DbHelper.selectDraft(PostBaseActivity.this , getSaveDraftKey());
		fillCotent(draft);
	}

	/**
	 * Appends the draft text, drops pictures whose 100×100 thumbnail can't be loaded, and adds the
	 * rest as cells. The grid area is shown only when some picture is left.
	 */
	protected void fillCotent(Draft draft)
	{
		changExpressionString(mPostEditText,  draft.text);
		if(draft.picList.size() > 0)
		{
			for(int i = 0; i < draft.picList.size(); i++)
			{
				Bitmap bitmap = ImageUtils.loadImgThumbnail(draft.picList.get(i) , 100, 100);
				if(bitmap == null)
				{
					draft.picList.remove(i);
					i--;
				}
			}


			if(draft.picList.size() > 0)
			{
				imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);

				fillImage(draft.picList);
			}
		}
	}

	/**
	 * Edit mode never uses drafts. Otherwise the model's key is used, and an empty result turns
	 * every draft method into a no-op.
	 */
	protected String getSaveDraftKey()
	{
		if(postTransmitModel.isEdit)
		{
			return "";
		}

		String saveDraftKey = postTransmitModel.saveDraftKey;
		if(!StringUtils.IsNullOrEmpty(saveDraftKey))
		{
			return saveDraftKey;
		}

		return "";
	}

	/**
	 * Saves the editor text and the tag of every cell under the draft key, replacing any earlier
	 * draft.
	 */
	protected void saveDraft()
	{
		String groupID = getSaveDraftKey();
		if(groupID.isEmpty())
			return;

		List<String> picList = new ArrayList<String>();
		for(int i=0; i<imgSelectLinearLayout.getChildCount(); i++)
		{
			// Stores the tag of each cell, which is a local path or editFlag for remote images.
			// This assumes every child is a ViewGroup whose first child has a tag.
			picList.add(((ViewGroup)imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag().toString());
		}
		DbHelper.insertOrUpdateDraft(this , groupID , mPostEditText.getText().toString() , picList);
	}

	/**
	 * True only when drafts are in use and there is text or at least one image cell to keep.
	 */
	protected boolean getSaveTipEnable()
	{
		String text = mPostEditText.getText().toString();
		int picListSize = imgSelectLinearLayout.getChildCount();

		String draftKey = getSaveDraftKey();
		return !postTransmitModel.isEdit && !draftKey.isEmpty() && (!text.isEmpty() || picListSize > 0);
	}

	/**
	 * Removes the stored draft for this key; it does nothing without a key.
	 */
	protected void delDraft()
	{
		if(getSaveDraftKey().isEmpty())
			return;

		DbHelper.deleteDraft(this , getSaveDraftKey());
	}
}
