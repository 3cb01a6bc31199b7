/*
 * Binds a mixed list of task rows and collapsible title rows for a calendar view, picking each
 * row's layout from the TaskBean's own item type. A task row shows a shortened name, a formatted
 * date, and repeat, reminder, tag and note icons, all greyed and struck through once the task
 * counts as done. A one-off task counts as done from its isCompleted flag. A repeating task counts
 * as done when findCom finds a completion record on the day of nextShowTime. Binding writes each
 * row's position into its view tags, which onClick reads back before passing the click to
 * OnItemClick; long presses go to OnItemLongClick.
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

public class CalendarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Backing list shared with the caller; item count, view types and bound data all read it by
     * position, so changes to it must be followed by the usual RecyclerView notify calls.
     */
    private List<TaskBean> mList;
    private Context mContext;         // 上下文
    private OnItemClick onItemClick;  // item点击回调
    private OnItemLongClick onItemLongClick;
    /**
     * Source of the 12/24-hour setting read when formatting a task's time of day.
     */
    private MyApplication myApplication = MyApplication.getInstance();
    private LinearLayout.LayoutParams layoutParams;
    private int Height;

    // 将数据保存在本地
    public CalendarListAdapter(Context context, List<TaskBean> list) {
        this.mList = list;
        this.mContext = context;
    }

    // 暴露自定义点击事件
    public OnItemClick getOnItemClick() {
        return onItemClick;
    }

    // 暴露自定义点击事件给调用者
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
     * Serves as the one click listener for task rows, their judge_btn and title rows, relying on
     * onBindViewHolder having stored the position as an Integer tag. Both switch branches forward
     * the same call, so the callback tells the check button from the row by view.getId().
     */
    @Override
    public void onClick(View view) {
        // 获取下标
        int position = (int) view.getTag();
        if (onItemClick != null) {
            switch (view.getId()) {
                case R.id.task_choose_btn2:
                    // 将事件抛给调用者
                    onItemClick.onItemClick(view, position);
                    break;
                default:
                    // 将事件抛给调用者
                    onItemClick.onItemClick(view, position);
                    break;
            }
        }
    }

    /**
     * Inflates today_list_item for TaskBean.type_nomal and calist_title for TaskBean.type_title,
     * the values getItemViewType passes through from the items. Listeners are attached once per
     * holder, not per bind, so they look up the position when the event happens: clicks through
     * the tag, long clicks through getLayoutPosition().
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TaskBean.type_nomal) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.today_list_item, parent, false); // 加载视图
            final NormalRVHolder normalRVHolder = new NormalRVHolder(view);  // 获取ViewHolder
            normalRVHolder.itemView.setOnClickListener(this);      // View的点击事件
            normalRVHolder.judge_btn.setOnClickListener(this); // LinearLayout的点击事件

            // Returning true consumes the long press, so the row's click listener does not also
            // run when the finger lifts.
            normalRVHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClick != null) {
                        onItemLongClick.OnItemLongClick(v, normalRVHolder.getLayoutPosition());
                    }

                    return true;
                }
            });
            viewHolder = normalRVHolder;
        } else if (viewType == TaskBean.type_title) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calist_title, parent, false);    // 加载视图
            TitleyHolder titleyHolder = new TitleyHolder(view);
            titleyHolder.itemView.setOnClickListener(this);
            viewHolder = titleyHolder;
        }

        return viewHolder;
    }


    /**
     * Reports whether any completion record falls on the same calendar day as at and has isDelete
     * == 0. Days are compared by mapping both timestamps to their day-end value, so times of 09:00
     * and 21:00 on one day give equal t1 and t2. An empty list gives false, and the loop stops at
     * the first match.
     */
    private boolean findCom(List<CompletedBean> comBeanList, long at) {

        long t1 = UIUtils.getDayEnd(at); // 当前任务所在天的结束时间
        boolean isC = false;
        for (int i = 0; i < comBeanList.size(); i++) {
            long t2 = UIUtils.getDayEnd(comBeanList.get(i).completeTimeStamp);  // 完成记录所在天的结束时间
            if (t1 == t2) {
                if (comBeanList.get(i).isDelete == 0) {
                    isC = true;
                    break;
                }
            }
        }

        return isC;
    }


    /**
     * Binds by holder class rather than view type. Each task-row property is set both ways on
     * every bind because holders are recycled. The steps run in a fixed order: date colour first,
     * then the project-coloured check image, then the done-state block, which can override both.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalRVHolder) {
            NormalRVHolder normalRVHolder = (NormalRVHolder) holder;
            Log.e("calendarListAdapter", "mList.size= " + mList.size());
            TaskBean item = mList.get(position);
            // Both tagged views carry the same position, so onClick reports the right row
            // whichever of them was tapped.
            normalRVHolder.itemView.setTag(position);
            normalRVHolder.judge_btn.setTag(position);

            if (item.isRepeat == 1) {
                normalRVHolder.repeat_img.setVisibility(View.VISIBLE);
            } else {
                normalRVHolder.repeat_img.setVisibility(View.GONE);
            }

            // Names longer than 15 characters are cut to their first 13 plus "...", so a
            // 20-character name shows as 16 characters.
            String ss = item.taskName;
            if (ss.length() > 15) {
                ss = item.taskName.substring(0, 13) + "...";
            }
            normalRVHolder.task_name.setText(ss); // 标题设置
            // A repeating task shows the day of its next occurrence, nextShowTime, instead of
            // chooseDatetime.
            CalendarDate c1 = UIUtils.timeStampToCD(item.chooseDatetime);

            if (item.isRepeat == 1) {
                c1 = UIUtils.timeStampToCD(item.nextShowTime);
            }
            Log.e("CalendarAc", "item.nextShowTime= " + item.nextShowTime);
            Log.e("CalendarAc", "item.chooseDatetime= " + item.chooseDatetime);
            String s2 = UIUtils.getMonthStr(c1.getMonth());
            // The year is added to the date text only when the shown date's year differs from the
            // year of this newly constructed CalendarDate.
            CalendarDate cdd = new CalendarDate();
            int y = cdd.getYear();
            // Picks the same timestamp c1 came from, so the visibility test matches the date being
            // displayed.
            long logic_time = 0;
            if (item.isRepeat == 1) {
                logic_time = item.nextShowTime;
            } else {
                logic_time = item.chooseDatetime;
            }

            if (logic_time > 0) { // 设置了日期时才显示日期
                normalRVHolder.date_show.setVisibility(View.VISIBLE);
                // The time of day is always formatted from chooseDatetime, even for repeating
                // tasks. With setting 0 it reads like 14:05, otherwise in 12-hour form with an
                // AM/PM marker. The text is the month, the day, the year only when it differs,
                // then the time.
                if (item.isChooseTime == 1) {
                    String tt = "";
                    if (myApplication.getIs12_24tf() == 0) { // 24 hour
                        tt = UIUtils.timeStampToString("" + item.chooseDatetime, "HH:mm");
                    } else {
                        tt = UIUtils.timeStampToStringAM("" + item.chooseDatetime, "hh:mm a");
                    }

                    if (c1.getYear() != y) {
                        normalRVHolder.date_show.setText(s2 + " " + c1.getDay() + ", " + c1.getYear() + ", " + tt);
                    } else {
                        normalRVHolder.date_show.setText(s2 + " " + c1.getDay() + ", " + tt);
                    }
                } else {
                    if (c1.getYear() != y) {
                        normalRVHolder.date_show.setText(s2 + " " + c1.getDay() + ", " + c1.getYear());
                    } else {
                        normalRVHolder.date_show.setText(s2 + " " + c1.getDay());
                    }
                }
                // Today's bounds are in seconds, since the millisecond clock is divided by 1000 to
                // match the task timestamps.
                long t1 = UIUtils.getDayStart(Calendar.getInstance().getTimeInMillis() / 1000);// 今天的初始天
                long t11 = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000); // 当天的结束天
                // A one-off task turns juse only when its date is before today's start. A
                // repeating task turns juse whenever nextShowTime is before today's end, so an
                // occurrence due later today is juse as well.
                if (item.isRepeat == 0) {
                    if (item.chooseDatetime >= t1) {
                        normalRVHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                    } else {
                        normalRVHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.juse));
                    }
                } else {
                    if (item.nextShowTime >= t11) {
                        normalRVHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                    } else {
                        normalRVHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.juse));
                    }
                }

            } else {
                normalRVHolder.date_show.setVisibility(View.GONE);
            }

            // The reminder icon shows only for a non-empty string other than "None".
            if (item.reminderTimeStr.length() > 0) {
                if (!item.reminderTimeStr.equals("None")) {
                    normalRVHolder.remind_img.setVisibility(View.VISIBLE);
                } else {
                    normalRVHolder.remind_img.setVisibility(View.GONE);
                }
            } else {
                normalRVHolder.remind_img.setVisibility(View.GONE);
            }

            if (item.tagAry.size() > 0) {
                normalRVHolder.tag_img.setVisibility(View.VISIBLE);
            } else {
                normalRVHolder.tag_img.setVisibility(View.GONE);
            }

            if (item.taskNotes.length() == 0) {
                normalRVHolder.note_img.setVisibility(View.GONE);
            } else {
                normalRVHolder.note_img.setVisibility(View.VISIBLE);
            }


            // A task with a project gets a check image chosen by its exact colour string: #FF5D4F
            // color1, #FFB24F color2, #04B0E6 color3, #4F6FFF color4, #FF4FF7 color5, #3EB700
            // color6. A task without a project gets fz1. The image is set only while the task is
            // not done, and a string outside these six leaves judge_img unchanged.
            if (item.projectuuid.length() > 0) {
                if (item.projectColorStr.equals("#FF5D4F")) {
                    if (item.isRepeat == 0) {
                        if (item.isCompleted == 0) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color1);
                        }
                    } else {
                        // Repeating tasks are judged done for the day of nextShowTime, not by
                        // isCompleted.
                        if (!findCom(item.comBeanList, item.nextShowTime)) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color1);
                        }
                    }
                } else if (item.projectColorStr.equals("#FFB24F")) {
                    if (item.isRepeat == 0) {
                        if (item.isCompleted == 0) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color2);
                        }
                    } else {
                        if (!findCom(item.comBeanList, item.nextShowTime)) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color2);
                        }
                    }
                } else if (item.projectColorStr.equals("#FF4FF7")) {
                    if (item.isRepeat == 0) {
                        if (item.isCompleted == 0) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color5);
                        }
                    } else {
                        if (!findCom(item.comBeanList, item.nextShowTime)) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color5);
                        }
                    }
                } else if (item.projectColorStr.equals("#4F6FFF")) {
                    if (item.isRepeat == 0) {
                        if (item.isCompleted == 0) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color4);
                        }
                    } else {
                        if (!findCom(item.comBeanList, item.nextShowTime)) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color4);
                        }
                    }
                } else if (item.projectColorStr.equals("#3EB700")) {
                    if (item.isRepeat == 0) {
                        if (item.isCompleted == 0) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color6);
                        }
                    } else {
                        if (!findCom(item.comBeanList, item.nextShowTime)) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color6);
                        }
                    }
                } else if (item.projectColorStr.equals("#04B0E6")) {
                    if (item.isRepeat == 0) {
                        if (item.isCompleted == 0) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color3);
                        }
                    } else {
                        if (!findCom(item.comBeanList, item.nextShowTime)) {
                            normalRVHolder.judge_img.setBackgroundResource(R.mipmap.color3);
                        }
                    }
                }
            } else {
                if (item.isRepeat == 0) {
                    if (item.isCompleted == 0) {
                        normalRVHolder.judge_img.setBackgroundResource(R.mipmap.fz1);
                    }
                } else {
                    if (!findCom(item.comBeanList, item.nextShowTime)) {
                        normalRVHolder.judge_img.setBackgroundResource(R.mipmap.fz1);
                    }
                }
            }


            // Runs after the colour blocks, so a done task's qianhuise date and fz check image
            // replace whatever those blocks set. The not-done branch leaves both as they were.
            if (item.isRepeat == 0) {
                if (item.isCompleted == 1) {
                    // 设置为灰色图片
                    normalRVHolder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                    normalRVHolder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                    normalRVHolder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);
                    normalRVHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                    normalRVHolder.judge_img.setBackgroundResource(R.mipmap.fz);
                    normalRVHolder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                    // OR-ing adds strike-through to the existing paint flags. The else branch
                    // clears it with AND NOT, which matters because a recycled holder may still
                    // carry it.
                    normalRVHolder.task_name.setPaintFlags(normalRVHolder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // 设置无色图片
                    normalRVHolder.note_img.setBackgroundResource(R.mipmap.newnote);
                    normalRVHolder.tag_img.setBackgroundResource(R.mipmap.newtag);
                    normalRVHolder.remind_img.setBackgroundResource(R.mipmap.newreminder);
                    normalRVHolder.task_name.setTextColor(mContext.getColor(R.color.black));
                    normalRVHolder.task_name.setPaintFlags(normalRVHolder.task_name.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                }
            } else {
                // Same done/not-done styling as the one-off case, with done taken from a
                // completion record on the day of nextShowTime.
                if (findCom(item.comBeanList, item.nextShowTime)) {
                    normalRVHolder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                    normalRVHolder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                    normalRVHolder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);
                    normalRVHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                    normalRVHolder.judge_img.setBackgroundResource(R.mipmap.fz);
                    normalRVHolder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                    normalRVHolder.task_name.setPaintFlags(normalRVHolder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    normalRVHolder.note_img.setBackgroundResource(R.mipmap.newnote);
                    normalRVHolder.tag_img.setBackgroundResource(R.mipmap.newtag);
                    normalRVHolder.remind_img.setBackgroundResource(R.mipmap.newreminder);
                    normalRVHolder.task_name.setTextColor(mContext.getColor(R.color.black));
                    normalRVHolder.task_name.setPaintFlags(normalRVHolder.task_name.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                }

            }

        }

        // Title rows show calendar_down when the item's down flag is set and calendar_up
        // otherwise. The position tag lets onClick report which title was tapped.
        if (holder instanceof CalendarListAdapter.TitleyHolder) {
            TitleyHolder titleyHolder = (TitleyHolder) holder;
            TaskBean item = mList.get(position);
            titleyHolder.itemView.setTag(position);
            if (item.down == true) {
                titleyHolder.caledar_jiantou.setBackgroundResource(R.mipmap.calendar_down);
            } else {
                titleyHolder.caledar_jiantou.setBackgroundResource(R.mipmap.calendar_up);
            }
        }
    }

    /**
     * Wraps only its item view and looks up no child views.
     */
    public class HolidayHolder extends RecyclerView.ViewHolder {

        public HolidayHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Passes the item's own type through; onCreateViewHolder compares it with TaskBean.type_nomal
     * and TaskBean.type_title.
     */
    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getItemType();
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Holds the arrow image of a title row, found once when the holder is created.
     */
    public class TitleyHolder extends RecyclerView.ViewHolder {
        private ImageView caledar_jiantou;

        public TitleyHolder(@NonNull View itemView) {
            super(itemView);
            caledar_jiantou = itemView.findViewById(R.id.caledar_jiantou);
        }
    }

    /**
     * Wraps only its item view and looks up no child views.
     */
    public class EventHolder extends RecyclerView.ViewHolder {

        public EventHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches a task row's child views, looked up once when the holder is created so that binding
     * does no lookups.
     */
    public class NormalRVHolder extends RecyclerView.ViewHolder {
        private TextView date_show, task_name;
        private ImageView judge_img;
        private LinearLayout judge_btn;
        private ImageView tag_img;
        private ImageView note_img;
        private ImageView remind_img;
        private ImageView repeat_img;

        public NormalRVHolder(View itemView) {
            super(itemView);
            date_show = itemView.findViewById(R.id.date_xiangqing);
            task_name = itemView.findViewById(R.id.list_task_name2);
            judge_btn = itemView.findViewById(R.id.task_choose_btn2);  // 选择按钮
            judge_img = itemView.findViewById(R.id.task_choose_btn_img2);
            tag_img = itemView.findViewById(R.id.inboxl_tag_img2);
            note_img = itemView.findViewById(R.id.inboxl_note_img2);
            remind_img = itemView.findViewById(R.id.inboxl_remind_img2);
            repeat_img = itemView.findViewById(R.id.repeatimg_img);
        }
    }


    // 点击回调接口
    public interface OnItemClick {
        void onItemClick(View view, int position);    // 点击事件的回调接口
    }

    /**
     * Called only for task rows, with the holder's layout position at the time of the press.
     */
    public interface OnItemLongClick {
        void OnItemLongClick(View view, int position);  // 长按事件的回调接口
    }
}
