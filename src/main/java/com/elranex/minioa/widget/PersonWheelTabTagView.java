/*
 * Builds six selectable tags, one per PersonWheelTypeEnum category, laid out as two rows of three,
 * and tracks which one is highlighted. iniView inflates the container and creates each tag through
 * the inherited createItem, recording the item views in mItemViewList in the same order as their
 * index values 0 to 5. setCheckedByIndex and setChecked both walk that list. Each resets the
 * previously highlighted holder to the unchecked style, gives the matching holder the checked
 * style and leaves mCurrentHolder pointing at it.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonWheelTabTagView extends TabTagView {

    private LinearLayout layout1;
    private LinearLayout layout2;
    /**
     * Item views in creation order, so a view's position in this list equals the index given to
     * its TabItem; setCheckedByIndex relies on this.
     */
    private List<View> mItemViewList;

    public PersonWheelTabTagView(Context ctx) {
        super(ctx);
    }

    @Override
    protected int getItemResourceId() {
        return R.layout.item_tabtag_personwheel;
    }

    @Override
    protected void iniView() {
        mMainView = View.inflate(mCtx, R.layout.view_tabtagview_personwheel, null);
        layout1 = FuncUtil.findView(mMainView, R.id.layout1);
        layout2 = FuncUtil.findView(mMainView, R.id.layout2);
        mItemViewList = new ArrayList<>();

        LinearLayout.LayoutParams lp;
        // Each TabItem carries the enum value as its id, its overall position as index and the
        // enum name as label; the second row continues the index at 3.
        List<TabTagItem> list1 = new ArrayList<>();
        list1.add(new TabItem(PersonWheelTypeEnum.Health.GetValue(), 0, PersonWheelTypeEnum.Health.getName()));
        list1.add(new TabItem(PersonWheelTypeEnum.Culture.GetValue(), 1, PersonWheelTypeEnum.Culture.getName()));
        list1.add(new TabItem(PersonWheelTypeEnum.Education.GetValue(), 2, PersonWheelTypeEnum.Education.getName()));
        for (TabTagItem item : list1) {
            View view = createItem(item);
            mItemViewList.add(view);
            layout1.addView(view, lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Every item gets weight 1, so the three items in a layout take equal shares of it.
            lp.weight = 1;
        }
        List<TabTagItem> list2 = new ArrayList<>();
        list2.add(new TabItem(PersonWheelTypeEnum.Spirit.GetValue(), 3, PersonWheelTypeEnum.Spirit.getName()));
        list2.add(new TabItem(PersonWheelTypeEnum.Career.GetValue(), 4, PersonWheelTypeEnum.Career.getName()));
        list2.add(new TabItem(PersonWheelTypeEnum.Family.GetValue(), 5, PersonWheelTypeEnum.Family.getName()));
        for (TabTagItem item : list2) {
            View view = createItem(item);
            mItemViewList.add(view);
            layout2.addView(view, lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            lp.weight = 1;
        }
    }

    @Override
    public void setCheckedByIndex(int index) {
        Holder tag;
        // An index outside 0 to 5 matches no view, so the highlight stays as it was.
        for (int i = 0; i < mItemViewList.size(); i++) {
            tag = (Holder) mItemViewList.get(i).getTag();
            if (i == index) {
                // The previous holder is reset first; if it is the same item it is restyled as
                // checked right after, so selecting it again keeps it highlighted.
                if (mCurrentHolder != null) {
                    mCurrentHolder.title.setTextColor(Color.parseColor("#666666"));
                    mCurrentHolder.title.setBackgroundResource(R.drawable.item_tabtag_bg_uncheck);
                }
                tag.title.setTextColor(Color.parseColor("#FFFFFF"));
                tag.title.setBackgroundResource(R.drawable.item_tabtag_bg_checked);
                mCurrentHolder = tag;
                break;
            }
        }
    }

    @Override
    public void setChecked(int id) {
        Holder tag;
        for (View v : mItemViewList) {
            tag = (Holder) v.getTag();
            // Matches on the enum value stored as id; the loop stops at the first match, and an
            // unknown id leaves the highlight unchanged.
            if (tag.tabTagItem.getId() == id) {
                if (mCurrentHolder != null) {
                    mCurrentHolder.title.setTextColor(Color.parseColor("#666666"));
                    mCurrentHolder.title.setBackgroundResource(R.drawable.item_tabtag_bg_uncheck);
                }
                tag.title.setTextColor(Color.parseColor("#FFFFFF"));
                tag.title.setBackgroundResource(R.drawable.item_tabtag_bg_checked);
                mCurrentHolder = tag;
                break;
            }
        }
    }

    public class TabItem implements TabTagItem {
        int id = 0;
        int index = 0;
        String name = "";

        public int getIndex() {
            return index;
        }

        public TabItem(int id, int index, String name) {
            super();
            this.id = id;
            this.index = index;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return this.name;
        }

    }
}
