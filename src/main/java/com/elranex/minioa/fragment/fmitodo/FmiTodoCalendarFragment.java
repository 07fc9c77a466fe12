/*
 * Calendar view of finished to-dos built on BaseCalendarFragment. newInstance supplies the
 * logged-in user's uid, the request path, the calendar and request parameters through the base
 * class's bundle. setDataToView draws the month data it receives into the grid of day cells. Each
 * day with data gets a fixed number of rows, with a coloured check mark for each item and a
 * listener for viewing them.
 */
package com.elranex.minioa.fragment.fmitodo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.fragment.BaseCalendarFragment;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.CalenderMonthModel;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.widget.SquareTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FmiTodoCalendarFragment extends BaseCalendarFragment{ //日历基类


    public FmiTodoCalendarFragment() {
        // setDataToView adds exactly this many rows to every day that has data.
        MAX_PER_CHILD_VIEW_COUNT = 4;//设置最大的行数
    }

    public static FmiTodoCalendarFragment newInstance(Calendar cal) {
        // The uid is taken from the logged-in user, so this calendar always shows the current
        // user's data.
        int uid = UIHelper.getUsersInfoUtil().getUserInfo().uid;//获得UID
        RequestParams params = new RequestParams();//添加参数
        params.add("uid", uid);
        FmiTodoCalendarFragment result = new FmiTodoCalendarFragment();//Fragment的实例化
        Bundle bundle = BaseCalendarFragment.bundleData(uid, "fmitodo/getfinishedtodolist", cal, params);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void setDataToView(LinearLayout bodyView, CalenderMonthModel calData) {
        // Height 0 with weight 1 makes every row in a cell share the cell height equally.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);//设置参数信息
        for (int i = 0; i < bodyView.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) bodyView.getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                LinearLayout layoutItem = (LinearLayout) layout.getChildAt(j);
                // Cells are numbered row by row; e.g. with seven cells per row, row 2 column 3
                // gives index 17, which selects the matching entry in calenderItemInfoList.
                int index = i * layout.getChildCount() + j;
                Date date = DateUtil.formatShortDate(calData.calenderItemInfoList.get(index).sDate);
                // Every cell gets this listener first; cells with data replace it further down.
                layoutItem.setOnClickListener(new OnClickListenerNew(index,date));
                //添加监听器
                List<CalenderItemBaseInfo> listBaseItem = calData.calenderItemInfoList.get(index).calenderItemBaseInfoList;//获得最基本的数据（哪个月哪个日期有了数据）
                if (ListUtils.getSize(listBaseItem) == 0) {//如果为空
                    continue;
                } else {
                    for (int k = 0; k < MAX_PER_CHILD_VIEW_COUNT; k++) {//MAX_PER_CHILD_VIEW_COUNT=4的意思是我们最多只能容纳四个信息量
                        SquareTextView textView = new SquareTextView(mContext);
                        textView.setTextSize(14);//1.初始情况下都是空格
                        textView.setSingleLine();
                        textView.setTextColor(Color.WHITE);
                        textView.setGravity(Gravity.CENTER);
                        TextPaint tp = textView.getPaint();
                        tp.setFakeBoldText(true);
                        // Slots past the item count, or items with id 0, give type 0 and a blank
                        // row; so a day with two items shows two marks over two empty rows, and
                        // items past the fourth are not drawn.
                        int type=k<ListUtils.getSize(listBaseItem)?listBaseItem.get(k).id:0;
                        if (type != 0) {//如果存在的话，则有别显示
                            textView.setText("√");//2.存在则设置各自对应的值
                            // Each slot takes its own colour from colorList, indexed by slot
                            // number.
                            textView.setTextColor(colorList.get(k));//3.设置颜色
                            layoutItem.addView(textView, rowParams);
                        } else {
                            layoutItem.addView(textView, rowParams);
                        }
                    }
                    // Replaces the listener set above, so a day with data opens its item list
                    // instead.
                    layoutItem.setOnClickListener(new OnClickListenerSee(index, listBaseItem));//设置监听器
                }
            }
        }
    }
}
