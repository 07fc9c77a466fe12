/*
 * Lists SMS messages from the platform SMS provider, one inbox or sent page of 30 at a time,
 * newest first, in a CustomListView with a selection mode. loadData runs an OATask that reads the
 * page on a worker thread and looks up a contact name for each message. Its onPostExecute then
 * replaces or extends mSmsList, which MyAdapter reads directly. Long-press and tap handlers keep
 * the chosen message ids in mChooseList and pass each event on to the host's listeners. The first
 * page loads on the first onResume, so the message type must be set before then.
 */
package com.elranex.minioa.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.SmsItem;
import com.elranex.minioa.net.OATask;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
* 短信
* */
public class SmsFragment extends Fragment {

    /**
     * The SMS provider's content URIs; getUrl picks inbox or sent by mMsmType and falls back to
     * the whole store for any other type value.
     */
    final String SMS_URI_ALL = "content://sms/";
    final String SMS_URI_INBOX = "content://sms/inbox";
    final String SMS_URI_SEND = "content://sms/sent";
    final String SMS_URI_DRAFT = "content://sms/draft";

    private SmsObserver smsObserver;
    private View mMainView;

    private CustomListView mListView;
    private View mLoading;
    private TextView mTip;
    /**
     * Rows loaded so far across all pages, newest first; onPostExecute is the only place that
     * fills it.
     */
    private List<SmsItem> mSmsList = new ArrayList<SmsItem>();
    private MyAdapter mMyAdapter;
    private AdapterView.OnItemLongClickListener mMyOnItemLongClickListener;
    private AdapterView.OnItemClickListener mMyOnItemClickListener;
    /**
     * Values for mMsmType, the type passed to setSmsTYpe.
     */
    public static int TYPE_INBOX = 1, TYPE_SEND = 2;
    private int mMsmType = TYPE_INBOX;
    /**
     * One-based page number; each page is 30 rows, so page 3 reads from offset 60.
     */
    private int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once here rather than in onCreateView, so the list, adapter and loaded rows
        // last as long as the fragment instance.
        mMainView = View.inflate(getActivity(), R.layout.view_list, null);
        iniView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mMainView;
    }

    private void iniView() {
        mListView = ((CustomListView) FuncUtil.findView(mMainView, R.id.listview));
        mLoading = FuncUtil.findView(mMainView, R.id.loading);
        mTip = (TextView) FuncUtil.findView(mMainView, R.id.tip);
        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advancing the page before loadData makes the next query skip the rows already
                // shown; for any page above 1, onPostExecute appends rather than replaces.
                mPage++;
                loadData();
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting header rows turns the list position into an index into mSmsList;
                // without it each header would shift every lookup by one.
                position -= mListView.getHeaderViewsCount();
                String item_id = mMyAdapter.getItem(position).id;
                // Long-press only ever adds an id, whether or not choose state is on; the indexOf
                // check keeps duplicates out.
                if (mChooseList.indexOf(item_id) == -1) {
                    mChooseList.add(item_id);
                }
                mMyAdapter.notifyDataSetChanged();

                if (mMyOnItemLongClickListener != null) {
                    mMyOnItemLongClickListener.onItemLongClick(parent, view, position, id);
                }
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position -= mListView.getHeaderViewsCount();
                // Outside choose state a tap only reaches the host listener and leaves the
                // selection untouched.
                if (!isChooseState) {
                    if (mMyOnItemClickListener != null) {
                        mMyOnItemClickListener.onItemClick(parent, view, position, id);
                    }
                    return;
                }
                String item_id = mMyAdapter.getItem(position).id;
                int index = mChooseList.indexOf(item_id);
                // In choose state a tap toggles the id: one not yet chosen is added and a chosen
                // one is removed, then the host listener still runs.
                if (index == -1) {
                    mChooseList.add(item_id);
                } else {
                    mChooseList.remove(index);
                }
                mMyAdapter.notifyDataSetChanged();

                if (mMyOnItemClickListener != null) {
                    mMyOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mMyOnItemLongClickListener = listener;
    }

    public void setOnItemListener(AdapterView.OnItemClickListener listener) {
        mMyOnItemClickListener = listener;
    }

    private String getUrl() {
        if (mMsmType == TYPE_INBOX) {
            return SMS_URI_INBOX;
        } else if (mMsmType == TYPE_SEND) {
            return SMS_URI_SEND;
        }
        return SMS_URI_ALL;
    }

    /**
     * Set on the first onResume so that later resumes do not reload; only refresh and load-more
     * read again.
     */
    private boolean isLoadData = false;

    public void setSmsTYpe(int msgType) {
        mMsmType = msgType;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoadData) {
            isLoadData = true;
            loadData();
        }
    }

    /**
     * Resetting to page 1 makes onPostExecute clear mSmsList, so the list is replaced by the
     * newest 30 rows.
     */
    public void refresh() {
        mPage = 1;
        loadData();
    }

    private void loadData() {
        new OATask() {
            // Filled on the worker thread by run and read in onPostExecute; run always returns
            // null, so this field carries the result.
            List<SmsItem> list = new ArrayList<SmsItem>();

            @Override
            public Object run() {
                Uri uri_all = Uri.parse(getUrl());


                String[] projection = new String[]{"_id", "address", "person", "body", "date", "type", "thread_id"};
                int offset = (mPage - 1) * 30;
                ContentResolver cr = getActivity().getContentResolver();
                // The limit and offset are carried in the sort-order string, so the provider
                // returns one page of 30, newest first.
                Cursor cur = cr.query(uri_all, null, null, null, "date  desc limit  30   offset " + offset);
                if (cur == null) {
                    return null;
                }
                // A null or empty cursor leaves list empty, so a later page appends nothing and
                // page 1 shows the empty tip.
                if (!cur.moveToFirst()) {
                    cur.close();
                    return null;
                }
                do {
                    String smsbodyColumn = cur.getString(cur.getColumnIndex("_id"));
                    String msg = cur.getString(cur.getColumnIndex("body"));
                    String date = cur.getString(cur.getColumnIndex("date"));
                    String person = cur.getString(cur.getColumnIndex("person"));
                    String address = cur.getString(cur.getColumnIndex("address"));
                    String thread_id = cur.getString(cur.getColumnIndex("thread_id"));
                    // keep only the last 11 digits of the number for the contact lookup
                    int lenMax = 11;
                    int len = address.length();
                    // Example: a 14-character address gives len 3 and substring(3, 14), keeping
                    // its last 11 characters; shorter addresses are kept whole.
                    if (len > lenMax) {
                        len = len - lenMax;
                        address = address.substring(len, len + lenMax);
                    }

                    String name = null;

                    String[] projection2 = new String[]{ContactsContract.Data.DISPLAY_NAME};

                    String selection2 = "mimetype=? and data1 like ?";
                    String[] selection2arg = new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            "%" + address};
                    String sort2 = ContactsContract.Data.DISPLAY_NAME;
                    final Cursor c2 = cr.query(ContactsContract.Data.CONTENT_URI, projection2, selection2, selection2arg, sort2);

                    if (c2 != null && !c2.isFirst()) {
                        String name2 = null;
                        c2.moveToFirst();
                        // Only the first row in display-name order gives the name; with no
                        // matching contact, name stays null and the row later shows the address.
                        if (!c2.isAfterLast()) {
                            name2 = c2.getString(0);
                        }
                        name = name2;
                    }
                    if (c2 != null) {
                        c2.close();
                    }


                    SmsItem entity = new SmsItem();
                    entity.id = smsbodyColumn;
                    // The date column is read as a string and parsed to a long, which Date takes
                    // as epoch milliseconds.
                    entity.date = new Date(Long.parseLong(date));
                    entity.content = msg;
                    entity.person = person;
                    entity.address = address;
                    entity.name = name;
                    // Each row records the type in force when the page was read, not the
                    // provider's own type column.
                    entity.type = mMsmType;
                    entity.thread_id = thread_id;

                    list.add(entity);
                } while (cur.moveToNext());

                cur.close();
                return null;
            }

            @Override
            protected void onPreExecute() {
                // The loading view is shown only for the first page; later pages leave it hidden.
                if (mPage == 1) {
                    mLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs after run finishes: it ends the load-more state, clears the list on page 1,
                // then appends, so refresh replaces and load-more extends.
                mListView.onLoadMoreComplete();
                mLoading.setVisibility(View.GONE);
                if (mPage == 1) {
                    mSmsList.clear();
                }
                mSmsList.addAll(list);
                mMyAdapter.notifyDataSetChanged();
                // The tip is shown only when nothing at all has been loaded.
                mTip.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }.exec();

    }

    private boolean isChooseState = false;

    /**
     * Redraws only when the state actually changes; leaving choose state keeps the chosen ids,
     * which only clearChoose empties.
     */
    public void setChooseState(boolean state) {
        if (isChooseState == state) {
            return;
        }
        isChooseState = state;
        mMyAdapter.notifyDataSetChanged();
    }

    public boolean getChooseState() {
        return isChooseState;
    }

    public int getChooseCount() {
        return mChooseList.size();
    }


    /**
     * Builds the chosen rows by probing mSmsList with an item that holds just the id; List.indexOf
     * matches through SmsItem's equals, and ids that are not loaded are skipped.
     */
    public List<SmsItem> getChooseData() {
        List<SmsItem> list = new ArrayList<SmsItem>();
        for (String item_id : mChooseList) {
            SmsItem probe = new SmsItem();
            probe.id = item_id;
            int index = mSmsList.indexOf(probe);
            if (index >= 0) {
                SmsItem entity = mSmsList.get(index);
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Ids of chosen rows, in the order they were chosen and without duplicates; they survive
     * refresh even when their rows are no longer loaded.
     */
    private List<String> mChooseList = new ArrayList<String>();

    public void clearChoose() {
        mChooseList.clear();
        mMyAdapter.notifyDataSetChanged();
    }

    public void toTop() {
        mListView.smoothScrollToPosition(0);
    }

    /**
     * position indexes mSmsList directly, like the header-adjusted position passed to the host
     * listeners.
     */
    public SmsItem getSms(int position) {
        return mSmsList.get(position);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mSmsList.size();
        }

        @Override
        public SmsItem getItem(int position) {
            return mSmsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        /**
         * Read from DbHelper on the first getView, then reused for every later row of this
         * adapter.
         */
        private List<String> mSmsCopiedList = null;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                // A new row view gets its Holder stored as its tag, which the else branch reads
                // back when the view is reused.
                convertView = View.inflate(getActivity(), R.layout.item_sms, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            SmsItem item = getItem(position);
            holder.content.setText(item.content);

            if (mSmsCopiedList == null) {
                mSmsCopiedList = DbHelper.SmsCopiedList(getActivity());
            }
            // Messages whose id is in the copied list are drawn in grey, all others in dark text.
            if (mSmsCopiedList.indexOf(item.id) > -1) {
                holder.content.setTextColor(Color.parseColor("#999999"));
            } else {
                holder.content.setTextColor(Color.parseColor("#272727"));
            }

            String person = item.name;
            // Falls back to the trimmed address when no contact name was found.
            if (StringUtils.IsNullOrEmpty(person)) {
                person = item.address;
            }
            holder.person.setText(person);
            holder.date.setText(DateUtil.formatDate2Chinese(item.date, false));
            holder.check.setVisibility(isChooseState ? View.VISIBLE : View.GONE);
            // checked_3 marks a chosen row and checked_2 an unchosen one; the icon is hidden
            // outside choose state.
            holder.check.setImageResource(mChooseList.indexOf(item.id) == -1 ? R.drawable.checked_2 : R.drawable.checked_3);
            return convertView;
        }
    }

    /**
     * Caches the four child views of one item_sms row so that reused rows skip the lookups.
     */
    private class Holder {

        public TextView content;
        public ImageView check;
        public TextView person;
        public TextView date;

        public Holder(View convertView) {
            content = (TextView) FuncUtil.findView(convertView, R.id.content);
            check = (ImageView) FuncUtil.findView(convertView, R.id.check);
            person = (TextView) FuncUtil.findView(convertView, R.id.person);
            date = (TextView) FuncUtil.findView(convertView, R.id.date);
            convertView.setTag(this);
        }
    }


    public Handler smsHandler = new Handler() {
    };

    class SmsObserver extends ContentObserver {
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }
    }
}
