/*
 * Shows a list of tasks as RecyclerView rows, with any row-level listeners supplied by the caller.
 * Each row shows a shortened task name and a date label, adding the year when it differs from the
 * current one and a time when one was chosen. It also shows icons for repeat, reminder, tags and
 * notes, and a check circle tinted by project color. A task counts as done if it is a
 * non-repeating task with isCompleted set to 1, or a repeating task with a non-deleted completion
 * on the day of nextShowTime. Done rows are greyed and struck through. Row and check-button taps
 * reach the adapter's onClick, which reads the position stored as the view tag during binding;
 * long presses use the holder's layout position instead.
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
 * The adapter itself is the click listener for every row and check button, so it cannot tell rows
 * apart by listener and relies on each view's tag for the position.
 */
public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * Read during binding for the 12/24-hour setting that picks the time pattern.
     */
    private MyApplication myApplication = MyApplication.getInstance();
    private Context mContext;
    private List<TaskBean> mList;

    private int Height;
    private LinearLayout.LayoutParams layoutParams;

    /**
     * Both listeners start as null; taps and long presses are ignored until the caller sets them.
     */
    private TagListAdapter.OnItemClick onItemClick = null;
    private TagListAdapter.OnItemLongClick onItemLongClick = null;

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
     * Looks up every child view once at creation, so binding only sets values on cached
     * references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView date_show;
        private LinearLayout judge_btn;
        private TextView task_name;
        private ImageView judge_img;
        private ImageView tag_img;
        private ImageView note_img;
        private ImageView remind_img;
        private ImageView repeat_img;

        public ViewHolder(View view) {
            super(view);
            date_show = view.findViewById(R.id.date_xiangqing);
            task_name = view.findViewById(R.id.list_task_name2);
            judge_btn = view.findViewById(R.id.task_choose_btn2);
            judge_img = view.findViewById(R.id.task_choose_btn_img2);
            tag_img = view.findViewById(R.id.inboxl_tag_img2);
            note_img = view.findViewById(R.id.inboxl_note_img2);
            remind_img = view.findViewById(R.id.inboxl_remind_img2);
            repeat_img=view.findViewById(R.id.repeatimg_img);

        }
    }

    /**
     * Returns true at the first non-deleted completion whose day matches the day of date,
     * comparing both through UIUtils.getDayEnd. For example, a completion at 09:00 and a date at
     * 18:00 on the same day both reduce to that day's end, so they match. An empty list yields
     * false, and the list must not be null.
     */
    private boolean findCom(List<CompletedBean> list, long date) {
        long dayEnd;
        long lDate;

        dayEnd = UIUtils.getDayEnd(date);

        lDate = 0L;
        boolean isFind = false;
        for (int i = 0; i < list.size(); i++) {
            lDate = UIUtils.getDayEnd(list.get(i).completeTimeStamp);

            // Completions whose isDelete is not 0 are skipped, so removing a completion does not
            // require removing it from the list.
            if (dayEnd == lDate && list.get(i).isDelete == 0) {
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    public TagListAdapter(Context context, List<TaskBean> list) {
        this.mContext = context;
        this.mList = list;
    }


    @Override
    public void onClick(View view) {
        // The cast needs an Integer tag, which onBindViewHolder sets on both the row and the check
        // button before any tap can arrive.
        int position = (int) view.getTag();
        if (onItemClick != null) {
            // Both branches make the same call, so the check button and the row body reach the
            // caller alike, and it must compare view ids to tell them apart.
            switch (view.getId()) {

                case R.id.task_choose_btn:
                    onItemClick.onItemClick(view, position);
                    break;
                default:
                    onItemClick.onItemClick(view, position);
                    break;

            }
        }
    }

    @NonNull
    @Override
    public TagListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.today_list_item, parent, false);
        final ViewHolder mHolder = new ViewHolder(view);

        mHolder.itemView.setOnClickListener(this);
        mHolder.judge_btn.setOnClickListener(this);

        // Long presses use getLayoutPosition rather than the tag, so they report the position as
        // currently laid out.
        mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClick != null) {
                    onItemLongClick.OnItemLongClick(v, mHolder.getLayoutPosition());
                }
                // Returning true consumes the long press even with no listener, so a normal click
                // does not also fire after it.
                return true;
            }
        });

        return mHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TagListAdapter.ViewHolder holder, int position) {

        Log.e("ProAdapter", "mList.size= " + mList.size());

        TaskBean item = mList.get(position);
        // The tags are rewritten on every bind because recycled holders would otherwise report the
        // position of the row they showed before.
        holder.itemView.setTag(position);
        holder.judge_btn.setTag(position);

        //show task name
        String names = item.taskName;
        // Names longer than 15 characters are cut to 14 plus "...": a 20-character name shows 17
        // characters, while a 15-character name is shown whole.
        if (names.length() > 15) {
            names = item.taskName.substring(0, 14) + "...";
        }
        holder.task_name.setText(names);

        //show repeat img
        if (item.isRepeat == 1) {
            holder.repeat_img.setVisibility(View.VISIBLE);
        } else {
            holder.repeat_img.setVisibility(View.GONE);
        }


        //设置日期（xx月xx号）
        CalendarDate calendarDate;
        // A repeating task's label shows its next occurrence rather than its original chosen date.
        calendarDate = UIUtils.timeStampToCD(item.chooseDatetime);
        if (item.isRepeat == 1) {
            calendarDate = UIUtils.timeStampToCD(item.nextShowTime);
        }

        int month = calendarDate.getMonth();
        String monthStr = UIUtils.getMonthStr(month);

        // Calendar gives milliseconds; dividing by 1000 puts now in the same seconds unit as the
        // task timestamps.
        long nowTimeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
        // Despite its name, dayEnd holds the start of today from UIUtils.getDayStart, so anything
        // due today or later counts as upcoming.
        long dayEnd = UIUtils.getDayStart(nowTimeStamp);

        int nowYear = new CalendarDate().getYear();


        long dateTimeStamp = item.chooseDatetime;
        if (item.isRepeat == 1) {
            dateTimeStamp = item.nextShowTime;
        }

        // A timestamp of zero or less means no date, and the label is hidden.
        if (dateTimeStamp > 0) {

            holder.date_show.setVisibility(View.VISIBLE);

            if (item.isChooseTime == 1) {

                String timeStr;

                // A setting of 0 gives a 24-hour "HH:mm" time, and any other value gives a 12-hour
                // time with AM/PM. The time always comes from chooseDatetime, even when the date
                // comes from nextShowTime.
                if (myApplication.getIs12_24tf() == 0) {
                    timeStr = UIUtils.timeStampToString(item.chooseDatetime + "", "HH:mm");
                } else {
                    timeStr = UIUtils.timeStampToStringAM(item.chooseDatetime + "", "hh:mm a");
                }

                // The year is added only when it differs from the current year, giving, for
                // example, month, day, year and time rather than just month, day and time.
                if (calendarDate.getYear() != nowYear) {
                    holder.date_show.setText(monthStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear() + ", "
                            + timeStr);
                } else {
                    holder.date_show.setText(monthStr + " " + calendarDate.getDay() + ", "
                            + timeStr);
                }
            } else {
                if (calendarDate.getYear() != nowYear) {
                    holder.date_show.setText(monthStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear());
                } else {
                    holder.date_show.setText(monthStr + " " + calendarDate.getDay());
                }
            }

            // Dates at or after the start of today get R.color.qianhuise and earlier ones get
            // R.color.juse. Non-repeating tasks test chooseDatetime and repeating ones test
            // nextShowTime.
            if (item.isRepeat == 0) {
                if (item.chooseDatetime >= dayEnd) {
                    holder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                } else {
                    holder.date_show.setTextColor(getContext().getResources().getColor(R.color.juse));
                }
            } else {
                if (item.nextShowTime >= dayEnd) {
                    holder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                } else {
                    holder.date_show.setTextColor(getContext().getResources().getColor(R.color.juse));
                }
            }
        } else {
            holder.date_show.setVisibility(View.GONE);
        }

        //show remind img
        if (item.reminderTimeStr.length() > 0) {
            // The reminder icon shows only for a non-empty reminder string other than the literal
            // "None".
            if (!item.reminderTimeStr.equals("None")) {

                holder.remind_img.setVisibility(View.VISIBLE);
            } else {
                holder.remind_img.setVisibility(View.GONE);
            }
        } else {
            holder.remind_img.setVisibility(View.GONE);
        }


        //show tag img
        if (item.tagAry.size() > 0) {
            holder.tag_img.setVisibility(View.VISIBLE);
        } else {
            holder.tag_img.setVisibility(View.GONE);
        }

        //show notes
        if (item.taskNotes.length() == 0) {
            holder.note_img.setVisibility(View.GONE);
        } else {
            holder.note_img.setVisibility(View.VISIBLE);
        }

        Log.e("bughhh", "item.name= " + item.taskName + " id " + item.tasksId);
        Log.e("bughhh", "itemsize= " + mList.size());


        //--------------------------------------------------------设置项目颜色 开始↓-------------------------------------------------------------

        if (item.projectuuid.length() > 0) {

            // Each of six project color strings maps to its own check-circle image, applied only
            // while the task is open. A string matching none of them sets nothing in this block,
            // and done tasks get R.mipmap.fz further down.
            if (item.projectColorStr.equals("#FF5D4F")) {

                if (item.isRepeat == 0) {
                    if (item.isCompleted == 0) {
                        //        非重复任务，没有完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color1);

                    }
                } else {
                    // For repeating tasks, open means no live completion on the day of
                    // nextShowTime, tested with findCom.
                    if (!findCom(item.comBeanList, item.nextShowTime)) {
                        //        重复任务，当天没完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color1);

                    }
                }

            } else if (item.projectColorStr.equals("#FFB24F")) {

                if (item.isRepeat == 0) {
                    if (item.isCompleted == 0) {
                        //        非重复任务，没有完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color2);

                    }
                } else {
                    if (!findCom(item.comBeanList, item.nextShowTime)) {
                        //        重复任务，当天没完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color2);

                    }
                }

            } else if (item.projectColorStr.equals("#FF4FF7")) {

                if (item.isRepeat == 0) {
                    if (item.isCompleted == 0) {
                        //        非重复任务，没有完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color5);

                    }
                } else {
                    if (!findCom(item.comBeanList, item.nextShowTime)) {
                        //        重复任务，当天没完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color5);

                    }
                }

            } else if (item.projectColorStr.equals("#4F6FFF")) {

                if (item.isRepeat == 0) {
                    if (item.isCompleted == 0) {
                        //        非重复任务，没有完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color4);

                    }
                } else {
                    if (!findCom(item.comBeanList, item.nextShowTime)) {
                        //        重复任务，当天没完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color4);

                    }
                }

            } else if (item.projectColorStr.equals("#3EB700")) {

                if (item.isRepeat == 0) {
                    if (item.isCompleted == 0) {
                        //        非重复任务，没有完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color6);

                    }
                } else {
                    if (!findCom(item.comBeanList, item.nextShowTime)) {
                        //        重复任务，当天没完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color6);

                    }
                }

            } else if (item.projectColorStr.equals("#04B0E6")) {

                if (item.isRepeat == 0) {
                    if (item.isCompleted == 0) {
                        //        非重复任务，没有完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color3);

                    }
                } else {
                    if (!findCom(item.comBeanList, item.nextShowTime)) {
                        //        重复任务，当天没完成

                        holder.judge_img.setBackgroundResource(R.mipmap.color3);

                    }
                }

            }

        } else {

            // Tasks with no project uuid use the plain R.mipmap.fz1 circle while open.
            if (item.isRepeat == 0) {
                if (item.isCompleted == 0) {
                    //        非重复任务，没有完成

                    holder.judge_img.setBackgroundResource(R.mipmap.fz1);

                }
            } else {
                if (!findCom(item.comBeanList, item.nextShowTime)) {
                    //        重复任务，当天没完成

                    holder.judge_img.setBackgroundResource(R.mipmap.fz1);

                }
            }

        }


        //--------------------------------------------------------设置项目颜色 结束↑-------------------------------------------------------------

        if (item.isRepeat == 0) {
            //        非重复任务
            if (item.isCompleted == 1) {
                //            非重复任务已完成
                holder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                holder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);
                // Done styling runs after the date color logic so it overrides it: a done task's
                // date stays light grey even when its date has passed. Moving this block earlier
                // would let the overdue color win.
                holder.date_show.setTextColor(getContext().getResources().
                        getColor(R.color.qianhuise));
                // R.mipmap.fz replaces any project color circle set above, marking the task done.
                holder.judge_img.setBackgroundResource(R.mipmap.fz);

                holder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                // This adds strike-through and keeps the other paint flags. The open-task branch
                // clears just that bit when the row is reused.
                holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //删除线

            } else {

                // The open branch sets every icon back explicitly because a recycled holder may
                // still carry the grey icons of a done row.
                holder.note_img.setBackgroundResource(R.mipmap.newnote);
                holder.tag_img.setBackgroundResource(R.mipmap.newtag);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder);

                // Resetting the color and clearing only the strike-through bit undoes the done
                // styling left on a reused holder.
                holder.task_name.setTextColor(mContext.getColor(R.color.black));
                holder.task_name.setPaintFlags
                        (~Paint.STRIKE_THRU_TEXT_FLAG & holder.task_name.getPaintFlags());

            }
        } else {
            //            重复任务

            if (findCom(item.comBeanList, item.nextShowTime)) {
                //            重复任务已完成
                holder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                // A repeating task is styled as done per occurrence: only a completion on the day
                // of nextShowTime counts, so earlier completions leave the row open.
                holder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);
                holder.date_show.setTextColor(getContext().getResources().
                        getColor(R.color.qianhuise));
                holder.judge_img.setBackgroundResource(R.mipmap.fz);

                holder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //strike-through
            } else {

                // As with non-repeating tasks, every icon and text style is reset so a recycled
                // done row does not leak its grey look.
                holder.note_img.setBackgroundResource(R.mipmap.newnote);
                holder.tag_img.setBackgroundResource(R.mipmap.newtag);
                holder.remind_img.setBackgroundResource(R.mipmap.newreminder);

                holder.task_name.setTextColor(mContext.getColor(R.color.black));
                holder.task_name.setPaintFlags
                        (~Paint.STRIKE_THRU_TEXT_FLAG & holder.task_name.getPaintFlags());
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, though onBindViewHolder itself reads mList without a null
        // check.
        return mList == null ? 0 : mList.size();
    }
    private Context getContext() {
        return mContext;
    }

    /**
     * Gets the tapped view and the position read from its tag.
     */
    public interface OnItemClick {
        void onItemClick(View view, int position);
    }

    /**
     * Gets the row view and its layout position at the time of the long press.
     */
    public interface OnItemLongClick {
        void OnItemLongClick(View view, int position);
    }
}
