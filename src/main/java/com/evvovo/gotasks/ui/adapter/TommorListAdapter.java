/*
 * Backs a RecyclerView list of TaskBean rows, each showing a name, an optional date and time line,
 * badge icons and a check image. onCreateViewHolder inflates today_list_item and makes the adapter
 * the click listener for the row and its check button, and adds an inline long-click listener.
 * onBindViewHolder stores the position as a tag, which onClick reads back and passes to the
 * OnItemClick callback. A one-off task counts as completed by its isCompleted flag, while a
 * repeating one counts as completed when findCom matches nextShowTime's day against its completion
 * records. Both callbacks are optional and skipped while null.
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

import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.CompletedBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.utils.UIUtils;

import java.util.List;

/**
 * Acts as its own View.OnClickListener, so one instance handles clicks from every row and every
 * check button.
 */
public class TommorListAdapter extends RecyclerView.Adapter<TommorListAdapter.ViewHolder>
        implements View.OnClickListener{

    /**
     * Read during binding to choose between 24-hour and 12-hour time text.
     */
    private MyApplication myApplication = MyApplication.getInstance();
    private Context mContext;
    /**
     * Held by reference, so callers that change this list must notify the adapter themselves.
     */
    private List<TaskBean> mList;

    /**
     * Either callback may stay null; each dispatch checks for null before calling it.
     */
    private OnItemClick onItemClick;
    private OnItemLongClick onItemLongClick;

    private LinearLayout.LayoutParams layoutParams;
    private int Height;

    public TommorListAdapter(Context context, List<TaskBean> list) {
        mContext = context;
        mList = list;
    }

    // 接口申明
    public interface OnItemLongClick {
        public void OnItemLongClick(View view, int position);
    }
    public interface OnItemClick {
        public void onItemClick(View view, int position);
    }

    // get和set方法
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

    /**
     * Reports whether any completion record that is not deleted (isDelete == 0) falls on the same
     * day as time, where the same day means UIUtils.getDayEnd returns equal values for both
     * timestamps. It stops at the first match and returns false for an empty list. For example, a
     * repeat shown at 09:00 with a record completed at 21:00 that day matches, while a record with
     * a nonzero isDelete on that day is skipped.
     */
    private boolean findCom(List<CompletedBean> comBeans,long time){
        boolean isFind = false;
        long md = UIUtils.getDayEnd(time);
        for (int i = 0; i < comBeans.size(); i++) {
            if (md == UIUtils.getDayEnd(comBeans.get(i).completeTimeStamp) && comBeans.get(i).isDelete == 0) {
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    /**
     * The position comes from the tag set in onBindViewHolder, so it is the position at the last
     * bind. Both switch branches make the same call, and the listener tells the check button
     * (task_choose_btn2) from the whole row by the view's id.
     */
    @Override
    public void onClick(View v) {
        // 注意这里使用getTag方法获取position
        int pos = (Integer)v.getTag();
        if (onItemClick != null) {
            switch (v.getId()) {
                case R.id.task_choose_btn2:
                    onItemClick.onItemClick(v, pos);
                    break;
                default:
                    onItemClick.onItemClick(v, pos);
                    break;
            }
        }
    }


    /**
     * Holds each row's child views, looked up once when the row is inflated, so binding does not
     * repeat the findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView date_show, task_name;
        private LinearLayout judge_btn;
        private ImageView judge_img,tag_img,note_img,remind_img,repeat_img;

        public ViewHolder(final View itemView) {
            super(itemView);
            date_show = (TextView) itemView.findViewById(R.id.date_xiangqing);
            task_name = (TextView) itemView.findViewById(R.id.list_task_name2);
            judge_btn = (LinearLayout) itemView.findViewById(R.id.task_choose_btn2);
            judge_img = itemView.findViewById(R.id.task_choose_btn_img2);
            tag_img = itemView.findViewById(R.id.inboxl_tag_img2);
            note_img = itemView.findViewById(R.id.inboxl_note_img2);
            remind_img = itemView.findViewById(R.id.inboxl_remind_img2);
            repeat_img = itemView.findViewById(R.id.repeatimg_img);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // applies the layout params from the item XML.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.today_list_item, parent, false);
        final ViewHolder mHolder = new ViewHolder(view);
        //为view设置onClick()事件
        mHolder.itemView.setOnClickListener(this);
        mHolder.judge_btn.setOnClickListener(this);
        // Long clicks take the position from getLayoutPosition instead of from a tag.
        mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClick != null) {
                    // getLayoutPosition方法获取position
                    onItemLongClick.OnItemLongClick(v, mHolder.getLayoutPosition());
                }
                // Consumes the long press so the row's click listener does not also fire when the
                // finger lifts.
                return true;
            }
        });
        return mHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.e("ProAdapter", "mList.size= " + this.mList.size());
        // 获取数据
        TaskBean taskBean = mList.get(position);
        //为view设置tag
        holder.itemView.setTag(position);
        // Tags are rewritten on every bind because holders are recycled across positions, and
        // onClick depends on them.
        holder.judge_btn.setTag(position);
        if (taskBean.isRepeat == 1){
            holder.repeat_img.setVisibility(View.VISIBLE);
        } else {
            holder.repeat_img.setVisibility(View.GONE);
        }
        //任务名称
        String task_name = taskBean.taskName;
        // Names longer than 15 characters are cut to their first 14 plus "...", so a 20-character
        // name shows as 17 characters; a name of exactly 15 is shown whole.
        if (taskBean.taskName.length() > 15) {
            task_name = taskBean.taskName.substring(0, 14) + "...";
        }
        holder.task_name.setText(task_name);

        // Repeating tasks take the displayed date from nextShowTime, others from chooseDatetime.
        CalendarDate calendarDateChoose = UIUtils.timeStampToCD(taskBean.chooseDatetime);
        if (taskBean.isRepeat == 1) {
            calendarDateChoose = UIUtils.timeStampToCD(taskBean.nextShowTime);
        }
        String monthS = UIUtils.getMonthStr(calendarDateChoose.getMonth());
        CalendarDate calendarDate2 = new CalendarDate();
        // The year is printed only when it differs from the year of a CalendarDate built with no
        // arguments.
        int year2 = calendarDate2.getYear();

        // Uses the same choice of timestamp as above; a value of zero or less hides the date line
        // entirely.
        long ddddd = taskBean.chooseDatetime;
        if (taskBean.isRepeat == 1){
            ddddd = taskBean.nextShowTime;
        }
        if (ddddd > 0) {
            holder.date_show.setVisibility(View.VISIBLE);
            // With isChooseTime == 1 a clock part is appended, as HH:mm when getIs12_24tf()
            // returns 0 and otherwise as hh:mm with an AM/PM marker. The text then reads "<month>
            // <day>, <year>, <time>", or "<month> <day>, <time>" when the year matches; without a
            // chosen time the trailing part is dropped.
            if (taskBean.isChooseTime == 1) {
                String timeShow = "";
                if(myApplication.getIs12_24tf() == 0) {
                    timeShow = UIUtils.timeStampToString(taskBean.chooseDatetime + "", "HH:mm");
                } else {
                    timeShow = UIUtils.timeStampToStringAM(taskBean.chooseDatetime + "", "hh:mm a");
                }
                if (calendarDateChoose.getYear() != year2) {
                    holder.date_show.setText(monthS + " " + calendarDateChoose.getDay() + ", " + calendarDateChoose.getYear() + ", " + timeShow);
                }else{
                    holder.date_show.setText(monthS + " " + calendarDateChoose.getDay() + ", " + timeShow);
                }
            } else {
                if (calendarDateChoose.getYear() != year2) {
                    holder.date_show.setText(monthS + " " + calendarDateChoose.getDay() + ", " + calendarDateChoose.getYear());
                }else{
                    holder.date_show.setText(monthS + " " + calendarDateChoose.getDay());
                }
            }
        } else {
            holder.date_show.setVisibility(View.GONE);
        }

        // The reminder badge shows only when reminderTimeStr is non-empty and is not the literal
        // "None".
        if (taskBean.reminderTimeStr.length()>0) {
            if (!taskBean.reminderTimeStr.equals("None")) {
                holder.remind_img.setVisibility(View.VISIBLE);
            } else {
                holder.remind_img.setVisibility(View.GONE);
            }
        } else {
            holder.remind_img.setVisibility(View.GONE);
        }

        if (taskBean.taskNotes.length() == 0){
            holder.note_img.setVisibility(View.GONE);
        }else{
            holder.note_img.setVisibility(View.VISIBLE);
        }

        if (taskBean.tagAry.size() > 0){
            holder.tag_img.setVisibility(View.VISIBLE);
        }else{
            holder.tag_img.setVisibility(View.GONE);
        }

        // A task with a project gets a check image picked by exact match of projectColorStr
        // against six color strings, each mapped to one mipmap; a task without a project uses fz1.
        // Each branch sets the image only while the task is not done (isCompleted == 0 for one-off
        // tasks, no findCom match for repeating ones), and done tasks get fz in the block below.
        if (taskBean.projectuuid.length() > 0) {
            if (taskBean.projectColorStr.equals("#FF5D4F")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color1);
                    }
                }else{
                    if (findCom(taskBean.comBeanList,taskBean.nextShowTime) == false){
                        holder.judge_img.setBackgroundResource(R.mipmap.color1);
                    }
                }
            } else if (taskBean.projectColorStr.equals("#FFB24F")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color2);
                    }
                }else{
                    if (findCom(taskBean.comBeanList,taskBean.nextShowTime) == false){
                        holder.judge_img.setBackgroundResource(R.mipmap.color2);
                    }
                }
            } else if (taskBean.projectColorStr.equals("#FF4FF7")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color5);
                    }
                }else{
                    if (findCom(taskBean.comBeanList,taskBean.nextShowTime) == false){
                        holder.judge_img.setBackgroundResource(R.mipmap.color5);
                    }
                }
            } else if (taskBean.projectColorStr.equals("#4F6FFF")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color4);
                    }
                }else{
                    if (findCom(taskBean.comBeanList,taskBean.nextShowTime) == false){
                        holder.judge_img.setBackgroundResource(R.mipmap.color4);
                    }
                }
            } else if (taskBean.projectColorStr.equals("#3EB700")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color6);
                    }
                }else{
                    if (findCom(taskBean.comBeanList,taskBean.nextShowTime) == false){
                        holder.judge_img.setBackgroundResource(R.mipmap.color6);
                    }
                }
            } else if (taskBean.projectColorStr.equals("#04B0E6")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color3);
                    }
                }else{
                    if (findCom(taskBean.comBeanList,taskBean.nextShowTime) == false){
                        holder.judge_img.setBackgroundResource(R.mipmap.color3);
                    }
                }
            }
        } else {
            if (taskBean.isRepeat == 0) {
                if (taskBean.isCompleted == 0) {
                    holder.judge_img.setBackgroundResource(R.mipmap.fz1);
                }
            }else{
                if (findCom(taskBean.comBeanList,taskBean.nextShowTime) == false){
                    holder.judge_img.setBackgroundResource(R.mipmap.fz1);
                }
            }
        }
        // Completed items get grey icons, a grey date, the fz image and a struck-through name.
        // The strike-through bit is added on completion and cleared otherwise, leaving the other
        // paint flags as they are.
        if (taskBean.isRepeat == 0){
            if (taskBean.isCompleted == 1){
                //已完成任务
                holder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                holder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);
                holder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                holder.judge_img.setBackgroundResource(R.mipmap.fz);
                holder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                // The normal icons and black name are restored here because a recycled holder may
                // still carry a completed row's grey state and strike-through.
                holder.note_img.setBackgroundResource(R.mipmap.newnote);
                holder.tag_img.setBackgroundResource(R.mipmap.newtag);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder);
                holder.task_name.setTextColor(mContext.getColor(R.color.black));
                holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            }

        }else{
            // For a repeating task the completed look applies only when a record falls on
            // nextShowTime's day, so each occurrence is judged on its own.
            if (findCom(taskBean.comBeanList,taskBean.nextShowTime) == true){
                //已完成任务
                holder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                holder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);
                holder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                holder.judge_img.setBackgroundResource(R.mipmap.fz);
                holder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                holder.note_img.setBackgroundResource(R.mipmap.newnote);
                holder.tag_img.setBackgroundResource(R.mipmap.newtag);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder);
                holder.task_name.setTextColor(mContext.getColor(R.color.black));
                holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    private Context getContext() {
        return mContext;
    }

}
