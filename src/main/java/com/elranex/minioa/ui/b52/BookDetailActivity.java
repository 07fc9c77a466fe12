/*
 * Shows one book's detail screen: a cover image, the title, a rich-text comment and up to five
 * linked books when isclass is nonzero. The book comes either serialized in the "book" extra or,
 * when that extra is absent, from a b52/getbookslist request by the "id" extra; updateView and
 * loadLinkBook run only once mBook is set. A manager menu leads to editing, deletion or the coach
 * book list, and the results of those screens refresh mBook or the linked books. The isChange flag
 * records an edit or a deletion so that finish can hand the current book back to the caller.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListData;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;

public class  BookDetailActivity extends BaseActivity2 {
	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;
	private B52BookListItem mBook;
	private TextView mBookContent;
	private ImageView mBookFace;
	/**
	 * Set after a successful delete or an edit result; finish returns RESULT_OK with data only
	 * when this is true.
	 */
	private boolean isChange = false;
	private View mBookLayout;
	protected Drawable defaultDrawable;
	/**
	 * Five fixed slots that loadLinkBook fills in order, so slot i shows item i of the fetched
	 * list.
	 */
	private List<BookItem> mBookViews;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		iniView();
		iniData();
	}
	
	private void iniView() {
		defaultDrawable = getResources().getDrawable(FuncUtil.getEmptyPic());
		imageLoader = UIHelper.getImageLoader();
		setTitleText("");
		imageOptions = UIHelper.getDisplayImageOptions(R.drawable.empty_image_1);
		mBookContent = (TextView) findView(R.id.content);
		mBookFace = (ImageView) findView(R.id.bookface);
		// Opens ImageActivity over all original images with the first one preselected; before
		// loadBook has set mBook, a tap does nothing.
		mBookFace.setOnClickListener(v->{
			if(mBook==null) return;
			List<String> imgs = mBook.getOrgImages();
			if(imgs.size()>0){
				Intent intent = new Intent(getContext(), ImageActivity.class);
				intent.putExtra("select", imgs.get(0));
				intent.putExtra("pic", StringUtils.join(",", imgs));
				getContext().startActivity(intent);
			}
		});
		mBookLayout = findView(R.id.booklayout);
		mBookViews = new ArrayList<>();
		mBookViews.add(new BookItem(findView(R.id.book1)));
		mBookViews.add(new BookItem(findView(R.id.book2)));
		mBookViews.add(new BookItem(findView(R.id.book3)));
		mBookViews.add(new BookItem(findView(R.id.book4)));
		mBookViews.add(new BookItem(findView(R.id.book5)));
	}
	
	private void iniData(){
		// The serialized "book" extra wins; "id" is read only when it is absent and defaults to 0.
		mBook = (B52BookListItem) getIntent().getSerializableExtra("book");
		if(mBook==null){
			int id = getIntent().getIntExtra("id", 0);
			// linked books are loaded once the book itself has arrived
			loadBook(id);
		}else{
			updateView();
			loadLinkBook();
		}
		
	}

	private void updateView() {
		// The cover shows only when there are mid images and isclass is 0, so an entry with a
		// nonzero isclass never shows a cover, even if it has images.
		if(ListUtils.getSize(mBook.getMidImages())>0 && mBook.isclass==0){
			imageLoader.displayImage(mBook.getMidImages().get(0), mBookFace, imageOptions);
			mBookFace.setVisibility(View.VISIBLE);
		}else{
			mBookFace.setVisibility(View.GONE);
		}
		setTitleText(mBook.name);
		// Inline images in the comment are capped at the screen width less 20dp converted to
		// pixels; for example, if 20dp is 60px on a 1080px screen, the cap is 1020px.
		int maxwidth = FuncUtil.getScreentWidth(getContext()) - DensityUtil.dip2px(getContext(), 20);
		UIHelper.addTextSpanImg(mBookContent, getContext(), mBook.comment, maxwidth, defaultDrawable);
		// The menu button is visible only when the caller passed manager=true; it is set up again
		// on every updateView, including after an edit result.
		final boolean manager = getIntent().getBooleanExtra("manager", false);
		ImageView rightButton = getTitleBar().getRightBtn();
		rightButton.setImageResource(R.drawable.more);
		rightButton.setVisibility(manager?View.VISIBLE:View.GONE);
		rightButton.setOnClickListener(v->{
			showManagerCoach();
		});
	}
	
	/**
	 * Only entries with a nonzero isclass have linked books; they are requested with isclass 0 and
	 * this book's ID as classid.
	 */
	private void loadLinkBook(){
		if(mBook.isclass==0){
			return;
		}
		new OAHttpTaskPool(){
			
			// Kept as a field so that onPostExecute can read the list that run fetched.
			B52BookListData data;
			
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("isclass", 0);
				params.add("classid", mBook.getID());
				data = MiniOAAPI.startRequest("b52/getbookslist", params, B52BookListData.class);
				return OAHttpTaskParam.get(data);
			}
			
			@Override
			protected void onPostExecute(Object r) {
				OAHttpTaskParam param = (OAHttpTaskParam) r;
				if(!param.isSuc()) return;
				List<B52BookListItem> list = data.list;
				// Every slot is rebound, so stale books are cleared. For example, with 3 books,
				// slots 0 to 2 are filled and slots 3 and 4 get null and are hidden; books past
				// the fifth are never shown.
				for(int i=0;i<mBookViews.size();i++){
					B52BookListItem book = i>=ListUtils.getSize(list)?null:list.get(i);
					mBookViews.get(i).updateBook(book);
				}
				mBookLayout.setVisibility(ListUtils.getSize(list)>0?View.VISIBLE:View.GONE);
			}
		}.execPool();
	}
	
	private void showManagerCoach(){
		// Non-boss members get no menu and go straight to the coach book list.
		if(!FuncUtil.isBossMember()){
			coachBooks();
			return;
		}
		PopStyleDialog popDialog = new PopStyleDialog(getContext());
		popDialog.addItemView("编辑读辅", v->{
			editCoach();
		});
		// Deletion needs a second dialog that names the book, and only its delete item calls
		// delCoach.
		popDialog.addHighlightItemView("删除读辅", v->{
			PopStyleDialog delDialog = new PopStyleDialog(getContext());
			delDialog.addItemView("删除", v2->{
				delCoach();
			});
			delDialog.setTipTitle("确定删除读辅["+mBook.name+"]？");
			delDialog.show();
		});
		popDialog.addItemView("读辅书单", v->{
			coachBooks();
		});
		popDialog.show();
	}
	/**
	 * On success this sets isChange and finishes, so the caller gets RESULT_OK with the deleted
	 * book; on failure it shows the server error and stays open.
	 */
	protected void delCoach() {
		new OAHttpTaskPool(){

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("id", mBook.id);
				NetDataBaseEntity data = MiniOAAPI.startRequest("b52/delbook", params, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(data);
			}

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(getContext(), "正在删除...");
			}

			@Override
			protected void onPostExecute(Object r) {
				OAHttpTaskParam param = (OAHttpTaskParam) r;
				if(param.isSuc()){
					UIHelper.ToastMessage(getContext(), "删除成功");
					isChange = true;
					finish();
				}else{
					UIHelper.ToastMessage(getContext(), param.error);
				}
			}
		}.execPool();
	}

	/**
	 * Opens the editor in edit mode with the current book and its category; the edited book comes
	 * back as "rs" in onActivityResult.
	 */
	protected void editCoach() {
		B52BookListItem item = mBook;
		Intent intent = new Intent(getContext(), EditBookActivity.class);
		PostTransmitModel model = new PostTransmitModel();
		model.isEdit = true;
		intent.putExtra("PostTransmitModel", model);
		intent.putExtra("category", item.category);
		intent.putExtra("book", item);
		startActivityForResult(intent, Constants.REQUESTCODE_EDITBOOK);
	}

	/**
	 * The book's id is passed as classid; a "change" flag in the result makes onActivityResult
	 * reload the linked books.
	 */
	private void coachBooks() {
		B52BookListItem book = mBook;
		Intent intent = new Intent(getContext(), B52CoachBooksActivity.class);
		intent.putExtra("action", B52BookListActivity.ActionType_READ_COMMENT);
		intent.putExtra("classid", book.id);
		intent.putExtra("coach", book);
		intent.putExtra("title", book.name);
		intent.putExtra("filtertype", Category.BOOK_TYPE_ALL);
		startActivityForResult(intent, Constants.REQUESTCODE_COACHBOOK);
	}

	private void loadBook(int id) {
		new OAHttpTaskPool() {

			@Override
			public OAHttpTaskParam run() {
				RequestParams requestParams = new RequestParams();
				requestParams.add("id", id);
				B52BookListData data = MiniOAAPI.startRequest("b52/getbookslist", requestParams, B52BookListData.class);
				OAHttpTaskParam param = OAHttpTaskParam.get(data);
				// A successful response with an empty list becomes an error, so onPostExecute
				// never calls updateView while mBook is still null.
				if(param.isSuc()) {
					if(ListUtils.getSize(data.list)>0){
						mBook = data.list.get(0);
					}else{
						param =OAHttpTaskParam.CreateErrorParam("书单获取失败");
					}
				}
				return param;
			}

			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected void onPostExecute(Object result) {
				hideLoading();
				OAHttpTaskParam param = (OAHttpTaskParam)result;
				if(param.isSuc()){
					updateView();
					loadLinkBook();
				}else{
					UIHelper.ToastMessage(getContext(), param.error);
				}
			}
		}.execPool();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so data is read only for RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		if(requestCode==Constants.REQUESTCODE_EDITBOOK){
			// The edited book replaces mBook and the header is redrawn; the linked books are not
			// reloaded here.
			B52BookListItem item = (B52BookListItem) data.getSerializableExtra("rs");
			isChange = true;
			mBook = item;
			updateView();
		}else if(requestCode == Constants.REQUESTCODE_COACHBOOK){
			boolean changed = data.getBooleanExtra("change", false);
			if(changed){
				loadLinkBook();
			}
		}
	}
	
	@Override
    public void finish() {
		// Without a change, no result is set, and the caller sees the default result.
		if(isChange){
			Intent data = new Intent();
			data.putExtra("change", isChange);
			data.putExtra("book", mBook);
			setResult(RESULT_OK, data);
		}
        super.finish();
    }
	
	/**
	 * Holds one linked-book slot view with its cover and name children; updateBook rebinds them to
	 * a book or hides the slot.
	 */
	class BookItem{
		View view;
		ImageView face;
		TextView name;
		
		B52BookListItem book;
		
		public BookItem(View v) {
			view = v;
			face = (ImageView) findView(v, R.id.face);
			name = (TextView) findView(v, R.id.name);
		}
		

		public void updateBook(
				B52BookListItem book) {
			this.book = book;
			// INVISIBLE keeps the slot's space in the row, and clearing the listener stops a
			// hidden slot from opening a stale book.
			if(book==null){
				view.setVisibility(View.INVISIBLE);
				view.setOnClickListener(null);
				return;
			}
			List<String> imgs = book.getOrgImages();
			String imgurl = "";
			if(ListUtils.getSize(imgs)>0){
				imgurl = imgs.get(0);
			}
			// An empty URL is passed when the book has no original images.
			imageLoader.displayImage(imgurl, face, UIHelper.getImageOption());
			name.setText(this.book.name);
			view.setVisibility(View.VISIBLE);
			// Opens a nested detail screen without asking for a result, so changes made there do
			// not set this screen's isChange.
			view.setOnClickListener(v->{
				Intent intent = new Intent(getContext(), BookDetailActivity.class);
				intent.putExtra("book", this.book);
				startActivity(intent);
			});
		}
		
	}
}
