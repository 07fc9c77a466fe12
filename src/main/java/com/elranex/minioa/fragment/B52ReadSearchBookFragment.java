/*
 * Shows one book as a header above the inherited reading list and lists that book's records under
 * it. The host passes a B52BookListItem to searchBook or updateBook, and updateBookHeaderView
 * fills the header from it: title with read count, comment text, cover image, class name and the
 * class comment's first image. searchBook and autoLoadData also run mStatusLayout.search for the
 * book, while updateBook only redraws the header. iniSearchView must build the header holder
 * before any header update. Tapping the header or comment opens the book's details, and tapping
 * the class name or its image opens the coach book and waits for a result.
 */
package com.elranex.minioa.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.ImageClickSpanInfo;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.b52.BookDetailActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.List;

public class B52ReadSearchBookFragment extends B52ReadFragment {

    /**
     * Book shown in the header; it stays null until searchBook or updateBook, and while it is null
     * a header update returns at once.
     */
    private B52BookListItem mBook;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Read from the "managercoach" argument in iniView and forwarded as the "manager" extra when
     * the coach book is opened.
     */
    private boolean managerCoachEnable = false;

    @Override
    protected void iniView() {
        super.iniView();
        // The list is a fixed result set for one book, so adding, paging and pull-to-refresh are
        // all turned off.
        mAddBtn.setVisibility(View.GONE);
        mStatusLayout.contentListView.setCanLoadMore(false);
        mStatusLayout.contentListView.setCanRefresh(false);

        Bundle bundle=getArguments();
        if( bundle != null ) {
            // Stays false when there are no arguments or the key is absent.
            managerCoachEnable = bundle.getBoolean("managercoach",false);
        }
    }

    protected void showWorkPageGuide() {
    }

    @Override
    protected void autoLoadData() {
        // Instead of loading a list, rebuilds the header and starts the book search; nothing
        // happens until a book has been set.
        updateBookHeaderView();
    }

    @Override
    protected boolean showBookEnable() {return false;}

    @Override
    protected void iniEventBus() {
    }

    @Override
    protected void loadReadingDistribution(int id) {}

    @Override
    protected void iniSearchView() {
        // The loader and options are set here because every header update uses them to load
        // images.
        imageLoader = UIHelper.getImageLoader();
        imageOptions = UIHelper.getDisplayImageOptions(R.drawable.transparent_img);

        // Index 0 places the header before the list in mContainer; updateBook relies on this
        // holder already existing, while searchBook checks for it.
        mHeaderView = View.inflate( getContext(), R.layout.item_b52_booklist_header,null);
        mContainer.addView(mHeaderView,0);
        mHeaderHolder = new BookHolder( mHeaderView );
    }

    BookHolder mHeaderHolder;
    /**
     * Caches the header's child views; classname is bound to R.id.life, and the tag lets the view
     * hand back its holder.
     */
    class BookHolder
    {
        View bookview;
        TextView book;
        TextView author;
        ImageView face;
        ImageView check;
        View emptyimg;
        TextView comment;
        TextView classname;
        ImageView commentimg;

        public BookHolder( View view )
        {
            bookview = view;
            book = (TextView)FuncUtil.findView(bookview,R.id.book);
            author = (TextView)FuncUtil.findView(bookview,R.id.author);
            face = (ImageView) FuncUtil.findView(bookview,R.id.face);
            check = (ImageView) FuncUtil.findView(bookview,R.id.check);
            emptyimg = FuncUtil.findView(bookview,R.id.emptyimg);
            comment = (TextView)FuncUtil.findView(bookview,R.id.comment);
            classname = (TextView)FuncUtil.findView(bookview,R.id.life);
            commentimg = (ImageView) FuncUtil.findView(bookview,R.id.commentimg);
            view.setTag(this);
        }
    }

    private void updateBookHeaderView()
    {
        updateBookHeaderView(true);
    }
    private void updateBookHeaderView(boolean autosearch)
    {
        if(mBook == null)
            return;

        mHeaderHolder.bookview.setOnClickListener( v -> onBookDetail() );

        // Clears the author on the passed item itself, so the author label is always blank here.
        mBook.author = "";
        String countstr = "";
        // For name "Walden" and readcount 3 the text is "Walden(3)", and the gray 12dp spans cover
        // chars 6 to 9; with readcount 0 the suffix is empty and the spans cover nothing.
        countstr = mBook.readcount == 0 ? countstr : "(" + mBook.readcount +")";
        String text = mBook.name + countstr;
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(Color.GRAY), mBook.name.length(), text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(12, true), mBook.name.length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mHeaderHolder.book.setText(sp);
        mHeaderHolder.author.setText(mBook.author);

        // Image tags are swapped for spaces and newlines dropped, so the comment shows as plain
        // text on one line.
        String comment = UIHelper.filterImageTag( mBook.comment," ");
        comment = comment.replaceAll("\n","");
        mHeaderHolder.comment.setText(comment);
        mHeaderHolder.comment.setOnClickListener( v -> onBookDetail() );

        String orgimg = "";
        List<String> images = mBook.getOrgImages();
        // The cover is the first original image, or an empty URL when the book has none.
        if( images.size() > 0 )
        {
            orgimg = images.get(0);
        }
        mHeaderHolder.face.setOnClickListener(v-> {
            // Images are read again at click time; ImageActivity gets the first as the selection
            // and all of them joined by commas.
            List<String> images1 = mBook.getOrgImages();
            if( images1.size() > 0 ) {
                Intent intent = new Intent(getContext(), ImageActivity.class);
                intent.putExtra("select",images1.get(0));
                intent.putExtra("pic", StringUtils.join(",",images1));
                getContext().startActivity(intent);
            }
        });
        imageLoader.displayImage( orgimg, mHeaderHolder.face, imageOptions);

        mHeaderHolder.check.setVisibility(View.GONE);

        String classname = mBook.classname;
        mHeaderHolder.classname.setText(classname);
        // The class label is hidden when the class name is null or empty.
        mHeaderHolder.classname.setVisibility( !StringUtils.IsNullOrEmpty(classname) ? View.VISIBLE : View.GONE);
        mHeaderHolder.classname.setOnClickListener(v->coachBooks());

        String firsturl = "";
        ImageClickSpanInfo spaninfo = FuncUtil.getImageUrlInfo(mBook.classcomment);
        // The class comment's first image URL is shown, and the image view is hidden when there is
        // none.
        if( spaninfo.urls.size() > 0 )
        {
            firsturl = spaninfo.urls.get(0);
        }
        imageLoader.displayImage(firsturl,  mHeaderHolder.commentimg, imageOptions);
        mHeaderHolder.commentimg.setOnClickListener( v-> coachBooks());
        mHeaderHolder.commentimg.setVisibility( (spaninfo.urls.size() > 0) ? View.VISIBLE : View.GONE);

        // updateBook stops here, so the header is redrawn without a new search.
        if( !autosearch) return;

        // Searches by the parent id when it is positive, otherwise by the book's own id, together
        // with its title.
        mStatusLayout.search(mBook.pid > 0 ? mBook.pid : mBook.getID() ,mBook.getTitle());
    }

    private void onBookDetail()
    {
        Intent intent = new Intent(getContext(), BookDetailActivity.class );
        intent.putExtra("book",mBook);
        startActivity(intent);
    }

    private void coachBooks()
    {
        // Opens the coach book for a result with Constants.REQUESTCODE_B52BOOKDETAIL, so the
        // caller can act on what the detail screen returns.
        B52BookListItem book = mBook.getCoach();
        Intent intent = new Intent(getContext(), BookDetailActivity.class);
        intent.putExtra("book",book);
        intent.putExtra("manager",managerCoachEnable);
        startActivityForResult(intent, Constants.REQUESTCODE_B52BOOKDETAIL);
    }

    public void updateBook( B52BookListItem book )
    {
        mBook = book;
        updateBookHeaderView(false);
    }

    public void searchBook(B52BookListItem book )
    {
        // The book is stored even before the view exists, so the later autoLoadData can still show
        // and search it.
        mBook = book;
        if( mHeaderHolder == null )
            return;

        updateBookHeaderView();
    }
}
