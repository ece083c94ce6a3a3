/*
 * Shows a list of hanzi ids as pages of 18 in a 6-column grid beside a large character with its
 * pinyin, and plays each character's audio. In review mode the ids come from the user's known
 * characters through HanziRepository, and the stored learn index advances by 12. Otherwise the ids
 * are the current picture book's unknown characters, and confirming posts a LEARN BookPair event
 * and opens the progress result screen. pageIndex, ziIndex and ziIds are shared by
 * showCurrentPage, the grid adapter and playCurrentAudio, and the handler delays the first review
 * audio.
 */
package com.melnodex.games.aiword.ui.activity;

import app.net2.Hosts;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.UserMgr;

import java.util.ArrayList;
import java.util.List;

import app.hanzi.HanziRepository;
import app.model.BookPair;
import org.greenrobot.eventbus.EventBus;
import app.util.AudioPlayer;
import app.util.PictureBookHolder;
import app.util.ScreenUtils;
import app.ui2.CountdownDialog;

public class LearnZiActivity extends ToolbarActivity implements View.OnClickListener {
    public PictureBook pictureBook;
    /**
     * Absolute index into ziIds of the selected character, not a position within the page.
     */
    public int ziIndex = 0;

    public TextView pinyinView;
    public TextView bigZiView;
    public TextView ziIndexView;
    public ImageView lastButton;
    public ImageView nextButton;
    public ImageView learnOkButton;

    public RecyclerView ziRecyclerView;
    public ZiAdapter ziAdapter;

    public int pageIndex = 0;
    public int pageSize = 18;

    public boolean reviewMode = false;
    /**
     * Cleared after the first showCurrentPage, so only the opening page in review mode gets the
     * delayed audio.
     */
    public boolean firstShow = true;

    public List<Integer> ziIds = new ArrayList<>();

    /**
     * Any message plays the current audio. Only what = 100 is sent, and playCurrentAudio and
     * onDestroy remove it.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            playCurrentAudio();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_zi);

        reviewMode = getIntent().getBooleanExtra("for_review", false);

        if (reviewMode) {
            setTitle(R.string.review);
        } else {
            setTitle(R.string.book_progress_learn_zi);
        }

        pinyinView = findViewById(R.id.tv_pinyin);
        bigZiView = findViewById(R.id.tv_big_zi);
        ziIndexView = findViewById(R.id.tv_zi_index);
        lastButton = findViewById(R.id.iv_last_zi);
        nextButton = findViewById(R.id.iv_next_zi);
        learnOkButton = findViewById(R.id.iv_learn_ok);

        ziRecyclerView = findViewById(R.id.rv_learn_zi);

        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        learnOkButton.setOnClickListener(this);

        if (reviewMode) {
            // The user's known ids are copied into a new list, which stays empty when no user is
            // signed in.
            List<Integer> know = new ArrayList<>();
            if (UserMgr.getIns().getUser() != null) {
                for (Integer zi : UserMgr.getIns().getUser().know) {
                    know.add(zi.intValue());
                }
            }

            ziIds = HanziRepository.buildReviewIds(know, HanziRepository.reviewIndex.learnIndex, false);
            // The learn index advances by 12 as soon as the review opens, whether or not the user
            // reaches the end.
            HanziRepository.setLearnIndex(HanziRepository.reviewIndex.learnIndex + 12);
            AudioPlayer.getInstance().playRaw(R.raw.fuxi);
            // showCurrentPage runs before the adapter exists here, which is why it checks
            // ziAdapter for null.
            showCurrentPage();
            setupRecyclerView();
        } else {
            pictureBook = PictureBookHolder.getPictureBook();
            // ziIds refers to the book's own unknown-id list; no separate list is made.
            ziIds = pictureBook.unknow;

            // With nothing unknown, no page or grid is built. The LEARN event is posted right
            // away, and the dialog's button closes the activity.
            if (pictureBook.getUnknownCount() <= 0) {
                showAllKnowDialog();
                EventBus.getDefault().post(new BookPair(BookProgress.LEARN, PictureBookHolder.getPictureBook()));
            } else {
                showCurrentPage();
                setupRecyclerView();
            }
        }
    }

    public final void setupRecyclerView() {
        ziRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));

        List<Hanzi> items = new ArrayList<>();
        // Ids with no hanzi found are left out of the adapter's items.
        for (int i = 0; i < ziIds.size(); ++i) {
            Hanzi word = HanziRepository.getHanziById(ziIds.get(i));
            if (word != null) {
                items.add(word);
            }
        }
        ziAdapter = new ZiAdapter(items);
        ziRecyclerView.addItemDecoration(new GridSpacingDecoration());
        ziRecyclerView.setAdapter(ziAdapter);
    }

    public final void showCurrentPage() {
        // Moves the selection to the first character of the page; for example, pageIndex 2 gives
        // index 36.
        ziIndex = pageIndex * pageSize;

        // Also returns on an empty id list, leaving the views untouched and playing nothing.
        if (ziIndex >= ziIds.size()) return;

        Hanzi word = HanziRepository.getHanziById(ziIds.get(ziIndex));
        pinyinView.setText(word.pinyin);
        bigZiView.setText(word.zi);

        // The page counter and arrows appear only when there are more than 18 ids; the previous
        // arrow is hidden on the first page and the next arrow on the last.
        if (ziIds.size() > pageSize) {
            // Ceiling division: 40 ids give (40 + 17) / 18 = 3 pages, shown as "1/3" on the first
            // page.
            int allPages = (ziIds.size() + pageSize - 1) / pageSize;
            ziIndexView.setText((pageIndex + 1) + "/" + allPages);

            lastButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            if (pageIndex == 0) {
                lastButton.setVisibility(View.GONE);
            }
            if (pageIndex == allPages - 1) {
                nextButton.setVisibility(View.GONE);
            } else {
                learnOkButton.setVisibility(View.GONE);
            }
        } else {
            ziIndexView.setVisibility(View.GONE);
            lastButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        learnOkButton.setVisibility(View.VISIBLE);

        if (ziAdapter != null) {
            ziAdapter.notifyDataSetChanged();
        }

        // In review mode the first page waits 1.5 s, after the review sound started in onCreate,
        // before playing the character; later pages play at once.
        if (reviewMode && firstShow) {
            handler.sendEmptyMessageDelayed(100, 1500);
        } else {
            playCurrentAudio();
        }

        firstShow = false;
    }

    public final void playCurrentAudio() {
        if (isFinishing() || isDestroyed()) return;

        // Removes a pending delayed play, so a tap or page change during the delay plays the audio
        // once.
        handler.removeMessages(100);

        int currentZiId = ziIds.get(ziIndex);

        if (reviewMode) {
            if (UserMgr.getIns().getUser() != null) {
                // The URL is base + "character/v1/find/" + id + ".m4a"; for example, id 123 ends
                // in ".../character/v1/find/123.m4a". The base is the user's baseUrl in review
                // mode, or the resolved fallback host when no user is signed in.
                String hanziUrl = UserMgr.getIns().getUser().baseUrl + "character/v1/find/" + currentZiId + ".m4a";
                AudioPlayer.getInstance().play(hanziUrl);
            } else {
                String hanziUrl = Hosts.resolve("https://cdn.example/chineseAI/character/v1/find/") + currentZiId + ".m4a";
                AudioPlayer.getInstance().play(hanziUrl);
            }
        } else {
            // In book mode the base comes from the picture book.
            String hanziUrl = pictureBook.baseUrl + "character/v1/find/" + currentZiId + ".m4a";
            AudioPlayer.getInstance().play(hanziUrl);
        }
    }

    public final void showAllKnowDialog() {
        // The dialog cannot be cancelled, so the user leaves only through the OK button, which
        // closes the activity.
        new CountdownDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(R.string.all_know)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.iv_last_zi == id) {
            // The previous and next buttons only move within 0 to allPages − 1, so extra taps at
            // either end do nothing.
            if (pageIndex > 0) {
                pageIndex--;
                showCurrentPage();
            }
        } else if (R.id.iv_next_zi == id) {
            int allPages = (ziIds.size() + pageSize - 1) / pageSize;
            if (pageIndex < (allPages - 1)) {
                pageIndex++;
                showCurrentPage();
            }
        } else if (R.id.iv_learn_ok == id) {
            // Only book mode records progress and opens the result screen with step 2; both modes
            // then close.
            if (!reviewMode) {
                EventBus.getDefault().post(new BookPair(BookProgress.LEARN, PictureBookHolder.getPictureBook()));
                Intent intent = new Intent(LearnZiActivity.this, BookProgressResultActivity.class);
                intent.putExtra("step", 2);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending delayed play so no audio starts after the screen closes.
            handler.removeMessages(100);
        }
    }

    //RecyclerView ItemDecoration
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Values are in sp and converted to pixels through ScreenUtils.
            final int leftSpacing = 4;
            int verticalSpacing = 6;
            int position = parent.getChildAdapterPosition(view);
            // Every cell except the first in each row of 6 gets left spacing, and every cell gets
            // bottom spacing; the 6 matches the GridLayoutManager span.
            if (position % 6 != 0) {
                outRect.left = ScreenUtils.spToPx(activity, leftSpacing);
            }
            outRect.bottom = ScreenUtils.spToPx(activity, verticalSpacing);
        }
    }

    //Adapter
    public class ZiAdapter extends RecyclerView.Adapter<ZiViewHolder> {
        public List<Hanzi> items;

        public ZiAdapter(List<Hanzi> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ZiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_learn_zi, parent, false);
            return new ZiViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ZiViewHolder holder, int position) {
            // Maps a grid cell to an item index; for example, page 1, cell 3 gives 21.
            final int index = position + (pageIndex * pageSize);

            if (index < items.size()) {
                // The cell holding the selected character gets the learning background.
                if (ziIndex == index) {
                    holder.bgView.setImageResource(R.drawable.bg_zi_learning);
                } else {
                    holder.bgView.setImageResource(R.drawable.bg_zi_normal);
                }

                holder.ziView.setText(items.get(index).zi);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap selects this character, plays its audio and redraws the grid to
                        // move the highlight. Only the large character and pinyin change, and the
                        // page stays the same.
                        ziIndex = index;
                        playCurrentAudio();

                        Hanzi ziWord = items.get(index);
                        ziAdapter.notifyDataSetChanged();

                        pinyinView.setText(ziWord.pinyin);
                        bigZiView.setText(ziWord.zi);
                    }
                });
            } else {
                // Cells past the last item on the final page are blanked. They get a do-nothing
                // listener, so a recycled view keeps no tap action from an earlier bind.
                holder.bgView.setImageResource(R.drawable.bg_zi_normal);
                holder.ziView.setText("");

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Always 18 cells, even when fewer ids remain, so the grid keeps its shape and the
            // last page shows blanks.
            return pageSize;
        }
    }

    public class ZiViewHolder extends RecyclerView.ViewHolder {
        public TextView ziView;
        public ImageView bgView;

        public ZiViewHolder(View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.bg_learn_zi);
            ziView = itemView.findViewById(R.id.tv_learn_zi);
        }
    }
}
