/*
 * Shows the string from the "content" intent extra, after emoji handling, in a CopyView, then
 * opens a text selection on it shortly after startup. Once the user copies, the screen closes
 * itself. The inner Adapter builds twenty list rows from a string resource and attaches a
 * SelectableTextHelper to each row's TextView.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.SelectableTextHelperLib.OnSelectListener;
import com.elranex.minioa.SelectableTextHelperLib.SelectableTextHelper;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.HandleTextSpanReturn;
import com.elranex.minioa.widget.CopyView;

public class CopyActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        setTitleText("选择复制");
        getTitleBar().setVisibility(View.GONE);


        CopyView copyView = findView(R.id.textv);

        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        // A missing extra becomes an empty string, so the SpannableString below is built from ""
        // and the selection later runs over 0..0.
        if (content == null) {
            content = "";
        }
        HandleTextSpanReturn hd = new HandleTextSpanReturn();
        // The view's current text size travels with the span into UIHelper.handleEmoji, and the
        // span it returns, not the original, is what gets displayed.
        hd.textSize = (int) copyView.getTextSize();
        hd.span = new SpannableString(content);
        HandleTextSpanReturn handled = UIHelper.handleEmoji(getContext(), hd);

        // After a copy, finishing waits 200 ms on the view's queue rather than happening at once.
        copyView.setOnCopyListener(v -> copyView.postDelayed(this::finish, 200));

        copyView.setText(handled.span);

        // Runs 100 ms later, after setText above has been applied.
        copyView.postDelayed(new Runnable() {
            @Override
            public void run() {
                long t = SystemClock.uptimeMillis();
                // A synthetic ACTION_DOWN is dispatched at the horizontal centre, 5 px from the
                // top, with event time 100 ms after down time; no matching ACTION_UP is sent.
                copyView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, copyView.getWidth() / 2, 5, 0));
                int length = copyView.getText().toString().length();
                // Text of 100 or more characters selects 20..100 (250 chars gives 20..100);
                // shorter text is fully selected (40 chars gives 0..40).
                copyView.select(length >= 100 ? 20 : 0, length >= 100 ? 100 : length);
            }
        }, 100);
    }

    @Override
    protected void finishAnim() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected int getStatusBarBg() {
        return R.color.white;
    }

    /**
     * Always reports 20 rows, each "position: " plus the same string resource; a new
     * SelectableTextHelper is built on every getView call, recycled views included.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 20;
        }

        @Override
        public String getItem(int position) {
            return position + ": " + getResources().getString(R.string.shuangyu_content1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_test, null);
            }

            TextView textView = findView(convertView, R.id.text);
            textView.setText(getItem(position));


            SelectableTextHelper mSelectableTextHelper = new SelectableTextHelper.Builder(textView)
                    .setSelectedColor(getResources().getColor(R.color.selected_blue))
                    .setCursorHandleSizeInDp(20)
                    .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                    .build();

            //设置数据监听
            mSelectableTextHelper.setSelectListener(new OnSelectListener() {
                @Override
                public void onTextSelected(CharSequence content) {
                }
            });

            return convertView;
        }
    }

}
