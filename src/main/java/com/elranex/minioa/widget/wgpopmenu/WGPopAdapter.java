/*
 * Binds a list of WGPopAdapterItem entries into rows of a RecyclerView used by the pop-up menu.
 * onCreateViewHolder inflates mItemRes, and ViewHolder caches its five child views.
 * onBindViewHolder then fills the title and icon, shows a divider after every row except the last,
 * and wires up click handlers. The orientation passed to the constructor picks which divider is
 * used. A listener carried by an item wins over the adapter-wide one, whose inner wrapper classes
 * report the bound position back to the caller.
 */
package com.elranex.minioa.widget.wgpopmenu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.interfaces.WGPopAdapterItem;
import com.elranex.minioa.util.DensityUtil;

import java.util.List;

/**
 * 弹出菜单适配器
 */
public class WGPopAdapter extends RecyclerView.Adapter<WGPopAdapter.ViewHolder>
{
    /**
     * item点击与长按点击事件接口，外部调用
     */
    public static interface RecyclerViewOnItemClickListener
    {
        void onItemClick(View view, int position);
    }
    
    public static interface RecyclerViewOnItemLongClickListener
    {
        void onItemLongClick(View view, int position);
    }
    
    private RecyclerViewOnItemClickListener mItemClickListener;
    private RecyclerViewOnItemLongClickListener mItemLongClickListener;
    
    protected Context mContext;
    /**
     * Only HORIZONTAL or VERTICAL is accepted by the constructor; any other value leaves this
     * horizontal default.
     */
    private int mOrientation = LinearLayoutManager.HORIZONTAL;
    
    /**
     * Row height in dp, used only by getItemViewHeight; the menu multiplies the converted value by
     * the item count to size a vertical list, so it should agree with the row layout.
     */
    private int mItemViewHeigth = 50;
    
    protected List<WGPopAdapterItem> mDataList;
    
    /**
     * Layout inflated for every row; it must contain the ids that ViewHolder looks up.
     */
    protected int mItemRes = R.layout.item_popmenu;
    
    public WGPopAdapter(Context context, List<WGPopAdapterItem> data, int orientation)
    {
        this.mContext = context;
        this.mDataList = data;
        if (
            orientation == LinearLayoutManager.HORIZONTAL ||
            orientation == LinearLayoutManager.VERTICAL
           )
        {
            this.mOrientation = orientation;
        }
        
        mItemRes = R.layout.item_popmenu;
    }
    /**
     * Swaps the list reference only; no change notification is sent here.
     */
    public void setDataList(List<WGPopAdapterItem> data)
    {
        this.mDataList = data;
    }
    
    public void setItemRes(int res)
    {
        mItemRes = res;
    }
    
    public int getItemViewHeight()
    {
        return DensityUtil.dip2px(mContext, mItemViewHeigth);
    }
    
    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the RecyclerView renders nothing instead of failing.
        return mDataList == null ? 0 : mDataList.size();
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        WGPopAdapterItem popItem = mDataList.get(position);
        SpannableString titleSpan = popItem.getTitleString(); 
        
        holder.textTv.setText(titleSpan);
        
        int iconRes = popItem.getIcon();
        // An icon id of 0 means no icon, and GONE collapses the view so the title takes its space;
        // visibility is set in both branches because holders are reused.
        if (iconRes == 0)
        {
            holder.iconIv.setVisibility(View.GONE);
        }
        else
        {
            holder.iconIv.setImageResource(iconRes);
            holder.iconIv.setVisibility(View.VISIBLE);
        }
        
        if (mOrientation == LinearLayoutManager.VERTICAL)
        {
            holder.vLine.setVisibility(View.GONE);
            
            // Dividers go only between rows: with three items, positions 0 and 1 show a line, and
            // position 2, the last, hides it.
            if (position < mDataList.size()-1)
            {
                holder.hLine.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.hLine.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.hLine.setVisibility(View.GONE);
            
            if (position < mDataList.size()-1)
            {
                holder.vLine.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.vLine.setVisibility(View.GONE);
            }
        }
        
        // A listener carried by the item itself takes precedence; the adapter-wide listener is
        // wrapped only when the item has none.
        if (popItem.getOnClickListener() != null)
        {
            holder.layout.setOnClickListener(popItem.getOnClickListener());
        }
        else if (mItemClickListener != null)
        {
            // The position is captured at bind time, so the callback reports the index the row had
            // when it was last bound.
            holder.layout.setOnClickListener(new OnClickListenerLayout(position));
        }
        
        if (mItemLongClickListener != null)
        {
            holder.layout.setOnLongClickListener(new OnLongClickListenerLayout(position));
        }
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(mItemRes,parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        
        return viewHolder;
    }
    
    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout layout;
        public ImageView iconIv;
        public TextView textTv;
        public View vLine;
        public View hLine;
        
        /**
         * An id missing from the inflated layout leaves its field null, and the bind step then
         * fails on it.
         */
        public ViewHolder(View view)
        {
            super(view);
            
            layout = (LinearLayout) view.findViewById(R.id.layout);
            iconIv = (ImageView)view.findViewById(R.id.iv_icon);
            textTv = (TextView)view.findViewById(R.id.tv_text);
            vLine = view.findViewById(R.id.v_line);
            hLine = view.findViewById(R.id.h_line);
        }
    }
    
    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener)
    {
        this.mItemClickListener = listener;
    }
    
    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener listener)
    {
        this.mItemLongClickListener = listener;
    }
    
    /**
     * Forwards a row click to the adapter's listener, which is read at click time, so a later
     * setOnItemClickListener still takes effect.
     */
    private class OnClickListenerLayout implements View.OnClickListener
    {
        int position = 0;
        
        public OnClickListenerLayout(int pos)
        {
            position = pos;
        }
        
        @Override
        public void onClick(View v)
        {
            if (mItemClickListener != null)
            {
                mItemClickListener.onItemClick(v, position);
            }
        }
    }
    
    private class OnLongClickListenerLayout implements View.OnLongClickListener
    {
        int position = 0;
        
        public OnLongClickListenerLayout(int pos)
        {
            position = pos;
        }
        
        /**
         * Always consumes the long press by returning true, so no normal click follows it.
         */
        @Override
        public boolean onLongClick(View v)
        {
            if (mItemLongClickListener != null)
            {
                mItemLongClickListener.onItemLongClick(v, position);
                return true;
            }
            return true;
        }
    }
}
