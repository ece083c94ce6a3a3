/*
 * Lets the user edit their profile (avatar, nickname, gender and birthday) and save it to the
 * server. bindUserInfo copies the current user from UserMgr into the views and into the sex and
 * birthDate fields, and the pickers then overwrite those fields. A picked and cropped image only
 * sets localAvatarPath. On save, hasProfileChanges compares this state with the stored user and
 * just closes the screen when nothing differs. Otherwise a loading popup is shown and the steps
 * run as a chain of callbacks: nickname check if the name changed, then avatar upload and image
 * check if an image was picked, then submitUserInfo; each failure dismisses the popup and shows a
 * toast.
 */
package com.melnodex.games.aiword.ui.activity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.ModelHolder;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui2.BirthdayDialog;
import app.ui2.PermissionHintDialog;
import app.ui2.ProgressDialog2;
import app.util.AudioPlayer;
import app.util.BosStorage;
import app.util.CjkLengthFilter;
import app.util.DateUtil;
import app.util.ImageEngineFactory;
import app.util.JsonParser;
import app.util.ScreenUtils;
import app.util.ToastUtil;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 用户资料编辑页面
 */
public class SettingUserEditActivity extends ToolbarActivity {

    public ImageView avatarView;
    public EditText nameInput;
    public TextView ddidView;
    public TextView sexView;
    public TextView birthView;
    /**
     * Server URL of the newly uploaded avatar; it stays null unless uploadAvatarFile succeeded on
     * this screen, and submitUserInfo sends it as it is.
     */
    public String avatarUrl = null;
    /**
     * Local file of the picked and cropped image; a non-empty value alone counts as a profile
     * change and makes the save chain upload the file.
     */
    public String localAvatarPath = null;
    /**
     * Gender being edited, 0 for male and 1 for female, the same mapping bindUserInfo uses for the
     * label; it is seeded from the stored user and then set by the gender dialog.
     */
    public int sex = 0;
    /**
     * Birthday text being edited, seeded from user.birth and replaced by the DateUtil-formatted
     * date from the picker, then compared with user.birth in hasProfileChanges.
     */
    public String birthDate;
    public ProgressDialog2 loadingPopup;
    public BirthdayDialog birthPicker;

    /**
     * Set true on each save and false when the loading popup is dismissed; a finished upload only
     * goes on to the avatar check while this is still true, so closing the popup during the upload
     * stops the chain there.
     */
    public boolean dialogShowing = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        // 设置标题
        setTitleText("个人资料");

        // 初始化视图引用
        avatarView = findViewById(R.id.user_head);
        nameInput = findViewById(R.id.et_user_name);
        ddidView = findViewById(R.id.tv_ddid);
        sexView = findViewById(R.id.tv_sex);
        birthView = findViewById(R.id.tv_birthdate);

        // 把保存按钮移到标题栏右侧
        View viewById = findViewById(R.id.btn_save);
        ViewGroup parentView = (ViewGroup) viewById.getParent();
        if(parentView!=null) {
            parentView.removeView(viewById);
        }
        // The button gets a fixed 60 x 25 dp box in the toolbar, converted to pixels for this
        // screen's density.
        FrameLayout.LayoutParams layoutParams= new FrameLayout.LayoutParams(ScreenUtils.dpToPx(this, 60.0F), ScreenUtils.dpToPx(this, 25.0F));
        addRightViewWithParams(viewById, layoutParams);

        // Nickname input is limited by CjkLengthFilter with a limit of 12.
        nameInput.setFilters(new InputFilter[]{new CjkLengthFilter(12)});

        // 绑定用户信息
        bindUserInfo();

        AudioPlayer.getInstance().playRaw(R.raw.gerenziliao);

        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 实现保存逻辑
                //判断输入数据是否更改，更改就去提交更新
                if (hasProfileChanges()) {
                    dialogShowing = true;
                    // The popup is created once and reused on later saves, so the dismiss listener
                    // that clears dialogShowing is registered only once.
                    if(loadingPopup==null){
                        loadingPopup = new ProgressDialog2(activity);
                        loadingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                dialogShowing = false;
                            }
                        });
                    }
                    loadingPopup.showAtCenter(getWindow().getDecorView());
                    // A changed nickname must pass checkNicknameValid first, and that check
                    // continues with the upload or submit itself; with an unchanged name the chain
                    // starts at the avatar upload, or goes straight to submitUserInfo when no
                    // image was picked.
                    if(!UserMgr.getIns().getUser().name.equals(nameInput.getText().toString().trim())){
                        checkNicknameValid(nameInput.getText().toString().trim());
                    }else{
                        if(!TextUtils.isEmpty(localAvatarPath)){
                            uploadAvatarFile();
                        }else{
                            submitUserInfo();
                        }
                    }
                } else {
                    // No differences from the stored user, so nothing is sent and the screen
                    // closes.
                    finish();
                }
            }
        });

    }

    /**
     * 判断用户是否有修改信息
     */
    public final boolean hasProfileChanges() {
        // 头像是否修改过
        if (!TextUtils.isEmpty(localAvatarPath)) {
            return true;
        }

        //昵称是否修改过
        User user = UserMgr.getIns().getUser();
        if(!user.name.equals(nameInput.getText().toString().trim())){
            return true;
        }

        // 性别是否修改过
        if(!(user.sex==sex)){
            return true;
        }

        // 生日是否修改过
        if(!(user.birth.equals(birthDate))){
            return true;
        }

        return false;


    }


    /**
     * 返回应用外部私有目录下的 Sandbox 目录路径（以分隔符结尾）
     */
    public final String getSandboxDir() {
        // Directory under the app's external files area; it is created on first use so the cropper
        // can write into it.
        File internal = getExternalFilesDir("");
        File dir = new File(internal.getAbsolutePath(), "Sandbox");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly, e.g. ".../Sandbox/"
        // plus a file name.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 绑定用户信息到界面
     */
    public final void bindUserInfo() {
        // Reads the stored user once; the views and the sex and birthDate fields start from it,
        // which is what later makes hasProfileChanges return false when nothing was touched.
        User user = UserMgr.getIns().getUser();
        // Shows the default avatar image while the remote picture loads, cropped to a circle.
        Glide.with(this)
                .load(user.headpic)
                .placeholder(R.drawable.default_avatar)
                .transform(new CircleCrop())
                .into(avatarView);

        nameInput.setText(user.name);
        // The ddid is turned into text by concatenation with an empty string.
        ddidView.setText(""+user.ddid);
        sexView.setText(user.sex==0?"男":"女");
        birthView.setText(user.birth);

        //点击头像选择图片
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });

        // These fields, not the views, are what save compares and sends, so they must be seeded
        // here from the same user object.
        sex = user.sex;
        birthDate = user.birth;

        // Copies the ddid as plain text, using it for both the clip label and its content; the
        // "copied" toast is shown even when no clipboard service is returned.
        findViewById(R.id.btn_copy_ddid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取 ClipboardManager 服务
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard != null){
                    // 创建 ClipData 对象
                    ClipData clip = ClipData.newPlainText(user.ddid + "", user.ddid + "");

                    // 将文本设置到剪贴板
                    clipboard.setPrimaryClip(clip);
                }

                // 显示提示
                ToastUtil.showShortToast("已复制");
            }
        });

        // 各种点击事件
        sexView.setOnClickListener(v -> {
            showGenderDialog();
        });

        birthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built once, starting at the birthDate value of its first opening,
                // and reused afterwards; each selection updates both the field and the label.
                if (birthPicker == null) {
                    birthPicker = new BirthdayDialog(activity, birthDate);
                    birthPicker.setListener(new BirthdayDialog.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(Date date) {
                            birthDate = DateUtil.formatDate(date);
                            birthView.setText(birthDate);
                        }
                    });
                }
                birthPicker.showAtCenter(getWindow().getDecorView());
            }
        });


    }

    /**
     * 请求存储权限后打开相册
     */
    public final void requestStoragePermission() {
        // From API 33 (TIRAMISU) on, the gallery opens without asking for READ_EXTERNAL_STORAGE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Android 13 及以上直接打开相册
            openGalleryPicker();
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGalleryPicker();
            return;
        }


        // The hint dialog comes first. The system permission request, for the same permission
        // checked above, runs only after the user agrees.
        PermissionHintDialog.showIfNeeded(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHintDialog.OnAgreedListener() {
            @Override
            public void onAgreed() {
                XXPermissions.with(activity)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean all) {
                                openGalleryPicker();
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean never) {
                                // When the user chose never to be asked again, the system dialog
                                // cannot be shown, so XXPermissions opens the settings page for
                                // these permissions; a plain denial only shows a toast.
                                if (never) {
                                    XXPermissions.startPermissionActivity(activity, permissions);
                                } else {
                                    ToastUtil.showShortToast("需要同意存储权限，才能选择图片。");
                                }
                            }
                        });
            }


        });
    }

    /**
     * 打开系统相册并裁剪
     */
    public final void openGalleryPicker() {
        // Opens an image-only gallery with one selection at most and no camera entry, and sends
        // the chosen image through a UCrop step before the result comes back.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(ImageEngineFactory.create())
                .setMaxSelectNum(1)
                .isDisplayCamera(false)
                .setCropEngine(new CropFileEngine() {
                    @Override
                    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                        // UCrop reads srcUri and writes the cropped file to destinationUri; the
                        // options from buildCropOptions set the square ratio and the output
                        // directory.
                        UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                        uCrop.setImageEngine(new UCropImageEngine() {
                            @Override
                            public void loadImage(Context context, String url, ImageView imageView) {
                                // Glide loads the images shown inside the crop screen's own views.
                                Glide.with(context).load(url).into(imageView);
                            }

                            @Override
                            public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                                // The crop screen shows this bitmap: Glide decodes it to fit maxWidth x maxHeight (never
                                // enlarged) and hands it over, or hands null when the picture cannot be loaded.
                                Glide.with(context).asBitmap().load(url).downsample(DownsampleStrategy.CENTER_INSIDE)
                                        .into(new CustomTarget<Bitmap>(maxWidth, maxHeight) {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                                call.onCall(resource);
                                            }

                                            @Override
                                            public void onLoadFailed(Drawable errorDrawable) {
                                                call.onCall(null);
                                            }

                                            @Override
                                            public void onLoadCleared(Drawable placeholder) {
                                            }
                                        });
                            }
                        });
                        uCrop.withOptions(buildCropOptions());
                        // Starts the cropper from the fragment that PictureSelector passed in,
                        // with its request code, so the crop result goes back to that fragment.
                        uCrop.start(fragment.getActivity(), fragment, requestCode);
                    }
                })
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // With at most one item selected, only the first entry is used; an empty
                        // or null result leaves the current avatar and localAvatarPath as they
                        // were.
                        if (result != null && result.size() > 0) {
                            localAvatarPath  = result.get(0).getAvailablePath();
                            // Shows the picked file at once as a circle, before any upload;
                            // nothing is sent until save.
                            Glide.with(activity)
                                    .load(localAvatarPath)
                                    .transform(new CircleCrop())
                                    .into(avatarView);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 构建裁剪参数对象（等比例、是否圆形等）
     */
    public final UCrop.Options buildCropOptions() {
        // Crop settings: square 1:1 frame without a circular overlay, output written to the
        // Sandbox directory, bottom controls hidden and zoom allowed up to a multiplier of 100.
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(false);
        options.setCropOutputPathDir(getSandboxDir());
        options.isCropDragSmoothToCenter(false);
        options.isForbidSkipMultipleCrop(true);
        options.setMaxScaleMultiplier(100);
        options.setHideBottomControls(true);
        options.withAspectRatio(1, 1);
        return options;
    }

    /**
    *显示性别对话框
    */
    public final void showGenderDialog() {
        // A new dialog is built on each call; picking an option sets both the label and the sex
        // field, and tapping outside closes it without any change.
        Dialog dialog = new Dialog(this, R.style.customDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_gender_select, null, false);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);

        // 女
        dialogView.findViewById(R.id.gender_textview_femal).setOnClickListener(v -> {
            sexView.setText("女");
            sex = 1;
            dialog.dismiss();
        });

        // 男
        dialogView.findViewById(R.id.gender_textview_male).setOnClickListener(v -> {
            sexView.setText("男");
            sex = 0;
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * 提交用户信息更新（姓名、性别、生日、头像等）
     */
    public final void submitUserInfo() {
        loadingPopup.setProgressText("更新用户信息中...");
        // Sends the trimmed nickname, the edited sex and birthDate, and avatarUrl, which is null
        // when no new avatar was uploaded.
        UserMgr.getIns().updateUserinfo(avatarUrl, nameInput.getText().toString().trim(), sex, birthDate, new UserMgr.OnActionListener() {
            @Override
            public void onActionSuccess(ApiResult data) {
                // Only status code 0 closes the screen and posts UserInfoChangedEvent so other screens
                // can refresh.
                if(data.status.code==0){
                    // The popup is dismissed before finish, and the change event is posted after
                    // it.
                    loadingPopup.dismiss();
                    finish();

                    //发送信息同步通知
                    EventBus.getDefault().post(new ModelHolder.UserInfoChangedEvent());

                }
            }

            @Override
            public void onActionFailed() {
                // The null guard matters here because the popup is created only in the save
                // handler.
                if(loadingPopup!=null) loadingPopup.dismiss();
                ToastUtil.showShortToast("更新用户信息失败请重试。");
            }
        });
    }

    /**
     * 上传头像文件，成功后校验头像合规性
     */
    public final void uploadAvatarFile() {
        // Runs with the loading popup already shown by the save handler or after
        // checkNicknameValid passed, and only when localAvatarPath is set.
        loadingPopup.setProgressText("上传头像中...");
        File avatarFile = new File(localAvatarPath);
        // The upload keeps the original extension but uses a random UUID name. Example:
        // "IMG_01.jpeg" gives ".jpeg", a name "<uuid>.jpeg" and the upload path
        // "/chineseAI/headpic/<uuid>.jpeg".
        String extName = avatarFile.getName().substring(avatarFile.getName().lastIndexOf("."));
        String fileNewName = UUID.randomUUID().toString() + extName;
        String uploadPath = "/chineseAI/headpic/" + fileNewName;
        Log.i("uploadPath", uploadPath);
        BosStorage.uploadFile(avatarFile, uploadPath, new BosStorage.ProgressListener() {
            @Override
            public boolean onProgress(int current, int total) {
                return true;
            }

            @Override
            public void onUploadSuccess() {
                // The public URL is built from the user's baseUrl plus "headpic/" and the same
                // generated name, not from the upload path.
                avatarUrl = UserMgr.getIns().getUser().baseUrl + "headpic/" + fileNewName;
                if(dialogShowing){
                    // The avatar check touches the popup, so it is posted to the main thread with
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkAvatarValid(avatarUrl);
                        }
                    });
                }
            }

            @Override
            public void onUploadFailed() {
                // Dismissing the popup and showing the toast are posted to the main thread with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingPopup!=null) loadingPopup.dismiss();
                        ToastUtil.showShortToast("上传头像失败请重试。");
                    }
                });
            }
        });
    }

    /**
     * 验证头像合规合法
     */
    public final void checkAvatarValid(String imageUrl) {
        loadingPopup.setProgressText("检查头像合规中...");
        // Sends the uploaded image URL under the "pic" key to the image check endpoint; only
        // status code 0 moves on to submitUserInfo.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pic", imageUrl);
        Retrofit retrofit = NetworkClient.getRetrofit();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<ResponseBody> call = apiService.checkImage(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An empty body and a failing read or parse of the JSON lead to the same "check
                // failed, retry" toast; a parsed non-zero code gives the "avatar not allowed"
                // message instead.
                if(response.body()!=null){
                    try {
                        String responseJson = response.body().string();
                        Log.i("checkNameValidate", responseJson);
                        ApiResult result = JsonParser.parseObject(responseJson, ApiResult.class);
                        if(result.status.code==0){
                            submitUserInfo();
                        }else{
                            loadingPopup.dismiss();
                            ToastUtil.showShortToast("头像不合规！");
                        }
                    } catch (Exception e) {
                        loadingPopup.dismiss();
                        ToastUtil.showShortToast("检测头像合规性失败，请重试。");
                    }
                }else{
                    loadingPopup.dismiss();
                    ToastUtil.showShortToast("检测头像合规性失败，请重试。");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingPopup.dismiss();
                ToastUtil.showShortToast("检测头像合规性失败，请重试。");
            }
        });
    }

    /**
     * 验证昵称合规合法
     */
    public final void checkNicknameValid(String nickname) {
        loadingPopup.setProgressText("检查昵称合规中...");
        // Sends the trimmed nickname under the "name" key to the text check endpoint, with the
        // same response handling as checkAvatarValid.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", nickname);
        Retrofit retrofit = NetworkClient.getRetrofit();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<ResponseBody> call = apiService.checkText(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.body()!=null){
                    try {
                        String responseJson = response.body().string();
                        Log.i("checkNameValidate", responseJson);
                        ApiResult result = JsonParser.parseObject(responseJson, ApiResult.class);
                        if(result.status.code==0){
                            // A passing nickname continues the chain: upload first when an image
                            // was picked, which then reaches submitUserInfo through
                            // checkAvatarValid, otherwise submit directly.
                            if(!TextUtils.isEmpty(localAvatarPath)){
                                uploadAvatarFile();
                            }else{
                                submitUserInfo();
                            }
                        }else{
                            // A non-zero status code means the name was refused; the chain stops,
                            // nothing is saved, and the screen stays open for editing.
                            loadingPopup.dismiss();
                            ToastUtil.showShortToast("昵称不合规！");
                        }
                    } catch (Exception e) {
                        loadingPopup.dismiss();
                        ToastUtil.showShortToast("检测昵称合规性失败，请重试。");
                    }
                }else{
                    loadingPopup.dismiss();
                    ToastUtil.showShortToast("检测昵称合规性失败，请重试。");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingPopup.dismiss();
                ToastUtil.showShortToast("检测昵称合规性失败，请重试。");
            }
        });
    }


}
