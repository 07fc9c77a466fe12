/*
 * Lists the user's teams from the server and lets the user enter a team, leave a team, or open the
 * join and create flows. onCreate builds the list, the header join button and the join dialog,
 * then runs AsyncTaskExt to load the teams. Each row stores its tid in the view tag and its mid in
 * the content description, and a click passes them to goInTeam, which puts them in fields and runs
 * AsyncTaskGroup. Every background task makes its network call in doInBackground and then calls
 * publishProgress, so its UI work runs in onProgressUpdate on the main thread. The flags
 * isNoNetwork, isDelete and isAddNewTeam are shared between tasks and the back handling, which
 * either finishes with RESULT_OK or ends the process, depending on the launch type.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.AnimationUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.LoginUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GroupActivity extends BaseActivity
{
    private ListView groupListView;
    private LayoutInflater mInflater;
    private JSON json;
    /**
     * Member id of the row chosen for leaving. OnClickListenerDeletePop parses it from the row's
     * content description, and AsyncTaskDelete reads it later when it runs.
     */
    private int midDelete;
    /**
     * Set to true by a background task on failure. Reset to false once the UI thread has shown the
     * network toast, so the next task starts clean.
     */
    private boolean isNoNetwork = false;
    /**
     * Set after a successful leave. Combined with the GROUP_SELECT launch type, it switches back
     * handling to the double-press exit.
     */
    private boolean isDelete = false;
    /**
     * The team id and member id being entered, kept as strings. goInTeam sets them, AsyncTaskGroup
     * reads them and may replace mid, and AsyncTaskInfo overwrites mid too.
     */
    private String tid;
    private String mid;
    private TextView view_head_title;
    protected ProgressBar loading;
    protected DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Dialog mDialog;
    private Button joinIn, createTeamBtn;
    private EditText number;
    /**
     * Launch mode from the "type" intent extra, defaulting to 0. It decides whether entering a
     * team returns a result to the caller or starts MainActivity.
     */
    private int type;
    private LinearLayout popLinearLayout;
    private String createTeamName = "";
    /**
     * Team id of the member that was current before switching teams. AsyncTaskGroup captures it,
     * and AsyncTaskInfo re-enters that team.
     */
    private int orgTid;
    private ProgressDialog pd;
    private ListViewTeamAdapter listViewTeamAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_group);
        initSystemBar(findViewById(R.id.headerlayout));
        // The loader must be initialised before the adapter calls displayImage for the team logos.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = UIHelper.getTeamLogoOption();
        groupListView = (ListView) findViewById(R.id.groupListView);
        // Touching the list or the main layout hides any open row popup. The listener returns
        // false, so scrolling and clicks still work.
        groupListView.setOnTouchListener(new OnTouchListenerImp());
        findViewById(R.id.mainLayout).setOnTouchListener(
                new OnTouchListenerImp());
        view_head_title = (TextView) findViewById(R.id.view_head_title);
        view_head_title.setText("选择群组");
        loading = (ProgressBar) findViewById(R.id.progressbar);
        // 初始化弹出的输入框
        popLinearLayout = (LinearLayout) mInflater.inflate(R.layout.item_join,
                null, false);
        number = (EditText) popLinearLayout.findViewById(R.id.number);
        joinIn = (Button) popLinearLayout.findViewById(R.id.joinIn);
        joinIn.setOnClickListener(new OnClickListenerJoinIn());
        createTeamBtn = (Button) popLinearLayout.findViewById(R.id.createteam);
        // The create button inside the join dialog is hidden; team creation goes through the
        // header popup's create entry instead.
        createTeamBtn.setVisibility(View.GONE);
        type = getIntent().getIntExtra("type", 0);

        joinButton = (ImageView) findViewById(R.id.view_head_group_icon);
        joinButton.setVisibility(View.VISIBLE);
        joinButton.setOnClickListener(new OnClickListenerJoin());
        listViewTeamAdapter = new ListViewTeamAdapter();
        // Starts with an empty list so getCount returns 0 before the first load, rather than
        // reading a null list.
        listViewTeamAdapter.teams = new ArrayList<JSON>();
        groupListView.setAdapter(listViewTeamAdapter);

        // 输入dialog
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog content is sized to 90% of the screen width; for example, 1080 px becomes 972
        // px, and the height wraps the content.
        int width = dm.widthPixels;
        mDialog = new Dialog(this, R.style.dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(popLinearLayout, new LayoutParams(
                (int) (width * 0.9), LayoutParams.WRAP_CONTENT));

        // First load with no arguments, so the task's mid and tid stay at -1 and no team is
        // entered automatically.
        new AsyncTaskExt().execute();
    }

    @Override
    public void OnBack(View view)
    {
        // Same double-press rule as onKeyUp. Because firstTime starts at 0, the first press always
        // shows the toast. A second press within 1000 ms exits; for example, a press at t+800 ms
        // exits, while one at t+1500 ms shows the toast again and resets the timer.
        if (type == MainActivity.GROUP_SELECT && isDelete)
        {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 1000)
            {
                UIHelper.ToastMessage(this, "再按一次退出微管");
                firstTime = secondTime;// 更新firstTime
            }
            else
            {
                // Ends the whole process instead of just finishing this activity.
                System.exit(0);
            }
        }
        else
        {
            finish();
        }
    }

    /**
     * The list is replaced wholesale by AsyncTaskExt after each load. getItem returns the position
     * rather than the team JSON.
     */
    class ListViewTeamAdapter extends BaseAdapter
    {
        public List<JSON> teams;

        public int getCount()
        {
            return teams.size();
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh row is inflated on every call and convertView is ignored, so each row gets
            // new listeners and never carries stale ones.
            FrameLayout currentView = (FrameLayout) mInflater.inflate(
                    R.layout.item_group, null, false);
            currentView.setBackgroundResource(R.drawable.btn_linearlayoutbg);
            try
            {
                ImageView iamgeView = (ImageView) currentView
                        .findViewById(R.id.groupImageView);
                TextView textView = (TextView) currentView
                        .findViewById(R.id.groupTextView);
                textView.setText((teams.get(position).getString("teamname")));
                // Reads through the outer field, which points to this same adapter because
                // onCreate creates only one.
                imageLoader.displayImage(
                        listViewTeamAdapter.teams.get(position).getString(
                                "logo"), iamgeView, options);
                // The tag and content description carry the tid and mid strings that
                // OnClickListenerImp hands to goInTeam.
                currentView.setTag(teams.get(position).getString("tid"));
                currentView.setContentDescription(teams.get(position).getString(
                        "mid"));
                TextView outTextView = (TextView) currentView
                        .findViewById(R.id.menu_item_inifo);
                outTextView.setText("退出该群");
                currentView
                        .setOnLongClickListener(new OnLongClickListenerImpPop());
                currentView.setOnClickListener(new OnClickListenerImp());
                LinearLayout pop = (LinearLayout) currentView
                        .findViewById(R.id.linearLayoutCalendarTitle);
                // The leave control keeps the mid as text. OnClickListenerDeletePop parses it with
                // Integer.parseInt, so it must be numeric.
                pop.setContentDescription(String.valueOf(teams.get(position)
                        .getString("mid")));
                pop.setTag(this);
                pop.setOnClickListener(new OnClickListenerDeletePop());
            }
            catch (Exception ex)
            {
                // A missing key or other failure is only logged, and the row is returned with
                // whatever was filled in before the failure.
                Log.i("error", Log.getStackTraceString(ex));
            }
            return currentView;
        }
    }

    /**
     * Loads the team list. Passing a mid and a tid as the first two arguments makes it enter that
     * team after loading; the calls shown pass no arguments.
     */
    class AsyncTaskExt extends AsyncTask<Integer, Integer, String>
    {
        private JSON rsjson = null;
        private int mid = -1;
        private int tid = -1;

        @Override
        protected String doInBackground(Integer... arg0)
        {
            // With fewer than two arguments, the -1 values stay in place and auto-entry is
            // skipped.
            if (arg0.length >= 2)
            {
                mid = arg0[0];
                tid = arg0[1];
            }
            try
            {
                rsjson = MiniOAAPI.GetOwnTeamList(GroupActivity.this, false);
                if (rsjson == null)
                {
                    // The UI branch tests rsjson rather than this flag, so both a null response
                    // and an exception show the network toast.
                    isNoNetwork = true;
                    publishProgress();
                    return null;
                }
            }
            catch (Exception e)
            {
                isNoNetwork = true;
                publishProgress();
                return null;
            }
            // The UI work runs once through publishProgress; onPostExecute is not overridden.
            publishProgress();
            return null;
        }

        protected void onProgressUpdate(Integer... progress)
        {
            loading.setVisibility(View.GONE);
            if (rsjson == null)
            {
                Toast.makeText(GroupActivity.this,
                        R.string.network_not_connected, Toast.LENGTH_SHORT)
                        .show();
                isNoNetwork = false;
            }
            else
            {
                // The rows are replaced by the response's "teams" list, and the adapter is
                // notified so the list redraws.
                listViewTeamAdapter.teams = rsjson.getList("teams");
                listViewTeamAdapter.notifyDataSetChanged();
                // Restarts the pulsing hint on the join button after every successful load.
                showJoinTeamTip();
                if (mid != -1 && tid != -1)
                {
                    goInTeam("" + tid, "" + mid);
                }
            }
        }
    }

    class OnClickListenerImp implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Both values were set on the row in getView.
            String tid = (String) v.getTag();
            String mid = (String) v.getContentDescription();
            goInTeam(tid, mid);
        }
    }

    class OnClickListenerDeletePop implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Closes the long-press popup before asking for confirmation.
            if (popFrameLayout != null)
            {
                popFrameLayout.setVisibility(View.GONE);
            }
            // Stored in a field before the dialog opens, because the confirm handler and
            // AsyncTaskDelete have no other way to get it.
            midDelete = Integer.parseInt(v.getContentDescription().toString());
            new AlertDialog.Builder(GroupActivity.this).setTitle("确认")
                    .setMessage("确定退出该群？")
                    .setPositiveButton("是", new OnClickListenerYes())
                    .setNegativeButton("否", null).show();
        }
    }

    class OnClickListenerYes implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // A non-empty BindType leaves the team at once. Otherwise the user must first type the
            // login password, which is checked locally against the stored user info.
            if (!StringUtils.IsNullOrEmpty(getUsersInfoUtil().getLoginUser().BindType))
            {
                new AsyncTaskDelete().execute();
            }
            else
            {
                final EditText inputServer = new EditText(GroupActivity.this);
                inputServer.setFocusable(true);
                inputServer.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        GroupActivity.this);
                builder.setTitle("请输入登录密码").setView(inputServer)
                        .setNegativeButton("取消", null);
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                // The comparison is exact, so case and surrounding spaces must
                                // match the stored password.
                                if (inputServer
                                        .getText()
                                        .toString()
                                        .equals(getUsersInfoUtil().getUserInfo().password))
                                {
                                    new AsyncTaskDelete().execute();
                                }
                                else
                                {
                                    new AlertDialog.Builder(GroupActivity.this)
                                            .setTitle("错误")
                                            .setMessage("输入密码不正确")
                                            .setNegativeButton("确认", null)
                                            .show();
                                }
                            }
                        });
                builder.show();
            }
        }
    }

    class AsyncTaskDelete extends AsyncTask<Integer, Integer, String>
    {
        @Override
        protected String doInBackground(Integer... arg0)
        {
            // Reads midDelete when the task runs, so the member removed is whichever row was last
            // chosen.
            json = MiniOAAPI.DeleteTeamMember(midDelete, 2);
            publishProgress();
            return null;
        }

        protected void onProgressUpdate(Integer... progress)
        {
            // Closes the join dialog in every case; dismissing a dialog that is not showing does
            // nothing.
            mDialog.dismiss();
            // Treated as a failure when there is no response or the response has an errorcode. The
            // dialog then shows the server's "error" text, or the network message if there was no
            // response.
            if (json == null || json.getString("errorcode") != null)
            {
                new AlertDialog.Builder(GroupActivity.this).setTitle("退出失败")
                        .setMessage(json != null ? json.getString("error")
                                : getString(R.string.network_not_connected))
                        .setPositiveButton("确定", null).show();
            }
            else
            {
                Toast.makeText(GroupActivity.this, "退出成功!",
                        Toast.LENGTH_SHORT).show();
                // Turns on the double-press exit rule in OnBack and onKeyUp, then reloads the
                // list.
                isDelete = true;
                new AsyncTaskExt().execute();
            }
        }
    }

    private PopupWindow popupWindow = null;

    class OnClickListenerJoin implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Stops the pulsing hint and swaps the icon while the popup is open; the popup's
            // dismiss listener restores both.
            stopJoinTeamTip();
            joinButton.setImageResource(R.drawable.fia_u);
            showGroupManagerPop();
        }
    }

    private ImageView joinButton;

    /**
     * Shows the join dialog, then asks for the soft keyboard 300 ms later on the Timer's thread,
     * giving the dialog time to appear before the EditText is targeted.
     */
    private void showJoinDialog()
    {
        mDialog.show();
        Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                InputMethodManager inputManager = (InputMethodManager) number
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(number, 0);
            }
        };
        timer.schedule(task, 300);
    }

    class OnClickListenerJoinIn implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            String nu = number.getText().toString().trim();
            // Accepts trimmed input of 5 to 10 characters; for example, "1234" is rejected with a
            // toast and "12345" passes.
            if (nu.length() < 5 || nu.length() > 10)
            {
                UIHelper.ToastMessage(GroupActivity.this, "微管群号错误");
                return;
            }
            InputMethodManager imm = (InputMethodManager) number.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(number.getWindowToken(), 0); // 隐藏键盘
            mDialog.dismiss();
            // Marks that a team was added, so a back press in GROUP_SELECT mode finishes with
            // RESULT_OK.
            isAddNewTeam = true;
        }
    }

    private LinearLayout groupManagerView = null;

    /**
     * The popup is built on first use and reused afterwards, so its listeners are attached only
     * once.
     */
    private void showGroupManagerPop()
    {
        if (popupWindow == null)
        {
            createGroupManagerPop();
        }
        View parent = findViewById(R.id.headerlayout);
        // Opens below the header, and the inner layout slides in with the inuptodown animation.
        popupWindow.showAsDropDown(parent);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.inuptodown);
        mainGroupManagerView.startAnimation(animation);
    }

    private LinearLayout mainGroupManagerView = null;

    private void createGroupManagerPop()
    {
        groupManagerView = (LinearLayout) View.inflate(this,
                R.layout.groupmanagerpop, null);
        groupManagerView.setFocusable(true);
        groupManagerView.setFocusableInTouchMode(true);
        // The root is focusable so it receives key events. Back closes the popup and returns true
        // so the activity does not also handle it.
        groupManagerView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (popupWindow != null && popupWindow.isShowing())
                    {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }

        });
        mainGroupManagerView = (LinearLayout) groupManagerView
                .findViewById(R.id.mainlayout);
        LinearLayout joinTeamLayout = (LinearLayout) groupManagerView
                .findViewById(R.id.joingroup);
        // Join closes the popup first and then opens the number dialog.
        joinTeamLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                popupWindow.dismiss();
                showJoinDialog();
            }
        });
        LinearLayout createTeamLayout = (LinearLayout) groupManagerView
                .findViewById(R.id.creategroup);
        // Create opens CreateGroupActivity for a result. The reply is handled in onActivityResult
        // under REQUESTCODE_FOR_CREATE_GROUP.
        createTeamLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(GroupActivity.this, CreateGroupActivity.class);
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_CREATE_GROUP);
                popupWindow.dismiss();
            }
        });
        // The popup fills the screen and is focusable, so a touch anywhere on its root, including
        // outside the menu entries, reaches the root's touch listener.
        popupWindow = new PopupWindow(groupManagerView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // A touch on the root closes the popup. It returns false so the event is not consumed.
        groupManagerView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // Restores the header icon and restarts the pulsing hint however the popup was closed.
        popupWindow.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                joinButton.setImageResource(R.drawable.fia_d);
                showJoinTeamTip();
            }
        });
        popupWindow.setAnimationStyle(R.style.popupwindow_fade);
        popupWindow.setFocusable(true);
    }

    /**
     * Stores the ids in fields for AsyncTaskGroup to read and shows a progress dialog, which
     * AsyncTaskGroup dismisses in its UI step.
     */
    private void goInTeam(String tid, String mid)
    {
        this.tid = tid;
        this.mid = mid;
        pd = new ProgressDialog(this);
        pd.setTitle("正在进入群，请稍候...");
        pd.show();
        new AsyncTaskGroup().execute();
    }

    boolean isAddNewTeam = false;

    /**
     * Results other than RESULT_OK are ignored. The three request codes are checked independently,
     * one after another.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == Constants.REQUESTCODE_FOR_GROUP_2_INFO)
        {
            // Back from the recommended team's info screen, the previous team, orgTid, is
            // re-entered in the background.
            new AsyncTaskInfo().execute();
        }
        if (requestCode == Constants.REQUESTCODE_FOR_CREATE_GROUP)
        {
            isAddNewTeam = true;
            // The created team's name, its number (from the "id" extra) and its ids are passed on
            // to the share screen. A missing int extra becomes 0.
            String name = data.getStringExtra("name");
            int number = data.getIntExtra("id", 0);
            int mid = data.getIntExtra("mid", 0);
            int tid = data.getIntExtra("tid", 0);
            Intent startIntent = new Intent(GroupActivity.this,
                    ShareTeamNumberActivity.class);
            startIntent.putExtra("name", name);
            startIntent.putExtra("number", number);
            startIntent.putExtra("mid", mid);
            startIntent.putExtra("tid", tid);
            startActivityForResult(startIntent,
                    Constants.REQUESTCODE_FOR_GROUP_SHARE);

            // Reloads the list while the share screen is open.
            new AsyncTaskExt().execute();
        }
        if (requestCode == Constants.REQUESTCODE_FOR_GROUP_SHARE)
        {
            // A mid of 0 here makes AsyncTaskGroup first obtain a mid from
            // Team_Enter_Public_WeiBoTeam before loading member info.
            int mid = data.getIntExtra("mid", 0);
            int tid = data.getIntExtra("tid", 0);
            goInTeam("" + tid, "" + mid);
        }
    }

    /**
     * Time of the last back press that showed the exit toast, in milliseconds. Starts at 0.
     */
    private long firstTime = 0;

    /**
     * Back in GROUP_SELECT mode after a leave uses the double-press exit and is consumed. After a
     * team was added, it sets RESULT_OK and finishes, then still falls through to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (type == MainActivity.GROUP_SELECT && isDelete)
            {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 1000)
                {
                    Toast.makeText(this, "再按一次退出微管", Toast.LENGTH_SHORT)
                            .show();
                    firstTime = secondTime;// 更新firstTime
                }
                else
                {
                    System.exit(0);
                }
                return true;
            }
            if (type == MainActivity.GROUP_SELECT && isAddNewTeam)
            {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Creates a team named createTeamName; OnClickListenerCreateTeam must set that field before
     * starting this task.
     */
    class AsyncTaskCreateTeam extends AsyncTask<Integer, Integer, String>
    {
        private JSON rsjson;

        @Override
        protected String doInBackground(Integer... params)
        {
            // Only the name is supplied; every other argument is 0 or an empty string.
            rsjson = MiniOAAPI.Team_CreateEx(createTeamName, 0, 0, "", 0, "");
            publishProgress();
            return null;
        }

        protected void onProgressUpdate(Integer... progress)
        {
            // There are three outcomes: no response shows the network toast, an "error" field
            // shows a dialog, and anything else counts as success, marks a new team as added and
            // reloads the list.
            if (rsjson == null)
            {
                Toast.makeText(GroupActivity.this,
                        R.string.network_not_connected, Toast.LENGTH_SHORT)
                        .show();
            }
            else if (rsjson.getString("error") != null)
            {
                new AlertDialog.Builder(GroupActivity.this).setTitle("创建失败")
                        .setMessage(rsjson.getString("error"))
                        .setNegativeButton("确认", null).show();
            }
            else
            {
                Toast.makeText(GroupActivity.this, "创建成功",
                        Toast.LENGTH_SHORT).show();
                isAddNewTeam = true;
                new AsyncTaskExt().execute();
            }
        }
    }

    class OnClickListenerCreateTeam implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Expects to be attached to an AlertDialog whose content holds an EditText with the id
            // R.string.input_text_id. An empty name only shows a toast.
            AlertDialog alert = (AlertDialog) dialog;
            EditText et = (EditText) alert
                    .findViewById(R.string.input_text_id);
            createTeamName = et.getText().toString();
            if (StringUtils.IsNullOrEmpty(createTeamName))
            {
                Toast.makeText(GroupActivity.this, "群名称不能为空",
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                new AsyncTaskCreateTeam().execute();
            }
        }
    }

    /**
     * Pulses the join button between 120% and 80% of its size around its centre, 900 ms each way,
     * reversing forever. startTipAni records that the pulse is running.
     */
    private void showJoinTeamTip()
    {
        startTipAni = true;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 0.8f, 1.2f,
                0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setDuration(900);
        joinButton.startAnimation(scaleAnimation);
    }

    private boolean startTipAni = false;

    /**
     * Does nothing unless a pulse is running. It stops the infinite animation by replacing it with
     * a 10 ms identity scale played twice, which leaves the button at normal size.
     */
    private void stopJoinTeamTip()
    {
        if (!startTipAni)
        {
            return;
        }
        startTipAni = false;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setDuration(10);
        joinButton.startAnimation(scaleAnimation);
    }

    /**
     * The one row popup currently shown, if any. Every touch, click or long press hides it before
     * anything else.
     */
    FrameLayout popFrameLayout = null;

    class OnLongClickListenerImpPop implements OnLongClickListener
    {

        @Override
        public boolean onLongClick(View v)
        {
            if (popFrameLayout != null)
            {
                popFrameLayout.setVisibility(View.GONE);
            }
            // The popup is looked up inside the long-pressed row, so each row reveals its own
            // leave control.
            popFrameLayout = (FrameLayout) v.findViewById(R.id.popFrameLayout);
            AnimationUtil.setShowMoveAnimation(popFrameLayout, 100, "top");
            // Returning true consumes the long press so the normal click handling does not fire.
            return true;
        }
    }

    /**
     * Hides any open row popup on touch and returns false, so the touched view still gets the
     * event.
     */
    class OnTouchListenerImp implements OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (popFrameLayout != null)
            {
                popFrameLayout.setVisibility(View.GONE);
            }
            return false;
        }
    }

    /**
     * Enters the team in the tid and mid fields, saving the member info and recording the choice
     * before leaving this screen.
     */
    class AsyncTaskGroup extends AsyncTask<Integer, Integer, String>
    {

        @Override
        protected String doInBackground(Integer... arg0)
        {
            try
            {
                // Remembers the current team before switching, so AsyncTaskInfo can return to it
                // after the recommended team's screen.
                if (getUsersInfoUtil().getMember() != null)
                {
                    orgTid = getUsersInfoUtil().getMember().tid;
                }
                // A mid of 0 means there is no membership yet, so one is obtained first. A null
                // response there throws inside the try and ends in the network-failure branch.
                if (Integer.parseInt(mid) == 0)
                {
                    JSON jsonObjMid = MiniOAAPI.Team_Enter_Public_WeiBoTeam(Integer
                            .parseInt(tid));
                    mid = jsonObjMid.getString("mid");
                }
                JSON jsonObj = MiniOAAPI.GetMemberInfo(Integer.parseInt(mid));
                if (jsonObj == null)
                {
                    isNoNetwork = true;
                    publishProgress();
                    return null;
                }
                // Member info is saved first; then the login time is recorded and, except for the
                // recommended team, the tid and mid with the member JSON go to the local database.
                getUsersInfoUtil().saveMemberInfo(jsonObj);
                LoginUtil.Team_Book_Latest_LoginTime(Integer.parseInt(mid));
                if (Integer.parseInt(tid) != Constants.recommendTid)
                {
                    DbHelper.updateTidMid(GroupActivity.this, tid, mid,
                            jsonObj.getJsonObject().toString());
                }

            }
            catch (Exception e)
            {
                Log.i("GroupActivity", Log.getStackTraceString(e));
                isNoNetwork = true;
                publishProgress();
                return null;
            }
            publishProgress();
            return null;
        }

        protected void onProgressUpdate(Integer... progress)
        {
            // Dismissed in both branches, so the progress dialog never stays on screen.
            pd.dismiss();
            if (isNoNetwork)
            {
                Toast.makeText(GroupActivity.this,
                        R.string.network_not_connected, Toast.LENGTH_SHORT)
                        .show();
                isNoNetwork = false;
            }
            else
            {
                // The recommended team opens InfoActivity for a result; on return,
                // onActivityResult runs AsyncTaskInfo.
                if (Integer.parseInt(tid) == Constants.recommendTid)
                {
                    Intent intent = new Intent(GroupActivity.this, InfoActivity.class);
                    intent.putExtra("isRecommend", true);
                    startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_2_INFO);
                }
                else
                {
                    // In GROUP_SELECT mode, the caller gets RESULT_OK. Otherwise MainActivity is
                    // started with the string tid and mid, and this screen closes.
                    if (type == MainActivity.GROUP_SELECT)
                    {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        Intent intent = new Intent(GroupActivity.this, MainActivity.class);
                        intent.putExtra("tid", tid);
                        intent.putExtra("mid", mid);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }

    }

    /**
     * Re-enters the team saved in orgTid, overwrites the mid field and saves the member info. It
     * has no UI step, so a null response just ends it silently. If orgTid was never set, 0 is
     * sent.
     */
    class AsyncTaskInfo extends AsyncTask<Integer, Integer, String>
    {

        @Override
        protected String doInBackground(Integer... arg0)
        {
            JSON jsonObjMid = MiniOAAPI.Team_Enter_Public_WeiBoTeam(orgTid);
            if (jsonObjMid == null)
            {
                return null;
            }
            mid = jsonObjMid.getString("mid");

            JSON jsonObj = MiniOAAPI.GetMemberInfo(Integer.parseInt(mid));
            if (jsonObj == null)
            {
                return null;
            }
            getUsersInfoUtil().saveMemberInfo(jsonObj);
            LoginUtil.Team_Book_Latest_LoginTime(Integer.parseInt(mid));
            return null;
        }
    }
}
