package crop;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Environment;

import log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import app.storage.BackupFileSource;

import util.BitmapSaver;
import app.util.HashUtils;

/**
 * 截图输出器
 */
public class ShapeCropper {

    /**
     * 获得图片及各目标区域最短边的一半
     *
     * @param width  图片宽度
     * @param height 图片高度
     * @param shapes 目标形状（相对比例）
     * @return float 最短边的一半
     */
    public float minScale(float width, float height, float[][] shapes) {
        // Shapes are relative [x, y, w, h]. The result is half the shortest of the image sides and
        // each shape's absolute sides: 1000×800 with w 0.5 and h 0.25 gives 200, so 100.
        float maxSize = Math.min(width,height);
        float minSize = maxSize;
        for (float[] box : shapes) {
            // 返回可裁剪的最短边
            minSize = Math.min(minSize, Math.min(width * box[2], height * box[3]));
        }
        return minSize / 2;
    }


    /**
     * 生成多图片并保存到指定路径, 返回路径集合
     *
     * @param input           原图片
     * @param shapes          形状集合
     * @param insetScale      内缩系数
     * @param radiusScale     圆角系数
     * @param backgroundColor 填充背景色
     * @param dir             输出目录
     * @param prefix          文件名前缀
     * @param clipper         图片裁剪工具
     * @return 路径结果集合，失败时为null
     */
    public List<File> saveCrops(Bitmap input,
                                float[][] shapes,
                                float insetScale,
                                float radiusScale,
                                int backgroundColor,
                                File dir, String prefix,
                                BitmapClipper clipper) {

        if (input == null || input.isRecycled() || shapes == null || shapes.length < 1) {
            return null;
        }


        // Inset and radius scale with that half-edge, so they stay proportional to the image. A
        // half-edge of 100 with insetScale 0.1 gives a 10-pixel inset.
        float sizeScale = minScale(input.getWidth(),input.getHeight(), shapes);
        // 内缩大小与圆角半径
        float inset = sizeScale * insetScale;
        float radius = sizeScale * radiusScale;


        // 生成唯一标识
        if (prefix == null || prefix.isEmpty()) {
            // A random prefix keeps separate calls from overwriting each other's files.
            prefix = HashUtils.hash(UUID.randomUUID().toString());
        }
        // 保存文件目录
        if (dir == null) {
            dir = ServiceLocator.get(BackupFileSource.class).getDirectory(AppContext.getContext(), Environment.DIRECTORY_PICTURES);
        }
        // 图片裁剪器
        if(clipper==null){
            clipper= new BitmapClipper(input,backgroundColor);
        }
        List<File> result = new ArrayList<>();
        try {
            int maxSize= shapes.length;
            for (int i = 0; i < maxSize; i++) {
                Bitmap bitmap = clipper.crop(shapes[i], inset, radius);
                // The file index matches the shape's index.
                File file = new File(dir, prefix + "_" + i + ".jpg");
                boolean status = BitmapSaver.save(bitmap, file, Bitmap.CompressFormat.JPEG, 90);
                // Each crop is recycled right after saving, before the status check, so a failed
                // save does not keep it.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (!status) {
                    throw new Exception("存储失败!");
                }
                result.add(file);
            }
        } catch (Exception e) {
            // Any failure deletes the files already written and returns null, so callers get
            // either all crops or none.
            Logger.error(e.getLocalizedMessage());
            for (File file : result) {
                file.delete();
            }
            result = null;
        }
        return result;
    }

    /**
     * 生成绘制路径
     *
     * @param width       宽度
     * @param height      高度
     * @param shapes      形状集合
     * @param shapeInset  形状的内插系数
     * @param shapeRadius 图形的外圆角系数
     * @return 绘制路径
     */
    public Path buildPath(float width, float height,
                          float[][] shapes,
                          float shapeInset,
                          float shapeRadius) {
        Path result = new Path();
        // The negated comparisons also reject NaN sizes; in that case an empty path is returned.
        if (shapes == null || shapes.length <= 0 || !(width > 0.0001) || !(height > 0.0001)) {
            return result;
        }
        // 最短边的一半
        float minSize=minScale(width,height, shapes);
        // 内插值
        shapeInset = shapeInset * minSize;
        // 半径
        shapeRadius = shapeRadius * minSize;

        RectF frame=new RectF();
        for (int i = 0; i < shapes.length; i++) {
            // Right and bottom are zeroed here, then set from the relative width and height.
            frame.set(width * shapes[i][0], height * shapes[i][1],0,0);
            frame.right = frame.left + (width * shapes[i][2]);
            frame.bottom = frame.top + (height * shapes[i][3]);
            // 内插
            if(shapeInset>0.0001f){
                frame.inset(shapeInset,shapeInset);
            }
            if (shapeRadius > 0.0001f) {
                result.addRoundRect(frame, shapeRadius, shapeRadius, Path.Direction.CW);
            } else {
                result.addRect(frame, Path.Direction.CW);
            }
        }
        return result;
    }
}
