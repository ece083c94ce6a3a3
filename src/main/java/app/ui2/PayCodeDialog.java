/*
 * Shows a dialog that cannot be cancelled, with a QR code made from payCode and confirm and cancel
 * buttons, each of which dismisses the dialog and then notifies the listener. The static show
 * method creates and configures the dialog. onCreate then sets the layout, starts QR generation on
 * a background executor and binds the buttons. The bitmap is created off the main thread and
 * posted back to the main looper to be placed in the image view.
 */
package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.util.ScreenUtils;
import app.util.TaskExecutor;

import androidx.annotation.NonNull;

import com.melnodex.games.aiword.R;

import qrcode.QrCodeUtils;

public class PayCodeDialog extends Dialog implements View.OnClickListener {

    public ConfirmListener listener;
    public boolean pending;
    public String payCode;

    public interface ConfirmListener {
        void onCancel();
        void onConfirm();
    }

    public PayCodeDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    /**
     * A null activity returns silently, so the listener is never called.
     */
    public static void show(Activity activity, String payCode, ConfirmListener listener) {
        if (activity == null) {
            return;
        }
        PayCodeDialog dlg = new PayCodeDialog(activity);
        dlg.listener = listener;
        dlg.payCode = payCode;
        dlg.pending = false;
        dlg.show();
    }

    public void loadQrCode(ImageView imageView) {
        TaskExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                final Bitmap bmp;
                // 100dp converted to pixels, for example 300px at density 3.
                int qrSize = ScreenUtils.dpToPx(getContext(), 100.0F);
                bmp = QrCodeUtils.createBitmap(PayCodeDialog.this.payCode, qrSize);
                // The ImageView must be updated on the main thread, so the bitmap is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(() -> setBitmap(imageView, bmp));
            }

            private void setBitmap(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    public final void setupViews() {
    }

    public final void bindButtons() {
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm: {
                // Dismissing before the callback means the dialog is already closing when the
                // listener runs.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            }
            case R.id.bt_cancel: {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_wx_code_pay);
        // With both settings false, neither the back key nor an outside touch closes the dialog,
        // so only the buttons reach the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupViews();
        // findViewById needs the layout from setContentView, so this call must come after it.
        loadQrCode((ImageView) findViewById(R.id.iv_code));
        bindButtons();
    }
}
