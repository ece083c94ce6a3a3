/*
 * Explains runtime permissions before they are requested, showing one row per recognised
 * permission and a single agree button. showIfNeeded() skips the dialog and calls the callback
 * straight away when PermissionPrefs marks every permission as not-ask. Otherwise it creates the
 * dialog, sets the callback and the permission array, and shows it. onCreate builds the rows from
 * that array during show(), so both fields must be set first. Back and outside touches cannot
 * cancel it; agreeing closes the dialog and then calls the callback.
 */
package app.ui2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.games.aiword.R;

public class PermissionHintDialog extends Dialog implements View.OnClickListener {

    private String[] permissions;
    private OnAgreedListener callback;

    public PermissionHintDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    public static void showIfNeeded(Activity activity, String[] permissions, OnAgreedListener callback){
        if(activity == null) return;
        // A null or empty array returns without showing anything or calling back.
        if(permissions==null||permissions.length == 0)
            return;
        // The loop stops at the first permission not marked not-ask, so allNotAsk ends true only
        // when all are marked. Example: storage marked and audio unmarked ends false, and the
        // dialog shows.
        boolean allNotAsk = true;
        for(int i = 0; i < permissions.length; i++) {
            allNotAsk = PermissionPrefs.isNotAsk(permissions[i]);
            if(!allNotAsk) break;
        }
        if(allNotAsk) {
            if(callback != null) {
                callback.onAgreed();
            }
            return;
        }
        PermissionHintDialog dialog = new PermissionHintDialog(activity);
        dialog.callback = callback;
        dialog.permissions = permissions;

        dialog.show();
    }

    private void addPermissionItem(String permission) {
        // Matching is exact, and a permission missing from this chain adds no row. Write and read
        // storage share an icon and title but use different descriptions.
        if(TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            addItemView(R.drawable.ic_permission_storage, R.string.permission_title_storage, R.string.permission_des_storage);
        } else if(TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)){
            addItemView(R.drawable.ic_permission_storage, R.string.permission_title_storage, R.string.permission_des_storage_read);
        } else if(TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)){
            addItemView(R.drawable.ic_permission_device, R.string.permission_title_device, R.string.permission_des_device);
        } else if(TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
            addItemView(R.drawable.ic_permission_audio, R.string.permission_title_audio, R.string.permission_des_audio);
        }
    }

    /**
     * Each row is inflated without a parent and appended to ll_permissions in the order the
     * permissions were given.
     */
    private void addItemView(int ico, int titleId, int desId) {
        ConstraintLayout itemView = (ConstraintLayout)getLayoutInflater().inflate(R.layout.layout_permission_item, null);
        ((ImageView)itemView.findViewById(R.id.iv_permission)).setImageResource(ico);
        ((TextView)itemView.findViewById(R.id.tv_title)).setText(titleId);
        ((TextView)itemView.findViewById(R.id.tv_des)).setText(desId);
        ((LinearLayout)findViewById(R.id.ll_permissions)).addView(itemView);
    }

    private void setupListeners() {
        findViewById(R.id.bt_agree).setOnClickListener(this);
    }

    private void addAllPermissionItems() {
        for(int i = 0; i < permissions.length; i++) {
            addPermissionItem(permissions[i]);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bt_agree) {
            dismiss();
            if(callback != null){
                callback.onAgreed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_permission_hint);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Rows are looked up inside the content view, so they are added only after setContentView.
        addAllPermissionItems();
        setupListeners();
    }

    public interface OnAgreedListener {
        public void onAgreed();
    }
}
