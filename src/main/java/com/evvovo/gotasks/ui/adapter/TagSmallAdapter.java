/*
 * Shows selected tags as small chips, each with a name and a close area. Only the close area is
 * clickable; it passes its view and the holder's layout position to the caller's listener, which
 * decides what removal means.
 */
package com.evvovo.gotasks.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.TagBean;

import java.util.List;

public class TagSmallAdapter extends RecyclerView.Adapter<TagSmallAdapter.ViewHolder> {

    MyApplication  myApplication=MyApplication.getInstance();
    private Context mContext;
    private List<TagBean> mList;
    private TagSmallAdapter.OnItemClick onItemClick = null;

    public OnItemClick getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tag_name;
        /**
         * The close area, the one view of each chip that takes taps.
         */
        private LinearLayout  tag_x;

        public ViewHolder(View view) {
            super(view);
            tag_name = view.findViewById(R.id.tag_small_title);
            tag_x = view.findViewById(R.id.tag_small_x);
        }
    }

    public TagSmallAdapter(Context context, List<TagBean> list) {
        this.mContext = context;
        this.mList = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.tag_small_item, parent, false);
        final ViewHolder mHolder = new ViewHolder(view);
        // Tapping the rest of the chip does nothing; the position comes from getLayoutPosition at
        // tap time, so it matches the chip as currently laid out.
        mHolder.tag_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItemClick(v,mHolder.getLayoutPosition());
                }
            }
        });

        return mHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Log.e("TagSmallAdapter", "mList.size= " + mList.size());

        // Binding sets only the name; the close-area listener was attached once in
        // onCreateViewHolder.
        TagBean item=mList.get(position);

        //show tags titles
        String names=item.tagName;
        // Names over 15 characters are cut to the first 14 plus "...".
        if (names.length()>15){     //截取字符串
            names=item.tagName.substring(0,14)+"...";
        }
        holder.tag_name.setText(names);

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return mList == null ? 0 : mList.size();
    }

    public interface OnItemClick {
        void onItemClick(View view, int position);
    }


}
