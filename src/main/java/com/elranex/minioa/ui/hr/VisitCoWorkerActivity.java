/*
 * Shows a list of colleague interview entries for one team, user and target user, with a fixed
 * header view above the rows. A VisitCoWorkerModel holds all the data and state: it loads the
 * rows, supplies each row's text, colour and avatar, and remembers the row that was tapped.
 * Tapping a row with empty content opens the editor, but only if the model allows editing. A row
 * that has content opens its detail screen. When either screen returns RESULT_OK, the returned
 * content is written into the remembered row and the list is redrawn.
 */
package com.elranex.minioa.ui.hr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.VisitCoWorker;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.mvc.model.VisitCoWorkerModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.VisitCoWorkerFeellDetailActivity;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;

public class VisitCoWorkerActivity extends BaseActivity2 {

	private CustomListView mListView;
	private VisitCoWorkerModel mModel;
	private MyAdapter mMyAdapter;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private View mViewHeaderLayout;
	private View mProgressbar;
	private TextView mHeaderTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_co_worker);
		// iniData must run first: the adapter set in iniView asks mModel for its count, and
		// loadData uses the model.
		iniData();
		iniView();
		loadData();
	}

	private void iniView(){
		mProgressbar = findView(R.id.view_head_progressbar);
		mListView = (CustomListView) findView(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
				// List positions include the header, so with one header a tap on list position 1
				// is model row 0, and a tap on the header gives -1 and is ignored.
				position -= mListView.getHeaderViewsCount();
				if(position<0||position>=mModel.getCount()){
					return;
				}
				// Empty rows do nothing when editing is not allowed; when it is allowed they go to
				// the editor, and rows with content go to the detail screen.
				if(mModel.isContentEmpty(position)&&!mModel.isCanEditContent()){
					return;
				}
				// Stored before the child screen opens because onActivityResult uses this index to
				// know which row to update.
				mModel.setCurrentIndex(position);
				if(mModel.isContentEmpty(position)){
					editVisitFeeling(mModel.getData(position));
				}else{
					showDetail(mModel.getData(position));
				}

			}
		});
		setTitleText("投石问路");
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		addMemberInfoView();
	}

	private void showDetail(VisitCoWorker item){
		Intent intent=new Intent(this,VisitCoWorkerFeellDetailActivity.class);
		intent.putExtra("VisitCoWorker",item);
		startActivityForResult(intent, Constants.REQUEST_CODE_FOR_DETAIL_VISIT_FEELING);
	}
	private void editVisitFeeling(VisitCoWorker item){
		String titletypename = "";
		// Shows "my interview feeling" when the entry belongs to the signed-in user, otherwise the
		// entry owner's name in brackets.
		if(item.uid==getUsersInfoUtil().getUserInfo().uid){
			titletypename = "我的访谈感受";
		}else{
			titletypename = "【"+item.truename+"】的访谈感受";
		}
		Intent intent = new Intent(this,EditVisitCoWorkerFeellingActivity.class);
		// Configures the editor as text only, with photo, @, title and more buttons off and a
		// 3000-character limit, prefilled with the entry's current content.
		PostTransmitModel model = new PostTransmitModel();
		model.isUsePhotoBtn = false;
		model.isUseAtBtn = false;
		model.isUseTitleBtn = false;
		model.isUseMoreBtn = false;
		model.maxLength = 3000;
		model.titleTypeName = titletypename;
		model.isEdit = true;
		model.content = item.conent;
		model.contentHintText ="收获到什么重要的信息、学到了什么、有什么帮助和感悟";
		intent.putExtra("PostTransmitModel", model);
		intent.putExtra("VisitCoWorker", item);
		startActivityForResult(intent, Constants.REQUEST_CODE_FOR_EDIT_VISIT_FEELING);
	}

	private void addMemberInfoView(){
		View viewHeader = View.inflate(this, R.layout.view_visitcoworker_header, null);
		mListView.addHeaderView(viewHeader);
	}

	private void iniData(){
		mModel = new VisitCoWorkerModel(this);
		mImageLoader = UIHelper.getImageLoader(this);
		mOptions = UIHelper.getUserLogoOption();
		// The team and user default to the signed-in user's team and uid; the target defaults to
		// 0.
		int teamid = getIntent().getIntExtra("tid",getUsersInfoUtil().getTeam().tid);
		int myuserid = getIntent().getIntExtra("uid",getUsersInfoUtil().getUserInfo().uid);
		int targetuserid = getIntent().getIntExtra("targetuid",0);
		mModel.setTeamid(teamid);
		mModel.setUserid(myuserid);
		mModel.setTargetUserid(targetuserid);
	}

	private void loadData(){
		// The adapter is refreshed on error as well as on success, so the list shows whatever the
		// model holds after a failed load.
		mModel.loadData(new OnOAHttpTaskListener() {
			@Override
			public void OnStart() {
				mProgressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnError(OAHttpTaskParam result) {
				mProgressbar.setVisibility(View.GONE);
				UIHelper.ToastMessage(VisitCoWorkerActivity.this, result.error);
				mMyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(OAHttpTaskParam result) {
				mProgressbar.setVisibility(View.GONE);
				mMyAdapter.notifyDataSetChanged();
			}
		});
	}


	/**
	 * Each row is built from the model's per-position getters; the click handler reads entries
	 * through mModel.getData, not getItem, which returns null.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mModel.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates a row only when there is no view to recycle, and caches its child views in
			// a Holder on the view's tag.
			if(convertView==null){
				convertView = View.inflate(VisitCoWorkerActivity.this, R.layout.item_visitcoworker, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			String imgsrc = mModel.getAvatarSrc(position);
			mImageLoader.displayImage(imgsrc, holder.avatarImageView, mOptions);
			// The avatar listener is replaced on every bind so a recycled view acts on the row it
			// now shows, not the one it was made for.
			holder.avatarImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Member member = mModel.getMember(position);
					// Tapping an avatar with no member for that row does nothing.
					if(member==null){
						return;
					}
					MemberMenuPop.showPop(VisitCoWorkerActivity.this,member);
				}
			});
			String name = mModel.getTrueName(position);
			holder.creatorname.setText(name);
			String depname = mModel.getDepName(position);
			holder.dep.setText(depname);
			String content = mModel.getContent(position);
			UIHelper.addTextSpan(holder.comment, VisitCoWorkerActivity.this, content);
			// The text colour comes from the model per row, alongside the content text set just
			// above.
			int color = mModel.getContentColor(position);
			holder.comment.setTextColor(color);
			return convertView;
		}


		class Holder{
			public CircleImageView avatarImageView;
			public TextView creatorname;
			public TextView dep;
			public TextView comment;

			public Holder(View v){
				avatarImageView = (CircleImageView)v.findViewById(R.id.avatarImageView);
				creatorname = (TextView)v.findViewById(R.id.creatorname);
				dep = (TextView)v.findViewById(R.id.dep);
				comment = (TextView)v.findViewById(R.id.comment);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled editor or detail screen leaves the list as it is.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == Constants.REQUEST_CODE_FOR_EDIT_VISIT_FEELING
				|| requestCode == Constants.REQUEST_CODE_FOR_DETAIL_VISIT_FEELING) {
			// The returned entry carries the new content, which goes into the row saved at click
			// time in mModel's current index.
			VisitCoWorker item = (VisitCoWorker)data.getSerializableExtra("VisitCoWorker");
			mModel.updateContent(mModel.getCurrentIndex(), item.conent);
			mMyAdapter.notifyDataSetChanged();
		}
	}
}
