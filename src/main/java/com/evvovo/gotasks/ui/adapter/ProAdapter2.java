/*
 * Shows ProBean projects in rows of the pro_list2_item layout with a shortened name and a
 * CircleProgressBar filled to the project's percentage in its color. These rows have no count,
 * arrow or selection marker. Click and long-click listeners are attached once per holder and pass
 * the holder's layout position at event time to callbacks set through the setters. While a
 * callback is unset the event is ignored, and a long press is still consumed.
 */
package com.evvovo.gotasks.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.utils.CircleProgressBar;

import java.util.List;

public class ProAdapter2 extends RecyclerView.Adapter<ProAdapter2.ViewHolder> {

    private Context mContext;
    private List<ProBean> mList;
    MyApplication myApplication = MyApplication.getInstance();
    private OnItemClick onItemClick;
    private OnItemLongClick onItemLongClick;

    public ProAdapter2(Context context, List<ProBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    public OnItemClick getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public OnItemLongClick getOnItemLongClick() {
        return onItemLongClick;
    }

    public void setOnItemLongClick(OnItemLongClick onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView pro_name;
        private CircleProgressBar pro_color;

        public ViewHolder(View view) {
            super(view);
            pro_name = view.findViewById(R.id.pro_list_name2);
            pro_color = view.findViewById(R.id.pro_circle_color2);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        //将创建的View注册点击事件
        View view = LayoutInflater.from(mContext).inflate(R.layout.pro_list2_item, parent, false);
        // Final so the two anonymous listeners can ask it for its layout position when an event
        // fires.
        final ViewHolder mHolder = new ViewHolder(view);

        mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClick != null) {
                    onItemLongClick.OnItemLongClick(v, mHolder.getLayoutPosition());
                }
                // Returning true marks the long press as handled, so the click listener does not
                // also run for the same touch.
                return true;
            }
        });

        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemClick(v, mHolder.getLayoutPosition());
                    Log.e("pro_list_position","pos = " + mHolder.getLayoutPosition());
                }
            }
        });
        return mHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Log.e("ProAdapter", "mList.size= " + mList.size());
        final ProBean proBean = mList.get(position);

        String name = proBean.projectName;
        // A name longer than 15 characters keeps its first 14 and gains an ellipsis; for example,
        // a 16-character name displays as 17 characters.
        if (name.length() > 15) {
            name = proBean.projectName.substring(0, 14) + "...";
        }
        holder.pro_name.setText(name);
        // percentage is passed as the ring's current value, unlike the selectable project list,
        // which always draws a full ring.
        holder.pro_color.setCurrent(proBean.percentage);
        // Color.parseColor throws IllegalArgumentException on an unparsable string, so each bound
        // project needs a valid color string.
        holder.pro_color.proColor = Color.parseColor(proBean.projectColorStr);

    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is never called against it.
        return mList == null ? 0 : mList.size();
    }

    //define interface
    public interface OnItemClick {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClick {
        void OnItemLongClick(View view, int position);
    }

}
