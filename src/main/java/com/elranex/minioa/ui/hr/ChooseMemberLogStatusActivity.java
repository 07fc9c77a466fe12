/*
 * Shows a fixed list of member status choices, each pairing an int code (-1, 1, 2, 3, 4, 90 or 99)
 * with a label, and returns the one the user taps. onCreate sets up the list and adapter, then
 * fills mList and finds the row whose code matches the incoming int "status" extra. The adapter
 * reads mList and mCheck directly to draw each row. A tap sends the chosen MemberLogStatus object
 * back under "status" with RESULT_OK and closes the screen.
 */
package com.elranex.minioa.ui.hr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.MemberLogStatus;
import com.elranex.minioa.ui.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

public class ChooseMemberLogStatusActivity extends BaseActivity2 {

    private ListView mListView;
    /**
     * Filled once in iniData and never changed afterwards; mCheck and the adapter positions both
     * index into this list in its insertion order.
     */
    private List<MemberLogStatus> mList = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Position in mList of the row drawn as checked; -1 leaves every row unchecked.
     */
    private int mCheck = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_status);

        iniView();
        iniData();
    }

    private void iniView() {
        setTitleText("选择调整类型");

        mListView = (ListView) findView(R.id.listview);
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row before finishing, so the list shows the new choice while
                // the screen closes.
                mCheck = position;
                mAdapter.notifyDataSetChanged();

                MemberLogStatus memberLogStatus = mList.get(position);
                Intent intent = new Intent();
                // The result carries the whole MemberLogStatus object, while the caller supplied
                // only the int code under the same key.
                intent.putExtra("status", memberLogStatus);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void iniData() {
        mList.add(createMemberStatus(-1, "全部"));
        mList.add(createMemberStatus(1, "试用"));
        mList.add(createMemberStatus(2, "转正"));
        mList.add(createMemberStatus(3, "离职"));
        mList.add(createMemberStatus(4, "实习"));
        mList.add(createMemberStatus(90, "入职"));
        mList.add(createMemberStatus(99, "调岗"));

        // A missing extra defaults to -1, which is the code of the first entry.
        int status = getIntent().getIntExtra("status", -1);
        // The probe has an empty name, so indexOf finds a row only if MemberLogStatus equality
        // ignores the name; when nothing matches, mCheck becomes -1 and no row is checked.
        mCheck = mList.indexOf(createMemberStatus(status, ""));
    }

    private MemberLogStatus createMemberStatus(int stat, String name) {
        return new MemberLogStatus(stat, name);
    }

    /**
     * Adapter over mList that draws each entry's name and shows checked_3 on the row at mCheck and
     * checked_2 on every other row.
     */
    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row view is inflated once and its ViewHolder kept in the tag, so a recycled row
            // skips the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_bumen, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MemberLogStatus memberLogStatus = mList.get(position);
            viewHolder.nameTv.setText(memberLogStatus.name);

            // Both branches set an image because a recycled row may still show the mark from the
            // position it held before.
            if (position == mCheck) {
                viewHolder.checkIv.setImageResource(R.drawable.checked_3);
            } else {
                viewHolder.checkIv.setImageResource(R.drawable.checked_2);
            }
            return convertView;
        }

        private class ViewHolder {

            private TextView nameTv;
            private ImageView checkIv;

            public ViewHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.title);
                checkIv = (ImageView) view.findViewById(R.id.check);
            }
        }
    }
}
