/*
 * Shows member categories as groups of an expandable list, with each category's members as its
 * children, and loads them through the model when the screen is created. The adapter reads two
 * parallel lists in mModel.mListData, classifyList and memberList, which share the same group
 * index. A group's edit button stores that group in mModel.currentGroupPos, and the edit,
 * add-member and delete actions and onActivityResult all read it later, so it must be set before
 * those dialogs open. Adding or renaming a category and picking members go through
 * startActivityForResult. The success callbacks patch the local lists in place and notify the
 * adapter instead of reloading. Controls that change data appear only for members whose role is 3
 * or higher.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.prd.sweetalertdialog.SweetAlertDialog.OnSweetClickListener;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.model.ClassifyMember;
import com.elranex.minioa.mvc.model.classifymember.ClassifyMemberListViewData;
import com.elranex.minioa.mvc.model.classifymember.ClassifyMemberModel;
import com.elranex.minioa.mvc.model.classifymember.ClassifyMemberTaskParam;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;

public class ClassifyMemberActivity extends BaseActivity2 {

	private ExpandableListView mExpandableListView;
	private ProgressBar mProgressBar;

	private TextView mEmptyTipTv;
	private ClassifyMemberModel mModel;
	private MemberListAdapter mMemberListAdapter;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions optionsAvastar;
	private ImageView mAddBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classifymember);
		iniView();
		refresh();
	}

	private void iniView() {
		mModel = new ClassifyMemberModel(this);
		imageLoader = UIHelper.getImageLoader(this);
		optionsAvastar = UIHelper.getUserLogoOption();
		String title = "分类成员";
		// The action extra defaults to 1, and any other value only switches the title to the
		// management text.
		int action = getIntent().getIntExtra("action",1);
		if(action != 1){
			title = "管理成员分类";
		}
		setTitleText(title);
		
		// The title bar's right button becomes the add-category button; its visibility is set by
		// role once each load finishes.
		mAddBtn = getTitleBar().getRightBtn();
		mAddBtn.setImageResource(R.drawable.add);
		mAddBtn.setOnClickListener(myOnAddClickListener);
		mExpandableListView = (ExpandableListView) findViewById(R.id.listview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressimg);
		mEmptyTipTv = (TextView) findViewById(R.id.tip);
		// The default group indicator is removed because each group row draws its own arrow icon
		// in getGroupView.
		mExpandableListView.setGroupIndicator(null);
		mExpandableListView.setSelector(R.drawable.item_transparent_selector);
		mExpandableListView.setOnGroupClickListener(myOnGroupClickListener);
		mMemberListAdapter = new MemberListAdapter();
		mExpandableListView.setAdapter(mMemberListAdapter);
	}

	/**
	 * Loads the categories through the model; success stores the data and expands every group, and
	 * an error leaves the list as it was and shows the tip.
	 */
	private void refresh() {
		mModel.refreshClassifyMember(new OnOAHttpTaskListener() {

			private void resetViewVisible() {
				// This runs on both success and error, so the add button is hidden until a load
				// finishes and then shown only for role 3 or higher.
				mAddBtn.setVisibility(getUsersInfoUtil().getMember().role >= 3 ? View.VISIBLE
						: View.GONE);
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void OnStart() {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(OAHttpTaskParam result) {
				resetViewVisible();
				ClassifyMemberListViewData data = (ClassifyMemberListViewData) result.obj;
				// The data must be stored before notifying, because every adapter method reads
				// mModel.mListData directly.
				mModel.setListData(data);
				mMemberListAdapter.notifyDataSetChanged();
				// Expands every group so members are visible without a tap; this relies on
				// classifyList's size matching the group count.
				for (int i = 0; i < mModel.mListData.classifyList.size(); i++) {
					mExpandableListView.expandGroup(i);
				}
			}

			@Override
			public void OnError(OAHttpTaskParam result) {
				resetViewVisible();
				mEmptyTipTv.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Group count comes from classifyList and child rows from memberList at the same index;
	 * getGroup and getChild return null because the views read the lists directly.
	 */
	private class MemberListAdapter extends BaseExpandableListAdapter {
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Notifying also toggles the empty tip, so deleting the last category shows it again.
			mEmptyTipTv.setVisibility(mModel.mListData.classifyList.size() == 0?View.VISIBLE:View.GONE);
		}

		@Override
		public int getGroupCount() {
			return mModel.mListData.classifyList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// If memberList is shorter than classifyList, the extra groups report 0 children
			// instead of throwing.
			if (groupPosition >= mModel.mListData.memberList.size())
				return 0;
			return mModel.mListData.memberList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which shift when a category is removed, so they are not
			// reported as stable.
			return false;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = LayoutInflater.from(ClassifyMemberActivity.this)
						.inflate(R.layout.item_member_1, null, false);
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Member member = mModel.mListData.memberList.get(groupPosition).get(
					childPosition);
			imageLoader.displayImage(member.avatar, holder.logo,
					optionsAvastar);
			holder.name.setText(member.truename);
			// A new listener is attached on every bind, so a recycled row always acts on the
			// positions it currently shows.
			convertView.setOnClickListener(new OnMemberClickListener(
					groupPosition, childPosition));
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			HolderGroup holder;
			if (convertView == null) {
				holder = new HolderGroup();
				convertView = LayoutInflater.from(ClassifyMemberActivity.this)
						.inflate(R.layout.item_classifymember_group, null);
				holder.classify = (TextView) convertView
						.findViewById(R.id.name);
				holder.arrow = (ImageButton) convertView
						.findViewById(R.id.icon);
				holder.edit = (ImageButton) convertView
						.findViewById(R.id.edit);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (HolderGroup) convertView.getTag();
			}

			int count = mModel.mListData.memberList.get(groupPosition).size();
			// Zero members shows no count; for example 3 members gives "(3)".
			String counttext = count == 0 ? "" : String.format("(%d)", count);
			holder.classify.setText(mModel.mListData.classifyList.get(
					groupPosition).name);
			holder.count.setText(counttext);
			holder.edit.setTag(groupPosition);
			// Only members with role 3 or higher see the edit button on each category.
			holder.edit.setVisibility(getUsersInfoUtil().getMember().role >= 3 ? View.VISIBLE
					: View.GONE);
			// The listener captures this group's position and stores it as currentGroupPos when
			// tapped.
			holder.edit.setOnClickListener(new OnEditClickListener(groupPosition));
			// The arrow image follows the expanded state: hmq_1 when expanded and hmq when
			// collapsed.
			holder.arrow.setImageResource(isExpanded?R.drawable.hmq_1:R.drawable.hmq);
			holder.arrow.setOnClickListener(new ArrorOnClickListener(groupPosition));
			// Both the whole row and the arrow toggle expansion through the same listener.
			convertView.setOnClickListener(new ArrorOnClickListener(groupPosition));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class Holder {
			ImageView logo;
			TextView name;
		}

		class HolderGroup {
			TextView classify;
			TextView count;
			ImageButton arrow;
			ImageButton edit;
		}
	}

	/**
	 * 添加类
	 */
	private OnClickListener myOnAddClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The text dialog's result returns to onActivityResult, where the "isedit" extra
			// decides between creating and renaming; names are limited to 6 characters.
			Intent intent = new Intent(ClassifyMemberActivity.this,
					MessageEditDialogActivity.class);
			intent.putExtra("title", "添加成员分类");
			intent.putExtra("max", 6);
			intent.putExtra("tip", "新增一个成员分类（6字）");
			startActivityForResult(intent,
					Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
		}
	};

	/**
	 * 不拦截分组点击，交由默认处理
	 */
	private OnGroupClickListener myOnGroupClickListener = new OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			return false;
		}
	};

	private OnClickListener OnAddMemberClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ClassifyMemberActivity.this,
					AddMemberActivity.class);
			// The picked members come back to onActivityResult and are added to the category at
			// currentGroupPos.
			startActivityForResult(intent,Constants.REQUESTCODE_FOR_SELECT_MEMBER);
		}
	};
	
	private OnClickListener OnEditClassClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ClassifyMemberActivity.this,
					MessageEditDialogActivity.class);
			intent.putExtra("title", "编辑成员分类");
			intent.putExtra("max", 6);
			intent.putExtra("tip", "编辑该成员分类（6字）");
			// Prefills the dialog with the current name of the group that was stored when its edit
			// button was tapped.
			intent.putExtra("message",mModel.mListData.classifyList.get(mModel.currentGroupPos).name);
			startActivityForResult(intent,
					Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
		}
	};
	
	private OnClickListener OnDelClassClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			confirmDelClass();
		}
	};
	
	

	/**
	 * Captures the member's group and child position at bind time for the popup opened on tap.
	 */
	private class OnMemberClickListener implements OnClickListener {

		int groupPosition;
		int childPosition;

		public OnMemberClickListener(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			showMemberClickPop(groupPosition, childPosition);
		}
	}

	private PopStyleDialog mPopStyleDialog;
	/**
	 * 显示选择成员的弹出框
	 * @param groupPosition
	 * @param childPosition
	 */
	private void showMemberClickPop(int groupPosition, int childPosition) {
		// The order matters: create builds a new dialog with its items, set needs that dialog to
		// exist to give it a title, and only then is it shown.
		createMemberClickPop(groupPosition, childPosition);
		setMemberClickPop(groupPosition, childPosition);
		mPopStyleDialog.show();
	}

	private void setMemberClickPop(int groupPosition, int childPosition) {
		String truename = mModel.mListData.memberList.get(groupPosition).get(childPosition).truename;
		// The category name becomes a subtitle in parentheses; for example a category "A" gives
		// "(A)".
		String typename =String.format("(%s)",mModel.mListData.classifyList.get(groupPosition).name);
		mPopStyleDialog.setTitle(truename, typename);
	}

	/**
	 * PopStyleDialog 角色级别不低于3时 加入从该分类中移除
	 * @param groupPosition
	 * @param childPosition
	 */
	private void createMemberClickPop(int groupPosition, int childPosition) {
		// A new dialog is built on each tap, so its items match the current member and the
		// viewer's role.
		mPopStyleDialog = new PopStyleDialog(this);
		mPopStyleDialog.addItemView("成员空间",new OnZoneClickListener(groupPosition,childPosition));
		if(getUsersInfoUtil().getMember().role >= 3){
			mPopStyleDialog.addHighlightItemView("从该分类中移除",new OnDelMemberClickListener(groupPosition,childPosition));
		}
	}
	private GraspAlertDialog mGraspAlertDialog;
	private void confirmdelMember(final int groupPosition,final int childPosition){
		String classname = mModel.mListData.classifyList.get(groupPosition).name;
		mGraspAlertDialog = new GraspAlertDialog(this);
		mGraspAlertDialog.showWaringDialog("移除成员", String.format("确认将该成员从[%s]中移除？", classname), new OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// Storing the group lets the success callback remove the member from this group,
				// and category id 0 takes the branch that only removes members.
				mModel.currentGroupPos = groupPosition;
				ArrayList<Member> addlist = new ArrayList<Member>();
				addlist.add(mModel.mListData.memberList.get(groupPosition).get(childPosition));
				addClassifyMember(0, addlist);
			}
		});
	}
	
	private void confirmDelClass() {
		mGraspAlertDialog = new GraspAlertDialog(this);
		mGraspAlertDialog.showWaringDialog("确认删除该成员分类？", new OnSweetClickListener() {
			

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// Deletes the category at currentGroupPos; createDialog offers this only when that
				// category has no members.
				delClass(mModel.mListData.classifyList.get(mModel.currentGroupPos).id);
			}
		});
	}

	private void delClass(int typeID){
		mModel.delClass(typeID, new OnOAHttpTaskListener() {
			
			@Override
			public void OnStart() {
				mGraspAlertDialog.showProgressDialog("正在删除...");
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam result) {
				// Both parallel lists lose the same index, which keeps categories and member lists
				// aligned.
				mModel.mListData.classifyList.remove(mModel.currentGroupPos);
				mModel.mListData.memberList.remove(mModel.currentGroupPos);
				mMemberListAdapter.notifyDataSetChanged();
				mGraspAlertDialog.showSuccessDialog("删除成功");
			}
			
			@Override
			public void OnError(OAHttpTaskParam result) {
				mGraspAlertDialog.showErrorDialog("删除失败",result.error);
			}
		
		});
	}
	
	private void showDialog(){
		createDialog();
		// currentGroupPos must already be set, which OnEditClickListener does before calling this.
		mPopStyleDialog.setTitle(mModel.mListData.classifyList.get(mModel.currentGroupPos).name);
		mPopStyleDialog.show();
	}
	/**
	 * 根据是否有成员显示不显示删除该类
	 */
	private void createDialog(){
		mPopStyleDialog = new PopStyleDialog(this);
		mPopStyleDialog.addItemView("添加该类成员",OnAddMemberClickListener);
		mPopStyleDialog.addItemView("编辑该类",OnEditClassClickListener);
		// Delete is offered only for an empty category, so deleting never drops members held in
		// the local lists.
		if(mModel.mListData.memberList.get(mModel.currentGroupPos).size() == 0)mPopStyleDialog.addHighlightItemView("删除该类",OnDelClassClickListener);
	}
	

	private class OnEditClickListener implements OnClickListener{

		int groupPos = 0;
		
		public OnEditClickListener(int groupPos){
			this.groupPos = groupPos;
		}
		
		
		@Override
		public void onClick(View v) {
			// Stores the group first, because the dialog's actions and the later activity results
			// read currentGroupPos.
			mModel.currentGroupPos = groupPos;
			showDialog();
		}
		
	}
	
	private class OnDelMemberClickListener implements OnClickListener{

		int groupPosition;
		int childPosition;
		
		public OnDelMemberClickListener(int groupPosition,int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}
		
		@Override
		public void onClick(View v) {
			confirmdelMember(groupPosition,childPosition);
		}
		
	}
	
	private class OnZoneClickListener implements OnClickListener{

		int groupPosition;
		int childPosition;
				
		public OnZoneClickListener(int groupPosition,int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ClassifyMemberActivity.this,ZoneActivity.class);
			int mid = mModel.mListData.memberList.get(groupPosition).get(childPosition).mid;
			intent.putExtra("mid", mid);
			startActivity(intent);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens are ignored.
		if(resultCode != RESULT_OK)return;
		if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG) {
			String value = data.getStringExtra("value");
			boolean isEdit = data.getBooleanExtra("isedit", false);
			if (StringUtils.IsNullOrEmpty(value)) {
				UIHelper.ToastMessage(this, "类名不能为空");
			} else {
				mGraspAlertDialog = new GraspAlertDialog(this);
				// When editing, the current category's id is passed; otherwise 0 is passed, which
				// addClassify treats as creating a new category.
				addClassify(value, isEdit?mModel.mListData.classifyList.get(mModel.currentGroupPos).id:0);
			}
		} else if (requestCode == Constants.REQUESTCODE_FOR_SELECT_MEMBER) {
			// The picker returns the chosen members as a serializable list; an empty selection
			// only shows a toast.
			ArrayList<Member> addlist = (ArrayList<Member>) data.getSerializableExtra("Members");
			if (addlist.size() == 0) {
				UIHelper.ToastMessage(this, "没有选择成员");
				return;
			}
			mGraspAlertDialog = new GraspAlertDialog(this);
			// Adds the members to the category chosen earlier through its edit button.
			addClassifyMember(mModel.mListData.classifyList.get(mModel.currentGroupPos).id, addlist);
		}
	}

	private void addClassify(final String classify,final int id) {
		mModel.addClassify(classify, id, new OnOAHttpTaskListener() {

			@Override
			public void OnStart() {
				mGraspAlertDialog.showProgressDialog();
			}

			@Override
			public void onSuccess(OAHttpTaskParam result) {
				// With id 0 the server's new id is read from the result, the category is added
				// with the team id, and an empty member list is added so both lists keep the same
				// length.
				if (id == 0) {
					int cid = result.data.getInt("id");
					ClassifyMember classifyMember = new ClassifyMember(cid,
							classify, getUsersInfoUtil().getTeam().tid);
					mModel.mListData.classifyList.add(classifyMember);
					mModel.mListData.memberList.add(new ArrayList<Member>());
				} else {
					// Renaming changes only the name in place, so positions and members stay the
					// same.
					mModel.mListData.classifyList.get(mModel.currentGroupPos).name = classify;
				}
				mMemberListAdapter.notifyDataSetChanged();
				mGraspAlertDialog.showSuccessDialog();
			}

			@Override
			public void OnError(OAHttpTaskParam result) {
				mGraspAlertDialog.showErrorDialog(result.error);
			}
		});
	}

	private void addClassifyMember(final int classifyid,
			final ArrayList<Member> addList) {
		mModel.addClassifyMember(classifyid, addList,
				new OnOAHttpTaskListener() {
					@Override
					public void OnStart() {
						mGraspAlertDialog.showProgressDialog();
					}

					@Override
					public void onSuccess(OAHttpTaskParam result) {
						// The result is cast to reach the members that were sent with the request.
						ClassifyMemberTaskParam param = (ClassifyMemberTaskParam)result;
						// Id 0 means the members leave the current category; they are matched with
						// indexOf, so Member equality decides which entry is removed.
						if(classifyid == 0){
							//加入未分类 在原分类中移除
							for (Member member : param.addList) {
								int index = mModel.mListData.memberList.get(mModel.currentGroupPos).indexOf(member);
								if(index>=0)mModel.mListData.memberList.get(mModel.currentGroupPos).remove(index);
							}
						}else{
							//添加到新分类 并在所有分类中移除同样的成员
							for(int i=0;i<mModel.mListData.memberList.size();i++){
								for(Member member:param.addList){
									int index = mModel.mListData.memberList.get(i).indexOf(member);
									if(index>=0)mModel.mListData.memberList.get(i).remove(index);
								}
							}
							mModel.mListData.memberList.get(mModel.currentGroupPos).addAll(param.addList);
						}
						mMemberListAdapter.notifyDataSetChanged();
						mGraspAlertDialog.showSuccessDialog();
					}

					@Override
					public void OnError(OAHttpTaskParam result) {
						mGraspAlertDialog.showErrorDialog(result.error);
					}
				});
	}
	
	private class ArrorOnClickListener implements OnClickListener{

		int pos = 0;
		
		public ArrorOnClickListener(int pos){
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			// Collapses an expanded group, and otherwise expands it with animation.
			if(mExpandableListView.isGroupExpanded(pos))mExpandableListView.collapseGroup(pos);
			else mExpandableListView.expandGroup(pos,true);
		}
		
	}
}
