/*
 * Rounded progress bar that fills from the left in one color and, while running, sweeps a bitmap
 * highlight across the filled part. Layout drives setup: the first onMeasure creates the paints,
 * the rect, the off-screen buffer and the animation thread, and onSizeChanged rebuilds the rect
 * and buffer. Each onDraw paints the fill and highlight into the buffer, then draws the buffer
 * through a BitmapShader into the rounded rect. A background thread moves flickerOffset and calls
 * postInvalidate every 20 ms until it is stopped or interrupted; setStop, finish and reset switch
 * between running and stopped.
 */
package com.gardero.island.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.gardero.island.R;
import com.gardero.island.manager.AppManager;
import com.gardero.island.util.ScreenUtils;

/**
 * 游戏加载进度闪烁条
 */

public class FlikerProgressBar extends View implements Runnable {
    /**
     * SRC_ATOP draws the highlight only over pixels the fill has already covered, so it never
     * shows on the unfilled part.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    private int textSize;
    private Paint textPaint;
    private Paint strokePaint;
    private Paint fillPaint;
    private int normalColor;
    private int stopColor;
    /**
     * Bar height in dp, used for every height mode in onMeasure.
     */
    private int heightDp = 10;
    private int cornerRadius;
    /**
     * progress is measured against this value; reaching it in setProgress calls finish.
     */
    private float maxProgress = 100;
    private Rect bounds;
    private RectF rect;
    private int strokeWidth;
    private Bitmap flickerBitmap;
    private Thread animThread;
    private float progress;
    private int currentColor;
    private float flickerOffset;
    private boolean stopped;
    private boolean finished;
    private String progressText;
    private Bitmap bufferBitmap;
    BitmapShader shader;
    private Canvas bufferCanvas;

    public FlikerProgressBar(Context context) {
        this(context, null, 0);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FlikerProgressBar);
        try {
            // Default text size 12 and border width 1 are returned as raw pixels, not dp.
            textSize = (int) a.getDimension(R.styleable.FlikerProgressBar_textSize, 12);
            normalColor = a.getColor(R.styleable.FlikerProgressBar_loadingColor, Color.parseColor("#51CFFF"));

            stopColor = a.getColor(R.styleable.FlikerProgressBar_stopColor, Color.parseColor("#51CFFF"));
            cornerRadius = (int) a.getDimension(R.styleable.FlikerProgressBar_radius, dpToPx(10));
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            float density = dm.density;
            // 低密度、圆角过大或屏幕较小时使用较小的圆角
            if (density <= 1.5 || cornerRadius > 22 || ScreenUtils.getScreenDiagonal(getContext()) < 4.3) {
                cornerRadius = dpToPx(5);
            }
            strokeWidth = (int) a.getDimension(R.styleable.FlikerProgressBar_borderWidth, 1);
        } finally {
            a.recycle();
        }
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        bounds = new Rect();

        // Inset by the stroke width on every side, so the stroke stays inside the measured bounds.
        rect = new RectF(strokeWidth, strokeWidth, getMeasuredWidth() - strokeWidth, getMeasuredHeight() - strokeWidth);
        if (stopped) {
            currentColor = stopColor;
        } else {
            currentColor = normalColor;
        }
        flickerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.flicker);
        // The highlight starts fully to the left of the bar, so it slides in from outside.
        flickerOffset = -flickerBitmap.getWidth();

        // Creating the buffer also starts the animation thread, so the paints and flickerBitmap
        // must exist before this call.
        createBuffer();
    }

    private void createBuffer() {
        bufferBitmap = Bitmap.createBitmap(this.getMeasuredWidth() - strokeWidth, this.getMeasuredHeight() - strokeWidth, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);
        // Each call starts a new thread; reset calls this again after setStop(true) has
        // interrupted the old one.
        animThread = new Thread(this);
        animThread.start();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        // Measure Width
        width = widthSpecSize;

        // Measure Height
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                // Every known height mode uses heightDp and ignores the parent's size, so 10 dp at
                // density 2 gives 20 px.
                height = dpToPx(heightDp);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = dpToPx(heightDp);
                break;
            case MeasureSpec.AT_MOST:
                height = dpToPx(heightDp);
                break;
            default:
                height = 0;
        }
        if (AppManager.hasNavigationBar(getContext())) {
            // With a navigation bar, the width becomes the screen width minus 75 dp on each side,
            // the same side padding LoadingView gives the panel that holds this bar.
            width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(getContext(), 75f) * 2;
        }
        setMeasuredDimension(width, height);
        // Setup runs only on the first measure, because the buffer stays non-null afterwards.
        if (bufferBitmap == null) {
            initPaints();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change replaces the rect and buffer but keeps the running thread.
        rect = new RectF(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
        bufferBitmap = Bitmap.createBitmap(w - strokeWidth, h - strokeWidth, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animThread != null) {
            // The interrupt ends the loop in run; no new thread starts until setStop(false) or
            // reset.
            animThread.interrupt();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStroke(canvas);
        drawProgress(canvas);
    }

    private void drawStroke(Canvas canvas) {
        strokePaint.setColor(currentColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
    }

    private void drawProgress(Canvas canvas) {
        fillPaint.setColor(currentColor);
        // The fill scales with the measured width: progress 40 of 100 on a 300 px bar gives 120
        // px.
        float progressWidth = (progress / maxProgress) * this.getMeasuredWidth();

        // The clip is saved and restored so that the highlight drawn next is not limited by it.
        // The buffer is not cleared between frames, and reset and onSizeChanged replace it.
        bufferCanvas.save(Canvas.CLIP_SAVE_FLAG);
        bufferCanvas.clipRect(0, 0, progressWidth, getMeasuredHeight());
        bufferCanvas.drawColor(currentColor);

        bufferCanvas.restore();
        if (!stopped) {
            fillPaint.setXfermode(xfermode);
            bufferCanvas.drawBitmap(flickerBitmap, flickerOffset, 0, fillPaint);
            fillPaint.setXfermode(null);
        }

        // The CLAMP shader maps buffer pixels one to one into the rounded rect, so the rounded
        // corners also shape the fill.
        shader = new BitmapShader(bufferBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
    }

    // API
    public void setProgress(float progress) {
        // While stopped, progress updates are ignored; setStop(false) or reset must come first.
        if (!stopped) {
            if (progress < maxProgress) {
                this.progress = progress;
            } else {
                // Values at or above the maximum are clamped and call finish, which stops the
                // animation and switches to stopColor.
                this.progress = maxProgress;
                finish();
            }
            invalidate();
        }
    }

    public void setStop(boolean stop) {
        this.stopped = stop;
        if (this.stopped) {
            currentColor = stopColor;
            // The interrupt ends the animation loop, which also checks stopped.
            animThread.interrupt();
        } else {
            currentColor = normalColor;
            // A finished Thread cannot be restarted, so resuming always creates a new one.
            animThread = new Thread(this);
            animThread.start();
        }
        invalidate();
    }

    public void finish() {
        // finished is read only by getProgressText.
        finished = true;

        setStop(true);
    }

    @Override
    public void run() {
        int flickerWidth = flickerBitmap.getWidth();

        try {
            // The loop ends when stopped is set or the thread is interrupted; an interrupt during
            // sleep goes to the catch.
            while (!stopped && !animThread.isInterrupted()) {
                // Advances 20 dp every 20 ms; at density 2 that is 40 px, so with a 120 px fill
                // the offset reaches the end after a few frames and goes back to minus the bitmap
                // width.
                flickerOffset += dpToPx(20);
                float progressWidth = (progress / maxProgress) * this.getMeasuredWidth();
                if (flickerOffset >= progressWidth) {
                    flickerOffset = -flickerWidth;
                }
                // postInvalidate is used because this runs off the UI thread.
                postInvalidate();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (animThread.isInterrupted()) {
                animThread.interrupt();
            }
        }
    }

    public void reset() {
        // setStop(true) interrupts the current thread first; stopped then goes back to false and
        // createBuffer starts a new thread without going through setStop(false).
        setStop(true);
        progress = 0;
        finished = false;
        stopped = false;
        currentColor = normalColor;
        progressText = "";
        flickerOffset = -flickerBitmap.getWidth();
        createBuffer();
    }

    public float getProgress() {
        return progress;
    }

    private String getProgressText() {
        String text;
        if (!finished) {
            if (!stopped) {
                text = "下载中" + progress + "%";
            } else {
                text = "继续";
            }
        } else {
            text = "下载完成";
        }
        return text;
    }

    // Utils
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Truncates toward zero: 5 dp at density 1.5 gives 7 px.
        return (int) (dp * displayMetrics.density);
    }
}
