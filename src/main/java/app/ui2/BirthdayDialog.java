/*
 * Shows a full-screen popup with a calendar for picking a date between twenty years ago and today.
 * The starting selection comes from an optional date string parsed by DateUtil. When that string
 * is null or empty, it starts at three years before now. Pressing OK closes the popup, then passes
 * the calendar's current date to the registered listener, if one is set.
 */
package app.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.view.SimpleCalendarView;

import java.util.Date;

import app.ui.BasePopupWindow;
import app.util.DateUtil;

public class BirthdayDialog extends BasePopupWindow {
    private OnDateSelectedListener listener;
    private String selectedDate;

    public interface OnDateSelectedListener {
        public void onDateSelected(Date date);
    }

    public BirthdayDialog(Context ctx) {
        super(ctx, LayoutInflater.from(ctx).inflate(R.layout.pop_select_birthday, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setup();
    }

    public BirthdayDialog(Context ctx, String selectedDate) {
        super(ctx, LayoutInflater.from(ctx).inflate(R.layout.pop_select_birthday, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // initContentView reads this string to choose the starting selection, so it must be stored
        // before the content view is initialised.
        this.selectedDate = selectedDate;
        super.setup();
    }

    private SimpleCalendarView calendarView;

    @Override
    public void initContentView(View contentView) {
        calendarView = contentView.findViewById(R.id.scv_birthday);
        calendarView.setStartDate(DateUtil.getYearsAgo(20));
        calendarView.setEndDate(new Date());
        if(TextUtils.isEmpty(selectedDate)) {
            calendarView.setSelectedDate(DateUtil.getYearsAgo(3));
        } else {
            calendarView.setSelectedDate(DateUtil.parseDate(selectedDate));
        }
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs. The listener receives the Date
                // picked in the calendar, not the stored string.
                dismiss();
                if (listener != null) {
                    listener.onDateSelected(calendarView.getSelectedDate());
                }
            }
        });
    }

    public OnDateSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * Returns the string given at construction or through setSelectedDate, not the date picked in
     * the calendar. The pick reaches callers only through the listener.
     */
    public String getSelectedDate2() {
        return selectedDate;
    }
}
