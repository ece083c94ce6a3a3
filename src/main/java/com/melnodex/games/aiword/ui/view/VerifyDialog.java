package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.games.aiword.R;

import app.ui.BasePopupWindow;

/**
 * Parent gate popup (pop_verify_view): hosts a VerifyView, asks a new question on every show and
 * hands the answers to the listener.
 */
public class VerifyDialog extends BasePopupWindow {
    public VerifyView verifyView;

    public VerifyDialog(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_verify_view, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setup();
    }

    @Override
    public void initContentView(View contentView) {
        verifyView = contentView.findViewById(R.id.verify_view);
    }

    @Override
    public void onBeforeShow() {
        verifyView.newQuestion();
    }

    public void setOptionClickListener(VerifyView.OptionClickListener listener) {
        verifyView.setOnOptionClickedListener(listener);
    }
}
