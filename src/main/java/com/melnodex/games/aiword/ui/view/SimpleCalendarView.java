/*
 * A year/month/day picker built from three WheelView columns. onFinishInflate inflates
 * view_date_picker into this layout, fills default start, end and selected dates where none are
 * set, loads the three lists and positions the wheels at selectedDate. The year and month wheels
 * report to onItemSelected, which rebuilds the day list when the month's length changes. yearData
 * maps year-wheel positions back to years, so position 0 is the start year.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melnodex.games.aiword.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.DateUtil;

public class SimpleCalendarView extends LinearLayout implements WheelView.OnSelectListener {
    public WheelView yearWheel, monthWheel, dayWheel;
    /**
     * setStartDate and setEndDate call refreshYears, which uses yearWheel, so they work only after
     * onFinishInflate.
     */
    public Date startDate, endDate, selectedDate;
    public List<String> yearData, monthData;

    public SimpleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleCalendarView(Context context) {
        this(context, null);
    }

    /**
     * Builds "1" to "n", where n is the length of selectedDate's month as DateUtil reports it.
     */
    private ArrayList<String> getDayData() {
        int dayCount = DateUtil.getDaysInMonth(selectedDate);
        ArrayList<String> dayData = new ArrayList<>();
        for (int i = 1; i <= dayCount; i++) {
            dayData.add(String.valueOf(i));
        }
        return dayData;
    }

    private ArrayList<String> getMonthData() {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            data.add(String.valueOf(i));
        }
        monthData = data;
        return data;
    }

    /**
     * Inclusive range: bounds in 1900 and 2100 give 201 entries. Also stores the list in yearData,
     * which later maps wheel positions to years.
     */
    private ArrayList<String> getYearData() {
        int start = DateUtil.getYear(startDate);
        int end = DateUtil.getYear(endDate);
        ArrayList<String> data = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            data.add(String.valueOf(i));
        }
        yearData = data;
        return data;
    }

    /**
     * Rebuilds the year list after a bound changes; the current selection and selectedDate are
     * left as they are.
     */
    public final void refreshYears() {
        int start = DateUtil.getYear(startDate);
        int end = DateUtil.getYear(endDate);
        ArrayList<String> data = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            data.add(String.valueOf(i));
        }
        yearData = data;
        yearWheel.setItems(data);
    }

    /**
     * Returns null until the wheels exist.
     */
    public String getDay() {
        if (dayWheel == null)
            return null;
        return dayWheel.getSelectedText();
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getMonth() {
        if (monthWheel == null)
            return null;
        return monthWheel.getSelectedText();
    }

    /**
     * Reads the live wheel positions, not the selectedDate field, which wheel scrolling does not
     * update. Example: with a start year of 1900, year position 3 and day position 0 give 1903 and
     * day 1; the month is passed as its wheel position.
     */
    public Date getSelectedDate() {
        int day = dayWheel.getSelected() + 1;
        return DateUtil.buildDate(Integer.parseInt(yearData.get(yearWheel.getSelected())), monthWheel.getSelected(), day);
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getYear() {
        if (dayWheel == null)
            return null;

        return yearWheel.getSelectedText();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_date_picker, this);
        yearWheel = findViewById(R.id.year);
        monthWheel = findViewById(R.id.month);
        dayWheel = findViewById(R.id.day);
        yearWheel.setOnSelectListener(this);
        // The day wheel has no listener, since choosing a day never changes the month's length.
        monthWheel.setOnSelectListener(this);

        // Defaults apply only to dates not set before inflation: the range spans 1900 to 2100, and
        // the selection falls twenty years before the current year.
        if (startDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1900);
            calendar.set(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime();
        }

        if (endDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 2100);
            calendar.set(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            endDate = calendar.getTime();
        }

        if (selectedDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, DateUtil.getYear(new Date()) - 20);
            calendar.set(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            selectedDate = calendar.getTime();
        }

        // The lists are loaded before setSelectedDate because it positions the wheels by index
        // into them.
        yearWheel.setData(getYearData());
        monthWheel.setData(getMonthData());
        dayWheel.setData(getDayData());

        setSelectedDate(selectedDate);
    }

    public void setEndDate(Date date) {
        endDate = date;
        refreshYears();
    }

    public void setSelectedDate(Date date) {
        try {
            int year = DateUtil.getYear(date);
            int startYear = DateUtil.getYear(startDate);
            // The wheel index is the offset from the start year; for example, 2005 with a start of
            // 1900 gives 105.
            yearWheel.setDefault(year - startYear);
            int month = DateUtil.getMonth(date);
            monthWheel.setDefault(month);
            int day = DateUtil.getDayOfMonth(date);
            // The day list is resized to the target month first, so that index day-1 exists when
            // it is selected.
            int dayCount = DateUtil.getDaysInMonth(date);
            int fdc = dayWheel.getListSize();
            if (dayCount != fdc) {
                ArrayList<String> dayData = new ArrayList<>();
                for (int i = 1; i <= dayCount; i++) {
                    dayData.add(String.valueOf(i));
                }
                dayWheel.setItems(dayData);
            }
            dayWheel.setDefault(day - 1);
            selectedDate = date;
        } catch (Exception ex) {
            Log.w("dataview", "setSelectedDate failed", ex);
        }
    }

    public void setStartDate(Date date) {
        startDate = date;
        refreshYears();
    }

    @Override
    public void onItemSelected(int position, String text) {
        // Runs on a later UI pass and reads all three wheel positions at that point; the position
        // and text arguments are not used.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    int day = dayWheel.getSelected();
                    int year = Integer.parseInt(yearData.get(yearWheel.getSelected()));
                    int month = monthWheel.getSelected();
                    int dayCount = DateUtil.getDaysInMonth(year, month);

                    Log.i("dataview", year + "  " + month + "  " + dayCount);
                    int fdc = dayWheel.getListSize();
                    // 当月天数变化时重建日列表，并把选中日限制在范围内
                    if (dayCount != fdc) {
                        ArrayList<String> dayData = new ArrayList<>();
                        for (int i = 1; i <= dayCount; i++) {
                            dayData.add(String.valueOf(i));
                        }
                        dayWheel.setItems(dayData);
                        // Example: the 31st (index 30) is selected and the new month has 28 days,
                        // so the selection moves to index 27, the 28th.
                        if (day >= dayCount) {
                            dayWheel.setDefault(dayCount - 1);
                        } else {
                            dayWheel.setDefault(day);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void onItemChanged(int position, String text) {
    }
}
