/*
 * Adds pull-to-refresh to a list. A header inflated from a layout sits above the first row, hidden
 * by a negative top padding equal to its measured height, and is revealed as the user drags down
 * while the list is at its top. onTouchEvent runs a state machine over the STATE_* values, using
 * the first visible position that onScroll records, and updateHeaderView turns each state into
 * padding, arrow animation, tip text and overscroll mode. Releasing past the threshold calls
 * startRefresh, which notifies the RefreshListener; the owner must later call finishRefresh to
 * collapse the header.
 */
package com.melnodex.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.lib.R;

import app.constants.ActionThrottle;
import app.log.AppLogger;

public class LatestListView extends PullAndLoadListView implements AbsListView.OnScrollListener {
    public static final String LOG_TAG = "LatestListView";
    public LinearLayout headerLayout;
    public ImageView arrowImageView;
    public TextView tipsTextView;
    public LayoutInflater inflater;

    /**
     * Measured height of the header in pixels, taken once in initView. A top padding of minus this
     * value hides the header fully, and a drag of three times this value is needed to reach
     * STATE_RELEASE_TO_REFRESH.
     */
    public int headerHeight;

    /**
     * True once a drag start point is stored for the current gesture. It is set on ACTION_DOWN or
     * on the first ACTION_MOVE seen while row 0 is visible, and cleared on ACTION_UP.
     */
    public boolean touchRecorded;
    /**
     * Set when a move enters STATE_RELEASE_TO_REFRESH, so that a later return to
     * STATE_PULL_TO_REFRESH in the same gesture rotates the arrow back down; cleared when consumed
     * and on ACTION_UP.
     */
    public boolean pendingArrowFlip;

    /**
     * First visible position from the latest onScroll. Header views count as positions, so this is
     * 0 only while the list is scrolled to its top.
     */
    public int firstVisiblePosition;
    /**
     * Y of the touch where the pull started; every move measures its pull distance from here.
     */
    public int touchStartY;
    /**
     * Receives forwarded scroll callbacks. It is needed because initView registers this view
     * itself with setOnScrollListener, which holds a single listener.
     */
    public OnScrollListener externalScrollListener;

    public RefreshListener refreshListener;

    public RotateAnimation rotateUpAnimation;
    public RotateAnimation rotateDownAnimation;

    public static final int STATE_RELEASE_TO_REFRESH = 0;
    public static final int STATE_PULL_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_LOCKED = 4;
    public static final int STATE_ERROR = 5;

    /**
     * When false, onTouchEvent skips all pull handling and passes events straight to the list.
     */
    public boolean refreshable = true;

    /**
     * This list's pull state, one of the STATE_* values.
     */
    public int state;

    public LatestListView(Context context) {
        super(context);
        initView(context);
    }

    public LatestListView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public void setOnExtScrollListener(OnScrollListener l) {
        externalScrollListener = l;
    }

    public interface RefreshListener {
        public void onRefresh();
    }

    public void setOnRefreshListener(RefreshListener lsn) {
        refreshListener = lsn;
    }

    public void setRefreshable(boolean refresh) {
        this.refreshable = refresh;
    }

    /**
     * 用于用户自定义下拉刷新头部
     */
    public LinearLayout getHeaderLayout() {
        // The first call, from initView, inflates the header that initView adds to the list; later
        // calls return that same header.
        if (headerLayout != null) {
            return headerLayout;
        }
        // Inflated with this list as parent but not attached, so the layout parameters are
        // generated for the list; initView then adds the header with addHeaderView.
        headerLayout = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, this,false);
        arrowImageView = headerLayout.findViewById(R.id.head_arrowImageView);

        arrowImageView.setMinimumWidth(70);
        arrowImageView.setMinimumHeight(50);
        tipsTextView = headerLayout.findViewById(R.id.head_tipsTextView);
        return headerLayout;
    }

    /**
     * Applies the current state to the header. REFRESHING shows the whole header with padding 0,
     * and DONE and ERROR hide it with padding minus headerHeight. The two pull states only set
     * arrow and tip, because onTouchEvent sets the padding during a drag.
     */
    public final void updateHeaderView() {
        switch (state) {
        case STATE_REFRESHING:
            headerLayout.setPadding(0, 0, 0, 0);
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.GONE);
            tipsTextView.setText("正在刷新...");
            AppLogger.debug(LOG_TAG, "当前状态,正在刷新...");
            break;

        case STATE_DONE:
            headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
            arrowImageView.clearAnimation();
            arrowImageView.setImageResource(R.drawable.icon_pushtorefresh);
            AppLogger.debug(LOG_TAG, "当前状态，done");
            // Overscroll effects return once the header is hidden, after the pull state turned
            // them off.
            setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            break;

        case STATE_ERROR:
            headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
            arrowImageView.clearAnimation();
            arrowImageView.setImageResource(R.drawable.icon_pushtorefresh);
            tipsTextView.setText("刷新失败");
            Log.v(LOG_TAG, "当前状态，error");
            // ERROR is shown once and then stored as DONE, so the next drag starts from the DONE
            // branch of onTouchEvent; the failure text stays until a pull state replaces it.
            state = STATE_DONE;
            setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            break;

        case STATE_PULL_TO_REFRESH:
            tipsTextView.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.VISIBLE);
            // Only a return from RELEASE_TO_REFRESH sets this flag. Entering from DONE leaves the
            // arrow unrotated, because clearAnimation dropped any kept rotation.
            if (pendingArrowFlip) {
                pendingArrowFlip = false;
                arrowImageView.startAnimation(rotateDownAnimation);
            }
            tipsTextView.setText("下拉刷新");
            Log.v(LOG_TAG, "当前状态，下拉刷新");
            // Turns off the list's own overscroll effect while the header is being pulled.
            setOverScrollMode(View.OVER_SCROLL_NEVER);
            break;

        case STATE_RELEASE_TO_REFRESH:
            arrowImageView.setVisibility(View.VISIBLE);
            tipsTextView.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            // Turns the arrow 180 degrees and keeps it there, since fillAfter is set in initView.
            arrowImageView.startAnimation(rotateUpAnimation);
            tipsTextView.setText("松开刷新");
            Log.v(LOG_TAG, "当前状态，松开刷新");
            break;
        default:
            break;
        }

    }

    /**
     * Uses a 500 ms delay before the header slides in and a refresh starts.
     */
    public void hideHeader() {
        hideHeaderAfter(500);
    }

    /**
     * Animates the header's top padding from minus headerHeight to 0 over 400 ms after a delay of
     * time ms, sliding the header fully into view. It calls startRefresh when the animation ends.
     * With headerHeight 60 the padding runs from -60 to 0.
     */
    @SuppressLint("NewApi")
    public void hideHeaderAfter(int time) {
        // From a pull state the header first gets the pull arrow and text before it slides in.
        if (state == STATE_PULL_TO_REFRESH) {
            updateHeaderView();
        }
        ValueAnimator animator = ValueAnimator.ofInt(-1 * headerHeight, 0);
        animator.setStartDelay(time);
        animator.setTarget(headerLayout);
        animator.setDuration(400).start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int padding = (Integer) animation.getAnimatedValue();
                headerLayout.setPadding(0, padding, 0, 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startRefresh();
            }
        });
    }

    /**
     * Sets inflater first because getHeaderLayout needs it. It then measures the header so
     * headerHeight is known before the header is hidden and added.
     */
    public final void initView(Context context) {
        this.inflater = LayoutInflater.from(context);
        headerLayout = getHeaderLayout();
       
        // The header is not attached yet, so it is measured by hand. Without this,
        // getMeasuredHeight would return 0 and the padding would not hide the header.
        measureView(headerLayout);
        headerHeight = headerLayout.getMeasuredHeight();

        headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
        headerLayout.invalidate();
        // Added as a header that cannot be selected and carries no data object.
        addHeaderView(headerLayout, null, false);
        // Lets onScroll keep firstVisiblePosition current for onTouchEvent.
        setOnScrollListener(this);

        // 箭头上向动画
        rotateUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Up animation: rotates the arrow from 0 to -180 degrees about its centre in 250 ms and
        // keeps the end angle.
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        // 动画持续时间
        rotateUpAnimation.setDuration(250);
        // 最终动画完成的位置
        rotateUpAnimation.setFillAfter(true);

        // 箭头下向动画
        rotateDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Down animation reverses that, from -180 to 0 in 200 ms, and is used when a pull falls
        // back below the threshold.
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200);
        rotateDownAnimation.setFillAfter(true);
        // DONE matches the hidden header set above.
        state = STATE_DONE;
    }

    /**
     * Measures a view that has no parent yet. If the view has no layout parameters, it falls back
     * to match-parent width and wrap-content height.
     */
    public final void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Parent spec 0 is UNSPECIFIED with size 0, so unless the width is a fixed size it is not
        // bounded by the list.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly. Match-parent or wrap-content heights are
        // measured unbounded, so the view reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Does nothing without a listener. Before calling the listener, it touches the same
     * "refresh_list" key in ActionThrottle that finishRefresh checks, and ignores the result.
     */
    public final void notifyRefreshListener() {
        if (refreshListener != null) {
            ActionThrottle.allowWithinInterval("refresh_list", 1);
            refreshListener.onRefresh();          
        }
    }

    /**
     * Called by the owner when loading ends. true hides the header as DONE; false shows the
     * failure tip through ERROR, which updateHeaderView then turns into DONE.
     */
    public void finishRefresh(boolean succ) {
        if (succ) {
            state = STATE_DONE;
        } else {
            state = STATE_ERROR;
        }
        // A refresh that ends within 800 ms of its start updates the header 700 ms later, without
        // blocking the calling thread.
        boolean acquired = ActionThrottle.allowWithinInterval("refresh_list", 800);
        // State is already set at this point, so touch handling sees it at once. The header keeps
        // its current look until the posted update runs on the UI thread.
        if (!acquired) {
            postDelayed(this::updateHeaderView, 700);
            return;
        }
        
        updateHeaderView();
    }

    /**
     * Moves to REFRESHING, shows the full header, then notifies the listener. Up and move events
     * change nothing until finishRefresh sets a new state.
     */
    public final void startRefresh() {
        state = STATE_REFRESHING;
        updateHeaderView();
        notifyRefreshListener();
        AppLogger.debug(LOG_TAG, "由松开刷新状态，到done状态");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for onTouchEvent, which only starts tracking a pull when this is 0.
        this.firstVisiblePosition = firstVisibleItem;
        // Load-more of PullAndLoadListView.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Alias used by onTouchEvent for the resting state from which a downward drag starts a pull.
     */
    public static final int STATE_DEFAULT = STATE_DONE;

    /**
     * Runs the pull state machine, then always passes the event on to the list, so normal
     * scrolling still works. Pull distance d is tempY minus touchStartY, and the header moves by d
     * / 3.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshable == false)
            return super.onTouchEvent(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Records the start only at the top of the list and only once per gesture.
            if (firstVisiblePosition == 0 && !touchRecorded) {
                touchRecorded = true;
                touchStartY = (int) event.getY();
                AppLogger.debug(LOG_TAG, "在down时候记录当前位置‘");
            }
            break;
        case MotionEvent.ACTION_UP:

            // done状态表明没有手势拖动
            // 正在刷新的时候，也不能让header消失

            if (state != STATE_REFRESHING && state != STATE_LOCKED) {
                // Released before the threshold: the header is hidden again without refreshing.
                if (state == STATE_PULL_TO_REFRESH) {
                    state = STATE_DONE;
                    updateHeaderView();
                    Log.v(LOG_TAG, "由下拉刷新状态，到done状态");
                }

                // Released past the threshold: the refresh begins.
                if (state == STATE_RELEASE_TO_REFRESH) {
                    startRefresh();
                }
            }
            // Reset for the next gesture whatever the state.
            touchRecorded = false;
            pendingArrowFlip = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int tempY = (int) event.getY();
            // 开始记录下拉位置
            if (!touchRecorded && firstVisiblePosition == 0) {
                Log.v(LOG_TAG, "在move时候记录下位置");
                // If the list reached its top during the drag, the pull is measured from this
                // point, not from where the finger went down.
                touchRecorded = true;
                touchStartY = tempY;
            }

            // Branches run in order and each may change state for the next one, so a single move
            // can end in a new state with the padding set to match.
            if (state != STATE_REFRESHING && touchRecorded && state != STATE_LOCKED) {
                if (state == STATE_RELEASE_TO_REFRESH) {

                    // Keeps the list pinned at its top while the header is being pulled.
                    setSelection(0);
                    // With headerHeight 60: d 150 gives 50 < 60, so the state goes back to
                    // PULL_TO_REFRESH. d 0 or less drops to DONE, and d 180 or more stays in
                    // RELEASE_TO_REFRESH.
                    if (((tempY - touchStartY)) / 3 < headerHeight && (tempY - touchStartY) > 0) {
                        state = STATE_PULL_TO_REFRESH;
                        updateHeaderView();
                        Log.v(LOG_TAG, "由松开刷新状态转变到下拉刷新状态");
                    }
                    // 一下子推到顶了
                    else if (tempY - touchStartY <= 0) {
                        state = STATE_DONE;
                        updateHeaderView();
                        AppLogger.debug(LOG_TAG, "由松开刷新状态转变到done状态");
                    }
                    // 往下拉了，或者还没有下拉

                }
                // 下拉刷新状态下
                if (state == STATE_PULL_TO_REFRESH) {
                    setSelection(0);
                    // 下拉到可以进入RELEASE_TO_REFRESH的状态
                    if ((tempY - touchStartY) / 3 >= headerHeight) {
                        // Reached when d / 3 is at least headerHeight, for example d 180 with
                        // headerHeight 60. Integer division truncates, so d 179 stays in
                        // PULL_TO_REFRESH.
                        state = STATE_RELEASE_TO_REFRESH;
                        pendingArrowFlip = true;
                        updateHeaderView();
                        Log.v(LOG_TAG, "由done或者下拉刷新状态转变到松开刷新");
                    }
                    // 上推到顶了
                    else if (tempY - touchStartY <= 0) {
                        state = STATE_DONE;
                        updateHeaderView();
                        AppLogger.debug(LOG_TAG, "由DOne或者下拉刷新状态转变到done状态");
                    }
                }
                // 还没有到达显示松开刷新的时候,DONE或者是刷新状态转变来的
                if (state == STATE_DEFAULT) {
                    // Any downward movement from rest starts a pull; d of 1 or 2 already enters
                    // PULL_TO_REFRESH, though d / 3 is still 0.
                    if (tempY - touchStartY > 0) {
                        state = STATE_PULL_TO_REFRESH;
                        updateHeaderView();
                    }
                }
                if (state == STATE_PULL_TO_REFRESH) {
                    // Header offset grows with d: with headerHeight 60 and d 90 the padding is
                    // -30, so half the header is visible.
                    headerLayout.setPadding(0, -1 * headerHeight + (tempY - touchStartY) / 3, 0, 0);

                }

                if (state == STATE_RELEASE_TO_REFRESH) {
                    // Same formula past the threshold, so the padding turns positive: d 240 with
                    // headerHeight 60 leaves 20 px of space above the header.
                    headerLayout.setPadding(0, (tempY - touchStartY) / 3 - headerHeight, 0, 0);
                }
            }
            break;

        default:
            break;
        }
        return super.onTouchEvent(event);
    }

}
