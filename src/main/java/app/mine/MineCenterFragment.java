/*
 * Builds the teacher's personal-centre screen. It binds the header and menu views, makes the
 * status bar transparent and moves the toolbar below it, then asks UserInfoPresenter for the
 * counts and the user profile. The presenter answers through the ProfileView callbacks:
 * showProfileUpdated fills the three counters, and showProfile stores the UserInfo and binds name,
 * school, role-dependent rows and avatar on the main thread. The avatar is fetched with Glide and
 * written to a local file, which loadHeadPic shows at once on later loads before fresh data
 * arrives. EventBus events patch fields in place or trigger reloads, and menu rows open other
 * pages or the share board.
 */
package app.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusDateSource;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.pro.mine.MineInfoEditActivity;
import com.gardavio.eng100.teacher.pro.mine.OftenQuestionActivity;
import com.gardavio.eng100.teacher.pro.mine.SuggestActivity;
import com.gardavio.eng100.teacher.pro.settings.SettingsActivity;
import com.wh.teacher.homework.bean.ClassBeanEvent;

import app.config.ApiUrls;
import app.config.AppDirectories;
import app.config.PrefKeys;
import teacher.presenter.UserInfoPresenter;
import g.s.a.e.b.d.order.ProfileView;
import app.ui.dialog.AppFragment;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import app.permission.glide.GlideApi;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.EventBus;

/**
 * 教师端我的界面
 *
 */

public class MineCenterFragment extends AppFragment implements ProfileView {
    private ConstraintLayout containerLayout;

    public ConstraintLayout layoutTeacherCode;
    public RoundImageView headerImage;
    public TextView nameView;
    public TextView schoolView;
    private LinearLayout toolbarEdit;
    private TextView toolbarTitleView;
    private TextView classCountView;
    private TextView stuCountView;
    private TextView homeworkCountView;
    public ConstraintLayout layoutMyCourse;
    private ConstraintLayout layoutRecommended;
    private ConstraintLayout layoutAnswer;
    private ConstraintLayout layoutOption;
    public ConstraintLayout layoutSettings;

    public ConstraintLayout layoutHeader;
    public ConstraintLayout titleView;
    public ConstraintLayout layoutClassRow;
    public TextView roleLabel;
    public TextView classView;
    public ConstraintLayout layoutTeacherMenu;
    public ConstraintLayout layoutClassCode;
    public ConstraintLayout layoutTeacherItem;
    public TextView hintView;
    public ConstraintLayout layoutExtra;
    public TextView tipView;

    public TwinklingRefreshLayout refreshLayout;

    /**
     * Created in initPresenters and used by onDataLoaded, onEventGradeClass and loadHeadPic, which
     * all assume initPresenters has already run.
     */
    private UserInfoPresenter presenter;
    /**
     * Role flag from the profile; the value "1" selects the class-code layout in updateRoleViews.
     */
    private String isTeacher;
    /**
     * Set only by showProfile; onEventAllEdit edits it in place and skips events while it is still
     * null.
     */
    private UserInfo userInfo;
    /**
     * Holds the value of AppUtils.getPushToken(), read in initListeners and passed to loadUserInfo
     * as its third argument.
     */
    private String cacheDir;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_center;
    }

    @Override
    public void initData(Bundle paramBundle) {
    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showRetryView() {

    }

    /**
     * Looks up the header, counter and menu views, and routes clicks on the five menu rows and the
     * toolbar edit button to onClick.
     */
    @Override
    public void onViewInflated(View view) {
        containerLayout = view.findViewById(com.wh.tlbfb.qv.R.id.consContainer);
        headerImage = view.findViewById(R.id.image_stu_header);
        nameView = view.findViewById(R.id.tv_stu_name);
        schoolView = view.findViewById(R.id.tv_stu_school);
        toolbarEdit = view.findViewById(R.id.llToolbarEdit);
        toolbarTitleView = view.findViewById(com.wh.tlbfb.qv.R.id.tvToolbarTitle);
        classCountView = view.findViewById(R.id.tvClassCount);
        stuCountView = view.findViewById(R.id.tvStuCount);
        homeworkCountView = view.findViewById(R.id.tvHomeworkCount);
        layoutMyCourse = view.findViewById(R.id.consMyScourse);
        layoutRecommended = view.findViewById(R.id.consRecommended);
        layoutAnswer = view.findViewById(R.id.consAnswer);
        layoutOption = view.findViewById(R.id.consOption);
        layoutSettings = view.findViewById(R.id.consSettings);
        layoutMyCourse.setOnClickListener(this);
        layoutRecommended.setOnClickListener(this);
        layoutAnswer.setOnClickListener(this);
        layoutOption.setOnClickListener(this);
        layoutSettings.setOnClickListener(this);
        toolbarEdit.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        // initStatusBar sets margins on toolbarEdit and toolbarTitleView, so onViewInflated must
        // already have found them.
        initStatusBar();
        cacheDir = AppUtils.getPushToken();
    }

    @Override
    public void initPresenters() {
        // The presenter is tagged with this class name and attached with the fragment as its
        // ProfileView, so its results arrive through the show callbacks below.
        presenter = new UserInfoPresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    /**
     * 初始化状态栏
     */
    private void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        // The navigation bar colour is set only on API 26 and above; older versions keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            immersionBar.navigationBarColor(com.wh.listen.talk.R.color.navigationBarColor);
        }
        immersionBar.init();
        // Both toolbar views get the status bar height as top margin, so they sit below the
        // transparent status bar instead of under it; requestLayout applies the new margins.
        int top = ImmersionBar.getStatusBarHeight(activity);
        ((ConstraintLayout.LayoutParams) toolbarEdit.getLayoutParams()).topMargin = top;
        ((ConstraintLayout.LayoutParams) toolbarTitleView.getLayoutParams()).topMargin = top;
        toolbarEdit.requestLayout();
        toolbarTitleView.requestLayout();
        toolbarTitleView.setText("个人中心");
    }

    @Override
    public void onDataLoaded() {
        // Requests the counts and, through loadHeadPic, the profile; the cached avatar file is
        // shown while both are pending.
        presenter.loadCounts(deviceInfo, localIp);
        loadHeadPic();
    }

    @Override
    public void showProfileName(String name) {
    }

    @Override
    public void showProfileUpdated(String stuCount, String classCount, String homeworkCount) {
        // String.valueOf with a String argument yields the text "null" for a null count.
        stuCountView.setText(String.valueOf(stuCount));
        classCountView.setText(String.valueOf(classCount));
        homeworkCountView.setText(String.valueOf(homeworkCount));
    }

    @Override
    public void showProfile(UserInfo userInfo) {
        this.userInfo = userInfo;
        // bindUserInfo is posted to the main handler, so the views are touched on the main thread
        // whatever thread calls showProfile.
        AppUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                bindUserInfo();
            }
        });
    }

    @Override
    public void showProfileError(String msg) {
        showMessage(null, msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the share SDK receives the results of activities it started.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Each menu row opens its own destination; the recommend row opens the share board instead
        // of a page.
        switch (id) {
            case R.id.consMyScourse:
                ARouter.getInstance().build("/homework/mycourse").navigation();
                break;
            case R.id.consRecommended:
                shareApp();
                break;
            case R.id.consAnswer:
                activity.startPage(OftenQuestionActivity.class, true);
                break;
            case R.id.consOption:
                activity.startPage(SuggestActivity.class, true);
                break;
            case R.id.consSettings:
                activity.startPage(SettingsActivity.class, true);
                break;
            case R.id.llToolbarEdit:
                activity.startPage(MineInfoEditActivity.class, true);
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAllEdit(EventBusDateSource eventBusDateSource) {
        // Type 5 carries edited profile fields. An empty field keeps the current value. One that
        // comes before showProfile has set userInfo is passed over. Class code and grade update
        // only the model, not any view.
        boolean isAllEdit = eventBusDateSource.getType() == 5;
        if (isAllEdit && userInfo != null) {
            String classCode = eventBusDateSource.getSourceStr();
            String schoolName = eventBusDateSource.getParam();
            String grade = eventBusDateSource.getParam1();
            String className = eventBusDateSource.getParam2();
            if (!TextUtils.isEmpty(classCode)) {
                userInfo.setClassCode(classCode);
            }
            if (!TextUtils.isEmpty(schoolName)) {
                schoolView.setText(schoolName);
                userInfo.setSchoolName(schoolName);
            }
            if (!TextUtils.isEmpty(grade)) {
                userInfo.setGrade(grade);
            }
            if (!TextUtils.isEmpty(className)) {
                if (classView != null) {
                    classView.setText(className);
                }
                userInfo.setClassStr(className);
            }
        }
    }

    @Override
    public void onEventAllMain(EventBusType eventBusType) {
        super.onEventAllMain(eventBusType);
        // Removing the sticky event keeps it from being delivered again on a later registration; a
        // login or user change then reloads profile and avatar.
        if (eventBusType == EventBusType.LGOIN || eventBusType == EventBusType.MAIN_USER) {
            EventBus.getDefault().removeStickyEvent(eventBusType);
            loadHeadPic();
        }
    }

    /**
     * Sticky, so the last posted ClassBeanEvent is also delivered when the fragment registers;
     * status 3 refreshes the three counters.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventGradeClass(ClassBeanEvent event) {
        if (event.getStatus() == 3) {
            presenter.loadCounts(deviceInfo, localIp);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Requests the profile first, then shows the avatar that loadAvatar saved on an earlier load,
     * if the file exists and decodes; otherwise the header image is left as it is.
     */
    private void loadHeadPic() {
        presenter.loadUserInfo(deviceInfo, localIp, cacheDir);
        File file = new File(AppUtils.getHeaderImagePath(deviceInfo));
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                headerImage.setImageBitmap(bitmap);
            }
        }
    }

    private void bindUserInfo() {
        String name = userInfo.getRealName();
        String school = userInfo.getSchoolName();
        String headPic = userInfo.getHeadPic();
        isTeacher = userInfo.getIsTeacher();
        int gender = userInfo.getGender();
        String code = userInfo.getClassCode();
        // Avatar and role rows are updated before the text fields.
        loadAvatar(headPic);
        updateRoleViews(isTeacher);
        // An empty name or school sets empty text, so a value from an earlier profile does not
        // stay on screen.
        if (nameView != null) {
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            } else {
                nameView.setText("");
            }
        }
        if (schoolView != null) {
            if (!TextUtils.isEmpty(school)) {
                schoolView.setText(school);
            } else {
                schoolView.setText("");
            }
        }

    }

    /**
     * All role-dependent changes are guarded by titleView being non-null. isTeacher equal to "1"
     * shows the class-code rows, hides the class row and lowers the name by y15. Any other value,
     * null included, shows the class row, the teacher menu and the class text, with a y5 top
     * margin.
     */
    private void updateRoleViews(String isTeacher) {
        String classStr = userInfo.getClassStr();
        String grade = userInfo.getGrade();


        if (titleView != null) {

            if ("1".equals(isTeacher)) {
                titleView.setVisibility(View.GONE);
                layoutHeader.setVisibility(View.GONE);
                layoutClassRow.setVisibility(View.GONE);
                layoutTeacherItem.setVisibility(View.GONE);
                layoutTeacherCode.setVisibility(View.VISIBLE);
                layoutClassCode.setVisibility(View.VISIBLE);
                layoutTeacherMenu.setVisibility(View.GONE);
                classView.setVisibility(View.GONE);

                roleLabel.setText("班级码");
                ConstraintLayout.LayoutParams layoutStuParams = (ConstraintLayout.LayoutParams) nameView.getLayoutParams();
                layoutStuParams.topMargin = AppUtils.getDimensionPixelSize(com.wh.listen.talk.R.dimen.y15);
                nameView.requestLayout();
            } else {
                titleView.setVisibility(View.VISIBLE);
                layoutHeader.setVisibility(View.GONE);
                layoutClassCode.setVisibility(View.GONE);
                layoutTeacherMenu.setVisibility(View.VISIBLE);
                layoutTeacherItem.setVisibility(View.VISIBLE);
                layoutTeacherCode.setVisibility(View.GONE);
                layoutClassRow.setVisibility(View.VISIBLE);
                classView.setVisibility(View.VISIBLE);
                roleLabel.setText("我的班级");
                ConstraintLayout.LayoutParams layoutTeParams = (ConstraintLayout.LayoutParams) nameView.getLayoutParams();
                layoutTeParams.topMargin = AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.y5);
                nameView.requestLayout();
                // The class text is replaced only when classStr is non-empty, so an empty value
                // keeps what is already shown.
                if (classView != null) {
                    if (!TextUtils.isEmpty(classStr)) {
                        classView.setText(classStr);
                    }
                }
            }
        }

    }

    /**
     * 调用友盟app分享
     */
    private void shareApp() {
        // Four share targets are offered on the board, in this order.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[4];
        displaylist[0] = SHARE_MEDIA.QQ;
        displaylist[1] = SHARE_MEDIA.QZONE;
        displaylist[2] = SHARE_MEDIA.WEIXIN;
        displaylist[3] = SHARE_MEDIA.WEIXIN_CIRCLE;

        ShareAction shareAction = new ShareAction(activity);
        shareAction.setDisplayList(displaylist);
        // Only success and cancel show a message; start and error show nothing.
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                String toString = share_media.toString();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                showMessage(null, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                String toString = share_media.toString();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                showMessage(null, "取消分享");
            }
        });
        Drawable bitmapDrawable = AppUtils.getDrawable(com.wh.tlbfb.qv.R.drawable.shape_layer_app_share);
        // The share drawable is turned into a bitmap and used as the link thumbnail, with the
        // SCALE compress style.
        Bitmap bitmap = BitmapUtils.drawableToBitmap(bitmapDrawable);
        UMImage image = new UMImage(activity, bitmap);
        image.compressStyle = UMImage.CompressStyle.SCALE;
        // The shared item is a web link to the invite path under the API base URL, with a fixed
        // title and description.
        UMWeb web = new UMWeb(ApiUrls.withBaseUrl("/Invite/InviteTeacher/"));
        web.setTitle("听力百分百教师端");//标题
        web.setDescription("帮助高中生搞定英语。");//描述
        web.setThumb(image);  //缩略图
        shareAction.withMedia(web);

        ShareBoardConfig config = new ShareBoardConfig();
        // The share board opens centred on screen.
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        shareAction.open(config);
    }

    /**
     * 加载头像
     *
     * @param headPic 头像地址
     */
    private void loadAvatar(String headPic) {
        // Nothing is loaded for an empty headPic, so the current image stays.
        if (!TextUtils.isEmpty(headPic)) {
            String imagePath;
            if (headPic.contains(AppDirectories.APP_ROOT_DIR)) {
                imagePath = "file://".concat(headPic);
            } else {
                imagePath = ApiUrls.withBaseUrl(headPic).concat("?key=").concat(TextFormatUtil.randomUuid());
            }
            // The signature stored in preferences is part of Glide's cache key, so a new value
            // makes Glide load the image again instead of reusing the cached copy.
            final String signature = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.USER_HEADER_SIGNATURE);

            GlideApi.withContext(AppUtils.getAppContext())
                    .asDrawable()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .signature(new ObjectKey(signature))
                    .override(
                            AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x68),
                            AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x68)
                    )
                    .load(imagePath)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // After the image is shown, the posted task replaces the local avatar
                            // file with this drawable, which loadHeadPic reads on the next load.
                            if (headerImage != null) {
                                headerImage.setImageDrawable(resource);

                                AppUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String cachePath = AppUtils.getHeaderImagePath(deviceInfo);
                                        FileUtils.deleteFile(cachePath);
                                        Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);
                                        BitmapUtils.saveBitmap(bitmap, cachePath);
                                    }
                                });
                            }
                        }
                    });
        }
    }

}
