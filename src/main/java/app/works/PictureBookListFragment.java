/*
 * Shows one paged list of picture books for a category id: fetchList builds each page request, and
 * onListLoaded parses the result and appends it, while the base list class drives paging and the
 * loading, empty and error views. With a user, each loaded book is filtered against the user's
 * known characters and its step raised to any locally saved step. Tapping a book opens its reading
 * progress, or, when it has too many unknown characters, warns and offers a parent check through a
 * verify dialog. Arguments are read in onActivityCreated before the base setup, and EventBus
 * events for favorites, progress, known characters and login keep books and the adapter current.
 */
package app.works;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.VerifyDialog;
import com.melnodex.games.aiword.ui.view.VerifyView;
import com.melnodex.games.aiword.ui.activity.PictureBookProgressActivity;

import app.model.TimedFlag;
import app.model.BookPair;
import app.model.ModelHolder.KnownWordsChangedEvent;
import app.model.ModelHolder.UserLoginEvent;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui.BaseListFragment;
import app.ui2.CountdownDialog;
import app.util.JsonParser;
import app.util.ScreenUtils;

import app.data.ErrorReporter;

import app.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class PictureBookListFragment extends BaseListFragment {

    /**
     * Category key from the book_type_id_key argument, sent as the id request parameter.
     */
    public String bookTypeId;

    public PictureBookAdapter pictureBookAdapter;

    /**
     * Holds every loaded book in adapter order; the click handler and the event handlers index
     * into it, so it must stay aligned with the adapter's items.
     */
    public List<PictureBook> books = new ArrayList<>();

    public static PictureBookListFragment newInstance() {
        return new PictureBookListFragment();
    }

    @Override
    public void onListLoaded(String data, boolean reload) {
        // A reload empties both the adapter and books before the new page is added, keeping the
        // two aligned.
        if (reload) {
            if (pictureBookAdapter != null) {
                pictureBookAdapter.clear();
            }
            books.clear();
        }
        BaseListModel<PictureBook> model = JsonParser.parseBaseListModel(data, PictureBook.class);
        if (model.list != null) {
            // For each book, filter runs once per known character id, and step becomes the larger
            // of the server value and the step saved locally for this user and book, e.g. server 1
            // and saved 3 gives 3.
            if (UserMgr.getIns().getUser() != null) {
                for (PictureBook b : model.list) {
                    for (Integer i : UserMgr.getIns().getUser().know) {
                        b.filter(i);
                    }
                    int s = ErrorReporter.getSavedStep(UserMgr.getIns().getUser().uid, b.bid);
                    if (s > b.step)
                        b.step = s;
                }
            }
            books.addAll(model.list);
        }
        // Only the first load builds the decoration, adapter, click handling and layout manager;
        // later pages go through addData.
        if (pictureBookAdapter == null) {
            recyclerView.addItemDecoration(new SpacingDecoration());
            pictureBookAdapter = new PictureBookAdapter(context, model.list);
            pictureBookAdapter.setHideLabel(forCollect);
            setupAdapter(pictureBookAdapter);
            pictureBookAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    if (UserMgr.getIns().getUser() != null) {
                        int unknownHanzi = books.get(i).getUnknownCount();
                        // A book counts as too hard with more than 10 unknown characters, or more
                        // than 5 that also exceed half the known count: 8 unknown with 12 known
                        // (half 6) is hard, with 20 known (half 10) it is not.
                        if ((unknownHanzi > 5 && (unknownHanzi > UserMgr.getIns().getUser().know.size() / 2))
                                || unknownHanzi > 10) {
                            showHardBookWarning(books.get(i));
                        } else {
                            Intent intent = new Intent(getBaseContext(PictureBookListFragment.this), PictureBookProgressActivity.class);
                            intent.putExtra("picture_book", books.get(i));
                            startActivity(intent);
                        }
                    } else {
                        // Without a login the difficulty check is skipped and the book opens
                        // directly.
                        Intent intent = new Intent(getBaseContext2(PictureBookListFragment.this), PictureBookProgressActivity.class);
                        intent.putExtra("picture_book", books.get(i));
                        startActivity(intent);
                    }
                }
            });
            // Tablets use a two-column grid with span sizes from the adapter; phones use a
            // vertical list.
            if (ScreenUtils.isPad(getContext())) {
                GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(layoutManager);
                layoutManager.setSpanSizeLookup(pictureBookAdapter.getSpanSizeLookup(2));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            }
            // The empty view appears only when the first load brings no books.
            if (books.size() == 0)
                showEmpty();
        } else {
            pictureBookAdapter.addData(model.list);
        }
        // When the server reports no more pages, the adapter is switched to its no-more state; the
        // adapter always exists here because the branch above creates it.
        if (!model.status.hasmore) {
            pictureBookAdapter.showNoMore();
        }
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        // On the main screen the empty view gets a 150 dp bottom margin; showError and showLoading
        // do the same for their views.
        if (forMain) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
            layoutParams.bottomMargin = ScreenUtils.dpToPx(context, 150.0f);
        }
    }

    public void showHardBookWarning(PictureBook book) {
        // Non-cancelable dialog with a spoken prompt: the positive button only closes it, while
        // the negative one closes it and opens the parent verification for this book.
        new CountdownDialog.Builder(context)
                .setTitle(R.string.hint)
                .setMessage("这篇绘本生字较多，读起来可能会有挑战性，暂时不建议阅读,快去读一读推荐的绘本吧！")
                .setCancelable(false).setShowClose(true).setAudioId(R.raw.hard_prompt).setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("家长陪读", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openVerifyDialog(PictureBookListFragment.this, book);
            }
        }).create().show();
    }

    @Override
    public void showError() {
        super.showError();
        if (forMain) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) errorView.getLayoutParams();
            layoutParams.bottomMargin = ScreenUtils.dpToPx(context, 150.0f);
        }
    }

    /**
     * 弹出问题验证对话框
     */
    public final void showVerifyDialog(final PictureBook book) {
        // The dialog is created once and reused, but its option listener is replaced on every call
        // so it acts on the current book.
        if (verifyDialog == null) {
            verifyDialog = new VerifyDialog(context);
        }

        verifyDialog.show(getView());
        verifyDialog.setOptionClickListener(new VerifyView.OptionClickListener() {
            @Override
            public void onAnswered(boolean isRight) {
                // A wrong answer leaves the dialog open; a right one marks the book verified
                // before it is passed to the reader, then closes the dialog.
                if (!isRight)
                    return;
                book.isVerify = true;
                Intent intent = new Intent(getVerifyContext(PictureBookListFragment.this), PictureBookProgressActivity.class);
                intent.putExtra("picture_book", book);
                startActivity(intent);

                getVerifyDialog(PictureBookListFragment.this).dismiss();
            }
        });
    }

    public VerifyDialog verifyDialog;

    public boolean forCollect = false;

    public boolean forMain = false;

    @Override
    public Call<ResponseBody> fetchList(int pageNo, int pageSize, boolean fullReload) {
        Map<String, Object> params = NetworkClient.buildCommonParams();
        // A full reload always asks for page 0; otherwise the page number from the base class is
        // sent.
        params.put("pn", fullReload ? 0 : pageNo);
        params.put("pc", pageSize);
        // type is detail for the collect list and all otherwise.
        params.put("type", forCollect ? "detail" : "all");
        params.put("id", bookTypeId);
        // Uses the caching Retrofit client and returns the Call without executing it.
        return NetworkClient.buildCacheRetrofit().create(ApiService.class).queryBlist(params);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Arguments are read before calling super so the three fields are set for any base-class
        // setup it runs; getArguments must not be null, and BookPagerAdapter always supplies it.
        bookTypeId = getArguments().getString("book_type_id_key");
        forCollect = getArguments().getBoolean("for_collect_key", false);
        forMain = getArguments().getBoolean("for_main", false);
        super.onActivityCreated(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookFavorChanged(TimedFlag event) {
        // The event's timestamp is compared with each book id, and matching books take its enabled
        // value as their favor flag.
        for (int i = 0; i < books.size(); i++) {
            PictureBook b = books.get(i);
            if (b.bid == event.timestamp) {
                b.favor = event.enabled;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookProgressFinish(BookPair event) {
        if (pictureBookAdapter == null)
            return;
        if (event.pictureBook != null) {
            for (int i = 0; i < books.size(); i++) {
                PictureBook b = books.get(i);
                if (b.bid == event.pictureBook.bid) {
                    // Step only moves forward: finishing stage n sets step to n plus 1 when step
                    // is at most n, e.g. step 2 with ordinal 2 becomes 3, while step 4 stays.
                    if (b.step <= event.progress.ordinal()) {
                        b.step = event.progress.ordinal() + 1;
                        pictureBookAdapter.updateItem(b, i);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKnowChanged(KnownWordsChangedEvent event) {
        // Nothing to update before the first load has created the adapter.
        if (pictureBookAdapter == null)
            return;
        List<Integer> know = UserMgr.getIns().getUser().know;

        // Every loaded book is filtered again against the user's full known list, then the whole
        // adapter redraws; a logged-in user is required.
        for (int i = 0; i < books.size(); i++) {
            PictureBook b = books.get(i);
            for (Integer k : know) {
                b.filter(k);
            }
        }
        pictureBookAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is guarded the same way as the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(UserLoginEvent event) {
        // Login reloads from the first page so the per-user filtering and saved steps in
        // onListLoaded apply to every book.
        loader.load(true);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (forMain) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
            layoutParams.bottomMargin = ScreenUtils.dpToPx(context, 150.0f);
        }
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets 16.6 dp below it; only the first row gets 5 dp on top, which is
            // positions 0 and 1 in the two-column tablet grid and position 0 on phones.
            outRect.bottom = ScreenUtils.dpToPx(getItemContext(PictureBookListFragment.this), 16.6f);
            int i = parent.getChildAdapterPosition(view);
            if (ScreenUtils.isPad(getLayoutContext(PictureBookListFragment.this))) {
                if (i == 0 || i == 1) {
                    outRect.top = ScreenUtils.dpToPx(getTopContext(PictureBookListFragment.this), 5.0f);
                }
            } else {
                if (i == 0) {
                    outRect.top = ScreenUtils.dpToPx(getOffsetContext(PictureBookListFragment.this), 5.0f);
                }
            }
        }
    }

    /**
     * These static helpers hand the fragment's context or verify dialog, or the showVerifyDialog
     * call, to the anonymous listeners and SpacingDecoration above.
     */
    private static Context getBaseContext(PictureBookListFragment pictureBookListFragment) {
        return pictureBookListFragment.context;
    }

    private static Context getBaseContext2(PictureBookListFragment pictureBookListFragment) {
        return pictureBookListFragment.context;
    }

    private static void openVerifyDialog(PictureBookListFragment pictureBookListFragment, PictureBook book) {
        pictureBookListFragment.showVerifyDialog(book);
    }

    private static Context getVerifyContext(PictureBookListFragment pictureBookListFragment) {
        return pictureBookListFragment.context;
    }

    private static VerifyDialog getVerifyDialog(PictureBookListFragment pictureBookListFragment) {
        return pictureBookListFragment.verifyDialog;
    }

    private static Context getItemContext(PictureBookListFragment pictureBookListFragment) {
        return pictureBookListFragment.context;
    }

    private static Context getLayoutContext(PictureBookListFragment pictureBookListFragment) {
        return pictureBookListFragment.context;
    }

    private static Context getTopContext(PictureBookListFragment pictureBookListFragment) {
        return pictureBookListFragment.context;
    }

    private static Context getOffsetContext(PictureBookListFragment pictureBookListFragment) {
        return pictureBookListFragment.context;
    }
}
