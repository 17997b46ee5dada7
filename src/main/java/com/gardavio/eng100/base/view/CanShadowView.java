/*
 * Draws the ImageView's drawable itself: onDraw turns it into a bitmap, stretches it to the padded
 * content area shrunk by the shadow radius on each side, then clips it to a circle or rounded
 * rectangle through a BitmapShader. With the shadow on, the clipped image is laid over a shadowed
 * shape in a bitmap the size of the content area. The size fields set at the start of onDraw feed
 * makeCircle and makeRoundRect. initPaint must run before either of them, because both change the
 * one shared paint.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.gardavio.eng100.base.R;

public class CanShadowView extends AppCompatImageView{

    /**
     * Shared by makeCircle and makeRoundRect, which switch its shader, color, shadow layer and
     * transfer mode; onDraw replaces it before each use so no setting leaks into the next frame.
     */
    private Paint paint;
    //控件宽度
    private int viewWidth;
    //控件高度
    private int viewHeight;
    //图片宽度
    private int imageWidth;
    //图片高度
    private int imageHeight;
    //圆角
    private float cornerRadius;
    //是否裁剪成圆形
    private boolean circle;
    //是否显示阴影 默认不显示
    private boolean shadowEnabled;
    //阴影颜色
    private int shadowColor;
    //阴影半径
    private float shadowRadius;
    public CanShadowView(Context context) {
        this(context,null);
    }

    /**
     * Returns an imageWidth by imageHeight bitmap holding the largest centered circle of the
     * image, or, with the shadow on, a viewWidth by viewHeight bitmap with that circle over its
     * shadow. Centers and radius use integer division, so an image 101 by 80 gives center (50, 40)
     * and radius 40.
     */
    private Bitmap makeCircle(Bitmap bitmap){
        if (bitmap == null){
            throw new NullPointerException("Bitmap can't be null");
        }
        BitmapShader bitmapShader=new BitmapShader(bitmap, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
        Bitmap temp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        paint.setShader(bitmapShader);
        canvas.drawCircle(imageWidth/2,imageHeight/2,Math.min(imageWidth,imageHeight)/2,paint);
        if (shadowEnabled){
            paint.setShader(null);
            paint.setColor(shadowColor);
            // The shadow is blurred by shadowRadius and shifted one pixel right and down; the
            // filled circle sits centered in the larger bitmap, under the image drawn below at
            // offset (shadowRadius, shadowRadius).
            paint.setShadowLayer(shadowRadius, 1, 1, shadowColor);
            Bitmap shadowBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas shadowCas = new Canvas(shadowBitmap);
            shadowCas.drawCircle(viewWidth/2,viewHeight/2,Math.min(imageWidth,imageHeight)/2,paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // Clears the shadow layer so the image itself is drawn without a shadow on top of the
            // shadowed shape.
            paint.setShadowLayer(0, 0,0,0x00FFFFFF);
            shadowCas.drawBitmap(temp, shadowRadius, shadowRadius, paint);
            return shadowBitmap;
        }else {
            return temp;
        }
    }

    /**
     * Same flow as makeCircle but clipped to a rectangle with cornerRadius corners; the shadow
     * rectangle is inset by shadowRadius so its blur stays inside the bitmap. With a 200 by 100
     * content area and shadowRadius 8, the image is 184 by 84, and both it and the shadow
     * rectangle span (8, 8) to (192, 92).
     */
    private Bitmap makeRoundRect(Bitmap bitmap){
        if (bitmap == null){
            throw new NullPointerException("Bitmap can't be null");
        }
        BitmapShader bitmapShader=new BitmapShader(bitmap, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
        Bitmap temp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        paint.setShader(bitmapShader);
        RectF r1 = new RectF( 0 , 0 , imageWidth , imageHeight);
        canvas.drawRoundRect(r1,cornerRadius,cornerRadius,paint);
        if (shadowEnabled){
            paint.setShader(null);
            paint.setColor(shadowColor);
            paint.setShadowLayer(shadowRadius, 1, 1, shadowColor);
            Bitmap shadowBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas shadowCas = new Canvas(shadowBitmap);
            RectF r2 = new RectF(shadowRadius,shadowRadius,viewWidth-shadowRadius,viewHeight-shadowRadius);
            shadowCas.drawRoundRect(r2,cornerRadius,cornerRadius,paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setShadowLayer(0, 0,0,0x00FFFFFF);
            shadowCas.drawBitmap(temp, shadowRadius, shadowRadius, paint);
            return shadowBitmap;
        }else {
            return temp;
        }
    }

    public CanShadowView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CanShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CanShadowView, defStyleAttr, 0);
        if (typedArray != null){
            cornerRadius = typedArray.getDimension(R.styleable.CanShadowView_image_radius, 0);
            shadowRadius = typedArray.getDimension(R.styleable.CanShadowView_image_shadow_radius, 0);
            circle = typedArray.getBoolean(R.styleable.CanShadowView_image_circle, false);
            shadowEnabled = typedArray.getBoolean(R.styleable.CanShadowView_image_shadow, false);
            shadowColor = typedArray.getInteger(R.styleable.CanShadowView_shadow_color,0xffe4e4e4);
            typedArray.recycle();
        }else {
            cornerRadius = 0f;
            shadowRadius = 0f;
            circle = false;
            shadowEnabled = false;
            shadowColor = 0xffe4e4e4;
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is rendered into a new bitmap
     * of its intrinsic size, which Bitmap.createBitmap requires to be positive.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap); //建立対应 bitmap 的画布
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas); //把 drawable 内容画到画布中
            return bitmap;
        }
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept: a 200 by 100 source scaled
     * to 100 by 100 gets factors 0.5 and 1.0.
     */
    private Bitmap scaleBitmap(Bitmap bitmap,int desWidth, int desHeight){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) desWidth) / w;
        float scaleHeight = ((float) desHeight) / h;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        viewWidth = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
        viewHeight = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
        // With the shadow off the image fills the whole content area; this zeroes the field
        // itself, so the attribute value is gone after the first draw.
        if (!shadowEnabled)shadowRadius=0;
        // The cast binds before the multiply, so the fraction is dropped first: a radius of 5.6
        // shrinks each dimension by 10.
        imageWidth = viewWidth - (int)shadowRadius*2;
        imageHeight = viewHeight - (int)shadowRadius*2;
        Bitmap src = drawableToBitmap(getDrawable());
        if (src == null) return;
        Bitmap temp = scaleBitmap(src,imageWidth,imageHeight);
        initPaint();
        if (circle){
            // Drawn at the padding offset because the sizes above exclude padding.
            canvas.drawBitmap(makeCircle(temp),getPaddingLeft(),getPaddingTop(), null);
        }else{
            canvas.drawBitmap(makeRoundRect(temp),getPaddingLeft(),getPaddingTop(), null);
        }
    }

    /**
     * Takes the parent's offered sizes whatever the spec mode, so wrap_content gets all the space
     * the parent allows.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //父容器传进来的宽度和高度
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 存储测量后的宽度与高度
        setMeasuredDimension(widthSize, heightSize);
    }
}
