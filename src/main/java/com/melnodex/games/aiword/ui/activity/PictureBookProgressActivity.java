/*
 * Shows one picture book's four learning stages (reading, learning new characters, finding
 * characters, recording the book) and lets the child open whichever stage is unlocked. On creation
 * it takes the book from the intent, publishes it through PictureBookHolder, and fetches the
 * book's step, favourite flag, unknown characters, questions and sentences from the server. The
 * response is merged into that same book object before the cover, title and stage views are drawn
 * and the book audio auto-plays. Stage screens report completion through EventBus BookPair events,
 * which advance book.step, redraw the stages and send the step to the server.
 */
package com.melnodex.games.aiword.ui.activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.model.Ques;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.user.BookFree;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.VerifyDialog;
import com.melnodex.games.aiword.ui.view.VerifyView;
import com.melnodex.games.aiword.ui.activity.recrodwall.RecordWallActivity;

import app.data.ErrorReporter;
import androidx.core.content.ContextCompat;
import app.model.BookPair;
import app.model.TimedFlag;
import app.model.ModelHolder;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui2.CountdownDialog;
import app.util.AudioPlayer;
import app.util.JsonParser;
import app.util.PictureBookHolder;
import app.util.PreDownloader;
import app.util.ScreenUtils;
import app.util.ShareHelper;
import app.util.FormatUtils;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 绘本 进度 */
public class PictureBookProgressActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * The book passed in under the "picture_book" extra; loadBookProgress later overwrites its
     * step, favor, unknow, count and ques with server values while keeping the other fields that
     * came with the intent, such as cover, title, audio, baseUrl and bid.
     */
    public PictureBook book;
    public String extraText;
    /**
     * Parent verification popup, created on the first showVerify call and reused afterwards.
     */
    public VerifyDialog verifyPopup;
    public ImageView coverImage;
    public ImageView titleAudioButton;
    public TextView bookName;
    public LinearLayout recordWallLayout;


    /**
     * 进度状态
     */
    public ImageView readStatusIcon;
    public ImageView learnZiStatusIcon;
    public ImageView findZiStatusIcon;
    public ImageView recordBookStatusIcon;

    public ConstraintLayout readLayout;
    public ConstraintLayout learnZiLayout;
    public ConstraintLayout findZiLayout;
    public ConstraintLayout recordBookLayout;

    public ImageView readIcon;
    public ImageView learnZiIcon;
    public ImageView findZiIcon;
    public ImageView recordBookIcon;

    public TextView readZiCount;
    public TextView learnZiCount;
    public TextView findZiCount;
    public TextView recordBookZiCount;

    public ImageView readOperateIcon;
    public ImageView learnZiOperateIcon;
    public ImageView findZiOperateIcon;
    public ImageView recordBookOperateIcon;


    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picture_book_progress);
        // Precondition: the launching screen must put a PictureBook under "picture_book"; without
        // it book is null and the first use of book.bid in loadBookProgress throws.
        book = (PictureBook) getIntent().getSerializableExtra("picture_book");
        // Publishing the book through the holder first lets checkFreeReadQuota, reportStep and the
        // event handlers, which read through PictureBookHolder, see the same object as the book
        // field.
        PictureBookHolder.setPictureBook(book);

        coverImage = findViewById(R.id.iv_book_cover);
        titleAudioButton = findViewById(R.id.iv_title_audio);
        bookName = findViewById(R.id.tv_book_name);
        recordWallLayout = findViewById(R.id.ll_record_wall);
        // Only the record-wall row is clickable at this point; the title audio button and the four
        // stage rows get their listener in updateProgressView, so they stay inert until the
        // progress request has succeeded.
        recordWallLayout.setOnClickListener(this);

        readStatusIcon = findViewById(R.id.iv_book_progress_read_status);
        learnZiStatusIcon = findViewById(R.id.iv_book_progress_learn_zi_status);
        findZiStatusIcon = findViewById(R.id.iv_book_progress_find_zi_status);
        recordBookStatusIcon = findViewById(R.id.iv_book_progress_record_book_status);

        readLayout = findViewById(R.id.cl_book_progress_read);
        learnZiLayout = findViewById(R.id.cl_learn_zi);
        findZiLayout = findViewById(R.id.cl_find_zi);
        recordBookLayout = findViewById(R.id.cl_record_book);

        readIcon = findViewById(R.id.iv_book_progress_read_icon);
        learnZiIcon = findViewById(R.id.iv_book_progress_learn_zi_icon);
        findZiIcon = findViewById(R.id.iv_book_progress_find_zi_icon);
        recordBookIcon = findViewById(R.id.iv_book_progress_record_book_icon);

        readZiCount = findViewById(R.id.tv_read_new_total_zi_count);
        learnZiCount = findViewById(R.id.tv_learn_zi_count);
        findZiCount = findViewById(R.id.tv_find_zi_count);
        recordBookZiCount = findViewById(R.id.tv_record_book_zi_count);

        readOperateIcon = findViewById(R.id.iv_book_progress_read_operate);
        learnZiOperateIcon = findViewById(R.id.iv_book_progress_learn_zi_operate);
        findZiOperateIcon = findViewById(R.id.iv_book_progress_find_zi_operate);
        recordBookOperateIcon = findViewById(R.id.iv_book_progress_record_book_operate);

        // Everything that depends on server data is drawn from this request's callback.
        loadBookProgress(); // 加载这本绘本的进度
    }

    @Override
    public void onRightClick() {
        // The right toolbar icon is the favourite toggle drawn by updateFavorIcon; favouriting
        // needs an account, so a guest is sent to login instead.
        if (UserMgr.getIns().getUser() != null) {
            requestToggleFavor();
        } else {
            LoginActivity.launchForMain(this);
        }
    }

    /**
     * 阅读免费额度
     */
    public final boolean checkFreeReadQuota() {
        // Returns true only when reading may go ahead without asking: the book is free (or was
        // unlocked earlier by the dialog below) or the user is a VIP. A guest is sent to login and
        // gets false. A non-VIP with free reads left sees a confirm dialog and also gets false, so
        // callers stop; the dialog's OK button opens the reader itself. With no free reads left,
        // or no quota object, the VIP dialog is shown.
        if (PictureBookHolder.getPictureBook().forFree) {
            return true;
        }
        User user = UserMgr.getIns().getUser();
        if (user == null) {
            LoginActivity.launchForMain(this);
            return false;
        }
        if (user.isVip) {
            return true;
        }
        BookFree free = user.free;
        // Example: total 3 and cur 1 passes because 1 < 3; the message shows 3 as the total and 3
        // - 1 = 2 as the reads left, each number orange, bold and 25dp.
        if (free != null && free.cur < free.total) {
            SpannableStringBuilder msg = new SpannableStringBuilder();
            msg.append("每个用户只有");
            SpannableString text = FormatUtils.colorSpanWithFlags("" + user.free.total, ContextCompat.getColor(this, R.color.c_ff733b), "" + user.free.total, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // The size and bold spans run from index 0 to the digit count of the number, e.g. 0 to
            // 2 for a total of 12.
            text.setSpan(new AbsoluteSizeSpan(ScreenUtils.dpToPx(this, 25.0F), false), 0, ("" + user.free.total).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(boldSpan, 0, ("" + user.free.total).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msg.append(text);
            msg.append("次免费阅读机会，您还可以免费阅读");
            int cur = user.free.total - user.free.cur;
            SpannableString text2 = FormatUtils.colorSpanWithFlags("" + cur, ContextCompat.getColor(this, R.color.c_ff733b), "" + cur, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan boldSpan2 = new StyleSpan(Typeface.BOLD);
            text2.setSpan(new AbsoluteSizeSpan(ScreenUtils.dpToPx(this, 25.0F), false), 0, ("" + cur).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text2.setSpan(boldSpan2, 0, ("" + cur).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msg.append(text2);
            msg.append("次，确定要阅读这个绘本吗？");
            new CountdownDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setCancelable(true)
                    .setMessage(msg)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Marking the shared book free makes later checkFreeReadQuota calls
                            // return true at once, so the learn, find and record stages won't ask
                            // again for this book object. The reader is started here because the
                            // caller already got false.
                            PictureBookHolder.getPictureBook().forFree = true;
                            Intent intent = new Intent(activity, ReadPictureBookActivity.class);
                            startActivity(intent);
                        }
                    })
                    .create()
                    .show();
        } else {
            ShareHelper.showVipDialog(this);
        }
        // Also reached after the confirm dialog is shown, so false here means "not now" rather
        // than "denied".
        return false;
    }

    /**
     * Asks the server to flip the favourite flag: favor is sent as 0 when the book is currently
     * favoured and 1 otherwise. The local flag flips only when the response carries status code 0;
     * then a TimedFlag with the bid and new flag is posted on EventBus, the toolbar icon is
     * redrawn and a sound matching the new state plays. Any other response or a network failure
     * shows a retry toast and leaves the flag unchanged.
     */
    public final void requestToggleFavor() {
        ApiService service = NetworkClient.getRetrofit().create(ApiService.class);

        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("bid", book.bid);
        params.put("favor", book.favor ? 0 : 1);

        service.queryFavor(params).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                if (response.body() != null && response.body().status.code == 0) {
                    book.favor = !book.favor;
                    EventBus.getDefault().post(new TimedFlag(book.bid, book.favor));
                    updateFavorIcon();
                    AudioPlayer.getInstance().playRaw(book.favor ? R.raw.yishowcang : R.raw.quxiaoshoucang);
                } else {
                    ToastUtil.showShortToast("网络异常，请重试");
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                ToastUtil.showShortToast("网络异常，请重试");
            }
        });
    }

    /**
     * Draws cover, title and favourite icon; it is called only after loadBookProgress has merged
     * the server's favor flag, so the icon matches the server.
     */
    public final void bindBookInfo() {

        Glide.with(activity)
                .load(book.cover)
                .into(coverImage);

        bookName.setText(book.title);
        updateFavorIcon();
    }

    public final void updateFavorIcon() {
        setRightIcon(book.favor ? R.drawable.ic_book_like : R.drawable.ic_book_unlike);
    }

    /**
     * 更新一下各项进度条
     *
     * @param autoPlay 是否自动播放绘本音频
     */
    public final void updateProgressView(boolean autoPlay) {

        // The three lists are index-aligned with the stage order read, learn, find, record, which
        // is also the order book.step counts: step is the number of finished stages.
        List<ConstraintLayout> layouts = new ArrayList<>();
        layouts.add(readLayout);
        layouts.add(learnZiLayout);
        layouts.add(findZiLayout);
        layouts.add(recordBookLayout);

        List<ImageView> statusViews = new ArrayList<>();
        statusViews.add(readStatusIcon);
        statusViews.add(learnZiStatusIcon);
        statusViews.add(findZiStatusIcon);
        statusViews.add(recordBookStatusIcon);

        List<ImageView> operateViews = new ArrayList<>();
        operateViews.add(readOperateIcon);
        operateViews.add(learnZiOperateIcon);
        operateViews.add(findZiOperateIcon);
        operateViews.add(recordBookOperateIcon);

        // Example with book.step 2: indexes 0 and 1 are drawn finished with a passed star, index 2
        // in progress with a go arrow, index 3 locked. A step of 4 or more marks all four
        // finished; a step of 0 leaves only reading open.
        for (int count = 0; count < 4; count++) {
            if (count < book.step) { // 已完成的项
                layouts.get(count).setBackgroundResource(R.drawable.bg_book_progress_finished);
                statusViews.get(count).setImageResource(R.drawable.ic_book_progress_finished);
                operateViews.get(count).setImageResource(R.drawable.ic_book_progress_star_passed);
            } else if (count == book.step) {// 正在处理的项
                layouts.get(count).setBackgroundResource(R.drawable.bg_book_progress_ing);
                statusViews.get(count).setImageResource(R.drawable.ic_book_progress_doing);
                operateViews.get(count).setImageResource(R.drawable.ic_book_progress_go);
            } else {
                layouts.get(count).setBackgroundResource(R.drawable.bg_book_progress_lock);
                statusViews.get(count).setImageResource(R.drawable.ic_book_progress_undo);
                operateViews.get(count).setImageResource(R.drawable.ic_book_progress_lock);
            }
        }
        // Each stage icon keeps its layout's default look until the stage before it is done, then
        // switches to its normal drawable; the reading icon is never changed here.
        if (book.step >= 1) {
            learnZiIcon.setImageResource(R.drawable.ic_book_progress_learn_zi_normal);
        }
        if (book.step >= 2) {
            findZiIcon.setImageResource(R.drawable.ic_book_progress_find_zi_normal);
        }
        if (book.step >= 3) {
            recordBookIcon.setImageResource(R.drawable.ic_book_progress_record_audio_normal);
        }
        readZiCount.setText(String.format(getString(R.string._ge_zi), book.count));
        learnZiCount.setText(String.format(getString(R.string._ge_sheng_zi), book.getUnknownCount()));
        findZiCount.setText(String.format(getString(R.string._ge_sheng_zi), book.getUnknownCount()));
        recordBookZiCount.setText(String.format(getString(R.string._ge_zi), book.count));
        // Listeners are attached here rather than in onCreate, so the stage rows respond only
        // after progress has loaded; later redraws just set the same listener again.
        titleAudioButton.setOnClickListener(this);
        readLayout.setOnClickListener(this);
        learnZiLayout.setOnClickListener(this);
        findZiLayout.setOnClickListener(this);
        recordBookLayout.setOnClickListener(this);

        // autoPlay is true only from the initial load; redraws after a stage finishes pass false
        // so the book audio is not replayed.
        if (autoPlay) {//播放该绘本的音频
            if (book.getUnknownCount() <= 0) { //全是学会的字了
                showAllKnowDialog();
            } else {
                if (UserMgr.getIns().getUser() != null) {
                    int unknownCount = book.getUnknownCount();
                    // 生字太多且未经家长验证时提示难度
                    if (!book.isVerify && (unknownCount > 5 && unknownCount > UserMgr.getIns().getUser().know.size() / 2
                            || unknownCount > 10)) {
                        showHardPrompt(book);
                        // Returning skips the book audio while the difficulty prompt is open.
                        return;
                    }
                }
                AudioPlayer.getInstance().play(book.audio);
            }
        }
    }

    public final void loadBookProgress() {
        // The loading view stays up until either callback hides it.
        showProgressView();
        ApiService service = NetworkClient.getRetrofit().create(ApiService.class);
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("bid", book.bid);
        service.querySentence(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response can arrive after the user has left; returning early keeps the views
                // of a finishing or destroyed activity untouched.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                hideProgressView();
                if (response.body() != null) {
                    try {
                        // The body is read as a string and parsed with fastjson into
                        // ApiResult<PictureBook>; a malformed body or any later exception in this
                        // block ends in the catch and shows the error view, and so does an empty
                        // sentence list, since index 0 is read below.
                        ApiResult<PictureBook> result = JSON.parseObject(response.body().string(), new TypeReference<ApiResult<PictureBook>>() {
                        });
                        if (result.status.code == 0) {
                            PictureBook stub = result.info;
                            // Only these server fields are copied onto the existing book, keeping
                            // intent-supplied fields intact. filterNotExistsZi runs right after
                            // unknow is replaced so it acts on the new unknown list.
                            book.step = stub.step;
                            book.favor = stub.favor;
                            book.unknow = stub.unknow;
                            book.filterNotExistsZi();
                            book.count = stub.count;
                            book.ques = stub.ques;
                            // Sentences arrive as a JSON string in result.sen and are parsed
                            // separately; each sentence and each question then gets the book's
                            // baseUrl and bid applied for its media addresses.
                            String text = result.sen;
                            Log.i("text", text);
                            List<Sentence> parsed = JsonParser.parseArray(text, Sentence.class);
                            for (Sentence s : parsed) {
                                s.addBaseUrl(book.baseUrl, book.bid, false);
                            }

                            if (book.ques != null && book.ques.size() > 0) {
                                for (Ques q : book.ques) {
                                    q.addBaseUrl(book.baseUrl, book.bid);
                                }
                            }

                            // Stored through the holder while book.sen is read just below, which
                            // relies on the holder still holding the book object set in onCreate.
                            PictureBookHolder.getPictureBook().sen = parsed;

                            bindBookInfo();
                            updateProgressView(true);
                            // Preloads the first page's image into Glide and starts downloading
                            // its audio before the reader is opened.
                            Glide.with(activity).asBitmap().load(book.sen.get(0).imgUrl).preload();
                            PreDownloader.download(book.sen.get(0).audioUrl);

                        } else {
                            Log.i("onResponse", "" + result.status.code);
                            showErrorView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorView();
                    }
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On network failure the loading view is replaced by the error view, whose retry
                // leads to onRetry.
                hideProgressView();
                showErrorView();
            }
        });
    }


    @Override
    public void onRetry() {
        // Hides the error view and repeats the whole load, which shows the loading view again.
        hideErrorView();
        loadBookProgress();
    }

    /**
     * 所有的生字都学会了
     */
    public final void showAllKnowDialog() {
        // Shown from the initial auto-play when the book has no unknown characters; it plays its
        // own audio in place of the book audio and is not cancelable, so it closes through OK or
        // the close button.
        new CountdownDialog.Builder(this)
                .setTitle(R.string.hint)
                .setCancelable(false)
                .setShowClose(true)
                .setAudioId(R.raw.all_know)
                .setMessage(R.string.all_know2)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 所有的生字都学会了
     */
    public final void showAllKnow2Dialog() {
        // Same layout as the dialog above but with the other message and audio; shown when the
        // learn or find row is tapped while no unknown characters remain.
        new CountdownDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(R.string.all_know)
                .setShowClose(true)
                .setAudioId(R.raw.all_know2)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 绘本生字抉择验证
     */
    public final void showHardPrompt(PictureBook book) {
        // Stops reading of a hard book: "好的" closes this screen, "家长陪读" opens the parent
        // verification. The dialog is not cancelable and has no close button, so one of the two
        // must be chosen.
        new CountdownDialog.Builder(activity)
                .setTitle(R.string.hint)
                .setMessage("这篇绘本生字较多，读起来可能会有挑战性，暂时不建议阅读,快去读一读推荐的绘本吧！")
                .setCancelable(false)
                .setShowClose(false)
                .setAudioId(R.raw.hard_prompt)
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("家长陪读", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showVerify(book);
                    }
                })
                .create()
                .show();
    }

    public final void showVerify(PictureBook book) {
        // The popup and its listeners are created once; the listeners keep the book passed on that
        // first call, which here is always the book field's object.
        if (verifyPopup == null) {
            verifyPopup = new VerifyDialog(activity);
            verifyPopup.setOptionClickListener(new VerifyView.OptionClickListener() {
                @Override
                public void onAnswered(boolean correct) {
                    // isVerify is set before dismiss so that the dismiss listener sees the parent
                    // as verified and keeps the screen open; a later updateProgressView(true) then
                    // skips the difficulty prompt.
                    if (correct) {
                        book.isVerify = true;
                        verifyPopup.dismiss();
                    }
                }
            });
            verifyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Any dismissal without a correct answer, including simply closing the popup,
                    // finishes this screen.
                    if (!book.isVerify) {
                        finish();
                    }
                }
            });
        }
        verifyPopup.show(getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        // Each stage row repeats the unlock rule of updateProgressView: learn needs step 1, find
        // step 2, record step 3, and reading is always open. Locked rows give a toast and a spoken
        // prompt.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_title_audio:
                AudioPlayer.getInstance().play(book.audio, null);
                break;

            case R.id.ll_record_wall: {
                startActivity(new Intent(this, RecordWallActivity.class));
            }
            break;

            case R.id.cl_book_progress_read: {
                // Reading needs only the quota check; checkFreeReadQuota itself sends guests to
                // login.
                if (checkFreeReadQuota()) {
                    startActivity(new Intent(this, ReadPictureBookActivity.class));
                }
            }
            break;

            case R.id.cl_learn_zi: {
                if (book.step >= 1) {

                    // The order is login, quota, then the all-known case, so a guest never reaches
                    // the quota dialog from this row.
                    if (UserMgr.getIns().getUser() == null) {
                        LoginActivity.launchForMain(this);
                        return;
                    }
                    if (!checkFreeReadQuota()) {
                        return;
                    }
                    // With nothing left to learn, the posted BookPair comes back to
                    // onBookProgressFinish here, which raises book.step to FIND's ordinal plus 1
                    // if that is higher and reports it.
                    if (book.getUnknownCount() <= 0) {
                        showAllKnow2Dialog();

                        // 绘本所有的生字已经学会, 直接标记找字步骤完成
                        EventBus.getDefault().post(new BookPair(BookProgress.FIND, PictureBookHolder.getPictureBook()));
                        return;
                    }
                    startActivity(new Intent(this, LearnZiActivity.class));
                } else {
                    ToastUtil.showShortToast("请先完成前面的步骤");
                    AudioPlayer.getInstance().playRaw(R.raw.step_prompt);
                }
            }
            break;

            case R.id.cl_find_zi: {
                if (book.step >= 2) {
                    if (UserMgr.getIns().getUser() == null) {
                        LoginActivity.launchForMain(this);
                        return;
                    }
                    if (!checkFreeReadQuota()) {
                        return;
                    }
                    if (book.getUnknownCount() <= 0) {
                        showAllKnow2Dialog();
                        // 绘本所有的生字已经学会, 直接标记找字步骤完成
                        EventBus.getDefault().post(new BookPair(BookProgress.FIND, PictureBookHolder.getPictureBook()));
                        return;
                    }
                    startActivity(new Intent(this, FindZiActivity.class));
                } else {
                    ToastUtil.showShortToast("请先完成前面的步骤");
                    AudioPlayer.getInstance().playRaw(R.raw.step_prompt);
                }
            }
            break;

            case R.id.cl_record_book: {

                // Unlike learn and find, the record row checks login before the step, so a guest
                // is sent to login even while the row is locked.
                if (UserMgr.getIns().getUser() == null) {
                    LoginActivity.launchForMain(this);
                    return;
                }

                if (book.step >= 3) {
                    if (!checkFreeReadQuota()) {
                        return;
                    }
                    startActivity(new Intent(this, RecordBookActivity.class));
                } else {
                    ToastUtil.showShortToast("请先完成前面的步骤");
                    AudioPlayer.getInstance().playRaw(R.raw.step_prompt);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Registering in onStart and unregistering only in onDestroy keeps this screen receiving
     * stage-completion events while a stage screen covers it; the isRegistered check matters
     * because EventBus throws when the same subscriber registers twice, and onStart runs on every
     * return.
     */
    @Override public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 上报学习进度
     */
    public final void reportStep(int step) {
        // Sends only when the holder's current step is not above step, so a lower step is never
        // sent. From onBookProgressFinish the argument is the already-raised book.step, so with
        // the holder on this book the two are equal and the request goes out. The response and any
        // failure are ignored.
        if (PictureBookHolder.getPictureBook().step <= step) {
            ApiService service = NetworkClient.getRetrofit().create(ApiService.class);
            Map<String, Object> params = NetworkClient.buildCommonParams();
            params.put("bid", PictureBookHolder.getPictureBook().bid);
            params.put("step", step);
            service.setStep(params).enqueue(new Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                }

                @Override
                public void onFailure(Call<ApiResult> call, Throwable t) {
                }
            });
        }
    }

    /**
     * 某一阶段的绘本学习完成了
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookProgressFinish(BookPair pair) {

        // step counts finished stages, so a finished stage with ordinal n means at least n + 1 are
        // done, and step only increases here. Example: step 1 and an event with ordinal 1 give
        // step 2, a redraw without auto-play and a report of 2; a repeated event for that stage
        // changes nothing.
        if (book.step < pair.progress.ordinal() + 1) {
            book.step = pair.progress.ordinal() + 1;
            updateProgressView(false);
            reportStep(book.step);
            //step==1,从未开始学->在学中
            if (UserMgr.getIns().getUser() != null) {
                // Moving from step 0 to 1 means the first stage was just finished, so the book's
                // character count is added to the user's read count.
                if(book.step==1)
                    UserMgr.getIns().updateReadCount(PictureBookHolder.getPictureBook().count);
            }
        }

        if (UserMgr.getIns().getUser() != null) {
            // Saved on every event while logged in, even when the step did not change.
            ErrorReporter.saveStep(UserMgr.getIns().getUser().uid, book.bid, book.step);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(ModelHolder.UserLoginEvent event) {
        // After login, filters each character the user knows out of the book and refreshes the two
        // unknown-count labels; the stage states are not redrawn.
        for (Integer z : UserMgr.getIns().getUser().know) {
            PictureBookHolder.getPictureBook().filter(z);
        }
        learnZiCount.setText(String.format(getString(R.string._ge_sheng_zi), book.getUnknownCount()));
        findZiCount.setText(String.format(getString(R.string._ge_sheng_zi), book.getUnknownCount()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKnowChanged(ModelHolder.KnownWordsChangedEvent event) {

        // Same filtering as after login, with the counts read through the holder.
        for (Integer z : UserMgr.getIns().getUser().know) {
            PictureBookHolder.getPictureBook().filter(z);
        }
        learnZiCount.setText(String.format(getString(R.string._ge_sheng_zi), PictureBookHolder.getPictureBook().getUnknownCount()));
        findZiCount.setText(String.format(getString(R.string._ge_sheng_zi), PictureBookHolder.getPictureBook().getUnknownCount()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The holder is reset to this book on every return to the foreground, since
        // checkFreeReadQuota, reportStep and the event handlers here read it through
        // PictureBookHolder.
        PictureBookHolder.setPictureBook(book);
    }
}
