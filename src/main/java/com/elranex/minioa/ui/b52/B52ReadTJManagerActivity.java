/*
 * Shows a list of members passed in by the caller, sorted by ranking, and lets a tap toggle a
 * member's ranking between 1 and 0 on the server. The list arrives as a serialized extra, is
 * sorted once in iniView, and is shared by the adapter and the save task. A tap opens a confirm
 * dialog whose button runs the save request. A successful save edits the same list item in place
 * and redraws. Finishing reports RESULT_OK when at least one save succeeded, so the caller can
 * reload.
 */
package com.elranex.minioa.ui.b52;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52ReadBook100Data;
import com.elranex.minioa.entity.B52.B52ReadBook100Item;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.Collections;
import java.util.List;

public class B52ReadTJManagerActivity extends  BaseActivity2 {
    private ListView mListView;


    private DisplayImageOptions optionsAvastar;
    private ImageLoader imageLoader;

   /**
    * Member rows from the intent extra. The adapter reads this list, and a successful save writes
    * the new ranking straight into it, so list positions must stay aligned with the list view.
    */
   private List<B52ReadBook100Item> mData;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_b52_read_tjmanager);
        iniView();
    }

    private void iniView()
    {
        // Expects a B52ReadBook100Data under the "value" extra and uses its list directly as the
        // adapter's data.
        B52ReadBook100Data data= (B52ReadBook100Data)getIntent().getSerializableExtra("value");
        mData=data.list;

        // Ascending by ranking, so members with ranking 0 come before those with 1; for example,
        // rankings 1,0,1 become 0,1,1. The order is not redone after a toggle, which keeps list
        // positions stable for the dialog and the save task.
        Collections.sort(mData, (lhs, rhs) -> lhs.ranking - rhs.ranking);

        setTitleText("管理");

        imageLoader = UIHelper.getImageLoader(getContext());
        optionsAvastar = UIHelper.getUserLogoOption();

        mListView = (ListView)findView(R.id.mListView);
        // The adapter is kept in mMyAdapter here; showPop and dissMember read rows through it.
        mListView.setAdapter(mMyAdapter= new MyAdapter());
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            showPop(position);
        });

    }

    private void showPop(int position) {
        PopStyleDialog popStyleDialog = new PopStyleDialog(getContext());
        popStyleDialog.addItemView("确定", v -> dissMember(position));

        // The prompt follows the current ranking: 1 asks to take the member out of the B52 overall
        // ranking, and any other value asks to add them, matching the toggle in dissMember.
        popStyleDialog.setTipTitle( mMyAdapter.getItem(position).ranking==1  ?"将成员["+mMyAdapter.getItem(position).truename+"]退出B52总排行?":"将成员["+mMyAdapter.getItem(position).truename+"]加入B52总排行?" );
        popStyleDialog.show();
    }

    /**
     * Set once any save succeeds; finish() reads it to decide the result code.
     */
    private boolean isChange=false;
    private void dissMember(final int position) {

        // Toggle: ranking 1 becomes 0 and any other value becomes 1. Both values are captured
        // before the request, so the worker thread does not read the adapter.
        final int newRanking=mMyAdapter.getItem(position).ranking==1? 0:1;
        final int userid = mMyAdapter.getItem(position).userid;

        new OAHttpTaskPool()
        {
            @Override
            public OAHttpTaskParam run()
            {
                RequestParams params=new RequestParams();
                params.add("uid",userid);
                params.add("ranking",newRanking);
              // Runs off the UI thread. The response is parsed only as a base entity, since only
              // its success flag or error text is used.
              return   OAHttpTaskParam.get( MiniOAAPI.startRequest("b52/setb52ignore",params,NetDataBaseEntity.class));
            }

            protected void onPreExecute()
            {
                UIHelper.ToastMessage(getContext(),"正在保存...");
            }
            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam taskParam=(OAHttpTaskParam)result;
                if(taskParam.isSuc())
                {
                    isChange=true;
                    // Writes the new ranking into the shared list only after the server accepted
                    // it, then redraws so the name color switches.
                    mData.get(position).ranking=newRanking;
                    mMyAdapter.notifyDataSetChanged();
                    UIHelper.ToastMessage(getContext(),"保存成功");

                }else
                    UIHelper.ToastMessage(getContext(),taskParam.error);
            }
        }.execPool();
    }

    @Override
    public void finish() {

        // An empty Intent with RESULT_OK tells the caller something changed; with no change, no
        // result is set here.
        if(isChange)
        {
            setResult(Activity.RESULT_OK,new Intent());
        }

        super.finish();
    }

    class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // Guards a null list so the adapter reports zero rows.
            return mData==null? 0: mData.size();
        }
        @Override
        public B52ReadBook100Item getItem(int position) {
            return mData.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            // Reuses recycled rows; the Holder stores itself as the view's tag when created, which
            // is what getTag returns on reuse.
            if(convertView==null)
            {
                convertView= View.inflate(getContext(), R.layout.item_b52readmanager,null);
                holder=new Holder(convertView);
            }
            else
            {
                holder=(Holder)convertView.getTag();
            }
            B52ReadBook100Item item=getItem(position);
            String avatar= item.avatar;
            imageLoader.displayImage(
                    avatar,
                    holder.ava,
                    optionsAvastar);
            holder.name.setText(item.truename);

            // Members with ranking 1 get dark gray names and all others red, so the color shows
            // which side of the toggle each member is on.
            if(item.ranking==1) {
                holder.name.setTextColor(Color.parseColor("#333333"));
            }else
            {
                holder.name.setTextColor(Color.parseColor("#F35C5C"));
            }

            return convertView;
        }

        class Holder {
            public CircleImageView ava;
            public TextView name;
            public Holder(View convertView)
            {
                ava = (CircleImageView)findView(convertView,R.id.ava);
                name = (TextView)findView(convertView,R.id.name);
                convertView.setTag(this);
            }
        }
    }
    private MyAdapter mMyAdapter;
}
