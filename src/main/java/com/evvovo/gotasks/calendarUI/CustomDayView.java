/*
 * Draws one calendar cell: the day number, a selection background, a today background, a task
 * marker and an optional week number. refreshContent runs four render steps on the day held by
 * DayView, then calls the superclass refresh. Each step only changes visibility, text, colour or
 * enabled state on child views found once in the constructor. copy builds a fresh cell with the
 * same context and layout.
 */
package com.evvovo.gotasks.calendarUI;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.calendar.Utils;
import com.evvovo.gotasks.calendar.component.State;
import com.evvovo.gotasks.calendar.interf.IDayRenderer;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.calendar.view.DayView;
import com.evvovo.gotasks.utils.UIUtils;

public class CustomDayView extends DayView {

    /**
     * Built once per view, so the today checks compare against the date set when this cell was
     * created.
     */
    private final CalendarDate today = new CalendarDate();
    private MyApplication myApplication = MyApplication.getInstance();

    private TextView dateTv;
    private ImageView marker;
    private View selectedBackground;
    private View todayBackground;
    private TextView week_shu;

    public CustomDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        dateTv = (TextView) findViewById(R.id.date);
        marker = (ImageView) findViewById(R.id.custom_day_maker);
        selectedBackground = findViewById(R.id.selected_background);
        todayBackground = findViewById(R.id.today_background);
        week_shu = (TextView) findViewById(R.id.week_shu);
    }

    @Override
    public void refreshContent() {
        //渲染周数
        renderWeek(day.getDate(), day.getIsShowWeek());
        //渲染是不是今天
        renderToday(day.getDate());
        //渲染选择的日期
        renderSelect(day.getState());
        renderMarker(day.getDate(), day.getState());
        super.refreshContent();
    }

    private void renderMarker(CalendarDate date, State state) {
        // Mark data is keyed by the date's string form; a date with no entry gets its marker
        // hidden.
        if(Utils.loadMarkData().containsKey(date.toString())){

            // A selected day or today hides the marker. Today is matched by string form here,
            // while renderToday uses equals.
            if(state==State.SELECT||date.toString().equals(today.toString())) {
                Log.e("renderMarker","renderMarker1");
                marker.setVisibility(View.GONE);
            }else {
                Log.e("renderMarker","renderMarker2");

                marker.setVisibility(View.VISIBLE);
                // A date mapped to "0" shows an enabled marker, and any other value, e.g. "1", a
                // disabled one.
                if(Utils.loadMarkData().get(date.toString()).equals("0")){
                    marker.setEnabled(true);
                }else {marker.setEnabled(false);}
            }
        }else {
            Log.e("renderMarker","renderMarker3");

            marker.setVisibility(View.GONE);
        }

    }

    private void renderSelect(State state) {
        // A selected day from another month still gets white text on the selected background.
        if (state == State.SELECT) {
            selectedBackground.setVisibility(VISIBLE);
            dateTv.setTextColor(Color.WHITE);
        } else if (state == State.NEXT_MONTH || state == State.PAST_MONTH) {
            //非本月的日期显示
            selectedBackground.setVisibility(GONE);
            dateTv.setTextColor(Color.parseColor("#d5d5d5"));
        } else {
            selectedBackground.setVisibility(GONE);
            dateTv.setTextColor(Color.parseColor("#111111"));
        }
    }

    /**
     * 日期文本及今日背景渲染
     *
     * @param date 日期
     */
    private void renderToday(CalendarDate date) {
        // A null date leaves the text and today background from the previous refresh in place.
        if (date == null) {
            return;
        }

        if (date.equals(today)) {
            dateTv.setText(today.getDay() + "");
            todayBackground.setVisibility(VISIBLE);
        } else {
            dateTv.setText(date.day + "");
            todayBackground.setVisibility(GONE);
        }
    }

    /**
     * 周数渲染
     * @param date
     * @param isShowWeek
     */
    private void renderWeek(CalendarDate date, boolean isShowWeek){
        Log.e("rederWeek","showWeekView= "+isShowWeek);
        // The label is touched only when weekview is 1; any other value leaves its old text.
        if(myApplication.weekview == 1){
            if(date != null && isShowWeek){
                // The date string is parsed with the yyyy-MM-dd pattern into a timestamp, and
                // weekStart sets which day starts each counted week.
                int week_number = UIUtils.getWeekShu(UIUtils.StringTotimeStamp(date.toString(),"yyyy-MM-dd"),myApplication.weekStart);
                week_shu.setText(""+week_number);
            }else {
                week_shu.setText("");
            }
        }
    }

    @Override
    public IDayRenderer copy() {
        // Returns a new view, not this one, because a View can have only one parent.
        return new CustomDayView(context, layoutResource);
    }

}
