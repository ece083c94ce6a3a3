/*
 * Shows another user's reading record. The inherited list of record books gets a header that holds
 * the user's avatar, nickname, age, level and read summary. The header also holds a two-line chart
 * of known-character count and cumulative words read over time, with a tooltip that appears when a
 * chart point is selected. setRecord and setValmeLor must be called before the list loads, because
 * the header binding, item clicks and the chart all read those two objects. onListLoaded adds the
 * header once. Binding the header builds the chart and attaches a scroll listener that fades the
 * toolbar in as the header scrolls away.
 */
package app.valmelor;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.likes.LikeContract;
import app.util.DateUtil;
import app.util.ScreenUtils;
import app.util.ShareHelper;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.model.ValmeLor;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.ui.view.UserReadSummaryView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.adapter.BaseRecyclerAdapter;

import androidx.core.content.ContextCompat;

import recordbook.RecordBookFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the chart's own selection listener, so onValueSelected and onNothingSelected show and
 * hide popupLayout, which lives inside the header.
 */
public class OtherValmeLorFragment extends RecordBookFragment implements LikeContract.RecordBookView, OnChartValueSelectedListener {
    private View headerView;
    private UserReadSummaryView summaryView;
    private ImageView avatar;
    private TextView nickname;
    private TextView age;
    private LevelView levelView;
    private LineChart chart;
    private ConstraintLayout popupLayout;
    private Toolbar toolbar;
    /**
     * Profile of the user whose record is shown. It supplies the header fields and the identity
     * that onItemClick copies onto each clicked book.
     */
    private RecordBook record;
    /**
     * Chart series, date range and per-date counts. It also supplies the time shown in the summary
     * view.
     */
    private ValmeLor valmeLor;
    /**
     * Kept so that a later header bind can remove the old listener before adding a new one.
     * Without that, each bind would stack another listener on the RecyclerView.
     */
    private RecyclerView.OnScrollListener toolbarScrollListener;
    /* -------------对外的接口begin-------------------*/
    public static OtherValmeLorFragment newInstance2() {
        OtherValmeLorFragment fragment = new OtherValmeLorFragment();
        return fragment;
    }

    /**
     * Must be called before the list loads. A null record makes header binding and onItemClick
     * fail on field access.
     */
    public void setRecord(RecordBook record) {
        this.record = record;
    }

    /**
     * Must be called before the list loads. Header binding and buildChart read its lists without a
     * null check.
     */
    public void setValmeLor(ValmeLor valmeLor) {
        this.valmeLor = valmeLor;
    }

    /* -------------对外的接口end-------------------*/

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // Supplies the per-position spacing defined in SpacingItemDecoration below.
        return new SpacingItemDecoration();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // Inflated with parent for layout params but not attached, leaving attachment to the
        // caller.
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_other_grow_record, parent, false);
    }

    @Override
    public void onListLoaded(String msg, boolean isRefresh) {
        super.onListLoaded(msg, isRefresh);
        // The header is added only while the adapter has none, so a refresh or a later page does
        // not add a second one. record and valmeLor must already be set when this runs, because
        // binding reads both.
        if (recordAdapter != null && recordAdapter.getHeaderCount() == 0) {
            recordAdapter.addHeaderCreator(new BaseRecyclerAdapter.HeaderCreator() {
                @Override
                public View onCreateView(ViewGroup parent) {
                    headerView = LayoutInflater.from(context).inflate(R.layout.header_grow_record, parent, false);
                    return headerView;
                }

                @Override
                public void onBindView(View headerView) {
                    summaryView = headerView.findViewById(R.id.view_user_read_summary);
                    avatar = headerView.findViewById(R.id.iv_avatar);
                    nickname = headerView.findViewById(R.id.tv_nickname);
                    age = headerView.findViewById(R.id.tv_age);
                    levelView = headerView.findViewById(R.id.level_view);
                    chart = headerView.findViewById(R.id.chart_month);
                    popupLayout = headerView.findViewById(R.id.cl_chart_pop);
                    // The toolbar belongs to the fragment's root view, not the header. It starts
                    // fully transparent and only becomes visible through the scroll listener
                    // below.
                    toolbar = getView().findViewById(R.id.toolbar);
                    toolbar.setAlpha(0);

                    summaryView.setCanClick(false);
                    // Falls back to the placeholder while loading and crops the avatar to a
                    // circle.
                    Glide.with(context)
                            .load(record.headpic)
                            .placeholder(R.drawable.default_avatar)
                            .transform(new CircleCrop())
                            .into(avatar);
                    levelView.setLevel(record.level);
                    nickname.setText(record.uname);
                    // Fills the age into a formatted string resource.
                    age.setText(String.format(getString(R.string._years), record.age));

                    // Combines valmeLor.time with the record's read and total counts.
                    summaryView.setSummaryCount(valmeLor.time, record.read, record.total);
                    // Runs on every bind, which is why buildChart clears the chart first.
                    buildChart();
                    if (toolbarScrollListener != null) {
                        recyclerView.removeOnScrollListener(toolbarScrollListener);
                    }
                    toolbarScrollListener = new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Alpha is the header's upward offset divided by 1.5 toolbar heights.
                            // Example: with a toolbar 100 px high, the threshold is 150. A header
                            // at y = -75 gives alpha 0.5, and y = -300 gives 2.0, which is passed
                            // unchanged.
                            float threshold = toolbar.getHeight() * 1.5f;
                            float alpha = -headerView.getY() / threshold;
                            toolbar.setAlpha(alpha);
                        }
                    };
                    recyclerView.addOnScrollListener(toolbarScrollListener);
                }
            });
        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes records directly. The owner's uid, name, avatar and level are copied
        // onto the clicked book before super.onItemClick handles it.
        RecordBook book = this.records.get(position);
        book.uid = this.record.uid;
        book.uname = this.record.uname;
        book.headpic=this.record.headpic;
        book.level = this.record.level;
        super.onItemClick(position);
    }

    private void buildChart() {


        // Caps how many points each line draws. Longer series are sampled below.
        int maxPointCount = ScreenUtils.isPad(context) ? 50 : 30;

        // Drops data from an earlier bind before the chart is configured again.
        chart.clear();
        chart.setOnChartValueSelectedListener(this);
        int knowColor = ContextCompat.getColor(context, R.color.c_00aaff);
        int readColor = ContextCompat.getColor(context, R.color.c_ff9500);
        // no description text
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);
        // The left axis is disabled here but re-enabled and styled further down, where it carries
        // the known-count line.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        // The chart is fixed: no dragging, scaling or pinch zoom. Every point must therefore fit
        // within the axis range set below.
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        // 最大显示50个
        chart.setMaxVisibleValueCount(50);
        chart.setExtraBottomOffset(ScreenUtils.dpToPx(context, 3));
        chart.setAutoScaleMinMaxEnabled(true);

        // custom legend
        Legend leg = chart.getLegend();
        leg.setForm(Legend.LegendForm.CIRCLE);
        leg.setTextSize(11);
        leg.setTextColor(ContextCompat.getColor(context, R.color.c_8e969f));
        leg.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        leg.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        leg.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        leg.setDrawInside(false);
        leg.setXEntrySpace(ScreenUtils.dpToPx(context, 8));

        ArrayList<Entry> knowValues = new ArrayList<>();
        // Short series are plotted whole; longer ones are sampled every step entries, and the last
        // entry is appended if the stride skipped it. Example: 95 entries with a cap of 30 gives
        // step 3 and i = 0, 3, …, 93 (32 points), then index 94 is added, for 33 points. With 91
        // entries, i reaches 90, the last index, so isEnd is set and nothing is appended twice.
        if (valmeLor.knowList.size() <= maxPointCount) {
            for (int i = 0; i < valmeLor.knowList.size(); i++) {
                knowValues.add(new Entry(DateUtil.parseDate(valmeLor.knowList.get(i).date).getTime(), valmeLor.knowList.get(i).value));
            }
        } else {
            // Integer division. Since size exceeds maxPointCount here, step is at least 1.
            int step = valmeLor.knowList.size() / maxPointCount;
            boolean isEnd = false;
            for (int i = 0; i < valmeLor.knowList.size(); i += step) {
                if (i == valmeLor.knowList.size() - 1) {
                    isEnd = true;
                }
                knowValues.add(new Entry(DateUtil.parseDate(valmeLor.knowList.get(i).date).getTime(), valmeLor.knowList.get(i).value));
            }
            if (!isEnd) {
                knowValues.add(new Entry(DateUtil.parseDate(valmeLor.knowList.get(valmeLor.knowList.size() - 1).date).getTime(), valmeLor.knowList.get(valmeLor.knowList.size() - 1).value));
            }
        }
        ArrayList<Entry> readValues = new ArrayList<>();
        // Same sampling as knowList, applied to the read series.
        if (valmeLor.readList.size() <= maxPointCount) {
            for (int i = 0; i < valmeLor.readList.size(); i++) {
                readValues.add(new Entry(DateUtil.parseDate(valmeLor.readList.get(i).date).getTime(), valmeLor.readList.get(i).value));
            }
        } else {
            int step = valmeLor.readList.size() / maxPointCount;
            boolean isEnd = false;
            for (int i = 0; i < valmeLor.readList.size(); i += step) {
                if (i == valmeLor.readList.size() - 1) {
                    isEnd = true;
                }
                readValues.add(new Entry(DateUtil.parseDate(valmeLor.readList.get(i).date).getTime(), valmeLor.readList.get(i).value));
            }
            if (!isEnd) {
                readValues.add(new Entry(DateUtil.parseDate(valmeLor.readList.get(valmeLor.readList.size() - 1).date).getTime(), valmeLor.readList.get(valmeLor.readList.size() - 1).value));
            }

        }

        XAxis x = chart.getXAxis();
        x.setTextSize(10f);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setTextColor(ContextCompat.getColor(context, R.color.c_8e969f));
        x.setDrawAxisLine(false);
        x.setDrawGridLines(false);
        // Labels are x values, which are millisecond timestamps, turned into date text.
        x.setValueFormatter(new DateAxisFormatter() );
        x.setLabelRotationAngle(-60f);
        // The x range comes from valmeLor rather than the sampled entries, so both lines share one
        // date span.
        x.setAxisMinimum(valmeLor.getMinDate());
        x.setAxisMaximum(valmeLor.getMaxDate());
        // At most 10 labels. Example: getMaxCount() of 7 gives 7 labels, and 25 gives 10.
        x.setLabelCount(valmeLor.getMaxCount() <= 10 ? valmeLor.getMaxCount() : 10);


        // Same axis object as leftAxis. It is enabled here and colored like the known-count line
        // it carries.
        YAxis y = chart.getAxisLeft();
        y.setTextColor(knowColor);
        y.enableGridDashedLine(10f, 5f, 0f);
        y.setDrawAxisLine(true);
        y.setGranularityEnabled(false);
        y.setEnabled(true);
        y.setDrawGridLines(false);
        // Both y axes start at zero, so counts are never drawn from a shifted baseline.
        y.setAxisMinimum(0f);
        y.setGranularity(1f);

        // The right axis carries the read line and is colored to match it.
        YAxis y2 = chart.getAxisRight();
        y2.setTextColor(readColor);
        y2.setDrawAxisLine(true);
        y2.setDrawZeroLine(false);
        y2.setGranularityEnabled(false);
        y2.setAxisMinimum(0f);
        y2.setGranularity(1f);

        LineDataSet knowSet = new LineDataSet(knowValues, "识字量");
        // Each set is bound to the axis of its own color: known count on the left, words read on
        // the right.
        knowSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        knowSet.setColor(knowColor);
        knowSet.setCircleColor(knowColor);
        knowSet.setLineWidth(1f);
        knowSet.setCircleRadius(3f);
        // Zero fill alpha leaves the area under each line unfilled.
        knowSet.setFillAlpha(0);
        knowSet.setFillColor(knowColor);
        knowSet.setDrawCircleHole(false);

        LineDataSet readSet = new LineDataSet(readValues, "累计阅读字数");
        readSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        readSet.setColor(readColor);
        readSet.setCircleColor(readColor);
        readSet.setLineWidth(1f);
        readSet.setCircleRadius(3f);
        readSet.setFillAlpha(0);
        readSet.setFillColor(readColor);
        readSet.setDrawCircleHole(false);
        LineData lineData = new LineData(knowSet, readSet);
        lineData.setValueTextColor(readColor);
        // A text size of zero keeps per-point value labels from showing.
        lineData.setValueTextSize(0f);

        chart.setData(lineData);

        // redraw
        chart.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The tooltip's target is the chart's on-screen origin plus the highlight's pixel offset.
        // The header's screen position is used later to turn that into a margin inside the header.
        final int[] location = new int[2];
        chart.getLocationOnScreen(location);
        final int[] location2 = new int[2];
        headerView.getLocationOnScreen(location2);
        final float chartX = location[0] + h.getXPx();
        final float chartY = location[1] + h.getYPx();
        popupLayout.setVisibility(View.VISIBLE);

        TextView date_tv = popupLayout.findViewById(R.id.tv_date);
        TextView know_tv = popupLayout.findViewById(R.id.tv_know_count);
        TextView read_tv = popupLayout.findViewById(R.id.tv_read_count);
        ValmeLor data = valmeLor;
        // Shifts the entry's timestamp forward 20 hours before formatting. The resulting date
        // string is the key for both count lookups.
        String date = DateUtil.formatDate(new Date((long) (e.getX()) + 3600 * 20 * 1000));
        date_tv.setText(date);
        know_tv.setText("识字量：" + data.getKnowCount(date));
        read_tv.setText("累计阅读字数：" + data.getReadCount(date));
        final int screenWidth = ScreenUtils.getDisplayMetrics(this.context).widthPixels;

        // Kept invisible until the posted task has positioned it, so it never shows at its
        // previous spot.
        popupLayout.setAlpha(0);

        //布局完成后再根据弹窗宽度定位
        popupLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, so popupLayout.getWidth() is the measured width. Example: on
                // a 1080 px wide screen, chartX = 800 exceeds 540, so the left margin is 800 minus
                // the popup width. chartX = 300 gives a left margin of 300.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) popupLayout.getLayoutParams();
                if (chartX > screenWidth / 2) {
                    //当前坐标在屏幕的右侧，tooltip要放在左侧
                    params.leftMargin = (int) chartX - popupLayout.getWidth();
                } else {
                    params.leftMargin = (int) chartX;
                }
                // Converts the screen y to a position relative to the header's top, then adds 5 dp
                // so the popup sits just below the point.
                params.topMargin = (int) (chartY + ScreenUtils.dpToPx(OtherValmeLorFragment.this.context, 5) - location2[1]);
                popupLayout.setAlpha(1);
                popupLayout.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onNothingSelected() {
        // Hides the tooltip when a tap selects no point.
        popupLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back finishes the hosting activity. The share button sends an app invite.
        getView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        getView().findViewById(R.id.iv_share_award).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareAppInvite(getActivity());
            }
        });
    }

    /**
     * x轴日期显示处理
     */
    public class DateAxisFormatter extends ValueFormatter {
        /**
         * 把x轴上的时间戳转换成日期文字
         *
         * @param value 时间戳（毫秒）
         */
        @Override
        public String getFormattedValue(float value) {
            // Adds 12 hours to the timestamp before formatting it as a date.
            Date date = new Date((long) value + 12 * 3600 * 1000);
            return DateUtil.formatDate(date);
        }
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Position 0, the header, gets only a 17 dp bottom gap. A view with no adapter
            // position (-1) also falls into this branch.
            int position = parent.getChildAdapterPosition(view);
            if (position < 1) {
                outRect.bottom = ScreenUtils.dpToPx(context, 17);
                return;
            } else {
                // Every other item gets a 20 dp bottom gap and no top gap.
                outRect.bottom = ScreenUtils.dpToPx(context, 20);
                outRect.top = 0;
            }
            // On a pad, odd positions get a 20 dp left inset and even positions a 20 dp right
            // inset. On a phone, every item gets 20 dp on both sides.
            if (ScreenUtils.isPad(context)) {
                if (position % 2 == 1) {
                    outRect.left = ScreenUtils.dpToPx(context, 20);
                    outRect.right = ScreenUtils.dpToPx(context, 0);
                } else {
                    outRect.left = ScreenUtils.dpToPx(context, 0);
                    outRect.right = ScreenUtils.dpToPx(context, 20);
                }
            } else {
                outRect.left = ScreenUtils.dpToPx(context, 20);
                outRect.right = ScreenUtils.dpToPx(context, 20);
            }

        }
    }

}
