/*
 * Fetches a block of years of schedule data from "lifeschedule/period" on a background OAHttpTask
 * and answers per-cell drawing questions for a grid addressed by row (index) and slot (index2).
 * Rows are counted from mStartYear, and getYear turns a row position into a year. A successful
 * load stores the parsed CalenderMonthModel and builds a project-id-to-color map that getBGColor
 * reads. Before data arrives, or for out-of-range cells, every per-cell query passes through
 * isValid and returns "", {0, 0}, false or 0.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.CalenderItemInfo;
import com.elranex.minioa.model.CalenderMonthModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LifeModel extends BaseModel {

    private CalenderMonthModel mData = null;
    /**
     * Row count reported by getCount; each successful load resets it to MAXCOUNT.
     */
    private int COUNT = 130;
    /**
     * Width of the requested year range: endyear is mStartYear + MAXCOUNT - 1, so 130 years
     * inclusive.
     */
    private int MAXCOUNT = 130;
    private int mStartYear = 0;
    private int mCurrentYear = 0;

    private SparseIntArray mSetColorList;
    private List<Integer> mAllColorList;

    public LifeModel(Context context) {
        super(context);
        initColor();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        mCurrentYear = calendar.get(Calendar.YEAR);
        // Page 0 takes the last branch of getStartYear: (current year - 10) - 42 * (1 - 0), i.e.
        // 52 years before the current year.
        mStartYear = getStartYear(0);
    }

    /**
     * Pages are 42-year blocks. Page 1 starts ten years before the current year, page 2 starts 32
     * years after it, and page 0 starts 52 years before it.
     */
    private int getStartYear(int page) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int currentYear = calendar.get(Calendar.YEAR);
        int startCurrentYear = currentYear - 10;

        if (page == 1) {
            return startCurrentYear;
        }

        if (page > 1) {
            return startCurrentYear + (42 * (page - 1));
        }

        return startCurrentYear - (42 * (1 - page));
    }

    public int getCount() {
        return COUNT;
    }

    /**
     * Returns the cell's content only for row 0, for a cell whose ordinal is 0.5, or for a cell
     * with offset 0 and ordinal 1. Every other cell yields "".
     */
    public String getContent(int index, int index2) {
        if (!isValid(index, index2)) {
            return "";
        }

        float duration = mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).duration;
        float ordinal = mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).ordinal;
        float offset = mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).offset;
        // Comparing a float with 0.5 or 1 is exact, because both values are representable in
        // float.
        if (index != 0 && ordinal != 0.5 &&
                !(offset == 0 && ordinal == 1)) {
            return "";
        }
        return mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).content;
    }

    /**
     * Builds a two-element array of 0/1 flags. Half-length items get {0, 1} at offset 0 and {1, 0}
     * otherwise. Longer items at offset 0 get {0, 0}. Otherwise they get {0, 1} on the cell where
     * ordinal equals duration, {1, 0} at ordinal 0.5, and {0, 0} in between.
     */
    public int[] getMargin(int index, int index2) {
        int[] margin = new int[]{0, 0};

        if (!isValid(index, index2)) {
            return margin;
        }

        float duration = mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).duration;
        float ordinal = mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).ordinal;
        float offset = mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).offset;

        if (duration == 0.5) {
            if (offset == 0) {
                margin[1] = 1;
            } else {
                margin[0] = 1;
            }
            return margin;
        }

        if (offset == 0) {
            return margin;
        }

        if (ordinal == duration) {
            margin[1] = 1;
        } else if (ordinal == 0.5) {
            margin[0] = 1;
        }

        return margin;
    }

    /**
     * True only when data is loaded and both indices are below their list sizes. All per-cell
     * accessors call this before dereferencing mData.
     */
    private boolean isValid(int index, int index2) {
        return (mData != null && mData.calenderItemInfoList != null &&
                mData.calenderItemInfoList.size() > index &&
                mData.calenderItemInfoList.get(index).calenderItemBaseInfoList != null &&
                mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.size() > index2);
    }

    /**
     * At offset 0 the corner belongs to the cell with ordinal 1. With a nonzero offset it belongs
     * to the cell with ordinal 0.5.
     */
    public boolean drawLeftCorner(int index, int index2) {
        if (!isValid(index, index2)) {
            return false;
        }
        float ordinal = mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).ordinal;
        float offset = mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).offset;

        if (offset == 0) {
            return ordinal == 1;
        } else {
            return ordinal == 0.5;
        }
    }

    /**
     * True on the cell whose ordinal equals its duration, e.g. ordinal 2 in an item of duration 2.
     */
    public boolean drawRightCorner(int index, int index2) {
        if (!isValid(index, index2)) {
            return false;
        }
        float duration = mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).duration;
        float ordinal = mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).ordinal;
        return ordinal == duration;
    }

    public int getYear(int pos) {
        return mStartYear + pos;
    }

    /**
     * Number of slots in a row, or 0 when data is not loaded, the row is out of range, or its slot
     * list is null.
     */
    public int getChildCount(int index) {
        if (mData == null || mData.calenderItemInfoList == null ||
                mData.calenderItemInfoList.size() <= index)
            return 0;

        if (mData.calenderItemInfoList.get(index).calenderItemBaseInfoList == null)
            return 0;

        return mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.size();
    }

    public int getCurrentYear() {
        return mCurrentYear;
    }

    /**
     * A null response becomes an error carrying "网络错误", and a non-empty server error string is
     * passed through unchanged. On success, mSetColorList is assigned before mData, so within this
     * task getBGColor never sees loaded data without a color map.
     */
    public void loadData(OnOAHttpTaskListener listener) {
        new OAHttpTask() {

            @Override
            public OAHttpTaskParam run() {
                RequestParams m = new RequestParams();
                m.add("startyear", mStartYear);
                m.add("endyear", mStartYear + MAXCOUNT - 1);
                CalenderMonthModel data = MiniOAAPI.startRequest("lifeschedule/period", m, CalenderMonthModel.class);
                if (data == null) {
                    return getErrOAHttpTaskParam("网络错误");
                }

                if (!StringUtils.IsNullOrEmpty(data.error)) {
                    return getErrOAHttpTaskParam(data.error);
                }

                COUNT = MAXCOUNT;
                mSetColorList = setColor(data);
                mData = data;
                return getSucOAHttpTaskParam();
            }

        }.setOnOAHttpTaskListener(listener).exec();
    }

    /**
     * Ids absent from the color map, including 0, resolve to color 0.
     */
    public int getBGColor(int index, int index2) {
        if (!isValid(index, index2)) {
            return 0;
        }

        int projectID = mData.calenderItemInfoList.get(index).calenderItemBaseInfoList.get(index2).id;
        return mSetColorList.get(projectID, 0);
    }

    /**
     * Colors each nonzero project id the first time it is met, scanning rows in order and slots
     * left to right. Slot j picks mAllColorList[j % 7], or the alternate mAllColorList[j % 7 + 7].
     * Example: slot 10 in row 1, where the previous row's slot 10 holds a project colored entry
     * 10: j % 7 is 3, so the entry 10 (3 + 7) is avoided and entry 3 is chosen. If that project
     * had any other color, or none yet (-1), entry 10 is chosen.
     */
    private SparseIntArray setColor(CalenderMonthModel data) {
        SparseIntArray projectIDMap = new SparseIntArray();
        // Id 0 is pre-mapped to color 0, matching the default that getBGColor returns.
        projectIDMap.append(0, 0);
        if (data == null || data.calenderItemInfoList == null) {
            return projectIDMap;
        }

        List<CalenderItemInfo> ins = data.calenderItemInfoList;

        for (int i = 0; i < ins.size(); i++) {

            List<CalenderItemBaseInfo> list = ins.get(i).calenderItemBaseInfoList;

            for (int j = 0; j < ListUtils.getSize(list); j++) {
                CalenderItemBaseInfo info = list.get(j);
                int id = info.id;

                if (id == 0) {
                    continue;
                }

                int foundColor = projectIDMap.get(id, -1); //-1 未找到

                // An id that is already mapped keeps its first color, so a project appearing in
                // several rows is drawn in one color.
                if (foundColor != -1) {
                    continue;
                }

                int color = mAllColorList.get(j % 7);

                // avoid giving the same color as the project in the same slot of the previous row
                if (i != 0) {
                    List<CalenderItemBaseInfo> prevList = ins.get(i - 1).calenderItemBaseInfoList;
                    int size = ListUtils.getSize(prevList);

                    if (size > 0 && j < size) {
                        int prevID = prevList.get(j).id;
                        if (prevID != 0) {
                            int prevColor = projectIDMap.get(prevID, -1);
                            if (prevColor == mAllColorList.get((j % 7) + 7)) {
                                color = mAllColorList.get(j % 7);
                            } else {
                                color = mAllColorList.get((j % 7) + 7);
                            }
                        }
                    }
                }
                // SparseIntArray.append is tuned for ascending keys but still places keys that
                // arrive out of order correctly.
                projectIDMap.append(id, color);
            }
        }
        return projectIDMap;
    }

    /**
     * Fills exactly 14 colors. Indices 0-6 form the primary set and 7-13 the alternate set that
     * setColor reaches through (j % 7) + 7, so the list must keep at least 14 entries.
     */
    private void initColor() {
        mAllColorList = new ArrayList<>();
        mAllColorList.add(Color.parseColor("#35C1D1"));
        mAllColorList.add(Color.parseColor("#F8C902"));
        mAllColorList.add(Color.parseColor("#FF8DA0"));
        mAllColorList.add(Color.parseColor("#D0B3F2"));
        mAllColorList.add(Color.parseColor("#EC956F"));
        mAllColorList.add(Color.parseColor("#92C3EC"));

        mAllColorList.add(Color.parseColor("#71C293"));
        mAllColorList.add(Color.parseColor("#97A4F8"));
        mAllColorList.add(Color.parseColor("#60D250"));
        mAllColorList.add(Color.parseColor("#6AB9FF"));

        mAllColorList.add(Color.parseColor("#FFAFA1"));
        mAllColorList.add(Color.parseColor("#FF853B"));
        mAllColorList.add(Color.parseColor("#FA6270"));
        mAllColorList.add(Color.parseColor("#9E91FD"));
    }
}
