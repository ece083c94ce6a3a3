/*
 * Drives paged loading for a ListPageView. load asks the view for a request and enqueues it, then
 * reads the status code from the JSON reply. On success it hides the overlays, hands the raw JSON
 * to the view and advances page. Any failure is retried after a delay through a main-looper
 * Handler, and after the last retry fails the view's onLoadFailed is called. page is shared by
 * every request and only moves forward on success.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.JsonParser;

public class ListPresenter implements ListContract.PageLoader {

  /**
   * Sent as "pc" by BaseListFragment.fetchList.
   */
  public int pageSize = 30;
  /**
   * The next page to request. It stays 0 until the first success, which also decides whether load
   * shows the loading overlay.
   */
  public int page = 0;
  /**
   * msg.what carries the retry count that just failed and msg.obj carries the refresh flag, so the
   * next attempt uses count plus one.
   */
  public Handler retryHandler = new Handler(Looper.getMainLooper()){
    @Override
    public void handleMessage(@NonNull Message msg) {
      int retry =msg.what;
      boolean refreshing = (boolean)msg.obj;
      requestPage(refreshing,retry+1);
    }
  };
  public ListContract.ListPageView view;

  public ListPresenter(ListContract.ListPageView view) {
    this.view = view;
  }

  public final void onSuccess(String jsonString,boolean refreshing) {
    view.dismissLoading();
    view.hideEmpty();
    view.hideError();
    view.onListLoaded(jsonString,refreshing);
    // Example: a refresh followed by two scrolls requests pn 0, then 1, then 2.
    advancePage(refreshing);
  }

  /** After a refresh the first page has been replaced, so the next load-more asks for page 1. */
  protected final void advancePage(boolean refreshing) {
    if (refreshing)
      page = 1;
    else
      ++page;
  }

  public final void onError(String msg) {

  }


  @Override
  public void load(boolean refreshing) {
    //第一次加载需要显示loading
    if (page == 0 && !refreshing) {
      view.showLoading();
    }
    requestPage(refreshing,0);
  }

  // 失败后依次延迟1秒、2秒、4秒重试，第3次重试仍失败则通知页面
  public final void retryOrFail(int page,boolean refreshing,int retry){
    // Trace: attempt 0 fails and waits 1 s, attempt 1 waits 2 s, attempt 2 waits 4 s, and attempt
    // 3 failing reaches this branch. That makes four requests in all.
    if (retry >=3){
      view.dismissLoading();
      view.onLoadFailed(page, refreshing);
    }
    else{
      int delay = 1000;
      if (retry == 1){
        delay = 2000;
      }
      else if (retry ==2){
        delay = 4000;
      }
      Message msg = new Message();
      msg.what = retry;
      msg.obj = refreshing;
      retryHandler.sendMessageDelayed(msg,delay);

    }
  }

  public final void  requestPage(final boolean refreshing,int retry) {
    // page is read when the request is built, so a retried load-more asks for the same page again.
    Call<ResponseBody> call = view.fetchList(this.page, this.pageSize,refreshing);
    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onFailure(Call<ResponseBody> call, Throwable e) {
        // The retry is scheduled before the stack trace is logged to analytics.
        retryOrFail(page,refreshing,retry);
        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        e.printStackTrace(mPrintWriter);
        String error = mStringWriter.toString();
        try {
          mStringWriter.close();
          mPrintWriter.close();
        } catch (Exception e2) {
        }
        MobclickAgent.onEvent(App.getInstance(), "blist_failed", error);
      }

      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A non-200 code is reported but does not end handling; the body check below still decides
        // between success and retry.
        if (response.code() != 200){
          MobclickAgent.onEvent(App.getInstance(),"blist_failed",response.code()+"  " +response.message() );
          onError("respone错误码："+response.code()+"  " +response.message());

        }
        Log.i("onResponse",response.code()+"  " +response.message());
        if (response.body() != null){
          try {
            String s = response.body().string();
            Log.i("onResponse text",s);
            BaseListModel b = JsonParser.parseObject(s,BaseListModel.class);
            // A status code of 0 marks success; any other code goes through the retry path.
            if (b.status.code == 0){
              onSuccess(s,refreshing);
            }else {
              retryOrFail(page,refreshing,retry);
              MobclickAgent.onEvent(App.getInstance(),"blist_failed","status code "+b.status.code+"  " +b.status.msg);
              onError("status code "+b.status.code+"  " +b.status.msg);
              return;
            }

          } catch (Exception e) {
            e.printStackTrace();
            retryOrFail(page,refreshing,retry);
            MobclickAgent.onEvent(App.getInstance(),"blist_failed", e.getMessage());
            onError(e.getMessage());

              return;

          }
        }else {
          retryOrFail(page,refreshing,retry);
          MobclickAgent.onEvent(App.getInstance(),"blist_failed","response body null");
          onError("response body null");
          return;
        }

      }
    });
  }
}
