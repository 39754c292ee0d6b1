/*
 * Renders a dot-matrix LED sign as two stacked children: a background child that shows a pre-drawn
 * grid of rounded dots, and a foreground child that draws the text as lit dots. After the first
 * global layout, the children are rotated 90 degrees and resized, the dot size is derived from the
 * width, and the background bitmap and text matrix are built on TaskExecutor worker threads. The
 * text is drawn into a 24-pixel-high bitmap, trimmed of trailing blank columns and copied pixel by
 * pixel into a LedMatrixData that is handed to the foreground. A ColorCycleThread has this view as
 * its listener, and each onTick steps through the parsed colour list and recolours the existing
 * matrix in place. Writes to ledData, colors and the background bitmap are synchronized on
 * LEDView.class.
 */
package com.beltatra.tici.module.custom.led;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.common.ui.util.DisplayUtils;
import app.ui.dialog.led.LedMatrixData;
import app.concurrent.ColorCycleThread;
import app.concurrent.TaskExecutor;
import app.log.util.Logger;

import com.beltatra.tici.R;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout that owns both LED layers and all derived geometry; the dot sizes are 0 until the
 * first layout runs updateDotMatrix.
 */
public class LEDView extends FrameLayout implements ColorCycleThread.ColorTickListener {

    public static final String TAG = LEDView.class.getSimpleName();
    // 默认文字颜色值
    public static final int DEFAULT_COLOR = Color.parseColor("#01020202");
    // 背景颜色画笔
    public Paint dotPaint;
    // 背景颜色位图
    public Bitmap backgroundBitmap;
    // 点矩阵宽度
    public int dotMatrixWeight;
    // 点矩阵半径
    public int dotMatrixRadius;
    // 点矩阵宽度个数
    public int dotHorizontalCount;
    // 原始文字
    public String text;
    // 文字颜色
    public int textColor = DEFAULT_COLOR;
    // 文字颜色集合
    public List<Integer> colors;
    // 文字颜色索引
    public long tickCount;
    // LED屏宽度
    public int viewHeight, viewWidth;
    // 背景颜色值
    public int bgColor;
    // 是否滚动
    public boolean scroll;
    // 滚动速度
    public int scrollSpeed;
    // 是否让LED闪烁
    public boolean glint;
    // 最终生成的LED数据
    public LedMatrixData ledData;
    // 背景部分
    public LEDBackgroundView backgroundView;
    // 前景部分
    public LEDForegroundView foregroundView;

    // 文字大小
    public int textSize;
    // 颜色切换间隔时间
    public int colorInterval;

    /**
     * Null whenever no cycle is running; startColorThread always creates a new instance, because
     * stopColorThread clears the field first.
     */
    public ColorCycleThread colorThread;

    public LEDView(@NonNull Context context) {
        this(context, null);
    }

    public LEDView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The defaults must be assigned before initAttributes so XML values override them, and the
     * children must exist before the layout listener uses them.
     */
    public LEDView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化默认配置
        text = "LED弹幕";
        tickCount = 0;
        textColor = DEFAULT_COLOR;
        colors = new ArrayList<>();
        bgColor = Color.parseColor("#171717");
        scroll = true;
        scrollSpeed = 1;
        glint = false;
        textSize = 16;
        colorInterval = 1000;

        initAttributes(context, attrs);
        addChildViews(context);
        initPaint();
        addLayoutListener();
    }

    /**
     * 初始化自定义属性
     *
     * @param context 上下文
     * @param attrs   自定义属性值
     */
    @SuppressLint({"Recycle", "NonConstantResourceId"})
    public final void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // Views built from code pass null attrs and keep the defaults above.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LEDView);
            // getIndexCount covers only the attributes actually present, so absent ones never
            // reach the switch.
            int count = typedArray.getIndexCount();
            Log.i(TAG, "count = " + count);

            for (int i = 0; i < count; i++) {
                int attr = typedArray.getIndex(i);

                switch (attr) {

                    case 0:
                        bgColor = typedArray.getColor(attr, Color.parseColor("#171717"));
                        Log.i(TAG, "背景颜色值 = " + bgColor);
                        break;

                    case 6:
                        textColor = typedArray.getColor(attr, Color.parseColor("#FF0D37"));
                        break;

                    case 1:
                        glint = typedArray.getBoolean(attr, false);
                        break;

                    case 2:
                        typedArray.getInt(attr, 1);
                        break;

                    case 3:
                        scroll = typedArray.getBoolean(attr, true);
                        break;

                    case 4:
                        scrollSpeed = typedArray.getInt(attr, 1);
                        break;

                    case 5:
                        text = typedArray.getString(attr);
                        // An attribute present but empty would leave text blank, so the string
                        // resource is used instead.
                        if (TextUtils.isEmpty(text)) {
                            text = context.getString(R.string.led_dan_mu);
                        }
                        break;

                    default:
                        break;
                }
            }
            typedArray.recycle();
        }
        // Guarantees a non-blank text on every path, so scheduleLedData's text check passes after
        // construction.
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.led_dan_mu);
        }
    }

    /**
     * 初始化背景画笔
     */
    public final void initPaint() {
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(bgColor);
        // The colour cycle starts here, at construction and before the view is attached;
        // onDetachedFromWindow stops it.
        startColorThread();
    }

    /**
     * 添加子View，因为LED屏分为两份，一份背景，一份前景，背景值绘制一次，不需要重复绘制，而前景会动态绘制文字
     */
    public final void addChildViews(Context context) {
        // Added first so it sits beneath the foreground, because FrameLayout draws children in the
        // order they were added.
        backgroundView = new LEDBackgroundView(context);
        LayoutParams backgroundParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(backgroundParams);
        addView(backgroundView);

        foregroundView = new LEDForegroundView(context);
        LayoutParams foregroundParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        foregroundView.setLayoutParams(foregroundParams);
        addView(foregroundView);
    }

    /**
     * 添加布局监听器，首次布局完成后旋转背景和前景视图，并初始化点矩阵和背景
     */
    public final void addLayoutListener() {
        // getWidth and getHeight are 0 until layout, so all size-dependent setup waits for the
        // first global layout; the listener removes itself, so a later size change does not
        // rebuild the grid.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = getWidth();
                int height = getHeight();
                Log.i(TAG, "width = " + width + " | height = " + height);
                // updateDotMatrix must run before drawBackground and updateForeground, because
                // both read viewWidth, viewHeight and the dot sizes it stores.
                rotateViews();
                updateDotMatrix();
                drawBackground();
                updateForeground();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public final void rotateViews() {
        // 获取宽度
        int width = getWidth();
        // 获取高度
        int height = getHeight();
        // 获取与屏幕宽度与高度的差边，Y：高度，X宽度
        int diff = Math.abs(width - height) / 2;
        Log.d(TAG, "WIDTH3 = " + width + " | HEIGHT3 = " + height + " | diff = " + diff);

        // 旋转90度
        backgroundView.setRotation(90f);
        // 旋转之后的大小
        LayoutParams backgroundParams = (LayoutParams) backgroundView.getLayoutParams();
        if (backgroundParams != null) {
            // X轴方向上的差值的负值
            backgroundView.setTranslationX(-diff);
            // Y轴方向上与X轴差值的正值
            backgroundView.setTranslationY(diff);
            // 旋转后的宽度
            backgroundParams.width = height;
            // 旋转后的高度
            backgroundParams.height = width;
            backgroundView.setLayoutParams(backgroundParams);
        }


        // The foreground gets the same rotation and shift so its dots land over the background
        // grid.
        foregroundView.setRotation(90f);
        LayoutParams foregroundParams = (LayoutParams) backgroundView.getLayoutParams();
        if (foregroundParams != null) {
            // X轴方向上的差值的负值
            foregroundView.setTranslationX(-diff);
            // Y轴方向上与X轴差值的正值
            foregroundView.setTranslationY(diff);
            // 旋转后的宽度
            foregroundParams.width = height;
            // 旋转后的高度
            foregroundParams.height = width;
            foregroundView.setLayoutParams(foregroundParams);
        }
    }


    /**
     * 初始化矩阵点数据
     * 横向固定为24个点，点矩阵宽度 = 屏幕宽度 / 24
     * 另一方向的点矩阵个数 = 屏幕高度 / 点矩阵宽度
     * 本程序中点矩阵为正方形点矩阵
     * 点矩阵半径为点矩阵宽度的0.9倍的一半
     */
    public final void updateDotMatrix() {

        int width = getWidth();
        int height = getHeight();
        Log.i(TAG, "width 2 = " + width + " | height 2 = " + height);

        // Skipped while unmeasured, so the stored sizes stay at their previous values (initially
        // 0).
        if (width != 0 && height != 0) {

            viewHeight = height;
            viewWidth = width;

            // Example: width 1080 gives 45 px per cell, height 1920 gives 1920 / 45 = 42 cells
            // along the long side, and the radius is (int) 20.25 = 20.
            dotMatrixWeight = width / 24;

            dotHorizontalCount = height / dotMatrixWeight;
            dotMatrixRadius = (int) (dotMatrixWeight * 0.9 / 2);
            Log.d(TAG, "mDotMatrixWeight = " + dotMatrixWeight + " | mDotHorizontalCount = "
                    + dotHorizontalCount + " | mDotMatrixRadius = " + dotMatrixRadius);
        }
    }

    /**
     * 更新前景
     */
    public final void updateForeground() {
        // Passes the new dot sizes down, then rebuilds the matrix with the current colour, scroll
        // and glint settings.
        if (foregroundView != null) {
            foregroundView.setDotMatrixWeight(dotMatrixWeight);
            foregroundView.setDotMatrixRadius(dotMatrixRadius);
            setLED(textColor, scroll, glint);
        }
    }

    @Override
    public void onTick() {
        // Identical colours return early, so no replaceColor or redraw happens when the colour
        // list has one entry.
        tickCount++;
        int color = getColorByDelta();
        if (textColor == color) {
            return;
        }
        setTextColor(color);
    }

    private int getColorByDelta() {
        int color = DEFAULT_COLOR;
        try {
            int colorSize = colors.size();
            if (colorSize != 0) {
                // Example: 3 colours and tickCount 7 give index 1; the modulo also keeps the long
                // counter within int range before the cast.
                long index = tickCount >= colorSize ? tickCount % colorSize : tickCount;
                color = colors.get((int) index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * 设置LED屏是否启动闪烁动画，启动闪烁动画的时候，设置透明度动画
     */
    private void setGlintAnimEnable(boolean boo) {
        if (foregroundView != null) {
            // Always cleared first, so enabling restarts the blink from the beginning and
            // disabling leaves the foreground fully drawn.
            foregroundView.clearAnimation();
            if (boo) {
                Log.d(TAG, "设置透明度动画");
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.led_alpha_anim);
                foregroundView.startAnimation(animation);
            }
        }
    }

    public final void drawBackground() {
        if (viewWidth != 0 && viewHeight != 0) {
            // The drawing runs off the UI thread; before the first layout, viewWidth and
            // viewHeight are 0 and nothing is queued.
            TaskExecutor.getInstance().execute(this::drawBackgroundBitmap);
        }
    }

    private void drawBackgroundBitmap() {
        synchronized (LEDView.class) {
            backgroundBitmap = null;
            // Width and height are swapped because the bitmap is shown in the rotated background
            // child, whose params are height by width; for example, 1920x1080.
            backgroundBitmap = Bitmap.createBitmap(viewHeight, viewWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBitmap);
            // Gaps between dots stay black, while the dots themselves use dotPaint, which carries
            // bgColor.
            canvas.drawColor(Color.BLACK);
            // x轴和y轴的圆角半径
            float rx = DisplayUtils.dpToPx(3.0F);
            // 点矩阵绘制的宽度
            int width = (int) (dotMatrixRadius * 2f);

            // Inset that centres each dot in its cell: (45 - 40) / 2 = 2.5 px.
            float screenL = (dotMatrixWeight - width) / 2.0f;

            // Example: the cell at x = 1, y = 0 draws the rectangle from (47.5, 2.5) to (87.5,
            // 42.5).
            for (int y = 0; y < 24; y++) {
                for (int x = 0; x < dotHorizontalCount; x++) {

                    float l = x * dotMatrixWeight + screenL;
                    float t = y * dotMatrixWeight + screenL;
                    float r = l + width;
                    float b = t + width;
                    canvas.drawRoundRect(l, t, r, b, rx, rx, dotPaint);

                }
            }
            View background = backgroundView;
            if (background != null) {
                // Handed back to the UI thread through post, because this method runs on a worker
                // thread.
                background.post(this::applyBackgroundBitmap);
            }
        }
    }

    private void applyBackgroundBitmap() {
        backgroundView.setBackgroundBitmap(backgroundBitmap);
    }

    /**
     * 设置是否滚动
     */
    public void setScroll(boolean scroll) {
        // Without data, a full rebuild is queued; with data, the matrix is kept and only the
        // foreground's scroll flag changes.
        if (ledData == null) {
            clearLedData();
            scheduleLedData();
        } else {
            // An offset of 2 is the value createLedData uses for static text; switching to
            // scrolling moves it by the screen column count minus 5, for example 42 - 5 = 37.
            if (scroll && ledData.getOffsetColumn() == 2) {
                ledData.shiftOffset(ledData.getScreenMaxColumn() - 5);
            }
            Logger.debugLong(TAG, "LED_SCROLL = " + ledData.isScroll());
            foregroundView.setLEDScroll(scroll);
            Logger.debugLong(TAG, "LED_SCROLL 2 = " + ledData.isScroll());
        }
        this.scroll = scroll;
    }

    /**
     * 设置滚动速度
     * 0 = 150 ms
     * 1 = 100 ms
     * 2 = 50 ms
     *
     * @param speed 滚动速度
     */
    public void setScrollSpeed(@IntRange(from = 0, to = 2) int speed) {
        this.scrollSpeed = speed;
        if (foregroundView != null) {
            // Speed 0 gives 150, speed 2 gives 50, and any other value, including 1, gives 100;
            // createLedData uses the same mapping.
            int time = 100;
            if (speed == 0) {
                time = 150;
            } else if (speed == 2) {
                time = 50;
            }
            foregroundView.setIntervalTime(time);
        }
    }

    /**
     * 重置LED屏数据
     */
    public final void clearLedData() {
        // foregroundView is set in the constructor, so it is non-null here.
        ledData = null;
        foregroundView.setLEDData(null);
    }

    /**
     * 设置LED属性，每次设置的时候，需要重置数据，因此此方法中使用了  clearLedData()方法
     */
    public void setLED(@ColorInt int color, boolean scroll, boolean glint) {
        // Unlike setTextColor, this always discards the matrix and rebuilds it.
        this.textColor = color;
        this.scroll = scroll;
        setGlint(glint);
        clearLedData();
        scheduleLedData();
    }

    /**
     * 设置LED屏属性，每次设置的时候，需要重置数据，因此此方法中使用了  clearLedData()方法
     */
    public void setLED(String text, String color, boolean scroll, boolean glint) {
        // Restarting the count makes parseTextColor return the first colour of the new list.
        tickCount = 0;
        this.text = text;
        if (TextUtils.isEmpty(text) || text.trim().length() == 0) {
            this.text = "LED弹幕";
        }
        this.textColor = parseTextColor(color);
        this.scroll = scroll;
        setGlint(glint);
        clearLedData();
        scheduleLedData();
    }

    /**
     * 设置LED屏属性，每次设置的时候，不应该重置数据，只需替换数据里面的颜色值即可
     * 如果LED屏目前没有数据，即 ledData == null，则清除所有数据并调度LED数据
     */
    public void setTextColors(String color) {
        // parseTextColor also replaces colors, so later ticks cycle through the new list.
        int textColor = parseTextColor(color);
        if (ledData == null) {
            this.textColor = textColor;
            clearLedData();
            scheduleLedData();
        } else {
            // Recolours the existing dots from the old colour to the new one; only non-scrolling
            // data is redrawn here.
            if (textColor != this.textColor) {
                ledData.replaceColor(this.textColor, textColor);
                if (!ledData.isScroll()) {
                    if (foregroundView != null) {
                        foregroundView.postInvalidate();
                    }
                }
                this.textColor = textColor;
            }
        }
    }

    /**
     * 设置LED屏属性，每次设置的时候，不应该重置数据，只需替换数据里面的颜色值即可
     * 如果LED屏目前没有数据，即 ledData == null，则清除所有数据并调度LED数据
     */
    public void setTextColor(@ColorInt int color) {
        // Also reached from onTick on the colour thread, so it takes the shared lock, and
        // postInvalidate is used because it works from any thread.
        synchronized (LEDView.class) {
            if (ledData == null) {
                this.textColor = color;
                clearLedData();
                scheduleLedData();
            } else {
                ledData.replaceColor(this.textColor, color);
                if (!ledData.isScroll()) {
                    if (foregroundView != null) {
                        foregroundView.postInvalidate();
                    }
                }
                this.textColor = color;
            }
        }
    }

    public void setGlintRate(@IntRange(from = 0, to = 2) int rate) {
    }

    /**
     * 解析以|分隔的文字颜色值，返回当前索引对应的颜色值，颜色为空时返回DEFAULT_COLOR
     */
    public final int parseTextColor(String color) {
        // Example: "#FF0000|#00FF00" fills colors with two entries and returns the one at
        // tickCount modulo 2. Color.parseColor throws IllegalArgumentException for an unparseable
        // entry, and that exception propagates to the caller.
        int targetColor = DEFAULT_COLOR;
        if (!TextUtils.isEmpty(color) && color.trim().length() != 0) {
            Logger.debugLong(TAG, "LED设置颜色 = " + color);

            synchronized (LEDView.class) {
                String[] split = color.split("\\|");
                int length = split.length;

                colors.clear();
                for (int i = 0; i < length; i++) {
                    int parseColor = Color.parseColor(split[i]);
                    colors.add(parseColor);
                }
                targetColor = getColorByDelta();
            }
        } else {
            colors.clear();
        }
        return targetColor;
    }

    /**
     * 设置LED屏显示的文字内容
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text) || text.trim().length() == 0) {
            text = getContext().getString(R.string.led_dan_mu);
        }
        // Setting the same text again leaves the current matrix and its scroll position untouched.
        if (!text.equals(this.text)) {
            this.text = text;
            clearLedData();
            scheduleLedData();
        }
    }

    /**
     * 设置背景颜色
     */
    public void setBgColor(@ColorInt int color) {
        // Only the background bitmap is redrawn; the text matrix is unaffected.
        bgColor = color;
        dotPaint.setColor(color);
        drawBackground();
    }

    /**
     * 设置LED屏是否闪烁
     */
    public void setGlint(boolean glint) {
        this.glint = glint;
        setGlintAnimEnable(glint);
    }

    /**
     * LED屏宽度和高度确定且文字不为空时，在后台线程中创建LED数据
     */
    public final void scheduleLedData() {
        // Calls made before the first layout do nothing; the layout listener's updateForeground
        // queues the build later.
        if (viewHeight != 0 && viewWidth != 0 && !TextUtils.isEmpty(text) && text.trim().length() != 0) {
            TaskExecutor.getInstance().execute(this::createLedData);
        }
    }

    /**
     * 创建LED屏数据
     */

    private void createLedData() {
        // Cleared first so that a concurrent setTextColor takes its rebuild path instead of
        // recolouring data that is about to be replaced.
        synchronized (LEDView.class) {
            // 重置数据对象
            ledData = null;
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The RGB channels of 3 act as a marker that getColorType checks; anti-aliased edge pixels
        // keep that colour at a lower alpha.
        textPaint.setColor(Color.parseColor("#FF030303"));
        textPaint.setTextSize(textSize);
        textPaint.setLetterSpacing(0.05f);
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/ZpixEX2_EX.ttf");
        textPaint.setTypeface(typeface);


        //1.获取写入的文字多少像素，获取位图大小
        float measureTextWidth = measureTextWidth(text);
        int ba = measureTextBaseline(text);


        // The height of 24 matches the 24 dot rows drawn by drawBackgroundBitmap, and the width is
        // the measured text width truncated to an int.
        Bitmap bitmap = Bitmap.createBitmap((int) measureTextWidth,
                24, Bitmap.Config.ARGB_8888);

        //2.进行画图
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, ba, textPaint);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Static text starts at column 2; scrolling text starts at the screen's column count, for
        // example 42.
        int offsetColumn = !scroll ? 2 : dotHorizontalCount;


        try {
            final int blankColumn = countBlankColumns(bitmap);
            Logger.infoLong(TAG, "最后空白行数 = " + blankColumn);
            // The matrix has 24 rows, and its columns exclude the trailing blank columns counted
            // above.
            LedMatrixData matrixData = new LedMatrixData(height, width - blankColumn, offsetColumn);
            matrixData.setScreenMaxColumn(dotHorizontalCount);
            matrixData.setScreenMaxRow(24);
            matrixData.setScroll(scroll);
            if (scrollSpeed == 0) {
                matrixData.setScrollSpeed(150);
            } else if (scrollSpeed == 2) {
                matrixData.setScrollSpeed(50);
            } else {
                matrixData.setScrollSpeed(100);
            }
            // The data is filled and published under the same lock the other writers use.
            synchronized (LEDView.class) {
                fillLedData(matrixData, bitmap, blankColumn);
                // The pixels are already copied into the matrix, so the bitmap is released before
                // the data is published.
                bitmap.recycle();
                ledData = matrixData;
                if (foregroundView != null) {
                    foregroundView.setLEDData(matrixData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 填充LED数据
     *
     * @param ledMatrixData LED屏数据
     */
    public final void fillLedData(LedMatrixData ledMatrixData, Bitmap bitmap, int blankColumn) {
        try {
            // 去除末尾空白列之后的位图宽度
            int bitmapWidth = bitmap.getWidth() - blankColumn;
            int bitmapHeight = bitmap.getHeight();
            Log.d(TAG, "bitmap width : " + bitmapWidth + "   bitmap height = " + bitmapHeight);
            // Walks column by column: transparent pixels stay transparent, marked text pixels
            // become textColor, faint edge pixels become transparent, and any other colour is
            // stored unchanged.
            for (int column = 0; column < bitmapWidth; column++) {
                for (int row = 0; row < bitmapHeight; row++) {

                    int pixel = bitmap.getPixel(column, row);
                    if (pixel != Color.TRANSPARENT) {
                        int colorType = getColorType(pixel);
                        if (colorType == 1) {
                            pixel = textColor;
                        } else if (colorType == 0) {
                            pixel = Color.TRANSPARENT;
                        }
                    }
                    ledMatrixData.setDot(row, column, pixel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断像素是否为绘制文字所用的颜色（RGB值均为3），透明度大于75时认为是文字，否则认为是字体边缘
     *
     * @param color 颜色值
     * @return 0 表示边缘颜色 1 文字颜色值 2 其他
     */
    public final int getColorType(int color) {
        // Example: a pixel with alpha 200 whose channels read 3 returns 1, the same pixel with
        // alpha 60 returns 0, and anything else returns 2.
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.red(color);
        int blue = Color.blue(color);
        if (red == 3 && green == 3 && blue == 3) {
            if (alpha > 75) {
                return 1;
            } else {
                return 0;
            }
        }
        return 2;
    }

    /**
     * 获取文字内容的宽度
     */
    public final float measureTextWidth(String text) {
        float width = 0;
        try {
            // Measured on an unattached EditText with an UNSPECIFIED spec, at textSize in pixels
            // and in the same asset font; any exception yields 0.
            EditText tv = new EditText(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/ZpixEX2_EX.ttf");
            tv.setTypeface(typeface);
            tv.setMaxLines(1);
            tv.setText(text);
            int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            tv.measure(measureSpec, measureSpec);
            width = tv.getMeasuredWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    /**
     * 获取文字基线
     */
    public final int measureTextBaseline(String text) {
        int baseLine = 0;
        try {
            TextView tv = new TextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/ZpixEX2_EX.ttf");
            tv.setTypeface(typeface);
            tv.setMaxLines(1);
            tv.setText(text);
            int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            tv.measure(measureSpec, measureSpec);
            int measuredHeight = tv.getMeasuredHeight();
            int measuredWidth = tv.getMeasuredWidth();
            Log.i(TAG, "ba measureWidth = " + measuredWidth
                    + " | measureHeight = " + measuredHeight);

            int baseLine1 = tv.getBaseline();
            // Puts the text's vertical centre on row 12 of the 24-row bitmap. Example: baseline 15
            // and measured height 20 give 15 - 10 + 12 = 17.
            baseLine = baseLine1 - measuredHeight / 2 + 12;
            Log.i(TAG, "ba Width = " + tv.getWidth()
                    + " | Height = " + tv.getHeight()
                    + " | baseLine = " + baseLine1
                    + " | baseLine = " + baseLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseLine;
    }


    /**
     * 统计位图右侧末尾的空白列数
     */
    public final int countBlankColumns(Bitmap bitmap) {
        int blankWidth = 0;
        try {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // Scans from the right and stops at the first column that has any non-transparent
            // pixel; the loop stops at x > 0, so column 0 is never counted. A fully transparent
            // bitmap 10 wide returns 9.
            for (int x = width - 1; x > 0; x--) {
                boolean isBlankColumn = true;
                for (int j = 0; j < height; j++) {
                    // 该列所有像素均为透明时表示空白列
                    if (bitmap.getPixel(x, j) != Color.TRANSPARENT) {
                        isBlankColumn = false;
                        break;
                    }
                }
                if (!isBlankColumn) {
                    break;
                }
                blankWidth++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blankWidth;
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the colour thread before detaching so ticks no longer reach this view after it
        // leaves the window.
        stopColorThread();
        super.onDetachedFromWindow();
    }

    public final void startColorThread() {
        // Always stops the previous thread and creates a fresh one, because a Java Thread cannot
        // be started twice.
        stopColorThread();
        if (colorThread == null) {
            colorThread = new ColorCycleThread(colorInterval);
            colorThread.setListener(this);
        }
        // A crash in the colour thread stops it and schedules a restart on this view 1.5 s later
        // through postDelayed.
        colorThread.setUncaughtExceptionHandler((t, e) -> {
            onColorThreadError(t, e);
        });
        colorThread.start();
        Log.d(TAG, "开始线程");
    }

    private void onColorThreadError(Thread thread, Throwable throwable) {
        stopColorThread();
        postDelayed(this::startColorThread, 1500L);
    }

    public final void stopColorThread() {
        if (colorThread != null) {
            Log.d(TAG, "停止线程");
            // Both interrupted and cancelled, then dropped, so the next startColorThread builds a
            // new instance.
            colorThread.interrupt();
            colorThread.cancel();
            colorThread = null;
        }
    }
}
