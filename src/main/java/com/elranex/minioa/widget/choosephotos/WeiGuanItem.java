/*
 * Shows one selectable list row, a radio button, an image and a memo text, inflated into this
 * RelativeLayout. A tap on the row and any change of the radio button both go to one
 * CheckedChangeListener, tagged with the position set through setPosition.
 */
package com.elranex.minioa.widget.choosephotos;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elranex.minioa.R;

public class WeiGuanItem extends RelativeLayout {

    private Context mContext;

    private RadioButton mChooseRB = null;
    private ImageView mWeiGuanIV = null;
    private TextView mMemoTV = null;
    /**
     * Changes only through setChecked; user taps on the radio button reach the listener but leave
     * this field unchanged.
     */
    private boolean mChecked = false;
    private int mPosition = 0;

    /**
     * Both handlers call this without a null check, so it must be set before any click or check
     * change.
     */
    CheckedChangeListener iMyCheckedChange = null;

    public WeiGuanItem(Context context) {
        this(context, null);
    }

    public WeiGuanItem(Context context, AttributeSet atts) {
        this(context, atts, 0);
    }

    public WeiGuanItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.item_rokh_weiguan_list, this);

        mChooseRB = (RadioButton) findViewById(R.id.rokh_gallery_checkbox);
        mWeiGuanIV = (ImageView) findViewById(R.id.rokh_gallery_view);
        mMemoTV = (TextView) findViewById(R.id.rokh_gallery_memo);
        mChooseRB.setOnCheckedChangeListener(new CheckedChange());
        setOnClickListener(new ClickItem());


    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        iMyCheckedChange = listener;
    }

    /**
     * Changing the radio button here fires CheckedChange too, so the listener also hears
     * programmatic changes.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        mChooseRB.setChecked(mChecked);
    }

    public boolean getChecked() {
        return mChecked;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;
        mWeiGuanIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mWeiGuanIV.setPadding(1, 1, 1, 1);
        // Sizes the view to 2.5 times the bitmap, truncated, e.g. 41x30 gives 102x75; the new
        // params carry no layout rules.
        mWeiGuanIV.setLayoutParams(new LayoutParams((int) (bitmap.getWidth() * 2.5), (int) (bitmap.getHeight() * 2.5)));
        mWeiGuanIV.setImageBitmap(bitmap);
    }

    public void setMemo(String memo) {
        mMemoTV.setText(memo);
    }

    public void setPosition(int pos) {
        mPosition = pos;
    }

    public int getPosition() {
        return mPosition;
    }

    private class ClickItem implements OnClickListener {
        @Override
        public void onClick(View view) {
            // A row click always reports true, whatever the radio button shows.
            iMyCheckedChange.onCheckedChange(mPosition, true);
        }
    }

    private class CheckedChange implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            iMyCheckedChange.onCheckedChange(mPosition, isChecked);
        }

    }

    public interface CheckedChangeListener {
        void onCheckedChange(int position, boolean isChecked);
    }

}
