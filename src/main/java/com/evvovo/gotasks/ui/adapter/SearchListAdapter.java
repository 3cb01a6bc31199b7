/*
 * Shows mixed search results in one RecyclerView, where each SearchBean's getItemType picks one of
 * three row layouts: task, project or tag. onCreateViewHolder inflates the layout for that type
 * and registers this adapter as the click listener. onBindViewHolder fills the row and stores the
 * position as the tag of each clickable view, and onClick reads that tag back and passes view and
 * position to the OnItemClick listener. Task rows derive their date text, date color, icon
 * visibility and a completed or open look, with repeating tasks judged per occurrence through
 * findCom. The list is kept by reference, so the caller must notify the adapter after changing it.
 */
package com.evvovo.gotasks.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.evvovo.gotasks.beans.SearchBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.utils.CircleProgressBar;
import com.evvovo.gotasks.utils.UIUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own View.OnClickListener so one handler serves rows of every type and the task check
 * button.
 */
public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Gets every row and check-button click; while it is null, clicks are ignored.
     */
    private OnItemClick onItemClick;
    private Context mContext;
    /**
     * Read on every bind, type lookup and count, and must be non-null because getItemCount calls
     * size on it directly.
     */
    private List<SearchBean> mList;

    private int Height;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Read during task binding for the 12/24-hour time setting.
     */
    private MyApplication myApplication = MyApplication.getInstance();


    public OnItemClick getOnItemClick() {
        return onItemClick;
    }
    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
    public SearchListAdapter(Context mContext, List<SearchBean> mList) {
        this.mList = mList;
        this.mContext=mContext;
    }


    /**
     * Decides whether one occurrence of a repeating task is done by scanning its completion
     * records. An empty list returns false.
     */
    private boolean findCom(List<CompletedBean> comList,long nextShowTime){
        boolean isCom = false;
        // Both sides go through getDayEnd, so a completion recorded at any time that maps to the
        // same value as nextShowTime counts as a match.
        long nexeshowTime2 = UIUtils.getDayEnd(nextShowTime);
        for (int i =0 ; i < comList.size(); i++){
            if (nexeshowTime2 == UIUtils.getDayEnd(comList.get(i).completeTimeStamp)){
                // Records whose isDelete is not 0 are skipped, and the loop stops at the first
                // live match.
                if (comList.get(i).isDelete == 0) {
                    isCom = true;
                    break;
                }
            }
        }
        return isCom;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The tag is the position that onBindViewHolder stored on the row and on the check button,
        // so the cast needs that Integer tag to be present.
        int pos = (Integer) v.getTag();
        if (onItemClick != null){
            // Both branches make the same call, so the listener tells a row click from a
            // check-button click by the id of v.
            switch (v.getId()){
                case R.id.task_choose_btn2:
                    onItemClick.onItemClick(v, pos);
                    break;
                default:
                    onItemClick.onItemClick(v,pos);
                    break;
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which returns the bean's getItemType.
        if (viewType == SearchBean.type_task){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_task_item, parent, false);
            TaskHolder holder = new TaskHolder(view);
            holder.itemView.setOnClickListener(this);
            // Task rows also listen on the check button, so that view reaches onClick with its own
            // id.
            holder.judge_btn.setOnClickListener(this);
            return holder;
        }
        if (viewType == SearchBean.type_pro){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_pro, parent, false);
            ProHolder holder = new ProHolder(view);
            holder.itemView.setOnClickListener(this);
            return holder;
        }
        if (viewType == SearchBean.type_tag){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_tag_item, parent, false);
            TagHolder holder = new TagHolder(view);
            holder.itemView.setOnClickListener(this);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class picks the binding branch, and it matches the view type chosen in
        // onCreateViewHolder.
        if ( holder instanceof TaskHolder){
            TaskHolder taskHolder = (TaskHolder) holder;
            Log.e("calendarListAdapter", "mList.size= "+mList.size());
            SearchBean listBean = mList.get(position);
            // Holders are reused for other positions, so the tags must be set again on every bind
            // or clicks would report a stale position.
            taskHolder.itemView.setTag(position);
            taskHolder.judge_btn.setTag(position);
            if (listBean.isRepeat == 1){
                taskHolder.repeat_img.setVisibility(View.VISIBLE);
            }else {
                taskHolder.repeat_img.setVisibility(View.GONE);
            }

            String taskTitle = listBean.name;
            String title;
            // Names longer than 15 characters keep their first 14 and gain "...": a 20-character
            // name is shown as 17 characters, while a 15-character name is shown whole.
            if (taskTitle.length() > 15) {
                title = listBean.name.substring(0, 14) + "...";
            } else {
                title = taskTitle;
            }
            taskHolder.task_name.setText(title);

            //时间显示
            CalendarDate cd = UIUtils.timeStampToCD(listBean.chooseDatetime);
            // Repeating tasks show their next occurrence instead of the original chosen date.
            if (listBean.isRepeat == 1){
                cd = UIUtils.timeStampToCD(listBean.nextShowTime);
            }
            String month = UIUtils.getMonthStr(cd.getMonth());
            // The year is added only when the shown date's year differs from that of a newly built
            // CalendarDate, giving either "<month> <day>, <year>" or "<month> <day>".
            CalendarDate cdyear = new CalendarDate();
            int year = cdyear.getYear();

            long s = listBean.chooseDatetime;
            if (listBean.isRepeat == 1){
                s = listBean.nextShowTime;
            }
            // A timestamp of zero or less means no date, so the date view is hidden.
            if (s>0) {
                taskHolder.task_date.setVisibility(View.VISIBLE);
                if (listBean.isChooseTime == 1) {
                    String time;
                    // A setting of 0 gives 24-hour "HH:mm", and any other value gives 12-hour
                    // "hh:mm a" with an AM/PM marker.
                    if(myApplication.getIs12_24tf()==0){
                        time = UIUtils.timeStampToString("" + listBean.chooseDatetime, "HH:mm");
                    }else {
                        time = UIUtils.timeStampToStringAM("" + listBean.chooseDatetime, "hh:mm a");
                    }
                    if (cd.getYear() != year){
                        taskHolder.task_date.setText(month+" "+cd.getDay()+", "+cd.getYear()+", "+time);
                    }else {
                        taskHolder.task_date.setText(month + " " + cd.getDay()+", "+time);
                    }
                } else {
                    if (cd.getYear() != year){
                        taskHolder.task_date.setText(month+" "+cd.getDay()+", "+cd.getYear());
                    }else {
                        taskHolder.task_date.setText(month + " " + cd.getDay());
                    }
                }
                //任务文字颜色显示
                long endTime = UIUtils.getDayStart(Calendar.getInstance().getTimeInMillis()/1000);
                // Dates at or after that start of day get the qianhuise color, and earlier ones
                // get juse.
                if (listBean.isRepeat == 0){
                    if (listBean.chooseDatetime >= endTime){
                        taskHolder.task_date.setTextColor( getContext().getResources().getColor(R.color.qianhuise));
                    }else {
                        taskHolder.task_date.setTextColor(  getContext().getResources().getColor(R.color.juse));
                    }
                }else {
                    if (listBean.nextShowTime >= endTime){
                        taskHolder.task_date.setTextColor( getContext().getResources().getColor(R.color.qianhuise));
                    }else {
                        taskHolder.task_date.setTextColor(  getContext().getResources().getColor(R.color.juse));
                    }
                }
            }else {
                taskHolder.task_date.setVisibility(View.GONE);
            }

            // Each icon is shown only when its data is present: at least one tag, or non-empty
            // notes.
            if (listBean.tagAry.size() > 0){
                taskHolder.tag_img.setVisibility(View.VISIBLE);
            }else {
                taskHolder.tag_img.setVisibility(View.GONE);
            }
            if (listBean.taskNotes.length() > 0){
                taskHolder.note_img.setVisibility(View.VISIBLE);
            }else {
                taskHolder.note_img.setVisibility(View.GONE);
            }
            // An empty reminder string and the literal "None" both hide the reminder icon.
            if (listBean.reminderTimeStr.length() > 0){
                if (listBean.reminderTimeStr.equals("None")){
                    taskHolder.remind_img.setVisibility(View.GONE);
                }else {
                    taskHolder.remind_img.setVisibility(View.VISIBLE);
                }

            }else {
                taskHolder.remind_img.setVisibility(View.GONE);
            }



            // A task in a project gets the check image matching its project color string. The
            // image is set only while the task, or its current occurrence when repeating, is still
            // open, because the completion block below sets fz for done tasks.
            if (listBean.projectuuid.length() > 0) {
                if (listBean.projectColorStr.equals("#FF5D4F")) {
                    //红
                    if (listBean.isRepeat == 0){
                        if (listBean.isCompleted == 0) {
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color1);
                        }
                    }else {
                        boolean isCom = findCom(listBean.comBeanList, listBean.nextShowTime);
                        if (!isCom){
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color1);
                        }
                    }

                } else if (listBean.projectColorStr.equals("#FFB24F")) {
                    //橙
                    if (listBean.isRepeat == 0){
                        if (listBean.isCompleted == 0) {
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color2);
                        }
                    }else {
                        boolean isCom = findCom(listBean.comBeanList, listBean.nextShowTime);
                        if (!isCom){
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color2);
                        }
                    }

                } else if (listBean.projectColorStr.equals("#FF4FF7")) {
                    //紫
                    if (listBean.isRepeat == 0){
                        if (listBean.isCompleted == 0) {
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color5);
                        }
                    }else {
                        boolean isCom = findCom(listBean.comBeanList, listBean.nextShowTime);
                        if (!isCom){
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color5);
                        }
                    }


                } else if (listBean.projectColorStr.equals("#4F6FFF")) {
                    //蓝
                    if (listBean.isRepeat == 0){
                        if (listBean.isCompleted == 0) {
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color4);
                        }
                    }else {
                        boolean isCom = findCom(listBean.comBeanList, listBean.nextShowTime);
                        if (!isCom){
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color4);
                        }
                    }


                } else if (listBean.projectColorStr.equals("#3EB700")) {
                    //绿
                    if (listBean.isRepeat == 0){
                        if (listBean.isCompleted == 0) {
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color6);
                        }
                    }else {
                        boolean isCom = findCom(listBean.comBeanList, listBean.nextShowTime);
                        if (!isCom){
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color6);
                        }
                    }


                } else if (listBean.projectColorStr.equals("#04B0E6")) {
                    //青
                    if (listBean.isRepeat == 0){
                        if (listBean.isCompleted == 0) {
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color3);
                        }
                    }else {
                        boolean isCom = findCom(listBean.comBeanList, listBean.nextShowTime);
                        if (!isCom){
                            taskHolder.judge_img.setBackgroundResource(R.mipmap.color3);
                        }
                    }

                }
            }else {
                // A task with no project uses the fz1 image, under the same open-only rule.
                if (listBean.isRepeat == 0){
                    if (listBean.isCompleted == 0) {
                        taskHolder.judge_img.setBackgroundResource(R.mipmap.fz1);
                    }
                }else {
                    boolean isCom = findCom(listBean.comBeanList, listBean.nextShowTime);
                    if (!isCom){
                        taskHolder.judge_img.setBackgroundResource(R.mipmap.fz1);
                    }
                }

            }

            //任务列表完成显示
            if (listBean.isRepeat == 0){
                // Non-repeating tasks use their isCompleted flag. Done tasks get grey icons, the
                // fz check image, grey text and a strike-through.
                if (listBean.isCompleted == 1){
                    taskHolder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                    taskHolder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                    taskHolder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);
                    taskHolder.judge_img.setBackgroundResource(R.mipmap.fz);
                    taskHolder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                    // The strike-through is added with OR and cleared with AND NOT. This touches
                    // only that flag, and it must run in both branches because a recycled holder
                    // may still carry the other state.
                    taskHolder.task_name.setPaintFlags(taskHolder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    taskHolder.note_img.setBackgroundResource(R.mipmap.newnote);
                    taskHolder.tag_img.setBackgroundResource(R.mipmap.newtag);
                    taskHolder.remind_img.setBackgroundResource(R.mipmap.newreminder);
                    taskHolder.task_name.setTextColor(mContext.getColor(R.color.black));
                    taskHolder.task_name.setPaintFlags(taskHolder.task_name.getPaintFlags() &(~Paint.STRIKE_THRU_TEXT_FLAG));
                }
            }
            else {
                // Repeating tasks are judged by whether their next occurrence has a live
                // completion record, not by isCompleted.
                boolean isCom = findCom(listBean.comBeanList, listBean.nextShowTime);
                if (isCom){
                    taskHolder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                    taskHolder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                    taskHolder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);
                    taskHolder.judge_img.setBackgroundResource(R.mipmap.fz);
                    taskHolder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                    taskHolder.task_name.setPaintFlags(taskHolder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    taskHolder.note_img.setBackgroundResource(R.mipmap.newnote);
                    taskHolder.tag_img.setBackgroundResource(R.mipmap.newtag);
                    taskHolder.remind_img.setBackgroundResource(R.mipmap.newreminder);
                    taskHolder.task_name.setTextColor(mContext.getColor(R.color.black));
                    taskHolder.task_name.setPaintFlags(taskHolder.task_name.getPaintFlags() &(~Paint.STRIKE_THRU_TEXT_FLAG));
                }
            }
        }

        // Project rows show the name, a progress ring and a task count.
        if (holder instanceof ProHolder){
            ProHolder proHolder = (ProHolder) holder;
            SearchBean proBean = mList.get(position);
            proHolder.itemView.setTag(position);

            String taskTitle = proBean.name;
            String title;
            if (taskTitle.length() > 15) {
                title = proBean.name.substring(0, 14) + "...";
            } else {
                title = taskTitle;
            }
            proHolder.pro_name.setText(title);
            Log.e("huiji","jijij= "+proBean.percentage);
            // The ring takes its fill from percentage and its color from the project color string.
            proHolder.pro_color.setCurrent(proBean.percentage);
            // Color.parseColor throws IllegalArgumentException if projectColorStr is not a color
            // it can read.
            proHolder.pro_color.proColor = Color.parseColor(proBean.projectColorStr);
            proHolder.task_count.setText(""+proBean.allTask);
            // A project with zero tasks hides its arrow and greys the count. Otherwise the arrow
            // is shown and the count is black, which undoes any earlier state on a reused holder.
            if (proBean.allTask == 0){
                proHolder.jiantou.setVisibility(View.GONE);
                proHolder.task_count.setTextColor(mContext.getColor(R.color.anhui));
            }else {
                proHolder.jiantou.setVisibility(View.VISIBLE);
                proHolder.task_count.setTextColor(Color.BLACK);
            }


        }

        // Tag rows show only the name, truncated by the same 15/14 rule.
        if (holder instanceof TagHolder){
            TagHolder tagHolder = (TagHolder) holder;
            SearchBean tagBean = mList.get(position);
            tagHolder.itemView.setTag(position);

            String taskTitle = tagBean.name;
            String title;
            if (taskTitle.length() > 15) {
                title = tagBean.name.substring(0, 14) + "...";
            } else {
                title = taskTitle;
            }
            tagHolder.tag_name.setText(title);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type drives onCreateViewHolder, so it must be one of the three SearchBean type
        // constants.
        return mList.get(position).getItemType();
    }

    /**
     * Receives the clicked view and the adapter position stored on that view when it was bound.
     */
    public interface OnItemClick {
        void onItemClick(View v, int position);
    }

    private Context getContext(){
        return mContext;
    }





    /**
     * Holds the task row views. judge_btn is the clickable area, and judge_img inside it shows the
     * open or completed check image.
     */
    public class TaskHolder extends RecyclerView.ViewHolder {
        private TextView task_name;
        private  LinearLayout judge_btn;
        private  ImageView judge_img;
        private TextView task_date;
        private  ImageView tag_img;
        private  ImageView note_img;
        private  ImageView remind_img;
        private ImageView repeat_img;

        public TaskHolder(View itemView) {
            super(itemView);
            task_name = itemView.findViewById(R.id.list_task_name3);
            judge_btn = itemView.findViewById(R.id.task_choose_btn3);
            judge_img = itemView.findViewById(R.id.task_choose_btn_img3);
            task_date = itemView.findViewById(R.id.list_task_date3);
            tag_img = itemView.findViewById(R.id.inboxl_tag_img3);
            note_img = itemView.findViewById(R.id.inboxl_note_img3);
            remind_img = itemView.findViewById(R.id.inboxl_remind_img3);
            repeat_img = itemView.findViewById(R.id.repeatimg_img3);
        }
    }

    /**
     * Holds the project row views. pro_color is the ring whose progress and color come from the
     * project.
     */
    public class ProHolder extends RecyclerView.ViewHolder {
        private TextView pro_name;
        private CircleProgressBar pro_color;
        private TextView task_count;
        private ImageView jiantou;

        public ProHolder(View itemView) {
            super(itemView);
            pro_name = itemView.findViewById(R.id.main_pro_name);
            pro_color = itemView.findViewById(R.id.main_pro_cicle);
            jiantou = itemView.findViewById(R.id.main_pro_jiantou);
            task_count = itemView.findViewById(R.id.main_pro_count);
        }
    }

    /**
     * Holds the single name view of a tag row.
     */
    public class TagHolder extends RecyclerView.ViewHolder {
        private TextView tag_name;

        public TagHolder(View itemView) {
            super(itemView);
            tag_name = itemView.findViewById(R.id.tag_list_name2);
        }
    }


}
