package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.person.FixedFour;
import com.elranex.minioa.entity.person.TimePeriod;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.TimeAreaPop;

public class EditWeekTodoActivity extends BaseActivity2 {

    /**
     * Current time period; set in iniView and replaced whenever the time-area popup saves a value.
     */
    protected TimePeriod mTP;

    private EditText mEditText;
    private RadioGroup mRadioGroup;
    private TextView mTimeTV;

    private String mTime;
    protected int mWeekIndex;
    private FixedFour mTodoFix;
    private boolean mIsEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_week_todo);
        iniView();
    }

    private void iniView() {
        mEditText = (EditText) findView(R.id.edit);
        mTimeTV = (TextView) findView(R.id.time);
        mRadioGroup = (RadioGroup) findView(R.id.checkgroup);
        // Defaults to 0 and is used directly as an index into DateUtil.weekday2, so callers must
        // pass an index within that array.
        mWeekIndex = getIntent().getIntExtra("weekindex", 0);
        mIsEdit = getIntent().getBooleanExtra("edit", false);
        if (!mIsEdit) {
            mTP = (TimePeriod) getIntent().getSerializableExtra("tp");
            if (mTP == null) {
                // A missing "tp" extra falls back to the morning period, so setTime never receives
                // null here.
                mTP = TimePeriod.MORNING;
            }
            setTime(mTP);

            setTitleText("四定-" + DateUtil.weekday2[mWeekIndex]);
        } else {
            mTodoFix = (FixedFour) getIntent().getSerializableExtra("todo");
            mEditText.setText(mTodoFix.content);
            // Places the cursor after the prefilled text.
            mEditText.setSelection(mTodoFix.content.length());

            mTP = TimePeriod.getPeriodByValue(mTodoFix.timearea);
            setTime(mTP);

            setTitleText("四定-" + DateUtil.weekday2[mWeekIndex]);
        }
        setRightTextViewVisiable(View.VISIBLE);
        setRightText("保存");
        setOnClickRightTextListener(new OnClickRightTextListener() {

            @Override
            public void onClickRightText() {
                onSave();
            }
        });
    }

    private void onSave() {
        String text = mEditText.getText().toString();
        if (StringUtils.IsNullOrEmpty(text)) {
            UIHelper.ToastMessage(this, "内容不能为空");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("content", text);
        // Uses the radio group's current selection, so a button the user tapped directly wins over
        // mTP.
        intent.putExtra("time", getTimeValue());
        intent.putExtra("weekindex", mWeekIndex);
        intent.putExtra("edit", mIsEdit);
        if (mIsEdit) {
            intent.putExtra("id", mTodoFix.id);
            // Echoes the caller's list position (default 0) so the caller can update the matching
            // row.
            intent.putExtra("pos", getIntent().getIntExtra("pos", 0));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setTime(TimePeriod tp) {
        setRadioValue(tp.GetValue());
    }

    private String getDefaultTime(TimePeriod tp) {
        if (tp == null) {
            return "07:30";
        }
        if (TimePeriod.MORNING == tp) {
            return "07:30";
        } else if (TimePeriod.AFTERNOON == tp) {
            return "13:30";
        } else {
            return "19:00";
        }
    }

    private void showTimePicker() {
        FuncUtil.hideSoftInput(mEditText);
        TimeAreaPop pop = new TimeAreaPop(this);
        // Seeds the popup with the current period's value; saving converts it back and re-checks
        // the radio group.
        pop.setValue(mTP.GetValue());
        pop.setOnSaveListener(new TimeAreaPop.OnSaveListener() {
            @Override
            public void onSave(int value) {
                mTP = TimePeriod.getPeriodByValue(value);
                setTime(mTP);
            }
        });
        pop.show();
    }

    private TimePeriod getTimeValue() {
        // Maps the checked button id back to a period value: n gives 2, a gives 1, and m or no
        // selection gives 0, mirroring setRadioValue.
        int value = mRadioGroup.getCheckedRadioButtonId();
        switch (value) {
            case R.id.m:
                return TimePeriod.getPeriodByValue(0);
            case R.id.n:
                return TimePeriod.getPeriodByValue(2);
            case R.id.a:
                return TimePeriod.getPeriodByValue(1);
            default:
                return TimePeriod.getPeriodByValue(0);
        }
    }

    // 2 = night, 1 = afternoon, anything else = morning
    public void setRadioValue(int value) {
        // For example, value 1 checks button a, while 0, 5 or -1 all check button m.
        int id = R.id.m;
        if (value == 2) {
            id = R.id.n;
        } else if (value == 1) {
            id = R.id.a;
        } else {
            id = R.id.m;
        }

        mRadioGroup.check(id);
    }

    /**
     * Together with getMinHour this gives inclusive hour ranges: morning 6 to 11, afternoon 12 to
     * 17, any other period 18 to 23, and null 6 to 23.
     */
    public int getMaxHour(TimePeriod tp) {
        if (tp == null) {
            return 23;
        }
        if (TimePeriod.MORNING == tp) {
            return 11;
        } else if (TimePeriod.AFTERNOON == tp) {
            return 17;
        } else {
            return 23;
        }
    }

    public int getMinHour(TimePeriod tp) {
        if (tp == null) {
            return 6;
        }
        if (TimePeriod.MORNING == tp) {
            return 6;
        } else if (TimePeriod.AFTERNOON == tp) {
            return 12;
        } else {
            return 18;
        }
    }
}
