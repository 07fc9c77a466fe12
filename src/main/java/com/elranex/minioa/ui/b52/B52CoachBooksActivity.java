/*
 * Shows the book list of one coach entry, reusing the parent list screen and adding coach
 * management on top of it. The coach item arrives as the "coach" extra and is held in mCoach. The
 * edit, delete, detail and title-refresh paths all read it, and a returned edit result or a
 * successful save replaces it. The title-bar button opens a management popup for boss members and
 * goes straight to the detail screen for everyone else. Deletes, saves and returning edit or link
 * results set isChange, and finish always reports that flag to the caller as "change" with
 * RESULT_OK.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 教练书的书单
 * 
 */
public class B52CoachBooksActivity extends B52BookListActivity {

	
	/**
	 * Set from the intent in iniIntentData, then replaced by the item returned from an edit or a
	 * save.
	 */
	private B52BookListItem mCoach;
	@Override
	protected void iniIntentData() {
		super.iniIntentData();
		mCoach=(B52BookListItem) getIntent().getSerializableExtra("coach");
	}
	
	@Override
	protected void iniView() {
		super.iniView();
		ImageView right=getTitleBar().getRightBtn();
		right.setImageResource(R.drawable.more);
		// The management button is shown only when the screen was opened in the read-comment
		// action mode.
		right.setVisibility(getManagerBtnVisible() ? View.VISIBLE : View.GONE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showManagerCoach();
			}
		});
	}

	@Override
	protected void setViewVisible() {
		super.setViewVisible();
	}
	
	private boolean getManagerBtnVisible() {
		return mActionType==ActionType_READ_COMMENT;
	}
	
	private void showManagerCoach() {
		// Non-boss members get no popup: the button opens the coach detail screen directly.
		if(!FuncUtil.isBossMember()){
			onCoachDetail();
			return ;
		}
		PopStyleDialog dialog=new PopStyleDialog(getContext());
		dialog.addItemView("编辑读辅", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editCoach();
			}
		});
		dialog.addHighlightItemView("删除读辅", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion needs a second popup whose title names the coach, and only its single
				// item calls delCoach.
				final PopStyleDialog dialog=new PopStyleDialog(getContext());
				dialog.addItemView("删除", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delCoach();
					}
				});
				dialog.setTipTitle("确定删除读辅["+mCoach.name+"]？");
				dialog.show();
			}
		});
		dialog.addItemView("读辅详情", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCoachDetail();
			}
		});
		dialog.show();
	}
	
	private void onCoachDetail() {
		// The coach item is passed as the "book" extra, so the detail screen receives it the same
		// way as any book.
		Intent intent=new Intent(getContext(), BookDetailActivity.class);
		intent.putExtra("book", mCoach);
		startActivity(intent);
	}

	/**
	 * Deletes the coach by id on the pool thread through b52/delbook. On success it marks the list
	 * changed and closes, so finish passes change=true back. On failure the server's error text is
	 * toasted and the screen stays open.
	 */
	protected void delCoach() {
		new OAHttpTaskPool() {

			@Override
			public OAHttpTaskParam run() {
				RequestParams params=new RequestParams();
				params.add("id", mCoach.id);
				NetDataBaseEntity rs=MiniOAAPI.startRequest("b52/delbook", params, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(rs);
			}

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(getContext(), "正在删除...");
			}
			@Override
			protected void onPostExecute(Object obj) {
				OAHttpTaskParam param=(OAHttpTaskParam) obj;
				if(param.isSuc()){
					UIHelper.ToastMessage(getContext(), "删除成功");
					isChange=true;
					finish();
				}else{
					UIHelper.ToastMessage(getContext(), param.error);
				}
			}
		}.execPool();
	}

	protected void editCoach() {
		B52BookListItem book=mCoach;
		Intent intent = new Intent(getContext(),  EditBookActivity.class);
		PostTransmitModel ptm=new PostTransmitModel();
		// The edit screen receives an edit flag, the coach's category and the item itself.
		ptm.isEdit = true;
		intent.putExtra("PostTransmitModel", ptm);
		intent.putExtra("category",book.category);
		intent.putExtra("book",book);
		// The +100 offset gives this request its own code, which onActivityResult matches in order
		// to read the edited item back from "rs".
		this.startActivityForResult(intent,Constants.REQUESTCODE_EDITBOOK+100);
	}
	
	/**
	 * Sends the coach fields to b52/addbook together with the existing id and the parent's class
	 * flag and class id. On success the returned item becomes mCoach and the title is refreshed.
	 */
	protected void saveCoach(final String bookStr, final String author, final int id,final String image,final String bookcomment,final int lifeWheel,final int category) {
		new OAHttpTaskPool(){
			
			// Written on the worker thread in run and read in onPostExecute only after isSuc
			// passes.
			private  B52BookListItem book;
			@Override
			public OAHttpTaskParam run() {
				
				String image_url ="";
				// An image that already starts with "http" counts as remote: the prefix from
				// getImageYunPath is stripped, so only the rest is sent. Any other value is
				// treated as a local file that is uploaded first, and the value returned by
				// uploadImage is sent instead.
				if (image.startsWith("http")) {
					image_url = image.replace(FuncUtil.getImageYunPath(), "");
				}
				else{
					image_url = FuncUtil.uploadImage(getContext(),image);
				}
				
				RequestParams params=new RequestParams();
				params.add("id", id);
				params.add("name", bookStr);
				params.add("author", author);
				params.add("images", image_url);
				params.add("category", category);
				params.add("comment", bookcomment);
				params.add("lifewheel_type", lifeWheel);
				params.add("isclass", mIsClass);
				params.add("classid", mClassID);
				book=MiniOAAPI.startRequest("b52/addbook", params, B52BookListItem.class);
				OAHttpTaskParam taskParam= OAHttpTaskParam.get(book);
				taskParam.isSuc();

				return taskParam;
			}
			@Override
			protected void onPreExecute() {
				showLoading();
				UIHelper.ToastMessage(getContext(), "正在保存...");
			}
			@Override
			protected void onPostExecute(Object obj) {
				hideLoading();
				OAHttpTaskParam param=(OAHttpTaskParam) obj;
				if(param.isSuc()){
					isChange=true;
					mCoach=book;
					updateCoachToView();
					UIHelper.ToastMessage(getContext(), "保存成功");
					return ;
				}
				UIHelper.ToastMessage(getContext(), param.error);
			}
		}.execPool();

	}
	 
	private void updateCoachToView() {
		// The new name is written into this activity's own intent as the "title" extra before
		// setTitleCount runs.
		getIntent().putExtra("title", mCoach.name);
		setTitleCount();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getAddBtnVisible() {
		// Only boss members can add books to the coach list.
		return FuncUtil.isBossMember()?View.VISIBLE:View.GONE;
	}
	
	@Override
	protected void addBook() {
		// Opens the general book list in multi-select choose mode with a cancel option. The
		// current mBookList goes in as the already-selected books, and the class id and filter
		// type are carried over. The picks come back under REQUESTCODE_FOR_B52BOOK.
		Intent intent = new Intent(getContext(), B52BookListActivity.class);
		intent.putExtra("action",ActionType_CHOOSE_NOBTN);
		intent.putExtra("cancel",true);
		intent.putExtra("mult",true);
		intent.putExtra("linkclassid",mClassID);
		intent.putExtra("filtertype",mFilterType);
		intent.putExtra("books",(Serializable)mBookList);//选中的书
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52BOOK);
	}
	
	@Override
	protected void showEditPop(int position) {
		// Both the edit-popup hook and a long press open readComment for the item instead of an
		// edit menu.
		readComment(position);
	}
	
	@Override
	protected void onItemLongClick(int position) {
		// In choose mode a long press does nothing.
		if(mActionType==ActionType_CHOOSE_NOBTN) 
			return ;
		readComment(position);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parent's handling above runs for every result, but this class acts only on
		// RESULT_OK.
		if(resultCode!=RESULT_OK){
			return ;
		}
		if (requestCode == Constants.REQUESTCODE_FOR_B52BOOK) {
			List<B52BookListItem> books = (List<B52BookListItem>) data.getSerializableExtra("books");
			// The returned selection is linked to the class id that the chooser sent back, which
			// defaults to 0 if it is absent.
			saveLinkBooks(books,data.getIntExtra("linkclassid", 0),true);
			isChange=true;
		}
		if(requestCode==Constants.REQUESTCODE_EDITBOOK+100){
			B52BookListItem item=(B52BookListItem) data.getSerializableExtra("rs");
			isChange=true;
			this.mCoach=item;
			updateCoachToView();
		}
	}
	
	@Override
	protected void onLinkSuc(List<B52BookListItem> links, int type) {
		// For type 0 the links are removed from the local list and the search reruns to refresh
		// the view. Other types keep the parent's handling.
		if(type==0){
			mBookList.removeAll(links);
			searchBook();	
		}else{
			super.onLinkSuc(links, type);
		}

	}
	
	@Override
	public void finish() {
		// RESULT_OK is set even when nothing changed; the "change" extra carries whether anything
		// did.
		Intent data=new Intent();
		data.putExtra("change", isChange);
		setResult(RESULT_OK, data);
		super.finish();
	}
}
