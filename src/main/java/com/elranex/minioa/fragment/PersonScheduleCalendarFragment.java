/*
 * Shows a person's schedule one month per page on a vertical pager, with a header note list and a
 * footer note list under each month's grid. Each page's header and footer TextView keeps the
 * MonthRecordItem list it displays in its tag. Click handlers read that list and pass it, with the
 * first day of the page's month, to listeners set by the owning fragment. newInstance packs the
 * current user's uid and the "person/period" endpoint into the arguments. Paging by one step moves
 * the shared calendar by one month.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.minioa.adapter.VPagerAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.MonthNote;
import com.elranex.minioa.entity.person.MonthRecordItem;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersonScheduleCalendarFragment extends BaseCalendarFragment {

    /**
     * One month page. setMonthNote writes the shown notes into the TextView tags, and the header
     * and footer click handlers read them back, so a click always reports what the page last
     * displayed.
     */
    protected class MyViewPageItem extends BaseCalendarFragment.ViewPageItem {
        public MyViewPageItem(Context context) {
            super(context);
        }

        public MyViewPageItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyViewPageItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        protected TextView mMonthNoteTV;
        int maxRow = 7;

        /**
         * Returned through getNoCurrentMonthCliclListener. It reports the first day of this page's
         * month, e.g. a page whose calendar is on the 15th reports the 1st of the same month.
         */
        private View.OnClickListener onMothClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myOnMonthClickListener != null) {
                    // Cloned so that setting the day does not move thisCurentCal, which the page
                    // still uses for its own month.
                    Calendar calendar = (Calendar) thisCurentCal.clone();
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    myOnMonthClickListener.onMonthClick(calendar.getTime());
                }
            }
        };

        @Override
        protected View.OnClickListener getNoCurrentMonthCliclListener() {
            return onMothClickListener;
        }

        @Override
        protected void iniView() {
            super.iniView();

            // Seeded with an empty list so a click before any data arrives passes an empty list
            // rather than null. The owner reads an empty list as a request to add a note.
            mHeaderTextView.setTag(new ArrayList<MonthRecordItem>());
            mHeaderView.setOnClickListener(view -> {
                if (myOnMonthQPClickListener != null) {
                    Calendar calendar = (Calendar) thisCurentCal.clone();
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    ArrayList<MonthRecordItem> list = (ArrayList<MonthRecordItem>) mHeaderTextView.getTag();
                    myOnMonthQPClickListener.onMonthQPClick(calendar.getTime(), list);
                }
            });

            mFooterTextView.setTag(new ArrayList<MonthRecordItem>());
            mFooterView.setOnClickListener(view -> {
                if (myOnMonthCGClickListener != null) {
                    Calendar calendar = (Calendar) thisCurentCal.clone();
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    ArrayList<MonthRecordItem> list = (ArrayList<MonthRecordItem>) mFooterTextView.getTag();
                    myOnMonthCGClickListener.onMonthCGClick(calendar.getTime(), list);
                }
            });
        }


        @Override
        protected void resetLayout() {
            mHeaderTextView.setText("");
            mFooterTextView.setText("");

            // Fresh lists replace the previous month's items, so a reused page never reports notes
            // from the month it showed before.
            mHeaderTextView.setTag(new ArrayList<MonthRecordItem>());
            mFooterTextView.setTag(new ArrayList<MonthRecordItem>());
            super.resetLayout();

            // Calendar.MONTH is zero-based, so one is added on both sides to compare plain 1-12
            // months.
            int calendarYear = thisCurentCal.get(Calendar.YEAR);
            int calendarMonth = thisCurentCal.get(Calendar.MONTH) + 1;

            Calendar tempCal = Calendar.getInstance();
            int currentYear = tempCal.get(Calendar.YEAR);
            int currentMonth = tempCal.get(Calendar.MONTH) + 1;

            // Results can only be added for the current or past months
            if (calendarYear > currentYear || (calendarYear == currentYear && calendarMonth > currentMonth)) {
                // INVISIBLE rather than GONE keeps the footer's space, so the page layout does not
                // shift for future months, e.g. month 5 of this year while now is month 4.
                mFooterView.setVisibility(View.INVISIBLE);
            } else {
                mFooterView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void setDataToView() {
            super.setDataToView();

            // The category numbers, 2 for the header and 1 for the footer, go into each
            // MonthRecordItem. PersonScheduleFragment uses them to pick the title suffix and hint
            // text.
            setMonthNote(mHeaderTextView, monthModel.monthnote, "点击添加期盼", 2);
            setMonthNote(mFooterTextView, monthModel.monthnote2, "点击添加成果", 1);
        }

        /**
         * Keeps only notes with non-empty content whose sdate falls in getCurrentMonth(),
         * appending each in grey followed by a newline. Only the month number is compared, not the
         * year. With no kept notes, the hint string is shown, vertically centred. Otherwise the
         * text is top-left aligned. The tag is always replaced with the kept items.
         */
        private void setMonthNote(TextView textView, List<MonthNote> notes, String nullHintStr, int category) {
            SpannableStringBuilder sBuilder = new SpannableStringBuilder();
            ArrayList<MonthRecordItem> listItems = new ArrayList<>();
            for (MonthNote note : notes) {
                Date date = DateUtil.parse(note.sdate);
                int tVmonth = getCurrentMonth();
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTime(date);
                String content = note.content;
                if (!StringUtils.IsNullOrEmpty(content) && tVmonth == tempCal.get(Calendar.MONTH) + 1) {
                    content += "\n";
                    sBuilder.append(UIHelper.handleSpan(getContext(), content, Color.GRAY, "").span);

                    MonthRecordItem item = note.toMonthRecordItem(category);
                    listItems.add(item);
                }
            }
            textView.setText(!sBuilder.toString().isEmpty() ? sBuilder : nullHintStr);
            textView.setTag(listItems);
            textView.setGravity(sBuilder.toString().isEmpty() ? Gravity.CENTER_VERTICAL : (Gravity.TOP | Gravity.LEFT));
        }
    }

    /**
     * Page count comes from mTotalPage and page views come from instantiateItemView. destroyItem
     * does nothing, so no view is removed from the container here.
     */
    protected class PersonPagerAdapter extends VPagerAdapter {

        @Override
        public int getCount() {
            return mTotalPage;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiateItemView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, matching the object instantiateItem returned for that position.
            return view == object;
        }

    }

    private PersonPagerAdapter mPersonPagerAdapter;
    private VerticalViewPager myViewPager;

    /**
     * Reads the logged-in user's uid once and sends it both as the uid argument and as the "uid"
     * request parameter.
     */
    public static PersonScheduleCalendarFragment newInstance(Calendar calendar) {

        int uid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        PersonScheduleCalendarFragment fragment = new PersonScheduleCalendarFragment();
        Bundle bundle = fragment.bundleData(uid, "person/period", calendar, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface OnMonthQPClickListener {
        void onMonthQPClick(Date month, ArrayList<MonthRecordItem> items);
    }

    public interface OnMonthCGClickListener {
        void onMonthCGClick(Date month, ArrayList<MonthRecordItem> items);
    }

    public interface OnMonthClickListener {
        void onMonthClick(Date month);
    }

    private OnMonthQPClickListener myOnMonthQPClickListener;
    private OnMonthCGClickListener myOnMonthCGClickListener;
    private OnMonthClickListener myOnMonthClickListener;


    public PersonScheduleCalendarFragment() {
        // Base-class settings are assigned in the constructor, so they are in place before any
        // lifecycle method of the base runs.
        MAX_PER_CHILD_VIEW_COUNT = 3;

        mStartDateKey = "startdate";
        mendDateKey = "enddate";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so it overrides whatever the base's onCreate assigns.
        isHighlightCurrentMonth = true;
    }

    @Override
    protected void setItemViewBG(View item) {
        item.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void initData() {
        mPersonPagerAdapter = new PersonPagerAdapter();
        super.initData();
    }

    @Override
    protected void iniPageItem() {
        // Three page items are created once and reused as the pager moves between months.
        mViewPageItemList.add(new MyViewPageItem(getActivity()));
        mViewPageItemList.add(new MyViewPageItem(getActivity()));
        mViewPageItemList.add(new MyViewPageItem(getActivity()));
    }

    /**
     * Derives direction only by comparing the new position with currentPage. The calendar
     * therefore moves by exactly one month per selection, e.g. currentPage 5 to position 4 moves
     * back one month.
     */
    protected class OnPageChangeListener implements VerticalViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position < currentPage) {
                calendar.add(Calendar.MONTH, -1);
            }
            if (position > currentPage) {
                calendar.add(Calendar.MONTH, 1);
            }
            onCalendarChanged(position, calendar);
            // Updated last, so the comparisons above use the previous page.
            currentPage = position;
        }
    }

    /**
     * Until a listener is set, the header click does nothing.
     */
    public void setOnMonthQPClickListener(OnMonthQPClickListener l) {
        myOnMonthQPClickListener = l;
    }

    public void setOnMonthCGClickListener(OnMonthCGClickListener l) {
        myOnMonthCGClickListener = l;
    }

    public void setOnMonthClickListener(OnMonthClickListener l) {
        this.myOnMonthClickListener = l;
    }
}
