/*
 * Binds PictureBook items to item_books rows. Each row shows a Glide-loaded cover, an unread
 * badge, star progress, a label, character counts, an audio button and a lock overlay. The
 * showTime and hideLabel flags, set before binding, decide what the label shows. showTime takes
 * precedence, so hideLabel matters only when showTime is false. Whether a row is locked depends on
 * the signed-in user from UserMgr, so rows are re-evaluated on every bind.
 */
package app.works;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.UserMgr;

import java.util.List;

import app.util.AudioPlayer;
import app.util.FormatUtils;

import com.bumptech.glide.Glide;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;

public class PictureBookAdapter extends BaseRecyclerAdapter<PictureBook> {

    /**
     * When true, the label shows FormatUtils.timeAgo of rtime instead of the book type, whatever
     * hideLabel says.
     */
    public boolean showTime = false;
    public boolean hideLabel = false;
    /**
     * Indexed by the value derived from cid in bind. Index 5 also serves as the fallback, so the
     * order matters.
     */
    public int[] labelBackgrounds = {R.drawable.bg_label1, R.drawable.bg_label2, R.drawable.bg_label3,
            R.drawable.bg_label4, R.drawable.bg_label5, R.drawable.bg_label6};

    public PictureBookAdapter(Context context, List<PictureBook> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_books, parent, false);
        return new PictureBookViewHolder(itemView);
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setHideLabel(boolean hideLabel) {
        this.hideLabel = hideLabel;
    }

    public class PictureBookViewHolder extends BaseViewHolder<PictureBook> {

        public ImageView iconView;
        public ImageView unreadBgView;
        public TextView unreadView;
        public ImageView audioButton;
        public TextView nameView;
        public TextView label1View;
        public TextView totalCountView;
        public TextView newCountView;
        public LinearLayout progressLayout;
        public LinearLayout labelLayout;
        public FrameLayout lockLayout;

        public PictureBookViewHolder(View itemView) {
            super(itemView);
            iconView = findView(R.id.iv_book_icon);
            unreadBgView = findView(R.id.iv_bg_unread);
            unreadView = findView(R.id.tv_unread);
            audioButton = findView(R.id.iv_audio);
            nameView = findView(R.id.tv_book_name);
            label1View = findView(R.id.tv_book_label1);
            totalCountView = findView(R.id.tv_total_zi_count);
            newCountView = findView(R.id.tv_new_zi_count);
            progressLayout = findView(R.id.ll_progress);
            labelLayout = findView(R.id.ll_label);
            lockLayout = findView(R.id.fl_lock);
        }

        @Override
        public void bind(final PictureBook picture) {
            super.bind(picture);
            Glide.with(getContext()).load(picture.cover).placeholder(R.drawable.ic_default_img).into(iconView);
            // A step of zero means no progress yet, so the unread badge appears.
            if (picture.step == 0) {
                unreadBgView.setVisibility(View.VISIBLE);
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadBgView.setVisibility(View.GONE);
                unreadView.setVisibility(View.GONE);
            }
            // Fills the first step stars of progressLayout. For example, step 2 with three star
            // views gives passed, passed, normal.
            for (int i = 0; i < progressLayout.getChildCount(); i++) {
                ImageView starView = (ImageView) progressLayout.getChildAt(i);
                if (i < picture.step) {
                    starView.setImageResource(R.drawable.ic_star_passed);
                } else {
                    starView.setImageResource(R.drawable.ic_star_normal);
                }
            }
            nameView.setText(picture.title);
            if (showTime) {
                labelLayout.setVisibility(View.VISIBLE);
                label1View.setText(FormatUtils.timeAgo(picture.rtime));
            } else {
                if (hideLabel) {
                    labelLayout.setVisibility(View.GONE);
                } else {
                    labelLayout.setVisibility(View.VISIBLE);
                    label1View.setText(picture.type);
                    // Pick one of the six label backgrounds from the category id; -1 wraps to the last
                    int labelIdx = (picture.cid % 100) % 6 - 1;
                    // For cid 203: 203 % 100 = 3, 3 % 6 = 3, and minus 1 gives 2, so bg_label3.
                    // For cid 106: 6 % 6 = 0 gives -1, which becomes 5, so bg_label6.
                    if (labelIdx == -1)
                        labelIdx = 5;
                    label1View.setBackgroundResource(labelBackgrounds[labelIdx]);
                }
            }
            totalCountView.setText(String.format(getContext().getString(R.string._ge_zi), picture.count));
            // A null unknown list counts as zero new characters.
            newCountView.setText(String.format(getContext().getString(R.string._ge_sheng_zi),
                    picture.unknow == null ? 0 : picture.unknow.size()));
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance().play(picture.audio, null);
                }
            });
            // Lock books with too many characters the user does not know yet
            if (UserMgr.getIns().getUser() == null) {
                // Signed-out users never see the lock.
                lockLayout.setVisibility(View.GONE);
            } else {
                final int unknowCount = picture.getUnknownCount();
                // The book locks above 10 unknown characters, or above 5 when that is also more
                // than half of the user's known list, with the half rounded down. A user who knows
                // 12 (half 6) is locked out of a book with 8 unknown characters. A user who knows
                // 20 (half 10) is not.
                if ((unknowCount > 5 && unknowCount > UserMgr.getIns().getUser().know.size() / 2) || unknowCount > 10) {
                    lockLayout.setVisibility(View.VISIBLE);
                } else {
                    lockLayout.setVisibility(View.GONE);
                }
            }
        }

    }
}
