/*
 * Picks a member from a searchable list and stores a recommendation link between that member and
 * the member passed in as the "recommended" extra. An empty search runs when the screen opens, and
 * Enter reruns it with the typed name. Results from b52/getuserinb52 fill mData. Tapping a row
 * sets mCheck, which the adapter highlights by userid. The confirm button decides which side of
 * the link each member takes and sends both to b52/adduserrecommend. It then returns both members,
 * carrying the server's id, as "user" and "recommended" before closing.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52RecommendMember;
import com.elranex.minioa.entity.B52.B52RecommendMemberList;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.util.List;

public class B52EditRecommendUserActivity extends BaseActivity2 {
	
	private EditText mUserInputET;
	private ListView mListView;
	private TextView mEmptyView;
	private View mLoadingView;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsAvastar;
	private List<B52RecommendMember> mData;
	private MyAdapter mMyAdapter;
	/**
	 * The member the screen was opened for. Its recommendeduid picks the title, and its userid
	 * decides which side of the link mCheck takes.
	 */
	private B52RecommendMember mUser;
	/**
	 * The current pick, cleared whenever a successful search replaces the list.
	 */
	private B52RecommendMember mCheck;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b52_edit_recommend_user);
		iniView();
		search("");
	}
	private void iniView() {
		mUser=(B52RecommendMember) getIntent().getSerializableExtra("recommended");
		this.mTitleBarView.getTitleView().setTextSize(16);
		// A positive recommendeduid titles the screen as setting that member's recommender;
		// otherwise the title is about setting this member's recommended student.
		if(mUser.recommendeduid>0){
			this.setTitleText("设置 "+mUser.recommendedname+" 的推荐人");
		}else{
			this.setTitleText("设置 "+mUser.truename+" 的推荐学员");
		}
		imageLoader = UIHelper.getImageLoader(getContext());
		optionsAvastar = UIHelper.getUserLogoOption();
		mListView=(ListView) this.findView(R.id.mListView);
		mEmptyView=(TextView) this.findView(R.id.mEmptyView);
		mLoadingView=this.findView(R.id.pb_loading);
		mLoadingView.setVisibility(View.GONE);
		mListView.setAdapter(mMyAdapter=new MyAdapter());
		mUserInputET=(EditText) this.findView(R.id.userinput);
		mUserInputET.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Searching only on key down keeps
				// one Enter press from starting two searches.
				if (keyCode == KeyEvent.KEYCODE_ENTER&& event.getAction() == KeyEvent.ACTION_DOWN) {
					search(mUserInputET.getText().toString());
					return true;
				}
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				mCheck=mMyAdapter.getItem(position);
				mMyAdapter.notifyDataSetChanged();
			}
		});
		TextView right=getTitleBar().getRightTextView();
		right.setText("确定");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCheck==null){
					UIHelper.ToastMessage(getContext(), "设置不能为空");
					return ;
				}
				// The button stays disabled while the request runs, so repeated taps cannot send
				// it twice; only a failed request enables it again.
				getTitleBar().getRightTextView().setEnabled(false);
				// When mUser has a positive userid, the picked member becomes the recommended
				// side: its recommendeduid and name are set to its own userid and truename, and
				// mUser is the user side. Otherwise mUser is the recommended side and the pick
				// supplies the userid.
				if(mUser.userid>0){
					mCheck.recommendeduid=mCheck.userid;
					mCheck.recommendedname=mCheck.truename;
					updateRecommend(mCheck,mUser);
				}else{
					updateRecommend(mUser, mCheck);
				}
			}
		});
		right.setVisibility(View.VISIBLE);
	}
	private void updateRecommend(final B52RecommendMember recommended,final B52RecommendMember user) {
		new OAHttpTaskPool(){
			B52RecommendMember added;
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				// The request carries the recommended side's id and recommendeduid and the user
				// side's userid.
				params.add("id", recommended.id);
				params.add("recommendeduserid", recommended.recommendeduid);
				params.add("userid", user.userid);
				added= MiniOAAPI.startRequest("b52/adduserrecommend", params,B52RecommendMember.class);
				return OAHttpTaskParam.get(added);
			}
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Object obj) {
				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if (param.isSuc()) {
					// The returned id is copied onto both objects because both go back to the
					// caller as extras.
					user.id=added.id;
					recommended.id=added.id;
					Intent data=new Intent();
					data.putExtra("user", user);
					data.putExtra("recommended", recommended);
					setResult(RESULT_OK, data);
					finish();
				} else {
					getTitleBar().getRightTextView().setEnabled(true);
					UIHelper.ToastMessage(getContext(), param.error);
				}
			}
		}.execPool();
	}
	
	private void search(final String truename) {
		// The keyboard is hidden before every search, including the first empty one.
		FuncUtil.hideSoftInput(mUserInputET);
		new OAHttpTaskPool(){
			B52RecommendMemberList list;
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("truename", truename);
				list = MiniOAAPI.startRequest("b52/getuserinb52", params, B52RecommendMemberList.class);
				return OAHttpTaskParam.get(list);
			}
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Object obj) {
				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				// A failed search keeps the previous list and pick, and the empty view is updated
				// either way.
				if (param.isSuc()) {
					mData=list.list;
					mCheck=null;
				} else {
					UIHelper.ToastMessage(getContext(), param.error);
				}
				mMyAdapter.notifyDataSetChanged();
				mEmptyView.setVisibility(mMyAdapter.getCount()==0?View.VISIBLE:View.GONE);
			}
		}.execPool();
	}
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData==null?0:mData.size();
		}

		@Override
		public B52RecommendMember getItem(int position) {
			// Only called for positions below getCount, so mData is non-null whenever this runs.
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_b52userrecommend, null);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			B52RecommendMember member=getItem(position);
			String imagepath = member.userphoto;
			imageLoader.displayImage(imagepath, holder.ava,optionsAvastar);
			holder.name.setText(member.truename);
			holder.recommend.setText(member.username);
			// The pick is matched by userid rather than by object identity and is shown with the
			// highlight border colour instead of the default one.
			boolean isCheck=mCheck!=null&&member.userid==mCheck.userid;
			holder.ava.setBorderColor(Color.parseColor(isCheck?"#55b342":"#dbdbdb"));
			return convertView;
		}
		
		class Holder{
			public CircleImageView ava;
			public TextView name;
			public TextView recommend;

			public Holder(View view) {
				ava=(CircleImageView) findView(view, R.id.ava);
				name=(TextView) findView(view, R.id.name);
				recommend=(TextView) findView(view, R.id.recommend);
				recommend.setTextSize(12);
				view.setTag(this);
			}
		}
	}
}
