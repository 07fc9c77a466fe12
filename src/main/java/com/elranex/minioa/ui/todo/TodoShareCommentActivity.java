/*
 * Shows one shared record (a reading log or a planting note) as the header of a list, with its
 * comments below, and lets the user post, edit, reply to and delete comments, and edit, delete or
 * link a book to the record. The record comes either from the launching intent or from a server
 * lookup by id, and only once it is known are the header built and the comments fetched. Each
 * server call runs in an OAHttpTask, which builds the request in run() and updates the views in
 * onPostExecute(). Edits and deletions update mData and the adapter in place, and set mChange so
 * that finish() reports RESULT_OK to the caller.
 */
package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.todo.PublicTodoData;
import com.elranex.minioa.entity.todo.PublicTodoItem;
import com.elranex.minioa.entity.todo.PublicTodoShareCommentData;
import com.elranex.minioa.entity.todo.PublicTodoShareCommentItem;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.b52.B52BookListActivity;
import com.elranex.minioa.ui.b52.TodoCommentPostActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.BusinessView.TodoShareCommentHeader;
import com.elranex.minioa.widget.BusinessView.TodoShareItemView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one shared record and its comment thread; its state lives in the fields below and is
 * changed only by the task callbacks and dialog handlers in this class.
 */
public class TodoShareCommentActivity extends BaseActivity2 {
	private MyAdapter mMyAdapter;
	protected CustomListView mListView;
	protected View mLoadingView;
	protected TextView mEmptyView;
	/**
	 * Comment rows for the list, replaced on each successful load; stays null until then, which
	 * the adapter treats as empty.
	 */
	private List<PublicTodoShareCommentItem> mData;
	private View mHeaderView;
	private TodoShareItemView mTodoShareItemView;
	protected TextView mSaveBtn;
	/**
	 * The record on display; null until setData reads the intent or loadShareItemData fills it
	 * from the server, and every action here dereferences it.
	 */
	private PublicTodoItem mPublicTodoItem;
	private View mToolBar;
	private View editBtn;
	private View delBtn;
	private View linkBtn;
	private TextView linkTextView;
	/**
	 * Set by every successful change (comment saved or deleted, record edited, deleted or linked)
	 * so that finish() returns RESULT_OK and the caller can refresh.
	 */
	private boolean mChange=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_todo_share);
		// Order matters: setData may call updateView at once, which uses the toolbar and buttons
		// that iniView looks up, so the views must exist first.
		iniData();
		iniView();
		setData();
	}
	
	protected void iniView() {
		assignViews();
		setTitleText("");
		mSaveBtn = getTitleBar().getRightText2View();
		mSaveBtn.setVisibility(View.GONE);
		mSaveBtn.setText("打卡详情");
		findView(R.id.detail).setOnClickListener(v->{
			Intent intent = new Intent(this, TodoCommentActivity.class);
			intent.putExtra("todo", mPublicTodoItem.toDoListItem());
			startActivity(intent);
		});
		
		findView(R.id.comment).setOnClickListener(v->{
			MultifunDialog dialog = MultifunDialog.getInstance(this);
			dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
				
				@Override
				public void OnComfirm(MultifunDialog multifunDialog, String text,
						String newText) {
					multifunDialog.dismiss();
					if(StringUtils.IsNullOrEmpty(text)){
						return;
					}
					// Position -1 makes saveComment post a new comment rather than edit an
					// existing one.
					saveComment(text, -1);
				}
			});
			dialog.showTextDialog("留言", "","想对 "+mPublicTodoItem.truename+" 说点什么…");
		});
		
		editBtn=findView(R.id.edit_layout);
		editBtn.setOnClickListener(v->{
			editTodoComment();
		});
		
		
		delBtn=findView(R.id.del_layout);
		delBtn.setOnClickListener(v->{
			delTodoPop();
		});
		
		linkBtn=findView(R.id.link_layout);
		linkBtn.setOnClickListener(v->{
			linkBook();
		});
		linkTextView=(TextView) findView(R.id.detail_link);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include the header rows; with one header, position 0 is the
				// header (pos -1, ignored) and position 3 maps to comment index 2.
				int pos = position - mListView.getHeaderViewsCount();
				if(pos < 0){
					return;
				}
				showItemMenu(pos);
			}
		});
	}
	
	private void linkBook() {
		Intent intent = new Intent(getContext(), B52BookListActivity.class);
		intent.putExtra("action", 2);
		// Passes the current book only when one is already linked (bookid > 0), so the picker gets
		// it as its starting choice.
		if(mPublicTodoItem.bookid>0) {
			B52BookListItem book=new B52BookListItem();
			book.name = mPublicTodoItem.bookname;
			book.id = mPublicTodoItem.bookid;
			intent.putExtra("book", book);
		}
		// The picked book comes back in onActivityResult under REQUESTCODE_FOR_B52BOOK.
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52BOOK);
	}
	
	private void editTodoComment() {
		Intent intent = new Intent(getContext(), TodoCommentPostActivity.class);
		PostTransmitModel model = new PostTransmitModel();
		model.titleTypeName = "记录读完的书";
		model.contentHintText = "书怎样……我怎样";
		model.isEdit = true;
		model.content = mPublicTodoItem.content;
		// The model carries the record's text and images so the edit screen opens prefilled; the
		// edited item returns through onActivityResult.
		model.setPicList(mPublicTodoItem.getImageNames());
		

		intent.putExtra("PostTransmitModel", model);
		FmiToDoComment item = new FmiToDoComment();
		item.id = mPublicTodoItem.id;
		item.todoid = mPublicTodoItem.todoid;
		item.content = mPublicTodoItem.content;
		intent.putExtra("item", item);
		intent.putExtra("todoid", mPublicTodoItem.todoid);
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_TODOCOMMENT_EDIT);
	}
	
	private void delTodoPop() {
		PopStyleDialog dialog = new PopStyleDialog(this);
		dialog.addItemView("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delTodo();
			}
		});
		dialog.setTipTitle("确定删除该条读书记录？");
		dialog.show();
	}
	
	private void delTodo() {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("sid", mPublicTodoItem.id);
				return OAHttpTaskParam.get(MiniOAAPI.startRequest("fmitodo/delcomment", params));
			}
			
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			
			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Object obj) {
				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if(param.isSuc()){	
					UIHelper.ToastMessage(TodoShareCommentActivity.this, "删除成功");
					// Must be set before finish(), because the overridden finish() reads it to
					// decide whether to send RESULT_OK.
					mChange = true;
					TodoShareCommentActivity.this.finish();
				}
				else {
					UIHelper.ToastMessage(TodoShareCommentActivity.this,param.error);	
				}
				
			}
		}.execPool();
	}
	
	private void setData(){
		mPublicTodoItem = (PublicTodoItem)getIntent().getSerializableExtra("item");
		// A record passed in the intent is shown at once; otherwise the record is fetched by its
		// "id" extra.
		if(mPublicTodoItem != null){
			updateView();
			loadData();
		}
		else { 
			int id = getIntent().getIntExtra("id", 0);
			// A missing or zero id leaves the screen open with no content after the toast, since
			// no load is started.
			if(id == 0){
				UIHelper.ToastMessage(this, "打开失败");
				return;
			}
			loadShareItemData(id);
		}
	}
	
	
	private void loadShareItemData(final int id) {
		getIntent().getIntExtra("category", Category.TODOCOMMENT_TYPE_TODO);
		
		new OAHttpTask() {
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("pageindex", 1);
				params.add("sid", id);
				
				PublicTodoData data = MiniOAAPI.startRequest("fmitodo/getb52record", params,
						PublicTodoData.class);
				OAHttpTaskParam param = OAHttpTaskParam.get(data);
				// The record is taken from the first entry of the returned list; a failed call or
				// an empty list both become the same error, so onPostExecute only sees success
				// once mPublicTodoItem is set.
				if(param.isSuc() && data.list != null && data.list.size() > 0){
					// Assigned on the background thread; onPostExecute reads it only after run()
					// has returned.
					mPublicTodoItem = data.list.get(0);
				}
				else{
					return OAHttpTaskParam.CreateErrorParam("打开失败");
				}
				
				return param;
			}
			
			@Override
			protected void onPostExecute(Object obj) {
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if (param.isSuc()) {
					updateView();
					loadData();
				} else {
					UIHelper.ToastMessage(TodoShareCommentActivity.this,
							param.error);
				}
			}
		}.execPool();
	}
	
	private void updateView(){
		// The title depends on the category: read records get the reading-log title and any other
		// category the planting-note title.
		setTitleText(mPublicTodoItem.category == Category.TODOCOMMENT_TYPE_READ ? "读书记录" : "种庄稼留言区"); 
		mTodoShareItemView = new TodoShareCommentHeader(this);
		
		 
		mHeaderView = bindHeaderView();
				
		// Added as a list header, so list positions are offset by the header count (see
		// onItemClick).
		mListView.addHeaderView(mHeaderView); 
		
		mToolBar.setVisibility(View.VISIBLE);
		// Edit and delete show only when the record's userid equals the signed-in user's uid.
		boolean isEdit = mPublicTodoItem.userid == getUsersInfoUtil().getUserInfo().uid;
		// Linking a book is offered only for read records, and then only to the owner or a B52
		// super admin; for example, a non-owner admin on a read record sees the link button but
		// not edit or delete.
		boolean isLink = mPublicTodoItem.category == Category.TODOCOMMENT_TYPE_READ && ( isEdit || FuncUtil.isB52SuperAdmin());
		
		editBtn.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		delBtn.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		linkBtn.setVisibility(isLink? View.VISIBLE : View.GONE);
		linkTextView.setText(mPublicTodoItem.bookid>0 ? "已关联" : "关联书单");
	}

	/**
	 * Binds mPublicTodoItem into mHeaderView, reused when not null, with the school layout when
	 * the current team is a school team, and returns the bound view.
	 */
	private View bindHeaderView(){
		boolean isSchool = FuncUtil.isSchoolTeamOfCurrentTeam();
		return mTodoShareItemView.getView(mHeaderView,
				isSchool ?
						R.layout.item_readbook_header
						: R.layout.item_sharepublictodo_1, mPublicTodoItem, -1, isSchool);
	}
	
	/**
	 * View holder kept in each row's tag so getView finds the text views again without repeated
	 * findViewById calls.
	 */
	class CommentHolder {
		private TextView date;
		private TextView name;
		private TextView content;
		private void assignViews(View convertView) {
			date = (TextView) convertView.findViewById(R.id.date);
			name = (TextView) convertView.findViewById(R.id.name);
			content = (TextView) convertView.findViewById(R.id.content);
			// Date and name are forced visible whatever the row layout sets at first.
			date.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
		}		
		public CommentHolder(View convertView) {
			assignViews(convertView);
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		@Override
		public PublicTodoShareCommentItem getItem(int position) {
			return mData.get(position);
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the adapter can be attached in assignViews
			// before any data has loaded.
			return mData == null ? 0 : mData.size();
		}				

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentHolder holder;
			if(convertView == null){
				// Rows are inflated only when no recycled view is offered; recycled views reuse
				// the holder stored in their tag.
				convertView = View.inflate(TodoShareCommentActivity.this, R.layout.item_fmi_comment_1, null);
				holder = new CommentHolder(convertView);
				convertView.setTag(holder);
			}
			else { 
				holder = (CommentHolder) convertView.getTag();
			}
			PublicTodoShareCommentItem ti = getItem(position);
			UIHelper.addTextSpan(holder.content, TodoShareCommentActivity.this, ti.content);
			holder.name.setText(ti.truename);
			String date = DateUtil.formatDate2Chinese(ti.adddate);
			holder.date.setText(date);
			// Formatted dates with no hyphen in their text get the orange color and the rest grey;
			// both branches set a color because recycled rows keep the old one.
			if(!date.contains("-")){
				holder.date.setTextColor(Color.parseColor("#FF7426"));
			}
			else {
				holder.date.setTextColor(Color.parseColor("#999999"));
			}
			return convertView;
		}		
	}

	
	
	private void showItemMenu(final int pos) {
		PopStyleDialog dialog = new PopStyleDialog(this);
		// Comments by the signed-in user get edit and delete; anyone else's comment gets reply
		// only.
		if(mMyAdapter.getItem(pos).userid == getUsersInfoUtil().getUserInfo().uid){
			dialog.addItemView("编辑", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MultifunDialog dialog = MultifunDialog.getInstance(TodoShareCommentActivity.this);
					dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
						
						@Override
						public void OnComfirm(MultifunDialog multifunDialog, String text,
								String newText) {
							multifunDialog.dismiss();
							// Unlike a new comment, which is dropped silently when empty, an empty
							// edit shows a warning.
							if(StringUtils.IsNullOrEmpty(text)){
								UIHelper.ToastMessage(TodoShareCommentActivity.this, "内容不能为空");
								return;
							}
							// Passing the row index makes saveComment send that comment's id, so
							// the server updates it instead of adding one.
							saveComment(text, pos);
						}
					});
					dialog.showTextDialog("编辑", mMyAdapter.getItem(pos).content,
							"想对 "+mMyAdapter.getItem(pos).truename+" 说点什么…");
				}
			});
			dialog.addHighlightItemView("删除", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDel(pos);
				}
			});
		}
		else { 
			dialog.addItemView("回复", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MultifunDialog dialog = MultifunDialog.getInstance(TodoShareCommentActivity.this);
					dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
						
						@Override
						public void OnComfirm(MultifunDialog multifunDialog, String text,
								String newText) {
							multifunDialog.dismiss();
							if(StringUtils.IsNullOrEmpty(text)){
								return;
							}
							// A reply is saved as a new comment (position -1); it points to its
							// target only through the "@name " text prefilled below.
							saveComment(text, -1);
						}
					});
					dialog.showTextDialog("回复 " + mMyAdapter.getItem(pos).truename, 
							"@"+mMyAdapter.getItem(pos).truename+" ", "想对TA说点什么…");
				}
			});
		}
		
		dialog.show();
	}
	
	private void confirmDel(final int pos) {
		PopStyleDialog dialog = new PopStyleDialog(this);
		dialog.addItemView("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delComment(pos);
			}
		});
		dialog.setTipTitle("确定删除？");
		dialog.show();
	}
	
	private void saveComment(final String comment, final int pos){
		new OAHttpTask() {
			PublicTodoShareCommentItem item;
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("sid", mPublicTodoItem.id);
				params.add("category", mPublicTodoItem.category);
				// Id 0 asks for a new comment; for example pos -1 sends id 0, while pos 2 sends
				// the id of mData's third entry.
				params.add("id", pos < 0 ? 0 : mData.get(pos).id);
				params.add("content", comment);
				// The server's returned comment is kept in the task field so onPostExecute can put
				// it in the list.
				return OAHttpTaskParam.get(item = MiniOAAPI.startRequest(
						"fmitodo/postpublictodocomment", params,
						PublicTodoShareCommentItem.class));
			}
			
			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Object obj) {
				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if(param.isSuc()){
					UIHelper.ToastMessage(TodoShareCommentActivity.this, "保存成功");
					// A new comment goes to the top of the list (index 0), creating the list if
					// nothing was loaded yet; an edit replaces the row at its index.
					if(pos < 0){
						if(mData == null){
							mData = new ArrayList<PublicTodoShareCommentItem>();
						}
						mData.add(0, item);
					}
					else { 
						mData.set(pos, item);
					}
					mMyAdapter.notifyDataSetChanged();
					mChange = true;
				}
				else{
					UIHelper.ToastMessage(TodoShareCommentActivity.this, param.error);
				}
			}
		}.execPool();
	}
	
	private void delComment(final int pos){
		new OAHttpTask() {
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				// The index was fixed when the menu opened; the same index is removed from mData
				// on success.
				params.add("id", mMyAdapter.getItem(pos).id);
				return OAHttpTaskParam.get(MiniOAAPI.startRequest(
						"fmitodo/delpublictodocomment", params,
						NetDataBaseEntity.class));
			}
			
			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Object obj) {
				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if(param.isSuc()){
					
					UIHelper.ToastMessage(TodoShareCommentActivity.this, "删除成功");
					// The row is removed only after the server confirms, so a failed delete leaves
					// the list as it was.
					mData.remove(pos);
					mMyAdapter.notifyDataSetChanged();
					mChange = true;
				}
				else{
					UIHelper.ToastMessage(TodoShareCommentActivity.this, param.error);
				}
			}
		}.execPool();
	}
	
	protected void assignViews() {
		// The adapter is attached before any data exists; it reports zero rows while mData is
		// null.
		mMyAdapter = new MyAdapter();
		mListView = (CustomListView) findViewById(R.id.mListView);
		mLoadingView = findViewById(R.id.mLoadingView);
		mEmptyView = (TextView) findViewById(R.id.mEmptyView);
		mListView.setAdapter(mMyAdapter);
		mToolBar = findView(R.id.toolbar);
	}

	/**
	 * Asks for comments of the record's own category. On failure
	 * mData keeps its previous value, so the empty view only shows if nothing was ever loaded.
	 */
	private void loadData(){
		new OAHttpTask() {
			PublicTodoShareCommentData data;
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				// The request is scoped by the current team as well as by the record id and its
				// category.
				params.add("tid", getUsersInfoUtil().getTeam().tid);
				params.add("sid", mPublicTodoItem.id);
				params.add("category", mPublicTodoItem.category);
				
				// The result is kept in the task field so onPostExecute can read its list on the
				// UI thread.
				return OAHttpTaskParam.get(data = MiniOAAPI.startRequest(
						"fmitodo/getpublictodocomment", params,
						PublicTodoShareCommentData.class));
			}
			
			@Override
			protected void onPostExecute(Object obj) {
				mLoadingView.setVisibility(View.GONE);
				if(((OAHttpTaskParam)obj).isSuc()){
					mData = data.list;
				}
				mMyAdapter.notifyDataSetChanged();
				// The empty view follows the adapter's count after each load, success or not.
				mEmptyView.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE
						: View.GONE);
			}
		}.execPool();
	}

	
	@Override
	public void finish() {
		// Every way of closing passes through here, so the result is set only if something
		// changed; otherwise the caller gets the default result.
		if(mChange){
			setResult(RESULT_OK, new Intent());
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child screen changes nothing here.
		if(resultCode != RESULT_OK){
			return;
		}
		
		if(Constants.REQUESTCODE_FOR_TODOCOMMENT_EDIT == requestCode) {	
			FmiToDoComment item= (FmiToDoComment) data.getSerializableExtra("item");
			// Only the content and images are copied from the edited item; the rest of the record
			// stays as it was.
			mPublicTodoItem.content=item.content;
			mPublicTodoItem.setImages(item.getImages());
			// mHeaderView is not null by now, so the header view is rebound in place with the new
			// content and the return value can be ignored.
			bindHeaderView();
			mChange = true;
		} else if(requestCode == Constants.REQUESTCODE_FOR_B52BOOK) {
			B52BookListItem book = (B52BookListItem) data.getSerializableExtra("book");
			todoLinkBookComment(mPublicTodoItem.id, book);
			mChange = true;
		}
	}
	
	public void todoLinkBookComment(final int commentid, final B52BookListItem book) {
		// Picking the book that is already linked sends no request.
		if(mPublicTodoItem.bookid == book.getID()) return;
		
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("id", commentid);
				params.add("bookid", book.getID());
				return OAHttpTaskParam.get(MiniOAAPI.startRequest("fmitodo/setreadrecordbookid", params,
						NetDataBaseEntity.class));
			}
			
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			
			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Object obj) {
				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if(param.isSuc()){
					// The local record and the label change only after the server accepts the
					// link, so a failure leaves the old link shown.
					mPublicTodoItem.bookid=book.getID();
					mPublicTodoItem.bookname=book.getTitle();
					linkTextView.setText("已关联");
				}
				else
					UIHelper.ToastMessage(getContext(), param.error);
			}
		}.exec();
	}

	/**
	 * Runs first in onCreate, before any view is looked up; it does nothing in this class.
	 */
	protected void iniData() {

	}
}
