/*
 * Feeds a list of JSON rows to a ListView and draws each row in one of two layouts. Style 1 is a
 * purchase record: name, date, quantity and a total price. Any other style is a comment post:
 * avatar, location and name title, content text, a thumbnail grid, video links and a nested reply
 * list. The setters hold shared state that every row reads, so call them before the data is shown.
 * mTid compared with the current team's tid decides the avatar, VIP badge, popup and colour rules,
 * and rows of the default style read mParentStatus, so setParentStatus must be called before they
 * are drawn.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.interfaces.OnReplyItemClickListener;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;
import com.elranex.minioa.widget.LinkView;
import com.elranex.minioa.widget.NoScrollGridView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListViewWeiboDailyDetailAdapter extends MyBaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<JSON> listItems;
    private int itemViewResource;
    /**
     * Author id of the parent post; -1 until set. The colour rules and exeContent compare uids
     * against it.
     */
    private int pAuthorId = -1;
    /**
     * Passed to ImageActivity as the "sid" extra whenever a thumbnail is opened.
     */
    private int parentBBSSid = 0;
    /**
     * Background applied to every row of the default style when it is inflated.
     */
    private int mItemBg = R.drawable.listview_item_selector;
    private OnReplayClick mOnReplayClick;
    private OnGoReplayClick mOnGoReplayClick;
    private Statuses mParentStatus;

    private OnReplyItemClickListener mOnReplyItemClickListener;

    public void setItemBG(int resid) {
        this.mItemBg = resid;
    }

    public void setOnGoReplayClick(OnGoReplayClick listener) {
        this.mOnGoReplayClick = listener;
    }

    public void setOnReplayClick(OnReplayClick listener) {
        this.mOnReplayClick = listener;
    }

    /**
     * Team id the list belongs to; at 0 isAllowAction is false, so team-based actions stay off.
     */
    private int mTid = 0;

    protected DisplayImageOptions optionsAvastar;
    protected ImageLoader imageLoader;

    /**
     * 1 selects the purchase layout; every other value selects the comment-post layout.
     */
    private int mViewStyle = 0;

    public ListViewWeiboDailyDetailAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        itemViewResource = R.layout.weibo_daily_detail_listitem;
        listItems = new ArrayList<JSON>();
        optionsAvastar = UIHelper.getUserLogoOption();
        imageLoader = UIHelper.getImageLoader(context);
    }

    public void setViewStyle(int style) {
        mViewStyle = style;
    }

    public void setParentStatus(Statuses status) {
        mParentStatus = status;
    }

    public void setTid(int tid) {
        mTid = tid;
    }

    /**
     * Keeps the caller's list reference instead of copying it, so later changes to that list show
     * after the next notifyDataSetChanged.
     */
    public void setDataSrouce(List<JSON> listUsers) {
        listItems = listUsers;
        notifyDataSetChanged();
    }


    public void setParentAuthorId(int parentAuthorId) {
        this.pAuthorId = parentAuthorId;
    }


    public void setParentBBSSid(int parentBBSSid) {
        this.parentBBSSid = parentBBSSid;
    }


    @Override
    public int getCount() {
        // A null data source counts as zero rows.
        return (listItems == null) ? 0 : listItems.size();
    }


    @Override
    public JSON getItem(int position) {
        // Returns null when the list is empty or the position is past its end, rather than
        // throwing.
        return (listItems.size() > 0 && position < listItems.size()) ? listItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (mViewStyle == 1) {
            return bindBuyStyle(position, convertView, parent);
        } else {
            return bindWeiboStyle(position, convertView, parent);
        }
    }

    public void setIsCheckEmotion(boolean b) {
    }

    /**
     * Reuses convertView by reading the BuyHolder that the BuyHolder constructor stored as its
     * tag. The date string is parsed with the "yyyy/MM/dd HH:mm:ss" pattern. The total is price
     * times qty, so a price of 2.5 and a qty of 4 shows 10.
     */
    private View bindBuyStyle(int position, View convertView, ViewGroup parent) {
        BuyHolder holder;

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_buyfarm_detail, null);
            holder = new BuyHolder(convertView);
        } else {
            holder = (BuyHolder) convertView.getTag();
        }

        JSON item = listItems.get(position);
        String avatar = item.getString("avatar");
        imageLoader.displayImage(avatar, holder.face, optionsAvastar);
        holder.name.setText(item.getString("truename"));
        String s = item.getString("adddate");
        holder.date.setText(DateUtil.formatDate2Chinese(DateUtil.parse("yyyy/MM/dd HH:mm:ss", s)));
        float qty = item.getFloat("qty");

        holder.qty.setText(StringUtils.number2Str(qty));

        float money = item.getFloat("price") * qty;
        holder.money.setText(StringUtils.number2Str(money));

        return convertView;
    }

    public void setOnReplyItemClickListener(OnReplyItemClickListener listener) {
        mOnReplyItemClickListener = listener;
    }

    /**
     * Inflates a new row on every call and ignores convertView, so a fresh ListItemView and
     * CommentAdapter are built for each row drawn.
     */
    private View bindWeiboStyle(int position, View convertView, ViewGroup parent) {
        convertView = mInflater.inflate(itemViewResource, null);
        convertView.setBackgroundResource(mItemBg);

        final ListItemView listItemView = new ListItemView(convertView);

        JSON item = listItems.get(position);
        JSON member = item.getJSON("member");
        int tid = member.getInt("tid");
        String memberAvatar = member.getString("avatar");
        // The local flag is the negation of isServiceTeam(tid). It is true for authors outside the
        // service team, and only those authors get an avatar and a possible VIP badge.
        boolean isServiceTeam = !isServiceTeam(tid);

        if (isServiceTeam) {
            imageLoader.displayImage(memberAvatar, listItemView.face, optionsAvastar);
        }

        listItemView.face.setVisibility(isServiceTeam ? View.VISIBLE : View.GONE);
        boolean isvip = FuncUtil.isVip(member.getInt("vip"));
        // The badge needs all three conditions: a VIP member, the list's team equal to the current
        // team, and a non-service author.
        listItemView.vip.setVisibility(isvip && isAllowAction() && isServiceTeam ? View.VISIBLE : View.GONE);
        // faceClickListener reads the row's JSON back from this tag.
        listItemView.face.setTag(item);
        listItemView.face.setOnClickListener(faceClickListener);

        String country = item.getString("country");
        String region = item.getString("region");
        String city = item.getString("city");
        if (country == null) {
            country = "";
        }
        if (region == null) {
            region = "";
        }
        if (city == null) {
            city = "";
        }
        // Joins city onto region unless the two are equal. Region "A" with city "B" gives "AB",
        // while "X" with "X" stays "X".
        if (!region.equals(city)) {
            region += city;
        }

        // The country is replaced by the region text whenever a region exists, the country is
        // empty, or the country is "中国". A foreign country name is therefore kept only when region
        // and city are both empty.
        if (!StringUtils.IsNullOrEmpty(region) || StringUtils.IsNullOrEmpty(country) || country.equals("中国")) {
            country = region;
        }

        String strTitle = "";
        String truename = member.getString("truename");
        // With a place name the title becomes "place   truename" (three spaces); otherwise it is
        // the name alone.
        if (!StringUtils.IsNullOrEmpty(country)) {
            strTitle = String.format("%s   %s", country, truename);
        } else {
            strTitle = truename;
        }
        listItemView.name.setText(strTitle);

        String adddate = "";

        String s = item.getString("adddate");
        // This layout parses adddate as a UTC timestamp, unlike the fixed pattern used by the
        // purchase layout.
        adddate = DateUtil.formatDate2Chinese(DateUtil.formatUtcDate(s));
        listItemView.date.setText(adddate);

        int aid = member.getInt("uid");

        String con = item.getString("content");
        // Only content from service-team authors passes through exeContent; other content is shown
        // unchanged.
        con = isServiceTeam(tid) ? exeContent(aid, con) : con;

        UIHelper.addTextSpan(listItemView.content, mContext, con, getReplayTagColor(aid, tid));
        listItemView.content.setTextColor(getCommentColor(aid, tid));

        listItemView.content.setTag(item);

        // Both lists are capped at nine entries. A grid click uses the thumbnail index to pick
        // from original_pics, so the two lists must line up entry for entry.
        final List<String> thumbPics = FuncUtil.getPicList(item, 9, "thumbnail_pic");
        final List<String> original_pics = FuncUtil.getPicList(item, 9, "original_pic");

        final int sid = item.getInt("sid");

        {
            listItemView.commentThumbImgAdapter.setList(thumbPics);
            listItemView.noScrollGridView.setAdapter(listItemView.commentThumbImgAdapter);
            listItemView.noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    toShowImage(arg2, original_pics, sid);
                }
            });
        }
        // Reports both the outer row position and the index of the reply clicked inside it.
        listItemView.replayListView.setOnItemClickListener((arg0, arg1, replyPos, arg3) -> {
            if (mOnReplyItemClickListener != null) {
                mOnReplyItemClickListener.onClick(position, replyPos);
            }
        });
        String videoString = item.getString("videos");
        updateVideosView(videoString, listItemView);

        // replys may be absent; CommentAdapter.setData turns null into an empty list, so the count
        // below is then 0.
        List<JSON> replyList = item.getList("replys");
        ((CommentAdapter) listItemView.replayListView.getAdapter()).setData(replyList);
        int replyCount = listItemView.replayListView.getAdapter().getCount();

        // The reply area shows only for learn-task topics that have at least one reply. The reply
        // button shows for every learn-task row, even with no replies.
        listItemView.replayLayout.setVisibility((isNewStyle() && replyCount > 0) ? View.VISIBLE : View.GONE);
        listItemView.replyBtn.setVisibility((isNewStyle()) ? View.VISIBLE : View.GONE);
        listItemView.replyBtn.setOnClickListener((v) -> {
            if (mOnReplayClick != null) {
                mOnReplayClick.onClick(v, position);
            }
        });

        return convertView;
    }

    /**
     * Child 0 of videosLayout is not a video link, so the link for video i sits at child i.
     * childCount is the number of existing links. Example: with 2 existing links and 3 videos, i=1
     * and i=2 rebind their links and i=3 adds a new one. With 2 links and 1 video, i=1 rebinds and
     * i=2 is hidden.
     */
    private void updateVideosView(String videos, ListItemView listItemView) {
        ArrayList<String> videosList = StringUtils.getVideos(videos);
        int videosCount = videosList.size();
        if (videosCount > 0) {
            int childCount = listItemView.videosLayout.getChildCount() - 1;
            int loop = Math.max(childCount, videosCount);
            for (int i = 1; i <= loop; i++) {
                boolean addView = false;
                boolean hideView = false;
                boolean bindView = false;

                if (i > childCount) {
                    addView = true;
                } else if (i > videosCount) {
                    hideView = true;
                } else {
                    bindView = true;
                }
                if (addView) {
                    LinkView linkView = new LinkView(mContext);
                    UIHelper.addTextSpan(linkView, mContext, videosList.get(i - 1));
                    LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The margin is set in pixels.
                    layoutParams.bottomMargin = 10;
                    listItemView.videosLayout.addView(linkView, layoutParams);
                } else if (hideView) {
                    listItemView.videosLayout.getChildAt(i).setVisibility(View.GONE);
                } else if (bindView) {
                    UIHelper.addTextSpan(((LinkView) listItemView.videosLayout.getChildAt(i)), mContext, videosList.get(i - 1));
                    listItemView.videosLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
            listItemView.videosLayout.setVisibility(View.VISIBLE);
        } else {
            listItemView.videosLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the content through FuncUtil.replaceTQM unless the current user wrote the comment or is
     * the parent post's author.
     */
    private String exeContent(int aid, String con) {
        int myuid = UIHelper.getUsersInfoUtil().getUserInfo().uid;

        boolean breplace = (aid != myuid && myuid != pAuthorId);

        return breplace ? FuncUtil.replaceTQM(con) : con;
    }

    /**
     * Does nothing unless isAllowAction holds. Otherwise it builds a Member from the "member"
     * object of the row JSON stored in the avatar's tag and opens the member menu.
     */
    private View.OnClickListener faceClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!isAllowAction()) {
                return;
            }

            JSON item = (JSON) v.getTag();
            Member user = new Member(item.getJSON("member"));
            MemberMenuPop.showPop(mContext, user);

        }
    };

    /**
     * Colour passed to addTextSpan for the content. Service-team comments not written by the
     * parent author get the #baFF600A colour; all others get gray.
     */
    private int getReplayTagColor(int cid, int tid) {
        if (isServiceTeam(tid) && cid != pAuthorId) {
            return Color.parseColor("#baFF600A");
        }

        return Color.GRAY;
    }

    private boolean isServiceTeam(int tid) {
        // When the current team matches mTid, the answer comes from the user's team config
        // (cfg_vipteam == 4) and the tid argument is ignored; otherwise each row looks up its own tid.
        return isAllowAction() ? (UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_4_SERVICE) : FuncUtil.IsServiceTeam(tid);
    }

    /**
     * Reads mParentStatus without a null check, so setParentStatus must come before any
     * default-style row is drawn.
     */
    private boolean isNewStyle() {
        return mParentStatus.topicid == Constants.TOPIC_LEARNTASK;
    }

    /**
     * Text colour of the content, using the same rule as getReplayTagColor but black instead of
     * gray.
     */
    private int getCommentColor(int cid, int tid) {
        if (isServiceTeam(tid) && cid != pAuthorId) {
            return Color.parseColor("#baFF600A");
        }

        return Color.parseColor("#000000");
    }

    /**
     * Looks up one comment-post row's views and stores itself as the row's tag.
     */
    class ListItemView { // 自定义控件集合
        public CircleImageView face;
        public ImageView vip;
        public TextView name;
        public TextView date;
        public LinkView content;
        public NoScrollGridView noScrollGridView;
        public ThumbImgAdapter commentThumbImgAdapter;
        public TextView goReplayBtn;
        public ImageView replyBtn;
        public View replayLayout;
        public CustomListViewExpandAll replayListView;
        LinearLayout videosLayout;

        public ListItemView(View view) {
            face = view.findViewById(R.id.weibo_daily_listitem_userface);
            name = view.findViewById(R.id.weibo_daily_listitem_username);
            date = view.findViewById(R.id.weibo_daily_listitem_date);
            content = view.findViewById(R.id.weibo_daily_listitem_content);
            noScrollGridView = view.findViewById(R.id.weibo_daily_comment_gridview);
            commentThumbImgAdapter = new ThumbImgAdapter(mContext);
            vip = (ImageView) view.findViewById(R.id.viplogo);
            goReplayBtn = (TextView) FuncUtil.findView(view, R.id.goReplayBtn);
            replyBtn = (ImageView) FuncUtil.findView(view, R.id.replyBtn);
            replayLayout = FuncUtil.findView(view, R.id.replaylayout);
            replayListView = (CustomListViewExpandAll) FuncUtil.findView(view, R.id.replycomment);
            videosLayout = view.findViewById(R.id.videos);
            // bindWeiboStyle casts the reply list's adapter back to CommentAdapter, so this
            // adapter must be set here.
            replayListView.setAdapter(new CommentAdapter());
            view.setTag(this); // 设置 tag
        }
    }

    /**
     * Adapter for the nested reply list. It copies incoming replies into its own list and shows
     * each one as "truename：content" with the name highlighted.
     */
    class CommentAdapter extends BaseAdapter {
        List<JSON> list = new ArrayList<>();

        /**
         * Null becomes an empty list. Clearing and then adding copies the elements into this
         * adapter's own list, so the caller's list is not kept.
         */
        public void setData(List<JSON> _list) {
            if (_list == null) {
                _list = new ArrayList<>();
            }

            list.clear();
            list.addAll(_list);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public JSON getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_statuses_comment, null);

                holder = new CommentHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.comment);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }

            JSON json = getItem(position);
            String content = json.getString("content");
            // Greedy match from the first [gray] to the last [/gray] on a line, all of it removed.
            // "hi[gray]x[/gray]" becomes "hi".
            Pattern pattern = Pattern.compile("\\[gray\\](.*)\\[/gray\\]");
            Matcher matcher = pattern.matcher(content);
            content = matcher.replaceAll("");
            //显示名字：正文
            content = json.getString("truename") + "：" + content;

            UIHelper.addTextSpan(holder.textView, mContext, content);
            SpanCommentName(holder.textView, mContext);

            return convertView;
        }

        /**
         * Colours the text before the first full-width colon #222222. "Li：ok" colours "Li". If the
         * name itself contains that colon, only the part before it is coloured. The
         * SpannableString is built from the current text, so spans already added by addTextSpan
         * stay in place.
         */
        protected void SpanCommentName(TextView textMessage, Context context) {
            CharSequence charSequence = textMessage.getText();
            int s = charSequence.toString().indexOf("：");
            if (s == -1) {
                return;
            }
            SpannableString ss = new SpannableString(charSequence);
            String name = charSequence.toString().substring(0, s);
            if (!name.isEmpty()) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textMessage.setText(ss);
        }

        class CommentHolder {
            TextView textView;
        }
    }

    /**
     * Holds the purchase-row views. Its constructor sets the tag that bindBuyStyle reads when it
     * reuses a row.
     */
    class BuyHolder { // 自定义控件集合
        public CircleImageView face;
        public TextView name;
        public TextView date;
        public TextView qty;
        public TextView money;

        public BuyHolder(View view) {
            face = view.findViewById(R.id.weibo_daily_listitem_userface);
            name = view.findViewById(R.id.weibo_daily_listitem_username);
            date = view.findViewById(R.id.weibo_daily_listitem_date);
            qty = view.findViewById(R.id.qty);
            money = view.findViewById(R.id.money);

            view.setTag(this); // 设置 tag
        }
    }

    //看大图
    private void toShowImage(int position, List<String> origal_pic, int sid) {
        // Passes the tapped original image URL, every original URL joined with commas, and
        // parentBBSSid to ImageActivity.
        String page = origal_pic.get(position);
        Intent intent = new Intent(mContext, ImageActivity.class);
        intent.putExtra("select", page);
        String img = StringUtils.join(",", origal_pic);
        intent.putExtra("pic", img);
        intent.putExtra("sid", parentBBSSid);
        mContext.startActivity(intent);
    }

    /**
     * True only when a positive mTid equals the tid of the current user's team.
     */
    private boolean isAllowAction() {
        return mTid > 0 && mTid == UIHelper.getUsersInfoUtil().getTeam().tid;
    }

    /**
     * Increments "replycount" in the stored JSON object itself, then redraws the list so the new
     * count is shown.
     */
    public void addReplayCount(int position) {
        int count = getItem(position).getInt("replycount");
        count++;
        listItems.get(position).setValue("replycount", count);
        this.notifyDataSetChanged();
    }

    /**
     * Callback type held by setOnGoReplayClick.
     */
    public interface OnGoReplayClick {
        public void onClick(View v, int position);
    }

    /**
     * Called by the reply button with the view and the outer row position.
     */
    public interface OnReplayClick {
        public void onClick(View v, int position);
    }
}
