/*
 * Lists topic categories held in SelectTopicModel.dataList, either to pick one (actionType 1) or
 * to manage them. In select mode, a tap or a long press returns selectId and selectName to the
 * host activity and finishes it. In manage mode, rows whose tid is above 0 open an Edit/Delete
 * menu for the row stored in currentFocusPos. Edit collects a name in MultifunDialog and feeds it
 * into onActivityResult as a message-dialog result, which then calls addTopic with the row's id.
 * Delete calls the model's delTopic, and both paths patch dataList locally on success. setData
 * uses the adapter made in onCreateView, so it must be called after the view exists.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.mvc.model.SelectTopicModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.List;

public class TopicFragment extends Fragment {
    private CustomListView mListView;
    private ListAdapter mListAdapter;
    private SelectTopicModel mModel;
    private GraspAlertDialog mAlertDialog;
    private PopStyleDialog mPopStyleDialog;
    private TextView mBlankTipTV;

    private int actionType = 0;     // 1-选择，0-编辑
    private int pageType = 0;       // 0-系统分类 1-用户分类

    /**
     * Static, so it is shared by every instance; the row whose id equals it shows the checked
     * icon.
     */
    public static int checkTopicId = 0;

    public static TopicFragment newInstance(int actionType, int pageType) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putInt("actiontype", actionType);
        args.putInt("pagetype", pageType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs mModel from onCreate and the adapter from onCreateView; the adapter's
     * notifyDataSetChanged also updates the blank tip.
     */
    public void setData(List<Topic> dataList) {
        mModel.setData(dataList);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Assumes the fragment was created through newInstance, so the arguments are present.
        actionType = bundle.getInt("actiontype");
        pageType = bundle.getInt("pagetype");
        mModel = new SelectTopicModel(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_topic_fragment, container, false);
        iniView(view);

        return view;
    }

    private void iniView(View view) {
        mListView = FuncUtil.findView(view, R.id.mListView);
        mBlankTipTV = FuncUtil.findView(view, R.id.tip);
        mBlankTipTV.setText(pageType == 0 ? "没有系统分类" : "管理员很懒,一个分类都没加");
        mListAdapter = new ListAdapter();
        mListView.setAdapter(mListAdapter);
    }

    /**
     * The menu is built once; only its title is reset to the focused row's name on each show.
     */
    private void showHandlePop() {
        createHandlePop();

        mPopStyleDialog.setTitle(mModel.dataList.get(currentFocusPos).name);
        mPopStyleDialog.show();
    }

    private void createHandlePop() {
        // Reusing the menu is fine because its actions read currentFocusPos when clicked, not when
        // built.
        if (mPopStyleDialog != null) {
            return;
        }
        mPopStyleDialog = new PopStyleDialog(getActivity());
        mPopStyleDialog.addItemView("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editToic();
            }
        });
        mPopStyleDialog.addHighlightItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delTopicConfirm();
            }
        });
    }

    /**
     * Opens a text dialog prefilled with the current name, limited to 6 characters; on confirm it
     * calls onActivityResult directly with RESULT_OK and isedit=true, sharing the path used by
     * message dialog results.
     */
    private void editToic() {
        MultifunDialog dialog = MultifunDialog.getInstance(getActivity());
        dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
            @Override
            public void OnComfirm(MultifunDialog dialogObj, String text, String extra) {
                dialogObj.dismiss();
                Intent intent = new Intent();
                intent.putExtra("value", text);
                intent.putExtra("isedit", true);
                onActivityResult(Constants.REQUESTCODE_FOR_MESSAGE_DIALOG, Activity.RESULT_OK, intent);
            }
        });
        dialog.showTextDialog("编辑分类", mModel.dataList.get(currentFocusPos).name);
        dialog.setMaxLength(6);
    }

    private void delTopicConfirm() {
        mAlertDialog = new GraspAlertDialog(getActivity());

        mAlertDialog.showWaringDialog("确认删除该分类？", new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                delTopic();
            }
        });
    }

    /**
     * Deletes the focused topic by id; on success that row is removed locally and the list
     * refreshed.
     */
    private void delTopic() {
        mModel.delTopic(mModel.dataList.get(currentFocusPos).id, new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                mAlertDialog.showProgressDialog();
            }

            @Override
            public void OnError(OAHttpTaskParam result) {
                mAlertDialog.showErrorDialog(result.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam result) {
                mModel.dataList.remove(currentFocusPos);
                mListAdapter.notifyDataSetChanged();
                mAlertDialog.showSuccessDialog();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity context = getActivity();
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG) {
            String value = data.getStringExtra("value");
            int topicId = 0;
            boolean isedit = data.getBooleanExtra("isedit", false);
            // An empty name only shows a toast; a non-empty name is saved only on the user
            // category page (pageType 1), and otherwise nothing happens.
            if (StringUtils.IsNullOrEmpty(value)) {
                UIHelper.ToastMessage(context, "分类名不能为空");
            } else if (pageType == 1) {
                // An edit passes the focused row's id, and anything else passes 0, which addTopic
                // treats as a new topic.
                addTopic(value, isedit ? mModel.dataList.get(currentFocusPos).id : topicId);
            }
        }
    }

    /**
     * Set by the row listeners before the menu opens, and read by edit, delete and rename.
     */
    private int currentFocusPos = 0;

    /**
     * With topicId 0 it creates a topic, appending it with the server's returned "id" and the
     * current team's tid; with any other id it renames the row at currentFocusPos, so editing row
     * 2 with id 15 sets dataList.get(2).name.
     */
    public void addTopic(String topicName, int topicId) {
        mAlertDialog = new GraspAlertDialog(getActivity());
        mModel.addTopic(topicName, topicId, new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                mAlertDialog.showProgressDialog();
            }

            @Override
            public void OnError(OAHttpTaskParam result) {
                mAlertDialog.showErrorDialog(result.error);

            }

            @Override
            public void onSuccess(OAHttpTaskParam result) {
                if (topicId == 0) {
                    int newId = result.data.getInt("id");
                    mModel.dataList.add(new Topic(newId, topicName, UIHelper.getUsersInfoUtil().getTeam().tid));
                    mListAdapter.notifyDataSetChanged();
                } else {
                    mModel.dataList.get(currentFocusPos).name = topicName;
                    mListAdapter.notifyDataSetChanged();
                }
                mAlertDialog.showSuccessDialog();
            }
        });
    }

    class ListAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            mBlankTipTV.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getCount() {
            return mModel.dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows carry their Topic in the tag_2 view tag rather than through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows reuse the holder stored under tag_1 instead of looking up their views
            // again.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_select_radio, null, false);
                holder.name = (TextView) convertView.findViewById(R.id.content);
                holder.check = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(R.id.tag_1, holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.tag_1);
            }

            Topic msg = mModel.dataList.get(position);
            holder.name.setText(msg.name);
            int checkRes = (checkTopicId == msg.id) ? R.drawable.checked_3 : R.drawable.checked_2;
            holder.check.setImageResource(checkRes);
            // The check icon shows only in select mode.
            holder.check.setVisibility((actionType == 1) ? View.VISIBLE : View.GONE);


            // Listeners are created on every bind with the current position, so a recycled view
            // acts on its new row.
            convertView.setOnClickListener(new MyOnClickListener(position));
            convertView.setOnLongClickListener(new MyOnLongClickListener(position));
            convertView.setTag(R.id.tag_2, msg);

            return convertView;
        }

    }

    private class Holder {
        TextView name;
        ImageView check;
    }

    private class MyOnClickListener implements View.OnClickListener {
        int pos = 0;

        public MyOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Select mode hands the picked topic back to the host activity and closes it.
            if (actionType == 1) {
                Topic entity = (Topic) v.getTag(R.id.tag_2);
                Intent intent = new Intent();
                intent.putExtra("selectId", entity.id);
                intent.putExtra("selectName", entity.name);
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
            } else if (actionType != 1) {
                // Only topics whose tid is above 0 can be managed; other rows ignore the tap.
                if (mModel.dataList.get(pos).tid > 0) {
                    currentFocusPos = pos;
                    showHandlePop();
                }
            }
        }
    }

    private class MyOnLongClickListener implements View.OnLongClickListener {
        int pos = 0;

        public MyOnLongClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press mirrors the tap; returning true marks the long press as handled.
            if (actionType == 1) {
                Topic entity = (Topic) v.getTag(R.id.tag_2);
                Intent intent = new Intent();
                intent.putExtra("selectId", entity.id);
                intent.putExtra("selectName", entity.name);
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
            } else if (actionType != 1) {
                if (mModel.dataList.get(pos).tid > 0) {
                    currentFocusPos = pos;
                    showHandlePop();
                }
            }
            return true;
        }
    }
}
