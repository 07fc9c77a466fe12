package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.util.List;

public class B52ReadWaringPop extends MessageDialogPop{

    protected ListView mListView;
    /**
     * Held by reference, and rows are read from it whenever the adapter binds. It stays null until
     * setDataList is called, and the adapter reports that as zero rows.
     */
    private List<JSON> mData;

    /**
     * Protected so a subclass can replace it. setDataList and the click listener read this field
     * at the moment they run, so they follow whichever adapter it holds then.
     */
    protected MyAdapter mMyAdapter;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions optionsAvastar;

    public B52ReadWaringPop(Context pContext) {
        super(pContext);
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.view_b52readwaring_pop,null);
    }

    @Override
    protected void iniView() {
        super.iniView();

        // The cancel button comes from the parent class. A click is passed on only when a cancel
        // listener has been set; otherwise the click does nothing.
        mCancelBtn.setOnClickListener(v -> {
            if(mOnCanceListener!=null)
                mOnCanceListener.onClick(v);
        });
        mListView = FuncUtil.findView(mContent, R.id.memberlist);

        //加载头像
        imageLoader = UIHelper.getImageLoader(getContext());
        optionsAvastar = UIHelper.getUserLogoOption();


        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        // Called last because the listener looks rows up through mMyAdapter. A subclass override
        // runs here too, since the call dispatches on the real type.
        setItemClik();
    }

    protected void setItemClik() {
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            JSON obj = mMyAdapter.getItem(position);
            FmiToDoListItem item = new FmiToDoListItem();
            // The item carries only checkcount -1 and the user id. The title is the member's name
            // followed by a fixed suffix.
            item.checkcount = -1;
            item.userid = obj.getInt("userid");
            Intent intent = new Intent(getContext(), TodoCommentActivity.class);
            intent.putExtra("todo", item);
            intent.putExtra("title", obj.getString("truename") + "的读书");
            getContext().startActivity(intent);
        });
    }

    public void setDataList(List<JSON> data){
        mData = data;
        mMyAdapter.notifyDataSetChanged();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        // Height is the row count times 40dp, capped at five rows: 3 rows give 120dp, and 8 rows
        // give 200dp with the list scrolling. The cast requires the list to sit in a LinearLayout.
        params.height = (mMyAdapter.getCount() <=5?mMyAdapter.getCount():5) * DensityUtil.dip2px(getContext(),40);
        mListView.setLayoutParams(params);
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mData == null?0:mData.size();
        }

        @Override
        public JSON getItem(int position) {
            // Called only for positions below getCount, so mData is non-null here.
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if(convertView == null){
                convertView = View.inflate(getContext(), R.layout.item_b52readwaring,null);
                holder = new Holder(convertView);
            }else{
                holder = (Holder)convertView.getTag();
            }

            JSON obj = getItem(position);
            bindView(obj,holder);
            return convertView;
        }


        protected void bindView(JSON obj,Holder holder){
            String avatar = obj.getString("avatar");
            String truename = obj.getString("truename");
            // A missing bookscount gives -1, which hides the count view. Visibility is set on
            // every bind because recycled rows keep their old state.
            int count = obj.getInt("bookscount",-1);

            //加载头像
            imageLoader.displayImage(avatar, holder.ava, optionsAvastar);
            holder.name.setText(truename);
            holder.count.setText(count + "本");
            holder.count.setVisibility(count == -1?View.GONE:View.VISIBLE);
        }

        class Holder{
            public CircleImageView ava;
            public TextView name, count;

            public Holder(View v) {
                ava = FuncUtil.findView(v, R.id.ava);
                name = FuncUtil.findView(v, R.id.name);
                count = FuncUtil.findView(v, R.id.count);
                // Stored as the tag so getView can reuse it when Android hands back a recycled
                // row.
                v.setTag(this);
            }
        }
    }
}
