/*
 * Adapter that shows a list of TaskBean rows in a RecyclerView, each row inflated from
 * today_list_item. onCreateViewHolder hooks every row and its judge_btn to this adapter's single
 * onClick, and hooks long presses to a per-holder listener; onBindViewHolder writes the row
 * position into the view tags that onClick later reads back. Binding picks the shown date
 * (chooseDatetime, or nextShowTime for repeating tasks) and decides whether the task counts as
 * done (isCompleted, or findCom over its completion records). It then sets icon visibility, the
 * check image and the greyed or normal styling. The click callbacks are held in fields set through
 * the setters and may be null.
 */
package com.evvovo.gotasks.ui.adapter;

import android.annotation.SuppressLint;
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

public class ProListAdapter extends RecyclerView.Adapter<ProListAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * The caller's list is stored by reference and never copied, so the caller's later changes to
     * it show up on the next bind.
     */
    private List<TaskBean> mList;
    private Context mContext;
    private com.evvovo.gotasks.ui.adapter.ProListAdapter.OnItemClick onItemClick;
    private com.evvovo.gotasks.ui.adapter.ProListAdapter.OnItemLongClick onItemLongClick;

    private int Height;

    /**
     * Read during binding only, for the 12/24-hour setting that picks the time format.
     */
    private MyApplication myApplication = MyApplication.getInstance();

    private LinearLayout.LayoutParams layoutParams;

    public com.evvovo.gotasks.ui.adapter.ProListAdapter.OnItemClick getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(com.evvovo.gotasks.ui.adapter.ProListAdapter.OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public com.evvovo.gotasks.ui.adapter.ProListAdapter.OnItemLongClick getOnItemLongClick() {
        return onItemLongClick;
    }

    public void setOnItemLongClick(com.evvovo.gotasks.ui.adapter.ProListAdapter.OnItemLongClick onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the Integer position stored in onBindViewHolder, which is unboxed here; a
        // view clicked before any bind would have no tag to read.
        int position = (int) view.getTag();
        // With no callback set the click is dropped; both switch branches forward the same view
        // and position, so the row and judge_btn reach the callback alike, told apart only by the
        // view passed.
        if (onItemClick != null) {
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


    /**
     * The context is used both to inflate rows and to look up colors during binding.
     */
    public ProListAdapter(Context context, List<TaskBean> list) {
        this.mContext = context;
        this.mList = list;

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.today_list_item, viewGroup, false);
        ViewHolder mHolder = new ViewHolder(view);
        //注册点击事件
        mHolder.itemView.setOnClickListener(this);
        mHolder.judge_btn.setOnClickListener(this);
        // Unlike clicks, long presses read the holder's layout position at press time, so no tag
        // is needed. Returning true consumes the press even when no callback is set, so the plain
        // click listener does not also fire after a long press.
        mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemLongClick != null) {
                    onItemLongClick.OnItemLongClick(view, mHolder.getLayoutPosition());
                }
                return true;
            }
        });
        return mHolder;
    }

    /**
     * Returns true when any non-deleted completion record falls on the same calendar day as time.
     * It compares UIUtils.getDayEnd of both values, so a task shown at 09:00 and completed at
     * 21:00 on the same day match. Records with isDelete other than 0 are skipped, and an empty
     * list gives false.
     */
    private boolean findCom(List<CompletedBean> list, long time) {
        long currentTime = UIUtils.getDayEnd(time);
        boolean temp = false;

        for (int i = 0; i < list.size(); i++) {
            if (currentTime == UIUtils.getDayEnd(list.get(i).completeTimeStamp) && list.get(i).isDelete == 0) {
                temp = true;
                break;
            }
        }

        return temp;

    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        // Logs the list size at error level on every bind.
        Log.e("ProAdapter", "mList.size= " + mList.size());
        TaskBean taskBean = mList.get(i);

        // Both tags are rewritten on every bind because a recycled holder can move to a new
        // position; onClick depends on them being current.
        viewHolder.itemView.setTag(i);
        viewHolder.judge_btn.setTag(i);


        //repeat
        if (taskBean.isRepeat == 1) {
            viewHolder.repeat_img.setVisibility(View.VISIBLE);
        } else {
            viewHolder.repeat_img.setVisibility(View.GONE);
        }

        String temp = "";
        //task title
        if (taskBean.taskName.length() > 15) {
            temp = taskBean.taskName.substring(0, 14) + "...";
        } else {
            temp = taskBean.taskName;
        }
        viewHolder.task_name.setText(temp);

        //date
        CalendarDate calendarDate = UIUtils.timeStampToCD(taskBean.chooseDatetime);

        // Repeating tasks show their next occurrence rather than the originally chosen date; the
        // same choice drives the visibility check through ctemp below.
        if (taskBean.isRepeat == 1) {
            calendarDate = UIUtils.timeStampToCD(taskBean.nextShowTime);
        }

        String month = UIUtils.getMonthStr(calendarDate.getMonth());
        int currentYear = new CalendarDate().getYear();

        long ctemp = taskBean.chooseDatetime;

        if (taskBean.isRepeat == 1) {
            ctemp = taskBean.nextShowTime;
        }

        // A value of zero or less means no date was chosen, so the date text is hidden and its
        // color is left as set.
        if (ctemp > 0) {
            viewHolder.date_show.setVisibility(View.VISIBLE);
            if (taskBean.isChooseTime == 1) {
                String timeStr = "";
                // A setting of 0 gives 24-hour "HH:mm"; any other value gives "hh:mm a" with an
                // AM/PM marker.
                if (myApplication.getIs12_24tf() == 0) {
                    timeStr = UIUtils.timeStampToString(taskBean.chooseDatetime + "", "HH:mm");
                } else {
                    timeStr = UIUtils.timeStampToStringAM(taskBean.chooseDatetime + "", "hh:mm a");
                }

                // The year is appended only when the shown date is outside the current year, so
                // same-year dates read as month and day only.
                if (calendarDate.getYear() != currentYear) {
                    viewHolder.date_show.setText(month + " " + calendarDate.getDay() + ", " + calendarDate.getYear() + ", " + timeStr);
                } else {
                    viewHolder.date_show.setText(month + " " + calendarDate.getDay() + ", " + timeStr);
                }

            } else {
                if (calendarDate.getYear() != currentYear) {
                    viewHolder.date_show.setText(month + " " + calendarDate.getDay() + ", " + calendarDate.getYear());
                } else {
                    viewHolder.date_show.setText(month + " " + calendarDate.getDay());
                }
            }

            // Timestamps here are in seconds, so milliseconds are divided by 1000. Comparing
            // against the start of today means a task due earlier today, say at 08:00 when it is
            // now 15:00, still gets qianhuise; only dates before today get juse.
            long time = Calendar.getInstance().getTimeInMillis() / 1000;
            long currentTime = UIUtils.getDayStart(time);

            if (taskBean.isRepeat == 0) {
                if (taskBean.chooseDatetime >= currentTime) {
                    viewHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                } else {
                    viewHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.juse));
                }
            } else {
                if (taskBean.nextShowTime >= currentTime) {
                    viewHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                } else {
                    viewHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.juse));
                }
            }


        } else {
            viewHolder.date_show.setVisibility(View.GONE);

        }

//        remind

        if (taskBean.reminderTimeStr.length() > 0) {
            if (!taskBean.reminderTimeStr.equals("None")) {
                viewHolder.remind_img.setVisibility(View.VISIBLE);
            } else {
                viewHolder.remind_img.setVisibility(View.GONE);
            }
        } else {
            viewHolder.remind_img.setVisibility(View.GONE);
        }

//        tag
        if (taskBean.tagAry.size() > 0) {
            viewHolder.tag_img.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tag_img.setVisibility(View.GONE);
        }

        if (taskBean.taskNotes.length() == 0) {
            viewHolder.note_img.setVisibility(View.GONE);
        } else {
            viewHolder.note_img.setVisibility(View.VISIBLE);
        }

        // Tasks in a project get a check image picked by an exact match of projectColorStr against
        // six hex strings, each mapped to its own mipmap; tasks without a project use fz1. Each
        // branch sets the image only for tasks not yet done, because done tasks get fz in the
        // completion block below.
        if (taskBean.projectuuid.length() > 0) {

            if (taskBean.projectColorStr.equals("#FF5D4F")) {


                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color1);
                    }
                } else {
                    // For repeating tasks, "done" means a completion record exists for the day of
                    // nextShowTime, not the isCompleted flag.
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color1);
                    }
                }

            } else if (taskBean.projectColorStr.equals("#FFB24F")) {

                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color2);
                    }
                } else {
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color2);
                    }
                }

            } else if (taskBean.projectColorStr.equals("#FF4FF7")) {


                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color5);
                    }
                } else {
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color5);
                    }
                }

            } else if (taskBean.projectColorStr.equals("#4F6FFF")) {

                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color4);
                    }
                } else {
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color4);
                    }
                }

            } else if (taskBean.projectColorStr.equals("#3EB700")) {

                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color6);
                    }
                } else {
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color6);
                    }
                }

            } else if (taskBean.projectColorStr.equals("#04B0E6")) {


                if (taskBean.isRepeat == 0) {
                    if (taskBean.isCompleted == 0) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color3);
                    }
                } else {
                    if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                        viewHolder.judge_img.setBackgroundResource(R.mipmap.color3);
                    }
                }

            }
        } else {
            if (taskBean.isRepeat == 0) {
                if (taskBean.isCompleted == 0) {
                    viewHolder.judge_img.setBackgroundResource(R.mipmap.fz1);
                }
            } else {
                if (!findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                    viewHolder.judge_img.setBackgroundResource(R.mipmap.fz1);
                }
            }

        }


        // This block runs last so that, for done tasks, it overrides the date color and check
        // image chosen above. It also swaps the note, tag and reminder images to their _grey
        // variants and greys and strikes the title. Undone tasks keep the date color from the
        // earlier due-date test.
        if (taskBean.isRepeat == 0) {
            if (taskBean.isCompleted == 1) {
                viewHolder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                viewHolder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                viewHolder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);
                viewHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                viewHolder.judge_img.setBackgroundResource(R.mipmap.fz);
                viewHolder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                // Strike-through is added to the existing paint flags, while the branch below
                // clears only the strike-through bit.
                viewHolder.task_name.setPaintFlags(viewHolder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.note_img.setBackgroundResource(R.mipmap.newnote);
                viewHolder.tag_img.setBackgroundResource(R.mipmap.newtag);
                viewHolder.remind_img.setBackgroundResource(R.mipmap.newreminder);
                viewHolder.task_name.setTextColor(mContext.getColor(R.color.black));
                viewHolder.task_name.setPaintFlags(viewHolder.task_name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        } else {
            // The same done/undone styling is applied to repeating tasks, with findCom on
            // nextShowTime standing in for isCompleted.
            if (findCom(taskBean.comBeanList, taskBean.nextShowTime)) {
                viewHolder.note_img.setBackgroundResource(R.mipmap.newnote_grey);
                viewHolder.tag_img.setBackgroundResource(R.mipmap.newtag_grey);
                viewHolder.remind_img.setBackgroundResource(R.mipmap.newreminder_grey);
                viewHolder.date_show.setTextColor(getContext().getResources().getColor(R.color.qianhuise));
                viewHolder.judge_img.setBackgroundResource(R.mipmap.fz);
                viewHolder.task_name.setTextColor(mContext.getColor(R.color.qianhui));
                viewHolder.task_name.setPaintFlags(viewHolder.task_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.note_img.setBackgroundResource(R.mipmap.newnote);
                viewHolder.tag_img.setBackgroundResource(R.mipmap.newtag);
                viewHolder.remind_img.setBackgroundResource(R.mipmap.newreminder);
                viewHolder.task_name.setTextColor(mContext.getColor(R.color.black));
                viewHolder.task_name.setPaintFlags(viewHolder.task_name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so binding never runs against it.
        return (mList == null) ? 0 : mList.size();
    }


    //定义接口
    public interface OnItemClick {
        public void onItemClick(View view, int position);
    }

    /**
     * Callback for long presses on a row; position is the holder's layout position when the press
     * happens.
     */
    public interface OnItemLongClick {
        void OnItemLongClick(View view, int position);
    }


    /**
     * Looks up each row's child views once, when the row is inflated, so binding can reuse them
     * when RecyclerView recycles the row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView date_show;
        private TextView task_name;
        private LinearLayout judge_btn;
        private ImageView judge_img;

        private ImageView tag_img;
        private ImageView remind_img;
        private ImageView note_img;

        private ImageView repeat_img;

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

    private Context getContext() {
        return mContext;
    }
}
