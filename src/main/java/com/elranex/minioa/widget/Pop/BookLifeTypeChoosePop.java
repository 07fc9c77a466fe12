/*
 * Drop-down grid for choosing one of six life categories as a search filter. iniView, called from
 * the base constructor, attaches an adapter that maps fixed positions to PersonWheelTypeEnum
 * values and highlights the one matching mLifeWheelType. Tapping a row toggles the selection,
 * redraws the grid, reports the new value to the OnSearchListener and hides the pop.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.util.FuncUtil;

public class BookLifeTypeChoosePop extends BaseDownPop {

    private GridView mGridView;

    /**
     * Holds the chosen category's value, or 0 when nothing is chosen. It has no initializer, so it
     * starts at 0.
     */
    private int mLifeWheelType;

    private OnSearchListener mOnSearchListener;

    public void setOnSearchListener(OnSearchListener pOnSearchListener) {
        mOnSearchListener = pOnSearchListener;
    }

    public int getLifeWheelType() {
        return mLifeWheelType;
    }

    public void setLifeWheelType(int pLifeWheelType) {
        // Does not redraw the grid; the new value is picked up when rows are next bound.
        mLifeWheelType = pLifeWheelType;
    }

    public BookLifeTypeChoosePop(Context pContext) {
        super(pContext);

    }

    @Override
    protected View getContentView() {
        return View.inflate(getContext(), R.layout.view_booklifetypechoose,null);
    }

    @Override
    protected void iniView() {
        super.iniView();
        mGridView = findViewById(R.id.gridview);

        mMyLifeAdadpter = new MyLifeAdadpter();
        mGridView.setAdapter(mMyLifeAdadpter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonWheelTypeEnum personWhell = mMyLifeAdadpter.getItem(position);
                if(personWhell.GetValue() == mLifeWheelType){
                    // Tapping the current choice clears it: if Culture is selected and tapped
                    // again, the value becomes 0 and onSearch(0) is sent.
                    mLifeWheelType = 0;
                }else{
                    mLifeWheelType = personWhell.GetValue();
                }

                mMyLifeAdadpter.notifyDataSetChanged();
                if(mOnSearchListener!=null)
                    mOnSearchListener.onSearch(mLifeWheelType);

                hide();
            }
        });
    }

    /**
     * Assigned inside iniView while the base constructor runs. A field initializer here would run
     * afterwards and overwrite it.
     */
    private MyLifeAdadpter mMyLifeAdadpter;
    class MyLifeAdadpter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed at six, matching the positions that getItem handles.
            return 6;
        }

        @Override
        public PersonWheelTypeEnum getItem(int position) {
            switch (position){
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
                default:
                    // Position 0 falls through to Health, as would any position above 5.
                    return PersonWheelTypeEnum.Health;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LifeHolder holder;
            if(convertView == null){
                convertView = View.inflate(getContext(), R.layout.item_tabtag_personwheel,null);
                holder = new LifeHolder(convertView);
            }else{
                holder = (LifeHolder)convertView.getTag();
            }
            PersonWheelTypeEnum data = getItem(position);
            holder.check.setText(data.getName());
            holder.check.setBackgroundResource(
                    mLifeWheelType == data.GetValue() ? R.drawable.item_tabtag_bg_checked : R.drawable.item_tabtag_bg_uncheck_1);
            holder.check.setTextColor(
                    Color.parseColor(mLifeWheelType == data.GetValue() ? "#FFFFFF" : "#666666"));
            return convertView;
        }
    }

    class LifeHolder{

        public TextView check;

        public LifeHolder(View v) {
            check = FuncUtil.findView(v, R.id.title);
            v.setTag(this);
        }
    }


    public static interface OnSearchListener{
        void onSearch(int type);
    }

}
