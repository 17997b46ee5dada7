/*
 * Draws one page of a level map as a full-screen view and turns taps on its level markers into
 * listener calls. onMeasure sizes the view to the screen, derives the bitmap scales and path
 * offsets from that size, and places five gate points for the current page slot. onDraw then
 * paints the slot's colour and scenery, joins the gates into a curve, spaces the stage markers
 * evenly along it with PathMeasure and stores their centres in stagePositions. onTouchEvent reads
 * those centres, so markers can be hit only after a draw. setCurrentPager chooses the page:
 * pageIndex numbers the levels, while pageSlot picks the scenery, colour and gate layout.
 */
package com.gardavio.eng100.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.gardavio.eng100.game.bean.StageInfo;

import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.NotchUtils;
import app.util.ScreenUtils;
import common.ui.bar.SystemBars;

import java.util.List;

/**
 * onMeasure must run before the first onDraw, because gatePositions stays null until
 * buildGatePositions has run once.
 */
public class GameGalleyView extends View {

    /**
     * Round-capped white stroke for the route; onDraw also passes it as the layer paint to
     * saveLayer, and its opaque alpha lets the layer composite back at full strength.
     */
    private Paint pathPaint;
    /**
     * Reconfigured many times per marker in onDraw (colour, style, width, transfer mode), so each
     * drawing step sets what it needs just before use.
     */
    private Paint circlePaint;
    /**
     * Fills the outer disc of each marker; its shadow layer has zero offset, so the grey blur of
     * radius x3 surrounds the disc evenly.
     */
    private Paint shadowPaint;
    /**
     * Centred, fake-bold label paint; the scene and badge drawBitmap calls also pass it as their
     * paint.
     */
    private TextPaint textPaint;
    /**
     * Pixel size fixed in onMeasure; every gate and scenery coordinate is a fraction of these two
     * values.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * One row per page slot, five points each: start, control, end, control, end of two quadratic
     * curves.
     */
    private PointF[][] gatePositions = null;
    /**
     * Outer radius bounds the shadow disc and the tap square; the inner radius bounds the coloured
     * face and the label offset.
     */
    private int outerRadius = AppUtils.getDimensionPixelSize(R.dimen.x26);
    private int innerRadius = AppUtils.getDimensionPixelSize(R.dimen.x23);

    /**
     * Degrees clockwise from three o'clock, so -150 to -30 covers the upper third of a circle.
     */
    private float arcStartAngle = -150;
    private float arcSweepAngle = 120;

    /**
     * Path length left empty before the first marker; onMeasure sets it to viewHeight / 5.
     */
    private float startOffset = 0.0f;

    /**
     * Page number used for level labels and listener calls; pageSlot, not this, selects the
     * artwork.
     */
    private int pageIndex = 0;
    /**
     * Default of four matches the four scenes, colours and gate rows.
     */
    private int pageCount = 4;
    private int stageCount = 4;

    @ColorInt
    private int strokeColor = Color.parseColor("#b98d51");
    @ColorInt
    private int whiteColor = Color.parseColor("#ffffff");
    @ColorInt
    private int fillColor = Color.parseColor("#feec80");
    @ColorInt
    private int arcColor = Color.parseColor("#fdd474");
    @ColorInt
    private int textColor = Color.parseColor("#b98d51");
    @ColorInt
    private int backgroundColor = AppUtils.getColor(R.color.app_main_light_color);

    /**
     * Page background colours indexed by pageSlot.
     */
    private int[] pathColors = null;

    /**
     * Stage states for the current page only, read by in-page position i rather than by level
     * number.
     */
    private List<StageInfo> stageInfoList;

    /**
     * Shared by both bitmap loaders, which reset it before each use.
     */
    private Matrix matrix;

    /**
     * Reference screen size; the actual size divided by these gives bitmapScale and starScale.
     */
    private float designWidth = 1080f;
    private float designHeight = 2422f;

    /**
     * viewHeight / designHeight, applied to every scenery bitmap.
     */
    private float bitmapScale = 1f;

    /**
     * viewWidth / designWidth, applied to star and flag badges.
     */
    private float starScale = 1f;

    public GameGalleyView(Context context) {
        super(context);
        initPaints();
    }

    public GameGalleyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public GameGalleyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Marker centres written by onDraw and read by onTouchEvent; an entry stays null when its
     * stage was not drawn.
     */
    private PointF[] stagePositions = null;

    /**
     * Distance along the path between neighbouring markers, recomputed on each draw.
     */
    private float stepSpacing;

    /**
     * Path length left empty after the last spaced marker; onMeasure sets it to viewHeight / 6.
     */
    private float endOffset = 0f;

    private PointF[][] gridPoints = new PointF[4][4];

    /**
     * pageIndex % pageCount; must stay in 0..3 because pathColors and gatePositions have four
     * rows.
     */
    private int pageSlot = 0;


    /**
     * Places the gates as fractions of the view size; at 1080 × 2400, slot 0 gives (540, 2400),
     * (180, 1800), (540, 1200), (900, 600), (648, 0). Slots 1 to 3 share one layout that starts at
     * (648, 2400), the same x at which every layout ends on the top edge.
     */
    private void buildGatePositions() {
        // Only the row for the current pageSlot is filled; the others hold nulls, so onDraw builds
        // again when it finds the current row empty. onDraw reads only gatePositions[pageSlot].
        gatePositions = new PointF[4][5];
        if (pageSlot == 0) {
            PointF[] gates = new PointF[5];
            gates[0] = new PointF(viewWidth / 2.0f, viewHeight);
            gates[1] = new PointF(viewWidth / 6.0f, viewHeight * 3.0f / 4);
            gates[2] = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);
            gates[3] = new PointF(viewWidth * 5.0f / 6, viewHeight / 4.0f);
            gates[4] = new PointF(viewWidth * 3.0f / 5, 0);
            gatePositions[0] = gates;
        } else if (pageSlot == 1) {
            PointF[] gates = new PointF[5];
            gates[0] = new PointF(viewWidth * 3.0f / 5, viewHeight);
            gates[1] = new PointF(viewWidth / 6.0f, viewHeight * 3.0f / 4);
            gates[2] = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);
            gates[3] = new PointF(viewWidth * 5.0f / 6, viewHeight / 4.0f);
            gates[4] = new PointF(viewWidth * 3.0f / 5, 0.0f);
            gatePositions[1] = gates;
        } else if (pageSlot == 2) {
            PointF[] gates = new PointF[5];
            gates[0] = new PointF(viewWidth * 3.0f / 5, viewHeight);
            gates[1] = new PointF(viewWidth / 6.0f, viewHeight * 3.0f / 4);
            gates[2] = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);
            gates[3] = new PointF(viewWidth * 5.0f / 6, viewHeight / 4.0f);
            gates[4] = new PointF(viewWidth * 3.0f / 5, 0.0f);
            gatePositions[2] = gates;
        } else if (pageSlot == 3) {
            PointF[] gates = new PointF[5];
            gates[0] = new PointF(viewWidth * 3.0f / 5, viewHeight);
            gates[1] = new PointF(viewWidth / 6.0f, viewHeight * 3.0f / 4);
            gates[2] = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);
            gates[3] = new PointF(viewWidth * 5.0f / 6, viewHeight / 4.0f);
            gates[4] = new PointF(viewWidth * 3.0f / 5, 0.0f);
            gatePositions[3] = gates;
        }
    }

    /**
     * Creates every Paint once, from the constructors, so onDraw only reconfigures them.
     */
    private void initPaints() {
        // A clickable view's base onTouchEvent returns true for ACTION_DOWN, so this view keeps
        // receiving the MOVE and UP events its tap detection needs.
        setClickable(true);
        //初始化Path画笔
        pathPaint = new Paint();
        pathPaint.setColor(whiteColor);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        //把画笔的形状设置为圆形
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(AppUtils.getDimensionPixelSize(R.dimen.x6));
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);

        shadowPaint = new Paint();
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);
        //把画笔的形状设置为圆形
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStrokeWidth(AppUtils.getDimensionPixelSize(R.dimen.x2));
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(whiteColor);
        shadowPaint.setShadowLayer(AppUtils.getDimensionPixelSize(R.dimen.x3), 0, 0, AppUtils.getColor(R.color.text_color_666));

        //初始化Circle画笔
        circlePaint = new Paint();
        circlePaint.setColor(whiteColor);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(AppUtils.getDimensionPixelSize(R.dimen.x5));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(AppUtils.getDimensionPixelSize(R.dimen.x18));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setStrokeWidth(AppUtils.getDimensionPixelSize(R.dimen.x5));
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);

        // Indexed by pageSlot; onDraw fills the whole canvas with the entry before anything else.
        pathColors = new int[4];
        pathColors[0] = Color.parseColor("#ffbf51");
        pathColors[1] = Color.parseColor("#41bbd0");
        pathColors[2] = Color.parseColor("#9bc847");
        pathColors[3] = Color.parseColor("#00557e");

        matrix = new Matrix();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The page colour goes down first and the scenery on top of it, so any gaps between
        // bitmaps show this colour.
        canvas.drawColor(pathColors[pageSlot]);
        // Scenery is drawn before the layer is saved, so the route and markers end up above it and
        // unaffected by SRC_ATOP.
        drawPageScene(canvas);

        //在单独的图层中以 SRC_ATOP 模式绘制路径和关卡
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // The new layer starts transparent, so SRC_ATOP draws see only the route and shadow discs
        // drawn inside it, never the scenery beneath.
        int c = canvas.saveLayer(0, 0, getWidth(), getHeight(), pathPaint, Canvas.ALL_SAVE_FLAG);

        // Indexing here needs gatePositions non-null, which onMeasure guarantees by calling
        // buildGatePositions.
        if (gatePositions[pageSlot][0] == null) {
            buildGatePositions();
        }
        PointF[] gates = gatePositions[pageSlot];
        Path path = new Path();
        // On an empty path a relative move starts from (0, 0), so this acts as an absolute move to
        // the first gate.
        path.rMoveTo(gates[0].x, gates[0].y);
        // j takes 1 and 3: curves through control gates 1 and 3 end at gates 2 and 4, and j + 1
        // stays within the five points.
        for (int j = 1; j < gates.length; j = j + 2) {
            path.quadTo(gates[j].x, gates[j].y, gates[j + 1].x, gates[j + 1].y);
        }
        canvas.drawPath(path, pathPaint);

        PathMeasure mPathMeasure = new PathMeasure(path, false);
        float pathLength = mPathMeasure.getLength();
        // Dividing by 3 puts stage 0 at startOffset and stage 3 at pathLength - endOffset; with
        // length 3000 and offsets 480 and 400, markers sit at 480, 1186.7, 1893.3 and 2600.
        stepSpacing = (pathLength - startOffset - endOffset) / 3;

        // Rebuilt on every draw; stages that are skipped below keep a null entry, which
        // onTouchEvent checks.
        stagePositions = new PointF[stageCount];

        for (int i = 0; i < stageCount; i++) {

            // Global level index; page 2 with four stages gives 8..11 for i = 0..3.
            int levelIndex = pageIndex * stageCount + i;

            // With no list every stage is drawn (locked); with a list, stages past its size are
            // skipped.
            if (stageInfoList == null || i < stageInfoList.size()) {
                PointF pointF = new PointF();
                float stepSize = startOffset + stepSpacing * i;
                float[] pointArray = new float[2];
                //获取当前位置的坐标
                mPathMeasure.getPosTan(stepSize, pointArray, null);
                pointF.x = pointArray[0];
                pointF.y = pointArray[1];
                stagePositions[i] = pointF;

                // The shadow disc is drawn first and without SRC_ATOP, so it forms the area the
                // later face drawings are clipped to.
                canvas.drawOval(new RectF(pointArray[0] - outerRadius, pointArray[1] - outerRadius, pointArray[0] + outerRadius, pointArray[1] + outerRadius), shadowPaint);

                circlePaint.setStrokeWidth(AppUtils.getDimensionPixelSize(R.dimen.x1));
                RectF ovalRectF = new RectF(pointArray[0] - innerRadius, pointArray[1] - innerRadius, pointArray[0] + innerRadius, pointArray[1] + innerRadius);
                circlePaint.setColor(fillColor);
                circlePaint.setStyle(Paint.Style.FILL);
                // Yellow face of radius innerRadius, fully visible because it lies inside the
                // larger shadow disc.
                canvas.drawOval(ovalRectF, circlePaint);

                circlePaint.setColor(whiteColor);
                // innerRadius * cos(π/3) * 2 equals innerRadius, so this circle is the face moved
                // down by one radius; with radius 23 its centre lies 23 px below the marker
                // centre.
                RectF arcRectF = new RectF(pointArray[0] - innerRadius, (float) (pointArray[1] + innerRadius * Math.cos(Math.PI / 3) * 2) - innerRadius, pointArray[0] + innerRadius, (float) (pointArray[1] + innerRadius * Math.cos(Math.PI / 3) * 2) + innerRadius);

                circlePaint.setStrokeWidth(AppUtils.getDimensionPixelSize(R.dimen.x3));
                circlePaint.clearShadowLayer();
                // Drawn white under SRC_ATOP, only the part of this lowered disc over existing
                // pixels shows, turning the lower part of the marker white.
                canvas.drawOval(arcRectF, circlePaint);

                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(AppUtils.getDimensionPixelSize(R.dimen.x2));
                circlePaint.setColor(arcColor);
                // On the lowered circle, -150° to -30° runs from (x - 0.866r, y + r/2) through (x,
                // y) to (x + 0.866r, y + r/2), exactly between its two crossings with the face, so
                // the arc traces the border between yellow and white.
                canvas.drawArc(arcRectF, arcStartAngle, arcSweepAngle, false, circlePaint);

                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(strokeColor);
                // Outlines the face with the stroke width x2 left from the arc step.
                canvas.drawOval(ovalRectF, circlePaint);

                //Text
                String text = String.valueOf(levelIndex + 1);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // Centred horizontally on the marker; the baseline sits half an inner radius above
                // centre, lowered by the font descent and half of x5.
                canvas.drawText(text, pointArray[0], pointArray[1] - innerRadius / 2f + fontMetrics.descent + (AppUtils.getDimensionPixelSize(R.dimen.x5) / 2f), textPaint);

                int status = -1;
                int level = 0;
                boolean isFinishHard = false;
                if (stageInfoList != null) {
                    // Index i is in range because the check above admits only i < size when a list
                    // is set.
                    StageInfo stageInfo = stageInfoList.get(i);
                    status = stageInfo.getStatus();
                    level = stageInfo.getLevel();
                    // Status 0 adds the flag badge on top of the stars.
                    if (status == 0) {
                        isFinishHard = true;
                    }
                }

                // Status -1, which is also the value when no list is set, shows a lock centred in
                // x with its top a quarter of its height below the marker centre.
                if (status == -1) {
                    Bitmap lock = BitmapUtils.drawableToBitmap(AppUtils.getDrawable(R.mipmap.ic_game_lock));
                    canvas.drawBitmap(lock, pointArray[0] - (lock.getWidth() / 2f), pointArray[1] + (lock.getHeight() / 4f), textPaint);
                } else {
                    //Draw star
                    Bitmap normalStar = loadScaledBitmap(R.mipmap.icon_game_five_corner_star, 0.55f * starScale);
                    Bitmap grayStar = loadScaledBitmap(R.mipmap.icon_game_five_grey_corner_star, 0.55f * starScale);
                    // With star width w, the row starts at x - 1.65w and each star advances 1.15w,
                    // so three stars span x - 1.65w to x + 1.65w, centred on the marker.
                    float leftPos = (pointArray[0] - 1.5f * normalStar.getWidth()) - normalStar.getWidth() * 0.15f;
                    float topPos = pointArray[1] + normalStar.getHeight() / 1.5f;
                    for (int j = 0; j < 3; j++) {
                        // level is the count of gold stars: level 2 draws gold, gold, grey; 0 or
                        // less gives all grey, and 3 or more gives all gold.
                        if (j < level) {
                            canvas.drawBitmap(normalStar, leftPos + (j * normalStar.getWidth()) + (normalStar.getWidth() * j * 0.15f), topPos, textPaint);
                        } else {
                            canvas.drawBitmap(grayStar, leftPos + (j * normalStar.getWidth()) + (normalStar.getWidth() * j * 0.15f), topPos, textPaint);
                        }
                    }

                    //Draw flag
                    if (isFinishHard) {
                        Bitmap flagStar = loadScaledBitmap(R.mipmap.ic_game_first_flag, 0.65f * starScale);
                        // The flag sits just above the shadow disc, its bottom x3 pixels above the
                        // top of outerRadius, shifted left by a seventh of its width.
                        canvas.drawBitmap(flagStar, pointArray[0] - (flagStar.getWidth() / 7f), pointArray[1] - outerRadius - flagStar.getHeight() - AppUtils.getDimensionPixelSize(R.dimen.x3), textPaint);
                    }
                }
            }
        }

        //还原图层
        circlePaint.setXfermode(null);
        canvas.restoreToCount(c);
        setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure is replaced below, so the view always takes the screen size whatever
        // the layout specs ask for.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getContext() must be an Activity; these casts throw ClassCastException otherwise.
        int statusBarHeight = SystemBars.hasStatusBar((Activity) getContext())? SystemBars.getStatusBarHeight((Activity) getContext()) : 0;
        int navHeight = 0;
        // The navigation bar height is added only on devices NotchUtils reports as having a notch.
        if (NotchUtils.hasOppoNotch(getContext()) || NotchUtils.hasFtNotch(getContext()) || NotchUtils.hasHuaweiNotch(getContext())){
            navHeight = SystemBars.getNavigationBarHeight((Activity) getContext());
        }
        // A 2340 px screen with an 80 px status bar and no notch gives viewHeight 2420.
        viewHeight = ScreenUtils.getScreenHeight(getContext()) + statusBarHeight + navHeight;
        viewWidth = ScreenUtils.getScreenWidth(getContext());
        setMeasuredDimension(viewWidth, viewHeight);
        // On a 1080 × 2422 view both scales are exactly 1; a 1440-wide view gives starScale about
        // 1.33.
        bitmapScale = viewHeight / designHeight;
        starScale = viewWidth / designWidth;
        // At viewHeight 2400 the route leaves 480 px before the first marker and 400 px after the
        // last.
        startOffset = viewHeight / 5.0f;
        endOffset = viewHeight / 6f;
        // Rebuilt after the size is known, since gate coordinates are fractions of it.
        buildGatePositions();
    }

    /**
     * Converts the drawable with BitmapUtils and resamples it by bitmapScale, with filtering as
     * the final argument requests.
     */
    private Bitmap loadBitmap(@DrawableRes int id) {
        matrix.reset();
        matrix.postScale(bitmapScale, bitmapScale);
        Bitmap b = BitmapUtils.drawableToBitmap(AppUtils.getDrawable(id));
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }

    /**
     * Same as loadBitmap, but the caller supplies the scale; stars use 0.55 × starScale, flags
     * 0.65 × starScale.
     */
    private Bitmap loadScaledBitmap(@DrawableRes int id, float scale) {
        matrix.reset();
        matrix.postScale(scale, scale);
        Bitmap b = BitmapUtils.drawableToBitmap(AppUtils.getDrawable(id));
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }

    /**
     * Each scene draws its background set first and its foreground props over it; a slot outside
     * 0..3 draws no scenery.
     */
    private void drawPageScene(Canvas canvas) {
        if (pageSlot == 0) {
            drawFirstBackground(canvas);
            drawFirstForeground(canvas);
        } else if (pageSlot == 1) {
            drawSecondBackground(canvas);
            drawSecondForeground(canvas);
        } else if (pageSlot == 2) {
            drawThirdBackground(canvas);
            drawThirdForeground(canvas);
        } else if (pageSlot == 3) {
            drawFourthBackground(canvas);
            drawFourthForeground(canvas);
        }
    }

    /**
     * Bitmaps are drawn back to front; negative x values leave part of a bitmap off the left edge,
     * for example 0 - w / 2 hides half of it.
     */
    private void drawFirstBackground(Canvas canvas) {
        //绘制背景
        Bitmap bgCloud1bmp = loadBitmap(R.mipmap.bg_game_01);
        Bitmap bgCloudbmp = loadBitmap(R.mipmap.bg_game_02);
        Bitmap bgTreebmp = loadBitmap(R.mipmap.bg_game_04);
        Bitmap bgMountoutbmp = loadBitmap(R.mipmap.bg_game_05);
        Bitmap bgGrassbmp = loadBitmap(R.mipmap.bg_game_06);
        Bitmap bgCloud2bmp = loadBitmap(R.mipmap.bg_game_07);
        Bitmap bgMountinbmp = loadBitmap(R.mipmap.bg_game_03);

        canvas.drawBitmap(bgCloud1bmp, 0 - bgCloud1bmp.getWidth() * 1.35f / 3, viewHeight - bgCloud1bmp.getHeight() * 1.68f, textPaint);
        canvas.drawBitmap(bgCloudbmp, 0 - bgCloudbmp.getWidth() / 2f, viewHeight - bgCloudbmp.getHeight() * 1.1f, textPaint);
        canvas.drawBitmap(bgTreebmp, viewWidth - bgTreebmp.getWidth() / 2f, viewHeight - bgTreebmp.getHeight() * 1.1f, textPaint);
        canvas.drawBitmap(bgMountoutbmp, 0 - bgMountoutbmp.getWidth() / 2f, viewHeight / 1.9f, textPaint);
        canvas.drawBitmap(bgGrassbmp, 0, viewHeight / 2.5f, textPaint);
        canvas.drawBitmap(bgCloud2bmp, 0 - bgCloud2bmp.getWidth() / 4f, AppUtils.getDimensionPixelSize(R.dimen.y10), textPaint);
        canvas.drawBitmap(bgTreebmp, viewWidth - bgTreebmp.getWidth() / 2.2f, viewHeight / 12f, textPaint);
        canvas.drawBitmap(bgCloudbmp, 0 - bgCloudbmp.getWidth() / 2f, viewHeight / 4.5f, textPaint);
        canvas.drawBitmap(bgTreebmp, viewWidth - bgTreebmp.getWidth() / 1.5f, viewHeight / 2f, textPaint);
        canvas.drawBitmap(bgMountinbmp, viewWidth - bgMountinbmp.getWidth() / 2.5f, viewHeight / 3.5f, textPaint);
    }

    /**
     * Props are placed from the bitmap's own size; the pencil's bottom edge meets the view's
     * bottom edge.
     */
    private void drawFirstForeground(Canvas canvas) {
        //添加铅笔
        Bitmap pencilbmp = loadBitmap(R.mipmap.ic_game_first_pencil);
        canvas.drawBitmap(pencilbmp, 0, viewHeight - pencilbmp.getHeight(), textPaint);

        //添加书本
        Bitmap bookbmp = loadBitmap(R.mipmap.ic_game_first_book);
        canvas.drawBitmap(bookbmp, viewWidth - bookbmp.getWidth() / 1.5f, viewHeight / 1.5f, textPaint);

        //添加自行车
        Bitmap bicyclebmp = loadBitmap(R.mipmap.ic_game_first_bike);
        canvas.drawBitmap(bicyclebmp, AppUtils.getDimensionPixelSize(R.dimen.x20), viewHeight / 2.5f, textPaint);

        //添加瓜片
        Bitmap snagbmp = loadBitmap(R.mipmap.ic_game_first_snag);
        canvas.drawBitmap(snagbmp, viewWidth - snagbmp.getWidth() - AppUtils.getDimensionPixelSize(R.dimen.y20), viewHeight / 3.0f, textPaint);

        //添加闹钟
        Bitmap clockbmp = loadBitmap(R.mipmap.ic_game_first_clock);
        canvas.drawBitmap(clockbmp, 0 - clockbmp.getWidth() / 2.5f, AppUtils.getDimensionPixelSize(R.dimen.y50), textPaint);
    }

    /**
     * The grass bitmap is reused at five positions and the pink tree at two, each scaled once per
     * call.
     */
    private void drawSecondBackground(Canvas canvas) {
        //绘制背景
        Bitmap bgPinkTreebmp = loadBitmap(R.mipmap.bg_game_second_01);
        Bitmap bgGrassbmp = loadBitmap(R.mipmap.bg_game_second_02);
        Bitmap bgTallGrassbmp = loadBitmap(R.mipmap.bg_game_second_03);
        Bitmap bgCloudbmp = loadBitmap(R.mipmap.bg_game_second_04);
        Bitmap bgTreebmp = loadBitmap(R.mipmap.bg_game_second_05);

        canvas.drawBitmap(bgPinkTreebmp, viewWidth - bgPinkTreebmp.getWidth() / 1.8f, viewHeight - bgPinkTreebmp.getHeight(), textPaint);
        canvas.drawBitmap(bgGrassbmp, viewWidth - bgGrassbmp.getWidth() / 2.5f, viewHeight / 1.5f, textPaint);
        canvas.drawBitmap(bgGrassbmp, 0 - bgGrassbmp.getWidth() / 2f, viewHeight / 1.5f, textPaint);

        canvas.drawBitmap(bgTallGrassbmp, 0 - bgGrassbmp.getWidth() / 2f, viewHeight / 2.5f, textPaint);
        canvas.drawBitmap(bgGrassbmp, viewWidth - bgGrassbmp.getWidth() / 1.8f, viewHeight / 2f, textPaint);

        canvas.drawBitmap(bgCloudbmp, viewWidth - bgCloudbmp.getWidth() / 1.2f, viewHeight / 3.5f, textPaint);
        canvas.drawBitmap(bgGrassbmp, 0 - bgGrassbmp.getWidth() / 2f, viewHeight / 5f, textPaint);
        canvas.drawBitmap(bgTreebmp, 0 - bgTreebmp.getWidth() / 5f, bgTreebmp.getHeight() / 1.5f, textPaint);
        canvas.drawBitmap(bgPinkTreebmp, viewWidth - bgPinkTreebmp.getWidth() / 2f, 0, textPaint);
    }

    /**
     * The balloon's top is placed one balloon height below the top of the view.
     */
    private void drawSecondForeground(Canvas canvas) {
        //房子
        Bitmap housebmp = loadBitmap(R.mipmap.ic_game_second_house);
        canvas.drawBitmap(housebmp, viewWidth - housebmp.getWidth() / 1.5f, viewHeight - housebmp.getHeight(), textPaint);

        //大树
        Bitmap treebmp = loadBitmap(R.mipmap.ic_game_second_tree);
        canvas.drawBitmap(treebmp, 0 - treebmp.getWidth() / 8f, viewHeight / 1.5f, textPaint);

        //车子
        Bitmap carbmp = loadBitmap(R.mipmap.ic_game_second_car);
        canvas.drawBitmap(carbmp, viewWidth - carbmp.getWidth() - AppUtils.getDimensionPixelSize(R.dimen.x10), viewHeight / 2f, textPaint);

        //热气球
        Bitmap balloonbmp = loadBitmap(R.mipmap.ic_game_second_balloon);
        canvas.drawBitmap(balloonbmp, AppUtils.getDimensionPixelSize(R.dimen.x10), balloonbmp.getHeight(), textPaint);
    }

    /**
     * The volcano bitmap is drawn twice: near the bottom, raised by y20, and near the top, at y10.
     */
    private void drawThirdBackground(Canvas canvas) {
        //绘制背景
        Bitmap bgVolcanobmp = loadBitmap(R.mipmap.bg_game_third_01);
        Bitmap bgGrassbmp = loadBitmap(R.mipmap.bg_game_third_02);
        Bitmap bgRivierbmp = loadBitmap(R.mipmap.bg_game_third_03);
        Bitmap bgGrassOutbmp = loadBitmap(R.mipmap.bg_game_third_07);
        Bitmap bgMountoutbmp = loadBitmap(R.mipmap.bg_game_third_06);

        canvas.drawBitmap(bgVolcanobmp, viewWidth - bgVolcanobmp.getWidth() / 1.8f, viewHeight - bgVolcanobmp.getHeight() - AppUtils.getDimensionPixelSize(R.dimen.y20), textPaint);

        canvas.drawBitmap(bgGrassbmp, 0 - bgGrassbmp.getWidth() / 2f, viewHeight / 1.5f, textPaint);
        canvas.drawBitmap(bgGrassbmp, viewWidth - bgGrassbmp.getWidth() / 2.5f, viewHeight / 1.6f, textPaint);

        canvas.drawBitmap(bgGrassbmp, viewWidth - bgGrassbmp.getWidth() / 2f, viewHeight / 2.2f, textPaint);
        canvas.drawBitmap(bgRivierbmp, 0 - bgRivierbmp.getWidth() / 2.6f, viewHeight / 2.3f, textPaint);
        canvas.drawBitmap(bgGrassbmp, 0 - bgGrassbmp.getWidth() / 2f, viewHeight / 4.2f, textPaint);
        canvas.drawBitmap(bgMountoutbmp, viewWidth - bgMountoutbmp.getWidth() / 1.2f, viewHeight / 3.5f, textPaint);

        canvas.drawBitmap(bgVolcanobmp, viewWidth - bgVolcanobmp.getWidth() / 2f, AppUtils.getDimensionPixelSize(R.dimen.y10), textPaint);
        canvas.drawBitmap(bgGrassOutbmp, 0 - bgGrassOutbmp.getWidth() / 5f, bgGrassOutbmp.getHeight() / 1.3f, textPaint);
    }

    /**
     * The bird bitmap, like the balloon on slot 1, is placed one of its own heights below the top.
     */
    private void drawThirdForeground(Canvas canvas) {
        //彩虹
        Bitmap rainbowbmp = loadBitmap(R.mipmap.ic_game_third_rainbow);
        canvas.drawBitmap(rainbowbmp, 0 - rainbowbmp.getWidth() / 6f, viewHeight - rainbowbmp.getHeight(), textPaint);

        //躺椅
        Bitmap chairbmp = loadBitmap(R.mipmap.ic_game_third_chair);
        canvas.drawBitmap(chairbmp, viewWidth - chairbmp.getWidth() - AppUtils.getDimensionPixelSize(R.dimen.x10), viewHeight / 1.8f, textPaint);

        //小飞机
        Bitmap planebmp = loadBitmap(R.mipmap.ic_game_third_plane);
        canvas.drawBitmap(planebmp, viewWidth - planebmp.getWidth(), viewHeight / 3.2f, textPaint);

        //树上的鸟
        Bitmap treeBirdbmp = loadBitmap(R.mipmap.ic_game_third_treebird);
        canvas.drawBitmap(treeBirdbmp, 0, treeBirdbmp.getHeight(), textPaint);
    }

    /**
     * Uses the same layout fractions as the slot 2 background, with different bitmaps.
     */
    private void drawFourthBackground(Canvas canvas) {
        //绘制背景
        Bitmap bgPurpleTreebmp = loadBitmap(R.mipmap.bg_game_fourth_01);
        Bitmap bgGrassbmp = loadBitmap(R.mipmap.bg_game_fourth_02);
        Bitmap bgTallGrassbmp = loadBitmap(R.mipmap.bg_game_fourth_03);
        Bitmap bgTreebmp = loadBitmap(R.mipmap.bg_game_fourth_06);
        Bitmap bgGrassOutbmp = loadBitmap(R.mipmap.bg_game_fourth_07);

        canvas.drawBitmap(bgPurpleTreebmp, viewWidth - bgPurpleTreebmp.getWidth() / 1.8f, viewHeight - bgPurpleTreebmp.getHeight() - AppUtils.getDimensionPixelSize(R.dimen.y20), textPaint);

        canvas.drawBitmap(bgGrassbmp, 0 - bgGrassbmp.getWidth() / 2f, viewHeight / 1.5f, textPaint);
        canvas.drawBitmap(bgGrassbmp, viewWidth - bgGrassbmp.getWidth() / 2.5f, viewHeight / 1.6f, textPaint);
        canvas.drawBitmap(bgGrassbmp, viewWidth - bgGrassbmp.getWidth() / 2f, viewHeight / 2.2f, textPaint);

        canvas.drawBitmap(bgTallGrassbmp, 0 - bgTallGrassbmp.getWidth() / 2.6f, viewHeight / 2.3f, textPaint);
        canvas.drawBitmap(bgGrassbmp, 0 - bgGrassbmp.getWidth() / 2f, viewHeight / 4.2f, textPaint);
        canvas.drawBitmap(bgTreebmp, viewWidth - bgTreebmp.getWidth() / 1.2f, viewHeight / 3.5f, textPaint);
        canvas.drawBitmap(bgPurpleTreebmp, viewWidth - bgPurpleTreebmp.getWidth() / 2f, AppUtils.getDimensionPixelSize(R.dimen.y10), textPaint);

        canvas.drawBitmap(bgGrassOutbmp, 0 - bgGrassOutbmp.getWidth() / 5f, bgGrassOutbmp.getHeight() / 1.3f, textPaint);
    }

    /**
     * The starshine bitmap is drawn last at the origin, so it lies over the other props of this
     * scene.
     */
    private void drawFourthForeground(Canvas canvas) {
        //人工卫星
        Bitmap satellitebmp = loadBitmap(R.mipmap.ic_game_fourth_plane2);
        canvas.drawBitmap(satellitebmp, 0, viewHeight / 2.3f, textPaint);

        //火箭
        Bitmap rocketbmp = loadBitmap(R.mipmap.ic_game_fourth_plane);
        canvas.drawBitmap(rocketbmp, AppUtils.getDimensionPixelSize(R.dimen.x30), viewHeight - rocketbmp.getHeight(), textPaint);

        //宇航员
        Bitmap spacemanbmp = loadBitmap(R.mipmap.ic_game_fourth_spaceman);
        canvas.drawBitmap(spacemanbmp, viewWidth - spacemanbmp.getWidth() - AppUtils.getDimensionPixelSize(R.dimen.x20), viewHeight / 1.5f, textPaint);

        //流星
        Bitmap meteorbmp = loadBitmap(R.mipmap.ic_game_fourth_sky);
        canvas.drawBitmap(meteorbmp, viewWidth - meteorbmp.getWidth(), viewHeight / 3.0f, textPaint);

        //魔法灯
        Bitmap lampbmp = loadBitmap(R.mipmap.ic_game_fourth_fire);
        canvas.drawBitmap(lampbmp, viewWidth - lampbmp.getWidth() - AppUtils.getDimensionPixelSize(R.dimen.x20), AppUtils.getDimensionPixelSize(R.dimen.y30), textPaint);

        //星光
        Bitmap cosmosbmp = loadBitmap(R.mipmap.ic_game_fourth_starshine);
        canvas.drawBitmap(cosmosbmp, 0, 0, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked, so only single-pointer DOWN, UP and MOVE reach a branch;
        // other actions, ACTION_CANCEL included, leave the recorded points unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Each flag is true when no move was recorded or the last move stayed within
                // outerRadius of the down point on that axis; with radius 26, down at x 500 and
                // last move at x 530 gives false and no click.
                boolean xMoved = touchMoveX == 0.00f || Math.abs(touchMoveX - touchDownX) <= outerRadius;
                boolean yMoved = touchMoveY == 0.00f || Math.abs(touchMoveY - touchDownY) <= outerRadius;
                // The loop does not stop at a hit, so every stage whose square contains the down
                // point is reported.
                for (int i = 0; i < stagePositions.length; i++) {
                    // The hit box is a square of side 2 * outerRadius around each stage centre,
                    // tested against the down point. The listener gets pageIndex and the 1-based
                    // level number, matching the drawn label.
                    // Gates past the page's stages were never placed (null), so they take no tap.
                    if (stagePositions[i] != null && Math.abs(stagePositions[i].x - touchDownX) < outerRadius && Math.abs(stagePositions[i].y - touchDownY) < outerRadius && xMoved && yMoved && gatePositionListener != null) {
                        gatePositionListener.onGateClick(pageIndex, pageIndex * stageCount + i + 1);
                    }
                }
                // Zero marks "not recorded", so resetting here lets the next gesture start fresh.
                touchDownX = 0.00f;
                touchDownY = 0.00f;
                touchMoveX = 0.00f;
                touchMoveY = 0.00f;
                break;
            case MotionEvent.ACTION_MOVE:
                // If no down point was recorded, the first move stands in for it.
                if (touchDownX == 0.00f && touchDownY == 0.00f) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                }
                touchMoveX = event.getX();
                touchMoveY = event.getY();
                break;
        }
        // Because the view is clickable, the base class returns true and keeps the gesture coming
        // to this view.
        return super.onTouchEvent(event);
    }

    /**
     * Public so other code can read them; 0.00f in a field means no value has been recorded.
     */
    public float touchDownX = 0.00f;
    public float touchDownY = 0.00f;
    public float touchMoveX = 0.00f;
    public float touchMoveY = 0.00f;

    private GatePositionListener gatePositionListener;

    /**
     * onTouchEvent calls it on the UI thread with the current pageIndex and the marker's level
     * number.
     */
    public interface GatePositionListener {
        void onGateClick(int pageIndex, int pointIndex);
    }

    /**
     * Replaces any earlier listener; null stops tap callbacks, as onTouchEvent checks before
     * calling.
     */
    public void setOnClickGatePositionListener(GatePositionListener gatePositionListener) {
        this.gatePositionListener = gatePositionListener;
    }

    /**
     * Position 6 with pageCount 4 selects slot 2's scenery and layout while the labels still read
     * 25 to 28.
     */
    public void setCurrentPager(int position) {
        this.pageIndex = position;
        this.pageSlot = position % pageCount;
        invalidate();
    }

    /**
     * No redraw is requested; the new count applies from the next setCurrentPager, and it must
     * keep pageSlot within the four slots.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Sets how many markers are placed and how levels are numbered; marker spacing still divides
     * the route by 3, and no redraw is requested.
     */
    public void setStageCount(int stageCount) {
        this.stageCount = stageCount;
    }

    public void setGameBackgroundColor(int gameBackgroundColor) {
        this.backgroundColor = gameBackgroundColor;
        invalidate();
    }

    /**
     * Entries map to this page's markers by in-page position; null draws every marker locked.
     */
    public void setStageInfoList(List<StageInfo> stageInfoList) {
        this.stageInfoList = stageInfoList;
        invalidate();
    }
}
