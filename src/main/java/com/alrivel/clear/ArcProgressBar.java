/*
 * Draws a gauge: a background arc and a progress arc over the same oval, plus three centred lines
 * of text whose sizes and positions scale with the view height. Colours, angles, texts and stroke
 * width come from XML attributes in initAttr, and the public setters overwrite the same fields,
 * which onDraw reads on every pass. setProgress turns a value into a sweep angle and hands it to a
 * ValueAnimator whose frames write mCurrentAngleSize and invalidate, so the progress arc grows
 * over mDuration. The static StatFs helper reads the data partition but returns a fixed number.
 */
package com.alrivel.clear;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.StatFs;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class ArcProgressBar extends View {
    private static final String TAG = "ArcProgressBar";

    /**
     * Field initializers run after super() returns and before initAttr, so values read from XML
     * replace the field defaults below. The two shorter constructors chain here with null attrs
     * and style 0.
     */
    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs); //初始化属性
    }

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        // Each getter falls back to its given default when the attribute is absent. The three
        // texts are assigned only when present, so their field defaults survive. The TypedArray is
        // pooled, which is why it is recycled after the last read.
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);
        mMaxProgress = tArray.getFloat(R.styleable.ArcProgressBar_maxProgress, 500.0f);
        mArcBgColor = tArray.getColor(R.styleable.ArcProgressBar_arcBgColor, Color.WHITE);
        // The XML stroke width is already in pixels here, whereas setStrokeWidth takes dp and
        // converts it.
        mStrokeWidth = tArray.getDimensionPixelSize(R.styleable.ArcProgressBar_strokeWidth, dp2px(6));
        // Only mCurrentProgress is set from XML. mCurrentAngleSize stays 0, so the progress arc is
        // empty until setProgress runs.
        mCurrentProgress = tArray.getFloat(R.styleable.ArcProgressBar_progress, 300.0f);
        mProgressColor = tArray.getColor(R.styleable.ArcProgressBar_progressColor, Color.GREEN);

        String firstText = tArray.getString(R.styleable.ArcProgressBar_firstText);
        if (firstText != null) {
            mFirstText = firstText;
        }
        mFirstTextColor = tArray.getColor(R.styleable.ArcProgressBar_firstTextColor, Color.WHITE);
        String secondText = tArray.getString(R.styleable.ArcProgressBar_secondText);
        if (secondText != null) {
            mSecondText = secondText;
        }
        mSecondTextColor = tArray.getColor(R.styleable.ArcProgressBar_secondTextColor, Color.WHITE);

        String thirdText = tArray.getString(R.styleable.ArcProgressBar_thirdText);
        if (thirdText != null) {
            mThirdText = thirdText;
        }
        mThirdTextColor = tArray.getColor(R.styleable.ArcProgressBar_thirdTextColor, Color.WHITE);

        //角度属性赋值
        mAngleSize = tArray.getFloat(R.styleable.ArcProgressBar_angleSize, 270.0f);
        // Canvas.drawArc measures degrees clockwise from the 3 o'clock direction. The default
        // start of 135 is lower-left, and a 270 sweep ends at 405, which is 45, lower-right, so
        // the gap is at the bottom.
        mStartAngle = tArray.getFloat(R.styleable.ArcProgressBar_startAngle, 135.0f);
        tArray.recycle();
    }

    private int mStrokeWidth = dp2px(6);
    private float mStartAngle = 135; // 设置进度条其实角度，默认135
    private float mAngleSize = 270;  // 设置进度条的总角度范围，默认270
    private int mArcBgColor = Color.WHITE; //设置圆弧的背景颜色
    private float mMaxProgress = 500.0f;   //设置进度条最大值

    /**
     * Sweep in degrees of the progress arc. setProgress writes it, each animation frame then
     * overwrites it, and onDraw reads it.
     */
    private float mCurrentAngleSize = 0;  //设置当前角度
    private float mCurrentProgress = 0.0f;  //当前进度
    private long mDuration = 500; //动画时间
    private ValueAnimator mAnimator;
    private int mProgressColor = Color.GREEN;// 进度条颜色

    private String mFirstText = "50%";
    private int mFirstTextColor = Color.WHITE;  //第一行文本颜色
    private String mSecondText = "21.7GB/53.8GB";
    private int mSecondTextColor = Color.WHITE;//第二行文本颜色
    private String mThirdText = "\u5b58\u50a8\u7a7a\u95f4";
    private int mThirdTextColor = Color.WHITE;  //第三行文本颜色

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both arcs are sized from the width alone, so they form a circle of diameter getWidth()
        // whatever the height. The text positions use getHeight().
        int radius = getWidth() / 2; //决定了半径

        RectF rectF = new RectF();
        // The oval is inset by the full stroke width because the stroke is centred on the oval's
        // edge. For example, width 300 and stroke 18 give an oval from 18 to 282, with 9px of
        // margin outside the stroke.
        rectF.left = mStrokeWidth;
        rectF.top = mStrokeWidth;
        rectF.right = radius * 2 - mStrokeWidth;
        rectF.bottom = radius * 2 - mStrokeWidth;

        // The background goes first so that the progress arc, which shares its oval and start
        // angle, paints over it.
        drawArcBg(canvas, rectF);
        drawArcProgress(canvas, rectF);
        drawFirstText(canvas, radius);
        drawSecondText(canvas, radius);
        drawThirdText(canvas, radius);

    }

    private void drawArcBg(Canvas canvas, RectF rectF) {
        Paint mBgPaint = new Paint();
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(mStrokeWidth);
        mBgPaint.setAntiAlias(true);//抗锯齿
        mBgPaint.setColor(mArcBgColor);
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);
        // With useCenter false only the outline is stroked. Round caps extend each end by half the
        // stroke width past the sweep.
        canvas.drawArc(rectF, mStartAngle, mAngleSize, false, mBgPaint);
    }

    private void drawArcProgress(Canvas canvas, RectF rectF) {
        Paint mProgressPaint = new Paint();
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setColor(mProgressColor);
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(rectF, mStartAngle, mCurrentAngleSize, false, mProgressPaint);
    }

    private void drawFirstText(Canvas canvas, int radius) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mFirstTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // Integer division comes first, so height 700 gives a text size of 100.
        paint.setTextSize(getHeight() / 7);
        Rect rect = new Rect();
        paint.getTextBounds(mFirstText, 0, mFirstText.length(), rect);
        int fontHeight = rect.height();
        // Adding half the measured bounds height to 2/5 of the height puts the text's vertical
        // middle near 2/5 down. With height 700 and bounds 72, the baseline is 280 + 36 = 316.
        canvas.drawText(mFirstText, radius, getHeight() * 2 / 5 + fontHeight / 2, paint);
    }

    private void drawSecondText(Canvas canvas, int radius) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mSecondTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 12);
        Rect rect = new Rect();
        paint.getTextBounds(mSecondText, 0, mSecondText.length(), rect);
        int fontHeight = rect.height();
        // The extra gap is the height of the same text measured at height/10, a larger size than
        // the drawn height/12. That pushes this line below the centre by about one larger-size
        // text height plus half its own.
        float offset = getFontHeight(mSecondText, getHeight() / 10) ; //通过一个方法取得矩形的高度
        canvas.drawText(mSecondText, radius, getHeight() / 2 + fontHeight / 2 + offset, paint);
    }

    private void drawThirdText(Canvas canvas, int radius) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mThirdTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 9);
        Rect rect = new Rect();
        paint.getTextBounds(mThirdText, 0, mThirdText.length(), rect);
        int fontHeight = rect.height();
        // The baseline sits one measured text height above the bottom edge, which places this line
        // near the bottom of the view.
        canvas.drawText(mThirdText, radius, getHeight() - fontHeight, paint);
    }

    public void setMaxProgress(float progress) {
        // Zero is accepted. setProgress then divides 0 by 0, giving NaN, and its int cast turns
        // that into a 0 angle. Changing the max neither redraws nor recomputes the current angle.
        if (progress < 0) {
            throw new IllegalArgumentException("Progress value can not be less than 0 ");
        } else {
            mMaxProgress = progress;
        }
    }

    public void setProgress(float progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("Progress value can not be less than 0");
        } else {
            // Values above the max are clamped, so percent stays within 0..1.
            mCurrentProgress = progress > mMaxProgress ? mMaxProgress : progress;
        }
        float percent = mCurrentProgress / mMaxProgress;
        // The angle is truncated to whole degrees. Max 500 and progress 300 give 0.6 × 270 = 162.
        mCurrentAngleSize = (int) (mAngleSize * percent);
        // The animation always starts from 0, so each call sweeps the arc up from empty rather
        // than from the previous angle.
        setAnimator(0, mCurrentAngleSize); //动画显示角度
    }

    public void setProgressColor(int progressColor) {
        // 0 is Color.TRANSPARENT, which this and the other colour setters refuse. This setter does
        // not invalidate, so the colour appears on the next redraw.
        if (progressColor == 0) {
            throw new IllegalArgumentException("Color can no be 0");
        } else {
            mProgressColor = progressColor;
        }
    }

    public void setArcBgColor(int bgColor) {
        if (bgColor == 0) {
            throw new IllegalArgumentException("Color can no be 0");
        } else {
            mArcBgColor = bgColor;
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        if (strokeWidth < 0) {
            throw new IllegalArgumentException("strokeWidth value can not be less than 0");
        } else {
            // The argument is in dp and is stored in px; 6 at density 3 gives 18.
            mStrokeWidth = dp2px(strokeWidth);
        }
    }

    public void setAnimatorDuration(long duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("Duration value can not be less than 0");
        } else {
            mDuration = duration;
        }
    }

    public void setFirstText(String firstText) {
        // Must not be null, because drawFirstText calls length() on it on every draw.
        mFirstText = firstText;
    }

    public void setFirstTextColor(int color) {
        if (color == 0) {
            throw new IllegalArgumentException("Color value can not be less than 0");
        } else {
            mFirstTextColor = color;
        }
    }

    public void setSecondText(String secondText) {
        mSecondText = secondText;
    }

    public void setSecondTextColor(int color) {
        if (color == 0) {
            throw new IllegalArgumentException("Color value can not be less than 0");
        } else {
            mSecondTextColor = color;
        }
    }

    public void setThirdText(String thirdText) {
        mThirdText = thirdText;
    }

    public void setThirdTextColor(int color) {
        if (color == 0) {
            throw new IllegalArgumentException("Color value can not be less than 0");
        } else {
            mThirdTextColor = color;
        }
    }

    public void setStartAngle(int startAngle) {
        // Degrees as used by Canvas.drawArc. The value is read on each draw, and the progress
        // sweep also starts from it.
        mStartAngle = startAngle;
    }

    public void setAngleSize(int angleSize) {
        // The current sweep is not rescaled. Only the next setProgress computes the angle against
        // the new range.
        mAngleSize = angleSize;
    }

    /**
     * dp转换px
     *
     * @param dpVal
     * @return
     */
    private int dp2px(float dpVal) {
        // Adds 0.5 away from zero before the cast truncates, which rounds to the nearest pixel.
        // Density 2.625 turns 6dp into 15.75 + 0.5 and gives 16, and turns -6dp into -16.25 and
        // gives -16.
        return (int) (getResources().getDisplayMetrics().density * dpVal + 0.5f * (dpVal >= 0 ? 1 : -1));
    }

    /**
     * 设置值过度动画
     *
     * @param startAngle
     * @param distance
     */
    private void setAnimator(float startAngle, float distance) {
        // Each frame writes the animated value into mCurrentAngleSize and invalidates, which
        // redraws the progress arc. mDuration is read here, so setAnimatorDuration only affects
        // the next setProgress.
        // A running animation from an earlier call is cancelled so only one writes the angle.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startAngle, distance);//开始角度，结束角度
        mAnimator = animator;
        animator.setDuration(mDuration);//设置时间
        // The primitive float is boxed into a separate Float here. The update listener below, not
        // this target, is what writes mCurrentAngleSize.
        animator.setTarget(mCurrentAngleSize);//设置更新
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentAngleSize = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();

    }

    /**
     * 测量文本高度
     * @param text - 文本
     * @param textSize - 字体大小
     */
    private float getFontHeight(String text,float textSize){
         // A fresh default Paint is used, so the result depends only on textSize and the default
         // typeface, not on the paint used for drawing.
         Paint paint = new Paint();
         paint.setTextSize(textSize);
         Rect rect = new Rect();
         paint.getTextBounds(text,0,text.length(),rect);
         // The bounds are the tight box of the given glyphs, so the height changes with the text,
         // for instance with or without descenders.
         return  rect.height();
    }

    /**
     * 测试方法：测量固定文本的高度
     */
    public float getFunTest(){
        Paint paint = new Paint();
        paint.setTextSize(111f);
        Rect rect = new Rect();
        String text = "asdfasd";
        paint.getTextBounds(text,0,text.length(),rect);
        return  rect.height();
    }
    //测试方法：读取存储块信息，固定返回234
    public static long testStatFs() {
        //创建一个StatFs对象，参数是文件的路径
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        //获取文件一个block的大小（byte）
        long blockSize = statFs.getBlockSizeLong();
        //获取文件总共的Block数目
        long blockCount = statFs.getBlockCountLong();
        return 234;
    }
}
