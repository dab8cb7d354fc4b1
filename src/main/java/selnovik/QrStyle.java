/*
 * Turns a ZXing ByteMatrix into square modules on a Canvas, drawing corner-block modules, other
 * set modules, or both according to flag bits.
 */
package selnovik;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;

import com.google.zxing.qrcode.encoder.ByteMatrix;

/**
 * QR码样式类
 */
public class QrStyle {

    // 位图元素生效位标记
    public static final int finderFlag = 1; // finder影响位
    public static final int dataFlag = 2; // datacode影响位

    /**
     * Read by RoundedQrStyle as the corner radius in percent of half a module.
     */
    public int style;

    /**
     * True inside the 7×7 corner blocks at top-left, top-right and bottom-left; for width 21,
     * column 14 counts because 21 - 14 = 7.
     */
    public boolean isFinder(int i, int j, int matrixWidth, int matrixHeight) {// 定位图像
        return i < 7 && j < 7 || matrixWidth - i <= 7 && j < 7 || i < 7 && matrixHeight - j <= 7;
    }

    public Path buildPath(@NonNull ByteMatrix matrix, float size, int flag) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // One module side fits both dimensions, so modules stay square even when the matrix width
        // and height differ.
        float xs = size/matrixWidth, ys = size/matrixHeight;
        float s = Math.min(xs, ys);
        Path path = new Path();
        for (int j = 0; j < matrixHeight; j++) {
            for (int i = 0; i < matrixWidth; i++) {
                if(matrix.get(i,j) == 1){
                    boolean isFinder = isFinder(i, j, matrixWidth, matrixHeight);
                    if(isFinder && (flag & finderFlag) != 0 || !isFinder && (flag & dataFlag) != 0) {
                        float x = i * s;
                        float y = j * s;
                        path.addRect(x, y, x + s, y + s, Path.Direction.CW);
                    }
                }
            }
        }
        return path;
    }

    /**
     *
     * @param canvas 画布
     * @param physicsStyle 画笔
     * @param byteMatrix qr数据集
     * @param size 扫码区域规定大小
     * @param flag 待渲染图元的标记 {@link #finderFlag} / {@link #dataFlag}
     */
    public void draw(Canvas canvas, Paint physicsStyle, ByteMatrix byteMatrix, float size, int flag) {
        if(byteMatrix == null) return;
        if(canvas == null) return;
        if(physicsStyle == null) return;

        // 缩放变换矩阵
        Matrix phasMt = null;
        // Traced for size 100 and width 21: 100 % 21 = 16, so the path is built at 116 and scaled
        // by 100/116, keeping the drawn extent at 100.
        if(((int)size) % byteMatrix.getWidth() != 0){// 尺寸不能被矩阵宽度整除时缩放修正
            phasMt = new Matrix();
            float scale = (int)size;
            scale += ((int)size) % byteMatrix.getWidth();
            float resize = size / scale;
            phasMt.setScale(resize, resize);
            size = scale;
        }
        Path path = buildPath(byteMatrix, size, flag);
        if(phasMt != null) path.transform(phasMt);
        canvas.drawPath(path, physicsStyle);
    }

    public QrStyle setStyle(int style) {
        this.style = style;
        return this;
    }

    public int getStyle() {
        return style;
    }
}
