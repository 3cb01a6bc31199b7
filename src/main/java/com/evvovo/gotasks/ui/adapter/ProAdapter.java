/*
 * Binds ProBean projects to rows of the pro_list_item layout as a selectable list. Each row shows
 * a shortened name, a CircleProgressBar drawn full in the project's color, and a marker that is
 * visible only for projects whose selected flag is set. Only plain clicks are handled, and they
 * report the holder's current layout position to an optional callback. The adapter never changes
 * the selected flag itself.
 */
package com.evvovo.gotasks.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.utils.CircleProgressBar;

import java.util.List;

public class ProAdapter extends RecyclerView.Adapter<ProAdapter.ViewHolder> {

    private Context mContext;
    private List<ProBean> mList;
    MyApplication myApplication = MyApplication.getInstance();
    private OnItemClick onItemClick;

    public ProAdapter(Context context, List<ProBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    public OnItemClick getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView pro_name;
        private CircleProgressBar pro_color;
        private ImageView pro_select;

        public ViewHolder(View view) {
            super(view);
            pro_name = view.findViewById(R.id.pro_list_name);
            pro_color = view.findViewById(R.id.pro_circle_color);
            pro_select = view.findViewById(R.id.pro_select);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        //将创建的View注册点击事件
        View view = LayoutInflater.from(mContext).inflate(R.layout.pro_list_item, parent, false);
        final ViewHolder mHolder = new ViewHolder(view);
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    // getLayoutPosition is read when the click happens, so the index matches the
                    // row as currently laid out rather than when the holder was created.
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
        if (name.length() > 15) {
            // Same rule as the other lists: more than 15 characters becomes the first 14 plus an
            // ellipsis.
            name = proBean.projectName.substring(0, 14) + "...";
        }
        holder.pro_name.setText(name);
        // The ring is filled to 100 whatever the project's percentage, so it only shows the
        // project's color.
        holder.pro_color.setCurrent(100);
        holder.pro_color.proColor = Color.parseColor(proBean.projectColorStr);

        // Set on every bind so a recycled row shows the marker only when the current project is
        // selected.
        if(proBean.selected){
            holder.pro_select.setVisibility(View.VISIBLE);
        }else{
            holder.pro_select.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so RecyclerView never binds against it.
        return mList == null ? 0 : mList.size();
    }

    //define interface
    public interface OnItemClick {
        void onItemClick(View view, int position);
    }

}
