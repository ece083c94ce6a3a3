/*
 * Builds a layout with a toolbar: the base root holds a LinearLayout from fragment_base_toolbar,
 * and the subclass's content is appended to it. The root can be pushed below the status bar when
 * isStatusBarMarginEnabled returns true. Titles go into a separate TextView, tv_title, and the
 * toolbar's own title is kept empty. The toolbar and title views are found in onActivityCreated,
 * so the setters only work after that point.
 */
package app.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.melnodex.games.aiword.R;

import app.util.ScreenUtils;

//带有工具栏的fragment，固定了的布局文件，内容视图请重载createContentView()提供

public class BaseToolbarFragment extends BaseFragment {

  public Toolbar toolbar;
  public TextView titleView;


  public void setTitle(int title)
  {

    // Clears the toolbar's built-in title so only titleView's text appears.
    toolbar.setTitle("");
    titleView.setText(title);
  }

  public void setTitle(String title)
  {
    toolbar.setTitle("");
    titleView.setText(title);
  }

  /**
   * Writes into the toolbar's own title slot instead of titleView.
   */
  public void setToolbarTitle(int titleResID){
    toolbar.setTitle(titleResID);
  }

  public void setToolbarTitle(CharSequence title){
    toolbar.setTitle(title);

  }

  public void setTitleSize(float size){
    // The size is taken in sp, so it scales with the user's font setting.
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
  }

  // 返回true时为内容留出状态栏高度的上边距，默认不留
  public boolean isStatusBarMarginEnabled() {
    return false;
  }

  public View createToolbarLayout(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // The toolbar layout is inflated without a parent, and the content is appended after its
    // existing children, filling the remaining space.
    LinearLayout v = (LinearLayout)inflater.inflate(R.layout.fragment_base_toolbar, null);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    v.addView(createContentView(inflater,container,bundle),lp);
    return v;
  }


  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Either view may be missing from the layout. toolbar is null-checked here, but titleView is
    // not.
    toolbar = getView().findViewById(R.id.toolbar);
    if (toolbar != null){
      toolbar.setTitle("");
    }
    titleView = getView().findViewById(R.id.tv_title);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_base_view, null);
    View contentView = createToolbarLayout(inflater, container, bundle);
    if (isStatusBarMarginEnabled()) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      params.topMargin = ScreenUtils.getStatusBarHeight(getContext());
      // The margin is the status bar height, so the content starts below it.
      rootLayout.addView(contentView, params);
    } else {
      rootLayout.addView(contentView);
    }
    return rootLayout;
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle bundle) {
    return null;
  }
}
