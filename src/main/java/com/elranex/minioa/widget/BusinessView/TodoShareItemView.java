/*
 * Binds PublicTodoItem data into list rows for shared to-dos. A Holder caches each row's child
 * views on the row as its tag, and getView fills them, handing the book, images, check strip and
 * replies to showBook, showPic, showCheckLayout and showReplay. The setters only store fields that
 * getView and the click handlers read later, so settings made after a bind take effect on the next
 * bind or click. Nested CommentAdapter renders an item's public comments inside the row, stripping
 * [gray] segments and coloring the commenter name. Reply, book and comment clicks go to the
 * registered listeners, which receive the position stored on the holder.
 */
package com.elranex.minioa.widget.BusinessView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ImageAdapter;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.todo.PublicTodoItem;
import com.elranex.minioa.entity.todo.PublicTodoShareCommentItem;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.todo.TodoShareCommentActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;
import com.elranex.minioa.widget.Pop.MemberMenuPop;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TodoShareItemView {

	/**
	 * Receives item.getBook() when the book cover or title of a row is tapped.
	 */
	public interface OnBookClickListener {
		public void onClick(B52BookListItem book);
	}
	
	/**
	 * Receives the holder.position of the row whose reply layout was tapped.
	 */
	public interface ReplyBtnClickListener{
		public void OnClickListener(int pos);
	}

	/**
	 * Alternate listener shape; setReplyBtnClickListener adapts it into a ReplyBtnClickListener.
	 */
	public interface OnReplyClickListener {
		public void onClick(int pos);
	}

	/**
	 * Local alias of the app-wide interface. onClick receives the row position and the index of
	 * the tapped public comment.
	 */
	public interface OnReplyItemClickListener extends com.elranex.minioa.interfaces.OnReplyItemClickListener {
	}
	
	private OnReplyItemClickListener mOnReplyItemClickListener;
	private OnBookClickListener mOnBookClickListener;
	protected Context mCtx;
	/**
	 * Passed with the comment text to UIHelper.addTextSpan on every bind; it is empty until set.
	 */
	protected String mHightLightStr = "";
	protected ReplyBtnClickListener mReplyBtnClickListener;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions optionsAvastar;
	/**
	 * When false, the book cover and title stay hidden even if the item has them.
	 */
	private boolean mShowBook = true;
	/**
	 * Recommend values whose comment text is drawn in the lighter gray when dontshowbootrecommad
	 * is true. Null counts as an empty list.
	 */
	private ArrayList<Integer> mGrayRecommend = null;

	/**
	 * Child views looked up once per inflated row. The binders null-check several of them before
	 * use, so a layout missing some of these ids can still be bound.
	 */
	class Holder {
		public Holder(View vw)
		{
			 name = (TextView)FuncUtil.findView(vw,R.id.name);
			 recommend = FuncUtil.findView(vw,R.id.recommend);
			 date = (TextView)FuncUtil.findView(vw,R.id.date);
			 ava = (CircleImageView)FuncUtil.findView(vw,R.id.avatarImageView);  
			 comments = (TextView)FuncUtil.findView(vw, R.id.comment);
			 replay = FuncUtil.findView(vw, R.id.replylayout);
			 publiccomment = (CustomListViewExpandAll)FuncUtil.findView(vw, R.id.publiccomment);
			 content = (TextView)FuncUtil.findView(vw, R.id.content);
			 bookface = (ImageView)FuncUtil.findView(vw, R.id.bookface);
			 book = (TextView)FuncUtil.findView(vw, R.id.book);
			 imagesGridView = (CustomGridViewExpandAll)FuncUtil.findView(vw, R.id.imagesgridview);  
			 
			 // Bold is applied only when the holder is built, so a recycled row keeps whatever was
			 // decided at inflation.
			 if(content != null && FuncUtil.isSchoolTeamOfCurrentTeam()){
				 content.getPaint().setFakeBoldText(true); 
			 }
			 mCheckLayout = (LinearLayout)FuncUtil.findView(vw, R.id.checks);
			 // Cells are added in order check1 to check15, so checks index i is cell i+1. The
			 // check-strip code indexes 0 to 14 and relies on all 15 being present.
			 if (mCheckLayout != null) {
				 checks.add( FuncUtil.findView(vw, R.id.check1));
				 checks.add( FuncUtil.findView(vw, R.id.check2));
				 checks.add( FuncUtil.findView(vw, R.id.check3));
				 checks.add( FuncUtil.findView(vw, R.id.check4));
				 checks.add( FuncUtil.findView(vw, R.id.check5));
				 checks.add( FuncUtil.findView(vw, R.id.check6));
				 checks.add( FuncUtil.findView(vw, R.id.check7));
				 checks.add( FuncUtil.findView(vw, R.id.check8));
				 checks.add( FuncUtil.findView(vw, R.id.check9));
				 checks.add( FuncUtil.findView(vw, R.id.check10));
				 checks.add( FuncUtil.findView(vw, R.id.check11));
				 checks.add( FuncUtil.findView(vw, R.id.check12));
				 checks.add( FuncUtil.findView(vw, R.id.check13));
				 checks.add( FuncUtil.findView(vw, R.id.check14));
				 checks.add( FuncUtil.findView(vw, R.id.check15));				
			 }			 
			 goodlayout = FuncUtil.findView(vw,R.id.goodlayout);
			 if (goodlayout!=null){
				 icon_good = (ImageView)FuncUtil.findView(goodlayout, R.id.icon_g);
				 text_good = (TextView)FuncUtil.findView(goodlayout, R.id.good);
			 }	
			 
			 
			 // Lets getView recover this holder from a recycled convertView instead of searching
			 // the tree again.
			 vw.setTag(this);
		}
		 public CircleImageView ava;
		 public ImageView icon_good;
		 public ImageView bookface;
		 public TextView date;
		 public TextView name;
		 public TextView content;
		 public TextView comments;
		 public TextView book;
		 public TextView text_good;
		 public CustomListViewExpandAll publiccomment;
		 public View replay;
		 public View goodlayout;
		 public CustomGridViewExpandAll imagesGridView; 
		 /**
		  * Rewritten on every five-argument bind. Click listeners read it at click time, so a
		  * recycled row reports its current position.
		  */
		 public int position ;
		 public View recommend;
		 public LinearLayout mCheckLayout;
		 public List<View> checks = new ArrayList<View>();
	}

	/**
	 * All rows bound by one instance share the image loader and display options from UIHelper.
	 */
	public TodoShareItemView(Context ctx)
    {
		mCtx = ctx;
        imageLoader = UIHelper.getImageLoader();
		options = UIHelper.getImageOption();
		optionsAvastar = UIHelper.getUserLogoOption();
    }
	
	public void setShowBook(boolean showbook)
	{
		mShowBook = showbook;
	}
	
	public void setOnBookClickListener(OnBookClickListener listener){
		mOnBookClickListener = listener;
	}
	
	public void setHightLightStr(String str){
		mHightLightStr = str;
	}
	
	public void setReplyBtnClickListener(ReplyBtnClickListener listener)
	{
		mReplyBtnClickListener = listener;
	}

	/**
	 * There is a single reply-listener slot, so whichever overload is called last wins. Passing
	 * null clears the slot.
	 */
	public void setReplyBtnClickListener(OnReplyClickListener listener)
	{
		mReplyBtnClickListener = listener == null ? null : listener::onClick;
	}
	
	public void setOnReplyItemClickListener(OnReplyItemClickListener listener)
	{
		mOnReplyItemClickListener = listener;
	}
	
	protected Context getContext() {
		return mCtx;
	}
	
	/**
	 * Hides the strip when the item has no finishdays or isGray is set; getView passes
	 * dontshowbootrecommad as isGray.
	 */
	protected void showCheckLayout(PublicTodoItem item, Holder holder, boolean isGray)
	{
		if(holder.mCheckLayout == null)
		{
			return;
		}
		
		if(item.finishdays == null){
			holder.mCheckLayout.setVisibility(View.GONE);
		}else{
			if(isGray)
			{
				holder.mCheckLayout.setVisibility(View.GONE);
				return;
			}
			
			// Example: added today with a difference of 0 gives todays 1, so only cell 14 is
			// visible. A difference of 20 gives 21, capped to 15, so all cells show, with index 0
			// as the left cap and 14 as the right.
			int todays = DateUtil.differenceDates(item.todoadddate, new Date()) + 1;
			todays = todays >= 15 ? 15 : todays;
			
			for(int i = 14; i >= 0; i--)
			{
				int bg = R.drawable.todo_checked_bg_m;
				int bg_un = R.drawable.todo_unchecked_bg_m;
				
				
				if(i == 15 -  todays)
				{
					bg = R.drawable.todo_checked_bg_left;
					bg_un = R.drawable.todo_unchecked_bg_left;
				}else if(i == 15 - todays + todays - 1)
				{
					bg = R.drawable.todo_checked_bg_right;
					bg_un = R.drawable.todo_unchecked_bg_right;
				}
				
				View view = holder.checks.get(i);
				// finishdays entry i drives cell i; 0 draws the unchecked background. The list
				// needs at least 15 entries.
				view.setBackgroundResource(item.finishdays.get(i) == 0 ? bg_un : bg);
				// INVISIBLE rather than GONE keeps the hidden cells' space, so the visible cells
				// stay at the right end of the strip.
				view.setVisibility(i < 15 - todays ? View.INVISIBLE : View.VISIBLE);
			}
			
			holder.mCheckLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	protected void showPic(PublicTodoItem item, Holder holder)
	{
		if (holder.imagesGridView == null)
		{
			return;
		}
		// Mid-size images feed the grid thumbnails, and the original images are handed to the
		// adapter alongside them.
		List<String> stringList = item.getMidImages();
		if (stringList.size() == 0)
		holder.imagesGridView.setVisibility(View.GONE);
		else
		{
			holder.imagesGridView.setVisibility(View.VISIBLE);
			ImageAdapter imageAdatper = (ImageAdapter)holder.imagesGridView.getAdapter();
			// A recycled row reuses its existing adapter; setData then replaces its contents.
			if (imageAdatper == null)
			{
				imageAdatper = new ImageAdapter(getContext());
			}
			
			imageAdatper.setData(stringList, item.getOrgImages());
			
			holder.imagesGridView.setAdapter(imageAdatper);
		}
	}
	
	protected void showBook(final PublicTodoItem item,Holder holder)
	{
		if (holder.book != null){
			// The cover URL is the image path prefix plus bookimages, built before the empty
			// check.
			final String bookurl = FuncUtil.getImageYunPath()+ item.bookimages;
			// The cover is hidden when there is no image or setShowBook(false) was called.
			if (StringUtils.IsNullOrEmpty(item.bookimages) || !mShowBook){
				holder.bookface.setVisibility(View.GONE);
			}
			else{
				holder.bookface.setVisibility(View.VISIBLE);
				imageLoader.displayImage(bookurl, holder.bookface, options); 
				
				if(mOnBookClickListener != null)
				{
					holder.bookface.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							mOnBookClickListener.onClick(item.getBook());
						}
					});
				}else{
					// With no book listener, tapping the cover opens ImageActivity with the same
					// URL as both the "select" and "pic" extras.
					holder.bookface.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							String bookurl = FuncUtil.getImageYunPath()+ item.bookimages;
							Intent intent = new Intent(getContext(), ImageActivity.class);
							intent.putExtra("select", bookurl);
							intent.putExtra("pic", bookurl);
							getContext().startActivity(intent);
						}
					});					
				}		
			}
		}
		

		if (holder.book!=null)
		{
			holder.book.setText(item.bookname);
			// The title follows the same rule as the cover: hidden when bookname is empty or books
			// are turned off.
			holder.book.setVisibility(StringUtils.IsNullOrEmpty(item.bookname) || !mShowBook ? View.GONE : View.VISIBLE);
			if(mOnBookClickListener != null)
			{
				holder.book.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) 
					{
						mOnBookClickListener.onClick(item.getBook());
					}
				});
			}
		}
		
		if(holder.goodlayout != null){
			// Level 10 shows the good-review icon and text and level 5 the bad one. Level 0 hides
			// the layout, and any other value shows it with empty text and icon resource 0.
			int level = item.level;
			String textstring="";
			int iconres = 0;
			if(level==10){
				iconres = R.drawable.good_g;
				textstring="此书好评";
			}else if(level==5){
				iconres = R.drawable.bad_g;
				textstring="此书差评";
			}
			holder.text_good.setText(textstring);
			holder.icon_good.setImageResource(iconres);
			holder.goodlayout.setVisibility(level==0?View.GONE:View.VISIBLE);
		}
	}
	
	public void setHandleBookRecomment(ArrayList<Integer> list)
	 {
		 mGrayRecommend = list;
	 }
	
	/**
	 * The flag selects the comment text through getComment, picks the comment color, and hides the
	 * check strip when it is true.
	 */
	public View getView(View convertView, int layoutId, final PublicTodoItem item, int position, boolean dontshowbootrecommad)
    {
		 Holder holder = null;      
	        if (convertView == null) {
	        	convertView = View.inflate(mCtx, layoutId, null);
	        	holder = new Holder(convertView);
	        } else {
	            holder = (Holder)convertView.getTag();
	        }
	    	// Stored before any listener is wired, because every click handler reads the position
	    	// from the holder.
	    	holder.position = position;

	        imageLoader.displayImage(item.avatar, holder.ava, optionsAvastar);            
	        holder.name.setText(item.truename);
	        holder.date.setText(DateUtil.formatDate2Chinese(DateUtil.parse("yyyy-MM-dd", item.eventdate), false));
	        
	        String content = item.getContent();
	        showBook(item, holder);
	        if(holder.content!=null){
	        	holder.content.setText(content);
	        	holder.content.setVisibility(StringUtils.IsNullOrEmpty(content) ? View.GONE : View.VISIBLE);
	        }
	        if(holder.comments != null){
				String comment = item.getComment(dontshowbootrecommad);
				
				String textColor = "#808080";
				// With the flag set, comments whose recommend value is in mGrayRecommend get
				// #888888 and all others #333333. Without the flag every comment uses #808080.
				if(dontshowbootrecommad)
				{
					if(ListUtils.getSize(mGrayRecommend) > 0 && mGrayRecommend.contains(item.recommend))
					{
						textColor = "#888888";
					}else{
						textColor = "#333333";
					}
				}else{
					textColor = "#808080";
				}
				
				holder.comments.setTextColor(Color.parseColor(textColor));	         
				UIHelper.addTextSpan(holder.comments, getContext(), comment, mHightLightStr);
				holder.comments.setVisibility(StringUtils.IsNullOrEmpty(comment) ? View.GONE : View.VISIBLE);
			}
	        showPic(item,holder);
	        showCheckLayout(item, holder, dontshowbootrecommad);	          	  
			showReplay(item, holder);
            return convertView;
    }

	/**
	 * Fills the nested comment list and wires the reply button. The listeners are replaced on each
	 * bind, so they always close over the current item's holder.
	 */
	private void showReplay(final PublicTodoItem item, Holder holder)
	{
		if(holder.publiccomment != null){
			List<PublicTodoShareCommentItem> list = item.getPublicCommentList();						

			// The adapter is created once per row view and then reused across binds.
			if(holder.publiccomment.getAdapter() == null)
			{
				holder.publiccomment.setAdapter(new CommentAdapter());
			}
			
			((CommentAdapter)holder.publiccomment.getAdapter()).setData(list);
			
			// The list is shown only when the item has at least one public comment.
			if(holder.publiccomment.getAdapter().getCount() > 0){
				holder.publiccomment.setVisibility(View.VISIBLE);
			}else{
				holder.publiccomment.setVisibility(View.GONE);
			}
			
			holder.publiccomment.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int gposition, long id)
				{
					if(mOnReplyItemClickListener != null){
						mOnReplyItemClickListener.onClick(holder.position, gposition);
					}				
				}
			});
			
		}
		
		if(holder.replay != null){
			holder.replay.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mReplyBtnClickListener != null){
						mReplyBtnClickListener.OnClickListener(holder.position);
					}					
				}
			});
		}
	}
	
	/**
	 * Keeps its own list. setData clears it and copies in the given list, which must therefore be
	 * non-null.
	 */
	class CommentAdapter extends BaseAdapter{
		List<PublicTodoShareCommentItem> list = new ArrayList<PublicTodoShareCommentItem>();
		public void setData(List<PublicTodoShareCommentItem> list)
		{
			this.list.clear();
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		@Override
		public PublicTodoShareCommentItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentHolder holder = null;      
	        if (convertView == null) {
	        	convertView = View.inflate(TodoShareItemView.this.getContext(), R.layout.item_statuses_comment, null);
	        	holder = new CommentHolder();
	        	holder.textView = (TextView)convertView.findViewById(R.id.comment);
	        	convertView.setTag(holder);
	        } else {
	            holder = (CommentHolder)convertView.getTag();
	        }
	        
	        PublicTodoShareCommentItem commentItem = getItem(position);
	        String textString = commentItem.content;
	     
	        // The greedy pattern removes everything from the first [gray] to the last [/gray] on a
	        // line. For example, a[gray]x[/gray]b[gray]y[/gray] becomes a.
	        String grayString = "\\[gray\\](.*)\\[/gray\\]";
	        Pattern p = Pattern.compile(grayString);
	        Matcher m = p.matcher(textString);	        
	        textString = m.replaceAll("");
	        
	        // The full-width colon added here is the separator SpanCommentName looks for.
	        textString = commentItem.truename + "："+ textString;
	        UIHelper.addTextSpan(holder.textView, TodoShareItemView.this.getContext(), textString);
	        SpanCommentName(holder.textView, TodoShareItemView.this.getContext());
	        return convertView;
		}

		class CommentHolder {
			 TextView textView;
		}	
		
		/* 修改评论姓名前景颜色 */
	    protected void SpanCommentName(TextView textView, Context context){
	    	CharSequence text = textView.getText();
			int pos = text.toString().indexOf("：");
			if (pos == -1) return;
			
			int foregroundColor = Color.parseColor("#222222");
	    	SpannableString span=new SpannableString(text);
			
			String name = text.toString().substring(0, pos);
			if (!name.isEmpty()) {
				span.setSpan(new ForegroundColorSpan(foregroundColor), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
	    	textView.setText(span);
	    }
		
	}

	
	/**
	 * Casts the context to Activity, so this class must have been built with an Activity. The
	 * result comes back under REQUESTCODE_FOR_TODOSHARECOMMENT.
	 */
	protected void goComment(PublicTodoItem item)
	{
		Intent intent = new Intent(getContext(),TodoShareCommentActivity.class);
		intent.putExtra("item", item);

		((Activity)getContext()).startActivityForResult(intent, Constants.REQUESTCODE_FOR_TODOSHARECOMMENT);
	}
	
	
	  /**
	   * Click handler that opens MemberMenuPop for the to-do it was built with.
	   */
	  class OnAvaClick implements View.OnClickListener
	    {
	    	PublicTodoItem todo;
	    	
	    	public OnAvaClick(PublicTodoItem todo)
	    	{
	    		this.todo = todo;
	    	}

			@Override
			public void onClick(View v) {
				MemberMenuPop.showPop(mCtx, this.todo);
			}
	    }
	  
	/**
	 * Uses the default item_sharepublictodo layout with the flag off.
	 */
	public View getView(View convertView, PublicTodoItem item, int position)
	{
		return getView(convertView, R.layout.item_sharepublictodo, item,position, false);
	}
	
	public View getView(View convertView, PublicTodoItem item, int position, boolean dontshowbootrecommad)
	{
		return getView(convertView, R.layout.item_sharepublictodo, item,position, dontshowbootrecommad);
	}  
}
