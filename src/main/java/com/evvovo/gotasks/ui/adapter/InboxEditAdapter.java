/*
 * Binds task rows for a multi-select editing list, using one layout for every item. Each row shows
 * a shortened name, a date, reminder, note and tag icons, and completion styling taken from
 * isCompleted. Each row also shows a selection check image and background taken from the item's
 * selected flag, which this adapter only reads. Binding stores the position in the row's tag, and
 * onClick reads it back and forwards the click to OnItemClick.
 */
package com.evvovo.gotasks.ui.adapter;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.utils.UIUtils;

import java.util.Calendar;
import java.util.List;

public class InboxEditAdapter extends RecyclerView.Adapter<InboxEditAdapter.ViewHolder> implements View.OnClickListener {
    private Context mContext;         // 上下文
    private List<TaskBean> mList;
    private OnItemClick onItemClick;  // item点击回调
    /**
     * Supplies the 12/24-hour setting used for the time text.
     */
    private MyApplication myApplication = MyApplication.getInstance();
    private LinearLayout.LayoutParams layoutParams;
    private int Height;

    public InboxEditAdapter(Context context, List<TaskBean> taskBeans) {
        mContext = context;
        mList = taskBeans;
    }

    // 暴露自定义点击事件
    public OnItemClick getOnItemClick() {
        return onItemClick;
    }

    // 暴露自定义点击事件给调用者
    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Every click reaches the callback, whatever the view, with the position tag set in
     * onBindViewHolder; the switch has only a default branch.
     */
    @Override
    public void onClick(View view) {
        // 获取下标
        int position = (int) view.getTag();
        if (onItemClick != null) {
            switch (view.getId()) {
                default:
                    // 将事件抛给调用者
                    onItemClick.onItemClick(view, position);
                    break;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with mContext rather than the parent's context. The click listener is attached
        // once per holder, so the position has to come from the tag at click time.
        View v = LayoutInflater.from(mContext).inflate(R.layout.inbox_edit_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.itemView.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.e("InboxEditAdapter", "mList.size= " + mList.size());
        TaskBean item = mList.get(position);
        holder.itemView.setTag(position);

        // Names longer than 15 characters keep their first 14 plus "...", so a 20-character name
        // shows as 17 characters.
        String ss = item.taskName;
        if (ss.length() > 15) {
            ss = item.taskName.substring(0, 14) + "...";
        }
        holder.task_name.setText(ss);
        // The shown day and its color follow nextShowTime for repeating tasks. Visibility and time
        // of day still test chooseDatetime.
        CalendarDate c1 = UIUtils.timeStampToCD(item.chooseDatetime);
        if (item.isRepeat == 1) {
            c1 = UIUtils.timeStampToCD(item.nextShowTime);
        }
        String s2 = UIUtils.getMonthStr(c1.getMonth());
        CalendarDate cdd = new CalendarDate();
        int y = cdd.getYear();

        if (item.chooseDatetime > 0) {
            holder.date_show.setVisibility(View.VISIBLE);
            // The time part is formatted from chooseDatetime: with setting 0 it reads like 14:05,
            // otherwise in 12-hour form with AM/PM. The year is inserted only when it differs from
            // the year of a newly constructed CalendarDate.
            if (item.isChooseTime == 1) {
                String tt = "";
                if (myApplication.getIs12_24tf() == 0) { // 24 hour
                    tt = UIUtils.timeStampToString("" + item.chooseDatetime, "HH:mm");
                } else {
                    tt = UIUtils.timeStampToStringAM("" + item.chooseDatetime, "hh:mm a");
                }

                if (c1.getYear() != y) {
                    holder.date_show.setText(s2 + " " + c1.getDay() + ", " + c1.getYear() + ", " + tt);
                } else {
                    holder.date_show.setText(s2 + " " + c1.getDay() + ", " + tt);
                }
            } else {
                if (c1.getYear() != y) {
                    holder.date_show.setText(s2 + " " + c1.getDay() + ", " + c1.getYear());
                } else {
                    holder.date_show.setText(s2 + " " + c1.getDay());
                }
            }
            // The date turns juse only when the shown date is before the start of today, in
            // seconds.
            long t1 = UIUtils.getDayStart(Calendar.getInstance().getTimeInMillis() / 1000);// 今天的初始天
            if ((item.isRepeat == 1 ? item.nextShowTime : item.chooseDatetime) >= t1) {
                holder.date_show.setTextColor(mContext.getResources().getColor(R.color.qianhuise));
            } else {
                holder.date_show.setTextColor(mContext.getResources().getColor(R.color.juse));
            }
        } else {
            holder.date_show.setVisibility(View.GONE);
        }

        // The reminder_red set here is replaced below by the completion block, which chooses the
        // black or red reminder image. Visibility needs a non-empty string other than "None".
        if (item.reminderTimeStr.length() > 0) {
            holder.remind_img.setBackgroundResource(R.mipmap.reminder_red);
            if (!item.reminderTimeStr.equals("None")) {
                holder.remind_img.setVisibility(View.VISIBLE);
            } else {
                holder.remind_img.setVisibility(View.GONE);
            }
        } else {
            holder.remind_img.setVisibility(View.GONE);
        }

        // Selection drives both the check image and the row background, and both are set either
        // way on each bind because holders are recycled.
        if (item.selected) {
            holder.img.setBackgroundResource(R.mipmap.mul_selected);
            holder.itemView.setBackgroundResource(R.drawable.layout_yuanjiao_bg6);
        } else {
            holder.img.setBackgroundResource(R.mipmap.more_select);
            holder.itemView.setBackgroundResource(R.drawable.layout_yuanjiao_bg3);
        }

        // Completion comes only from isCompleted, even for repeating tasks. The done branch also
        // replaces the date colour set above with qianhuise and adds strike-through by OR-ing the
        // flag; the else branch clears it with AND NOT.
        if (item.isCompleted == 1) {
            holder.note_img.setBackgroundResource(R.mipmap.note_grey);
            holder.tag_img.setBackgroundResource(R.mipmap.tag_black);
            holder.remind_img.setBackgroundResource(R.mipmap.reminder_black);
            holder.date_show.setTextColor(mContext.getResources().getColor(R.color.qianhuise));

            holder.task_name.setTextColor(mContext.getResources().getColor(R.color.qianhui));
            holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.note_img.setBackgroundResource(R.mipmap.note);
            holder.tag_img.setBackgroundResource(R.mipmap.task_tag);
            holder.remind_img.setBackgroundResource(R.mipmap.reminder_red);

            holder.task_name.setTextColor(Color.BLACK);
            holder.task_name.setPaintFlags(holder.task_name.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // Visibility does not depend on the image chosen above: an empty note string or an empty
        // tag list hides the icon.
        if (item.taskNotes.length() > 0) {
            holder.note_img.setVisibility(View.VISIBLE);
        } else {
            holder.note_img.setVisibility(View.GONE);
        }

        if (item.tagAry.size() > 0) {
            holder.tag_img.setVisibility(View.VISIBLE);
        } else {
            holder.tag_img.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so no bind runs against a missing list.
        return (this.mList == null || this.mList.isEmpty()) ? 0 : this.mList.size();
    }

    /**
     * Static holder that caches the row's child views, found once when it is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView date_show, task_name;
        private ImageView img;
        private ImageView tag_img;
        private ImageView note_img;
        private ImageView remind_img;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            date_show = itemView.findViewById(R.id.date_xiangqing2);
            task_name = itemView.findViewById(R.id.inbox_edit_name);
            img = itemView.findViewById(R.id.inbox_edit_img);
            tag_img = itemView.findViewById(R.id.inedit_tag_img);
            note_img = itemView.findViewById(R.id.inedit_note_img);
            remind_img = itemView.findViewById(R.id.inedit_remind_img);
        }
    }

    // 点击回调接口
    public interface OnItemClick {
        void onItemClick(View view, int position);    // 点击事件的回调接口
    }
}
