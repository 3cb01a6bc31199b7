/*
 * Binds ProBean project records to rows of the main_pro layout. Each row shows a shortened project
 * name, a CircleProgressBar filled to the project's percentage in the project's color, and a task
 * count with an arrow. Click and long-click listeners are attached once per holder in
 * onCreateViewHolder and report the holder's current layout position to optional callbacks that
 * the owner sets. While a callback is unset the event is ignored, though a long press is still
 * consumed.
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

public class MainProAdapter extends RecyclerView.Adapter<MainProAdapter.ViewHolder> {

    private Context mContext;
    private List<ProBean> mList;
    MyApplication myApplication = MyApplication.getInstance();
    private OnItemClick onItemClick;
    private OnItemLongClick onItemLongClick;


    public MainProAdapter(Context context, List<ProBean> list) {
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
        private ImageView jiantou;
        private TextView task_count;

        public ViewHolder(View view) {
            super(view);
            pro_name = view.findViewById(R.id.main_pro_name);
            pro_color = view.findViewById(R.id.main_pro_cicle);
            jiantou = view.findViewById(R.id.main_pro_jiantou);
            task_count = view.findViewById(R.id.main_pro_count);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        //将创建的View注册点击事件
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_pro, parent, false);
        // Final so both anonymous listeners can read its layout position at event time, which
        // follows the row even after items move without a rebind.
        final ViewHolder mHolder = new ViewHolder(view);

        mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClick != null) {
                    onItemLongClick.OnItemLongClick(v, mHolder.getLayoutPosition());
                }
                // Returning true consumes the long press so the click listener below does not also
                // fire.
                return true;
            }
        });

        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemClick(v, mHolder.getLayoutPosition());
                    Log.e("main_pro","pos = " + mHolder.getLayoutPosition());
                }
            }
        });

        return mHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Log.e("MainProAdapter", "mList.size= " + mList.size());
        final ProBean proBean = mList.get(position);
        Log.e("MainProAdapter", "mList.color= " + proBean.projectColorStr);

        String name = proBean.projectName;
        // Longer than 15 characters becomes the first 14 plus an ellipsis; a 16-character name
        // displays as 17 characters.
        if (name.length() > 15) {
            name = proBean.projectName.substring(0, 14) + "...";
        }
        holder.pro_name.setText(name);
        holder.pro_color.setCurrent(proBean.percentage);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // projectColorStr must be a valid color string such as a # followed by six hex digits.
        holder.pro_color.proColor = Color.parseColor(proBean.projectColorStr);
        // Appending an empty string turns the count into text; passing the int straight to setText
        // would look it up as a string resource id.
        holder.task_count.setText(proBean.allTask+"");
        // A project with zero tasks hides the arrow and shows the count in the anhui color. Both
        // branches set each property so a recycled row does not keep the previous project's
        // styling.
        if(proBean.allTask==0) {
            holder.jiantou.setVisibility(View.GONE);
            holder.task_count.setTextColor(mContext.getColor(R.color.anhui));
        }else{
            holder.jiantou.setVisibility(View.VISIBLE);
            holder.task_count.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is never reached with it.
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
