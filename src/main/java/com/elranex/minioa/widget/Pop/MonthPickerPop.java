/*
 * Shows a grid of the nine most recent months and reports the month the user taps. iniView builds
 * the list of month-start dates once, makes the confirm button only close the dialog, and attaches
 * an adapter that labels each grid cell from that list. Tapping a cell stores its date in
 * mCheckDate, redraws the grid so the highlight moves, passes the date to mOnConfirmListener and
 * closes. setCheckDate can preset the highlighted month before the grid is drawn.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MonthPickerPop extends BaseDialog{

    private View mBtn;


    /**
     * Month currently highlighted. A null value highlights nothing, because getContent turns it
     * into an empty label that no cell has.
     */
    private Date mCheckDate;
    /**
     * Filled in iniView: index 0 is the current month and index 8 is eight months earlier.
     */
    private ArrayList<Date> mDateList;
    private CustomGridViewExpandAll mGridView;
    private MyAdapter mMyAdapter;

    public MonthPickerPop(Context context) {
        super(context);
    }


    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.view_monthpicker,null);
    }
    public void setCheckDate(Date date){
        mCheckDate = date;
    }
    @Override
    protected void iniView() {
        super.iniView();
        mDateList = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Setting the day to 1 before stepping back keeps every stored date on the first of its
        // month, whatever today's day is.
        c.set(Calendar.DAY_OF_MONTH,1);
        for(int i=0;i<9;i++){
            mDateList.add(c.getTime());
            c.add(Calendar.MONTH,-1);
        }

        // This button only closes the dialog; a month is reported only when a cell is tapped.
        mBtn = FuncUtil.findView(mContent,R.id.confirm_button);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mGridView = (CustomGridViewExpandAll) FuncUtil.findView(mContent,R.id.gridview);
        mMyAdapter = new MyAdapter();
        mGridView.setAdapter(mMyAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDateList directly because the adapter draws its cells in list
                // order.
                mCheckDate = mDateList.get(position);
                mMyAdapter.notifyDataSetChanged();
                mOnConfirmListener.onConfirm(mCheckDate);
                hide();
            }
        });
    }
    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Fixed count that matches the nine entries iniView adds to mDateList; changing one of
            // them means changing the other.
            return 9;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        private class Holder
        {
            TextView name;
            ImageView check;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            Holder h;
            // A new cell stores its Holder under tag_1 and a recycled cell reads it back, so the
            // TextView lookup runs only once per inflated cell.
            if(convertView ==null)
            {
                h  = new Holder();
                v = View.inflate(mContext, R.layout.item_monthpicker,null);
                h.name = (TextView) v.findViewById(R.id.date);
                v.setTag(R.id.tag_1,h);
            }
            else
            {
                v = convertView;
                h = (Holder) v.getTag(R.id.tag_1);
            }

            String s = getContent(mDateList.get(position));
            h.name.setText(s);

            // The highlight compares labels, not Date objects, so any check date inside a listed
            // month selects that month's cell.
            boolean checked = s.equals(getContent(mCheckDate));

            h.name.setBackgroundResource(checked?R.drawable.boder_jishi_check:R.drawable.boder_jishi_uncheck);
            h.name.setTextColor(Color.parseColor(checked?"#F74949":"#353535"));
            return v;
        }

        /**
         * Builds the month label "MM月", with the prefix "去年" when the date is not in the current
         * calendar year, and returns "" for null. For example, when the current month is March,
         * March back to January get the plain label and December back to July get the prefix.
         */
        private String getContent(Date d)
        {
            if(d==null)
                return "";
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int year = c.get(Calendar.YEAR);
            c.setTime(new Date());
            if(c.get(Calendar.YEAR)==year)
            {
                return DateUtil.formatDate("MM月",d);
            }
            return "去年"+DateUtil.formatDate("MM月",d);
        }

    }

}
