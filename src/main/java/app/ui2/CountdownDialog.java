/*
 * Builds and shows a modal dialog with a title, a message or custom message view, up to two
 * buttons, an optional close icon and an optional audio clip. Its positive button can stay
 * disabled for a set number of seconds. Builder collects texts, listeners and flags. create()
 * either installs a caller-supplied content view or inflates the standard layout in bindView,
 * which copies the audio id, the countdown and the positive button reference into the dialog.
 * show() plays the audio and starts a one-second Timer that counts the button down and re-enables
 * it at zero; dismiss() stops both.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.games.aiword.R;

import java.util.Timer;
import java.util.TimerTask;

import app.util.AudioPlayer;
import app.util.ScreenUtils;

public class CountdownDialog extends Dialog {
    /**
     * Raw resource id handed to AudioPlayer. A value of -1 means show() plays nothing.
     */
    private int audioId;
    private Timer countdownTimer = null;
    /**
     * Seconds left before the positive button unlocks. It is decremented on the Timer thread and
     * read in the runnable posted to the UI thread.
     */
    private int countdown = 0;
    /**
     * Positive button label without the "(n)" suffix, restored when the countdown ends.
     */
    private String baseText = null;
    private Button positiveButton;

    @Override
    public void dismiss() {
        // Every dismiss stops the audio and the timer, including dismisses from the close icon and
        // the default button handlers, so nothing keeps playing or ticking afterwards.
        super.dismiss();
        stopAudio();
        cancelTimer();
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        // Nulling the reference lets cancelTimer be called repeatedly from show(), the final tick
        // and dismiss() without touching an already cancelled Timer.
        if(countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public void playAudio() {
        AudioPlayer.getInstance().playRaw(audioId);
    }

    public void stopAudio() {
        AudioPlayer.getInstance().stop();
    }

    @Override
    public void show() {
        super.show();
        // -1 marks no audio. bindView copies the Builder's value, which stays -1 unless setAudioId
        // was called.
        if(audioId != -1) {
            playAudio();
        }
        //处理确定按钮的倒计时
        cancelTimer();
        // Any earlier timer is cancelled first, so a repeated show() never runs two countdowns.
        // The countdown is not reset here: once it has reached zero, later show() calls start no
        // timer and the button stays enabled. Example with countdown 3 and label OK: bindView
        // shows "OK(3)", one second later "OK(2)", after two seconds "OK(1)". After three seconds
        // the label returns to "OK", the enabled background is applied and the button becomes
        // clickable.
        if(countdown > 0) {
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countdown--;
                    Log.i("positionCountdownTime", ""+countdown);
                    // TimerTask runs on a background thread, so the view changes are posted to run
                    // on the button's UI thread.
                    positiveButton.post(new Runnable() {
                        @Override
                        public void run() {
                            if(countdown <= 0) {
                                // Cancelling inside the posted runnable stops further ticks once
                                // the button is unlocked.
                                cancelTimer();
                                positiveButton.setText(baseText);
                                positiveButton.setBackgroundResource(R.drawable.bg_dialog_ok);
                                positiveButton.setClickable(true);
                            } else {
                                positiveButton.setText(baseText + "(" + countdown + ")");
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    public CountdownDialog(Context context) {
        super(context);
    }

    public CountdownDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Collects dialog settings. Each setter returns the builder for chaining, and nothing is built
     * until create().
     */
    public static class Builder {
        private Context context;
        private CharSequence message;
        private CharSequence title;
        private String positiveText, negativeText;
        private boolean showClose;
        private View messageView;

        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private boolean cancelable = true;
        private int positiveCountdown = 0;

        private int audioId = -1;

        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * setTitle stores into the message field, which bindView shows in the title view.
         * setMessage below stores into title, which bindView shows in the message area. The int
         * overloads cast the resource text to String.
         */
        public Builder setTitle(int res){
            this.message = (String) context.getText(res);
            return this;
        }

        public Builder setTitle(String message){
            this.message = message;
            return this;
        }
        public Builder setTitle(SpannableString text) {
            this.message = text;
            return this;
        }
        public Builder setTitle(SpannableStringBuilder text) {
            this.message = text;
            return this;
        }

        public Builder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public Builder setMessage(int res){
            this.title = (String) context.getText(res);
            return this;
        }

        public Builder setMessage(String message){
            this.title = message;
            return this;
        }
        public Builder setMessage(SpannableString text) {
            this.title = text;
            return this;
        }
        public Builder setMessage(SpannableStringBuilder text) {
            this.title = text;
            return this;
        }

        public Builder setAudioId(int audioId) {
            this.audioId = audioId;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int res, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(res);
            this.positiveListener = listener;
            return this;
        }
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Seconds the positive button stays disabled after show(). Zero or less means no
         * countdown.
         */
        public Builder setPositiveCountdown(int countdown) {
            this.positiveCountdown = countdown;
            return this;
        }

        public Builder setNegativeButton(int res, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(res);
            this.negativeListener = listener;
            return this;
        }
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * 没有消息文字时放入消息区域的View
         */
        public Builder setMessageView(View view) {
            this.messageView = view;
            return this;
        }

        /**
         * 直接作为对话框ContentView的View
         */
        public Builder setContentView(View view) {
            this.customView = view;
            return this;
        }

        public CountdownDialog create(){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CountdownDialog dialog = new CountdownDialog(context, R.style.CustomDialogStyle);
            dialog.setCancelable(cancelable);
            // A custom content view replaces the standard layout entirely. bindView is skipped, so
            // no buttons, audio icon or countdown are wired and positiveButton stays null.
            if(customView != null) {
                dialog.setContentView(customView);
            } else {
                bindView(inflater, dialog);
            }
            return dialog;
        }

        private void bindView(LayoutInflater inflater, final CountdownDialog dialog) {
            View layout = inflater.inflate(R.layout.duo_custom_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // The title view is hidden when the setTitle text is null or empty.
            if(!TextUtils.isEmpty(message)){
                ((TextView)layout.findViewById(androidx.media.R.id.title)).setText(message);
                layout.findViewById(androidx.media.R.id.title).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(androidx.media.R.id.title).setVisibility(View.GONE);
            }
            ImageView playAudioView = layout.findViewById(R.id.iv_play_audio);
            // The audio id and countdown reach the dialog only here, on the standard-layout path.
            dialog.audioId = audioId;
            dialog.countdown = positiveCountdown;
            // The play icon lets the user replay the clip. It is hidden when no audio id was set.
            if(audioId != -1) {
                playAudioView.setVisibility(View.VISIBLE);
                playAudioView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.playAudio();
                    }
                });
            } else {
                playAudioView.setVisibility(View.GONE);
            }
            // The button reference is stored even when positiveText is null, because the timer in
            // show() updates this button.
            dialog.positiveButton = (Button) layout
                    .findViewById(R.id.positiveButton);
            dialog.baseText = positiveText;
            if(positiveText != null) {
                Button positiveButton = (Button) layout
                        .findViewById(R.id.positiveButton);
                positiveButton.setText(positiveText);
                // With a listener set, a click does not dismiss: the listener receives the dialog
                // and BUTTON_POSITIVE, and the dialog stays open unless it closes it. Without a
                // listener the click just dismisses.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(positiveListener != null) {
                            positiveListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                Button button = layout.findViewById(R.id.positiveButton);
                LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                // A 17dp left margin separates the positive button from the negative one. With no
                // negative button the margin is 0.
                if(negativeText == null) {
                    buttonLayoutParams.leftMargin = 0;
                } else {
                    buttonLayoutParams.leftMargin = ScreenUtils.dpToPx(this.context, 17.0F);
                }
                // Locked starting state for a countdown: disabled background, not clickable, label
                // carrying the starting seconds. The timer in show() restores all three.
                if(positiveCountdown > 0) {
                    positiveButton.setBackgroundResource(R.drawable.bg_dialog_ok_unable);
                    positiveButton.setClickable(false);
                    positiveButton.setText(positiveText + "(" + positiveCountdown + ")");
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }

            if(negativeText != null){
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                // Same rule as the positive button: a listener replaces the
                                // automatic dismiss.
                                if(negativeListener != null){
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }else {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else{
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }

            // With neither button set, the whole button row is hidden so no empty strip remains.
            if(negativeText == null && positiveText == null) {
                layout.findViewById(R.id.ll_btn).setVisibility(
                        View.GONE);
            }

            // The close icon only dismisses, which also stops the audio and the timer.
            if(showClose){
                ImageView closeImageView = layout.findViewById(R.id.iv_close);
                closeImageView.setVisibility(View.VISIBLE);
                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else{
                layout.findViewById(R.id.iv_close).setVisibility(
                        View.GONE);
            }

            // Text from setMessage takes priority. The message view is used only when that text is
            // null, and it replaces every child of the content container.
            if (title != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(title);
            } else if (messageView != null) {
                ((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout)layout.findViewById(R.id.content)).addView(messageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
        }
    }
}
