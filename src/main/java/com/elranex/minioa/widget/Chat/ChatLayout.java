/*
 * A vertical LinearLayout that inflates a whole chat screen: a message list, an input bar with
 * optional image, @ and emoji buttons, a paged emoji grid and a new-message tip. Pressing send
 * turns the text into a ChatMessage and shows it at once as a local JSON row with msgid -1 and a
 * fresh sendid. SendMsgTask on a two-thread pool then calls sendImages and sendChatMsg, and a
 * main-thread Handler passes the reply to handleSendMsg, which finds the row by sendid and stores
 * the server id. Pull-to-refresh or loadData runs LoadMoreMsgTask, which reads the local database
 * and the server and hands each page through handlerGetMoreChatMsg to handleGetMoreMsg, which
 * prepends it. msgDataList is the list behind ChatsAdapter, and row views carry their index into
 * it as a tag. Subclasses change behaviour through the protected hooks for the row layout, image
 * upload, header clicks and long clicks.
 */
package com.elranex.minioa.widget.Chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.AtActivity;
import com.elranex.minioa.ui.PhotosWallActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.Expression;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.CustomListView.ChatListView;
import com.elranex.minioa.widget.XCRoundRectImageView;
import com.elranex.minioa.widget.resizeLayout.ResizeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatLayout extends LinearLayout {

    /**
     * Gets keyboard resize messages from OnResizeListener; only SCREEN_SMALL changes anything, by
     * giving the emoji panel the keyboard's height.
     */
    private InputHandler mInputHandler;
    /**
     * The long-press menu now on screen, or null when none is shown; closePopMenu and the dismiss
     * listener both reset it.
     */
    private PopupWindow popupWindow;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions headerOptions;
    protected ChatListView chatListView;

    protected ImageView chatSelectImg;
    protected ImageView chatSelectAt;
    protected ImageView chatSelectExcpression;
    protected ImageView chatShowKeyboard;
    protected EditText chatContentEdit;
    protected Button chatSend;

    protected ChatsAdapter myChatAdapter;
    protected Context ctx;
    /**
     * Message codes for InputHandler: SCREEN_BIG is sent when the window grows, SCREEN_SMALL when
     * it shrinks.
     */
    private int SCREEN_BIG=1;
    private int SCREEN_SMALL=2;

    /**
     * One ImageButton per emoji, built once in iniExpressionPager; a button's index fixes its page
     * and cell, and each button is moved into its page when that page is built.
     */
    private List<ImageButton> expressions=new ArrayList<ImageButton>();
    protected ViewPager expressionPager;
    private LinearLayout progressbox;
    /**
     * Emoji grid size: 7 per row and 3 rows give 21 per page for the page count, e.g. 50 emojis
     * need ceil(50/21) = 3 pages.
     */
    protected int rowItemCount=7;
    protected int rowCount=3;

    /**
     * Messages in display order, oldest first; an adapter position is an index into this list, and
     * the header and content listeners look rows up by that index.
     */
    protected List<JSON> msgDataList = new ArrayList<JSON>();

    /**
     * These flags decide whether the optional input-bar buttons show, both in the setters and each
     * time resetEditMsgViewVisible runs.
     */
    protected boolean permitSelectImg = false;
    protected boolean permitSelectAt = false;
    protected boolean permitSelectExpression = false;

    /**
     * Seconds between two messages before the later one shows its own timestamp again.
     */
    protected int SEND_TIME_MAX_INTERVAL = 60;

    //发送者id
    private int chatFromUid=-1;
    //群id
    private int chatToGroupId=-1;
    //个人id
    private int chatToUid=-1;
    //当前聊天的团队id
    private int chatTeamId=-1;

    /**
     * Image paths from the picker; a new pick replaces them and the next send takes them along and
     * empties the list.
     */
    private ArrayList<String> sendImageList = new ArrayList<String>();
    public int CHAT_WG_ID = 1167428;

    /**
     * Local counter that ties a sent row to the server reply; it starts at 1 and goes up by one
     * per send, so live rows never have sendid 0, which handleSendMsg sets on confirmed rows.
     */
    private int sendId = 1;

    private ChatListView.ThrowOutScroll myThrowOutScroll = new ChatListView.ThrowOutScroll() {
        @Override
        public void throwOutFirstLastVisibleItem(int first, int n, int last) {
            // Once the last message is on screen the user has seen everything, so the new-message
            // tip is no longer needed.
            if (last == msgDataList.size() - 1) hideMsgTipView();
        }
    };

    private LinearLayout newMsgTipLayout;
    private XCRoundRectImageView newMsgHeader;
    private TextView newMsgContent;

    private View.OnClickListener newMsgLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selecting the position equal to the count scrolls the list to its end.
            chatListView.setSelection(myChatAdapter.getCount());
            hideMsgTipView();
        }
    };

    private View.OnClickListener headerViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row index that setChatMsgAvatar stored on the avatar view.
            int whichItem = (int) v.getTag();
            onClickHeader(msgDataList.get(whichItem));
        }
    };

    private View.OnLongClickListener headerViewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int whichItem = (int) v.getTag();
            onLongClickHeader(msgDataList.get(whichItem));
            // Returning false reports the long click as not consumed.
            return false;
        }
    };

    private View.OnLongClickListener contentOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int whichItem = (int) v.getTag();
            onLongClickContent(msgDataList.get(whichItem));
            return false;
        }
    };

    /**
     * Set by OnResizeListener: 0 after the window grows, 1 after it shrinks.
     */
    private int inputSoftState=0;//0为键盘收起 大屏 1为键盘弹出 小屏
    //选择图片
    public static int REQUEST_CODE_CHOOSE_PIC;

    //选择@
    public static int REQUEST_CODE_CHOOSE_AT = 1;

    /**
     * 选择图片
     */
    private View.OnClickListener selectImgOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ctx must be an Activity for this cast; the picked paths reach setChoosePic only when
            // the activity's result is passed to this view's onActivityResult.
            Intent intent = new Intent(ctx,
                    PhotosWallActivity.class);
            ((Activity) ctx).startActivityForResult(intent,
                    REQUEST_CODE_CHOOSE_PIC);
        }
    };
    /**
     * 选择@
     */
    private View.OnClickListener selectAtOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // As with the picture picker, the result reaches setChoosAt through onActivityResult
            // with code 1.
            Intent intent = new Intent(ctx,
                    AtActivity.class);
            ((Activity) ctx).startActivityForResult(intent,
                    REQUEST_CODE_CHOOSE_AT);
        }
    };

    /**
     * 选择表情
     */
    private View.OnClickListener selectExcpressionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is asked to close first, the emoji button is swapped for the keyboard
            // button, and the panel only appears 100 ms later.
            hideKeyboard();
            v.setVisibility(View.GONE);
            chatShowKeyboard.setVisibility(View.VISIBLE);
            chatexpressionLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatexpressionLayout.setVisibility(View.VISIBLE);
                }
            },100);

        }
    };

    private View.OnClickListener chatSendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Text is trimmed, so an empty or whitespace-only message is never sent.
            String content = chatContentEdit.getText().toString().trim();
            if (content.isEmpty())
                return;
            // Closes the emoji panel and restores the button bar before the row is added.
            resetEditMsgViewVisible();
            chatContentEdit.setText("");
            ChatMessage msg = new ChatMessage();
            msg.teamid = chatTeamId;
            msg.fromuid = chatFromUid;
            msg.touid = chatToUid;
            msg.togroupid = chatToGroupId;
            msg.message = content;
            // The picked paths are copied and the list is cleared, so they go with this message
            // only.
            msg.picList = new ArrayList<String>(sendImageList);
            sendImageList.clear();
            // The current counter value goes on the message before the increment, so the first
            // send uses 1 and the second 2.
            msg.sendid = sendId;
            msg.sendState = 1;//发送中

            sendId ++;

            // The row is shown before the network call, with showView false so the list jumps to
            // the bottom; the background task then fills in the server id.
            JSON jsonModel = chatMsgToJson(msg);
            addChatMsg(jsonModel, false);

            postChatMsg(msg);
        }
    };

    /**
     * msgid of rows that are shown locally but not yet confirmed by the server; isAddMsg never
     * treats two such rows as duplicates, and handleGetMoreMsg keeps them on the first load.
     */
    private int DEFAULT_MSG_ID = -1;//尚未发送成功的本地消息id

    //上一条消息id
    private int lastMsgId = 0;

    /**
     * Built on the thread that creates the view, so handleGetMoreMsg runs on that thread's looper
     * and can touch the list and adapter; arg1 carries the load type.
     */
    private Handler handlerGetMoreChatMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<JSON> page = (List<JSON>) msg.obj;
            int type = msg.arg1;
            handleGetMoreMsg(page, type);
        }
    };

    private View.OnTouchListener chatContentEditOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the first touch of a gesture counts, and returning false lets the EditText
            // still take focus and open the keyboard as usual.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Touching the text box closes the emoji panel and puts the emoji button back if it is
            // allowed.
            chatexpressionLayout.setVisibility(View.GONE);
            chatShowKeyboard.setVisibility(View.GONE);
            if(permitSelectExpression){
                chatSelectExcpression.setVisibility(View.VISIBLE);
            }

            return false;
        }
    };

    private View.OnClickListener chatShowKeyboardOnClickListener = new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reverse of the emoji button: the panel closes, the emoji button returns if
            // permitted, then the keyboard is requested.
            chatexpressionLayout.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
            if(permitSelectExpression){
                chatSelectExcpression.setVisibility(View.VISIBLE);
            }
            showKeyboard();


        }
    };
    protected FrameLayout chatexpressionLayout;

    private ChatListView.OnRefreshListener chatMsgOnLoadMoreListener = new ChatListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pulling the list loads an older page.
            loadData();
        }
    };


    /**
     * Order matters: iniLinerLayout binds the views, iniData sets the flags and creates the thread
     * pool that sending and loading use, and iniView then applies the flags to the bound views.
     */
    public ChatLayout(Context context) {
        super(context);
        ctx = context;
        iniLinerLayout();
        iniData();
        iniView();
    }

    /**
     * Inflates the chat layout into this view, binds the widgets, wires every listener, attaches
     * ChatsAdapter and builds the emoji pager and the new-message tip.
     */
    protected void iniLinerLayout() {
        imageLoader = UIHelper.getImageLoader(ctx);
        headerOptions= UIHelper.getUserLogoOption();
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Passing this as root adds the inflated children straight into the layout, so
        // findViewById below finds them.
        inflate(getContext(), R.layout.view_chat_layout, this);

        mInputHandler = new InputHandler();

        //chatListView
        chatListView = (ChatListView) findViewById(R.id.chatListView);
        chatSelectImg = (ImageView) findViewById(R.id.chatselectimg);
        chatSelectAt = (ImageView) findViewById(R.id.chatselectat);
        chatSelectExcpression = (ImageView) findViewById(R.id.chatselectexpression);
        chatShowKeyboard = (ImageView) findViewById(R.id.chatshowkeyboard);
        chatContentEdit = (EditText) findViewById(R.id.chatcontent);
        FuncUtil.setProhibitEmoji(chatContentEdit);
        chatSend = (Button) findViewById(R.id.chatsend);
        expressionPager = ((ViewPager) findViewById(R.id.chatexpressionpager));
        chatexpressionLayout = (FrameLayout) findViewById(R.id.chatexpressionLayout);
        chatSelectImg.setOnClickListener(selectImgOnClickListener);
        chatSelectAt.setOnClickListener(selectAtOnClickListener);
        chatSelectExcpression.setOnClickListener(selectExcpressionOnClickListener);
        chatContentEdit.setOnTouchListener(chatContentEditOnTouchListener);
        chatShowKeyboard.setOnClickListener(chatShowKeyboardOnClickListener);
        chatSend.setOnClickListener(chatSendOnClickListener);

        chatListView.setOnRefreshListener(chatMsgOnLoadMoreListener);
        chatListView.setThrowOutScroll(myThrowOutScroll);
        myChatAdapter = new ChatsAdapter();
        chatListView.setAdapter(myChatAdapter);

        iniExpressionPager();

        newMsgTipLayout = (LinearLayout) findViewById(R.id.newmsgtiplayout);
        newMsgHeader = (XCRoundRectImageView) findViewById(R.id.header);
        newMsgContent = (TextView) findViewById(R.id.tip);

        newMsgTipLayout.setOnClickListener(newMsgLayoutOnClickListener);
    }

    /**
     * Cancelled or failed results are ignored; code 0 fills the picked images and code 1 inserts @
     * names.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CHOOSE_PIC) {
            setChoosePic(data);
        }
        if (requestCode == REQUEST_CODE_CHOOSE_AT) {
            setChoosAt(data);
        }
    }

    // 设置当前聊天的团队id
    public void setChatTeam(int id) {
        chatTeamId = id;
    }

    // 设置当前聊天的fromuid
    public void setChatFromUid(int uid) {
        chatFromUid = uid;
    }

    // 设置当前聊天的touid
    public void setChatToUid(int uid) {
        chatToUid = uid;
    }

    public void setChatToGroup(int groupid) {
        chatToGroupId = groupid;
    }

    //获取聊天的团队id
    public int getChatTeam() {
        return chatTeamId;
    }

    public int getChatFromUid() {
        return chatFromUid;
    }

    public int getChatToUid() {
        return chatToUid;
    }

    public int getChatToGroupId() {
        return chatToGroupId;
    }


    public void loadData() {
        // Pull-to-refresh is switched off before the task is queued; handleGetMoreMsg later calls
        // onRefreshComplete when the data arrives.
        chatListView.setCanRefresh(false);
        // 后台执行线程
        chatThreadPool.execute(new LoadMoreMsgTask());
    }

    // 只与最后三条消息比较，避免重复添加
    private boolean isAddMsg(JSON json) {
        // Walks back from the newest row over at most three rows; with msgids 5, 6, 7, 8 a new 6
        // is rejected after 8, 7 and 6 are checked, and an empty list accepts anything.
        boolean retValue = true;
        int addMsgId = json.getInt("msgid");
        int listLength = msgDataList.size();
        int messageCount = 0;
        for (int i = listLength - 1; i >= 0; i--) {
            JSON item = msgDataList.get(i);
            int messageId = item.getInt("msgid");

            // A msgid of -1 is never matched, so every unsent local row is added.
            if (addMsgId != DEFAULT_MSG_ID && messageId == addMsgId) {
                retValue = false;
                break;
            }
            messageCount++;
            if (messageCount == 3) {
                break;
            }
        }
        return retValue;
    }

    public void addChatMsg(JSON json) {
        boolean showView = false;//是否显示新消息提示
        // Shows the tip instead of scrolling when the reader is more than two rows from the end;
        // with 30 messages and last visible position 25 the gap is 5, so the tip appears and the
        // list stays put.
        if (Math.abs(chatListView.getLastVisiblePosition() - msgDataList.size()) > 2) {
            showView = true;
        }
        addChatMsg(json, showView);
    }

    public void addChatMsg(JSON json, boolean showView) {
        // A rejected duplicate leaves the list, the adapter and the scroll position unchanged.
        boolean isAdd = isAddMsg(json);
        if (!isAdd)
            return;

        msgDataList.add(json);
        myChatAdapter.notifyDataSetChanged();
        if (!showView)
            chatListView.setSelection(myChatAdapter.getCount());
        else
            showMsgTipView(json);
    }


    /**
     * Each setter updates both the flag and the button at once, so a later call to
     * resetEditMsgViewVisible keeps the same state.
     */
    public void setPermitSelectImg(boolean permit) {
        permitSelectImg = permit;
        chatSelectImg.setVisibility(permit ? View.VISIBLE : View.GONE);
    }

    public void setPermitSelectAt(boolean permit) {
        permitSelectAt = permit;
        chatSelectAt.setVisibility(permit ? View.VISIBLE : View.GONE);
    }

    public void setPermitSelectExpression(boolean permit) {
        permitSelectExpression = permit;
        chatSelectExcpression.setVisibility(permit ? View.VISIBLE : View.GONE);
    }


    /**
     * Reads the "path" list from the picker; a null or empty list keeps the earlier choice,
     * otherwise it replaces it.
     */
    private void setChoosePic(Intent data) {
        ArrayList<String> mSelected = new ArrayList<String>();
        mSelected = data.getStringArrayListExtra("path");
        if (mSelected == null || mSelected.size() == 0)
            return;

        sendImageList.clear();
        sendImageList.addAll(mSelected);
    }

    private void setChoosAt(Intent data) {
        String atUsers = data.getStringExtra("str");
        if (StringUtils.IsNullOrEmpty(atUsers)) return;
        String[] atTrueName = atUsers.split("@");
        int userMount = atTrueName.length;
        String trueName = "";
        for (int i = 0; i < userMount; i++) {
            trueName = atTrueName[i].trim();
            if (StringUtils.IsNullOrEmpty(trueName)) continue;
            editInsertAtSpan("@" + trueName + "  ");
        }
    }

    /**
     * All three permit flags are false at this point, so the optional buttons and the emoji panel
     * start hidden.
     */
    protected void iniView(){
        resetEditMsgViewVisible();
    }

    //编辑消息条中各个view的visible
    private void resetEditMsgViewVisible(){
        chatSelectImg.setVisibility(permitSelectImg ? View.VISIBLE : View.GONE);
        chatSelectAt.setVisibility(permitSelectAt ? View.VISIBLE : View.GONE);
        chatSelectExcpression.setVisibility(permitSelectExpression ? View.VISIBLE : View.GONE);
        chatShowKeyboard.setVisibility(View.GONE);
        chatexpressionLayout.setVisibility(View.GONE);
    }

    protected void iniData(){
        permitSelectAt = false;
        permitSelectExpression = false;

        // Two worker threads serve both SendMsgTask and LoadMoreMsgTask.
        chatThreadPool = Executors.newFixedThreadPool(2);//初始化线程池

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The chat screen is closed for good: the threads end once the work given to them is done.
        chatThreadPool.shutdown();
    }

    private void iniExpressionPager(){
        // Each emoji entry gives a drawable id and a text code; the code goes in the tag, and the
        // id, as a string, goes in the content description, which OnClickListenerExpressions
        // parses back.
        Expression expressionUsher = new Expression(false,(Activity)ctx);
        expressions.clear();
        for(int i = 0; i < expressionUsher.expressions.size(); i++) {
            ImageButton imgButton = new ImageButton(ctx);
            imgButton.setBackgroundResource(R.drawable.btn_linearlayoutbg);
            imgButton.setImageResource(expressionUsher.expressions.get(i).id);
            imgButton.setTag(expressionUsher.expressions.get(i).text);
            imgButton.setContentDescription(String.valueOf(expressionUsher.expressions.get(i).id));
            imgButton.setOnClickListener(new OnClickListenerExpressions());
            expressions.add(imgButton);
        }
        // Same formula as PagerAdapterExt.getCount, so there is one indicator dot per page; the
        // first dot starts highlighted.
        int pageLength = (int)Math.ceil(expressions.size()/(double)(rowCount*rowItemCount));
        // Dot size and margins are plain pixel values, not dp.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(20, 20);
        imgParams.leftMargin = 10;
        imgParams.rightMargin = 10;
        progressbox = (LinearLayout) findViewById(R.id.progressbox);
        for (int i = 0; i < pageLength; i++) {
            ImageView imageView = new ImageView(ctx);
            if(i==0)
                imageView.setImageResource(R.drawable.point1);
            else
                imageView.setImageResource(R.drawable.point2);
            progressbox.addView(imageView, imgParams);
        }
        expressionPager.setAdapter(new PagerAdapterExt());
    }

    /**
     * Builds emoji pages from the shared buttons in expressions and keeps the indicator dots in
     * step with the current page.
     */
    class PagerAdapterExt extends PagerAdapter {

        @Override
        public int getCount() {
            return (int)Math.ceil(expressions.size()/(double)(rowCount*rowItemCount));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            LinearLayout pageView = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.item_express, null, false);
            int childCount = pageView.getChildCount();
            int rowLength = childCount*rowItemCount;
            int start = position*rowLength;
            LinearLayout rowChile;
            LinearLayout.LayoutParams margeParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1.0f);
            margeParams.gravity = Gravity.CENTER;
            for(int i = 0; i < childCount; i++) {
                rowChile = (LinearLayout) pageView.getChildAt(i);
                for(int j = 0; j < rowItemCount; j++,start++) {
                    if(start>expressions.size()-1) {
                        ImageView imageView = new ImageView(ctx);
                        rowChile.addView(imageView,margeParams);
                    }
                    else {
                        rowChile.addView(expressions.get(start),margeParams);
                    }
                }
            }
            container.addView(pageView, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            return pageView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Emptying every row detaches the shared buttons, so they have no parent when their
            // page is built again.
            LinearLayout pageView = (LinearLayout) object;
            for(int i = 0; i < pageView.getChildCount(); i++) {
                LinearLayout rowChild = (LinearLayout) pageView.getChildAt(i);
                rowChild.removeAllViews();
            }
            container.removeView(pageView);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // 更新页码指示点
            for (int i = 0; i < progressbox.getChildCount(); i++)
                if (i != expressionPager.getCurrentItem())
                    ((ImageView) progressbox.getChildAt(i)).setImageResource(R.drawable.point2);
                else
                    ((ImageView) progressbox.getChildAt(i)).setImageResource(R.drawable.point1);
            super.finishUpdate(container);
        }
    }

    /**
     * Turns a tapped emoji into "[code]" with an image span over the whole text, inserted at the
     * cursor; the text itself stays "[code]", so that is what the send button reads and posts.
     */
    class OnClickListenerExpressions implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Bitmap bitmap =  BitmapFactory.decodeResource(getResources(), Integer.parseInt(view.getContentDescription().toString()));
            ImageSpan imageSpan = new ImageSpan(ctx, bitmap);
            SpannableString spannableString = new SpannableString("[" + view.getTag().toString() + "]");
            spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            int startIndex = chatContentEdit.getSelectionStart();
            Editable editable = chatContentEdit.getText();
            editable.insert(startIndex, spannableString);
        }
    }

    /**
     * Sizes the emoji panel to match the keyboard so switching between them keeps the input bar at
     * the same height.
     */
    class InputHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what ==SCREEN_SMALL)//软键盘弹出，表情区高度与键盘一致
            {
                chatexpressionLayout.getLayoutParams().height = msg.arg1;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Shows msgDataList rows; getItem and getItemId are not used by the code here, which reads
     * msgDataList directly.
     */
    class ChatsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            // Recycled rows keep their old side and contents, so every part of the row is set
            // again on each call.
            LinearLayout rowLayout = (LinearLayout) convertView;
            JSON jsonModel = msgDataList.get(postion);
            int positionLayout = getPositionStyle(jsonModel);
            if (null == rowLayout) {
                rowLayout = (LinearLayout) inflate(getContext(),
                        getChatItemId(), null);
            }
            setPositionStyle(rowLayout,positionLayout);

            //设置时间
            String itemTime = jsonModel.getString("time");
            // The first row has no previous time, so its timestamp always shows.
            String preTime = (postion == 0) ? "" : msgDataList.get(postion - 1).getString("time");
            TextView senTimeTV = (TextView) rowLayout.findViewById(R.id.msg_sendtime);
            setChatMsgDate(preTime, itemTime, senTimeTV);

            //设置用户名
            String textName = jsonModel.getString("fromtruename");
            TextView userNameTv = (TextView) rowLayout.findViewById(R.id.msg_username);
            userNameTv.setText(textName);

            //设置用户头像
            String imgHeader = jsonModel.getString("fromavatar");
            // The avatar view is picked by side, matching the info layout setPositionStyle left
            // visible.
            XCRoundRectImageView imgView = (XCRoundRectImageView) rowLayout.findViewById(positionLayout==MSG_POSITION_LEFT ? R.id.msg_userhead_left : R.id.msg_userhead_right);
            setChatMsgAvatar(imgHeader,imgView,postion);

            //设置内容
            String msgContent = jsonModel.getString("message");
            TextView tvContent = (TextView) rowLayout.findViewById(R.id.msg_content);
            setChatMsgContentText(tvContent, msgContent);

            LinearLayout rowLayoutOnIclik = (LinearLayout)rowLayout.findViewById(R.id.chat_content_layout);
            // The tag is the position in msgDataList that contentOnLongClickListener uses to find
            // the message.
            rowLayoutOnIclik.setTag(postion);
            rowLayoutOnIclik.setOnLongClickListener(contentOnLongClickListener);

            return rowLayout;
        }
    }
    public static int MSG_POSITION_LEFT = 1;
    public static int MSG_POSITION_RIGHT = 2;

    //设置聊天布局的风格（对方或者自己）
    protected void setPositionStyle(LinearLayout rowLayout, int positionStyle) {
        LinearLayout leftLayout = ((LinearLayout) rowLayout.findViewById(R.id.chat_info_left_layout));
        LinearLayout rightLayout = ((LinearLayout) rowLayout.findViewById(R.id.chat_info_right_layout));
        leftLayout.setVisibility((positionStyle==MSG_POSITION_LEFT) ? View.VISIBLE : View.GONE);
        rightLayout.setVisibility((positionStyle==MSG_POSITION_RIGHT) ? View.VISIBLE : View.GONE);
        LinearLayout chatMainLayout
                = (LinearLayout) rowLayout.findViewById(R.id.chat_content_main_layout);
        chatMainLayout.setGravity((positionStyle==MSG_POSITION_LEFT) ? Gravity.LEFT : Gravity.RIGHT);
        LinearLayout chatContentLayout = (LinearLayout) rowLayout.findViewById(R.id.chat_content_layout);
        chatContentLayout.setBackgroundResource((positionStyle==MSG_POSITION_LEFT) ? R.drawable.chat_msg_content_left_bg : R.drawable.chat_msg_content_right_bg);
        TextView chatNameLayout = (TextView) rowLayout.findViewById(R.id.msg_username);
        chatNameLayout.setGravity((positionStyle==MSG_POSITION_LEFT) ? Gravity.LEFT : Gravity.RIGHT);
    }

    //判断消息的来源
    protected int getPositionStyle(JSON json) {
        // A type of 0 means the message is shown on the left; any other value puts it on the
        // right.
        int type = json.getInt("type");
        return (type==0) ? MSG_POSITION_LEFT : MSG_POSITION_RIGHT;
    }

    /**
     * A layout returned by an override must contain every view id that getView and
     * setPositionStyle look up.
     */
    protected int getChatItemId() {
        //可用于复写布局
        return R.layout.item_chatting_msg;
    }


    //设置消息发送时间显示是否可见
    protected void setChatMsgDate(String preCreateDate,String createDate,TextView dateView) {
        // The time text is only formatted when the row shows it.
        boolean isVisible = getIsSendDateVisible(preCreateDate, createDate);
        dateView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if(isVisible)
            dateView.setText(DateUtil.formatDate2Chinese(DateUtil.parse(createDate), true));
    }


    //判断当前是否显示消息的时间
    protected boolean getIsSendDateVisible(String preCreateDate, String createDate) {

        // An empty previous time shows the date; otherwise it shows when the gap reaches
        // SEND_TIME_MAX_INTERVAL, e.g. 59 s hides it and 60 s shows it.
        boolean isVisible = true;

        if(StringUtils.IsNullOrEmpty(preCreateDate))
            return true;

        Date dateCur = DateUtil.parse(createDate);
        Date datePre = DateUtil.parse(preCreateDate);
        int second = DateUtil.differenceSecond(datePre, dateCur, true);

        if(second >= SEND_TIME_MAX_INTERVAL){
            isVisible = true;
        }
        else{
            isVisible = false;
        }

        return isVisible;
    }

    //给文本+表情赋值
    protected void setChatMsgContentText(TextView contentView, String content) {
        // Uses the span from UIHelper.handleSpan when it gives one, and the raw text when its span
        // is null.
        SpannableString span = UIHelper.handleSpan(ctx, content).span;
        if(span == null)
            contentView.setText(content);
        else{
            contentView.setText(span);
        }
    }

    //给头像赋值
    protected void setChatMsgAvatar(String imgHeader,XCRoundRectImageView imgView, int tagId) {
        // The row index goes on the avatar as its tag so both header listeners can find the
        // message.
        imageLoader.displayImage(imgHeader, imgView, headerOptions);
        imgView.setTag(tagId);
        imgView.setOnClickListener(headerViewOnClickListener);
        imgView.setOnLongClickListener(headerViewOnLongClickListener);
    }

    /**
     * Overridable; by default a long press on the bubble opens the popup menu.
     */
    protected void onLongClickContent(JSON jsonModel){
        showPopMenu(jsonModel);
    }

    //软键盘弹出或收起时调整表情区高度
    public OnResizeListener getOnResizeListener(){
        return new OnResizeListener();
    }

    public class OnResizeListener implements ResizeLayout.OnResizeListener {
        OnResizeListener() {
        }

        @Override
        public void OnResize(int w, int h, int oldw, int oldh) {
            // A taller window means the keyboard closed; a shorter one means it opened, and its
            // height is the loss, e.g. 1200 to 700 gives 500.
            if(h>oldh){
                inputSoftState=0;
                Message msg = new Message();
                msg.what = SCREEN_BIG;
                mInputHandler.sendMessage(msg);
            }else{
                inputSoftState=1;
                Message msg = new Message();
                msg.what = SCREEN_SMALL;
                msg.arg1 = oldh-h;
                mInputHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 插入@符号带颜色
     **/
    protected void editInsertAtSpan(String content){
        // The span covers the whole inserted text and is exclusive at both ends, so characters
        // typed right before or after it are not coloured.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0F5A87"));
        SpannableString spanString = new SpannableString(content);
        spanString.setSpan(colorSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startIndex = chatContentEdit.getSelectionStart();
        Editable editable = chatContentEdit.getText();
        editable.insert(startIndex, spanString);
    }

    public void hideKeyboard() {
        // Both keyboard methods act on chatContentEdit, through its window token or the view
        // itself.
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(chatContentEdit.getWindowToken(), 0);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(chatContentEdit, 0);
    }

    private JSON chatMsgToJson(ChatMessage chatMessage) {
        // Builds the local row for a message just sent; msgid is -1 until the server confirms, and
        // the sender id, name and avatar come from the logged-in user.
        JSON retValue = new JSON();
        retValue.addInt("msgid", DEFAULT_MSG_ID);//ChatMessage没有msgid,使用默认值-1
        retValue.addInt("sendstate", chatMessage.sendState);
        retValue.addInt("sendid", chatMessage.sendid);
        retValue.addInt("teamid", chatMessage.teamid);
        retValue.addInt("mid", getUsersInfoUtil().getLoginUser().MemberID);
        retValue.addInt("fromuid", getUsersInfoUtil().getLoginUser().UserID);
        retValue.addInt("touid", chatMessage.touid);
        retValue.addInt("togroupid", chatMessage.togroupid);
        retValue.addString("message", chatMessage.message);
        retValue.addString("fromtruename", getUsersInfoUtil().getLoginUser().TrueName);
        retValue.addString("fromavatar", getUsersInfoUtil().getLoginUser().UserAvatar);
        // The current time is used so the new row's timestamp logic works before any server time
        // exists.
        retValue.addString("time", DateUtil.formatDate(new Date()));
        retValue.addString("image", chatMessage.image);

        return retValue;
    }

    private UsersInfoUtil getUsersInfoUtil() {
        return UIHelper.getUsersInfoUtil();
    }

    //后台线程池
    private ExecutorService chatThreadPool;

    public void postChatMsg(ChatMessage chatMessage){
        // 发送结果回到主线程处理
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSON jsonObj = (JSON) msg.obj;
                handleSendMsg(jsonObj);
            }
        };

        // 在后台线程上传图片并发送消息
        SendMsgTask sendMsgTask = new SendMsgTask(chatMessage, myHandler);
        chatThreadPool.execute(sendMsgTask);
    }

    /**
     * Runs one send on the pool: upload images, post the message, then copy the local sendid onto
     * the reply.
     */
    private class SendMsgTask implements Runnable {

        Handler myHander;
        ChatMessage msg;

        SendMsgTask(ChatMessage msg, Handler myHander) {
            this.myHander = myHander;
            this.msg = msg;
        }

        @Override
        public void run() {

            // Images are uploaded first because the message posted next carries the image string
            // they return.
            msg.image = sendImages(msg.picList);

            JSON jsonObj = sendChatMsg(msg);

            // The reply gets the local sendid so handleSendMsg can find the matching row.
            jsonObj.addInt("sendid", msg.sendid);

            Message message = myHander.obtainMessage();

            message.obj = jsonObj;
            message.sendToTarget();
        }
    }

    /** 上传图片并返回图片地址，不发送聊天记录；默认不上传，返回空串，子类可复写。发聊天记录统一交给 sendChatMsg 处理*/
    protected String sendImages(List<String> mImagePathList) {


        // The base version uploads nothing and returns an empty string.
        return "";
    }

    /** 发送聊天记录至服务器*/
    protected JSON sendChatMsg(ChatMessage chatMessage) {

        // A null reply is turned into an object with id -1, which handleSendMsg treats as failure.
        JSON retValue = MiniOAAPI.postChatMsg(chatMessage.teamid, chatMessage.fromuid, chatMessage.touid, chatMessage.togroupid, chatMessage.message, chatMessage.image);

        if(retValue == null){
            retValue = new JSON();
            retValue.addInt("id", -1);
        }
        return retValue;
    }

    protected void handleSendMsg(JSON result)
    {
        // On failure the row stays with msgid -1 and its sendid, just as it was added.
        if(result == null)
            return;

        int msgId = result.getInt("id");
        int sendid = result.getInt("sendid");
        //发送失败
        if(msgId==-1)
            return;

        // Searches from the newest row; the matching row gets the server msgid, its sendid becomes
        // 0 and it is saved to the local database.
        for(int i=msgDataList.size()-1 ; i>=0 ; i--){
            JSON json = msgDataList.get(i);
            if(json.getInt("sendid")==sendid){
                json.addInt("msgid", msgId);

                json.addInt("sendid", 0);
                DbHelper.insertMsgChat((Activity)ctx, json);
                break;
            }
        }

        myChatAdapter.notifyDataSetChanged();

        // Only the first entry of the "tuling" list is saved and shown, through the one-argument
        // addChatMsg so the tip logic applies.
        List<JSON> list = result.getList("tuling");
        if(list!=null && list.size()!=0){
            JSON jsonModel = list.get(0);
            DbHelper.insertMsgChat((Activity)ctx, jsonModel);
            addChatMsg(jsonModel);
        }
    }

    /** 加载更多的聊天记录。type==0表示首次从本地加载，type==1表示加载结束，需复位刷新状态*/
    class LoadMoreMsgTask implements Runnable {

        //从数据库查出聊天记录
        void loadFromLocal(int type) {

            // Reads older messages from the local database for the current chat, starting from
            // lastMsgId.
            List<JSON> msgList = DbHelper.getMoreChatMsgFromLocal((Activity)ctx, chatTeamId, lastMsgId, chatToUid, chatToGroupId);
            msgList = reverseList(msgList);

            postMessage(msgList, type);
        }

        // 发送消息到页面
        void postMessage(List<JSON> msgList, int type) {

            // Results go through handlerGetMoreChatMsg, so the list itself changes on the main
            // thread and not on the pool.
            Message message = handlerGetMoreChatMsg.obtainMessage();
            message.obj = msgList;
            message.arg1 = type;
            message.sendToTarget();
        }

        /**
         * Returns a new list in the opposite order and leaves the input unchanged.
         */
        List<JSON> reverseList(List<JSON> msgList) {
            List<JSON> list = new ArrayList<JSON>();
            int size = msgList.size();
            for (int i = size - 1; i >= 0; i--) {
                list.add(msgList.get(i));
            }
            return list;
        }

        @Override
        public void run() {
            // The oldest row's msgid is where the query starts; an empty list gives 0, the
            // first-load case.
            if (msgDataList.size() == 0) {
                lastMsgId = 0;
            } else {
                lastMsgId = msgDataList.get(0).getInt("msgid");
            }

            List<JSON> msgList = new ArrayList<JSON>();

            // On the first load the cached page is posted with type 0 before the server is asked,
            // so something shows while the request runs.
            if (lastMsgId == 0) {
                //加载本地
                loadFromLocal(0);
            }

            JSON json = MiniOAAPI.getChatMsg(chatTeamId, lastMsgId, chatToUid, chatToGroupId);
            // With no reply at all the local page is posted again with type 1, so the refresh
            // state is reset.
            if (json == null) {
                loadFromLocal(1);
                return;
            }
            String error = json.getString("error");
            // An error reply is handled as an empty page, which handleGetMoreMsg treats as nothing
            // more to load.
            if (!StringUtils.IsNullOrEmpty(error)) {
                msgList = new ArrayList<JSON>();
            } else {
                msgList = json.getList("list");
            }
            msgList = (null == msgList) ? new ArrayList<JSON>() : msgList;
            msgList = reverseList(msgList);

            // The page is posted before it is written to the local database.
            postMessage(msgList, 1);
            DbHelper.insertMsgChatList((Activity) ctx, msgList);
        }
    }

    protected void handleGetMoreMsg(List<JSON> page, int type){
        // An empty page ends the refresh and changes nothing, whatever its type.
        if (page == null || page.size() == 0) {
            // 设置刷新完成功能（复位）
            chatListView.onRefreshComplete();
            return;
        }
        if (type == 1)
            chatListView.onRefreshComplete();

        // msgid of the page's last item, which is compared with the rows kept below.
        int newLastMsgId = page.get(page.size() - 1).getInt("msgid");

        // 获得sendid的数据放后
        if (lastMsgId == 0 && msgDataList.size()>0) {
            List<JSON> itemList = new ArrayList<JSON>();
            for (JSON item : msgDataList) {
                int msgid = item.getInt("msgid");
                if(msgid==DEFAULT_MSG_ID){
                    itemList.add(0, item);
                } else {
                    if (msgid>newLastMsgId) {
                        itemList.add(0, item);
                    }
                }
            }
            if(itemList.size()>0) {
                page.addAll(itemList);
            }
        }

        final List<JSON> finalPage = page;

        //延时刷新
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A first load replaces whatever was shown, such as the type 0 local page, since
                // the kept rows already travel inside finalPage.
                if(lastMsgId == 0) msgDataList.clear();
                msgDataList.addAll(0, finalPage);
                myChatAdapter.notifyDataSetChanged();
                // Selecting index finalPage.size() keeps the previously first row in place after
                // older messages are prepended; with 20 new rows the view stays on the row that
                // was at 0 before.
                chatListView.setSelection(finalPage.size());
            }
        }, (lastMsgId == 0) ? 10 : 500);
    }

    /**
     * Empty hooks for subclasses; both header listeners call them with the row's message.
     */
    protected void onClickHeader(JSON jsonMode){
    }

    protected void onLongClickHeader(JSON jsonMode){
    }

    /** 显示弹出菜单*/
    protected void showPopMenu(JSON jsonModel) {
        // 获取菜单布局的视图
        LinearLayout popLayout = (LinearLayout) inflate(ctx, R.layout.view_chat_popmenu, null);
        // The layout needs focus to receive the back key in its key listener.
        popLayout.setFocusable(true);// 这个很重要
        popLayout.setFocusableInTouchMode(true);
        popLayout.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    closePopMenu();
                    return true;
                }
                return false;
            }
        });

        TextView title = (TextView) popLayout.findViewById(R.id.chat_menu_title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopMenu();
            }
        });

        TextView forwrd = (TextView) popLayout.findViewById(R.id.chat_menu_forward);
        forwrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopMenu();
            }
        });

        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
        // 第三个参数是PopupWindow的高度，第四个参数指定PopupWindow能否获得焦点
        popupWindow = new PopupWindow(popLayout, -1, -1, true);// 是否具有获取焦点的能力

        popLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closePopMenu();
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the field however the window is dismissed, so a later closePopMenu does
                // nothing.
                popupWindow = null;
            }
        });

        // 设置popWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popupwindow_fade);

        // 居中显示
        popupWindow.showAtLocation(chatListView, Gravity.CENTER, 0, 0);
    }

    private void closePopMenu() {
        // The null and isShowing checks make repeated calls harmless.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void showMsgTipView(JSON data) {
        // Tip text is "name: message", and the tip shows the sender's avatar.
        String text = data.getString("fromtruename") + ": " + data.getString("message");
        imageLoader.displayImage(data.getString("fromavatar"),newMsgHeader);
        newMsgContent.setText(text);

        // The fade-in only runs when the tip is hidden; while it is showing, further messages just
        // update its text and avatar.
        if (newMsgTipLayout.getVisibility() == View.GONE) {
            Animation alpha_in = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
            newMsgTipLayout.startAnimation(alpha_in);
            newMsgTipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideMsgTipView() {
        // Returning early avoids a fade-out animation on a tip that is already hidden.
        if (newMsgTipLayout.getVisibility() == View.GONE)
            return;

        Animation alpha_out = AnimationUtils.loadAnimation(ctx, R.anim.fade_out);
        newMsgTipLayout.startAnimation(alpha_out);
        newMsgTipLayout.setVisibility(View.GONE);
    }
}
