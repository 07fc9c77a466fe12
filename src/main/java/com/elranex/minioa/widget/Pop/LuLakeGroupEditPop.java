/*
 * Dialog for choosing three group administrators, one slot per TextView. Tapping a slot opens
 * AtActivity to pick a single member, with that slot's ADMIN_CODE as the request code. The same
 * code is passed to setAdmin to store the chosen member and update the slot's label, and to
 * getAdmin to read it back. resetView empties all three slots.
 */
package com.elranex.minioa.widget.Pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.mvc.model.FilterMemberModel;
import com.elranex.minioa.ui.AtActivity;
import com.elranex.minioa.util.FuncUtil;

public class LuLakeGroupEditPop extends MultifunDialog {
    /**
     * Each code is both a startActivityForResult request code and the slot key for setAdmin and
     * getAdmin, so the three must stay distinct.
     */
    public static int ADMIN_CODE_1 = 1111;
    public static int ADMIN_CODE_2 = 2222;
    public static int ADMIN_CODE_3 = 3333;
    private Member admin1, admin2, admin3;
    private TextView amind1TV, amind2TV, amind3TV;

    public LuLakeGroupEditPop(Context context) {
        super(context);
    }

    /**
     * Unlike the one-argument constructor, this one calls iniView and fills every slot with an
     * empty Member; getInstance uses it with the dialog2 style.
     */
    public LuLakeGroupEditPop(Context context, int theme) {
        super(context, theme);
        mContext = context;
        iniView();
        admin1 = new Member();
        admin2 = new Member();
        admin3 = new Member();
    }

    public static LuLakeGroupEditPop getInstance(Context context) {
        return new LuLakeGroupEditPop(context, R.style.dialog2);
    }

    @Override
    protected void iniView() {
        super.iniView();
        amind1TV = (TextView) FuncUtil.findView(mMainView, R.id.admin1);
        amind2TV = (TextView) FuncUtil.findView(mMainView, R.id.admin2);
        amind3TV = (TextView) FuncUtil.findView(mMainView, R.id.admin3);
        // Asks AtActivity for at most one member, with a title for this slot. mContext must be an
        // Activity, because it is cast to start the picker for a result.
        amind1TV.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AtActivity.class);
            intent.putExtra("type", FilterMemberModel.TYPE_ONLY_MEMBER);
            intent.putExtra("MaxNum", 1);
            intent.putExtra("title", "设置" + mContext.getResources().getString(R.string.luadmin1_));
            intent.putExtra("lastmember", false);
            ((Activity) mContext).startActivityForResult(intent, ADMIN_CODE_1);
        });
        amind2TV.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AtActivity.class);
            intent.putExtra("type", FilterMemberModel.TYPE_ONLY_MEMBER);
            intent.putExtra("MaxNum", 1);
            intent.putExtra("lastmember", false);
            intent.putExtra("title", "设置" + mContext.getResources().getString(R.string.luadmin2_));
            ((Activity) mContext).startActivityForResult(intent, ADMIN_CODE_2);
        });
        amind3TV.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AtActivity.class);
            intent.putExtra("type", FilterMemberModel.TYPE_ONLY_MEMBER);
            intent.putExtra("MaxNum", 1);
            intent.putExtra("title", "设置" + mContext.getResources().getString(R.string.luadmin3_));
            intent.putExtra("lastmember", false);
            ((Activity) mContext).startActivityForResult(intent, ADMIN_CODE_3);
        });
    }

    public void resetView() {
        // Each slot gets a new empty Member, and its label is rebuilt from that member.
        setAdmin(new Member(), ADMIN_CODE_1);
        setAdmin(new Member(), ADMIN_CODE_2);
        setAdmin(new Member(), ADMIN_CODE_3);
    }

    /**
     * Each code matches at most one branch, and an unknown code changes nothing. The label is the
     * slot's prefix string followed by the member's truename.
     */
    public void setAdmin(Member member, int code) {
        if (code == ADMIN_CODE_1) {
            admin1 = member;
            amind1TV.setText(mContext.getResources().getString(R.string.luadmin1) + member.truename);
        }
        if (code == ADMIN_CODE_2) {
            admin2 = member;
            amind2TV.setText(mContext.getResources().getString(R.string.luadmin2) + member.truename);
        }
        if (code == ADMIN_CODE_3) {
            admin3 = member;
            amind3TV.setText(mContext.getResources().getString(R.string.luadmin3) + member.truename);
        }
    }

    public Member getAdmin(int code) {
        if (code == ADMIN_CODE_1) {
            return admin1;
        }
        if (code == ADMIN_CODE_2) {
            return admin2;
        }
        if (code == ADMIN_CODE_3) {
            return admin3;
        }
        // An unknown code returns a new empty Member instead of null.
        return new Member();
    }

    @Override
    protected int getViewResouceID() {
        return R.layout.view_edittext_dialog_editlugroup;
    }

}
