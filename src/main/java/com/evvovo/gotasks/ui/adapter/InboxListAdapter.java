/*
 * Binds a list of TaskBean records to rows of the inbox_list_item layout in a RecyclerView. Each
 * row shows a shortened task name, tag and note markers, and a check image whose picture depends
 * on the task's project color and whether the task is completed. The adapter itself is the click
 * listener for both the whole row and the check button, and it reads the row index back from the
 * view tag that onBindViewHolder writes. Long clicks use the holder's layout position instead.
 * Both click callbacks are optional and are skipped while unset.
 */
package com.evvovo.gotasks.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.TaskBean;

import java.util.List;

public class InboxListAdapter extends RecyclerView.Adapter<InboxListAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<TaskBean> mList;
    private MyApplication myApplication = MyApplication.getInstance();
    private int Height;
    private LinearLayout.LayoutParams layoutParams;
    private OnItemClick onItemClick;
    private OnItemLongClick onItemLongClick;

    public InboxListAdapter(Context context, List<TaskBean> list) {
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

    @Override
    public void onClick(View v) {
        // The tag holds a boxed Integer written in onBindViewHolder, and the cast unboxes it. Both
        // the check button and the row reach this method, and either way the registered callback
        // gets the view that was clicked, so the receiver can tell them apart by its id.
        int pos = (int) v.getTag();
        if (onItemClick != null) {
            switch (v.getId()) {
                case R.id.task_choose_btn:
                    onItemClick.onItemClick(v, pos);
                    break;
                default:
                    onItemClick.onItemClick(v, pos);
                    break;
            }
        }
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView task_name;
        private LinearLayout judge_btn;
        private ImageView judge_img,tag_img,note_img;

        public ViewHolder(View view) {
            super(view);
            task_name = view.findViewById(R.id.list_task_name);
            judge_btn = view.findViewById(R.id.task_choose_btn);
            judge_img = view.findViewById(R.id.task_choose_btn_img);
            tag_img = view.findViewById(R.id.inboxl_tag_img);
            note_img = view.findViewById(R.id.inboxl_note_img);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        //将创建的View注册点击事件
        View view = LayoutInflater.from(mContext).inflate(R.layout.inbox_list_item, parent, false);
        // Final so the anonymous long-click listener can read the holder's layout position when
        // the event fires, not when the holder was created.
        final ViewHolder mHolder = new ViewHolder(view);
        mHolder.itemView.setOnClickListener(this);
        mHolder.judge_btn.setOnClickListener(this);
        mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClick != null) {
                    onItemLongClick.OnItemLongClick(v, mHolder.getLayoutPosition());
                }
                // Returning true consumes the long press, so the row's ordinary click listener is
                // not also triggered for the same touch.
                return true;
            }
        });
        return mHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Log.e("ProAdapter", "mList.size= " + mList.size());
        final TaskBean taskBean = mList.get(position);

        // Tags are written on every bind because holders are reused; this value is what onClick
        // later casts back to int.
        holder.itemView.setTag(position); // 将position保存在itemView的Tag中，以便点击时进行获取
        holder.judge_btn.setTag(position);
        String name = taskBean.taskName;
        // Names over 15 characters are cut to their first 14 plus an ellipsis, so a 20-character
        // name shows as 17 characters, while a name of exactly 15 is shown in full.
        if (name.length() > 15) {
            name = taskBean.taskName.substring(0, 14) + "...";
        }
        holder.task_name.setText(name);

        // Both visibility branches are set on each bind so a recycled row never keeps the marker
        // of the task it showed before.
        if(taskBean.tagAry.size()>0){
            holder.tag_img.setVisibility(View.VISIBLE);
        }else {
            holder.tag_img.setVisibility(View.GONE);
        }

        if(taskBean.taskNotes.length()==0){
            holder.note_img.setVisibility(View.GONE);
        }else{
            holder.note_img.setVisibility(View.VISIBLE);
        }

        // Tasks with a non-empty project id get a check image chosen by matching the project color
        // string against six known values, and a color outside that set leaves the image as it
        // was. Tasks without a project use fz1. Here the image changes only for incomplete tasks
        // (isCompleted 0).
        if(taskBean.projectuuid.length()>0){
            if(taskBean.projectColorStr.equals("#FF5D4F")){
                if(taskBean.isCompleted==0){
                    holder.judge_img.setBackgroundResource(R.mipmap.color1);
                }
            }else if(taskBean.projectColorStr.equals("#FFB24F")){
                if(taskBean.isCompleted==0){
                    holder.judge_img.setBackgroundResource(R.mipmap.color2);
                }
            }else if(taskBean.projectColorStr.equals("#FF4FF7")){
                if(taskBean.isCompleted==0){
                    holder.judge_img.setBackgroundResource(R.mipmap.color5);
                }
            }else if(taskBean.projectColorStr.equals("#4F6FFF")){
                if(taskBean.isCompleted==0){
                    holder.judge_img.setBackgroundResource(R.mipmap.color4);
                }
            }else if(taskBean.projectColorStr.equals("#3EB700")){
                if(taskBean.isCompleted==0){
                    holder.judge_img.setBackgroundResource(R.mipmap.color6);
                }
            }else if(taskBean.projectColorStr.equals("#04B0E6")){
                if(taskBean.isCompleted==0){
                    holder.judge_img.setBackgroundResource(R.mipmap.color3);
                }
            }
        }else{
            if(taskBean.isCompleted==0){
                holder.judge_img.setBackgroundResource(R.mipmap.fz1);
            }
        }

        // Completed tasks (isCompleted 1) get grey icons, the fz check image and struck-through
        // text in the qianhui color, and the else branch restores the normal icons and black text.
        // The strike-through flag is OR-ed in or masked out rather than assigned, so other paint
        // flags are kept. Clearing it matters because a recycled row may still carry it.
        if(taskBean.isCompleted==1){
            holder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
            holder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
            holder.judge_img.setBackgroundResource(R.mipmap.fz);
            holder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
            holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.note_img.setBackgroundResource(R.mipmap.newnote);
            holder.tag_img.setBackgroundResource(R.mipmap.newtag);
            holder.task_name.setTextColor(mContext.getColor(R.color.black));
            holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() &(~Paint.STRIKE_THRU_TEXT_FLAG));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no binds and onBindViewHolder
        // never calls size on a null list.
        return mList == null ? 0 : mList.size();
    }

    //define interface
    public interface OnItemClick {
        /**
         * Receives the clicked view, either the row or the check button, and the row index taken
         * from its tag.
         */
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClick {
        /**
         * Receives the row view and the holder's layout position at the moment of the long press.
         */
        void OnItemLongClick(View view, int position);
    }

}
