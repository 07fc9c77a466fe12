/*
 * Shows a scrollable list of yearly calendar entries, one year per page, and lets the user add,
 * edit, delete, extend over several years or attach a diary post to each entry. The ViewPager has
 * 200 positions but only three page views, and a position is mapped to a view by position modulo
 * 3, so each view is reused for every third year. Position 100 shows the year from the "year"
 * extra, or the current year, and each other position is offset from it by one year per step. Menu
 * actions start child activities or server calls. Their results come back through onActivityResult
 * or the task callbacks, which reload the pages and set two change flags. finish() reports those
 * flags to the caller.
 */
package com.elranex.minioa.ui.life;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.LifeListStatusLifeItemList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OATask;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.LifeListLinearLayout;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.StatusList.LifeListStatusLinerlayout;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LifeListActivity extends BaseActivity {

    /**
     * The entry last long-pressed in a page. setDuration reads its id after LoopYearsActivity
     * returns, so it must be set before that activity is started.
     */
    private CalenderItemBaseInfo mCurrentCalenderItemBaseInfo;
    private TextView titleTextView = null;
    private int uid = -1;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
    private SimpleDateFormat sdf_from = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
    /**
     * Set when the entries themselves change (add, edit, manage, delete, duration).
     * isLifeJishiChange is set when the diary posts or statuses linked to entries change. finish()
     * sends both to the caller.
     */
    private boolean isChange = false;
    private boolean isLifeJishiChange = false;
    private ViewPager viewPager = null;
    private ViewPagerAdapter viewPagerAdapter = null;
    private List<LifeListStatusLinerlayout> viewPageList = null;
    /**
     * Number of pager positions. The start position is the middle one, 100, which leaves about 100
     * years to swipe through in each direction.
     */
    private int pageSize = 200;
    private int currentPosition = pageSize / 2;
    /**
     * Overwritten in onCreate with the real number of page views. Every position-to-view lookup
     * divides by it, so it must match viewPageList.
     */
    private int viewPageSize = 3;
    /**
     * Request codes that onActivityResult uses to tell apart the results of the child activities.
     */
    private int CODE_MANAGER = 777;
    private int CODE_UPDATE = 888;
    private int CODE_ADD = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_life_list);
        initSystemBar(findViewById(R.id.view_header_mainlayout));
        titleTextView = (TextView) findViewById(R.id.view_head_title);
        View addbtn = findViewById(R.id.addbtn);
        addbtn.setVisibility(View.VISIBLE);
        addbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LifeListActivity.this, LifeScheduleActivity.class);
                // Passes the year of the visible page, so a new entry defaults to the year the
                // user is looking at.
                intent.putExtra("date", getYear(viewPager.getCurrentItem()));
                startActivityForResult(intent, CODE_ADD);
            }
        });

        // Three page views serve all 200 positions. They share one item listener, so long-press
        // and tap behave the same on every page.
        viewPageList = new ArrayList<LifeListStatusLinerlayout>();
        LifeListStatusLinerlayout page1 = new LifeListStatusLinerlayout(this);
        page1.setLifeClickListener(mOnItemClickListener);
        viewPageList.add(page1);

        LifeListStatusLinerlayout page2 = new LifeListStatusLinerlayout(this);
        page2.setLifeClickListener(mOnItemClickListener);
        viewPageList.add(page2);

        LifeListStatusLinerlayout page3 = new LifeListStatusLinerlayout(this);
        page3.setLifeClickListener(mOnItemClickListener);
        viewPageList.add(page3);

        // Must be set before the adapter is attached, because instantiateItem uses it for the
        // modulo as soon as the pager lays out.
        viewPageSize = viewPageList.size();
        viewPager = (ViewPager) findViewById(R.id.planListViewPager);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        // Starts at the middle position, which getYear maps to the base year.
        viewPager.setCurrentItem(pageSize / 2);

        showGuideTipDialog();
    }

    /**
     * Builds a two-item pop-up menu: index 0 adds an entry for the visible year, and index 1 opens
     * the manager with the data of the visible page.
     */
    private void showManagerMenu() {
        final ArrayList<String> list = new ArrayList<String>();
        list.add("添加年历");
        list.add("修改年历");
        final WGPopMenu wgPopMenu = new WGPopMenu(this, 1, 1, false);
        wgPopMenu.setIsAddBgMask(true);
        wgPopMenu.setResource(list);
        int padding = DensityUtil.dip2px(LifeListActivity.this, 5);
        wgPopMenu.setPadding(padding, 0, padding, 0);
        wgPopMenu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                wgPopMenu.dismiss();
                if (position == 0) {
                    Intent intent = new Intent(LifeListActivity.this, LifeScheduleActivity.class);
                    intent.putExtra("date", getYear(viewPager.getCurrentItem()));
                    startActivityForResult(intent, CODE_ADD);
                }
                if (position == 1) {
                    int currentItem = viewPager.getCurrentItem();
                    // The same modulo used by the adapter picks the view that is showing the
                    // current position. For example, position 101 uses view 2.
                    LifeListStatusLifeItemList data = viewPageList.get(currentItem % viewPageSize).getLifeData();
                    Intent intent = new Intent(LifeListActivity.this, ManagerLifeActivity.class);
                    intent.putExtra("life", data);
                    intent.putExtra("date", getYear(currentItem));
                    startActivityForResult(intent, CODE_MANAGER);
                }
            }
        });
        wgPopMenu.show(findViewById(R.id.managerbtn));
    }

    private void showGuideTipDialog() {
        String tag = "LifeListActivity";
        // The guide is shown only once: its flag is stored under this activity's name and compared
        // with "1".
        String isDownLoadDB = DbHelper.getValue(this, tag);
        if (isDownLoadDB.equals("1")) {
            return;
        }

        final Dialog gardDialog = new Dialog(this, R.style.TANCStyle);
        gardDialog.setCancelable(true);
        gardDialog.setCanceledOnTouchOutside(true);

        // A full-screen overlay. A tap anywhere on it closes the dialog.
        RelativeLayout loading = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.item_gard, null, false);
        loading.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gardDialog.dismiss();
            }
        });
        gardDialog.setContentView(loading, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        gardDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The flag is saved before the dialog is shown, so the guide does not come back even if it
        // is dismissed at once.
        DbHelper.setValue(this, tag, "1");
        gardDialog.show();
    }

    /**
     * Offers edit and delete for an item taken from the list's adapter. Returning true consumes
     * the long press, so no normal click follows it.
     */
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            LifeListLinearLayout.PlanListViewAdapter adapter = (LifeListLinearLayout.PlanListViewAdapter) parent.getAdapter();
            final CalenderItemBaseInfo data = adapter.getItem(position);
            final PopStyleDialog popStyleDialog = new PopStyleDialog(LifeListActivity.this);
            popStyleDialog.addItemView("编辑", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LifeListActivity.this, LifeScheduleActivity.class);
                    intent.putExtra("life", data);
                    startActivityForResult(intent, CODE_UPDATE);
                }
            });

            popStyleDialog.addHighlightItemView("删除", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delConfirm(data);
                }
            });
            popStyleDialog.setTitle(data.content);
            popStyleDialog.show();
            return true;
        }
    };


    private LifeListStatusLinerlayout.OnLifeItemClickListener mOnItemClickListener = new LifeListStatusLinerlayout.OnLifeItemClickListener() {

        @Override
        public void OnLongClickListener(final CalenderItemBaseInfo data) {
            // Stored for setDuration, which runs after LoopYearsActivity returns and needs this
            // entry's id.
            mCurrentCalenderItemBaseInfo = data;
            final PopStyleDialog popStyleDialog = new PopStyleDialog(LifeListActivity.this);
            popStyleDialog.addItemView("编辑", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LifeListActivity.this, LifeScheduleActivity.class);
                    intent.putExtra("life", data);
                    startActivityForResult(intent, CODE_UPDATE);
                }
            });
            popStyleDialog.addItemView("连续多年", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LifeListActivity.this, LoopYearsActivity.class);
                    // Durations below 1 are sent as 0, and fractions are cut off by the cast. For
                    // example, 2.7 becomes 2 and 0.5 becomes 0.
                    intent.putExtra("value", data.duration >= 1 ? (int) data.duration : 0);
                    intent.putExtra("offset", data.offset);
                    intent.putExtra("title", data.content);
                    startActivityForResult(intent, Constants.REQUEST_CODE_LOOPYEARS);
                }
            });
            popStyleDialog.addItemView("添加关联日记", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the tap handler, so adding a linked diary post works the same as
                    // tapping the entry.
                    OnClickListener(data);
                }
            });
            popStyleDialog.addHighlightItemView("删除", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delConfirm(data);
                }
            });

            popStyleDialog.show();
        }

        @Override
        public void OnClickListener(CalenderItemBaseInfo data_item) {
            Intent intent = new Intent(LifeListActivity.this, PostActivity.class);
            intent.putExtra("parm", "{goActivity:'PostActivity',category:'15'}");
            intent.putExtra("life", data_item);
            startActivityForResult(intent, MainActivity.HEAD_BACK_REFRESH);
        }
    };

    private int count = pageSize;

    /**
     * Warns that the entry's linked notes are deleted with it. Only after the user confirms does
     * it show progress and send the delete request, and the shared dialog field then shows the
     * outcome.
     */
    private void delConfirm(final CalenderItemBaseInfo data) {
        dialog = new GraspAlertDialog(this);
        dialog.showWaringDialog("删除", "对应年历记事也将全部删除", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.showProgressDialog("正在删除");
                del(data);
            }
        });
    }

    /**
     * run() sends the entry id to lifeschedule/del in the background, and onPostExecute handles
     * the reply. A null reply counts as a failure. An empty error string counts as success, which
     * marks the data changed and reloads all pages.
     */
    private void del(final CalenderItemBaseInfo data) {
        new OATask() {
            @Override
            protected void onPostExecute(Object result) {
                NetDataBaseEntity netDataBaseEntity = (NetDataBaseEntity) result;
                if (netDataBaseEntity == null) {
                    dialog.showErrorDialog("删除失败");
                    return;
                }
                if (StringUtils.IsNullOrEmpty(netDataBaseEntity.error)) {
                    isChange = true;
                    refresh();
                    dialog.showSuccessDialog();
                } else {
                    dialog.showErrorDialog(netDataBaseEntity.error);
                }
            }

            @Override
            public NetDataBaseEntity run() {
                int id = data.id;
                RequestParams rp = new RequestParams();
                rp.add("id", id);
                return MiniOAAPI.startRequest("lifeschedule/del", rp, NetDataBaseEntity.class);
            }
        }.exec();
    }

    // The middle page shows the requested year (or the current one); other pages are offset from it.
    private int getYear(int currentPosition) {
        Calendar c_now = Calendar.getInstance();
        c_now.setTime(new Date());
        int year_now = getIntent().getIntExtra("year", c_now.get(Calendar.YEAR));
        if (currentPosition == pageSize / 2) {
            return year_now;
        }
        // For example, position 103 gives the base year plus 3, and position 97 gives the base
        // year minus 3.
        return year_now + (currentPosition - pageSize / 2);
    }

    /**
     * Reports 200 pages while only three views exist, so views are moved between positions as the
     * user swipes.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageSize;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Because destroyItem leaves views attached and one view serves positions three apart,
            // the view may still sit in the pager. It is detached before being added again, and is
            // then given its new year so it loads that year's entries.
            LifeListStatusLinerlayout view = viewPageList.get(position % viewPageSize);
            if (view.getParent() != null) {
                ((ViewPager) container).removeView(view);
            }
            ((ViewPager) container).addView(view);
            view.setYear(getYear(position));
            return view;
        }

        /**
         * Does nothing. Views stay attached until instantiateItem moves them to a new position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        Calendar c = null;

        @Override
        public void onPageSelected(int position) {
            // Keeps the selected position and puts the matching year in the header title.
            currentPosition = position;
            titleTextView.setText(String.valueOf(getYear(position)) + "年");
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    private GraspAlertDialog dialog;

    private void setDuration(float years, float offset) {

        // The id is read on the calling thread before the background request starts.
        final int id = mCurrentCalenderItemBaseInfo.id;
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams rp = new RequestParams();
                rp.add("id", id);
                rp.add("years", years);
                rp.add("offset", offset);
                // Sends the entry id, the number of years and the offset. A reply with isSuc()
                // gives an empty success param, a null reply is reported as no network, and any
                // other reply passes on the server's error text.
                NetDataBaseEntity ndb = MiniOAAPI.startRequest("lifeschedule/setduration", rp, NetDataBaseEntity.class);
                if (ndb != null && ndb.isSuc()) {
                    return new OAHttpTaskParam();
                }
                if (ndb == null) {
                    return OAHttpTaskParam.CreateErrorParam("没有网络");
                }
                return OAHttpTaskParam.CreateErrorParam(ndb.error);
            }
        }.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {

            @Override
            public void OnStart() {
                UIHelper.ToastMessage(LifeListActivity.this, "正在保存...");
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                UIHelper.ToastMessage(LifeListActivity.this, param.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                UIHelper.ToastMessage(LifeListActivity.this, "保存成功");
                // Reloads every page so the entry's new span shows in every year it now covers.
                refresh();
            }
        }).exec();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are dropped, including ones that would otherwise go to
        // the visible page.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUEST_CODE_LOOPYEARS) {
            // The flag is set before the duration request finishes, so the caller is told about a
            // change even if saving fails.
            isChange = true;

            // If LoopYearsActivity returns no values, the defaults are one year with offset 0.
            float value = data.getFloatExtra("value", 1);
            float offset = data.getFloatExtra("offset", 0);
            setDuration(value, offset);

        } else if (requestCode == CODE_UPDATE) {
            refresh();
            isChange = true;
        } else if (requestCode == CODE_ADD) {
            refresh();
            isChange = true;
        } else if (requestCode == CODE_MANAGER) {
            refresh();
            isChange = true;
        } else if (requestCode == Constants.REQUEST_CODE_LIFEDETAIl) {
            isLifeJishiChange = true;
            // Only the statuses of the visible page are reloaded.
            viewPageList.get(viewPager.getCurrentItem() % viewPageSize).refreshLifeStaus();
        } else if (requestCode == MainActivity.HEAD_BACK_REFRESH) {
            isLifeJishiChange = true;
            // The returned JSON string is turned into one Statuses object, which is added straight
            // to the visible page instead of reloading it.
            String returnstr = data.getStringExtra("return");
            JSON json1 = Serializer.DeserializeObject(returnstr);
            Statuses status = new Statuses(json1);
            List<Statuses> tmp = new ArrayList<Statuses>();
            tmp.add(status);
            viewPageList.get(viewPager.getCurrentItem() % viewPageSize).addLifeStaus(status);
        } else {
            // Any other request code goes to the visible page's own handler, and the page reports
            // through getChangeData whether its linked statuses changed.
            LifeListStatusLinerlayout statuslinerlayout = viewPageList.get(viewPager.getCurrentItem() % viewPageSize);
            statuslinerlayout.onActivityResult(requestCode, resultCode, data);
            if (statuslinerlayout.getChangeData()) {
                isLifeJishiChange = true;
            }
        }
    }

    /**
     * All three views are reloaded, since the views next to the visible one are already laid out
     * with nearby years whose data may have changed.
     */
    private void refresh() {
        for (int i = 0; i < viewPageList.size(); i++) {
            LifeListStatusLinerlayout statuslinerlayout = viewPageList.get(i);
            statuslinerlayout.refreshData();
        }
    }

    @Override
    public void finish() {
        // A result is set only when something changed. Otherwise the caller gets the default
        // cancelled result and no extras.
        if (isChange || isLifeJishiChange) {
            Intent data = new Intent();
            data.putExtra("change", isChange);
            data.putExtra("lifestatuschange", isLifeJishiChange);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

}
