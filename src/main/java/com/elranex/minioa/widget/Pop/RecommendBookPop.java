/*
 * An edit dialog for a book recommendation built on MultifunDialog. It holds a follow/free filter
 * radio group, a cover image, a comment field and a six-cell grid of life-wheel categories that
 * works as a single choice. Tapping the cover area starts PhotosWallActivity for one image with
 * Constants.REQUESTCODE_FOR_IMAGES. The result goes to the hosting Activity, and setImage is where
 * a chosen URL is stored and displayed here. The grid's checked state comes entirely from
 * mLifeWheelType, which item taps and setLifeWheel change and which getLifeWheel reads back.
 */
package com.elranex.minioa.widget.Pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.ui.PhotosWallActivity;
import com.elranex.minioa.util.FuncUtil;

public class RecommendBookPop extends MultifunDialog {
    public RecommendBookPop(Context context) {
        super(context);
    }

    public RecommendBookPop(Context context, int theme) {
        super(context, theme);
    }

    public RecommendBookPop(Context context, int theme,int resoureid) {
        super(context, theme,resoureid);
    }

    protected RadioGroup mRadioGroup;
    private View mBookFaceView;
    private ImageView mBookFaveIV;
    private EditText mBookComment;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    static public RecommendBookPop getInstance(Context context) {
        // The factory pairs the dialog2 theme with the book-list edit layout; the plain
        // constructors leave those choices to the caller.
        return new RecommendBookPop(context, R.style.dialog2,R.layout.view_edittext_dialog_editbooklist);
    }

    @Override
    protected void iniView() {
        super.iniView();
        mRadioGroup = FuncUtil.findView(mMainView, R.id.filter);
        mBookFaceView = FuncUtil.findView(mMainView, R.id.bookfacebtn);
        mBookFaveIV = FuncUtil.findView(mMainView, R.id.bookface);
        mBookComment = FuncUtil.findView(mMainView, R.id.bookcomment);
        imageLoader = UIHelper.getImageLoader();
        imageOptions = UIHelper.getDisplayImageOptions(R.drawable.transparent_img);

        mBookFaceView.setOnClickListener(v -> {
            Intent i = new Intent(mContext, PhotosWallActivity.class);

            i.putExtra("maxCount",1);
            ((Activity)mContext).startActivityForResult(i, Constants.REQUESTCODE_FOR_IMAGES);
        });
        mGridView = FuncUtil.findView(mMainView, R.id.gridview);
        mMyAdadpter = new MyAdadpter();
        mGridView.setAdapter(mMyAdadpter);
        // A tap on the selected cell clears the selection to 0, and a tap on any other cell
        // selects it. For example, with Health selected, tapping Health gives 0 and tapping
        // Culture gives Culture's value. notifyDataSetChanged redraws every cell so only the
        // matching one shows as checked.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonWheelTypeEnum personWheelTypeEnum = mMyAdadpter.getItem(position);
                if (personWheelTypeEnum.GetValue()==mLifeWheelType){
                    mLifeWheelType=0;
                }else{
                    mLifeWheelType=personWheelTypeEnum.GetValue();
                }
                mMyAdadpter.notifyDataSetChanged();
            }
        });
    }


    public void setFileterType(int filtertype){
        // Any value other than BOOK_TYPE_FOLLOW, including unknown ones, checks the free button.
        if (filtertype== Category.BOOK_TYPE_FOLLOW){
            mRadioGroup.check(R.id.follow);
        }else {
            mRadioGroup.check(R.id.free);
        }
    }

    public int getFilterType(){
        // If neither button is checked, the free type is returned.
        if (mRadioGroup.getCheckedRadioButtonId()==R.id.follow){
            return Category.BOOK_TYPE_FOLLOW;
        }else{
            return Category.BOOK_TYPE_FREE;
        }

    }
    /**
     * Holds the last URL passed to setImage, or "" until then, regardless of whether the image
     * load succeeded.
     */
    private String mBookFaveStr="";

    public void setImage(String url){
        mBookFaveStr=url;
        imageLoader.displayImage(url,mBookFaveIV,imageOptions);
    }

    public String getImage(){
        return mBookFaveStr;
    }

    /**
     * Starts at 0, so no cell is checked at first unless some enum value is 0.
     */
    private int mLifeWheelType;
    private GridView mGridView;
    private MyAdadpter mMyAdadpter;
    /**
     * Serves a fixed list of six life-wheel categories; positions 0 to 5 map to the cases in
     * getItem.
     */
    class MyAdadpter extends BaseAdapter {

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public PersonWheelTypeEnum getItem(int position) {
            switch (position){
                case 0:
                    return PersonWheelTypeEnum.Health;
                case 1:
                    return PersonWheelTypeEnum.Culture;
                case 2:
                    return PersonWheelTypeEnum.Education;
                case 3:
                    return PersonWheelTypeEnum.Spirit;
                case 4:
                    return PersonWheelTypeEnum.Career;
                case 5:
                    return PersonWheelTypeEnum.Family;
                // Out-of-range positions fall back to Health instead of failing.
                default:
                    return PersonWheelTypeEnum.Health;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled views carry their Holder as a tag, which the Holder constructor sets, so
            // lookups happen only when a cell is first inflated.
            if(convertView==null){
                convertView = View.inflate(mContext, R.layout.item_edit_book_wheel, null);
                holder=new Holder(convertView);
            }else {
                holder=(Holder) convertView.getTag();
            }

            PersonWheelTypeEnum item = getItem(position);
            holder.check.setText(item.getName());
            // The checked state is recomputed from mLifeWheelType on every bind, so a recycled
            // CheckBox never keeps a stale state.
            holder.check.setChecked(mLifeWheelType==item.GetValue());
            return convertView;
        }
    }

    class Holder{
        public CheckBox check;


        public Holder(View convertView) {
            check = FuncUtil.findView(convertView, R.id.check);
            convertView.setTag(this);
        }
    }

    /**
     * This uses the adapter created in iniView, so it must be called after iniView has run.
     */
    public void setLifeWheel(int wheel){
        mLifeWheelType=wheel;
        mMyAdadpter.notifyDataSetChanged();
    }
    public int getLifeWheel(){
        return mLifeWheelType;
    }

    public void setBookComment(String bookcomment){
        mBookComment.setText(bookcomment);

    }
    public String getBookComment(){
        return mBookComment.getText().toString();
    }
}
