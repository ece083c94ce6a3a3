package app.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.ui.activity.OrderActivity;

import java.util.Map;
import java.util.WeakHashMap;

import app.ui2.CountdownDialog;

/**
 * Small view helpers shared by the screens, the VIP prompt and the invite share.
 */
public class ShareHelper {
    private static final Map<View, ObjectAnimator> BOUNCING = new WeakHashMap<>();

    /**
     * Bounces the view once (scale up and back) to show the user where to tap, and returns the
     * started animator.
     */
    public static ObjectAnimator buildBounceAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f, 1f));
        animator.setDuration(400);
        animator.start();
        return animator;
    }

    /** Keeps bouncing the view until cancelAnimation. */
    public static void bounceView(View view) {
        cancelAnimation(view);
        ObjectAnimator animator = buildBounceAnimator(view);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setStartDelay(200);
        BOUNCING.put(view, animator);
    }

    public static void cancelAnimation(View view) {
        ObjectAnimator animator = BOUNCING.remove(view);
        if (animator != null) animator.cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    /** Tells the user the free reads are used up and offers the VIP order screen. */
    public static void showVipDialog(Activity activity) {
        new CountdownDialog.Builder(activity).setTitle(R.string.hint).setMessage(R.string.vip_buy_hint)
                .setAudioId(R.raw.vip_open_prompt).setShowClose(true)
                .setPositiveButton(R.string.open_vip, (dialog, which) -> {
                    dialog.dismiss();
                    activity.startActivity(new Intent(activity, OrderActivity.class));
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).create().show();
    }

    /** Invites others to the app through the system's share sheet. */
    public static void shareAppInvite(Activity activity) {
        shareText(activity, activity.getString(R.string.read_and_share_hint));
    }

    /** Shares a recorded reading through the system's share sheet: one's own, or another's. */
    public static void shareReadingRecord(Activity activity, RecordBook record, boolean isSelf) {
        shareText(activity, (isSelf ? "我" : record.uname) + "朗读了绘本《" + record.title + "》，快来听听吧！");
    }

    private static void shareText(Activity activity, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }
}
