/*
 * Weekly team view of to-dos: one list row per member, with five summary slots and a grid of seven
 * days by five cells. onCreate copies the calendar, uid and did from the arguments into an
 * FmiTodoFragmentModel, which MyAdapter queries for every name, avatar, text and colour. loadData
 * fills the seven date headers and asks the model to fetch; the result goes back into the model
 * and the adapter is refreshed. Tapping a day column opens a FinishToDoPop whose success writes
 * the item into the model, redraws the list and notifies any registered OnFinishToDoListener.
 */
package com.elranex.minioa.fragment.fmitodo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.fragment.BaseCalendarFragment;
import com.elranex.minioa.model.CalenderItemInfo;
import com.elranex.minioa.mvc.model.FmiTodoFragmentModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.Pop.FinishToDoPop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FmiTodoWeekFragment extends Fragment {
    /**
     * Argument keys shared by instantiate and onCreate; both sides must use the same keys.
     */
    public static final String TAG_CAL = "CAL";
    public static final String TAG_UID = "UID";
    public static final String TAG_DID = "TID";

    private View mMainView;
    private CustomListView mListView;

    private MyAdapter mMyAdapter;
    private View mLoading;
    private FmiTodoFragmentModel mModel;

    protected ImageLoader imageLoader;
    /**
     * Display options passed with every avatar load in getView.
     */
    protected DisplayImageOptions optionsAvastar;//左侧的logo



    /**
     * Caches the views of one member row; the adapter stores it as that row's tag.
     */
    class WeekHolder
    {
        public WeekHolder(View view)
        {
            assignViews(view);
        }

        private void assignViews(View view) {//初始化界面
            avatar = (ImageView) FuncUtil.findView(view, R.id.avatar);//头像
            name = (TextView) FuncUtil.findView(view, R.id.name);//名字

            // Five summary slots, in the same order as the colour list used for their backgrounds.
            alltodoList.add((TextView) view.findViewById(R.id.alltodo0));
            alltodoList.add((TextView) view.findViewById(R.id.alltodo1));
            alltodoList.add((TextView) view.findViewById(R.id.alltodo2));
            alltodoList.add((TextView) view.findViewById(R.id.alltodo3));
            alltodoList.add((TextView) view.findViewById(R.id.alltodo4));

            todoList.add((TextView) view.findViewById(R.id.todo00));
            todoList.add((TextView) view.findViewById(R.id.todo01));
            todoList.add((TextView) view.findViewById(R.id.todo02));
            todoList.add((TextView) view.findViewById(R.id.todo03));
            todoList.add((TextView) view.findViewById(R.id.todo04));

            todoList.add((TextView) view.findViewById(R.id.todo10));
            todoList.add((TextView) view.findViewById(R.id.todo11));
            todoList.add((TextView) view.findViewById(R.id.todo12));
            todoList.add((TextView) view.findViewById(R.id.todo13));
            todoList.add((TextView) view.findViewById(R.id.todo14));

            todoList.add((TextView) view.findViewById(R.id.todo20));
            todoList.add((TextView) view.findViewById(R.id.todo21));
            todoList.add((TextView) view.findViewById(R.id.todo22));
            todoList.add((TextView) view.findViewById(R.id.todo23));
            todoList.add((TextView) view.findViewById(R.id.todo24));

            todoList.add((TextView) view.findViewById(R.id.todo30));
            todoList.add((TextView) view.findViewById(R.id.todo31));
            todoList.add((TextView) view.findViewById(R.id.todo32));
            todoList.add((TextView) view.findViewById(R.id.todo33));
            todoList.add((TextView) view.findViewById(R.id.todo34));


            todoList.add((TextView) view.findViewById(R.id.todo40));
            todoList.add((TextView) view.findViewById(R.id.todo41));
            todoList.add((TextView) view.findViewById(R.id.todo42));
            todoList.add((TextView) view.findViewById(R.id.todo43));
            todoList.add((TextView) view.findViewById(R.id.todo44));

            todoList.add((TextView) view.findViewById(R.id.todo50));
            todoList.add((TextView) view.findViewById(R.id.todo51));
            todoList.add((TextView) view.findViewById(R.id.todo52));
            todoList.add((TextView) view.findViewById(R.id.todo53));
            todoList.add((TextView) view.findViewById(R.id.todo54));

            todoList.add((TextView) view.findViewById(R.id.todo60));
            todoList.add((TextView) view.findViewById(R.id.todo61));
            todoList.add((TextView) view.findViewById(R.id.todo62));
            todoList.add((TextView) view.findViewById(R.id.todo63));
            todoList.add((TextView) view.findViewById(R.id.todo64));

            // One clickable column per weekday, indexed 0 to 6 like the date headers.
            weekLayoutItemList.add((LinearLayout) view.findViewById(R.id.layout_1));
            weekLayoutItemList.add((LinearLayout) view.findViewById(R.id.layout_2));
            weekLayoutItemList.add((LinearLayout) view.findViewById(R.id.layout_3));
            weekLayoutItemList.add((LinearLayout) view.findViewById(R.id.layout_4));
            weekLayoutItemList.add((LinearLayout) view.findViewById(R.id.layout_5));
            weekLayoutItemList.add((LinearLayout) view.findViewById(R.id.layout_6));
            weekLayoutItemList.add((LinearLayout) view.findViewById(R.id.layout_7));
        }

        public ImageView avatar;
        public TextView name;

        public List<TextView> alltodoList = new ArrayList<TextView>();
        public List<TextView> todoList = new ArrayList<TextView>();
        public List<LinearLayout> weekLayoutItemList = new ArrayList<LinearLayout>();
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public Object getItem(int location) {return null;}
        @Override
        public long getItemId(int position) {return position;}

        @Override
        public int getCount() {
            // The row count comes from the model, so it stays at whatever the model reports until
            // loaded data has been set.
            return mModel.getGroupCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WeekHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(FmiTodoWeekFragment.this.getActivity(), R.layout.item_fmiteamweek, null);
                holder = new WeekHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WeekHolder)convertView.getTag();
            }

            String strName = mModel.getName(position);
            holder.name.setText(strName);//名字

            String strAvatar = mModel.getAvatar(position);
            imageLoader.displayImage(strAvatar, holder.avatar, optionsAvastar);//头像
            // The summary loop follows the number of views found, five here.
            int size = holder.alltodoList.size();
            for (int i = 0; i < size; i++)
            {
                TextView alltodoItem = holder.alltodoList.get(i);
                String alltodo =  mModel.getTodoContent(position, i);
                alltodoItem.setText(alltodo);
                // Empty categories get a white background.
                int bgColor = Color.WHITE;
                if (!StringUtils.IsNullOrEmpty(alltodo))
                {
                    // Slot i takes the i-th colour from the shared calendar colour list; slots
                    // with no text stay white.
                    bgColor = BaseCalendarFragment.getColorList().get(i);
                }
                alltodoItem.setBackgroundColor(bgColor);
                alltodoItem.setTextColor(Color.WHITE);

            }
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 5; j++) {
                    String todo = mModel.getContent(position, i, j);
                    // The model's value is applied as the text colour of the cell.
                    int type = mModel.getBGColor(position, i, j);
                    int indexTodo = i * 5 + j;
                    TextView todoItem = holder.todoList.get(indexTodo);

                    todoItem.setText(todo);
                    todoItem.setGravity(Gravity.CENTER);
                    todoItem.setTextColor(type);
                    todoItem.setTextSize(16);
                    TextPaint tp = todoItem.getPaint();
                    tp.setFakeBoldText(true);
                }
            }
            for (int i = 0; i < 7; i++) {
                // A new listener is attached on every bind, so a recycled row reports its current
                // position.
                holder.weekLayoutItemList.get(i).setOnClickListener(new OnWeekIteamClickListener(position, i));
            }
            return convertView;
        }
    }

    /**
     * Factory that stores the calendar, uid and did; onCreate reads them back without a null
     * check, so the fragment must be created with these arguments.
     */
    public static FmiTodoWeekFragment instantiate(Calendar cal, int uid , int did) {
        FmiTodoWeekFragment result = new FmiTodoWeekFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_CAL, cal);
        bundle.putSerializable(TAG_UID, uid);
        bundle.putSerializable(TAG_DID, did);
        result.setArguments(bundle);
        return result;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = UIHelper.getImageLoader(this.getActivity());
        optionsAvastar = UIHelper.getUserLogoOption();

        Bundle bundle = getArguments();
        Calendar cal = (Calendar)bundle.getSerializable(TAG_CAL);
        int uid = bundle.getInt(TAG_UID);
        int did = bundle.getInt(TAG_DID);

        // The model holds all data the adapter shows and is set up here before any view exists.
        mModel = new FmiTodoFragmentModel(getActivity());
        mModel.setCalendar(cal);
        mModel.setUid(uid);
        mModel.setFmiTid(did);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mMainView = inflater.inflate(R.layout.fmitodoweek_fragment, container, false);
        iniView();
        return mMainView;
    }

    /**
     * Binds the list and loading indicator only; the request itself is started from onResume.
     */
    private void iniView() {
        mListView = (CustomListView)FuncUtil.findView(mMainView, R.id.mlistview);
        mLoading = FuncUtil.findView(mMainView, R.id.pb_loading);
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
    }




    class OnWeekIteamClickListener implements View.OnClickListener
    {
        public OnWeekIteamClickListener(int position, int index)
        {
            this.position = position;
            this.index = index;
        }
        private int position;
        private int index;

        @Override
        public void onClick(View view) {
            // position is the member row and index the weekday column.
            showFinishTodoPop(position, index);
        }
    }

    private void showFinishTodoPop(final int position, final int index)
    {
        int uid = mModel.getUId(position);
        Date date = mModel.getDate(index);
        String unm = mModel.getName(position);
        // Another member's empty day opens nothing, while the current user can open any of their
        // days, even an empty one.
        if (mModel.getChildCount(position, index) == 0 && uid != UIHelper.getUsersInfoUtil().getUserInfo().uid) return;
        FinishToDoPop pop = new FinishToDoPop(getActivity());
        pop.setDate(date);
        // The title joins the member name with the date in a Chinese year-month-day pattern.
        pop.setTitle(unm + "-" + DateUtil.formatDate("yyyy年MM月dd日", date));
        pop.setHintTip("没有计划");
        pop.setOnFinishedToDoListener(new FinishToDoPop.OnFinishedToDoListener()
        {
            @Override
            public void onSucceed(CalenderItemInfo item) {
                // The finished item is written into the model for that member and day, then the
                // list is redrawn from the model.
                mModel.setItemData(position, index, item);
                mMyAdapter.notifyDataSetChanged();
                // The outer listener is optional and is only called after a successful finish.
                if (mOnFinishToDoListener != null)
                    mOnFinishToDoListener.onFinish();
            }
        });
        // The popup is shown first, then its data is requested for the tapped member's uid.
        pop.show();
        pop.loadData(uid);
    }

    public interface OnFinishToDoListener{
        void onFinish();
    }
    private OnFinishToDoListener mOnFinishToDoListener;
    public void setOnFinishToDoListener(OnFinishToDoListener lis){
        mOnFinishToDoListener = lis;
    }

    private void setDateDataById(int resId, int index)
    {
        TextView dateTextView = (TextView) mMainView.findViewById(resId);
        // Header text, colour and the today marker all come from the model for weekday index 0 to
        // 6.
        dateTextView.setText(mModel.getDay(index));
        boolean isShowBackground = mModel.getIsToday(index);
        dateTextView.setTextColor(mModel.getDateTextColor(index));
        // Resource 0 clears any background, so only today's header keeps the circle.
        dateTextView.setBackgroundResource(isShowBackground ? R.drawable.circle_2 : 0);
    }

    private void setDateData() {
        setDateDataById(R.id.date1, 0);
        setDateDataById(R.id.date2, 1);
        setDateDataById(R.id.date3, 2);
        setDateDataById(R.id.date4, 3);
        setDateDataById(R.id.date5, 4);
        setDateDataById(R.id.date6, 5);
        setDateDataById(R.id.date7, 6);
    }
    public void loadData()
    {
        // Headers are filled before the request, so they show even if the fetch fails.
        setDateData();

        mModel.loadData(new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                mLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(OAHttpTaskParam taskParam) {
                // The task result is cast to a List and given to the model, which then backs
                // getCount and every cell.
                List data = (List)taskParam.obj;
                mModel.setData(data);
                mMyAdapter.notifyDataSetChanged();
                mLoading.setVisibility(View.GONE);
            }

            @Override
            public void OnError(OAHttpTaskParam taskParam) {
                // On error the existing rows are left as they were; only the indicator is hidden.
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Data is fetched only while the list is empty, so returning after a successful load does
        // not request again, while a load that gave no rows is retried on the next resume.
        if (mMyAdapter.getCount() > 0) return;
        loadData();
    }
}
