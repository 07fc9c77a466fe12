/*
 * Base fragment that inflates its whole layout once in onCreate, from the subclass's layout
 * resource, and returns that same view from onCreateView. Because of this, subclasses can look up
 * and wire views in iniView before the framework asks for a view. It also holds a slide-away
 * animation for an add button, driven by a list scroll-direction listener. The static builders
 * make settings-style rows (a title with an optional icon and value, or a switch), and the setters
 * update those rows later. The builders take a Context, so code outside a fragment can build the
 * same rows.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.SwitchView;

public abstract class BaseFragment extends Fragment {

    /**
     * Built in onCreate and reused by every onCreateView call; it is null until onCreate runs,
     * which is what findView checks.
     */
    protected View mMainView;
    /**
     * Set by iniView, so a subclass that overrides iniView has to call super to get this flag set.
     */
    protected boolean isInit = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with a null parent, so the view exists before onCreateView; getViewRes is
        // therefore called during onCreate.
        mMainView = View.inflate(getActivity(), getViewRes(), null);

        iniView();
    }

    protected void iniView() {
        isInit = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return mMainView;
    }

    /**
     * Animates from the button's current offset and alpha rather than fixed start values, so a
     * hide that interrupts a show does not jump. The target offset is getAddBtnBottomMargin in dp
     * converted to pixels: with the default 30 and a density of 2, the button slides 60 px down
     * while fading to 0.1 over 200 ms.
     */
    protected void hideAddBtn(View addBtn) {
        float alpha = addBtn.getAlpha();
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY",
                addBtn.getTranslationY(), DensityUtil.dip2px(getContext(), getAddBtnBottomMargin()));
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", alpha, 0.1f);
        ObjectAnimator.ofPropertyValuesHolder(addBtn, pvhY,pvhAlpha).setDuration(200).start();
    }

    /**
     * Reverse of hideAddBtn: returns translationY to 0 and alpha to 1 from wherever they are now,
     * over time milliseconds.
     */
    protected void showAddBtn(int time,View addBtn) {
        float alpha = addBtn.getAlpha();
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY",
                addBtn.getTranslationY(), 0);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", alpha, 1f);
        ObjectAnimator.ofPropertyValuesHolder(addBtn, pvhY,pvhAlpha).setDuration(time).start();
    }
    /**
     * Distance in dp that the add button is pushed down when hidden; subclasses override it to
     * match their own button.
     */
    protected int getAddBtnBottomMargin() {
        return 30;
    }

    protected abstract int getViewRes();

    /**
     * Links a CustomListView's scroll direction to the add button: sliding up hides it, and
     * sliding down shows it again over 200 ms.
     */
    public class MyOnListViewSlidingDirectionListener implements CustomListView.OnListViewSlidingDirectionListener {
        private View btn;
        public MyOnListViewSlidingDirectionListener(View btn) {
            this.btn = btn;
        }
        @Override
        public void onListViewSlidingUp() {
            hideAddBtn(btn);
        }

        @Override
        public void onListViewSlidingDown() {
            showAddBtn(200, btn);
        }
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a wrong type fails with
     * ClassCastException where the result is assigned. Returns null before onCreate has built
     * mMainView.
     */
    public <T extends View> T findView(int id) {
        return mMainView == null ? null : (T) mMainView.findViewById(id);
    }

    public static <T extends View> T findView(View view, int id) {
        return view == null ? null : (T) view.findViewById(id);
    }

    protected LinearLayout createItemView(String title, String value, int resId, View.OnClickListener clicklistener) {
        return createItemView(getContext(), title, value, resId, clicklistener);
    }

    /**
     * Shared with SetItemBaseActivity, which builds the same rows in an activity.
     */
    public static LinearLayout createItemView(Context context, String title, String value, int resId, View.OnClickListener clicklistener) {
        // Inflated without a parent, so the caller adds the row to its container. An icon resource
        // of -1 hides the icon, and a null listener disables the row instead of leaving it
        // clickable. A null or empty value hides the value text; the shorter overloads pass "" and
        // -1, so those parts stay hidden.
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.simple_list_item_2, null, false);

        itemView.setBackgroundResource(R.drawable.btn_linearlayoutbg);
        ((TextView) itemView.findViewById(R.id.item_title)).setText(title);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.item_icon);
        if (resId != -1) {
            iconView.setImageResource(resId);
        } else {
            iconView.setVisibility(View.GONE);
        }

        if (clicklistener != null) {
            itemView.setOnClickListener(clicklistener);
        } else {
            itemView.setEnabled(false);
        }

        TextView valueview = (TextView) itemView.findViewById(R.id.item_value);
        if (!StringUtils.IsNullOrEmpty(value)) {
            valueview.setText(value);
            valueview.setVisibility(View.VISIBLE);
        } else {
            valueview.setVisibility(View.GONE);
        }

        return itemView;
    }

    protected LinearLayout createItemView(String title, View.OnClickListener clicklistener) {
        return createItemView(title, "", -1, clicklistener);
    }

    protected LinearLayout createItemView(String title, int resId) {
        return createItemView(title, "", resId, null);
    }

    protected LinearLayout createItemView(String title, int resId, View.OnClickListener clicklistener) {
        return createItemView(title, "", resId, clicklistener);
    }

    protected LinearLayout createSwitchItemView(int resId, String title, boolean isOn, SwitchView.OnSwitchChangeListener switchChangeListener) {
        return createSwitchItemView(getContext(), resId, title, isOn, switchChangeListener);
    }

    /**
     * Same -1 icon rule as createItemView. The switch's initial state is set before the listener
     * is attached, so setOn here never reaches the given listener.
     */
    public static LinearLayout createSwitchItemView(Context context, int resId, String title, boolean isOn, SwitchView.OnSwitchChangeListener switchChangeListener) {
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_switch_layout, null, false);
        ((TextView) itemView.findViewById(R.id.tip)).setText(title);
        ImageView iv = (ImageView) itemView.findViewById(R.id.item_icon);
        if (resId != -1) {
            ((ImageView) itemView.findViewById(R.id.item_icon)).setImageResource(resId);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        SwitchView switchView = (SwitchView) itemView.findViewById(R.id.switchview);
        switchView.setOn(isOn);
        if (switchChangeListener != null) {
            switchView.setOnCheckedChangeListener(switchChangeListener);
        }
        return itemView;
    }

    protected LinearLayout createSwitchItemView(String title, boolean isOn, SwitchView.OnSwitchChangeListener switchChangeListener) {
        return createSwitchItemView(-1, title, isOn, switchChangeListener);
    }

    /**
     * Each row setter returns without effect when the row is null, so callers may pass rows that
     * were never built.
     */
    public static void setItemTitleText(LinearLayout itemView, String title) {
        if(itemView == null) {
            return;
        }
        ((TextView) itemView.findViewById(R.id.item_title)).setText(title);
    }

    public static void setItemValueText(LinearLayout itemView, String value) {
        if(itemView == null) {
            return;
        }
        TextView valueview = (TextView) itemView.findViewById(R.id.item_value);
        if (!StringUtils.IsNullOrEmpty(value)) {
            valueview.setText(value);
            valueview.setVisibility(View.VISIBLE);
        } else {
            valueview.setVisibility(View.GONE);
        }
    }

    public static void setItemRedPoint(LinearLayout itemView,boolean visible) {
        if(itemView == null) {
            return;
        }
        // The row layout must contain a view with id textPoint, otherwise this throws
        // NullPointerException.
        View v = itemView.findViewById(R.id.textPoint);
        v.setVisibility(visible ? View.VISIBLE :View.GONE);
    }

    public static void setItemRedPointBg(LinearLayout itemView,int res) {
        if(itemView == null) {
            return;
        }
        // Here textPoint is cast to ImageView, so this setter needs the row's textPoint view to be
        // an ImageView.
        ImageView img = (ImageView) itemView.findViewById(R.id.textPoint);
        img.setImageResource(res);
    }
    protected UsersInfoUtil getUsersInfoUtil() {
        return UIHelper.getUsersInfoUtil();
    }
    /**
     * Hides the divider (id line) of the last child so the group ends without a trailing line,
     * then shows the layout; an empty layout is hidden instead. The last child must contain a view
     * with id line.
     */
    protected void setLinerLayoutVisible(LinearLayout layout) {
        if(layout.getChildCount() > 0) {
            View v = layout.getChildAt(layout.getChildCount() - 1);

            v.findViewById(R.id.line).setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
