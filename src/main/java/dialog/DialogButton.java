/*
 * Holds one dialog button's text and click listener, plus either a color value or an icon;
 * colorRes of -1 means no color was given, which is also what the icon constructor leaves.
 */
package dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

public class DialogButton {
    public String text;
    public View.OnClickListener listener;
    public Drawable icon = null;
    public int colorRes=-1;
    public DialogButton(String text, View.OnClickListener listener){
        this(text, listener,-1);

    }
    public DialogButton(String text, View.OnClickListener listener,int color){
        this.text = text;
        this.listener = listener;
        this.colorRes = color;
    }
    public DialogButton(String text, View.OnClickListener listener,Drawable icon){
        this.text = text;
        this.listener = listener;
        this.icon = icon;
    }
}
