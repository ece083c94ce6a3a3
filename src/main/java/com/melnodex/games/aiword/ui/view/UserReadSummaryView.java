/*
 * Shows three summary figures for the current user (time, read count and known-hanzi count), each
 * as a string whose leading number is drawn enlarged and bold. Every constructor inflates the
 * layout and fills the cells from UserMgr's user at once, with "???" placeholders when there is no
 * user. The canClick flag picks the caption texts and decides where a tap on any cell goes. When
 * it is true, a tap opens the login screen or ValmeLorActivity; when false, the tap goes to
 * textClickListener. Callers wanting the non-clickable mode call setCanClick(false) after
 * construction, since that is what swaps the captions.
 */
package com.melnodex.games.aiword.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.LoginActivity;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.activity.grow.ValmeLorActivity;

import androidx.core.content.ContextCompat;

import app.util.FormatUtils;
import app.util.ScreenUtils;

public class UserReadSummaryView extends FrameLayout implements View.OnClickListener {

    public TextView tvReadTime;
    public TextView tvReadZiCount;
    public TextView tvKnownHanziCount;

    public LinearLayout llReadTime;
    public LinearLayout llReadCount;
    public LinearLayout llKnow;

    /**
     * Receives cell taps only while canClick is false; it is ignored otherwise.
     */
    public View.OnClickListener textClickListener;

    public TextView tvTimeText;
    public TextView tvCountText;
    public TextView tvKnowText;

    public UserReadSummaryView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public UserReadSummaryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserReadSummaryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public UserReadSummaryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Field initializers run after super() and before the rest of each constructor body, so
     * initViews always sees true here; the alternate captions appear only through
     * setCanClick(false).
     */
    public boolean canClick = true;

    public final void initViews() {
        // With attachToRoot true the inflated children are added to this FrameLayout and inflate
        // returns this view, so the lookups below search those children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_user_read_summary, this, true);
        tvReadTime = rootView.findViewById(R.id.tv_read_time);
        tvReadZiCount = rootView.findViewById(R.id.tv_read_zi_count);
        tvKnownHanziCount = rootView.findViewById(R.id.tv_known_hanzi_count);

        llReadTime = rootView.findViewById(R.id.ll_read_time);
        llReadCount = rootView.findViewById(R.id.ll_read_count);
        llKnow = rootView.findViewById(R.id.ll_know);

        tvTimeText = rootView.findViewById(R.id.tv_time_text);
        tvCountText = rootView.findViewById(R.id.tv_count_text);
        tvKnowText = rootView.findViewById(R.id.tv_know_text);

        if (canClick) {
            tvTimeText.setText(R.string.total_read_time);
            tvCountText.setText(R.string.total_read_zi_count);
            tvKnowText.setText(R.string.total_known_zi_count);
        } else {
            tvTimeText.setText(R.string.total_read_time2);
            tvCountText.setText(R.string.total_read_zi_count2);
            tvKnowText.setText(R.string.total_known_zi_count2);
        }

        // Counts are read once at construction; later changes to the user show only if a caller
        // calls setSummaryCount again.
        User user = UserMgr.getIns().getUser();
        if (null != user) {
            setSummaryCount(user.time, user.read, user.getKnownHanziCount());
        } else {
            // The String overload uses the _min2/_ge2 formats, so the placeholders get that
            // wording rather than the numeric one.
            setSummaryCount("???", "???", "???");
        }

        // All three cells share this view's onClick, so a tap on any of them behaves the same.
        llReadTime.setOnClickListener(this);
        llReadCount.setOnClickListener(this);
        llKnow.setOnClickListener(this);
    }

    public boolean isCanClick() {
        return canClick;
    }

    public View.OnClickListener getOnTextClickListener() {
        return textClickListener;
    }

    @Override
    public void onClick(View view) {
        // In non-clickable mode the tap is only handed off and no navigation happens, even when no
        // user is present.
        if (!canClick) {
            if (null != textClickListener) {
                textClickListener.onClick(view);
            }
            return;
        }
        if (null == UserMgr.getIns().getUser()) {
            // The cast requires the view to have an Activity as its context; any other context
            // throws ClassCastException here.
            LoginActivity.launchForMain((Activity) getContext());
            return;
        }
        Intent it = new Intent(getContext(), ValmeLorActivity.class);
        getContext().startActivity(it);
    }

    /**
     * Only the captions change; the counts already shown are left as they are.
     */
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;

        if (canClick) {
            tvTimeText.setText(R.string.total_read_time);
            tvCountText.setText(R.string.total_read_zi_count);
            tvKnowText.setText(R.string.total_known_zi_count);
        } else {
            tvTimeText.setText(R.string.total_read_time2);
            tvCountText.setText(R.string.total_read_zi_count2);
            tvKnowText.setText(R.string.total_known_zi_count2);
        }
    }

    public void setOnTextClickListener(OnClickListener clickListener) {
        textClickListener = clickListener;
    }

    public void setSummaryCount(int read_time, int read, int know) {
        // Integer division drops the remainder, so 150 becomes 2 and 59 becomes 0.
        read_time = read_time / 60;
        SpannableString timeSpan = FormatUtils.colorSpan(String.format(getContext().getString(R.string._min), read_time),
            ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + read_time);
        // The false flag makes the size absolute pixels, so 30sp is converted with spToPx first.
        // The same two span objects are then attached to all three strings.
        AbsoluteSizeSpan spAbs = new AbsoluteSizeSpan(ScreenUtils.spToPx(getContext(), 30.0F), false);
        StyleSpan numberSS = new StyleSpan(Typeface.BOLD);
        // Size and bold cover characters from 0 to the digit count of the value, e.g. 0..3 for
        // 125, so they land on the number only if the format string puts the number first.
        timeSpan.setSpan(spAbs, 0, ("" + read_time).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        timeSpan.setSpan(numberSS, 0, ("" + read_time).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvReadTime.setText(timeSpan);

        SpannableString readSpan = FormatUtils.colorSpan(String.format(getContext().getString(R.string._ge), read),
            ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + read);
        readSpan.setSpan(spAbs, 0, ("" + read).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        readSpan.setSpan(numberSS, 0, ("" + read).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvReadZiCount.setText(readSpan);

        SpannableString knowSpan = FormatUtils.colorSpan(String.format(getContext().getString(R.string._ge), know),
            ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + know);
        knowSpan.setSpan(spAbs, 0, ("" + know).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        knowSpan.setSpan(numberSS, 0, ("" + know).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvKnownHanziCount.setText(knowSpan);
    }

    /**
     * Mirrors the int overload but formats the given strings as they are, with no division; for
     * "???" the enlarged range is the three question marks.
     */
    public void setSummaryCount(String read_time, String read, String know) {
        SpannableString timeSpan = FormatUtils.colorSpan(String.format(getContext().getString(R.string._min2), read_time),
            ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + read_time);
        AbsoluteSizeSpan spAbs = new AbsoluteSizeSpan(ScreenUtils.spToPx(getContext(), 30.0F), false);
        StyleSpan numberSS = new StyleSpan(Typeface.BOLD);
        timeSpan.setSpan(spAbs, 0, ("" + read_time).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        timeSpan.setSpan(numberSS, 0, ("" + read_time).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvReadTime.setText(timeSpan);

        SpannableString readSpan = FormatUtils.colorSpan(String.format(getContext().getString(R.string._ge2), read),
            ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + read);
        readSpan.setSpan(spAbs, 0, ("" + read).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        readSpan.setSpan(numberSS, 0, ("" + read).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvReadZiCount.setText(readSpan);

        SpannableString knowSpan = FormatUtils.colorSpan(String.format(getContext().getString(R.string._ge2), know),
            ContextCompat.getColor(getContext(), R.color.c_ff5e00), "" + know);
        knowSpan.setSpan(spAbs, 0, ("" + know).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        knowSpan.setSpan(numberSS, 0, ("" + know).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvKnownHanziCount.setText(knowSpan);
    }
}
