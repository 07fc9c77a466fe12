/*
 * Lets the user edit one text entry and save it under one of four categories, then returns the
 * saved text and category to the caller. The "type" extra (default 1) sets the header title and
 * the saved category. The "content" extra pre-fills the editor, and a short delayed task places
 * the cursor at the end and raises the keyboard. The header button starts a background save
 * through MiniOAAPI.insertrecord. On a positive "result" the activity finishes with RESULT_OK and
 * "type" and "content" extras; otherwise it stays open with a failure toast.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;

public class PostSimpleActivity extends BaseActivity {
    private LinearLayout view_header_back_layout;

    private TextView view_head_title;
    private TextView view_head_btn;

    private EditText postEditText;

    LayoutInflater myFlater = null;

    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        myFlater = LayoutInflater.from(this);
        setContentView(R.layout.activity_jishi);

        initSystemBar(findViewById(R.id.headerlayout));

        view_head_title = (TextView) findViewById(R.id.view_head_title);

        // Each title pairs importance with urgency, e.g. type 1 shows "重要 - 不紧急". A value outside
        // 1 to 4 matches no case, so the title text is left as the layout set it.
        int titleType = getIntent().getIntExtra("type", 1);
        switch (titleType) {
            case 1:
                view_head_title.setText("重要 - 不紧急");
                break;
            case 2:
                view_head_title.setText("重要 - 紧急");
                break;
            case 3:
                view_head_title.setText("不重要 - 不紧急");
                break;
            case 4:
                view_head_title.setText("不重要 - 紧急");
                break;
        }
        view_header_back_layout = (LinearLayout) findViewById(R.id.view_header_back_layout);
        view_header_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view_head_btn = (TextView) findViewById(R.id.view_head_btn);
        view_head_btn.setVisibility(View.VISIBLE);
        view_head_btn.setOnClickListener(new OnClickListenerAdd());

        postEditText = (EditText) findViewById(R.id.postEditText);
        setProhibitEmoji(postEditText);

        String content = getIntent().getStringExtra("content");
        postEditText.setText(content);

        // The same extra is read again for the save, so title and saved category always agree, and
        // both default to 1 when it is absent.
        type = getIntent().getIntExtra("type", 1);

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        new AsyncTaskCal().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected boolean transStatusBar() {
       return false;
    }


    class OnClickListenerAdd implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The text and type are read when the button is clicked, and each click starts its own
            // save task with those values.
            new AsyncTaskTouxuAdd(postEditText.getText().toString(), type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Sleeps 500 ms off the UI thread, then calls publishProgress so that the view and keyboard
     * work runs back on the UI thread in onProgressUpdate.
     */
    class AsyncTaskCal extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress();

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Moves the cursor to the end of the pre-filled text before the keyboard is shown,
            // e.g. for "abc" the selection becomes 3.
            postEditText.setSelection(postEditText.getText().toString().length());
            InputMethodManager inputMethodManager = (InputMethodManager) postEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(postEditText, 0);
        }
    }

    /**
     * Inserts one record for the current user's uid. The outcome goes to onProgressUpdate as a
     * single value, 1 for saved and 0 for failed, so the toast and finish run on the UI thread.
     */
    class AsyncTaskTouxuAdd extends AsyncTask<Integer, Integer, String> {

        String add;
        int type;

        public AsyncTaskTouxuAdd(String add, int type) {
            this.add = add;
            this.type = type;
        }

        @Override
        protected String doInBackground(Integer... params) {
            JSON jsonReturn = MiniOAAPI.insertrecord(getUsersInfoUtil().getUserInfo().uid, add, type);
            // A null reply counts as a failure and is reported without reading "result".
            if (null == jsonReturn) {
                publishProgress(0);
                return null;
            }

            int result = jsonReturn.getInt("result");
            // Only a result above zero counts as success; zero or a negative value shows the
            // failure toast.
            if (result > 0) {
                publishProgress(1);
            } else {
                publishProgress(0);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0] == 1) {
                UIHelper.ToastMessage(PostSimpleActivity.this, "保存成功");
                Intent intent = new Intent();
                // The caller receives the text and type captured when the save started, not
                // whatever the editor holds now.
                intent.putExtra("type", type);
                intent.putExtra("content", add);
                PostSimpleActivity.this.setResult(RESULT_OK, intent);
                PostSimpleActivity.this.finish();
            } else {
                UIHelper.ToastMessage(PostSimpleActivity.this, "保存失败");
            }
        }
    }

}
