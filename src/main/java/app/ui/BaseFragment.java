/*
 * Hosts a subclass's content view inside a FrameLayout root and stacks lazily inflated loading,
 * empty and error overlays on top of it. The first show call for an overlay inflates it, sets its
 * layout params and adds it to rootLayout. Later show calls only make it visible again, and the
 * hide and dismiss methods set it GONE. The three empty-view methods share the single emptyView
 * field, so whichever runs first fixes its size, margin and text. The show methods need
 * onCreateView to have run first, because they add children to rootLayout. Progress dialogs and
 * short toasts are thin helpers beside the overlays.
 */
package app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;

import app.util.ScreenUtils;
import app.util.ToastUtil;

public class BaseFragment extends ContextFragment
{
  public FrameLayout rootLayout;
  public View loadingView, errorView, emptyView;
  public ProgressDialog progressDialog;

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle)
  {
    // Clears the overlay references so a recreated view hierarchy inflates fresh overlays, instead
    // of reusing views still attached to the previous root.
    loadingView = errorView = emptyView = null;
    rootLayout = (FrameLayout)inflater.inflate(R.layout.fragment_base_view, container, false);
    // The content is added first, so overlays added later draw above it in the FrameLayout.
    rootLayout.addView(createContentView(inflater, rootLayout, bundle));
    return rootLayout;
  }

  /**
   * Hook for subclasses: whatever this returns becomes the first child of rootLayout.
   */
  public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle bundle)
  {
    return null;
  }

  public void init()
  {
  }

  public void showEmptyWithMargin(boolean withMargin)
  {
    // withMargin only takes effect when the view is first inflated. Once emptyView exists, a later
    // call just reveals it with its original margin.
    if (emptyView == null)
    {
      // With no context the call returns without showing anything.
      if (context == null)
        return;
      emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Offsets the view by the status bar height when withMargin is set.
      params.topMargin = withMargin ? ScreenUtils.getStatusBarHeight(context) : 0;
      params.gravity = Gravity.CENTER;
      emptyView.setLayoutParams(params);
      rootLayout.addView(emptyView);
    }
    else
    {
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  public void showProgressDialog(int messageRes, boolean cancelable)
  {
    if (context == null)
      return;
    // Each call dismisses any earlier dialog and builds a new one.
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.dismiss();
    progressDialog = new ProgressDialog(context);
    progressDialog.setCancelable(cancelable);
    // The resource id is resolved through the fragment's getString.
    progressDialog.setMessage(getString(messageRes));
    progressDialog.show();
  }

  public void showProgressDialog(String message, boolean cancelable)
  {
    if (context == null)
      return;
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.dismiss();
    progressDialog = new ProgressDialog(context);
    progressDialog.setCancelable(cancelable);
    progressDialog.setMessage(message);
    progressDialog.show();
  }

  public void showToast(int messageRes)
  {
    ToastUtil.showShortToast(messageRes);
  }

  public void showToast(String message)
  {
    ToastUtil.showShortToast(message);
  }

  public void showEmpty()
  {
    if (emptyView == null)
    {
      if (getContext() == null)
        return;
      emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null);
      // Unlike showEmptyWithMargin and showEmptyMessage, this fills the whole root. This size
      // sticks only if showEmpty is the first empty-view method called.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      params.gravity = Gravity.CENTER;
      emptyView.setLayoutParams(params);
      rootLayout.addView(emptyView);
    }
    else
    {
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  public void showError()
  {
    if (errorView == null)
    {
      if (getContext() == null)
        return;
      errorView = LayoutInflater.from(getContext()).inflate(R.layout.view_error, null);
      // The error overlay covers the root, so a tap anywhere on it calls onRetry, which subclasses
      // override to reload.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      errorView.setLayoutParams(params);
      rootLayout.addView(errorView);
      errorView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          onRetry();
        }
      });
    }
    else
    {
      errorView.setVisibility(View.VISIBLE);
    }
  }

  public void onRetry()
  {
  }

  public void showLoading()
  {
    if (loadingView == null)
    {
      if (getContext() == null)
        return;
      loadingView = LayoutInflater.from(context).inflate(R.layout.view_progress, null);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // The loading overlay starts below the status bar, leaving that strip uncovered.
      params.topMargin = ScreenUtils.getStatusBarHeight(context);
      params.gravity = Gravity.CENTER;
      loadingView.setLayoutParams(params);
      rootLayout.addView(loadingView);
      // 拦截点击，避免穿透到下层视图
      loadingView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
        }
      });
    }
    else
    {
      loadingView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * messageRes is applied only when emptyView is first inflated. For example, showEmpty() followed
   * by showEmptyMessage(id) re-shows the existing view, which keeps its earlier text.
   */
  public void showEmptyMessage(int messageRes)
  {
    if (emptyView == null)
    {
      if (context == null)
        return;
      emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
      TextView emptyText = emptyView.findViewById(R.id.tv_empty);
      emptyText.setText(messageRes);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.topMargin = ScreenUtils.getStatusBarHeight(context);
      params.gravity = Gravity.CENTER;
      emptyView.setLayoutParams(params);
      rootLayout.addView(emptyView);
    }
    else
    {
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hiding only changes visibility, so the view stays attached and the next showLoading reuses it.
   */
  public void dismissLoading()
  {
    if (loadingView != null)
    {
      loadingView.setVisibility(View.GONE);
    }
  }

  public void hideError()
  {
    if (errorView != null)
    {
      errorView.setVisibility(View.GONE);
    }
  }

  public void hideEmpty()
  {
    if (emptyView != null)
    {
      emptyView.setVisibility(View.GONE);
    }
  }

}
