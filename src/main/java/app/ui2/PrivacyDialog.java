/*
 * Shows a non-cancellable privacy consent dialog. Its description carries up to three tappable
 * bracketed titles that open the privacy policy, user policy and children's policy pages through
 * PrivacyLinks. show() creates the dialog with the callback and activity; onCreate then inflates
 * the layout, builds the links and wires the agree, disagree and close controls. Agreeing records
 * consent in Prefs, closes the dialog and calls onAgree. Disagreeing or closing only calls
 * onDisagree.
 */
package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnodex.games.aiword.R;

import app.util.Prefs;
import app.util.PrivacyLinks;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private PrivacyCallback callback;
    /**
     * The link spans read their colour through this activity, and only show() assigns it.
     */
    private Activity activity;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);

    }

    public static void show(Activity activity, PrivacyCallback callback) {
        if(activity == null) return;
        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.callback = callback;
        dialog.activity = activity;

        dialog.show();
    }

    private void bindButtons() {
        findViewById(R.id.bt_agree).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.bt_disagree).setOnClickListener(this);
    }

    private void setupLinks() {
        TextView textView = findViewById(R.id.tv_content);
        String des = getContext().getResources().getString(R.string.privacy_dialog_des);
        SpannableString spannableString = new SpannableString(des);
        int ind1 = des.indexOf("\u300a");
        int ind2 = des.indexOf("\u300b");
        if(ind1 >= 0 && ind2 >= 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PrivacyLinks.openLink(getContext(), getContext().getString(R.string.private_policy2), PrivacyLinks.getPrivacyUrl());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.blue_permission));
                }
            };
            spannableString.setSpan(clickableSpan, ind1, ind2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod makes the spans respond to taps, and it is set only in this first
            // block.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Each later search starts just past the previous closing bracket. If none was found, ind2
        // is -1, so the search restarts at 0.
        ind1 = des.indexOf("\u300a", Math.max(ind2+1, 0));
        ind2 = des.indexOf("\u300b", Math.max(ind2+1, 0));
        if(ind1 >= 0 && ind2 >= 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PrivacyLinks.openLink(getContext(), getContext().getString(R.string.user_policy2), PrivacyLinks.getUserPolicyUrl());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.blue_permission));
                }
            };
            spannableString.setSpan(clickableSpan, ind1, ind2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ind1 = des.indexOf("\u300a", Math.max(ind2+1, 0));
        ind2 = des.indexOf("\u300b", Math.max(ind2+1, 0));
        if(ind1 >= 0 && ind2 >= 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PrivacyLinks.openLink(getContext(), getContext().getString(R.string.children_policy), PrivacyLinks.getChildPrivacyUrl());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.blue_permission));
                }
            };
            spannableString.setSpan(clickableSpan, ind1, ind2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_agree:
                // Consent is stored before the dialog closes and before the callback runs.
                Prefs.setAdmitPrivacyPolicy();
                dismiss();
                if(callback != null) {
                    callback.onAgree();
                }
                break;
            // Disagree and close share a path that does not dismiss, so the dialog stays showing
            // after onDisagree is called.
            case R.id.bt_disagree:
            case R.id.iv_close:
                if(callback != null) {
                    callback.onDisagree();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_privacy);
        // Back and outside taps are disabled, so only the three controls end the interaction.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupLinks();
        bindButtons();
    }

    public interface PrivacyCallback {
        public void onAgree();

        public void onDisagree();
    }
}
