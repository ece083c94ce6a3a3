/*
 * Full-screen popup that shows a progress message, with a close icon that dismisses it.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.games.aiword.R;

import app.ui.BasePopupWindow;

public class ProgressDialog2 extends BasePopupWindow {
    private TextView progressText;

    public ProgressDialog2(Context ctx) {
        super(ctx, LayoutInflater.from(ctx).inflate(R.layout.pop_progress, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setup();
    }

    @Override
    public void initContentView(View contentView) {
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        progressText = contentView.findViewById(R.id.tv_progress);
    }

    /**
     * progressText is looked up in initContentView, so this method works only after the content
     * view has been initialised.
     */
    public void setProgressText(String text) {
        progressText.setText(text);
    }
}
