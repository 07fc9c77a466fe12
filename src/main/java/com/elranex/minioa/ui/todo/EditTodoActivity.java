/*
 * Extends the base text-editing dialog with a single-choice life-wheel type grid and a "public"
 * checkbox. Both start from the intent extras "lifewheeltype" and "public" and are returned with
 * the trimmed text when saving. The grid shows six types. Each cell's checked state is redrawn
 * from mLifeWheelType, so that field is the only record of the selection.
 */
package com.elranex.minioa.ui.todo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.ui.MessageEditDialogActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.MessageDialogPop;

public class EditTodoActivity extends MessageEditDialogActivity {

	private MyAdadpter mMyAdadpter;
	private int mLifeWheelType;
	private int mIsPublic;
	private GridView mGridView;

	@Override
	protected void iniView() {
		super.iniView();
		// 0 means no type is selected.
		mLifeWheelType = getIntent().getIntExtra("lifewheeltype", 0);
		mIsPublic = getIntent().getIntExtra("public", 0);

		mGridView = (GridView) findViewById(R.id.gridview);
		// Three columns over six items gives two rows.
		mGridView.setNumColumns(3);
		mMyAdadpter = new MyAdadpter();
		mGridView.setAdapter(mMyAdadpter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int type = mMyAdadpter.getItem(position).GetValue();
				// Tapping the checked type again clears it; 0 means no type.
				mLifeWheelType = mLifeWheelType == type ? 0 : type;
				mMyAdadpter.notifyDataSetChanged();
			}
		});
		CheckBox publicCheck = (CheckBox) findViewById(R.id.publicCheck);
		// The state is set before the listener is attached, so a preset public value does not
		// trigger the tip.
		publicCheck.setChecked(mIsPublic == 1);
		publicCheck.setOnCheckedChangeListener(OnPublicChanged);
	}

	private void showPublicTodoTip()
	{
		MessageDialogPop pop = new MessageDialogPop(this);
		pop.setTouchClosePop(false);
		pop.setSingleBtnModel();
		pop.setTitleText("提示");
		pop.setTipText("公开后将在 星河团队 群的种庄稼页面展示");
		pop.setConfirmText("知道了");
		pop.show();
	}

	private CompoundButton.OnCheckedChangeListener OnPublicChanged = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mIsPublic = isChecked ? 1 : 0;
			if (isChecked) {
				// The stored flag turns to "1" before the tip shows, so the tip appears only the
				// first time public is switched on.
				String value = DbHelper.getValue(
						EditTodoActivity.this, "publictodotip","0");
				if (value.equals("0")) {
					DbHelper.setValue(EditTodoActivity.this,
							"publictodotip", "1");
					showPublicTodoTip();
				}
			}
		}
	};

	@Override
	protected void save() {
		String content = messageET.getText().toString().trim();

		// canEmpty, messageET and isEdit come from the base activity.
		if (!canEmpty && StringUtils.IsNullOrEmpty(content)) {
			UIHelper.ToastMessage(this, "内容不能为空");
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("value", content);

		intent.putExtra("isedit", isEdit);
		intent.putExtra("lifewheeltype", mLifeWheelType);
		intent.putExtra("public", mIsPublic);
		// The "extra" value is passed back unchanged for the caller to match the result.
		intent.putExtra("extra", getIntent().getStringExtra("extra"));

		this.setResult(Activity.RESULT_OK, intent);
		this.finish();

	}

	class MyAdadpter extends BaseAdapter {

		@Override
		public int getCount() {

			// Fixed at six to match the cases in getItem; any other position falls back to Health.
			return 6;
		}

		@Override
		public PersonWheelTypeEnum getItem(int position) {
			switch (position) {
			case 0:
				return PersonWheelTypeEnum.Health;
			case 1:
				return PersonWheelTypeEnum.Culture;
			case 2:
				return PersonWheelTypeEnum.Education;
			case 3:
				return PersonWheelTypeEnum.Spirit;
			case 4:
				return PersonWheelTypeEnum.Career;
			case 5:
				return PersonWheelTypeEnum.Family;

			default:
				return PersonWheelTypeEnum.Health;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Holder holder;
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				view = View.inflate(EditTodoActivity.this,
						R.layout.item_edit_todo_wheel, null);
				// The Holder constructor stores itself as the view's tag, which is how recycled
				// views find it again.
				holder = new Holder(view);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}
			PersonWheelTypeEnum item = getItem(position);
			holder.check.setText(item.getName());
			// The checked state comes from mLifeWheelType each time, so notifyDataSetChanged after
			// a click moves the check to the selected cell.
			holder.check.setChecked(mLifeWheelType == item.GetValue());

			return view;
		}
	}

	class Holder {
		public CheckBox check;

		public Holder(View view) {
			check = (CheckBox) FuncUtil.findView(view, R.id.check);
			view.setTag(this);
		}
	}

	@Override
	protected int getContentViewSrouceId() {

		return R.layout.activity_edit_todo;
	}
}
