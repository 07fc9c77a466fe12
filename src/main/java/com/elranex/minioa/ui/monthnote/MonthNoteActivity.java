/*
 * Shows a scrolling timeline of monthly notes, from eleven months before the current month to
 * twelve months after it. iniView computes the range and loadData fetches saved notes of type 4
 * from the server. It then builds one entry per month, filling gaps with placeholder notes that
 * carry distinct negative ids. Tapping a row opens EditMonthNoteActivity with that note, and the
 * result is merged back into mMonthNoteList by matching ids. The adapter alternates two row
 * layouts and shows the year label only where the year changes, and finish reports RESULT_OK once
 * any note was saved.
 */
package com.elranex.minioa.ui.monthnote;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.MonthNote;
import com.elranex.minioa.entity.MonthNoteData;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthNoteActivity extends BaseActivity2 {

  protected CustomListView mListView;
  protected View mLoading;// 视图加载
  protected List<MonthNote> mMonthNoteList;
  protected MontnNoteAdapter mMontnNoteAdapter;
  private int mCurrentYear = 0;
  /**
   * Decremented for each generated month, so every placeholder gets a distinct id below zero,
   * which EditMonthNoteActivity treats as not yet saved.
   */
  protected int mCurrentCID = -1;
  /**
   * First day of the month from the "date" extra, or of today, in short-date form; loadData
   * compares it with each generated month's string to choose the row to scroll to.
   */
  private String mIniSelectionDate = "";
  /**
   * True while none of the loaded notes has content; the adapter then shows an add hint in the
   * current month's empty row.
   */
  private boolean addNoteTipVisible = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_month_note);
    iniView();
  }

  private void iniView() {
    setTitleText("每月有期盼");

    mMonthNoteList = new ArrayList<>();
    mListView = (CustomListView) findView(R.id.listview);
    mLoading = findView(R.id.loading);

    mListView.setOnItemClickListener(mOnItemClickListener);

    mMontnNoteAdapter = new MontnNoteAdapter();
    mListView.setAdapter(mMontnNoteAdapter);

    mCurrentYear = DateUtil.getYear(new Date());

    Date d = (Date) getIntent().getSerializableExtra("date");
    if (d == null) {
      d = new Date();
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(d);
    calendar.set(Calendar.DATE, 1);// 定位到每月初
    mIniSelectionDate = DateUtil.toShortDateString(calendar.getTime());

    // 默认取前11个月到后12个月
    calendar.setTime(new Date());
    calendar.set(Calendar.DATE, 1);// 定位到每月初
    // Example: when the current month is March, start is the first of April a year earlier and end
    // is the first of March a year later, giving 24 months.
    calendar.add(Calendar.MONTH, -11);

    Date start = calendar.getTime();

    calendar.setTime(new Date());
    calendar.set(Calendar.DATE, 1);// 定位到每月初
    calendar.add(Calendar.MONTH, 12);

    Date end = calendar.getTime();

    loadData(start, end);
  }

  /**
   * 填写每月有期盼
   */
  private void onNoteClick(int position) {
    MonthNote note = mMontnNoteAdapter.getItem(position);

    // Parses the stored short date string so the editor title can show the year and month.
    Date noteDate = DateUtil.formatShortDate(note.eventdate);
    String title = DateUtil.formatDate("yyyy年MM月", noteDate);

    Intent i = new Intent(this, EditMonthNoteActivity.class);

    PostTransmitModel m = new PostTransmitModel();
    m.isUsePhotoBtn = false;
    m.isUseAtBtn = false;
    m.isUseTitleBtn = false;
    m.isUseMoreBtn = false;
    m.maxLength = 3000;
    m.titleTypeName = title + "-期盼";
    // Placeholders carry ids of zero or below, so only notes already saved on the server open in
    // edit mode.
    m.isEdit = (note.id > 0);
    m.contentHintText = "";
    m.content = note.content;
    i.putExtra("PostTransmitModel", m);

    i.putExtra("note", note);
    // The edited note comes back in onActivityResult under this request code.
    startActivityForResult(i, Constants.REQUEST_CODE_EDITMONTHNOTE);
  }

  private void loadData(final Date start, final Date end) {
    new OAHttpTaskPool() {

      // Built on the worker thread and only swapped into mMonthNoteList in onPostExecute, so the
      // adapter never sees a half-built list.
      List<MonthNote> listEmpty = new ArrayList<>();
      List<MonthNote> list = new ArrayList<>();
      // Starts true and is cleared as soon as any server note for a listed month has content.
      boolean tipVisible = true;

      @Override
      public OAHttpTaskParam run() {

        Calendar c = Calendar.getInstance();
        c.setTime(start);
        c.set(Calendar.DATE, 1);// 定位到每月初

        Date s = c.getTime();
        c.setTime(end);
        c.set(Calendar.DATE, 1);// 定位到每月初
        Date e = c.getTime();

        RequestParams params = new RequestParams();
        params.add("startdate", DateUtil.toShortDateString(s));
        params.add("enddate", DateUtil.toShortDateString(e));
        params.add("type", 4);
        MonthNoteData resp = MiniOAAPI.startRequest("person/getoriginalschedule", params, MonthNoteData.class);
        if (resp == null) {
          return OAHttpTaskParam.CreateErrorParam("网络错误");
        } else {
          if (resp.isSuc()) {
            // The reference point is the first day of the current month at midnight; every
            // generated month is classed against it as past, current or future.
            c.setTime(new Date());
            // Clears the time of day so only the month decides the comparison.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.DATE, 1);// 定位到每月初

            Date nowD = c.getTime();

            int currentIndex = 0;
            // Walks forward one month per pass from the start month; with the time cleared, each
            // cd is a month start at midnight.
            c.setTime(s);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.DATE, 1);// 定位到每月初

            boolean preHasContent = false;

            while (true) {
              Date cd = c.getTime();
              // Date.compareTo returns 1 only once cd is after e, so the end month itself is still
              // included. If no requested month was matched, the list scrolls to the current month
              // instead.
              if (cd.compareTo(e) == 1) {
                if (mIniSelection == -1) {
                  mIniSelection = currentIndex;
                }
                break;
              }
              String shortDate = DateUtil.toShortDateString(cd);
              MonthNote n = new MonthNote();
              n.id = mCurrentCID--;
              n.content = "";
              n.eventdate = shortDate;

              // Server notes are matched by year and month only, so a saved note on any day of a
              // month replaces that month's placeholder.
              int index = indexOf(resp.list, n);

              if (index > -1) {
                n = resp.list.get(index);
                if (!StringUtils.IsNullOrEmpty(n.content))
                  tipVisible = false;
              }

              boolean bAdd = true;
              int compare = cd.compareTo(nowD);
              // Past months with no content are dropped until the first past month that has
              // content; after that, empty past months are kept. Example with April as the current
              // month: an empty January is dropped, February with content is kept, and an empty
              // March is kept. The current and future months are always added.
              if (compare == -1) {
                if (StringUtils.IsNullOrEmpty(n.content)) {
                  // 第一个有内容的月份之前的空月份不显示
                  if (!preHasContent) {
                    bAdd = false;
                  }
                } else {
                  preHasContent = true;
                }
              }
              if (bAdd) {
                listEmpty.add(n);
              }
              if (compare == 0) {// 到了当前月份
                // Index of the current month in the built list, used as the fallback scroll
                // position.
                currentIndex = listEmpty.size() - 1;
              }

              // The bAdd check ignores a requested month that was dropped as empty, so the
              // fallback to the current month applies.
              if (mIniSelectionDate.equals(shortDate) && bAdd) {
                mIniSelection = listEmpty.size() - 1;
              }
              c.add(Calendar.MONTH, 1);
            }
          } else {
            return OAHttpTaskParam.CreateErrorParam(resp.error);
          }
        }

        return new OAHttpTaskParam();
      }

      // Returns the first entry whose event date falls in the same year and month as m, or -1 if
      // none; each call scans the whole server list.
      private int indexOf(List<MonthNote> list, MonthNote m) {
        String ds = DateUtil.formatDate("yyyy-MM",
            DateUtil.formatShortDate(m.eventdate));
        for (int i = 0; i < list.size(); i++) {
          if (ds.equals(DateUtil.formatDate("yyyy-MM",
              DateUtil.formatShortDate(list.get(i).eventdate)))) {
            return i;
          }
        }
        return -1;
      }

      @Override
      protected void onPreExecute() {
        mLoading.setVisibility(View.VISIBLE);
      }

      @Override
      protected void onPostExecute(Object obj) {
        mLoading.setVisibility(View.GONE);

        OAHttpTaskParam task = (OAHttpTaskParam) obj;
        if (task.code == OnOAHttpTaskListener.STATE_ERROR) {
          UIHelper.ToastMessage(MonthNoteActivity.this, task.error);
        } else {
          mMonthNoteList = listEmpty;
          addNoteTipVisible = tipVisible;
          mMontnNoteAdapter.notifyDataSetChanged();
          // Header views come before the data rows, so the data index is shifted by the header
          // count.
          mListView.setSelection(mIniSelection + mListView.getHeaderViewsCount());
        }
      }

    }.execPool();
  }

  /**
   * Assigned during loadData's background run and read in onPostExecute; -1 means no row has been
   * chosen yet.
   */
  private int mIniSelection = -1;
  /**
   * Set after any successful edit so that finish reports a change to the caller.
   */
  private boolean isChange = false;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != RESULT_OK)
      return;
    switch (requestCode) {
      case Constants.REQUEST_CODE_EDITMONTHNOTE:
        // Returned by EditMonthNoteActivity together with "id", the note's id before saving.
        MonthNote tmp = (MonthNote) data.getSerializableExtra("note");
        if (tmp == null)
          return;
        // The row in mMonthNoteList still holds the old id, possibly a negative placeholder, so
        // the returned note is given that id for indexOf to match the row. The row then takes the
        // server id (oldId here), so later edits update instead of inserting.
        int id = data.getIntExtra("id", tmp.id);
        int oldId = tmp.id;
        tmp.id = id;
        int index = mMonthNoteList.indexOf(tmp);
        if (index != -1) {
          if (!StringUtils.IsNullOrEmpty(tmp.content))
            addNoteTipVisible = false;
          mMonthNoteList.get(index).content = tmp.content;
          mMonthNoteList.get(index).id = oldId;
          mMontnNoteAdapter.notifyDataSetChanged();
        }
        // Set even when no row matched, because the server save itself succeeded.
        isChange = true;
        break;
    }
  }

  @Override
  public void finish() {
    // Setting the result just before super.finish makes it apply to back navigation and to any
    // other finish call.
    if (isChange) {
      setResult(RESULT_OK);
    }
    super.finish();
  }

  private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      // Clicks on header rows give a negative data position and are ignored.
      int clickPosition = position - mListView.getHeaderViewsCount();
      if (clickPosition < 0)
        return;
      onNoteClick(clickPosition);
    }
  };

  protected class MontnNoteAdapter extends BaseAdapter {

    private int TYPE_LEFT = 0;
    private int TYPE_RIGHT = 1;

    @Override
    public int getItemViewType(int position) {
      // Even rows use the left layout and odd rows the right one. With two view types, a recycled
      // view always comes from a row with the same layout.
      return position % 2;
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public int getCount() {
      return mMonthNoteList.size();
    }

    @Override
    public MonthNote getItem(int position) {
      return mMonthNoteList.get(position);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      MonthNoteHolder holder = null;
      if (convertView == null) {
        int itemUIId = R.layout.view_monthnote_left;
        if (getItemViewType(position) == TYPE_LEFT) {
          itemUIId = R.layout.view_monthnote_left;
        } else {
          itemUIId = R.layout.view_monthnote_right;
        }
        convertView = View.inflate(MonthNoteActivity.this, itemUIId, null);
        holder = new MonthNoteHolder(convertView);
      } else {
        holder = (MonthNoteHolder) convertView.getTag();
      }
      // 根据position得到对应的数据
      MonthNote info = getItem(position);

      // True when the note falls in the current calendar month. That row's month label is drawn in
      // the accent color, and it is the only row that can show the add hint.
      boolean today = DateUtil.formatDate("yyyy-MM", DateUtil.formatShortDate(info.eventdate))
              .equals(DateUtil.formatDate("yyyy-MM", new Date()));

      String monthColor = "#EC7273";
      if (!today) {
        monthColor = "#7a7a7a";
      }
      holder.month.setTextColor(Color.parseColor(monthColor));

      holder.month.setText(getMonth(position));
      holder.year.setText(getYear(position));
      holder.year.setVisibility(getYearVisible(position));
      // Empty notes show a blank run of spaces unless the add hint applies.
      String hintText = "     ";
      String color = "#3F3F3F";
      if (addNoteTipVisible && today) {
        hintText = "点击添加";
        color = "#A9A9A9";
      }
      String showContent = StringUtils.IsNullOrEmpty(info.content) ? hintText
              : info.content;
      holder.content.setTextColor(Color.parseColor(color));
      UIHelper.addTextSpan(holder.content, MonthNoteActivity.this,
          showContent);

      return convertView;
    }

    /**
     * Rows in the year stored at start-up are labelled "今年" instead of with the year number.
     */
    private String getYear(int position) {
      MonthNote mn = getItem(position);
      Date d = DateUtil.formatShortDate(mn.eventdate);
      if (DateUtil.getYear(d) == mCurrentYear)
        return "今年";
      return DateUtil.formatDate("yyyy年", d);
    }

    private String getMonth(int position) {
      MonthNote mn = getItem(position);
      Date d = DateUtil.formatShortDate(mn.eventdate);
      if (DateUtil.getYear(d) == mCurrentYear)
        return DateUtil.formatDate("M月", d);
      return DateUtil.formatDate("M月", d);
    }

    /**
     * Shows the year label on the first row and on any row whose label differs from the row above,
     * so each year heading appears once per run of rows.
     */
    private int getYearVisible(int position) {
      if (position == 0)
        return View.VISIBLE;
      String p = getYear(position);
      String prep = getYear(position - 1);
      if (p.equals(prep))
        return View.GONE;
      return View.VISIBLE;
    }

  }

  protected class MonthNoteHolder {
    public TextView year;
    public TextView month;
    public TextView content;// 内容

    private ImageView avatar;// 头像

    public MonthNoteHolder(View view) {
      year = (TextView) FuncUtil.findView(view, R.id.year);
      month = (TextView) FuncUtil.findView(view, R.id.month);
      content = (TextView) FuncUtil.findView(view, R.id.content);
      avatar = (ImageView) FuncUtil.findView(view, R.id.avastar);
      // Storing the holder as the view tag lets getView reuse the looked-up views when the row is
      // recycled.
      view.setTag(this);
    }
  }
}
