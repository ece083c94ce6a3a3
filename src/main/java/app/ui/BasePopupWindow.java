/*
 * Base for popups whose subclass fills the content view in initContentView. setup makes the popup
 * focusable, outside-touchable and unclipped, gives it a 1x1 bitmap background and routes
 * dismissal to an optional DismissCallback. Call setup after the content view is set, because it
 * passes getContentView() on. Each show variant displays the window first and then runs
 * onBeforeShow and onAfterShow, in that order.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow
{
  public Context context;
  public DismissCallback dismissCallback = null;

  public BasePopupWindow(Context context)
  {
    this.context = context;
  }

  public BasePopupWindow(Context context, View contentView, int width, int height)
  {
    super(contentView, width, height);
    this.context = context;
  }

  public void setup()
  {
    setFocusable(true);
    setOutsideTouchable(true);
    setClippingEnabled(false);
    // A fresh ARGB_8888 bitmap is transparent, so this adds a background without drawing anything
    // visible.
    setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    setOnDismissListener(new OnDismissListener()
    {
      @Override
      public void onDismiss()
      {
        notifyDismiss();
      }
    });
    initContentView(getContentView());
  }

  public void notifyDismiss()
  {
    if (dismissCallback != null)
      dismissCallback.onDismissed();
  }

  public abstract void initContentView(View contentView);

  public void onBeforeShow()
  {
  }

  public void onAfterShow()
  {
  }

  public void setDismissCallback(DismissCallback callback)
  {
    dismissCallback = callback;
  }

  public void showAtCenter(View parent)
  {
    showAtLocation(parent, Gravity.CENTER, 0, 0);
  }

  public void show(View parent)
  {
    showAtCenter(parent);
    // Despite its name, onBeforeShow runs after the window is already showing.
    onBeforeShow();
    onAfterShow();
  }

  public void showDropDown(View anchor, int xOffset, int yOffset)
  {
    showAsDropDown(anchor, xOffset, yOffset);
    onBeforeShow();
    onAfterShow();
  }

  public void showAt(View parent, int gravity, int x, int y)
  {
    showAtLocation(parent, gravity, x, y);
    onBeforeShow();
    onAfterShow();
  }

  /**
   * The callback is fired on every dismissal, including outside touches, through the listener
   * installed in setup.
   */
  public interface DismissCallback
  {
    void onDismissed();
  }

}
