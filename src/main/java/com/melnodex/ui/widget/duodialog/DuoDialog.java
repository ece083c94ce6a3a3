/*
 * Acts as an in-place dialog: a RelativeLayout that inflates a dialog layout into itself and shows
 * or hides by changing its own visibility. bindViews runs right after inflation because every
 * setter reaches the child views through the fields it fills. DuoDialog XML attributes can supply
 * the title, content, panel size and which of the two built-in buttons to keep. setBtn instead
 * fills the button panel with DialogButton entries, reusing existing button/divider pairs before
 * appending new ones through addButton. Every button click hides the view before its listener
 * runs.
 */
package com.melnodex.ui.widget.duodialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.text.TextUtils;

import com.melnodex.lib.R;

import dialog.DuoDialogUtils;
import dialog.DialogButton;

/**
 * Description:Common UI panel to show dialog
 */
public class DuoDialog extends RelativeLayout implements View.OnClickListener{

    public Button okButton;
    public Button cancelButton;
    public TextView titleView;
    public View titleDivider;
    public TextView contentView;

    public RelativeLayout contentPanel;
    public LinearLayout buttonPanel;

    /**
     * Called by onClick after the dialog has been hidden; may be null.
     */
    public OnClickListener okClickListener;
    public OnClickListener cancelClickListener;

    /**
     * Bit flags for setBtnType; a value of 3 keeps both buttons.
     */
    public static final int OK_TYPE = 1;
    public static final int CANCEL_TYPE = 2;

    public DuoDialog(Context context) {
        this(context, null);
    }

    public DuoDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_temple, this);
        bindViews();

        // Without attrs, the title, content, buttons and panel size stay as the layout defines
        // them.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DuoDialog);

            //get data
            String title = a.getString(R.styleable.DuoDialog_ddlg_title);
            String content = a.getString(R.styleable.DuoDialog_ddlg_content);
            // -1 marks an absent attribute; setPanelSize turns a negative height into wrap-content
            // and a negative width into match-parent.
            float panelHeight = a.getDimension(R.styleable.DuoDialog_ddlg_cheight, -1);
            float panelWidth = a.getDimension(R.styleable.DuoDialog_ddlg_cwidth, -1);
            // -1 makes setBtnType leave both built-in buttons untouched.
            int btnType = a.getInt(R.styleable.DuoDialog_ddlg_buttons, -1);

            // All values are read before recycling, since the TypedArray must not be used
            // afterwards.
            a.recycle();
            //set data
            setTitle(title);
            setContent(content);
            setBtnType(btnType);
            setPanelSize(panelHeight, panelWidth);
        }
    }

    /**
     * create a button with a divider after it and append both to the button panel
     */
    public final void addButton(final DialogButton dBtn) {
        if (dBtn == null) {
            return;
        }

        // Zero width with weight 1 makes all buttons share the panel width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        Button btn = new Button(getContext());
        btn.setLayoutParams(params);
        btn.setBackgroundResource(R.drawable.btn_bg_selector);
        btn.setSingleLine();
        btn.setTextColor(Color.argb(255, 0, 0, 0));
        // Interpreted as 15 sp.
        btn.setTextSize(15);

        buttonPanel.addView(btn);
        bindButton(btn, dBtn);

        //create and add divider view
        View view = new View(getContext());
        LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setBackgroundColor(Color.argb(255, 221, 221, 221));
        view.setLayoutParams(paramsView);
        // Each button added here is followed by its 1 px divider; setBtn indexes the panel as
        // button/divider pairs.
        buttonPanel.addView(view);
    }

    /**
     * bind data for per view of button
     */
    public final void bindButton(Button view, final DialogButton dButton) {
        if (view == null || dButton == null) {
            return;
        }

        // Makes the button visible again in case an earlier setBtn hid it.
        view.setVisibility(View.VISIBLE);
        view.setText(dButton.text);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order on click: hide the dialog, run DuoDialogUtils.attach(null, -1).release(),
                // then call the button's own listener if it has one.
                dismiss();
                DuoDialogUtils.attach(null, -1).release();

                if (dButton.listener != null) {
                    dButton.listener.onClick(v);
                }
            }
        });
    }

    public void dismiss() {
        // GONE rather than INVISIBLE, so the hidden dialog takes no layout space; isShowing reads
        // this same visibility.
        setVisibility(GONE);
    }

    /**
     * bind the views we want to bind
     */
    public final void bindViews() {
        okButton = this.findViewById(R.id.dialog_btn_sure);
        if (okButton != null) {
            okButton.setOnClickListener(this);
        }
        cancelButton = this.findViewById(R.id.dialog_btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        buttonPanel = this.findViewById(R.id.dialog_btn_panel);

        titleView = this.findViewById(R.id.dialog_title);
        titleDivider = this.findViewById(R.id.dialog_split_title_view);

        contentView = this.findViewById(R.id.dialog_content);

        contentPanel = this.findViewById(R.id.dialog_content_panel);
    }

    public boolean isShowing() {
        return this.getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the two built-in button ids are handled here; buttons bound by bindButton have
        // their own listeners.
        int id = v.getId();
        if (id == R.id.dialog_btn_sure) {
            dismiss();
            if (okClickListener != null)
                okClickListener.onClick(v);

        } else if (id == R.id.dialog_btn_cancel) {
            dismiss();
            if (cancelClickListener != null)
                cancelClickListener.onClick(v);
        }
    }

    /**
     * set dialog button
     */
    public void setBtn(DialogButton... dBtn) {
        // A null array, unlike an empty one, falls back to hiding the cancel button through
        // setBtnType(OK_TYPE).
        if (dBtn == null) {
            setBtnType(OK_TYPE);
            return;
        }

        // Counts the existing pairs. For example, with 4 children and 3 non-null buttons, children
        // 0 and 2 are rebound, divider 1 is shown, and the third button is appended as children 4
        // and 5; the hide loop then starts at 6 and hides nothing.
        int size = buttonPanel.getChildCount() / 2;
        int j = 0;
        for (int i = 0; i < dBtn.length; i++) {
            //filter invalid arguments
            if (dBtn[i] == null) {
                // Null entries are skipped without using a slot, so j counts only the buttons
                // actually bound.
                continue;
            }

            if (j < size) {
                if (j != 0) {
                    buttonPanel.getChildAt(j * 2 - 1).setVisibility(VISIBLE);//show divider view
                }
                bindButton((Button) buttonPanel.getChildAt(j * 2), dBtn[i]);
            } else {
                addButton(dBtn[i]);
            }
            j++;
        }

        // Hides every child after the last bound pair, including the divider placed before each
        // unused button.
        for (int i = j * 2; i < buttonPanel.getChildCount(); i++) {
            buttonPanel.getChildAt(i).setVisibility(GONE);
        }
    }

    public void setBtnType(int buttons) {
        // -1 means no attribute was set.
        if (buttons == -1) {
            return;
        }
        // A cleared bit hides that button; this never makes a button visible again. For example, 2
        // hides OK and keeps Cancel.
        if ((buttons & OK_TYPE) == 0) {
            okButton.setVisibility(View.GONE);
        }
        if ((buttons & CANCEL_TYPE) == 0) {
            cancelButton.setVisibility(View.GONE);
        }
    }


    public void setContent(String content) {
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void setOnCancelClickListener(OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setOnOKClickListener(OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    /**
     * set panel width and height<br/>
     * a negative height wraps the content<br/>
     * a negative width matches the parent<br/>
     */
    public void setPanelSize(float height, float width) {
        if (contentPanel == null) {
            return;
        }

        // Fractions are truncated, so 300.7 becomes 300 px.
        int he = height < 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT : (int) height;
        int wi = width < 0 ? RelativeLayout.LayoutParams.MATCH_PARENT : (int) width;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wi, he);
        // The 30-unit margins are raw pixels, not dp; the panel is also centred in the dialog.
        params.setMargins(30, 0, 30, 0);
        params.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentPanel.setLayoutParams(params);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            // A null or empty title hides both the title and its divider.
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(VISIBLE);
                titleDivider.setVisibility(VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(GONE);
                titleDivider.setVisibility(GONE);
            }
        }
    }


}
