/*
 * Binds each AccountModel from the base adapter's list to a reused item_account row. The row shows
 * the project name, a chart of the fixed fee and the percentage, and both values with their
 * remarks. Delete and modify taps pass the row's position to a listener set through
 * setOnItemSubViewListener. With no listener set, the taps do nothing.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.model.AccountModel;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.widget.AccountView;

public class AccountAdapter extends ArrayListAdapter<AccountModel> {
    private Context mContext;
    private OnItemSubViewListener mOnItemSubViewListener;

    public AccountAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row without a ViewHolder tag is treated as new and inflated again, so the
        // cast below only sees rows this adapter built.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AccountModel model = mList.get(position);
        holder.projectTv.setText("项目：" + model.projectName);
        holder.projectNameTv.setText(model.projectName);
        //图表
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getScreemWidth(), holder.accountView.getViewHeight());
        holder.accountView.show(model.fixedMoney, model.scale);
        holder.accountView.setLayoutParams(params);
        //按比例
        holder.scaleTv.setText(model.scale + "%");
        holder.scaleRemarkTv.setText(model.scaleRemark);
        //固定收费
        holder.fixedMomeyTv.setText(model.fixedMoney + "(万)");
        holder.fixedRemarkTv.setText(model.fixedMoneyRemark);
        // The listeners are replaced on every bind, so a recycled row reports the position it now
        // shows, not the position it was built for.
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemSubViewListener != null) {
                    mOnItemSubViewListener.onClickDelete(position);
                }
            }
        });
        holder.modifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemSubViewListener != null) {
                    mOnItemSubViewListener.onClickModify(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's subviews once per inflated row, so getView does not look them up again on
     * each bind.
     */
    private class ViewHolder {
        TextView projectTv;
        AccountView accountView;
        TextView projectNameTv;
        TextView scaleTv;
        TextView scaleRemarkTv;
        TextView fixedMomeyTv;
        TextView fixedRemarkTv;
        LinearLayout detailLayout;
        TextView deleteTv;
        TextView modifyTv;


        public ViewHolder(View view) {
            projectTv = (TextView) view.findViewById(R.id.tv_project_name);
            accountView = (AccountView) view.findViewById(R.id.statistics_view);
            projectNameTv = (TextView) view.findViewById(R.id.tv_projrct);
            scaleTv = (TextView) view.findViewById(R.id.tv_scale);
            scaleRemarkTv = (TextView) view.findViewById(R.id.tv_remark_scale);
            fixedMomeyTv = (TextView) view.findViewById(R.id.tv_fixed_fee);
            fixedRemarkTv = (TextView) view.findViewById(R.id.tv_remark_fixed_fee);
            detailLayout = (LinearLayout) view.findViewById(R.id.latyout_detail);
            deleteTv = (TextView) view.findViewById(R.id.tv_delete);
            modifyTv = (TextView) view.findViewById(R.id.tv_update);
        }
    }

    /**
     * Can be set or replaced at any time; clicks read this field when they happen, so a later call
     * also affects rows already on screen.
     */
    public void setOnItemSubViewListener(OnItemSubViewListener onItemSubViewListener) {
        mOnItemSubViewListener = onItemSubViewListener;
    }

    /**
     * Each callback receives the adapter position of the tapped row.
     */
    public interface OnItemSubViewListener {
        void onClickEditDetail(int position);

        void onClickDelete(int position);

        void onClickModify(int position);
    }
}
