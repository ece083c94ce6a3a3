/*
 * Shows the signed-in user's growth record: a header taken from UserMgr and a two-line chart with
 * the know count on the left axis and the cumulative read count on the right, plotted over dates.
 * Two tabs switch between the last 30 days and the full history. The monthSelected flag is shared
 * by the tab handlers, loadRecords, drawChart and onValueSelected. Each mode's response is cached
 * in monthRecord or allRecord, so switching back to a tab redraws from the cache without a new
 * request. Tapping a point opens a positioned popup with that date's values.
 */
package com.melnodex.games.aiword.ui.activity.grow;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.net2.ApiService;
import app.net2.NetworkClient;
import app.util.AudioPlayer;
import app.util.DateUtil;
import app.util.JsonParser;
import app.util.ScreenUtils;
import app.util.ShareHelper;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ValmeLor;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.ui.view.UserReadSummaryView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * 成长记录
 */
public class ValmeLorActivity extends BaseActivity implements com.github.mikephil.charting.listener.OnChartValueSelectedListener {

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public UserReadSummaryView readSummaryView;
    public ImageView avatarView;
    public TextView nicknameView, ageView;
    public LevelView levelView;
    public TextView allChatView, monthChatView;
    public LineChart chart;
    public ConstraintLayout chartPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_record);

        readSummaryView = findViewById(R.id.view_user_read_summary);
        avatarView = findViewById(R.id.iv_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        ageView = findViewById(R.id.tv_age);
        levelView = findViewById(R.id.level_view);
        allChatView = findViewById(R.id.tv_chat_all);
        monthChatView = findViewById(R.id.tv_chat_month);
        chart = findViewById(R.id.chart_month);
        chartPopup = findViewById(R.id.cl_chart_pop);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The summary view is shown here for display only, with its click handling turned off.
        readSummaryView.setCanClick(false);

        // The header is filled once from the current user when the screen is created and is not
        // refreshed afterwards.
        User user = UserMgr.getIns().getUser();
        Glide.with(this)
                .load(user.headpic)
                .placeholder(R.drawable.default_avatar)
                .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .into(avatarView);
        levelView.setLevel(user.level);
        nicknameView.setText(user.name);
        ageView.setText(String.format(getString(R.string._years), user.age));

        findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.shareAppInvite(ValmeLorActivity.this);
            }
        });

        allChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting the "all" tab brings it to the front and gives it the checked style.
                // The month tab gets 20dp end padding and the unchecked style; the month handler
                // mirrors this with start padding on this tab.
                AudioPlayer.getInstance().playRaw(R.raw.all);
                allChatView.getParent().bringChildToFront(allChatView);
                allChatView.setPadding(0, 0, 0, 0);
                allChatView.setBackgroundResource(R.drawable.bg_chart_checked);
                allChatView.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));
                monthChatView.setPadding(0, 0, ScreenUtils.dpToPx(activity, 20.0F), 0);
                monthChatView.setBackgroundResource(R.drawable.bg_chart_unchecked);
                monthChatView.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.c_777e85));
                monthSelected = false;
                // The full-history record is fetched only the first time this tab is chosen. After
                // that the cached record is redrawn.
                if (allRecord == null) {
                    loadRecords();
                } else {
                    drawChart();
                }
            }
        });
        monthChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioPlayer.getInstance().playRaw(R.raw.one_month);
                monthChatView.getParent().bringChildToFront(monthChatView);
                monthChatView.setPadding(0, 0, 0, 0);
                monthChatView.setBackgroundResource(R.drawable.bg_chart_checked);
                monthChatView.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white));
                allChatView.setPadding(ScreenUtils.dpToPx(activity, 20.0F), 0, 0, 0);
                allChatView.setBackgroundResource(R.drawable.bg_chart_unchecked);
                allChatView.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.c_777e85));
                monthSelected = true;
                // The 30-day record is reused in the same way as the full-history one.
                if (monthRecord == null) {
                    loadRecords();
                } else {
                    drawChart();
                }
            }
        });

        findViewById(R.id.iv_share_award).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.shareAppInvite(ValmeLorActivity.this);
            }
        });

        // Because monthSelected starts as true, the first request is for the 30-day window.
        loadRecords();
        AudioPlayer.getInstance().playRaw(R.raw.chengzhangjilv);
    }

    @Override
    public void onRetry() {
        hideErrorView();
        loadRecords();
    }

    /**
     * Shared mode flag. true means 30 days and false means full history. The two records cache the
     * parsed response for each mode and stay null until that mode has loaded successfully.
     */
    public boolean monthSelected = true;
    public ValmeLor allRecord;
    public ValmeLor monthRecord;

    /**
     * X values are epoch milliseconds stored as floats. Each label adds 43,200,000 ms (12 hours)
     * before formatting the value as a date string.
     */
    public class DateAxisFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            Log.i("DateValueFormatter", DateUtil.formatDate(new Date((long) value + 43200000)));
            return DateUtil.formatDate(new Date((long) value + 43200000));
        }
    }

    /**
     * 画图
     */
    public final void drawChart() {
        // The record for the current mode must already be loaded. Both callers reach this method
        // only after that record has been stored and parsed.
        ValmeLor record = monthSelected ? monthRecord : allRecord;
        // The sample cap is 50 points per line on tablets and 30 elsewhere.
        int sampleCount = ScreenUtils.isPad(this) ? 50 : 30;//采样个数，用来保证点不会太多

        // clear() drops the previous mode's data before the chart is configured again. The
        // listener is set again on every draw.
        chart.clear();
        chart.setOnChartValueSelectedListener(this);
        int bookCountColor = androidx.core.content.ContextCompat.getColor(this, R.color.c_00aaff);
        int wordCountColor = androidx.core.content.ContextCompat.getColor(this, R.color.c_ff9500);

        // background color
        chart.setDrawGridBackground(false);
        // disable description text
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);

        // The left axis is disabled here but is enabled again further down, where it is configured
        // for the know-count line.
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setDrawAxisLine(false);

        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.setDragEnabled(false);//拖动
        chart.setScaleEnabled(false);//缩放
        chart.setPinchZoom(false);

        // 显示最大点
        chart.setMaxVisibleValueCount(50);
        chart.setExtraBottomOffset(ScreenUtils.dpToPx(this, 3.0F));
        chart.setAutoScaleMinMaxEnabled(true);
        // 底部文字
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.c_8e969f));
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(ScreenUtils.dpToPx(this, 8.0F));

        // Despite its name, this list holds points from record.knowList and feeds the left-axis
        // know-count line.
        ArrayList<Entry> readList = new ArrayList<>();
        // Series that fit within the cap are plotted point for point.
        if (record.knowList.size() <= sampleCount) {
            for (int i = 0; i < record.knowList.size(); i++) {
                readList.add(new Entry(DateUtil.parseDate(record.knowList.get(i).date).getTime(), record.knowList.get(i).value));
            }
        } else {
            boolean hasLastValue = false;
            // The step is size / sampleCount in integer division, which is at least 1 because size
            // exceeds the cap. For example, 95 entries with a cap of 30 give a step of 3, so
            // indices 0, 3 … 93 are plotted.
            for (int i = 0; i < record.knowList.size(); i += record.knowList.size() / sampleCount) {
                if (i == record.knowList.size() - 1) {
                    hasLastValue = true;
                }
                readList.add(new Entry(DateUtil.parseDate(record.knowList.get(i).date).getTime(), record.knowList.get(i).value));
            }
            // If the stride skipped the final entry, it is appended so the line always ends on the
            // latest value. In the 95-entry case, index 94 is added, for 33 points. With 61
            // entries and a step of 2, index 60 is hit directly and nothing is appended.
            if (!hasLastValue) {
                readList.add(new Entry(DateUtil.parseDate(record.knowList.get(record.knowList.size() - 1).date).getTime(), record.knowList.get(record.knowList.size() - 1).value));
            }
        }

        // This list takes its points from record.readList and feeds the right-axis cumulative read
        // line, using the same sampling.
        ArrayList<Entry> wordCountList = new ArrayList<>();

        if (record.readList.size() <= sampleCount) {
            for (int i = 0; i < record.readList.size(); i++) {
                wordCountList.add(new Entry(DateUtil.parseDate(record.readList.get(i).date).getTime(), record.readList.get(i).value));
            }
        } else {
            boolean hasLastValue = false;
            for (int i = 0; i < record.readList.size(); i += record.readList.size() / sampleCount) {
                if (i == record.readList.size() - 1) {
                    hasLastValue = true;
                }
                wordCountList.add(new Entry(DateUtil.parseDate(record.readList.get(i).date).getTime(), record.readList.get(i).value));
            }
            if (!hasLastValue) {
                wordCountList.add(new Entry(DateUtil.parseDate(record.readList.get(record.readList.size() - 1).date).getTime(), record.readList.get(record.readList.size() - 1).value));
            }
        }
        // X轴的设置
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(10f); // 字体大小
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.c_8e969f));
        xAxis.setDrawAxisLine(false);//不显示轴线
        xAxis.setDrawGridLines(false);//不显示网格线
        xAxis.setValueFormatter(new DateAxisFormatter());
        // The axis spans the record's own minimum and maximum dates, so it tracks whichever mode
        // is being drawn.
        xAxis.setAxisMinimum(record.getMinDate());
        xAxis.setAxisMaximum(record.getMaxDate());
        // At most 10 labels are used. A record whose max count is 7 gets 7 labels, and one at 40
        // gets 10.
        xAxis.setLabelCount(record.getMaxCount() <= 10 ? record.getMaxCount() : 10);
        xAxis.setLabelRotationAngle(-60);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(bookCountColor);
        leftAxis.enableGridDashedLine(10f, 5f, 0f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setGranularityEnabled(false);
        leftAxis.setEnabled(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setGranularity(1.0f);//设置最小间隔 ，防止当放大时，出现重复值

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(wordCountColor);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setGranularity(1.0f);//设置最小间隔 ，防止当放大时，出现重复值

        // The know-count set uses the points sampled from knowList and depends on the left axis.
        LineDataSet knowSet = new LineDataSet(readList, "识字量");
        knowSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        knowSet.setColor(bookCountColor);
        knowSet.setCircleColor(bookCountColor);
        knowSet.setLineWidth(1.0f);
        knowSet.setCircleRadius(3.0f);
        knowSet.setFillAlpha(0);
        knowSet.setFillColor(bookCountColor);
        knowSet.setDrawCircleHole(false);

        // The read set uses the points sampled from readList and depends on the right axis.
        LineDataSet readSet = new LineDataSet(wordCountList, "累计阅读字数");
        readSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        readSet.setColor(wordCountColor);
        readSet.setCircleColor(wordCountColor);
        readSet.setLineWidth(1f);
        readSet.setCircleRadius(3f);
        readSet.setFillAlpha(0);
        readSet.setFillColor(wordCountColor);
        readSet.setDrawCircleHole(false);

        LineData data = new LineData(knowSet, readSet);

        data.setValueTextColor(wordCountColor);
        // A text size of zero keeps the per-point values from showing on the lines.
        data.setValueTextSize(0f);
        chart.setData(data);
        // redraw
        chart.invalidate();
    }

    /**
     * Requests the record for whichever mode is selected when the call is made. The response lands
     * in that mode's cache slot.
     */
    public final void loadRecords() {
        Map<String, Object> params = NetworkClient.buildCommonParams();
        // 30=最近一个月，0=全部
        params.put("day", monthSelected ? 30 : 0);

        // The mode is captured now because the user may switch tabs before the response arrives.
        final boolean selectedMonth = monthSelected;
        ApiService api = NetworkClient.getRetrofit().create(ApiService.class);
        api.queryGrow(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressView();
                showErrorView();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgressView();
                // A late response after the screen is closing is dropped before any field or view
                // is touched.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (response.body() != null) {
                    try {
                        String json = response.body().string();
                        Log.i("record", json);
                        ValmeLor record = JsonParser.parseObject(json, ValmeLor.class);
                        // The record is cached under the mode it was requested for. It is drawn
                        // only if the user is still on that mode, which keeps a slow response from
                        // overwriting the other tab's chart.
                        if (record.status.code == 0) {
                            if (selectedMonth) {
                                monthRecord = record;
                            } else {
                                allRecord = record;
                            }
                            record.parse();
                            if (selectedMonth == monthSelected) {
                                drawChart();
                            }
                        } else {
                            // Any non-zero status code, unreadable body, parse exception or
                            // missing body shows the base error view. onRetry then reloads the
                            // current mode.
                            showErrorView();
                        }
                    } catch (Exception e) {
                        showErrorView();
                    }
                } else {
                    showErrorView();
                }
            }
        });
    }

    @Override
    public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
        // The highlight's pixel position is relative to the chart, so it is offset by the chart's
        // on-screen location.
        int[] location = new int[2];
        chart.getLocationOnScreen(location);
        final float x = location[0] + h.getXPx();
        final float y = location[1] + h.getYPx();

        chartPopup.setVisibility(View.VISIBLE);
        TextView dateView = chartPopup.findViewById(R.id.tv_date);
        TextView wordView = chartPopup.findViewById(R.id.tv_know_count);
        TextView readView = chartPopup.findViewById(R.id.tv_read_count);

        ValmeLor record = monthSelected ? monthRecord : allRecord;
        // This date adds 72,000,000 ms (20 hours) rather than the axis formatter's 12 hours. The
        // resulting string is the key passed to getKnowCount and getReadCount.
        String date = DateUtil.formatDate(new Date((long) e.getX() + 20 * 60 * 60 * 1000));
        dateView.setText(date);
        wordView.setText("识字量：" + record.getKnowCount(date));
        readView.setText("累计阅读字数：" + record.getReadCount(date));
        final int screenWidth = ScreenUtils.getDisplayMetrics(this).widthPixels;
        // The popup is made invisible until the posted runnable runs, because its width is only
        // known after layout. Positioning before then would use a stale width.
        chartPopup.setAlpha(0f);
        chartPopup.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams lp =
                        (ConstraintLayout.LayoutParams) chartPopup.getLayoutParams();
                // For a point on the right half of the screen, the popup's right edge is placed at
                // the point. Otherwise its left edge starts there.
                if (x > screenWidth / 2) {
                    lp.leftMargin = (int) x - chartPopup.getWidth();
                } else {
                    lp.leftMargin = (int) x;
                }
                // The popup sits 5dp below the touched point.
                lp.topMargin = (int) y + ScreenUtils.dpToPx(activity, 5.0F);
                chartPopup.setAlpha(1f);
                chartPopup.setLayoutParams(lp);
            }
        });
    }

    /**
     * Clearing the selection hides the popup until another point is tapped.
     */
    @Override
    public void onNothingSelected() {
        chartPopup.setVisibility(View.GONE);
    }
}
