/*
 * Binds a list of TaskBean rows into today_list_item views for a RecyclerView, showing each task's
 * shortened name, a formatted date, small indicator icons and a completion circle.
 * onCreateViewHolder inflates a row and sends its clicks and long clicks to this adapter.
 * onBindViewHolder writes the row position into view tags so onClick can pass it to the registered
 * OnItemClick. Repeating tasks count as done on a day when findCom finds a completion record at
 * nextShowTime; other tasks use isCompleted directly. The shared MyApplication instance supplies
 * the 12/24-hour setting used for the time text.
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
import com.evvovo.gotasks.beans.CompletedBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.utils.UIUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 任务列表适配器
 */
public class TodayListAdapter extends RecyclerView.Adapter<TodayListAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<TaskBean> mList;
    private LinearLayout.LayoutParams layoutParams;
    private int Height;

    /**
     * Read on every bind that shows a time, so a change to the 12/24-hour setting appears once
     * rows are bound again.
     */
    private MyApplication myApplication = MyApplication.getInstance();

    /**
     * Both listeners are optional. While either is null, the matching tap or long press does
     * nothing, though long presses are still consumed.
     */
    private OnItemClick onItemClick;
    private OnItemLongClick onItemLongClick;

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
     * Stores the given list reference itself. getItemCount treats a null list as empty, but
     * binding needs a non-null list.
     */
    public TodayListAdapter(Context context, List<TaskBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Tells whether a repeating task counts as done on the day of nextTime. Both stamps are mapped
     * to their day end by UIUtils.getDayEnd, so a completion at any time that same day matches.
     * Records whose isDelete is not 0 are skipped. Returns false for an empty list and stops at
     * the first match; a null list throws NullPointerException from size().
     */
    private boolean findCom(List<CompletedBean> com, long nextTime) {
        long nextTime2 = UIUtils.getDayEnd(nextTime);
        boolean isTrue = false;
        for (int i = 0; i < com.size(); i++) {
            if (nextTime2 == UIUtils.getDayEnd(com.get(i).completeTimeStamp) && com.get(i).isDelete == 0) {
                isTrue = true;
                break;
            }
        }
        return isTrue;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position written in onBindViewHolder, so it reflects the row's position
        // at its last bind. The row and the choose button share this listener, and both report
        // that position.
        int position = (int) v.getTag();
        if (onItemClick != null) {
            if (v.getId() == R.id.task_choose_btn2) {
                onItemClick.onItemClick(v, position);
            } else {
                onItemClick.onItemClick(v, position);
            }
        }
    }

    /**
     * Caches the row's child views once per inflated row, so binding does no view lookups. The
     * enclosing adapter reads these private fields directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView judge_img;
        private LinearLayout judge_btn;
        private ImageView tag_img;
        private ImageView note_img;
        private ImageView remind_img;
        private ImageView repeat_img;

        private TextView task_name;
        private TextView date_show;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            date_show = itemView.findViewById(R.id.date_xiangqing);
            task_name = itemView.findViewById(R.id.list_task_name2);
            judge_btn = itemView.findViewById(R.id.task_choose_btn2);
            judge_img = itemView.findViewById(R.id.task_choose_btn_img2);
            tag_img = itemView.findViewById(R.id.inboxl_tag_img2);
            note_img = itemView.findViewById(R.id.inboxl_note_img2);
            remind_img = itemView.findViewById(R.id.inboxl_remind_img2);
            repeat_img = itemView.findViewById(R.id.repeatimg_img);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.today_list_item, parent, false);
        ViewHolder mHolder = new ViewHolder(view);
        // One adapter-wide listener serves every row; onClick tells rows apart by the tag set
        // during binding.
        mHolder.itemView.setOnClickListener(this);
        mHolder.judge_btn.setOnClickListener(this);
        mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClick != null) {
                    // Unlike onClick, this reads the holder's current layout position at the
                    // moment of the press rather than a tag.
                    onItemLongClick.OnItemLongClick(v, mHolder.getLayoutPosition());
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire afterwards.
                return true;
            }
        });

        return mHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.e("ProAdapter", "mList.size= " + mList.size());
        TaskBean taskBean = mList.get(position);
        // Both tags are set on every bind because holders are recycled and onClick casts the tag
        // to int.
        holder.itemView.setTag(position);
        holder.judge_btn.setTag(position);

        // Most visibilities and styles below are set in both branches, because a recycled holder
        // still carries the previous row's state.
        if (taskBean.isRepeat == 1) {
            holder.repeat_img.setVisibility(View.VISIBLE);
        } else {
            holder.repeat_img.setVisibility(View.GONE);
        }

        // 结果字符串
        String result;
        String temp_str = taskBean.taskName;
        // Example: a 20-character name shows its first 14 characters plus "..." (17 characters),
        // while a name of exactly 15 characters is shown whole.
        if (temp_str.length() > 15) {
            result = taskBean.taskName.substring(0, 14) + "...";
        } else {
            result = temp_str;
        }
        holder.task_name.setText(result);

        // Repeating tasks show their next occurrence and others their chosen date; the same choice
        // is made again for datetime below.
        CalendarDate calendarDate = UIUtils.timeStampToCD(taskBean.chooseDatetime);
        if (taskBean.isRepeat == 1) {
            calendarDate = UIUtils.timeStampToCD(taskBean.nextShowTime);
        }

        String monthString = UIUtils.getMonthStr(calendarDate.getMonth());
        // Used only to decide whether to include the year: dates in the current year show "<month>
        // <day>", and other years show "<month> <day>, <year>".
        CalendarDate nowCalendarDate = new CalendarDate();

        // 时间显示
        long datetime = taskBean.chooseDatetime;
        if (taskBean.isRepeat == 1) {
            datetime = taskBean.nextShowTime;
        }
        // A datetime of 0 or less means the task has no date, and the date line is hidden.
        if (datetime > 0) {
            holder.date_show.setVisibility(View.VISIBLE);
            if (taskBean.isChooseTime == 1) {
                String timeStr;
                // A getIs12_24tf() value of 0 selects 24-hour "HH:mm"; any other value selects
                // 12-hour time with an AM/PM marker.
                if (myApplication.getIs12_24tf() == 0) {
                    timeStr = UIUtils.timeStampToString("" + taskBean.chooseDatetime, "HH:mm") + "";
                } else {
                    timeStr = UIUtils.timeStampToStringAM("" + taskBean.chooseDatetime, "hh:mm a") + "";
                }
                if (calendarDate.getYear() != nowCalendarDate.getYear()) {
                    holder.date_show.setText(monthString + " " + calendarDate.getDay()
                            + ", " + calendarDate.getYear() + ", " + timeStr);
                } else {
                    holder.date_show.setText(monthString + " " + calendarDate.getDay() + ", " + timeStr);
                }
            } else {
                if (calendarDate.getYear() != nowCalendarDate.getYear()) {
                    holder.date_show.setText(monthString + " " + calendarDate.getDay()
                            + ", " + calendarDate.getYear());
                } else {
                    holder.date_show.setText(monthString + " " + calendarDate.getDay());
                }
            }

            // The current time is converted from milliseconds to seconds before the day bounds are
            // taken, so task stamps are compared in seconds.
            long todayStare = UIUtils.getDayStart(Calendar.getInstance().getTimeInMillis() / 1000);
            long todayEnd = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);

            // A non-repeating task gets the juse color only when its date is before the start of
            // today. A repeating task gets it when its next occurrence is before the end of today,
            // which includes later today.
            if (taskBean.isRepeat == 0) {
                if (taskBean.chooseDatetime < todayStare) {
                    holder.date_show.setTextColor(getContext().getResources().getColor(R.color.juse));
                } else {
                    holder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                }
            } else {

                if (taskBean.nextShowTime < todayEnd) {
                    holder.date_show.setTextColor(getContext().getResources().getColor(R.color.juse));
                } else {
                    holder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                }
            }

        } else {
            holder.date_show.setVisibility(View.GONE);
        }

        // The reminder icon shows only for a non-empty string other than the literal "None".
        if (taskBean.reminderTimeStr.length() > 0) {
            if (!taskBean.reminderTimeStr.equals("None")) {
                holder.remind_img.setVisibility(View.VISIBLE);
            } else {
                holder.remind_img.setVisibility(View.GONE);
            }
        } else {
            holder.remind_img.setVisibility(View.GONE);
        }

        if (taskBean.tagAry.size() > 0) {
            holder.tag_img.setVisibility(View.VISIBLE);
        } else {
            holder.tag_img.setVisibility(View.GONE);
        }

        if (taskBean.taskNotes.length() == 0) {
            holder.note_img.setVisibility(View.GONE);
        } else {
            holder.note_img.setVisibility(View.VISIBLE);
        }

        // An empty projectuuid uses the plain fz1 circle. Otherwise one of six colored circles is
        // chosen by an exact, case-sensitive match on the project's color string. Each branch sets
        // the circle only while the task is not done, because done rows get fz below. A color
        // outside the six sets nothing here, so the circle keeps whatever background the view
        // already had.
        if (taskBean.projectuuid.length() > 0) {
            if (taskBean.projectColorStr.equals("#FF5D4F")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color1);
                    }
                } else {
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color1);
                    }
                }
            } else if (taskBean.projectColorStr.equals("#FFB24F")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color2);
                    }
                } else {
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color2);
                    }
                }
            } else if (taskBean.projectColorStr.equals("#FF4FF7")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color5);
                    }
                } else {
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color5);
                    }
                }
            } else if (taskBean.projectColorStr.equals("#4F6FFF")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color4);
                    }
                } else {
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color4);
                    }
                }
            } else if (taskBean.projectColorStr.equals("#3EB700")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color6);
                    }
                } else {
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color6);
                    }
                }
            } else if (taskBean.projectColorStr.equals("#04B0E6")) {
                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color3);
                    }
                } else {
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        holder.judge_img.setBackgroundResource(R.mipmap.color3);
                    }
                }
            }
        } else {
            if (taskBean.isRepeat == 0) {
                if (taskBean.isCompleted == 0) {
                    holder.judge_img.setBackgroundResource(R.mipmap.fz1);
                }
            } else {
                if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                    holder.judge_img.setBackgroundResource(R.mipmap.fz1);
                }
            }
        }

        // This block runs last, so a done row overrides the date color and circle chosen above.
        // Done rows gray the icons, name and date and add the strike-through bit. Open rows clear
        // only that bit with AND NOT, which leaves the other paint flags intact.
        if (taskBean.isRepeat == 0) {
            if (taskBean.isCompleted == 1) {
                holder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                holder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);

                holder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));

                holder.judge_img.setBackgroundResource(R.mipmap.fz);
                holder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                // This adds the strike-through flag to the existing paint flags.
                holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else {
                holder.note_img.setBackgroundResource(R.mipmap.newnote);
                holder.tag_img.setBackgroundResource(R.mipmap.newtag);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey); //灰色提醒
                holder.task_name.setTextColor(mContext.getColor(R.color.black));
                holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

            }
        } else {
            // For repeating tasks, done means a completion record exists on the day of
            // nextShowTime. An open repeating row gets the normal reminder icon, unlike an open
            // non-repeating row.
            if (findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                holder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                holder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);

                holder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));

                holder.judge_img.setBackgroundResource(R.mipmap.fz);
                holder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else {
                holder.note_img.setBackgroundResource(R.mipmap.newnote);
                holder.tag_img.setBackgroundResource(R.mipmap.newtag);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder);
                holder.task_name.setTextColor(mContext.getColor(R.color.black));
                holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is not called for it.
        return mList == null ? 0 : mList.size();
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Called from onClick for both the row and the choose button; the receiver can tell which one
     * was tapped by the view's id.
     */
    public interface OnItemClick {
        void onItemClick(View view, int position);
    }

    /**
     * Called from the long-press listener with the holder's layout position at the time of the
     * press.
     */
    public interface OnItemLongClick {
        void OnItemLongClick(View view, int position);
    }
}
