/*
 * Shows a class's invite code and a coloured join line, and lets the teacher share an invite link.
 * initContent reads the class fields and a URL-decoded JSON share string from the intent, fills
 * the texts, and sizes the first page from the screen size cached in onContentChanged.
 * onUserInfoReady fills in the teacher's name from the local answer-record store. Both share areas
 * call share, which builds a web card from the JSON and opens the UMeng share board.
 * onActivityResult passes results back to UMShareAPI.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.eng100.teacher.hw.R;

import app.answer.db.AnswerRecordDao;
import com.gyf.immersionbar.ImmersionBar;
import app.config.ApiUrls;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.ScreenUtils;
import app.util.TextFormatUtil;

import java.util.Map;

/**
 * 邀请学生：展示班级邀请码并分享
 */
public class InviteStudentActivity extends BaseActivity {

    private TextView teacherNameText;  //老师姓名
    private TextView classStrText;  //班级字符串
    private TextView classCodeText;  //班级邀请码
    //分享布局
    private LinearLayout shareLayout;
    private LinearLayout bottomShareLayout;

    private ConstraintLayout toolbarLayout;
    private ConstraintLayout backLayout;
    private ImageView toolbarBackImage;
    private TextView toolbarTitleText;
    private View toolbarLine;

    //第一页
    private RelativeLayout firstPageLayout;
    private ImageView partImageOne;
    private ImageView partImageTwo;

    /**
     * Filled in onContentChanged. initContent reads them to size the first page, so they must be
     * set before it runs.
     */
    private int screenHeight;
    private int screenWidth;

    private String classCode; //邀请码
    private String classStr; //班级
    private String gradeStr; //年级
    private String schoolName;  //学校
    /**
     * URL-decoded JSON text whose PageUrl, ShareTitle, ShareContent and ShareImage keys feed
     * share().
     */
    private String shareInfo;  //分享信息

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_student;
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // toolbarLayout is assigned in initViews, so this call depends on initViews having run
        // first.
        statusBarConfig.titleBar(toolbarLayout).transparentStatusBar().init();
    }

    @Override
    public void initViews() {
        shareLayout = findViewById(R.id.llShare);
        bottomShareLayout = findViewById(R.id.llBottomShare);

        teacherNameText = findViewById(R.id.tvTeacherName);
        classStrText = findViewById(R.id.tvClassStr);
        classCodeText = findViewById(R.id.tvClassCode);

        firstPageLayout = findViewById(R.id.rlFirstPage);
        partImageOne = findViewById(R.id.imagePart1);
        partImageTwo = findViewById(R.id.imagePart2);

        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarBackImage = findViewById(R.id.toolbarImageBack);
        toolbarTitleText = findViewById(R.id.toolbarTitle);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);

        shareLayout.setOnClickListener(this);
        bottomShareLayout.setOnClickListener(this);

        // The toolbar, its divider line and its title are blanked, and the back icon is made
        // white, so the page background shows through behind a transparent status bar.
        toolbarLine.setBackgroundColor(AppUtils.getColor(R.color.translate));
        toolbarTitleText.setText("");
        toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
        toolbarBackImage.setImageResource(R.drawable.vector_drawable_white_back);


        backLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            classCode = intent.getStringExtra("ClassCode");
            classStr = intent.getStringExtra("ClassStr");
            gradeStr = intent.getStringExtra("GradeStr");
            schoolName = intent.getStringExtra("SchoolName");

            shareInfo = intent.getStringExtra("ShareInfo");
            shareInfo = TextFormatUtil.urlDecode(shareInfo);
        }

        //班级信息
        classCodeText.setText("【" + classCode + "】");

        //加入班级
        String joinClassStr = "【" + gradeStr + classStr + "】";
        String allStr = "我在听力百分百教师端创建了" + joinClassStr;
        SpannableString classStrSpan = new SpannableString(allStr);

        ForegroundColorSpan whiteColor = new ForegroundColorSpan(AppUtils.getColor(R.color.white));
        ForegroundColorSpan yellowColor = new ForegroundColorSpan(AppUtils.getColor(R.color.text_yellow_color_ffff01));
        //设置前景色
        classStrSpan.setSpan(whiteColor, 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        classStrSpan.setSpan(yellowColor, 13, classStrSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        classStrText.setText(classStrSpan);


        // The first page is made as tall as the screen plus the status bar and action bar heights,
        // and the share button is placed two thirds of the way down. Example: 1920 + 60 + 112
        // gives 2092 px, and 2092 * 2 / 3 gives a top margin of 1394 through integer division.
        if (firstPageLayout != null) {
            //设置第一页的高度
            LinearLayout.LayoutParams firstParams = (LinearLayout.LayoutParams) firstPageLayout.getLayoutParams();
            firstParams.width = screenWidth;
            int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
            int actionHeight = ImmersionBar.getActionBarHeight(this);
            int screenBar = screenHeight + statusBarHeight + actionHeight;
            firstParams.height = screenBar;
            firstPageLayout.requestLayout();

            //设置分享按钮
            RelativeLayout.LayoutParams shareLayoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
            shareLayoutParams.topMargin = screenBar * 2 / 3;
            shareLayout.requestLayout();

            // Both part images get the same fixed size from dimension resources.
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) partImageOne.getLayoutParams();
            params1.width = AppUtils.getDimensionPixelSize(R.dimen.x290);
            params1.height = AppUtils.getDimensionPixelSize(R.dimen.x316);
            partImageOne.requestLayout();

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) partImageTwo.getLayoutParams();
            params2.width = AppUtils.getDimensionPixelSize(R.dimen.x290);
            params2.height = AppUtils.getDimensionPixelSize(R.dimen.x316);
            partImageTwo.requestLayout();
        }
    }

    @Override
    public void onUserInfoReady() {
        //老师信息
        String teacherName = new AnswerRecordDao(activity).getUserInfoByCode(userId).getRealName();
        teacherNameText.setText(teacherName);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llShare) {
            share();
        } else if (id == R.id.llBottomShare) {
            share();
        }
    }

    /**
     * Builds a share action limited to four targets, attaches a web card built from shareInfo, and
     * opens the board centred on screen. The user then picks the target on the board.
     */
    private void share() {
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE};

        ShareAction shareAction = new ShareAction(activity).setDisplayList(displaylist)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        // Hides the loading indicator once sharing starts; the toString result is
                        // discarded.
                        share_media.toString();
                        hideLoading2();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        showMessage(null, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Log.e("InviteStudentActivity", "share error: " + share_media, throwable);
                        showMessage(null, "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        showMessage(null, "取消分享");
                    }
                });

        // Keys are read by their exact names, and a missing key leaves that field null.
        Map<String, String> map = JsonUtils.parseStringMap(shareInfo);
        String pageUrl = map.get("PageUrl");
        String classCode = map.get("ClassCode");
        String title = map.get("ShareTitle");
        String desc = map.get("ShareContent");
        String imageUrl = map.get("ShareImage");

        // A non-empty page path is turned into a full link by withBaseUrl; an empty or missing one
        // is passed on unchanged.
        String text = pageUrl; //分享的链接
        if (pageUrl != null && !TextUtils.isEmpty(pageUrl)) {
            text = ApiUrls.withBaseUrl(pageUrl);
        }

        UMImage image = new UMImage(activity, imageUrl);
        UMWeb web = new UMWeb(text, title, desc, image);
        shareAction.withMedia(web);

        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        shareAction.open(config);
    }

    @Override
    public void onContentChanged() {
        // Android calls this when the content view changes, and the screen size is cached here for
        // initContent.
        super.onContentChanged();
        screenHeight = ScreenUtils.getScreenHeight(activity);
        screenWidth = ScreenUtils.getScreenWidth(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the UMeng SDK so that a share completed in another app can report
        // back to the listener in share().
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }
}
