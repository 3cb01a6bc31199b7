/*
 * Lists tags with their names truncated to 14 characters plus "..." beyond 15, and a selected or
 * unselected icon taken from each TagBean's selected flag. Each holder gets its own click
 * listener, which reports the holder's current layout position to OnItemClick. The caller keeps
 * the list and must update the selected flags and rebind for the icon to change.
 */
package com.evvovo.gotasks.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.TagBean;

import java.util.List;

public class TagAdapter  extends RecyclerView.Adapter<TagAdapter.ViewHolder> {
    private OnItemClick onItemClick;
    private Context mContext;
    private List<TagBean> mList;

    MyApplication myApplication = MyApplication.getInstance();

    public OnItemClick getOnItemClick() {
        return onItemClick;
    }
    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
    public TagAdapter(Context mContext, List<TagBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tag_list_item, parent, false);
        ViewHolder mHolder = new ViewHolder(view);
        // The position is read when the click happens rather than captured at creation, so it
        // stays correct after the holder is rebound to another item.
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null){
                    onItemClick.onItemClick(v,mHolder.getLayoutPosition());
                    Log.e("tag_list_position", "pos = "+mHolder.getLayoutPosition());
                }
            }
        });
        return mHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.e("TagAdapter", "mList.size= "+mList.size());
        TagBean tagBean = mList.get(position);
        String tagTitle = tagBean.tagName;
        String title;
        // A 20-character tag name is shown as its first 14 characters plus "...".
        if (tagTitle.length() > 15) {
            title = tagBean.tagName.substring(0, 14) + "...";
        } else {
            title = tagTitle;
        }
        holder.tag_name.setText(title);
        // Both states set a background every time, so a recycled holder never keeps another tag's
        // icon.
        if (tagBean.selected){
            holder.tag_seleted.setBackgroundResource(R.mipmap.selected);
        }else {
            holder.tag_seleted.setBackgroundResource(R.mipmap.unselect);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before data is supplied.
        return mList == null ? 0 : mList.size();

    }

    public interface OnItemClick {
        void onItemClick(View v, int position);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tag_name;
        private ImageView tag_seleted;
        public ViewHolder(View itemView) {
            super(itemView);

            tag_name = itemView.findViewById(R.id.tag_list_name);
            tag_seleted = itemView.findViewById(R.id.tag_select);
        }
    }
}
