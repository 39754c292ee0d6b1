/*
 * Builds QR code bitmaps with ZXing's Encoder, draws the module matrix itself onto a Canvas, and
 * renders a poster view to a bitmap. createQrCode fixes the encoding choices and hands off to
 * encodeQrBitmap, which checks its input and encodes. renderMatrix then scales the matrix plus a
 * margin uniformly into the requested size and centres it. createPoster inflates a layout, puts
 * the QR bitmap in it, measures and lays it out, and copies its drawing cache.
 */
package app.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.beltatra.tici.R;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeBitmap {

    /**
     * 生成二维码
     *
     * @param qrInfo     二维码内容字符串
     * @param qrWidth    二维码宽度
     * @param qrHeight   二维码高度
     * @param logoBitmap 未使用
     * @return 返回生成的二维码
     */
    public static Bitmap createQrCode(String qrInfo, int qrWidth, int qrHeight, Bitmap logoBitmap) {
        // 二维码四周留白的点阵数
        int MATRIX_WIDTH = 1;
        // The fixed choices are UTF-8 text, the highest error-correction level H, a one-module
        // margin, and black modules on white. logoBitmap is not used.
        Bitmap bitmap = encodeQrBitmap(qrInfo, "UTF-8", qrWidth, qrHeight, MATRIX_WIDTH, ErrorCorrectionLevel.H, Color.BLACK, Color.WHITE);
        return bitmap;
    }

    /**
     * 将字符串编码为二维码位图，内容为空、尺寸无效或编码失败时返回 null
     */
    @Nullable
    public static Bitmap encodeQrBitmap(String source, String charset, int w, int h, int matrixCubicSize,
                                        ErrorCorrectionLevel level, int foreground, int background) {
        if (TextUtils.isEmpty(source) || w <= 0 || h <= 0) {
            return null;
        }
        // A negative margin is clamped to zero. The margin is counted in modules, not pixels.
        int margin = Math.max(0, matrixCubicSize);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, charset);
        try {
            ByteMatrix matrix = Encoder.encode(source, level, hints).getMatrix();
            if (matrix == null) {
                return null;
            }
            return renderMatrix(matrix, w, h, margin, foreground, background);
        } catch (WriterException e) {
            // An encoding failure is only printed, and the method then falls through to return
            // null.
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap renderMatrix(@NonNull ByteMatrix matrix, int w, int h, int margin,
                                      int foreground, int background) {
        final int matW = matrix.getWidth(), matH = matrix.getHeight();
        // margin << 1 adds the margin on both sides, so a 25-module matrix with margin 1 spans 27
        // modules.
        final int totalW = matW + (margin << 1), totalH = matH + (margin << 1);
        float uintW, uintH, offW, offH;
        // 很有可能图片宽高比与二维码本身宽高比不同，二维码点阵若需显示为正方形点阵，其宽高比例应为1
        // 当二维码宽高比例大于图片宽高比例时，通过缩放使二维码宽和图片宽一致
        // 当二维码宽高比例小于图片宽高比例时，通过缩放使二维码高和图片高一致
        // 基于此会有一边不能完全填充，因此需要居中
        final float imageRatio = 1f * w / h, codeRatio = 1f * totalW / totalH;
        if (imageRatio == codeRatio) {
            uintW = 1f * w / totalW;
            uintH = uintW;
            offW = 0f;
            offH = 0f;
        } else if (imageRatio < codeRatio) {
            uintW = 1f * w / totalW;
            uintH = uintW;
            offW = 0f;
            // The cast applies before the shift, so fractional pixels are dropped before halving.
            offH = (int) (h - w / codeRatio) >> 1;
        } else {
            // The image is relatively wider, so its height sets the module size and the spare
            // width is split left and right. A 540x300 image gives offW = (540 - 300) >> 1 = 120.
            uintW = 1f * h / totalH;
            uintH = uintW;
            offW = (int) (w - codeRatio * h) >> 1;
            offH = 0f;
        }
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas can = new Canvas(bitmap);
        can.drawColor(background);
        // 画二维码前景区域
        final Paint forePnt = new Paint();
        forePnt.setColor(foreground);
        forePnt.setStyle(Paint.Style.FILL);
        // Only modules with value 1 are painted; everything else, including the margin ring, keeps
        // the background colour. Rectangle edges are floats, so modules can fall on fractional
        // pixels.
        for (int y = 0; y < matH; y ++) {
            final float top = offH + (margin + y) * uintH;
            for (int x = 0; x < matW; x ++) {
                if (matrix.get(x, y) == 1) { //前景色区域
                    final float left = offW + (margin + x) * uintW;
                    can.drawRect(left, top, left + uintW, top + uintH, forePnt);
                }
            }
        }
        return bitmap;
    }

    /**
     * 根据宽、高(单位为像素)生成图片
     * @param context Context
     * @param w 海报宽度
     * @param h 海报高度
     * @param qrCodeBitmap 二维码Bitmap
     * @return 创建的图片
     */
    public static Bitmap createPoster(Context context, int w, int h, Bitmap qrCodeBitmap) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View containerView = inflater.inflate(R.layout.view_share_poster_layout, null);
        RelativeLayout rlRoot = containerView.findViewById(R.id.rl_root);
        ImageView qrCodeIv = containerView.findViewById(R.id.iv_qr_code);

        // 按给定宽、高生成精确模式的 MeasureSpec
        int width = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);

        // 设置二维码
        qrCodeIv.setImageBitmap(qrCodeBitmap);

        // 测量、布局（要在 view 的绘制缓存之前，否则绘制出的图片是没有排版的）
        measureAndLayout(containerView, width, height);

        // 转换位图
        return viewToBitmap(containerView);
    }

    /**
     * 得到 view 的位图对象
     */
    public static Bitmap viewToBitmap(View view) {
        // 开启 view 的绘图缓存
        view.setDrawingCacheEnabled(true);
        // 创建绘图缓存
        view.buildDrawingCache(true);
        // 获取绘图缓存中的位图对象
        Bitmap retBitmap = view.getDrawingCache();
        // When no cache is available, null is returned and the drawing cache stays enabled on the
        // view.
        if (retBitmap != null) {
            // 如果不创建位图对象，那么当 setDrawingCacheEnabled 方法调用之后，上面获取的位图对象指向的图像将被释放
            retBitmap = Bitmap.createBitmap(retBitmap);
            // 绘图缓存用完后，需要销毁
            view.setDrawingCacheEnabled(false);
        }
        return retBitmap;
    }

    /**
     * 测量和布局 View
     *
     * @param width  宽度
     * @param height 高度
     */
    public static void measureAndLayout(View containerView, int width, int height) {
        // 设置布局的尺寸和位置
        containerView.layout(0, 0, width, height);
        // 生成精确模式的宽、高参数，并测量
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // measure runs after a first layout with the given size. A second layout then applies the
        // measured size, so children are positioned before the drawing cache is built.
        containerView.measure(measuredWidth, measuredHeight);
        // 根据测量的宽、高值，重新设置布局的尺寸和位置
        containerView.layout(0, 0, containerView.getMeasuredWidth(), containerView.getMeasuredHeight());
    }
}
