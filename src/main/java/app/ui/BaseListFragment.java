/*
 * Wires an EasyRecyclerView to a PageLoader, by default a ListPresenter, which calls back into
 * fetchList, onListLoaded and onLoadFailed. The first load can wait until the page becomes
 * visible, depending on the "is_delay" argument, and loadStarted keeps that first load from
 * running twice. Load-more and error retry both go through loadData, which is a non-refresh load.
 * Pull-to-refresh issues a refresh load, and only when isRefreshEnabled returns true.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.easyrecyclerview.EasyRecyclerView;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

import app.net2.ApiService;
import app.net2.NetworkClient;

import app.adapter.BaseRecyclerAdapter;

/*
封装了一个列表的fragment
*/
public class BaseListFragment extends BaseFragment implements BaseRecyclerAdapter.LoadMoreListener, BaseRecyclerAdapter.ErrorListener, ListContract.ListPageView {
  public EasyRecyclerView recyclerView;
  public BaseRecyclerAdapter adapter;
  public String rootId;
  public ListContract.PageLoader loader;
  public boolean loadStarted;
  public boolean autoLoad = true;
  public boolean delayed = true;

  /**
   * Always a non-refresh load, so the presenter's own page counter decides which page is fetched.
   */
  public void loadData(){
    loader.load(false);
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle bundle) {
    return LayoutInflater.from(getContext()).inflate(R.layout.view_recycle_view,container,false);

  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The view must already exist here, because recyclerView is looked up from getView().
    recyclerView = getView().findViewById(R.id.rv_list);
    loader = createPresenter();
    Bundle arg = getArguments();
    if (arg != null){
      rootId = arg.getString("root_id");
      // Deferred loading stays on by default when the argument is absent.
      delayed = arg.getBoolean("is_delay",true);
    }
    // A page already made visible before it was created loads now: its visibility hint came
    // while loader was still null.
    if(!isDelayed() || getUserVisibleHint()){
      loadData();
      loadStarted = true;
    }

    if(isRefreshEnabled()){
      recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          loader.load(true);
        }
      });
    }

  }

  @Override
  public void onRetry() {
    hideError();
    loadData();
  }


  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // A load runs only once loader exists, which is after onActivityCreated, and only once per
    // fragment because of loadStarted.
    if(isVisibleToUser && isDelayed() && loader != null && !loadStarted ){
      showLoading();
      loadData();
      loadStarted = true;
    }
  }

  public boolean isRefreshEnabled() {
    return false;
  }

  public boolean isDelayed() {
    return delayed;
  }

  /**
   * Subclasses override this to supply a different loader.
   */
  public ListContract.PageLoader createPresenter() {
    return new ListPresenter(this);
  }

  /**
   * Call this only after onActivityCreated, because recyclerView is assigned there.
   */
  public void setupAdapter(BaseRecyclerAdapter newAdapter) {
    adapter = newAdapter;
    recyclerView.setAdapter(newAdapter);
    adapter.setLoadMoreListener(this);
    adapter.setErrorListener(this);
    adapter.setNoMoreView(R.layout.view_nomore);
  }

  @Override
  public void onListLoaded(String jsonString,boolean refreshing) {

  }

  @Override
  public void onErrorClick() {
    if (adapter != null)
      adapter.resumeLoadMore();
  }

  @Override
  public void onErrorShow() {

  }

  @Override
  public void onLoadMore() {
    loadData();
  }

  @Override
  public void onMoreClick() {
  }

  @Override
  public void onLoadFailed(int page, boolean refreshing) {
    // A failed first non-refresh page shows the full-screen error overlay, and a failed later page
    // shows the adapter's inline load-more error. A failed refresh only stops the refresh spinner.
    if (!refreshing) {
      if (page == 0) {
        showError();
      } else {
        adapter.showLoadMoreError();
      }
    } else {
      recyclerView.setRefreshing(false);
    }
  }


  @Override
  public Call<ResponseBody> fetchList(int page, int pageSize,boolean refreshing) {
    Map<String, Object> params = NetworkClient.buildCommonParams();
    // A refresh always asks for pn 0, whatever the presenter's page is. For example, with page 3,
    // a refresh sends pn 0 and a load-more sends pn 3.
    params.put("pn", refreshing ? 0 : page);
    params.put("pc", pageSize);
    ApiService service = NetworkClient.getRetrofit().create(ApiService.class);
    return service.queryBlist(params);
  }
}
