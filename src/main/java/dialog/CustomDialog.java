/*
 * Builds themed dialogs through a fluent Builder: each setter stores a value and returns the
 * builder, and create() turns the stored values into a CustomDialog. create() either installs a
 * caller-supplied content view as it is, or inflates the duo_custom_dialog layout and fills it in
 * bindView. In the inflated layout, a button whose text was never set is hidden, and a button
 * without a listener only dismisses the dialog. Setters taking a resource id resolve the string at
 * once through the builder's context.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.lib.R;

/**
 * Adds only constructors to Dialog; everything shown in it is set up by Builder.
 */
public class CustomDialog extends Dialog{


    /**
     * Builder.create uses this constructor with the R.style.Ring_Dialog theme.
     */
    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Fields left unset stay null or false, so by default the inflated dialog has no title area,
     * no buttons and no close button, and it is not cancelable.
     */
    public static class Builder {
        public Context context;
        public String message;
        public String title;
        public String positiveText, negativeText;
        public OnClickListener positiveListener, negativeListener;
        public View custView;
        public View messageView;
        public boolean closeable;
        public boolean cancelable;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only stored here; create() applies it to the dialog before any content is set. With
         * false, the back key does not cancel the dialog.
         */
        public Builder setCancelable(boolean b)
        {
            this.cancelable = b;
            return this;
        }

        /**
         * Set the Dialog message from View
         */
        public Builder setMessageView(View msgView) {
            // Used only when no text message is set, because bindView checks the text message
            // first.
            this.messageView = msgView;
            return this;
        }

        /**
         * Set the Dialog message from a string resource
         */
        public Builder setMessage(int message) {
            // Resolves the resource id immediately through context; the int and String overloads
            // write the same field, so the last call wins.
            this.message = context.getString(message);
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The negative button appears only when its text is non-null; a null listener makes the
         * button just dismiss the dialog.
         */
        public Builder setNegativeButton(int id, OnClickListener listener) {
            this.negativeText = context.getString(id);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int id,
                                         OnClickListener listener) {
            this.positiveText = context.getString(id);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set whether the close button is shown
         */
        public Builder setCloseable(boolean isCloseable) {
            // When true, bindView shows the close button, whose click always dismisses the dialog
            // without calling any listener.
            this.closeable = isCloseable;
            return this;
        }

        /**
         * A null or empty title later hides the whole title area, not just the text.
         */
        public Builder setTitle(int id) {

            this.title = context.getString(id);

            return this;
        }
        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        /**
         * A custom view takes over the whole dialog: create() then ignores title, message, buttons
         * and the closeable flag.
         */
        public Builder setContentView(View v) {
            this.custView = v;
            return this;
        }
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The Ring_Dialog theme is used on both content paths.
            final CustomDialog dialog = new CustomDialog(context, R.style.Ring_Dialog);
            dialog.setCancelable(cancelable);
            // A custom view wins; only without one is the stock layout built from the stored
            // fields.
            if (custView != null)
            {
                dialog.setContentView(custView);
            }
            else
            {
                bindView(inflater, dialog);
            }
            return dialog;
        }

        /**
         * Configures each part of the stock layout from the builder's fields in turn: title,
         * positive and negative buttons, the button row, the close button, then the message. A
         * non-null message string is written into the message view; only when it is null does
         * messageView replace everything inside the content container, and with neither set the
         * layout's own content stays.
         */
        public final void bindView(LayoutInflater inflater, final CustomDialog dialog)
        {
            View layout;
            // Inflated without a parent, so the layout params passed to addContentView below give
            // it full width and wrapped height.
            View dialogView = inflater.inflate(R.layout.duo_custom_dialog, null);
            layout = dialogView;

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // TextUtils.isEmpty treats null and "" alike.
            if(!TextUtils.isEmpty(title)){
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            }else {
                layout.findViewById(R.id.top_title_layout).setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveText != null)
            {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setOnClickListener(new View.OnClickListener()
                        {
                            // With a listener set, the dialog stays open unless the listener
                            // dismisses it; the listener receives this dialog and BUTTON_POSITIVE.
                            public void onClick(View v)
                            {
                                if (positiveListener != null) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
            else
            {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null)
            {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                // Same rule as the positive button, but reporting BUTTON_NEGATIVE.
                                if (negativeListener != null)
                                {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                } else
                                {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
            else
            {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // Example: with only a positive text, the negative button is hidden but the row stays;
            // with neither text, the whole row is hidden.
            if(negativeText==null&&positiveText==null){
                layout.findViewById(R.id.confirm_cancel_layout).setVisibility(View.GONE);
            }

            //if close button exists
            if(closeable){
                Button close = layout.findViewById(R.id.close);
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }else {
                (layout.findViewById(R.id.close)).setVisibility(View.GONE);
            }

            // set the content message
            if (message != null)
            {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            }
            else if (messageView != null)
            {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(messageView,
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
        }
    }
}
