/*
 * Edits one iceberg analysis record for the type given by the "type" extra, showing one row per
 * project key with its title and current text. Tapping a row opens ContentEditActivity; the
 * returned text is stored into mIcebergItem under that key and the whole record is posted to
 * "grasp/posticeberg". A "public" checkbox added to the title bar also saves, but only once the
 * record has a server id. Edits are allowed for a new record or one owned by the current member,
 * and finish() reports RESULT_OK after any successful save.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.myenum.IcebergEnum;
import com.elranex.minioa.entity.rwx.IcebergItem;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.ContentEditActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;

/**
 * 编辑冰山分析
 */
public class EditIcebergActivity extends BaseActivity2
{
	private ListView	mListView;

	/**
	 * Comes from the "type" extra and feeds the title, the hint text, the draft key and the "type"
	 * request parameter.
	 */
	private int			mType	        = 0;

	private MyAdapter	mMyAdapter;

	private CheckBox	mPublicBox;

	/**
	 * Non-null after iniView, which builds a blank record when none is passed in.
	 */
	private IcebergItem mIcebergItem;
	
	/**
	 * Set only by a successful save; finish() reads it to decide whether to return RESULT_OK.
	 */
	private boolean isChange=false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_iceberg);
		iniView();

	}

	private void assignViews()
	{
		mListView = (ListView) findView(R.id.listview);

		mPublicBox = new CheckBox(this);
		mPublicBox.setTextSize(17f);
		mPublicBox.setText("公开");
		mPublicBox.setTextColor(Color.WHITE);
		mPublicBox.setButtonDrawable(R.drawable.checkbox_2);
		// The listener is attached here, before iniView calls setChecked, so loading an existing
		// record with ispublic 1 fires the listener and reaches onSave.
		mPublicBox.setOnCheckedChangeListener(new OnPublicChangeListener());

		LinearLayout group = (LinearLayout) this.getTitleBar().findViewById(R.id.rightBtnlayout);
		group.addView(mPublicBox);
		 mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new OnMyItemClickListener());

	}

	private String getSaveDraftKey(String key)
	{
		// Draft keys are per type and per field; for example mType 2 and key "x" give "ice_2_x".
		return "ice_" + mType + "_" + key;
	}

	private boolean getEditEnable()
	{
		// Editable when there is no record, when it has no server id yet (id 0), or when its owner
		// mid matches the logged-in member.
		return mIcebergItem == null || mIcebergItem.id == 0 ||
				mIcebergItem.mid == getUsersInfoUtil().getMember().mid;
	}

	private void iniView()
	{
		mType = this.getIntent().getIntExtra("type", 0);

		mIcebergItem = (IcebergItem) this.getIntent().getSerializableExtra("ice");
		if (mIcebergItem == null)
		{
			// A new record gets id 0 and the current member as owner, so it stays editable and the
			// first save makes the server create it.
			mIcebergItem = new IcebergItem();
			mIcebergItem.id = 0;
			mIcebergItem.mid = getUsersInfoUtil().getMember().mid;
		}

		assignViews();
		this.setTitleText(IcebergEnum.TYPE_LIST.get(mType));
		// Must follow assignViews, which creates mPublicBox.
		mPublicBox.setEnabled(getEditEnable());
		mPublicBox.setChecked(mIcebergItem.ispublic == 1);
	}

	private class OnPublicChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The flag is stored even without an id, so the first content save sends it.
			mIcebergItem.ispublic = isChecked ? 1 : 0;
			
			//如果没有ID，不提交接口
			if (mIcebergItem.id==0)
			{
				return;
			}

			// No draft key applies to a checkbox change, so null is passed on to deleteDraft.
			onSave(null);

		}
	}

	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// Rows are the project keys whatever mType is; mType only changes titles, hints and
			// draft keys.
			return IcebergEnum.PROJECT_KEY_LIST.size();
		}

		@Override
		public String getItem(int position)
		{
			return IcebergEnum.PROJECT_KEY_LIST.get(position);
		}

		public String getContent(int position)
		{
			{
				if (mIcebergItem == null) return "";
				return mIcebergItem.getContentByKey(getItem(position));
			}
		}

		public String getTitle(int position)
		{
			{
				String key = this.getItem(position);
				return IcebergEnum.PROJECT_LIST.get(key);
			}

		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder = null;
			if (convertView == null)
			{
				// The Holder constructor stores itself as the view's tag, which the recycled-view
				// branch reads back.
				convertView = View.inflate(EditIcebergActivity.this, R.layout.item_iceberg_content, null);
				holder = new Holder(convertView);

			} else
			{
				holder = (Holder) convertView.getTag();
			}

			String title = getTitle(position);
			String content = getContent(position);

			holder.title.setText(title);

			// Empty fields are drawn in a light grey, which also colours the placeholder set
			// below.
			String color = StringUtils.IsNullOrEmpty(content) ? "#e6e3e3" : "#666666";
			holder.content.setTextColor(Color.parseColor(color));

			// The placeholder text goes only on the first row, and only while the record is
			// editable and that field is empty.
			if (position == 0
					&& EditIcebergActivity.this.getEditEnable() && StringUtils.IsNullOrEmpty(content))
			{
				content = "暂无内容，点击添加";
			}

			holder.content.setText(content);

			return convertView;
		}

	}

	class Holder
	{
		public Holder(View view)
		{
			assignViews(view);
			view.setTag(this);
		}

		public TextView	title;

		public TextView	content;

		private void assignViews(View view)
		{
			title = (TextView) view.findViewById(R.id.title);
			content = (TextView) view.findViewById(R.id.content);
		}
	}

	private class OnMyItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Read-only records ignore taps, so other members' records cannot be opened for
			// editing.
			if (!getEditEnable()) return;

			String key = mMyAdapter.getItem(position);
			String content = mMyAdapter.getContent(position);
			String title = mMyAdapter.getTitle(position);
			String hintText = "请输入您关于 " + IcebergEnum.TYPE_LIST.get(mType) + " 的 " + title;

			Intent it = null;
			it = new Intent(EditIcebergActivity.this, ContentEditActivity.class);
			PostTransmitModel transmitModel = new PostTransmitModel();
			transmitModel.isUsePhotoBtn = false;
			transmitModel.isUseAtBtn = false;
			transmitModel.isUseTitleBtn = false;
			transmitModel.isUseMoreBtn = false;
			transmitModel.isUseExpressionBtn = false;
			transmitModel.titleTypeName = title;
			transmitModel.title = title;
			transmitModel.isReply = false;
			transmitModel.maxLength = 1000;
			transmitModel.contentHintText = "";
			transmitModel.content = content;
			transmitModel.contentHintText = hintText;
			transmitModel.saveDraftKey = getSaveDraftKey(key);
			// The editor is told it is editing only once the record has a server id.
			transmitModel.isEdit = mIcebergItem.id > 0;

			it.putExtra("PostTransmitModel", transmitModel);
			// The key travels out and back in "extra", which is how onActivityResult knows which
			// field to update.
			it.putExtra("extra", key);
			startActivityForResult(it, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled editor changes nothing and triggers no save.
		if (resultCode != RESULT_OK) return;

		if (requestCode == com.elranex.minioa.dao.common.Constants.REQUESTCODE_FOR_MESSAGE_DIALOG)
		{
			String value = data.getStringExtra("value");
			String key = data.getStringExtra("extra");
			setValue(key, value);
			// Each field edit saves the whole record right away and passes the draft key so that
			// draft is deleted after success.
			onSave(getSaveDraftKey(key));
			return;
		}

	}

	private void setValue(String key, String value)
	{
		mIcebergItem.setContentByKey(key, value);
		mMyAdapter.notifyDataSetChanged();
	}

	private void onSave(final String saveDraftKey)
	{
		if (!getEditEnable()) return;
		
		// Every field is copied into finals here, so the request sends the values as they were
		// when the save began.
		final int ispublic = mIcebergItem.ispublic;
		final int type = mType;
		final int id = mIcebergItem.id;
		final String titleStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.title.GetValue());
		final String contentStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.content.GetValue());
		final String marketingStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.marketing.GetValue());
		final String productStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.product.GetValue());
		final String marketingmodelStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.marketingmodel.GetValue());
		final String enterpriseStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.enterprise.GetValue());
		final String managingStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.managing.GetValue());
		final String financeStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.finance.GetValue());
		final String hrStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.hr.GetValue());
		final String informationStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.information.GetValue());
		final String financingStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.financing.GetValue());
		final String expertStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.expert.GetValue());
		final String knowhowStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.knowhow.GetValue());
		final String ideaStr = mIcebergItem.getContentByKey(IcebergEnum.IcebergProject.idea.GetValue());
		new OAHttpTask()
		{
			IcebergItem result;
			@Override
			public OAHttpTaskParam run()
			{
				RequestParams params = new RequestParams();
				params.add("type", type);
				params.add("id", id); // 需要修改的项目ID，没有ID则新建。
				params.add("ispublic", ispublic);
				params.add("title", titleStr);
				params.add("content", contentStr);
				params.add("marketing", marketingStr);
				params.add("product", productStr);
				params.add("marketingmodel", marketingmodelStr);
				params.add("enterprise", enterpriseStr);
				params.add("managing", managingStr);
				params.add("finance", financeStr);
				params.add("hr", hrStr);
				params.add("information", informationStr);
				params.add("financing", financingStr);
				params.add("expert", expertStr);
				params.add("knowhow", knowhowStr);
				params.add("idea", ideaStr);

				// Kept in a field so onPostExecute can take the new server id from it.
				result = MiniOAAPI.startRequest("grasp/posticeberg", params, IcebergItem.class);
				return OAHttpTaskParam.get(result);

			}

			@Override
			protected void onPreExecute()
			{
				UIHelper.ToastMessage(EditIcebergActivity.this, "正在保存...");
			}

			@Override
			protected void onPostExecute(Object result)
			{
				OAHttpTaskParam taskResult = (OAHttpTaskParam) result;
				// On error isChange stays as it was and the draft is kept.
				if (taskResult.code == OnOAHttpTaskListener.STATE_ERROR)
				{
					UIHelper.ToastMessage(EditIcebergActivity.this, taskResult.error);
					return;
				}
				isChange=true;
				UIHelper.ToastMessage(EditIcebergActivity.this, "保存成功");
				// Only the first save of a new record takes the returned id; later saves send it,
				// so the server updates that record instead of creating another.
				if (mIcebergItem.id<=0)
				{
					mIcebergItem.id=this.result.id;
				}

				DbHelper.deleteDraft(EditIcebergActivity.this, saveDraftKey);
			}
		}.exec();
	}
	

	@Override
	public void finish()
	{
		// RESULT_OK is set only if at least one save succeeded; otherwise the result is left as it
		// was.
		if (isChange)
		{
			Intent it = new Intent();
			setResult(RESULT_OK, it);
		}
		super.finish();
	}
}
