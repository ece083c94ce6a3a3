/*
 * Builds a StateListDrawable from two drawables looked up by name at run time, one for the pressed
 * state and one for all others. The name comes from the styled statusimage attribute, or from the
 * raw res-auto attribute when the styled lookup gives nothing.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import soldaren.duovideolib.R;

/**
 * An ImageView whose image is a pressed/normal pair of drawables named {@code <name>_pressed}
 * and {@code <name>_normal}, chosen by {@link #setStatusImage(String)} or the {@code statusimage}
 * attribute.
 */
public class DuoImageView extends ImageView {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    public DuoImageView(Context context) {
        super(context);
    }

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String name = null;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DuoImageView);
        try {
            name = a.getString(R.styleable.DuoImageView_statusimage);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading it throws.
            a.recycle();
        }
        if (name == null && attrs != null) {
            // Fallback for when the styled lookup returned null but the layout still set the
            // attribute in the app namespace.
            name = attrs.getAttributeValue(RES_AUTO, "statusimage");
        }
        if (name != null && !name.isEmpty()) {
            setStatusImage(name);
        }
    }

    /** Shows {@code <name>_pressed} while pressed and {@code <name>_normal} otherwise. */
    public void setStatusImage(String name) {
        int normal = drawableId(name + "_normal");
        int pressed = drawableId(name + "_pressed");
        // getIdentifier returns 0 for a missing drawable; with neither found the current image
        // stays.
        if (normal == 0 && pressed == 0) {
            return;
        }
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the pressed entry must go before the
        // empty state set, which matches every state.
        if (pressed != 0 && normal != 0) {
            states.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(pressed, null));
        }
        // With one drawable missing the other is shown in all states: if only play_pressed exists,
        // it is always shown.
        states.addState(new int[0], getResources().getDrawable(normal != 0 ? normal : pressed, null));
        setImageDrawable(states);
    }

    private int drawableId(String name) {
        return getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }
}
