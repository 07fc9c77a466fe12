/*
 * A non-dismissable dialog that collects an address as seven text fields and sends it to the
 * member/setmemberaddress endpoint for the current team. iniView wires a checkbox that shows or
 * hides the team's pay-card address text. onSave joins the fields, rejects a fully blank result,
 * and runs the request through an OAHttpTaskPool subclass. That subclass disables the save button
 * first, hides the dialog on success, and re-enables the button with the server's error on
 * failure. create builds the Dialog itself, so the two close flags set in the constructor decide
 * whether an outside touch or the back key can close it.
 */
package com.elranex.minioa.widget.Pop;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.lljjcoder.style.citypickerview.CityPickerView;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;

public class PerfectAddressPop extends BaseDialog {
    public PerfectAddressPop(Context context) {
        super(context);
        // Both flags are read in create(): touching outside is passed to
        // setCanceledOnTouchOutside, and the back key closes the dialog only when mBackClosePop is
        // true.
        mTouchClosePop=false;
        mBackClosePop=false;
    }
    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.view_perfectaddresspop, null);
    }
    private EditText p;
    private EditText c;
    private EditText qx;
    private EditText xz;
    private EditText detail;
    private TextView pcxtext;
    private EditText lp;
    private EditText number;
    private TextView paycardtext;
    private CheckBox checkbox;
    private Button save;
    private LinearLayout pcx;
    CityPickerView mPicker;

    @Override
    protected void iniView() {
        super.iniView();
        paycardtext = findView(R.id.paycardtext);
        // The pay-card text is filled from the logged-in team's paycardaddress each time the view
        // is initialised.
        UIHelper.addTextSpan(paycardtext,getContext(), UIHelper.getUsersInfoUtil().getTeam().paycardaddress);
        pcx = findView(R.id.pcx);
        pcxtext = findView(R.id.pcxtext);
        p = findView(R.id.p);
        c = findView(R.id.c);
        qx = findView(R.id.qx);
        xz = findView(R.id.xz);
        detail = findView(R.id.detail);
        lp = findView(R.id.lp);
        number = findView(R.id.number);
        checkbox = findView(R.id.checkbox);
        save = findView(R.id.save);

        // The checkbox only toggles whether the pay-card address text is shown; onSave never reads
        // it.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            paycardtext.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        });
        save.setOnClickListener((v)->onSave());


    }
    private void onSave(){

        String pstr = p.getText().toString();
        String cstr = c.getText().toString();
        String qxstr = qx.getText().toString();
        String xzstr = xz.getText().toString();
        String detailstr = detail.getText().toString();
        String lpstr = lp.getText().toString();
        String numberstr = number.getText().toString();

        // Non-empty fields are appended in the fixed order p, c, qx, xz, detail, lp, number, with
        // no separator. For example, p "A", c "" and detail "B" give "AB".
        StringBuilder builder=new StringBuilder();
        if (!pstr.isEmpty()){
            builder.append(pstr);
        }
        if (!cstr.isEmpty()){
            builder.append(cstr);
        }
        if (!qxstr.isEmpty()){
            builder.append(qxstr);
        }
        if (!xzstr.isEmpty()){
            builder.append(xzstr);
        }
        if (!detailstr.isEmpty()){
            builder.append(detailstr);
        }
        if (!lpstr.isEmpty()){
            builder.append(lpstr);
        }
        if (!numberstr.isEmpty()){
            builder.append(numberstr);
        }
        String address = builder.toString();
        // The check runs on the joined text, so any one non-blank field is enough. Whitespace is
        // not trimmed, so a single space passes and is sent.
        if (address.isEmpty()){
            UIHelper.ToastMessage(getContext(),"填写错误");
            return;
        }
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params=new RequestParams();
                // The address is saved against the current team's tid, taken from the user-info
                // utility at request time.
                params.add("tid", UIHelper.getUsersInfoUtil().getTeam().tid);
                params.add("address",address);
                NetDataBaseEntity netDataBaseEntity = MiniOAAPI.startRequest("member/setmemberaddress", params, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(netDataBaseEntity);
            }

            @Override
            protected void onPostExecute(Object o) {
                OAHttpTaskParam param= (OAHttpTaskParam) o;
                // On success the button stays disabled and shows the saving label, because the
                // dialog is hidden rather than reset.
                if (param.isSuc()){
                    UIHelper.ToastMessage(getContext(),"设置成功");
                    hide();
                }else {
                    UIHelper.ToastMessage(getContext(),param.error);
                    // On failure the button is re-enabled and its label restored, so the user can
                    // edit and retry.
                    save.setEnabled(true);
                    save.setText("保存");
                }
            }

            @Override
            protected void onPreExecute() {
                // Disabling the button before the request starts stops repeated taps from sending
                // the same address again while one request is pending.
                save.setEnabled(false);
                save.setText("保存中...");
            }
        } .execPool();
    }

    @Override
    protected void create() {
        mPopupWindow = new Dialog(mContext, R.style.dialog);
        mPopupWindow.setContentView(mContent);
        mPopupWindow.setCanceledOnTouchOutside(mTouchClosePop);
        // The window layout is set after setContentView, so the dialog spans the full screen width
        // and wraps its content height, centred.
        mPopupWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.getWindow().setGravity(Gravity.CENTER);
        mPopupWindow.getWindow().setWindowAnimations(R.style.AnimationDialog);
        // The back key is always consumed by returning true, so the system never cancels the
        // dialog on back. It hides only if mBackClosePop is set, which this class's constructor
        // sets to false. Other keys return false and get default handling.
        mPopupWindow.setOnKeyListener((dialog, keyCode, event) -> {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mBackClosePop && mPopupWindow != null && mPopupWindow.isShowing()) {
                    hide();
                }
                return true;
            }
            return false;
        });
    }
}
