/*
 * Keeps a single shared instance that wraps a DuoDialog view found in an Activity's layout, so
 * attach must run before show can do anything. show refuses to open while the dialog is already
 * visible and then sets size, title, content and buttons before showing it. release drops the view
 * reference, after which every call does nothing and isShowing returns false.
 */
package dialog;

import android.app.Activity;

import app.global.AppHolder;

import com.melnodex.ui.widget.duodialog.DuoDialog;

import app.log.AppLogger;
import app.util.ScreenUtils;

/**
 * 仅支持单实例的对话框
 */
public class DuoDialogUtils {
    public static final String TAG = "DuoDialogUtils";

    public DuoDialog dialog;
    public static DuoDialogUtils instance = new DuoDialogUtils();
    /**
     * With a null activity the previously attached dialog is kept; a viewId not found in the
     * layout leaves the dialog null.
     */
    public static DuoDialogUtils attach(Activity activity, int viewId){
        if(activity!=null) {
            instance.dialog = activity.findViewById(viewId);
        }
        return  instance;
    }

    public void dismissIfShowing(){
        if(isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing(){
        return  (dialog!=null)&&dialog.isShowing();
    }

    //单实例，全局只能有一个DialogView显示
    public boolean tryDismiss(){
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
            return true;
        }
        return false;
    }

    public void release(){
        dialog = null;
    }

    public void show(String title, String msg,float width,float height,DialogButton...buttons){
        if(dialog==null){
            return;
        }
        if(dialog!=null&&dialog.isShowing()) {
            AppLogger.debug(TAG,"对话框不允许重叠，先取消上一个对话框");
            return;
        }
        dialog.bringToFront();
        // Width and height are in dp and converted to pixels; setPanelSize receives height first,
        // then width.
        dialog.setPanelSize(ScreenUtils.dpToPx(AppHolder.getApplication(), height),ScreenUtils.dpToPx(AppHolder.getApplication(), width));
        dialog.setTitle(title);
        dialog.setContent(msg);
        dialog.setBtn(buttons);
        dialog.show();
    }

    public void showDefault(String title, String msg,DialogButton...buttons){
        // Defaults to a panel 300dp wide and 230dp tall.
        show(title,msg,300f,230f,buttons);
    }



}
