/*
 * Lists tags by name, one row each, and passes row taps and long presses to caller-set listeners
 * along with the holder's current layout position. Binding only sets the name text, shortening
 * names longer than 15 characters.
 */
package com.evvovo.gotasks.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.TagBean;

import java.util.List;

public class TagSetingListAdapter extends RecyclerView.Adapter<TagSetingListAdapter.ViewHolder> {

    MyApplication  myApplication=MyApplication.getInstance();
    private Context mContext;
    private List<TagBean> mList;

    private TagSetingListAdapter.OnItemClick onItemClick = null;
    private TagSetingListAdapter.OnItemLongClick onItemLongClick = null;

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


    public TagSetingListAdapter(Context context, List<TagBean> list) {
        this.mContext = context;
        this.mList = list;
    }


    @NonNull
    @Override
    public TagSetingListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.tag_list2_item, parent, false);
        final ViewHolder mHolder = new ViewHolder(view);

        // A separate listener is made per holder so each one can read its own holder's
        // getLayoutPosition when tapped, instead of storing a position at bind time.
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemClick(v,mHolder.getLayoutPosition());
                    // Logging happens only when a listener is set, after the callback returns.
                    Log.e("tag_list_position","pos = "+mHolder.getLayoutPosition());
                }
            }
        });

        mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClick != null) {
                    onItemLongClick.OnItemLongClick(v,mHolder.getLayoutPosition());
                }
                // The long press is consumed whether or not a listener exists, so no tap follows
                // it.
                return true;
            }
        });

        return mHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TagSetingListAdapter.ViewHolder holder, int position) {

        Log.e("TagAdapter", "mList.size= " + mList.size());

        TagBean item=mList.get(position);

        //show tags titles
        String names=item.tagName;
        // A name over 15 characters shows its first 14 followed by "...", so a 16-character name
        // becomes 17 characters long.
        if (names.length()>15){     //截取字符串
            names=item.tagName.substring(0,14)+"...";
        }
        holder.tag_name.setText(names);

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, which keeps onBindViewHolder from being called.
        return mList == null ? 0 : mList.size();
    }

    public interface OnItemClick {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClick {
        void OnItemLongClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tag_name;

        public ViewHolder(View view) {
            super(view);
            tag_name = view.findViewById(R.id.tag_list_name2);
        }
    }

}
