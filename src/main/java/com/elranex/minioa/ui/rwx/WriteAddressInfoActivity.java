/*
 * Collects a member's structured home address and ID card details and saves them to the server.
 * The address is kept as a nine-slot list: slots 0-2 are province, city and district from the city
 * picker, and slots 3-8 are street, detail, building, dong, unit and room. The list is stored as
 * one string joined with SPLIT. onCreate first shows the cached member address, then ini()
 * refetches from the server and refills the fields. onSave validates the fields in order, posts
 * the joined address with the ID data, and on success broadcasts it through EventBus before
 * leaving.
 */
package com.elranex.minioa.ui.rwx;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.lljjcoder.Interface.OnCityItemClickListener;
import com.elranex.lljjcoder.bean.CityBean;
import com.elranex.lljjcoder.bean.DistrictBean;
import com.elranex.lljjcoder.bean.ProvinceBean;
import com.elranex.lljjcoder.citywheel.CityConfig;
import com.elranex.lljjcoder.style.citypickerview.CityPickerView;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.DateTimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class WriteAddressInfoActivity extends BaseActivity {

    private EditText unitNumber;
    private EditText buildingName;
    private EditText idnumber;
    private TextView idenddate;
    private EditText idsignadd;
    private EditText roomNumber;
    private EditText province;
    private EditText city;
    private EditText district;
    private EditText street;
    private EditText detail;
    private Button save;
    private Button cancel;
    /**
     * Separator between the nine address slots; iniData splits on it and onSave joins with it, so
     * changing it makes stored addresses unreadable here.
     */
    private final String SPLIT = "#&%#";
    private EditText dong;
    private CheckBox checkbox;
    private LinearLayout pcx;
    private TextView paycardtext;
    private TextView pcxtext;
    private CityPickerView mPicker;

    /**
     * Nine-slot address list; the picker writes indices 0-2 and onSave writes 3-8, so its size
     * must stay nine or set() will throw.
     */
    private List<String> editAddres;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_address_info);
        iniView();
        initSystemBar(null);
        // Starts with nine empty slots so picker selections and onSave can call set(0..8) even
        // when no stored address was parsed.
        editAddres = new ArrayList<>(Arrays.asList("", "", "", "", "", "", "", "", ""));
        mPicker = new CityPickerView();
        mPicker.init(getContext());
        // The picker opens on these default selections when no choice has been made yet.
        CityConfig cityConfig = new CityConfig.Builder()
                .provinceCyclic(true)  //省份滚轮是否可以循环滚动
                .cityCyclic(false)      //城市滚轮是否可以循环滚动
                .districtCyclic(false)  //区县滚轮是否循环滚动
                .setShowGAT(true)
                .province("四川省")     // 默认省份
                .city("成都市")       // 默认城市
                .district("锦江区")                                                          //默认区县
                .build();
        mPicker.setConfig(cityConfig);
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                String p = province.getName();
                String c = city.getName();
                String d = district.getName();
                // When the province and city names are the same, the province part is blanked so
                // the displayed text does not repeat the name.
                if (p.equals(c)) {
                    p = "";
                }
                // Placeholder city entries such as "县", "市辖区" or any name containing "区划" are
                // blanked, so only real place names reach the display and the slots.
                if (c.equals("县") || c.equals("市辖区") || c.indexOf("区划") > -1) {
                    c = "";
                }
                if (d.equals("市辖区")) {
                    d = "";
                }
                // The display joins the parts with no separator, while slots 0-2 keep them apart
                // for the joined string onSave sends.
                pcxtext.setText(p + c + d);
                editAddres.set(0, p);
                editAddres.set(1, c);
                editAddres.set(2, d);
            }

            @Override
            public void onCancel() {
            }
        });
        // Shows the cached member address at once; ini() may replace it after the server answers.
        iniData(getUsersInfoUtil().getMember().address);
        ini();
    }

    /**
     * Runs the bank-info request on the pool, then fills the fields on completion; json is set
     * back to null on failure, so onPostExecute leaves the cached values in place.
     */
    private void ini() {
        new OAHttpTaskPool() {
            JSON json = null;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("tid", getUsersInfoUtil().getTeam().tid);
                json = MiniOAAPI.startRequest("member/getmemberbankinfo", params);
                OAHttpTaskParam param = OAHttpTaskParam.get(json);
                if (!param.isSuc()) {
                    json = null;
                }
                return param;
            }

            @Override
            protected void onPostExecute(Object obj) {
                if (json == null) {
                    return;
                }
                String address = json.getString("address", "");
                String idnumber = json.getString("idnumber", "");
                // hrcomment is a nested JSON string; the "{}" default deserializes to an empty
                // object, so both lookups below fall back to "".
                String hrcomment = json.getString("hrcomment", "{}");
                JSON hr = Serializer.DeserializeObject(hrcomment);
                String idenddate = hr.getString("idenddate", "");
                String idsignadd = hr.getString("idsignadd", "");
                String cardurl = json.getString("cardurl", "");
                // Reuses iniData, so a server address that does not split into exactly nine parts
                // leaves the current fields unchanged.
                iniData(address);
                WriteAddressInfoActivity.this.idnumber.setText(idnumber);
                WriteAddressInfoActivity.this.idenddate.setText(idenddate);
                WriteAddressInfoActivity.this.idsignadd.setText(idsignadd);
                // Replaces the card link set from the team's paycardaddress in iniView with the
                // server's cardurl.
                UIHelper.addTextSpan(paycardtext, WriteAddressInfoActivity.this.getContext(), cardurl);
            }
        }.execPool();
    }

    /**
     * Splits the stored string on SPLIT and applies it only at exactly nine parts. For example, an
     * empty string or one with eight separators (nine parts) behaves differently: only the second
     * is used. On success it replaces editAddres, so later picker choices and onSave write into
     * the parsed list.
     */
    private void iniData(String address) {
        List<String> list = StringUtils.parseStringBySignToList(address, SPLIT);
        if (list.size() != 9) {
            return;
        }
        editAddres = list;
        pcxtext.setText(list.get(0) + list.get(1) + list.get(2));
        street.setText(list.get(3));
        detail.setText(list.get(4));
        buildingName.setText(list.get(5));
        dong.setText(list.get(6));
        unitNumber.setText(list.get(7));
        roomNumber.setText(list.get(8));
    }

    private void iniView() {
        // Binds views and wires listeners; must run before anything that touches pcxtext or the
        // other fields.
        paycardtext = (TextView) findView(R.id.paycardtext);
        pcx = (LinearLayout) findView(R.id.pcx);
        pcxtext = (TextView) findView(R.id.pcxtext);
        province = (EditText) findView(R.id.p);
        city = (EditText) findView(R.id.c);
        district = (EditText) findView(R.id.qx);
        street = (EditText) findView(R.id.xz);
        detail = (EditText) findView(R.id.detail);
        buildingName = (EditText) findView(R.id.lp);
        dong = (EditText) findView(R.id.dong);
        unitNumber = (EditText) findView(R.id.dy);
        roomNumber = (EditText) findView(R.id.hao);

        idnumber = (EditText) findView(R.id.idnumber);
        idenddate = (TextView) findView(R.id.idenddate);
        idsignadd = (EditText) findView(R.id.idsignadd);

        checkbox = (CheckBox) findView(R.id.checkbox);
        save = (Button) findView(R.id.save);
        cancel = (Button) findView(R.id.cancel);
        // The card-address text is shown only while the checkbox is ticked.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            paycardtext.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
        UIHelper.addTextSpan(paycardtext, getContext(), UIHelper.getUsersInfoUtil().getTeam().paycardaddress);
        pcx.setOnClickListener(v -> mPicker.showCityPicker());
        save.setOnClickListener(v -> onSave());
        cancel.setOnClickListener(v -> OnBack(v));
        this.findViewById(R.id.idenddatelayout).setOnClickListener(v -> showDatePop());
        // Intent extras decide the cancel button: "canceltext" overrides its label and "cancel"
        // must be true for it to be visible at all.
        String cancelText = getIntent().getStringExtra("canceltext");
        if (!StringUtils.IsNullOrEmpty(cancelText)) {
            cancel.setText(cancelText);
        }
        boolean isShowCancel = getIntent().getBooleanExtra("cancel", false);
        cancel.setVisibility(isShowCancel ? View.VISIBLE : View.GONE);
    }

    DateTimePicker mDatePop;

    /**
     * Creates the picker on first use and reuses it afterwards, so the title, listener and hidden
     * time part are set only once.
     */
    private void showDatePop() {
        if (mDatePop != null) {
            mDatePop.show();
            return;
        }
        mDatePop = new DateTimePicker(getContext());
        mDatePop.setTitle("设置有效截止日期");
        // Hour and minute are set on the calendar, but only the short date string is shown and
        // later sent.
        mDatePop.setOnConfirmDateTimeListener((year, month, dayOfMonth, hour, minute) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth, hour, minute);
            idenddate.setText(DateUtil.toShortDateString(calendar.getTime()));
        });
        mDatePop.setTimeVisible(false);
        mDatePop.show();
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one with a toast. Slots 3-8
     * are written as each field passes, so an early return leaves earlier slots updated. Slots 0-2
     * are never written here; they come from the picker or iniData, and only the displayed pcxtext
     * is tested.
     */
    private void onSave() {
        String p = pcxtext.getText().toString();
        String x = street.getText().toString();
        String d = detail.getText().toString();

        String l = buildingName.getText().toString();
        String dong = this.dong.getText().toString();
        String unit = unitNumber.getText().toString();
        String room = roomNumber.getText().toString();
        String idNum = idnumber.getText().toString();
        String idenddate = this.idenddate.getText().toString();
        String idsignadd = this.idsignadd.getText().toString();
        StringBuilder builder = new StringBuilder();
        if (p.isEmpty()) {
            UIHelper.ToastMessage(getContext(), "地址不能为空");
            return;
        }
        builder.append(p);
        if (x.isEmpty()) {
            UIHelper.ToastMessage(getContext(), "地址不能为空");
            return;
        }
        builder.append(x);
        editAddres.set(3, x);
        if (d.isEmpty()) {
            UIHelper.ToastMessage(getContext(), "地址不能为空");
            return;
        }
        builder.append(d);
        editAddres.set(4, d);
        if (l.isEmpty()) {
            UIHelper.ToastMessage(getContext(), "地址不能为空");
            return;
        }
        builder.append(l);
        editAddres.set(5, l);
        if (dong.isEmpty()) {
            UIHelper.ToastMessage(getContext(), "地址不能为空");
            return;
        }
        builder.append(dong);
        editAddres.set(6, dong);
        if (unit.isEmpty()) {
            UIHelper.ToastMessage(getContext(), "地址不能为空");
            return;
        }
        builder.append(unit);
        editAddres.set(7, unit);
        if (room.isEmpty()) {
            UIHelper.ToastMessage(getContext(), "地址不能为空");
            return;
        }
        builder.append(room);
        editAddres.set(8, room);
        if (builder.toString().isEmpty()) {
            UIHelper.ToastMessage(getContext(), "填写错误");
            return;
        }
        if (StringUtils.IsNullOrEmpty(idNum)) {
            UIHelper.ToastMessage(getContext(), "身份证有不能为空");
            return;
        }
        // Accepts 15 digits, or 17 digits followed by a digit or X in either case:
        // "11010519491231002X" has 17 digits plus X and passes, while "12345" fails.
        Pattern p1 = Pattern.compile("(^\\d{15}$)|(^\\d{17}(\\d|X|x)$)", Pattern.CASE_INSENSITIVE);
        Matcher idcardMatcher = p1.matcher(idNum);
        if (!idcardMatcher.matches()) {
            UIHelper.ToastMessage(getContext(), "身份证填写错误");
            return;
        }
        if (StringUtils.IsNullOrEmpty(idenddate)) {
            UIHelper.ToastMessage(getContext(), "身份证有效截止日期不能为空");
            return;
        }
        if (StringUtils.IsNullOrEmpty(idsignadd)) {
            UIHelper.ToastMessage(getContext(), "身份证发证机构不能为空");
            return;
        }
        // Joins all nine slots, including any empty province or city blanked by the picker rules.
        // The request and the EventBus message both use this same string.
        String s = StringUtils.join(SPLIT, editAddres);
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("tid", UIHelper.getUsersInfoUtil().getTeam().tid);
                params.add("address", s);
                params.add("idnumber", idNum);
                params.add("idenddate", idenddate);
                params.add("idsignadd", idsignadd);
                // The server response becomes the OAHttpTaskParam that onPostExecute reads for
                // success or the error text.
                NetDataBaseEntity entity = MiniOAAPI.startRequest("member/setmemberaddress", params, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(entity);
            }

            @Override
            protected void onPreExecute() {
                save.setEnabled(false);
                save.setText("保存中...");
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam param = (OAHttpTaskParam) obj;
                if (param.isSuc()) {
                    UIHelper.ToastMessage(WriteAddressInfoActivity.this.getContext(), "设置成功");
                    // Subscribers receive the joined address under this action key and can update
                    // without refetching; the screen then closes.
                    EventBus.getDefault().post(new BusMessage("ACTIOIN_EDIT_ADDRESS", s));
                    OnBack(null);
                } else {
                    // On failure the server's error text is shown and the button is restored so
                    // the user can retry.
                    UIHelper.ToastMessage(WriteAddressInfoActivity.this.getContext(), param.error);
                    save.setEnabled(true);
                    save.setText("保存");
                }
            }
        }.execPool();
    }

    @Override
    protected void finishAnim() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
