/*
 * Builds a user profile screen: it binds the menu rows, shows or hides them by login state and by
 * the teacher flag of the loaded profile, and routes row taps to other screens. onViewInflated
 * binds views, initPresenters creates the UserInfoPresenter, and onDataLoaded then calls
 * updateLoginState, which asks that presenter for the profile. The presenter returns it through
 * showProfile, which stores it in userInfo and renders it on the main thread. The avatar is loaded
 * with Glide and also saved to a local file, so a later load can show it before the network
 * answers. EventBus events either re-run the login check or patch the stored profile in place.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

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
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.ui.web.LoadNoToolbarWebActivity;
import com.gardavio.eng100.base.view.DragBubbleView;
import com.gardavio.eng100.base.view.ImageDotView;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.pro.mine.AboutActivity;
import com.gardavio.eng100.teacher.pro.mine.ClassCodeEditActivity;
import com.gardavio.eng100.teacher.pro.mine.DownloadRecordActivity;
import com.gardavio.eng100.teacher.pro.mine.MineInfoEditActivity;
import com.gardavio.eng100.teacher.pro.mine.MyBookActivity;
import com.gardavio.eng100.teacher.pro.mine.MyCouponActivity;
import com.gardavio.eng100.teacher.pro.mine.NewsActivity;
import com.gardavio.eng100.teacher.pro.mine.PublicCommunityActivity;
import com.gardavio.eng100.teacher.pro.mine.RankListActivity;
import com.gardavio.eng100.teacher.pro.mine.StudyAnalyseOtherActivity;
import com.gardavio.eng100.teacher.pro.mine.SuggestActivity;
import com.gardavio.eng100.teacher.pro.settings.SettingsActivity;

import com.bumptech.glide.request.target.SimpleTarget;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.SharedPrefsUtils;
import app.config.ApiUrls;
import app.config.AppDirectories;
import app.config.PrefKeys;
import app.permission.glide.GlideApi;
import com.bumptech.glide.signature.ObjectKey;
import app.ui.dialog.AppFragment;
import teacher.presenter.UserInfoPresenter;
import g.s.a.e.b.d.order.ProfileView;

import java.io.File;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.gyf.immersionbar.ImmersionBar;
import org.greenrobot.eventbus.EventBus;

public class MineFragment extends AppFragment implements ProfileView {

    public NestedScrollView scrollView;
    public DragBubbleView dragBubble;
    public TwinklingRefreshLayout refreshLayout;
    public ConstraintLayout toolbar,toolbarRightLayout;
    public ConstraintLayout userLayout, orderLayout, rankLayout,myStudentLayout,couponLayout;
    public ConstraintLayout publishLayout, aboutLayout, settingsLayout;
    public ConstraintLayout shareAppLayout, inviteLayout, studyAnalyseLayout, classCodeLayout;
    public TextView nameText, schoolText, quoteText, classText, shareAppText, classCodeListText;
    public TextView requestLoginText, toolbarTitle;
    public View toolbarLine;
    public RoundImageView headImage;
    public ImageView topImage;
    public ImageDotView couponDot;
    private ConstraintLayout toolbarBackLayout, suggestionLayout, downloadRecordLayout, evaluationLayout;
    /**
     * Created in initPresenters; updateLoginState calls it, so that method must not run before
     * initPresenters.
     */
    private UserInfoPresenter presenter;
    /**
     * Null until showProfile delivers a profile; the class-code click and the edit event both skip
     * their work while it is null.
     */
    private UserInfo userInfo;
    /**
     * isTeacher holds the last teacher flag read in renderUserInfo, and the string "1" marks a
     * teacher. cachePath holds the push token read in initListeners and is passed to loadUserInfo.
     */
    private String isTeacher, cachePath;

    /**
     * Treats deviceInfo equal to stateCode as logged out, the same test onClick uses to redirect
     * to LoginActivity. In that case it shows the login prompt and the guest rows. Otherwise it
     * requests the profile and shows the user block.
     */
    private void updateLoginState() {
        if (stateCode.equals(deviceInfo)) {
            if (userLayout != null) {
                userLayout.setVisibility(View.GONE);
                requestLoginText.setVisibility(View.VISIBLE);
            }
            rankLayout.setVisibility(View.VISIBLE);
            myStudentLayout.setVisibility(View.GONE);
            studyAnalyseLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.VISIBLE);
        } else {
            // The load only starts here; names, school and avatar from the server arrive later
            // through showProfile.
            presenter.loadUserInfo(deviceInfo, localIp, cachePath);
            userLayout.setVisibility(View.VISIBLE);
            requestLoginText.setVisibility(View.GONE);
            // This is the file loadHeadImage writes after each successful avatar load, so a
            // returning user sees the cached face at once. A missing or undecodable file leaves
            // the layout's default image in place.
            File file = new File(AppUtils.getHeaderImagePath(deviceInfo));
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) headImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 获取到数据源-刷新UI
     */
    private void renderUserInfo() {
        // Reads userInfo without a null check, so it must only run after showProfile has set it.
        String studentNameStr = userInfo.getRealName();
        String schoolStr = userInfo.getSchoolName();
        String headImageUrl = userInfo.getHeadPic();
        isTeacher = userInfo.getIsTeacher();
        int genderStr = userInfo.getGender();
        String classCode = userInfo.getClassCode();

        // A null or empty avatar path makes loadHeadImage do nothing, so the current image stays.
        loadHeadImage(headImageUrl);
        updateRoleViews(isTeacher);

        // An empty name or school clears the field instead of keeping text from an earlier
        // profile.
        if (nameText != null) {
            if (!TextUtils.isEmpty(studentNameStr)) {
                nameText.setText(studentNameStr);
            } else {
                nameText.setText("");
            }
        }
        if (schoolText != null) {
            if (!TextUtils.isEmpty(schoolStr)) {
                schoolText.setText(schoolStr);
            } else {
                schoolText.setText("");
            }
        }
        //随机激励语句
        String[] stringArr = AppUtils.getStringArray(R.array.sample_incentive);
        Random random = new Random();
        // nextInt(length) gives 0 to length-1; with a four-entry array it picks index 0, 1, 2 or
        // 3. An empty array would make nextInt throw, so the resource must hold at least one
        // entry.
        int index = random.nextInt(stringArr.length);
        String sampleIncentive = stringArr[index];
        quoteText.setText(sampleIncentive);
    }

    /**
     * Makes the toolbar transparent and lets ImmersionBar place it under the status bar with dark
     * icons. The navigation bar colour is applied only on API 26 and above. It then shows only the
     * right-hand action, with no back button, divider or title.
     */
    private void initToolbar() {
        int draw = AppUtils.getColor(R.color.translate);
        toolbar.setBackgroundColor(draw);
        /**
         * 这是沉浸模式
         */
        immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(toolbar).statusBarDarkFont(true).flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
        toolbar.setVisibility(View.VISIBLE);
        toolbarRightLayout.setVisibility(View.VISIBLE);
        toolbarBackLayout.setVisibility(View.GONE);
        toolbarLine.setVisibility(View.GONE);
        toolbarTitle.setText("");
    }

    /**
     * The comparison is written as "1".equals(isTeacher), so a null flag does not throw and falls
     * to the non-teacher branch. The teacher branch hides ranking, coupons, invite, orders and the
     * class line and shows share and study analysis; the other branch does the reverse.
     */
    private void updateRoleViews(String isTeacher) {
        String classShow = userInfo.getClassStr();
        String classStr = userInfo.getGrade();
        if (rankLayout != null) {
            if ("1".equals(isTeacher)) {
                rankLayout.setVisibility(View.GONE);
                myStudentLayout.setVisibility(View.GONE);
                couponLayout.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);
                shareAppLayout.setVisibility(View.VISIBLE);
                studyAnalyseLayout.setVisibility(View.VISIBLE);
                orderLayout.setVisibility(View.GONE);
                classText.setVisibility(View.GONE);
                classCodeListText.setText("班级码");

                // Changing topMargin on the existing params has no effect until requestLayout
                // runs. The larger y15 margin fills the gap left by the hidden class line, and y5
                // is used when the class line shows.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) nameText.getLayoutParams();
                layoutParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y15);
                nameText.requestLayout();
            } else {
                rankLayout.setVisibility(View.VISIBLE);
                myStudentLayout.setVisibility(View.GONE);
                studyAnalyseLayout.setVisibility(View.GONE);
                orderLayout.setVisibility(View.VISIBLE);
                inviteLayout.setVisibility(View.VISIBLE);
                shareAppLayout.setVisibility(View.GONE);
                couponLayout.setVisibility(View.VISIBLE);
                classText.setVisibility(View.VISIBLE);
                classCodeListText.setText("我的班级");

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) nameText.getLayoutParams();
                layoutParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
                nameText.requestLayout();
                // An empty class string keeps whatever text classText already had rather than
                // clearing it.
                if (classText != null) {
                    if (!TextUtils.isEmpty(classShow)) {
                        classText.setText(classShow);
                    }
                }
            }
        }
    }

    //分享APP
    private void shareApp() {
        // Offers four share targets. onResult and onCancel show a toast. The result callbacks only
        // arrive because onActivityResult forwards results to UMShareAPI.
        SHARE_MEDIA[] shareType = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        ShareAction action = new ShareAction(activity).setDisplayList(shareType)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        share_media.toString();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        showMessage(null, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        share_media.toString();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        showMessage(null, "取消分享");
                    }
                });
        // The thumbnail comes from a drawable resource turned into a bitmap, and the SCALE
        // compress style shrinks it by scaling rather than by quality.
        UMImage umImage = new UMImage(activity, BitmapUtils.drawableToBitmap(AppUtils.getDrawable(R.drawable.shape_layer_app_share)));
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        UMWeb web = new UMWeb("http://a.app.qq.com/o/simple.jsp?pkgname=com.gardavio.eng100.listening");
        web.setTitle("听力百分百");//标题
        web.setDescription("为你的英语听力打call！");//描述
        web.setThumb(umImage);  //缩略图
        action.withMedia(web);
        ShareBoardConfig config = new ShareBoardConfig();
        // Centers the share board on screen instead of placing it at the bottom.
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        action.open(config);
    }

    private void loadHeadImage(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            String url;
            if (imagePath.contains(AppDirectories.APP_ROOT_DIR)) {
                url = "file://" + imagePath;
            } else {
                url = ApiUrls.withBaseUrl(imagePath);
            }
            // The stored signature is part of Glide's cache key, so writing a new value to the
            // preference makes the next load skip the cached avatar.
            String signature = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.USER_HEADER_SIGNATURE);
            GlideApi.withContext(AppUtils.getAppContext())
                    .asDrawable()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .signature(new ObjectKey(signature))
                    .override(AppUtils.getDimensionPixelSize(R.dimen.x68), AppUtils.getDimensionPixelSize(R.dimen.x68))
                    .load(url)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The target can fire after the view is gone; the null check skips
                            // both the display and the file save in that case.
                            if (headImage != null) {
                                headImage.setImageDrawable(resource);
                                AppUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The old file is deleted before the new bitmap is
                                        // written, so updateLoginState never reads a stale avatar.
                                        // The write is posted to the main handler rather than run
                                        // inside the Glide callback.
                                        String headerImagePath = AppUtils.getHeaderImagePath(deviceInfo);
                                        FileUtils.deleteFile(headerImagePath);
                                        BitmapUtils.saveBitmap(BitmapUtils.drawableToBitmap(resource), headerImagePath);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    @Override
    public void onViewInflated(View view) {
        toolbarBackLayout = view.findViewById(R.id.cons_toolbar_Back);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        scrollView = view.findViewById(R.id.nestedScrollView);
        topImage = (AppCompatImageView) view.findViewById(R.id.image_mine_top);
        userLayout = view.findViewById(R.id.consUserLayout);
        headImage = view.findViewById(R.id.image_stu_header);
        nameText = view.findViewById(R.id.tv_stu_name);
        schoolText = view.findViewById(R.id.tv_stu_school);
        classText = view.findViewById(R.id.tv_stu_class);
        quoteText = view.findViewById(R.id.tv_stu_quotation);
        requestLoginText = view.findViewById(R.id.tvRequestLogin);
        myStudentLayout = view.findViewById(R.id.consMyStudent);
        studyAnalyseLayout = view.findViewById(R.id.consStudyAnalyse);
        classCodeLayout = view.findViewById(R.id.consClassCode);
        classCodeListText = view.findViewById(R.id.tv_classCode_list);
        shareAppText = view.findViewById(R.id.tv_shareApp);
        orderLayout = view.findViewById(R.id.consOrder);
        couponLayout = view.findViewById(R.id.cons_coupon);
        couponDot = view.findViewById(R.id.image_coupon);
        rankLayout = view.findViewById(R.id.cons_ranking_list);
        inviteLayout = view.findViewById(R.id.cons_inviteFriends);
        suggestionLayout = view.findViewById(R.id.cons_suggestion);
        aboutLayout = view.findViewById(R.id.cons_about);
        settingsLayout = view.findViewById(R.id.cons_settings);
        toolbarLine = view.findViewById(R.id.view_toolbar_line);
        toolbar = view.findViewById(R.id.toolbar);
        toolbarRightLayout = view.findViewById(R.id.cons_toolbar_Right);
        toolbarTitle = view.findViewById(R.id.toolbarTitle);
        dragBubble = view.findViewById(R.id.drag_toolbar_view);
        shareAppLayout = view.findViewById(R.id.cons_shareApp);
        publishLayout = view.findViewById(R.id.cons_WXPublish);
        downloadRecordLayout = view.findViewById(R.id.consDownloadRecord);
        evaluationLayout = view.findViewById(R.id.cons_evaluationApp);

        suggestionLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        toolbarRightLayout.setOnClickListener(this);
        requestLoginText.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        myStudentLayout.setOnClickListener(this);
        classCodeLayout.setOnClickListener(this);
        studyAnalyseLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        downloadRecordLayout.setOnClickListener(this);
        evaluationLayout.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        // Keeps the refresh layout only as a container: refresh, load-more, overscroll and nested
        // scrolling are all turned off.
        initToolbar();
        refreshLayout.setEnableKeepIView(true);
        refreshLayout.setAutoLoadMore(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setNestedScrollingEnabled(false);

        // The settings, about and drag-bubble views stay hidden even though settings and about
        // keep their click handlers.
        settingsLayout.setVisibility(View.GONE);
        dragBubble.setVisibility(View.GONE);
        aboutLayout.setVisibility(View.GONE);

        cachePath = AppUtils.getPushToken();
        // Defaults to true, so the red dot shows until the coupon row is tapped once, which stores
        // false.
        boolean isCoupon = SharedPrefsUtils.getBooleanPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.MY_COUPON_NEW_FUNCTION, true);
        if (isCoupon) {
            couponDot.setShowDot(true);
            couponDot.setDotColor(AppUtils.getColor(R.color.line_border_red_color));
            couponDot.setDotRadius(AppUtils.getDimensionPixelSize(R.dimen.x4));
        }
    }

    @Override
    public void initPresenters() {
        presenter = new UserInfoPresenter(activity);
        // Tags the presenter with this class's name, and attachPresenter links it to this fragment
        // as its ProfileView.
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void loadDataInBackground() {
    }

    @Override
    public void initData(Bundle savedState) {

    }

    @Override
    public void onDataLoaded() {
        updateLoginState();
    }

    @Override
    public void showProfileName(String name) {
        showMessage(null, name);
    }

    @Override
    public void showProfileUpdated(String id, String companyName, String name) {

    }

    /**
     * Stores the profile first, then posts renderUserInfo so all view updates run on the main
     * looper whatever thread called this method.
     */
    @Override
    public void showProfile(UserInfo profile) {
        this.userInfo = profile;
        AppUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                renderUserInfo();
            }
        });
    }

    @Override
    public void showProfileError(String message) {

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

    public void showEmptyView() {

    }

    /**
     * Every result is forwarded to UMShareAPI without filtering by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**下面这段代码特别重要，必须要有，才会回调结果信息*/
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        /**
         * 需要登陆
         */
        switch (v.getId()) {
            // Rows listed here need a session. If deviceInfo equals stateCode, the tap opens
            // LoginActivity with the host activity's simple name as toPageName and returns before
            // the second switch. Rows not listed here act without a login.
            case R.id.consUserLayout:
            case R.id.consMyStudent:
            case R.id.consStudyAnalyse:
            case R.id.consClassCode:
            case R.id.cons_ranking_list:
            case R.id.cons_inviteFriends:
            case R.id.consDownloadRecord:
            case R.id.cons_coupon:
            case R.id.tvRequestLogin:
            case R.id.consOrder:
            case R.id.cons_toolbar_Right:
                if (deviceInfo.equals(stateCode)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("toPageName", activity.getClass().getSimpleName());
                    startActivity(intent);
                    return;
                }
                break;
        }

        switch (v.getId()) {
            case R.id.cons_shareApp:
                shareApp();
                break;
            case R.id.cons_WXPublish:
                activity.startPage(PublicCommunityActivity.class,true);
                break;
            case R.id.cons_about:
                activity.startPage(AboutActivity.class,true);
                break;
            case R.id.cons_settings:
                Intent intent = new Intent(activity, SettingsActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.cons_coupon:
                // Tapping the coupon row stores false for the new-feature flag and hides the dot,
                // so it stays hidden on later launches.
                activity.startPage(MyCouponActivity.class,true);
                /** 优惠卷是否有新功能*/
                SharedPrefsUtils.putBooleanPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.MY_COUPON_NEW_FUNCTION, false);
                couponDot.hideDot();
                break;
            case R.id.consOrder:
                activity.startPage(MyBookActivity.class,true);
                break;
            /**请求登录*/
            case R.id.tvRequestLogin:
                // Only reached when the session check above passes; a logged-out tap has already
                // gone to LoginActivity with the toPageName extra.
                activity.startPage(LoginActivity.class,true);
                break;
            /**消息通知*/
            case R.id.cons_toolbar_Right:
                activity.startPage(NewsActivity.class,true);
                break;
            case R.id.cons_evaluationApp:
                AppUtils.openMarket(activity);
                break;
            case R.id.cons_ranking_list:                 //排行榜
                activity.startPage(RankListActivity.class,true);
                break;
            case R.id.consStudyAnalyse:                   //学习分析
                activity.startPage(StudyAnalyseOtherActivity.class,true);
                break;
            case R.id.cons_inviteFriends: //邀请好友
                 Intent intentInvite = new Intent(activity, LoadNoToolbarWebActivity.class);
                 // The query carries deviceInfo as ucode, so for a deviceInfo of "u1" the page is
                 // withBaseUrl("/Invite/Index?ucode=u1").
                 intentInvite.putExtra("url", ApiUrls.withBaseUrl("/Invite/Index?ucode=" + deviceInfo));
                 intentInvite.putExtra("title", "邀请好友");
                 intentInvite.putExtra("from", 1);
                 startActivity(intentInvite);
                break;
            case R.id.cons_suggestion:    //意见反馈
                activity.startPage(SuggestActivity.class,true);
                break;
            case R.id.consUserLayout://个人信息
                activity.startPage(MineInfoEditActivity.class,true);
                break;
            case R.id.consDownloadRecord://下载记录
                Intent intentDownloadRecord = new Intent(activity, DownloadRecordActivity.class);
                intentDownloadRecord.putExtra("ModelType", 1);
                startActivity(intentDownloadRecord);
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.consClassCode: //班级码
                // Does nothing until the profile has loaded. A teacher gets a dialog keyed by
                // deviceInfo; anyone else opens the edit screen with the current class code.
                if (userInfo != null) {
                    if ("1".equals(userInfo.getIsTeacher())) {
                        new ClassCodeDialog(activity).setUserId(deviceInfo).show();
                    } else {
                        String classcode = userInfo.getClassCode();
                        Intent intentClassCodeEdit = new Intent(activity, ClassCodeEditActivity.class);
                        intentClassCodeEdit.putExtra("ClassCode", classcode);
                        startActivity(intentClassCodeEdit);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAllEdit(EventBusDateSource source) {
        int modelType = source.getType();
        // Only type 5 events carry edited profile fields: class code, school, grade and class. An
        // empty field leaves the current value unchanged. One that comes before showProfile has
        // set userInfo is passed over.
        if (modelType == 5 && userInfo != null) {
            String source1 = source.getSourceStr();
            String source2 = source.getParam();
            String grade = source.getParam1();
            String aClass = source.getParam2();
            if (!TextUtils.isEmpty(source1)) {
                userInfo.setClassCode(source1);
            }
            if (!TextUtils.isEmpty(source2)){
                schoolText.setText(source2);
                userInfo.setSchoolName(source2);
            }
            // The grade only updates the model because no view shows it here; school and class
            // update both the model and their text views.
            if (!TextUtils.isEmpty(grade)) {
                userInfo.setGrade(grade);
            }
            if (!TextUtils.isEmpty(aClass)) {
                classText.setText(aClass);
                userInfo.setClassStr(aClass);
            }
        }
    }

    @Override
    public void onEventAllMain(EventBusType type) {
        super.onEventAllMain(type);
        // Removes the sticky event so that later subscribers do not receive it again. It then
        // re-runs the login check, which reloads the profile or switches to the logged-out layout.
        if (type == EventBusType.LGOIN || type == EventBusType.MAIN_USER) {
            EventBus.getDefault().removeStickyEvent(type);
            updateLoginState();
        }
    }

    /**
     * 当隐藏或者显示视图时调用的方法
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

}
