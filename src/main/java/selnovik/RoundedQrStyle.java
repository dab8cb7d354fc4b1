/*
 * Draws a QR matrix with rounded outlines: each set module becomes a square whose outer corners
 * are arcs where no neighbour touches them, and each empty module gets concave fillets in corners
 * enclosed by two set neighbours, so adjoining modules blend into smooth shapes. All pieces are
 * collected into one Path and drawn with a single drawPath.
 */
package selnovik;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.zxing.qrcode.encoder.ByteMatrix;

/**
 * 圆角QR码样式
 */
public class RoundedQrStyle extends QrStyle {

    @Override
    public void draw(Canvas canvas, Paint physicsStyle, ByteMatrix byteMatrix, float size, int flag) {
        int matrixWidth = byteMatrix.getWidth();
        int matrixHeight = byteMatrix.getHeight();
        float xs = size / matrixWidth, ys = size / matrixHeight;
        float s = Math.min(xs, ys);

        Path path = new Path();
        // style is a percentage of half the module side: style 100 gives radius s/2, a full circle
        // for a lone module; with s = 10 and style 60 the radius is 3.
        float radius = (getStyle()/2f)* s/100;
        for (int j = 0; j < matrixHeight; j++) {
            for (int i = 0; i < matrixWidth; i++) {
                // Neighbour indices may fall outside the matrix; every lookup below checks bounds
                // first, treating outside cells as empty.
                int left = i - 1, top = j - 1, right = i + 1, bottom = j + 1;
                float x = i * s, y = j * s, x2 = x + s, y2 = y + s;
                boolean topFilled = top  >= 0 && byteMatrix.get(i, top) == 1;
                boolean leftFilled = left >= 0 && byteMatrix.get(left, j) == 1;
                boolean rightFilled = right < matrixWidth && byteMatrix.get(right, j) == 1;
                boolean bottomFilled = bottom < matrixHeight && byteMatrix.get(i, bottom) == 1;
                // Corners are named l top-left, t top-right, r bottom-right, b bottom-left; a
                // corner is rounded only when both edge neighbours beside it and the diagonal one
                // are empty.
                if (byteMatrix.get(i, j) == 1) {
                    // 实心模块: 无相邻实心模块的角画成圆角
                    boolean l = !topFilled && !leftFilled &&
                            (left < 0 || top < 0 || byteMatrix.get(left, top) != 1);
                    boolean t = !topFilled && !rightFilled &&
                            (right >= matrixWidth || top < 0 || byteMatrix.get(right, top) != 1);
                    boolean r = !bottomFilled && !rightFilled &&
                            (right >= matrixWidth || bottom >= matrixHeight || byteMatrix.get(right, bottom) != 1);
                    boolean b = !bottomFilled && !leftFilled &&
                            (left < 0 || bottom >= matrixHeight || byteMatrix.get(left, bottom) != 1);

                    // The outline runs clockwise from the left edge at the top-left corner; a
                    // rounded corner replaces the vertex with a 90° arc inside a box of side
                    // 2·radius, a sharp one with a line to the vertex.
                    Path path1 = new Path();
                    if(l){
                        path1.moveTo(x, y+radius);
                        path1.arcTo(new RectF(x,y,x+radius*2,y+radius*2),-180,90,false);
                    } else {
                        path1.moveTo(x, y);
                    }
                    if(t){
                        path1.lineTo(x2-radius, y);
                        path1.arcTo(new RectF(x2-radius*2,y,x2,y+radius*2), -90,90,false);
                    } else {
                        path1.lineTo(x2, y);
                    }
                    if(r){
                        path1.lineTo(x2, y2-radius);
                        path1.arcTo(new RectF(x2-radius*2,y2-radius*2,x2,y2), 0,90,false);
                    } else {
                        path1.lineTo(x2, y2);
                    }
                    if(b){
                        path1.lineTo(x+radius, y2);
                        path1.arcTo(new RectF(x,y2-radius*2,x+radius*2,y2), 90,90,false);
                    } else {
                        path1.lineTo(x, y2);
                    }
                    path1.close();
                    path.addPath(path1);
                } else {
                    // 空白模块: 两侧相邻实心模块围成的内角补圆
                    if(topFilled && leftFilled){
                        // Fills the part of the top-left radius-by-radius square outside the
                        // quarter circle, sweeping back from the top point to the left point, so
                        // the inside of an L of set modules looks rounded.
                        Path path1 = new Path();
                        path1.moveTo(x, y+radius);
                        path1.lineTo(x, y);
                        path1.lineTo(x+radius, y);
                        path1.arcTo(new RectF(x,y,x+radius*2,y+radius*2), -90,-90,false);
                        path1.close();
                        path.addPath(path1);
                    }
                    // The other three fillets mirror this one at the top-right, bottom-right and
                    // bottom-left corners.
                    if(topFilled && rightFilled){
                        Path path1 = new Path();
                        path1.moveTo(x2-radius, y);
                        path1.lineTo(x2, y);
                        path1.lineTo(x2, y+radius);
                        path1.arcTo(new RectF(x2-radius*2,y,x2,y+radius*2), 0,-90,false);
                        path1.close();
                        path.addPath(path1);
                    }
                    if(bottomFilled && rightFilled){
                        Path path1 = new Path();
                        path1.moveTo(x2, y2-radius);
                        path1.lineTo(x2, y2);
                        path1.lineTo(x2-radius, y2);
                        path1.arcTo(new RectF(x2-radius*2,y2-radius*2,x2,y2), 90,-90,false);
                        path1.close();
                        path.addPath(path1);
                    }
                    if(bottomFilled && leftFilled){
                        Path path1 = new Path();
                        path1.moveTo(x+radius, y2);
                        path1.lineTo(x, y2);
                        path1.lineTo(x, y2-radius);
                        path1.arcTo(new RectF(x,y2-radius*2,x+radius*2,y2), 180,-90,false);
                        path1.close();
                        path.addPath(path1);
                    }
                }
            }
        }
        canvas.drawPath(path, physicsStyle);
    }
}
