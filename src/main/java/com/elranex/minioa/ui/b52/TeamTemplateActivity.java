/*
 * Lists team templates from b52/getteamtemplate in one of two modes chosen by the "action" extra.
 * In ACTION_CHOOSE a tapped template is returned as "value" with RESULT_OK; in ACTION_EDIT, the
 * default, it opens TeamTemplateDetailActivity for a result. The add button opens
 * TeamTemplateEditActivity, whose returned "rs" template is merged into mData locally, while a
 * return from the detail screen reloads the whole list. Either kind of OK result sets isChange,
 * and finish then reports RESULT_OK to this screen's caller.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.TeamTemplate;
import com.elranex.minioa.entity.B52.TeamTemplateData;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TeamTemplateActivity extends BaseActivity2 {

    private ListView listview;
    private View addBtn;
    private Adapter mAdapter;
    private List<TeamTemplate> mData;

    /**
     * Values accepted in the "action" extra.
     */
    public static int ACTION_EDIT = 0;
    public static int ACTION_CHOOSE = 1;
    private int mAction = ACTION_EDIT;

    private ImageLoader imageLoader;
    private DisplayImageOptions logoOptions;

    /**
     * Set by any OK result from the edit or detail screen, and read in finish.
     */
    private boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_template);
        iniView();
        loadData();
    }

    private void iniView() {
        imageLoader = UIHelper.getImageLoader();
        logoOptions = UIHelper.getTeamLogoOption();
        mAction = getIntent().getIntExtra("action", ACTION_EDIT);
        String title = getIntent().getStringExtra("title");
        // Falls back to the default title when the "title" extra is null or empty.
        setTitleText(StringUtils.IsNullOrEmpty(title) ? "学业群模版" : title);
        listview = (ListView) findViewById(R.id.listview);
        addBtn = findViewById(R.id.add_btn);
        addBtn.setOnClickListener(v -> {
            addTemplate();
        });
        mAdapter = new Adapter();
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener((parent, view, position, id) -> {
            // Choose mode returns the tapped template straight away without opening its details.
            if (mAction == ACTION_CHOOSE) {
                Intent intent = new Intent();
                intent.putExtra("value", mAdapter.getItem(position));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(getContext(), TeamTemplateDetailActivity.class);
                intent.putExtra("template", mAdapter.getItem(position));
                startActivityForResult(intent, Constants.REQUESTCODE_B52TEAMTEMPLATDETAILDE);
            }
        });
    }

    private void addTemplate() {
        // Carries the edit screen's titles and content hint.
        PostTransmitModel postTransmitModel = new PostTransmitModel();
        postTransmitModel.titleTypeName = "新增学业群模版";
        postTransmitModel.title = "新增学业群模版";
        postTransmitModel.contentHintText = "模版简介";
        Intent intent = new Intent(getContext(), TeamTemplateEditActivity.class);
        intent.putExtra("PostTransmitModel", postTransmitModel);
        startActivityForResult(intent, Constants.REQUESTCODE_B52EDITTEAMTEMPLATE);
    }

    private void loadData() {
        new OAHttpTaskPool() {
            TeamTemplateData data;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                // Sent with no parameters.
                data = MiniOAAPI.startRequest("b52/getteamtemplate", params, TeamTemplateData.class);
                return OAHttpTaskParam.get(data);
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected void onPostExecute(Object r) {
                hideLoading();
                OAHttpTaskParam param = (OAHttpTaskParam) r;
                if (param.isSuc()) {
                    // Replaces the whole list; on failure the old list stays on screen.
                    mData = data.list;
                    mAdapter.notifyDataSetChanged();
                } else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }
        }.execPool();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing, so isChange keeps its value.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_B52EDITTEAMTEMPLATE) {
            TeamTemplate rs = (TeamTemplate) data.getSerializableExtra("rs");
            if (rs == null)
                return;
            // indexOf relies on TeamTemplate equality: a match replaces that entry, otherwise the
            // template is appended. If mData was never loaded, an empty list is started here.
            if (mData == null)
                mData = new ArrayList<>();
            int i = mData.indexOf(rs);
            if (i == -1) {
                mData.add(rs);
            } else {
                mData.set(i, rs);
            }
            mAdapter.notifyDataSetChanged();
            isChange = true;
        } else if (requestCode == Constants.REQUESTCODE_B52TEAMTEMPLATDETAILDE) {
            // Rather than patching mData, the whole list is fetched again.
            loadData();
            isChange = true;
        }
    }

    @Override
    public void finish() {
        // With a change, an empty OK intent replaces any result set earlier, including a "value"
        // set in choose mode. Without a change, an earlier result is left as it is.
        if (isChange) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(mData);
        }

        @Override
        public TeamTemplate getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Styles val with the first appearance and the rest with the second. E.g. "Math" and
         * "intro" give "Math\nintro", with style 3 on 0..4 and style 4 on 4..10. An empty val2
         * leaves the second span with zero length at 4..4.
         */
        private SpannableString getTypeString(String val, String val2) {
            String data = val + (StringUtils.IsNullOrEmpty(val2) ? "" : "\n" + val2);
            SpannableString spanText = new SpannableString(data);
            spanText.setSpan(new TextAppearanceSpan(getContext(), R.style.teamtypetextstyle_btn_3), 0, val.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new TextAppearanceSpan(getContext(), R.style.teamtypetextstyle_btn_4), val.length(), data.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_team_viptype, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }

            TeamTemplate item = getItem(position);

            // Image tags in the content become a placeholder text and newlines become spaces, so
            // the subtitle is one flat line under the name.
            holder.name.setText(getTypeString(item.name, UIHelper.filterImageTag(item.content, "[图片]").replaceAll("\n", " ")));
            imageLoader.displayImage(item.getCover(), holder.cover, logoOptions);
            return convertView;
        }
    }

    /**
     * Looks up the row's views once and tags the row so getView can reuse the holder.
     */
    class Holder {
        TextView name;
        ImageView cover;

        public Holder(View v) {
            name = (TextView) findView(v, R.id.type);
            cover = (ImageView) findView(v, R.id.cover);
            v.setTag(this);
        }
    }
}
