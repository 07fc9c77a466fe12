/*
 * Lists the members the current user has recommended, taken from the "list" extra, and lets the
 * user add or delete entries. The add button opens B52EditRecommendUserActivity, and its OK result
 * inserts the returned member at the top. Tapping a row opens a delete dialog and then a confirm
 * dialog, and only the confirm sends the delete request. A successful add or delete sets isChange.
 * finish() then returns RESULT_OK, so the calling screen can tell the list was edited.
 */
package com.elranex.minioa.ui.b52;

import android.app.Activity;
import android.content.Intent;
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
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52RecommendMember;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.List;

public class B52MyRecommendActivity extends BaseActivity2{
    private ListView mListView;
    private TextView mEmptyView;
    private View mLoadingView;

    /**
     * This is the same list object read from the intent extra, and deletes and adds change it in
     * place. While it is null, the adapter reports zero rows.
     */
    private List<B52RecommendMember>mData;
    private MyAdapter mMyAdapter;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionsAvastar;

    /**
     * Set only after a successful delete or add. finish() reads it to decide whether to report
     * RESULT_OK.
     */
    private boolean isChange=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_my_recommend);
        iniView();
    }

    private void iniView() {
        mData=(List<B52RecommendMember>)getIntent().getSerializableExtra("list");
        setTitleText("我推荐的学员");
        imageLoader = UIHelper.getImageLoader(getContext());
        optionsAvastar=UIHelper.getUserLogoOption();

        // Builds a member for the logged-in user, with the display name fixed to "我", and passes
        // it as "recommended". The edited result comes back through onActivityResult under the
        // same request code.
        findView(R.id.add_new_style).setOnClickListener(v -> {
            B52RecommendMember me = new B52RecommendMember();
            me.userid = getUsersInfoUtil().getUserInfo().uid;
            me.truename = "我";

            Intent nIntent = new Intent(getContext(), B52EditRecommendUserActivity.class);
            nIntent.putExtra("recommended", me);
            startActivityForResult(nIntent, Constants.REQUESTCODE_FOR_B52RECOMMEND_EDIT);
        });

        mListView = (ListView) findView(R.id.mListView);
        mEmptyView = (TextView) findView(R.id.mEmptyView);
        mLoadingView = findView(R.id.pb_loading);
        mLoadingView.setVisibility(View.GONE);
        mListView.setAdapter(mMyAdapter=new MyAdapter());

        mListView.setOnItemClickListener((parent, view, position, id) -> showPop(position));
    }

    /**
     * Two nested dialogs: the first only offers the delete action, and the second asks for
     * confirmation. Only the second dialog's item calls delRecommend, with the position captured
     * from the original row click.
     */
    private void showPop(int position) {
        PopStyleDialog popStyleDialog=new PopStyleDialog(this);
        popStyleDialog.addItemView("删除推荐学员", view -> {
            PopStyleDialog popStyleDialog2=new PopStyleDialog(getContext());
            popStyleDialog2.addItemView("确定删除推荐学员?", view1 -> delRecommend(position));
            popStyleDialog2.show();
        });
        popStyleDialog.show();
    }

    private void delRecommend(int pos)
    {
        new OAHttpTaskPool(){
            @Override
            public OAHttpTaskParam run() {
                RequestParams params=new RequestParams();
                // Uses the id of the row at the tapped position as the only request parameter.
                params.add("id",mMyAdapter.getItem(pos).id);
                return OAHttpTaskParam.get(MiniOAAPI.startRequest("b52/deluserrecommend",params, NetDataBaseEntity.class));
            }
            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object param) {
                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam oaHttpTaskParam=(OAHttpTaskParam)param;
                if (oaHttpTaskParam.isSuc()) {
                    // Removes by the index captured when the row was tapped, so the list must not
                    // have shifted since then. The failure branch leaves the list unchanged and
                    // shows the server error as a toast.
                    mData.remove(pos);
                    mMyAdapter.notifyDataSetChanged();
                    isChange=true;
                }
                else
                    UIHelper.ToastMessage(getContext(),oaHttpTaskParam.error);
            }
        }.execPool();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed edits return early, so the list is only touched on an OK result.
        if(resultCode!= Activity.RESULT_OK)
            return;
        if(requestCode==Constants.REQUESTCODE_FOR_B52RECOMMEND_EDIT)
        {
            addRecommend((B52RecommendMember)data.getSerializableExtra("recommended"),(B52RecommendMember)data.getSerializableExtra("user"));
        }
    }

    /**
     * The returned member carries the recommended person in recommendedname and recommendeduid.
     * These are copied into truename and userid because the row label and both row buttons read
     * those fields. Inserting at index 0 puts the newest recommendation first.
     */
    private void addRecommend(B52RecommendMember rmm,B52RecommendMember user)
    {
        rmm.truename=rmm.recommendedname;
        rmm.userid=rmm.recommendeduid;
        mData.add(0,rmm);
        mMyAdapter.notifyDataSetChanged();
        isChange=true;
    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView can be set up before any data
            // exists.
            return mData==null?0:mData.size();
        }

        @Override
        public B52RecommendMember getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles the row through the Holder stored in the view tag. Each call rebinds the
         * avatar, the name and both click listeners, so a reused row always acts on its current
         * member and not on the one it first showed.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(),R.layout.item_b52userrecommend_1, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            B52RecommendMember msg = getItem(position);
            imageLoader.displayImage(msg.userphoto,holder.ava,optionsAvastar);
            holder.name.setText(msg.truename);
            final B52RecommendMember CurrItem=mMyAdapter.getItem(position);
            holder.read.setOnClickListener(v -> {
                FmiToDoListItem todo = new FmiToDoListItem();
                todo.checkcount=-1;
                todo.userid = CurrItem.userid;
                Intent fIntent = new Intent(getContext(), TodoCommentActivity.class);
                fIntent.putExtra("todo", todo);
                fIntent.putExtra("title", CurrItem.truename+"的读书");
                startActivity(fIntent);
            });

            // Opens that member's task list, passing uid and name as extras.
            holder.task.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), B52UserAllTaskActivity.class);
                intent.putExtra("uid", CurrItem.userid);
                intent.putExtra("name", CurrItem.truename);
                startActivity(intent);
            });
            return convertView;
        }
        class Holder {
            public CircleImageView ava ;
            public TextView name ;
            public TextView read ;
            public TextView recommend ;
            public TextView task ;

            /**
             * Looks each child view up once and stores the holder as the tag that getView reads
             * back on reuse.
             */
            public Holder(View convertView) {
                ava = (CircleImageView) findView(convertView,R.id.ava);
                name = (TextView) findView(convertView,R.id.name);
                read = (TextView) findView(convertView,R.id.read);
                task = (TextView) findView(convertView,R.id.task);
                convertView.setTag(this);
            }
        }
    }

    @Override
    public void finish() {
        if(isChange)setResult(Activity.RESULT_OK, new Intent());
        super.finish();
    }
}
