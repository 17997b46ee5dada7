/*
 * Shows the signed-in user's profile and lets them edit it: gender, birthday, grade, class, name,
 * school, class code and head picture. UserInfoPresenter loads the profile, and showProfile hands
 * it to update(), which fills the rows; a stored teacher flag of "1" switches the screen to a
 * read-only class view. Each edit stores the chosen value in its TextView's tag, then calls
 * ProfilePresenter with a numeric type; showSaved(type) reads that tag back, writes the value to
 * the local database and shows it. The head picture goes through a permission check, then the
 * camera or the album, a crop, compression into photoFile, an upload, and a copy to the per-user
 * head path. Name, school and class-code edits made on other screens come back through
 * onEventBusData.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusDateSource;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.bean.eventbus.ShowHideKeyBordEvent;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.teacher.R;

import app.config.ApiUrls;
import app.config.AppDirectories;
import app.config.PrefKeys;
import app.answer.db.AnswerRecordDao;
import app.answer.db.TeacherRecordUpdater;
import app.ui.dialog.AppDialogFragment;
import app.ui.dialog.PermissionBehindDialog;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;
import app.util.FileUtils;
import app.shared.core.base.util.ImageUtil;
import app.util.PermissionHelper;
import app.shared.core.base.util.PhotoUtil;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import app.shared.core.base.util.UriUtil;
import com.bumptech.glide.signature.ObjectKey;
import app.permission.glide.GlideApi;
import app.shared.core.base.widget.picker.DatePicker;
import teacher.presenter.ProfilePresenter;
import teacher.presenter.UserInfoPresenter;
import g.s.a.e.b.d.order.ReviewView;
import g.s.a.e.b.d.order.ProfileView;
import app.teacher.dialog.ModifyInfoFragment;
import app.teacher.dialog.SelectItemDialog;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;
import androidx.core.app.ActivityCompat;

/**
 * 修改个人信息
 */
public class MineInfoEditActivity extends BaseActivity implements ReviewView, ProfileView {
    /**
     * View references that initViews fills with findViewById; update(), onClick and onEventBusData
     * read them, so they must be bound before any of those runs.
     */
    public TextView tvTitle;
    public AppCompatImageView imageToolbarBack;
    public ConstraintLayout consToolbarBack;

    public ConstraintLayout consToolbar;

    public RoundImageView imageHeader;

    public TextView tvStuName;
    public ConstraintLayout consStuName;
    public TextView tvGender;
    public ConstraintLayout consGender;
    public TextView tvBirth;
    public ConstraintLayout consBirth;
    public TextView tvClassCode;
    public ConstraintLayout consClassCode;
    public TextView tvSchoolName;
    public ConstraintLayout consSchoolName;
    public TextView tvGradeName;
    public ConstraintLayout consGradeName;
    public TextView tvClassName;
    public ConstraintLayout consClassName;
    public TextView tvPhone;
    public ConstraintLayout consPhone;
    public TextView tvChangePWD;
    public ConstraintLayout consChangePWD;
    public ConstraintLayout consContent;
    public TwinklingRefreshLayout refreshLayout;
    public RelativeLayout rlContainer;
    public ImageView imageArrowSchool;
    public ImageView imageArrowClass;
    public ImageView imageArrowGrade;

    private ConstraintLayout consHeader;


    /**
     * Activity request codes, kept distinct so onActivityResult can switch on them: album pick,
     * camera shot, crop, and return from the all-files-access settings screen for camera or album.
     */
    private static final int REQUEST_ALBUM = 160; //相册
    private static final int REQUEST_CAMERA = 161; //相机
    private static final int REQUEST_CROP = 162; //裁剪
    private static final int REQUEST_CAMERA_SETTINGS = 163; //相机权限未通过跳转设置界面
    private static final int REQUEST_ALBUM_SETTINGS = 164; //相册权限未通过跳转设置界面
    /**
     * Crop output size in pixels; both crop calls also pass an aspect of 1:1, so the head picture
     * is always requested as a 400 by 400 square.
     */
    private static final int CROP_WIDTH = 400; //裁剪时宽
    private static final int CROP_HEIGHT = 400; //裁剪时高


    /**
     * Runtime permission request codes, matched in onRequestPermissionsResult; these are separate
     * from the activity request codes above.
     */
    private static final int PERMISSION_CAMERA = 3; //权限请求标识 相机
    private static final int PERMISSION_ALBUM = 4; //权限请求标识 相册

    /**
     * Null until showProfile delivers a profile; update() and the class-code, class-name and
     * password branches of onClick read it.
     */
    private UserInfo userInfo;

    /**
     * Copied from userInfo.getIsTeacher() in update(). While it is still null, every
     * "1".equals(teacherFlag) check is false, so the student branches run.
     */
    private String teacherFlag;

    /**
     * Created on the first call to showClassCodePopup and reused after that; later calls toggle
     * its visibility instead of creating a new window.
     */
    private PopupWindow popupWindow;

    /**
     * Handles every save request (gender, birthday, grade, class, avatar); its type argument comes
     * back to showSaved or showSaveFailed.
     */
    private ProfilePresenter infoModifyPresenter;
    private UserInfoPresenter userInfoPresenter;

    /**
     * Holds the value from AppUtils.getPushToken(), which onUserInfoReady passes to loadUserInfo
     * as its third argument.
     */
    private String currentTime;

    /**
     * Each picker is replaced by a new SelectItemDialog whenever its row is tapped; the field is
     * kept only so its listener can be set after showPicker returns.
     */
    private SelectItemDialog classPicker;

    private DatePicker datePicker;
    private SelectItemDialog headerPicker;
    private SelectItemDialog gradePicker;
    private SelectItemDialog genderPicker;


    /**
     * Fixed path used three times in one avatar flow: the camera writes here, the compressed crop
     * overwrites it, and showSaved(1) copies it to the head path and then deletes it.
     */
    private File photoFile = new File(AppDirectories.IMAGE_DIR_PATH + "/photo.jpeg");//头像临时文件--相机
    /**
     * Replaced with a fresh UUID-named file before each crop, so an older crop result is never
     * picked up; showSaved(1) deletes it once the head is saved.
     */
    private File cropFile = new File(AppDirectories.IMAGE_DIR_PATH + "/crop_photo.jpeg");//头像临时文件--裁剪
    /**
     * Local copy of the picture chosen in the album, made so the crop source is a file this app
     * owns; the REQUEST_CROP case deletes it.
     */
    private File albumFile;

    /**
     * Camera output URI. It must be set before the camera starts, because the REQUEST_CAMERA case
     * in onActivityResult uses it again as the crop source.
     */
    private Uri photoUri;
    private Uri cropUri;


    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED; read-only or unmounted
     * media return false.
     */
    public static boolean checkSdCard() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 启动系统相机 请求相机权限
     */
    private void requestCameraPermission() {
        // the camera writes photoFile but makes no folder: the image folder must exist first
        photoFile.getParentFile().mkdirs();
        // On Android 11 and later the camera path needs all-files access plus CAMERA; below that
        // it needs CAMERA plus read and write external storage, checked in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager() && ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                photoUri = Uri.fromFile(photoFile);
                // This replaces the file URI assigned just above, so on Android 11 and later the
                // camera always gets a FileProvider content URI. Its authority is the package
                // name, the provider the manifest declares.
                photoUri = FileProvider.getUriForFile(AppUtils.getAppContext(), activity.getPackageName(), photoFile);
                // The REQUEST_CAMERA case of onActivityResult picks up the result, then crops from
                // photoUri into a new cropFile.
                PhotoUtil.openCamera(this, photoUri, REQUEST_CAMERA);
            } else {
                //弹窗提示开启存储权限和相机权限
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The explanation dialog is added with commitAllowingStateLoss, so adding it does
                // not throw if the activity has already saved its state.
                PermissionBehindDialog dialog = new PermissionBehindDialog();
                Bundle bundle = new Bundle();
                bundle.putString("Content", "听力百分百\"相机设置头像功能\"需要您通过存储权限和相机权限才能正常使用。");
                dialog.setArguments(bundle);
                transaction.add(dialog, "permissionsDialog");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commitAllowingStateLoss();

                // All follow-up work happens in this listener's onStart; onStop is empty, so the
                // flow simply stops there.
                dialog.setOnActionEventListener(new Lifecycle2() {
                    @Override
                    public void onStop() {
                    }


                    @Override
                    public void onStart() {
                        // Without all-files access the user is sent to the settings screen first,
                        // and returning with REQUEST_CAMERA_SETTINGS asks for CAMERA in
                        // onActivityResult. With access already granted, CAMERA is requested
                        // directly and the answer arrives in onRequestPermissionsResult.
                        if (!Environment.isExternalStorageManager()) {
                            PhotoUtil.openStorageManager(MineInfoEditActivity.this, REQUEST_CAMERA_SETTINGS);
                        } else {
                            ActivityCompat.requestPermissions(MineInfoEditActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                        }
                    }
                });
            }

        } else {
            // All three runtime permissions must already be granted; if any one is missing, the
            // explanation dialog is shown instead of the camera.
            if (ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                photoUri = Uri.fromFile(photoFile);
                //判断版本，>24
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(AppUtils.getAppContext(), activity.getPackageName(), photoFile);
                }
                PhotoUtil.openCamera(this, photoUri, REQUEST_CAMERA);
            } else {
                //弹窗提示开启存储权限和相机权限
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                PermissionBehindDialog dialog = new PermissionBehindDialog();
                Bundle bundle = new Bundle();
                bundle.putString("Content", "听力百分百\"相机设置头像功能\"需要您通过存储权限和相机权限才能正常使用。");
                dialog.setArguments(bundle);
                transaction.add(dialog, "permissionsDialog");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commitAllowingStateLoss();

                dialog.setOnActionEventListener(new Lifecycle2() {
                    @Override
                    public void onStop() {
                    }


                    @Override
                    public void onStart() {
                        // All three permissions go in one request under PERMISSION_CAMERA; the
                        // pre-R branch of onRequestPermissionsResult looks at the first result,
                        // which is CAMERA.
                        ActivityCompat.requestPermissions(MineInfoEditActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                    }
                });
            }
        }
    }

    /**
     * 启动系统相册 请求相册权限
     */
    private void requestAlbumPermission() {
        // On Android 11 and later the album needs only all-files access, with no runtime
        // permission request; the REQUEST_ALBUM case of onActivityResult then copies the chosen
        // picture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                PhotoUtil.openAlbum(this, REQUEST_ALBUM);
            } else {
                //弹窗提示开启存储权限
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                PermissionBehindDialog dialog = new PermissionBehindDialog();
                Bundle bundle = new Bundle();
                bundle.putString("Content", "听力百分百\"相册设置头像功能\"需要您同意存储权限才能使用。");
                dialog.setArguments(bundle);
                transaction.add(dialog, "permissionsDialog");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commitAllowingStateLoss();

                dialog.setOnActionEventListener(new Lifecycle2() {
                    @Override
                    public void onStop() {
                    }


                    @Override
                    public void onStart() {
                        // Returning from settings with REQUEST_ALBUM_SETTINGS opens the album in
                        // onActivityResult, but only if all-files access has been granted by then.
                        PhotoUtil.openStorageManager(MineInfoEditActivity.this, REQUEST_ALBUM_SETTINGS);
                    }
                });
            }

        } else {
            // Below Android 11 both storage permissions must be granted already; otherwise both
            // are requested together under PERMISSION_ALBUM after the dialog.
            if (ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                PhotoUtil.openAlbum(this, REQUEST_ALBUM);
            } else {
                //弹窗提示开启存储权限
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                PermissionBehindDialog dialog = new PermissionBehindDialog();
                Bundle bundle = new Bundle();
                bundle.putString("Content", "听力百分百\"相册设置头像功能\"需要您同意存储权限才能使用。");
                dialog.setArguments(bundle);
                transaction.add(dialog, "permissionsDialog");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commitAllowingStateLoss();

                dialog.setOnActionEventListener(new Lifecycle2() {
                    @Override
                    public void onStop() {
                    }


                    @Override
                    public void onStart() {
                        ActivityCompat.requestPermissions(MineInfoEditActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_ALBUM);
                    }
                });
            }
        }
    }


    /**
     * Copies userInfo onto the rows and starts the head-picture load; showProfile calls it after
     * storing a newly loaded profile. Empty string fields leave the row's current text unchanged.
     */
    private void update() {
        teacherFlag = userInfo.getIsTeacher();
        // 读取用户信息
        String trueName = userInfo.getRealName();
        int gender = userInfo.getGender();
        String mBirth = userInfo.getBirthday();
        String classCode = userInfo.getClassCode();
        String schoolName = userInfo.getSchoolName();
        String grade = userInfo.getGrade();
        String className = userInfo.getClassStr();
        String phone = userInfo.getMobile();
        String headPic = userInfo.getHeadPic();
        // Any gender value other than 0 shows the male label. This matches the picker order in
        // onClick, where position 0 is the female label and 1 the male one.
        if (gender == 0) {
            tvGender.setText("女");
        } else {
            tvGender.setText("男");
        }
        if (!TextUtils.isEmpty(headPic)) {
            if (headPic.contains(AppDirectories.APP_ROOT_DIR)) {
                headPic = "file://".concat(headPic);
            } else {
                headPic = ApiUrls.withBaseUrl(headPic).concat("?key=").concat(String.valueOf(System.currentTimeMillis()));
            }
        } else {
            headPic = "file://".concat(AppUtils.getHeaderImagePath(userId));
        }
        // Used as the Glide signature. showSaved(1) writes a new millisecond value here, so cache
        // entries made under the old signature are not used for the new head.
        String cacheKey = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.USER_HEADER_SIGNATURE);
        // 图片加载
        GlideApi.withContext(AppUtils.getAppContext())
                .asDrawable()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .signature(new ObjectKey(cacheKey))
                .override(AppUtils.getDimensionPixelSize(R.dimen.x45), AppUtils.getDimensionPixelSize(R.dimen.x45))
                .placeholder(AppUtils.getDefaultHeadRes(gender))
                .load(headPic)
                .into(new SimpleTarget<Drawable>() {
                    // Glide delivers into a SimpleTarget rather than straight into the view, so
                    // the view is null-checked before the drawable is set.
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (imageHeader != null) {
                            imageHeader.setImageDrawable(resource);
                        }
                    }
                });

        // 信息展示
        if (!TextUtils.isEmpty(trueName)) {
            tvStuName.setText(trueName);
        }
        // The stored birthday is reformatted with the pattern "y-MM-dd"; if formatting throws, the
        // row is cleared rather than left showing an old value.
        try {
            if (!TextUtils.isEmpty(mBirth)) {
                String birth = TextFormatUtil.formatDateString(mBirth, "y-MM-dd");
                tvBirth.setText(birth);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tvBirth.setText("");
        }
        // 老师登陆只展示班级名 禁止修改
        if ("1".equals(teacherFlag)) {
            consClassCode.setVisibility(View.GONE);
            imageArrowGrade.setVisibility(View.GONE);
            imageArrowClass.setVisibility(View.GONE);
            imageArrowSchool.setVisibility(View.GONE);
            consGradeName.setVisibility(View.GONE);
            consClassName.setVisibility(View.GONE);
            tvClassName.setHint("");
            tvSchoolName.setHint("");
            tvGradeName.setHint("");
            tvClassName.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
            tvSchoolName.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
            tvGradeName.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
            // 教师班级信息
            if (!TextUtils.isEmpty(className)) {
                // Trims one separator from each end and shows at most three classes. Example:
                // "、一班、二班、三班、四班、" becomes "一班、二班、三班、四班", which splits into 4 parts, so the row
                // shows "一班、二班、三班".
                if (className.startsWith("、")) {
                    className = className.substring(1, className.length());
                }
                if (className.endsWith("、")) {
                    className = className.substring(0, className.length() - 1);
                }
                String[] splits = className.split("、");
                if (splits.length > 3) {
                    String splitClassName = splits[0] + "、" + splits[1] + "、" + splits[2];
                    tvClassName.setText(splitClassName);
                } else {
                    tvClassName.setText(className);
                }
            }
        } else {
            // Student mode makes the class-code and class-name rows visible and fills them only
            // when the stored values are non-empty.
            consClassCode.setVisibility(View.VISIBLE);
            consClassName.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(classCode)) {
                tvClassCode.setText(classCode);
            }
            if (!TextUtils.isEmpty(className)) {
                tvClassName.setText(className);
            }
        }
        // School, grade and phone are filled for both teachers and students.
        if (!TextUtils.isEmpty(schoolName)) {
            tvSchoolName.setText(schoolName);
        }
        if (!TextUtils.isEmpty(grade)) {
            tvGradeName.setText(grade);
        }
        if (!TextUtils.isEmpty(phone)) {
            tvPhone.setText(phone);
        }
    }

    /**
     * Creates a new SelectItemDialog for each call and passes it the items under "Items". Fragment
     * commits run asynchronously, so a listener set by the caller after this returns is in place
     * before the user can pick anything.
     */
    private AppDialogFragment showPicker(List<String> infos) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SelectItemDialog date = new SelectItemDialog();
        Bundle bundle = new Bundle();
        // The cast needs an ArrayList; every caller in onClick builds its list with new ArrayList.
        bundle.putStringArrayList("Items", (ArrayList<String>) infos);
        date.setArguments(bundle);
        // Tagged with the dialog's class name, so all pickers share one fragment tag.
        transaction.add(date, SelectItemDialog.class.getName());
        transaction.commitAllowingStateLoss();
        return date;
    }

    /**
     * 显示班级和班级码
     */
    private void showClassCodePopup(String title, String contend) {
        // Inflates a new popup layout for each call; an empty title or content leaves the layout's
        // own text in place.
        View view = LayoutInflater.from(AppUtils.getAppContext()).inflate(R.layout.popup_mine_info, null);
        TextView tvPopupContent = view.findViewById(R.id.tvPopupContent);
        TextView tvPopupTitle = view.findViewById(R.id.tvPopupTitle);
        TextView tvActionCopy = view.findViewById(R.id.tvActionCopy);
        if (!TextUtils.isEmpty(title)) {
            tvPopupTitle.setText(title);
        }
        if (!TextUtils.isEmpty(contend)) {
            tvPopupContent.setText(contend);
        }
        // The copy button puts the trimmed popup text on the clipboard through the legacy
        // android.text.ClipboardManager, and reports success only when there was text and the
        // service was found.
        tvActionCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制内容到剪贴板
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String s = tvPopupContent.getText().toString();
                if (!TextUtils.isEmpty(s) && cm != null) {
                    cm.setText(s.trim());
                    showMessage(null, "复制成功！");
                }
            }
        });
        // The first call creates a 246 by 132 dp popup and shows it centred over rlContainer.
        // After that, a call dismisses it if it is showing and shows it again if it is not.
        if (null == popupWindow) {
            popupWindow = new PopupWindow(view, AppUtils.dpToPx(246), AppUtils.dpToPx(132));

            WindowManager.LayoutParams params = getWindow().getAttributes();
            getWindow().setAttributes(params);
            // 设置popWindow弹出窗体可点击
            popupWindow.setOutsideTouchable(true);
            // Making the popup focusable, touchable outside and giving it a background drawable
            // lets a tap outside the window dismiss it.
            popupWindow.setFocusable(true);
            // 点击外部隐藏
            Drawable drawableBottom = getResources().getDrawable(R.drawable.shape_corner_all);
            popupWindow.setBackgroundDrawable(drawableBottom);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    getWindow().setAttributes(params);
                }
            });
            popupWindow.showAtLocation(rlContainer, Gravity.CENTER, 0, 0);
        } else {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                getWindow().setAttributes(params);
                popupWindow.showAtLocation(rlContainer, Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initPresenters() {
        // Both presenters get this class name as their token and are attached with this activity
        // as their view; results come back through the ReviewView and ProfileView callbacks below.
        infoModifyPresenter = new ProfilePresenter(activity);
        infoModifyPresenter.setToken(this.getClass().getName());
        attachPresenter(infoModifyPresenter, this);

        userInfoPresenter = new UserInfoPresenter(activity);
        userInfoPresenter.setToken(this.getClass().getName());
        attachPresenter(userInfoPresenter, this);
    }

    @Override
    public void onUserInfoReady() {
        // Fetches a fresh value from getPushToken, keeps it in currentTime, and passes it with
        // userId and deviceId to loadUserInfo.
        currentTime = AppUtils.getPushToken();
        userInfoPresenter.loadUserInfo(userId, deviceId, currentTime);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_info_edit;
    }

    @Override
    public void initViews() {
        // Binds every view that update(), onClick and onEventBusData touch.
        tvTitle = (TextView) findViewById(R.id.toolbarTitle);
        consToolbarBack = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        consToolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        imageHeader = (RoundImageView) findViewById(R.id.imageHeader);
        tvStuName = (TextView) findViewById(R.id.tvStuName);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvBirth = (TextView) findViewById(R.id.tvBirth);
        tvClassCode = (TextView) findViewById(R.id.tvClassCode);
        consClassName = (ConstraintLayout) findViewById(R.id.consClassName);
        tvSchoolName = (TextView) findViewById(R.id.tvSchoolName);
        tvClassName = (TextView) findViewById(R.id.tvClassName);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
        imageArrowSchool = (ImageView) findViewById(R.id.imageArrowSchool);
        imageArrowClass = (ImageView) findViewById(R.id.imageArrowClass);
        imageArrowGrade = (ImageView) findViewById(R.id.imageArrowGrade);
        consHeader = (ConstraintLayout) findViewById(R.id.consHeader);
        consStuName = (ConstraintLayout) findViewById(R.id.consStuName);
        consGender = (ConstraintLayout) findViewById(R.id.consGender);
        consClassCode = (ConstraintLayout) findViewById(R.id.consClassCode);
        consBirth = (ConstraintLayout) findViewById(R.id.consBirth);
        consSchoolName = (ConstraintLayout) findViewById(R.id.consSchoolName);
        consGradeName = (ConstraintLayout) findViewById(R.id.consGradeName);
        tvGradeName = (TextView) findViewById(R.id.tvGradeName);
        consPhone = (ConstraintLayout) findViewById(R.id.consPhone);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        consChangePWD = (ConstraintLayout) findViewById(R.id.consChangePWD);
        // Each editable item has both its row and its text view wired to this activity; onClick
        // treats every such pair as one case.
        consToolbarBack.setOnClickListener(this);
        consHeader.setOnClickListener(this);
        consStuName.setOnClickListener(this);
        tvStuName.setOnClickListener(this);
        consGender.setOnClickListener(this);
        tvGender.setOnClickListener(this);
        consClassCode.setOnClickListener(this);
        consBirth.setOnClickListener(this);
        tvBirth.setOnClickListener(this);
        tvClassCode.setOnClickListener(this);
        consSchoolName.setOnClickListener(this);
        tvSchoolName.setOnClickListener(this);
        consGradeName.setOnClickListener(this);
        tvGradeName.setOnClickListener(this);
        consClassName.setOnClickListener(this);
        tvClassName.setOnClickListener(this);
        consPhone.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        consChangePWD.setOnClickListener(this);

        // 暂无修改密码功能
        consChangePWD.setVisibility(View.GONE);
        consPhone.setVisibility(View.VISIBLE);
    }

    @Override
    public void initContent() {
        setupStatusBarTranslucent(true);
        tvTitle.setText("个人中心");
        consToolbarBack.setVisibility(View.VISIBLE);
        // Refresh, load-more and over-scroll are all turned off, so the refresh layout only wraps
        // the content.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setAutoLoadMore(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableKeepIView(false);
    }

    @Override
    public void onUserInfoLoaded() {

    }


    @Override
    public void showProfile(UserInfo profile) {
        // Stores the profile before update() runs, because update() and later clicks read the
        // field rather than the argument.
        userInfo = profile;
        update();
    }

    @Override
    public void showProfileError(String error) {

    }

    @Override
    public void showProfileName(String info) {

    }

    @Override
    public void showProfileUpdated(String s, String s1, String s2) {

    }

    @Override
    public void showJoinSucceeded(String error) {

    }

    @Override
    public void showClassCodeSaved(String schoolName, String grade, String classStr) {

    }

    @Override
    public void showJoinFailed(String error) {

    }

    /**
     * Called with the type that was passed to the save request. Types 1, 3, 4, 7 and 8 are handled
     * here; types 2, 5 and 6 fall through to default, and their rows are updated in
     * onEventBusData.
     */
    @Override
    public void showSaved(int type) {

        // 1.修改头像
        // 2.修改姓名
        // 3.修改性别
        // 4.修改出生日期
        // 5.修改班级码 选择学校 选择班级 选择年级
        // 6.修改学校
        // 7.修改年级
        // 8.修改班级
        TeacherRecordUpdater udb = new TeacherRecordUpdater(AppUtils.getAppContext());
        // Each case reads the value its picker put in the TextView tag before the request; the
        // local database is written with that value and the row text is refreshed.
        switch (type) {
            case 3:
                // 修改性别
                int g = (int) tvGender.getTag();
                udb.updateGender(userId, String.valueOf(g));
                if (g == 0) {
                    tvGender.setText("女");
                } else {
                    tvGender.setText("男");
                }
                break;
            case 4:
                //修改生日 刷新本地数据
                String birth = (String) tvBirth.getTag();
                // The database is written only for a non-empty birthday.
                if (!TextUtils.isEmpty(birth)) {
                    udb.updateBirthday(userId, birth);
                }
                tvBirth.setText(birth);
                // Splits on "-" to get month and day. A month part of "05" parses to 5 and a day
                // part of "20" to 20, and the row shows the date followed by a space and
                // getConstellation's result.
                String[] split = birth.split("-");
                String constellation = TextFormatUtil.getConstellation(Integer.valueOf(split[1]), Integer.valueOf(split[2]));
                tvBirth.append(" ".concat(constellation));
                break;
            case 7:
                //修改年级
                String grade = (String) tvGradeName.getTag();
                // The grade tag is the chosen text, one of the three grade names from the picker.
                if (!TextUtils.isEmpty(grade)) {
                    udb.updateGrade(userId, grade);
                }
                tvGradeName.setText(grade);
                break;
            case 8:
                //修改班级
                String className = (String) tvClassName.getTag();
                // The class tag is the chosen class name text, not the picker index.
                if (!TextUtils.isEmpty(className)) {
                    udb.updateClassStr(userId, className);
                }
                tvClassName.setText(className);
                break;
            case 1:
                //修改头像 刷新本地数据
                try {
                    // Order matters here. The old head file is deleted only when it lies under
                    // AppDirectories.APP_ROOT_DIR. photoFile is copied to the per-user head path before
                    // photoFile and cropFile are deleted, and only then is the database pointed at
                    // that path. A null stored head path only skips deleting the old head. The
                    // finally block writes a new HEAD_SIGNATURE even when a step throws,
                    // so update() will not reuse a cached head.
                    String previous = new AnswerRecordDao(AppUtils.getAppContext()).getUserInfoByCode(userId).getHeadPic();
                    if (previous != null && previous.contains(AppDirectories.APP_ROOT_DIR)) {
                        // 删除上一份头像
                        FileUtils.deleteFile(previous);
                    }

                    // 删除该用户下的头像缓存
                    String headPath = AppUtils.getHeaderImagePath(userId);
                    // Any existing file at the head path is removed before photoFile is copied
                    // there.
                    FileUtils.deleteFile(headPath);
                    File imageDirFile = new File(headPath);
                    FileUtils.copyFile(photoFile, imageDirFile);
                    // 裁剪后和裁剪前的图片文件完成后都要删除
                    FileUtils.deleteFile(photoFile.getPath());
                    FileUtils.deleteFile(cropFile.getPath());
                    udb.updateHeadPic(userId, headPath);
                    if (imageHeader != null) {
                        // The new head is decoded straight from the copied file, so the view
                        // changes at once, without a round trip through update() and Glide.
                        imageHeader.setImageBitmap(BitmapFactory.decodeFile(imageDirFile.getPath()));
                    }
                } catch (Exception e) {
                    // A failure here is only printed; the user sees no message, and the finally
                    // block still replaces the head signature.
                    e.printStackTrace();
                } finally {
                    // 更新头像缓存签名
                    SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.USER_HEADER_SIGNATURE, String.valueOf(System.currentTimeMillis()));
                }

                break;
            default:
                break;

        }
    }

    @Override
    public void showRetryView() {
    }

    @Override
    public void showLoading() {
        // Loading display delegates to the base class helpers.
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showSaveFailed(int type, String error) {
        // The same error text is shown whatever save type failed.
        showMessage(null, error);
    }

    /**
     * The album, camera and crop cases run only on RESULT_OK. The two settings codes are also
     * checked in the else branches, so access is re-checked whatever result the settings screen
     * returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Chosen picture: a new UUID-named crop target and album copy are made, the
                // content URI is copied to albumFile, and the file is checked to exist and to be
                // an image before cropping.
                case REQUEST_ALBUM:      //相册
                    if (data != null) {
                        //更新创建的文件Uri
                        cropFile = new File(AppDirectories.IMAGE_DIR_PATH + "/" + UUID.randomUUID().toString() + ".jpeg");
                        if (!cropFile.getParentFile().exists())
                            cropFile.getParentFile().mkdirs();
                        // The crop output is given as a plain file URI pointing at the new
                        // cropFile.
                        cropUri = Uri.fromFile(cropFile);
                        albumFile = new File(AppDirectories.IMAGE_DIR_PATH + "/" + UUID.randomUUID().toString() + ".jpeg");

                        // 2. 将相册图片复制到本地文件
                        UriUtil.copyToFile(this, data.getData(), albumFile.getPath());
                        // 3.1 判断图片是否存在
                        if (!albumFile.exists()) {
                            showMessage(null, "图片不存在！");
                            return;
                        }
                        // 3.3 判断图片是否为真图片
                        if (!ImageUtil.isImage(albumFile.getPath())) {
                            showMessage(null, "非法图片，请重新选择！");
                            return;
                        }
                        // 4. 重新构建Uri用于裁剪
                        Uri uri;
                        // The crop source is wrapped in a FileProvider content URI on Android 7
                        // and later, for the same reason as the camera URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(AppUtils.getAppContext(), activity.getPackageName(), albumFile);
                        } else {
                            uri = Uri.fromFile(albumFile);
                        }
                        // Requests a 1:1 crop at 400 by 400, and the REQUEST_CROP case picks up
                        // the result.
                        PhotoUtil.cropImage(this,
                                uri,
                                cropUri,
                                1, 1,
                                CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP);
                    }
                    break;
                case REQUEST_CAMERA:     //相机
                    // After the camera returns, a new UUID-named crop target is made and its
                    // folder created if needed; the camera's photoUri is the crop source.
                    if ((cropFile = new File(AppDirectories.IMAGE_DIR_PATH + "/" + UUID.randomUUID().toString() + ".jpeg")) != null && !cropFile.getParentFile().exists()) {
                        cropFile.getParentFile().mkdirs();
                    }

                    cropUri = Uri.fromFile(cropFile);
                    PhotoUtil.cropImage(this, photoUri, cropUri, 1, 1, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP);
                    break;
                case REQUEST_CROP: //裁剪
                    // A leftover album copy is deleted. The camera flow never assigns albumFile,
                    // so it may still refer to a file from an earlier album pick.
                    if (albumFile != null) {
                        // 相册复制出的图片
                        FileUtils.deleteFile(albumFile.getPath());
                    }

                    // 将裁剪后的图片写入头像文件
                    ImageUtil.compressImage(cropFile.getPath(), photoFile.getPath());

                    // 判断图片是否存在
                    if (!photoFile.exists()) {
                        showMessage(null, "图片不存在！");
                        return;
                    }
                    // 3.3 判断图片是否为真图片
                    if (!ImageUtil.isImage(photoFile.getPath())) {
                        showMessage(null, "非法图片，请重新选择！");
                        return;
                    }
                    // Type 1 matches case 1 of showSaved, which copies photoFile into the
                    // head path, so photoFile has to stay in place until then.
                    infoModifyPresenter.uploadAvatar(1, userId, deviceId, photoFile);
                    break;
                // Back from the storage settings screen on the camera path: if all-files access is
                // now granted, CAMERA is requested; otherwise the settings dialog with message 1
                // is shown.
                case REQUEST_CAMERA_SETTINGS:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            //判断相机权限
                            ActivityCompat.requestPermissions(MineInfoEditActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                        } else {
                            PermissionHelper.showPermissionDialog(activity, PermissionHelper.getSettingsMessage(1));
                        }
                    }
                    break;
                // Back from settings on the album path: the album opens only if all-files access
                // is now granted, and nothing happens otherwise.
                case REQUEST_ALBUM_SETTINGS:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            PhotoUtil.openAlbum(MineInfoEditActivity.this, REQUEST_ALBUM);
                        }
                    }
                    break;
            }
        } else if (requestCode == REQUEST_ALBUM_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    PhotoUtil.openAlbum(MineInfoEditActivity.this, REQUEST_ALBUM);
                }
            }
        } else if (requestCode == REQUEST_CAMERA_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    //判断相机权限
                    ActivityCompat.requestPermissions(MineInfoEditActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                } else {
                    PermissionHelper.showPermissionDialog(activity, PermissionHelper.getSettingsMessage(1));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs only when statusCallback is null or reports the back press as not handled. With no
        // fragment on the back stack it posts EventBusType.LGOIN and leaves; otherwise it posts a
        // ShowHideKeyBordEvent(true) and pops the top fragment.
        if (statusCallback == null || !statusCallback.isBackHandled()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                EventBus.getDefault().post(EventBusType.LGOIN);
                super.onBackPressed();
            } else {
                EventBus.getDefault().post(new ShowHideKeyBordEvent(true));
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before the row-specific handling below.
        super.onClick(v);
        Calendar calendar;
        switch (v.getId()) {
            // 修改性别
            case R.id.consGender:
            case R.id.tvGender:
                // List order sets the stored value: position 0 is the female label and 1 the male
                // one, the same mapping update() and showSaved(3) use.
                final List<String> gender = new ArrayList<>();
                gender.add("女");
                gender.add("男");
                genderPicker = (SelectItemDialog) showPicker(gender);
                genderPicker.setListener(new SelectItemDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        tvGender.setTag(position);
                        infoModifyPresenter.saveGender(3, userId, deviceId, String.valueOf(position));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            // 修改生日
            case R.id.consBirth:
            case R.id.tvBirth:
                // 预置当前年份
                calendar = Calendar.getInstance(Locale.getDefault());
                int y = calendar.get(Calendar.YEAR);
                int m = calendar.get(Calendar.MONTH) + 1;
                int d = calendar.get(Calendar.DAY_OF_MONTH);
                datePicker = new DatePicker(this);
                datePicker.setCancelable(false);
                datePicker.setUseWeight(true);
                datePicker.setTopPadding(15);
                datePicker.setRangeStart(1950, 1, 1);
                datePicker.setRangeEnd(y, 12, 31);
                datePicker.setSelectedItem(y, m, d);
                datePicker.setResetWhileWheel(true);
                datePicker.setTextColor(Color.BLACK);
                datePicker.setCancelText("取消");
                datePicker.setSubmitText("确定");
                datePicker.setSubmitTextColor(AppUtils.getColor(R.color.btn_app_bg_color_daylight));
                // 日期选中回调
                datePicker.setOnDatePickListener(new DatePicker.OnDatePickListener() {

                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // Builds year-month-day from the picker's strings; this exact form is what
                        // showSaved(4) splits on "-".
                        String birth = year.concat("-").concat(month).concat("-").concat(day);
                        // The tag is set before the request because showSaved(4) reads it
                        // back and splits it on "-".
                        tvBirth.setTag(birth);
                        infoModifyPresenter.saveBirthday(4, userId, deviceId, birth);
                    }
                });

                // 滚轮滚回调
                datePicker.setOnWheelListener(new DatePicker.OnWheelListener() {

                    @Override
                    public void onDayWheeled(int selectedIndex, String item) {
                        // While the wheels move, the title shows the date: the wheel that moved
                        // supplies its item, and the other two fields come from the picker's
                        // current selection.
                        datePicker.setTitleText(datePicker.getSelectedYear() + "-" + datePicker.getSelectedMonth() + "-" + item);
                    }

                    @Override
                    public void onMonthWheeled(int selectedIndex, String item) {
                        datePicker.setTitleText(datePicker.getSelectedYear() + "-" + item + "-" + datePicker.getSelectedDay());
                    }

                    @Override
                    public void onYearWheeled(int selectedIndex, String item) {
                        datePicker.setTitleText(item + "-" + datePicker.getSelectedMonth() + "-" + datePicker.getSelectedDay());
                    }
                });
                datePicker.show();
                break;
            // 修改学校
            case R.id.consSchoolName:
            case R.id.tvSchoolName:
                // 老师暂不能修改相关信息
                if ("1".equals(teacherFlag)) {
                    return;
                }

                Bundle schoolBundle = new Bundle();
                // Type 6 matches case 6 of onEventBusData, which writes the new school text into
                // the row.
                schoolBundle.putInt("Type", 6);
                schoolBundle.putString("Content", tvSchoolName.getText().toString());
                addFragment(schoolBundle, new ModifyInfoFragment(), R.id.rlContainer, true);
                break;
            // 班级码：老师查看各班班级码，学生进入编辑页面
            case R.id.consClassCode:
            case R.id.tvClassCode:
                // Teachers see one line per class, pairing classStr and classCode entries by index
                // after splitting both on ",". Example: grade "高一", classStr "1班,2班" and codes
                // "A,B" give "高一1班: A\n高一2班: B\n". Nothing is shown if classStr or grade is empty.
                if ("1".equals(teacherFlag)) {
                    //老师登陆显示各班级的班级码
                    String classCodes = userInfo.getClassStr();
                    String classCodeStr = userInfo.getClassCode();
                    String gradeName = userInfo.getGrade();
                    if (!TextUtils.isEmpty(classCodes)) {
                        String[] regs = classCodes.trim().split(",");
                        String[] classCode = classCodeStr.split(",");
                        if (!TextUtils.isEmpty(gradeName)) {
                            String classCodeDetail = "";
                            for (int position = 0; position < regs.length; position++) {
                                String s = regs[position];
                                String code = classCode[position];
                                if (!TextUtils.isEmpty(s)) {
                                    classCodeDetail += gradeName.concat(s).concat(": ").concat(code).concat("\n");
                                }
                            }
                            showClassCodePopup("班级码", classCodeDetail);
                        }
                    }
                } else if (userInfo != null) {
                    // Students go to ClassCodeEditActivity with the current code under
                    // "ClassCode"; a change made there reaches the rows through case 5 of
                    // onEventBusData.
                    String classCode = userInfo.getClassCode();
                    Intent cls = new Intent(activity, ClassCodeEditActivity.class);
                    cls.putExtra("ClassCode", classCode);
                    startActivity(cls);
                }
                break;
            // 修改头像
            case R.id.consHeader:
                List<String> header = new ArrayList<>();
                header.add("从相机");
                header.add("从相册");
                headerPicker = (SelectItemDialog) showPicker(header);
                headerPicker.setListener(new SelectItemDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Position 0 is the camera entry and any other position the album entry;
                        // each path starts with its permission check.
                        if (position == 0) {
                            //从相机取
                            requestCameraPermission();
                        } else {
                            //从相册
                            requestAlbumPermission();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            // 修改姓名
            case R.id.consStuName:
            case R.id.tvStuName:
                Bundle bundle = new Bundle();
                // Type 2 matches case 2 of onEventBusData, which writes the edited name into the
                // row.
                bundle.putInt("Type", 2);
                bundle.putString("Content", tvStuName.getText().toString());
                addFragment(bundle, new ModifyInfoFragment(), R.id.rlContainer, true);
                break;
            // 修改密码
            case R.id.consChangePWD:
                Bundle pwdBundle = new Bundle();
                // Type 9 opens the password editor with the stored mobile number, but this row is
                // hidden in initViews.
                pwdBundle.putInt("Type", 9);
                pwdBundle.putString("Mobile", userInfo.getMobile());
                addFragment(pwdBundle, new ModifyInfoFragment(), R.id.rlContainer, true);

                break;
            case R.id.consClassName:
            case R.id.tvClassName:
                // 老师暂不能修改相关信息
                if ("1".equals(teacherFlag))
                    return;
                else {
                    List<String> classNames = new ArrayList<>();
                    // Fifty class names are offered, TextFormatUtil.toChineseNumber(1) through
                    // toNumberText(50), each followed by 班. The chosen text, not its index, is
                    // tagged and sent.
                    for (int i = 1; i <= 50; i++) {
                        String s = TextFormatUtil.toChineseNumber(i).concat("班");
                        classNames.add(s);
                    }
                    classPicker = (SelectItemDialog) showPicker(classNames);
                    classPicker.setListener(new SelectItemDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // The listener indexes the same list it was shown, so position 0
                            // stores the first class name.
                            tvClassName.setTag(classNames.get(position));
                            infoModifyPresenter.saveClass(8, userId, deviceId, classNames.get(position));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;
            case R.id.consPhone:
            case R.id.tvPhone:
                // The phone cannot be edited here; a non-empty number only produces a message, and
                // an empty one does nothing.
                String phone = tvPhone.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    showMessage(null, "手机号码已绑定");
                }
                break;
            case R.id.consGradeName:
            case R.id.tvGradeName:
                // 老师暂不能修改相关信息
                if ("1".equals(teacherFlag))
                    return;
                else {
                    // Only three grades are offered; the chosen text is tagged and sent as type 7,
                    // which showSaved(7) reads back.
                    List<String> grade = new ArrayList<>();
                    grade.add("高一");
                    grade.add("高二");
                    grade.add("高三");
                    gradePicker = (SelectItemDialog) showPicker(grade);
                    gradePicker.setListener(new SelectItemDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int position) {
                            tvGradeName.setTag(grade.get(position));
                            infoModifyPresenter.updateGrade(7, userId, deviceId, grade.get(position));
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                break;
            case R.id.cons_toolbar_Back:
                // The toolbar back button takes the same path as the system back key, including
                // the fragment back-stack check.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The date picker may still be open, so it is dismissed and released before the activity
        // is destroyed.
        if (datePicker != null) {
            datePicker.dismiss();
            datePicker.release();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread and updates rows from other screens: type 2 sets the name, type 5
     * the class code with school, grade and class, and type 6 the school. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusData(EventBusDateSource event) {
        int type = event.getType();
        switch (type) {
            case 2:
                String name = event.getSourceStr();
                if (!TextUtils.isEmpty(name)) {
                    tvStuName.setText(name);
                }
                break;
            case 5:
                String classCode = event.getSourceStr();
                String schoolName = event.getParam();
                String gradeName = event.getParam1();
                String className = event.getParam2();
                // Case 5 needs a non-empty class code; once it has one, the school, grade and
                // class texts are set even when those parameters are empty.
                if (!TextUtils.isEmpty(classCode)) {
                    tvClassCode.setText(classCode);
                    tvSchoolName.setText(schoolName);
                    tvGradeName.setText(gradeName);
                    tvClassName.setText(className);
                }
                break;
            case 6:
                String data = event.getSourceStr();
                if (!TextUtils.isEmpty(data)) {
                    tvSchoolName.setText(data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On Android 11 and later the grant results are ignored and CAMERA and all-files access
        // are checked again directly. Below that, the first result (CAMERA) must be granted and
        // CAMERA and READ_EXTERNAL_STORAGE are checked before the camera opens. Every other
        // outcome shows settings message 1.
        if (PERMISSION_CAMERA == requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (Environment.isExternalStorageManager()) {
                        photoUri = Uri.fromFile(photoFile);
                        //判断版本，>24
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            photoUri = FileProvider.getUriForFile(AppUtils.getAppContext(), activity.getPackageName(), photoFile);
                        }
                        PhotoUtil.openCamera(this, photoUri, REQUEST_CAMERA);
                    } else {
                        PermissionHelper.showPermissionDialog(activity, PermissionHelper.getSettingsMessage(1));
                    }
                } else {
                    PermissionHelper.showPermissionDialog(activity, PermissionHelper.getSettingsMessage(1));
                }

            } else {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    if (ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        //启动相机
                        photoUri = Uri.fromFile(photoFile);
                        //判断版本，>24
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            photoUri = FileProvider.getUriForFile(AppUtils.getAppContext(), activity.getPackageName(), photoFile);
                        }
                        PhotoUtil.openCamera(this, photoUri, REQUEST_CAMERA);
                    } else if (ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        //给一个提示框 返回
                        PermissionHelper.showPermissionDialog(activity, PermissionHelper.getSettingsMessage(1));
                    } else {
                        PermissionHelper.showPermissionDialog(activity, PermissionHelper.getSettingsMessage(1));
                    }
                } else {
                    // Permission Denied
                    PermissionHelper.showPermissionDialog(activity, PermissionHelper.getSettingsMessage(1));
                }
            }

        } else if (PERMISSION_ALBUM == requestCode) {
            // The first result here is READ_EXTERNAL_STORAGE; the album opens only when both
            // storage permissions are granted, and every other outcome shows settings message 2.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                if (ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AppUtils.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtil.openAlbum(this, REQUEST_ALBUM);
                } else {
                    PermissionHelper.showPermissionDialog(activity, PermissionHelper.getSettingsMessage(2));
                }
            } else {
                PermissionHelper.showPermissionDialog(activity, PermissionHelper.getSettingsMessage(2));
            }
        }
    }

}
