/*
 * Shows every parking space with its code, occupant names and a third value, filters them with a
 * search box, and opens EditParkingSpaceActivity for one space. Both the row listener and the
 * listener handed out by getOnParkingSpaceClickListener open the editor, and only for members with
 * a role above 2. Loaded data arrives through updateParkingViewInfo. That method keeps the full
 * list in mAllParkingInfoList and then reapplies the current search key to the inherited
 * mParkingInfoList that the adapter reads. After a successful edit the list is reloaded, and the
 * filter stays in place.
 */
package com.elranex.minioa.ui.parking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.ParkingSpaceInfo;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.SearchPopWindow;
import com.elranex.minioa.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class ManagerParkingSpaceActivity extends ParkingBaseActivity{
    private ListView mListView;private View mTip;
    private MyAdapter mMyAdapter;
    /**
     * The current search key. An empty key means no filter, and the key survives reloads because
     * updateParkingViewInfo reapplies it.
     */
    private String mKey="";
    private SearchView mSearchView;
    /**
     * The unfiltered list that every search starts from. The adapter never reads it directly.
     */
    protected List<ParkingSpaceInfo> mAllParkingInfoList=new ArrayList<ParkingSpaceInfo>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void iniView() {
        setTitleText("车位管理");
        mLoading = findView(R.id.pb_loading);
        mListView=(ListView)findView(R.id.listview);
        mTip=findView(R.id.tip);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Members with role 2 or lower cannot open the editor from the list. The map-style
                // click listener below applies the same check.
                if(getUsersInfoUtil().getMember().role<=2)
                    return;
                // The position indexes mParkingInfoList through the adapter, so this is the entry
                // as filtered.
                ParkingSpaceInfo info=mMyAdapter.getItem(position);
                Intent intent=new Intent(ManagerParkingSpaceActivity.this,EditParkingSpaceActivity.class);
                intent.putExtra("info", info);
                startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_PARKINGSPACE);
            }
        });
        mMyAdapter=new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        mSearchView=new SearchView(this);
        LinearLayout container=(LinearLayout) findView(R.id.container);
        // Inserting at index 0 places the search box above everything already in the container.
        container.addView(mSearchView.getView(),0);
        iniSearchView();
        mShowLoadingWhenLoadInfo=true;
        // Results come back through updateParkingViewInfo, which fills the list and applies the
        // search.
        loadParkingInfo(false);
    }
    private void iniSearchView(){
        mSearchView.setHint("请输入车位号/车主");
        mSearchView.setOnSearch(new SearchPopWindow.OnSearch() {
            @Override
            public void search(String text) {
                mKey=text;
                searchParking();
            }
        });
    }
    private void searchParking() {
        if(StringUtils.IsNullOrEmpty(mKey)){
            // With no key the adapter shows the full list object itself, not a filtered copy.
            mParkingInfoList = mAllParkingInfoList;//初始化
            mMyAdapter.notifyDataSetChanged();
            mTip.setVisibility(mMyAdapter.getCount()==0?View.VISIBLE:View.GONE);
            return;
        }
        // Names match on a substring and codes match exactly. For key "12", a space coded 12 or an
        // owner name containing "12" is kept, but code 112 with unrelated names is dropped.
        List<ParkingSpaceInfo> lists=new ArrayList<ParkingSpaceInfo>();
        for(ParkingSpaceInfo t:mAllParkingInfoList){
            if(!StringUtils.IsNullOrEmpty(t.truename)&&t.truename.indexOf(mKey)>-1){
                lists.add(t);
            }else if(!StringUtils.IsNullOrEmpty(t.truename2)&&t.truename2.indexOf(mKey)>-1){
                lists.add(t);
            }else if(String.valueOf(t.parkingcode).equals(mKey)){
                lists.add(t);
            }
        }
        mParkingInfoList = lists;
        mMyAdapter.notifyDataSetChanged();
        mTip.setVisibility(mMyAdapter.getCount()==0?View.VISIBLE:View.GONE);
    }
    private View.OnClickListener onParkingSpaceClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(getUsersInfoUtil().getMember().role<=2)
                return;
            ParkingSpaceHolder pHolder = (ParkingSpaceHolder)v.getTag();
            //车位所在的位置
            ParkingSpaceInfo info2=new ParkingSpaceInfo();
            info2.parkingcode=pHolder.parkingSpace.number;
            // The lookup only finds a record if ParkingSpaceInfo equality matches this probe,
            // which carries nothing but parkingcode.
            int index=mParkingInfoList.indexOf(info2);
            // A space filtered out by the current search, or one with no record, is found at -1,
            // and the click does nothing.
            if(index == -1){
                return;
            }
            ParkingSpaceInfo info=mParkingInfoList.get(index);
            Intent intent=new Intent(ManagerParkingSpaceActivity.this,EditParkingSpaceActivity.class);
            intent.putExtra("info", info);
            startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_PARKINGSPACE);
        }
    };
    @Override
    protected View.OnClickListener getOnParkingSpaceClickListener(){
        return onParkingSpaceClickListener;
    }
    @Override
    protected void updateParkingViewInfo(List<ParkingSpaceInfo> parkinginfolist) {
        // The full list is replaced first, then the current key is reapplied, so a reload keeps
        // the visible filter.
        mAllParkingInfoList = parkinginfolist;
        searchParking();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode != RESULT_OK) {
            return;
        }
        if(requestCode==Constants.REQUEST_CODE_EDIT_PARKINGSPACE){
            //这里可以通过intent返回的data在本地更新
            loadParkingInfo(false);
        }
    }
    private class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The adapter reads mParkingInfoList on every call, so swapping that reference and
            // calling notifyDataSetChanged is enough to refresh.
            return mParkingInfoList.size();
        }
        @Override
        public ParkingSpaceInfo getItem(int id) {
            return mParkingInfoList.get(id);
        }
        @Override
        public long getItemId(int id) {
            return id;
        }
        @Override
        public View getView(int id, View view, ViewGroup arg2) {
            Holder holder;
            if(view==null){
                view=View.inflate(ManagerParkingSpaceActivity.this, R.layout.item_manger_parkingspace, null);
                holder=new Holder(view);
            }else{
                holder=(Holder)view.getTag();
            }
            ParkingSpaceInfo info=getItem(id);
            holder.code.setText(String.valueOf(info.parkingcode));
            // Both names are joined with "/" when both are present. Owners "A" and "B" give "A/B",
            // and only a second owner "B" gives "B".
            String name="";
            if(!StringUtils.IsNullOrEmpty(info.truename)){
                name=info.truename;
            }
            if(!StringUtils.IsNullOrEmpty(info.truename2)){
                if(name.length()>0)
                    name=name+"/";
                name=name+info.truename2;
            }
            // VIP spaces show "VIP" in place of any owner names.
            if(info.type==1)
                name="VIP";
            holder.name.setText(name);
            name="";
            // A zero value leaves the plate column blank; any other value is shown as a number.
            if(info.cc!=0){
                name=String.valueOf(info.cc);
            }
            holder.plate.setText(name);
            return view;
        }
    }
    private class Holder{
        private TextView code,name,plate;
        public Holder(View parent){
            code=(TextView) parent.findViewById(R.id.code);
            name=(TextView) parent.findViewById(R.id.name);
            plate=(TextView) parent.findViewById(R.id.plate);
            // The tag set here is what getView reads back when a row view is recycled.
            parent.setTag(this);
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_manager_parking_space;
    }
}
