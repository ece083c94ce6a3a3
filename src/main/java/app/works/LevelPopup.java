package app.works;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.games.aiword.R;

import app.ui.BasePopupWindow;
import app.util.FormatUtils;

/**
 * Full-screen popup that tells the child a new level was reached: "LV.n" with the level's name and
 * the date it was reached.
 */
public class LevelPopup extends BasePopupWindow {
    private TextView nameText, timeText;

    public LevelPopup(Activity activity) {
        super(activity, LayoutInflater.from(activity).inflate(R.layout.pop_award, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
        nameText = contentView.findViewById(R.id.tv_award_name);
        timeText = contentView.findViewById(R.id.tv_award_time);
    }

    public void update(int level, String date) {
        nameText.setText("LV." + level + FormatUtils.levelName(context, level));
        timeText.setText(date);
    }

    /**
     * Centred over parent; a popup that is already showing keeps showing with its new content.
     */
    public void showAt(View parent) {
        show(parent);
    }
}
