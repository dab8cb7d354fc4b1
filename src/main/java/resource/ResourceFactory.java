/*
 * Imports user-chosen content into per-type resource folders and wraps it in resource beans.
 * createResource copies the Uri into the type folder under the MD5 of the Uri string and reads the
 * file's leading bytes as hex. It then builds a font, layer, masking, image or SVG bean, chosen by
 * the type key and that header. When a file is rejected or cannot be parsed, the copy is deleted
 * and an exception is thrown. renderToFile draws a layer into a bitmap for layer thumbnails, and
 * UriToResource exposes createResource as an RxJava Function.
 */
package resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceFontBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceLayerBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceMaskingBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceSVGBean;

import com.google.gson.Gson;

import app.resources.AppContext;
import app.manager.ServiceLocator;
import app.registry.InstanceRegistry;
import app.storage.BackupFileSource;
import app.drawing2.Layer;
import app.editor.group.DrawingLayer;
import app.function.DrawingToElementFunction;
import app.function.FontPreviewFunction;
import app.geometry.DensityUtil;
import app.util.FileUtils;
import app.util.HashUtils;
import app.mapper.ResultMapper;
import app.config2.UserDataHelper;
import io.reactivex.rxjava3.functions.Function;
import poster.FontNameReader;
import template.json.LayoutParser;
import textlayout.BitmapDecoder;

import java.io.File;
import java.util.Random;

import org.json.JSONObject;

public class ResourceFactory {

  public final File spacesDir;   // 元素保存根目录

  public ResourceFactory(){
    // Resolved once per instance; getTypeDir places each type folder under it.
    this.spacesDir = ServiceLocator.get(BackupFileSource.class).getDataDir(AppContext.getContext(),"spaces");
  }


    /**
     * 将一个图层对象，保存到目标文件
     * @param layer 目标图层对象
     * @param target 目标文件地址，为null时在临时目录生成
     * @param size 绘制图像宽度
     * @return 目标文件对象，图层为null时返回null
     */
    public File renderToFile(Layer layer, File target, int size){
        if (layer == null)return null;
        DrawingLayer group = layer.getDrawingLayer();
        // The scale maps the layer's own width onto size pixels and the height keeps the aspect: a
        // 512x1024 layer at size 256 gives scale 0.5 and a 256x512 bitmap.
        float scale = size / group.getW();
        Bitmap bitmap = Bitmap.createBitmap(size, (int) (group.getH() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        canvas.setMatrix(matrix);
        layer.draw(canvas, false, false, null);
        if (target == null) {
            // Without a target, a cache file is used, named by the MD5 of the current time and a
            // random number from 1000 to 9998.
            target = new File(
                    ServiceLocator.get(BackupFileSource.class).getCacheDir(AppContext.getContext(),"temp"),
                    HashUtils.md5(System.currentTimeMillis()+"_"+(1000 + (new Random().nextInt(8999))))+".webp");
        }
        // If saving fails, any partial file is deleted but the path is still returned, so callers
        // check exists(), as createResource does for the thumbnail.
        if (!DensityUtil.saveBitmap(target, bitmap, 75, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP)
                && target.exists()){
            target.delete();
        }
        if (!bitmap.isRecycled())bitmap.recycle();
        return target;
    }

  public File getTypeDir(String type){
    // A null or empty type falls back to sticker.
    type = type == null || type.isEmpty() ? "sticker":type;
    File file = new File(spacesDir, String.valueOf(UserDataHelper.getInstance().getResourceTypeId(type)));
    // An existing directory is returned as is; otherwise it is created, and null comes back if
    // creation fails.
    return file.isDirectory() && file.exists() || file.mkdirs() ? file:null;
  }

  public File saveUriToFile(Uri uri, String typeKey, String targetName){
    if (uri == null)return null;
    File typeDir = getTypeDir(typeKey);
    if (typeDir == null)return null;
    // With no name given, the MD5 of the Uri string is used, so importing the same Uri again
    // writes over the same file.
    File target = new File(typeDir, TextUtils.isEmpty(targetName) ? HashUtils.md5(uri.toString()):targetName);
    return FileUtils.copyUri(AppContext.getContext(), target, uri) ? target:null;
  }


  public ResourceBean createResource(String typeKey, Uri uri)throws Exception {
    ResourceBean bean = null;
    if (uri == null)throw new Exception("uri is null");
    String md5 = HashUtils.md5(uri.toString());
    File file = saveUriToFile(uri, typeKey, md5);
    if (file == null) throw new Exception("save file is null");
    ResourceFontBean fontBean;
    ResourceLayerBean layerBean;
    // The type checks below compare this header string by prefix against fixed hex signatures.
    String head = DensityUtil.readHeaderHex(file, 10);//头文件判断类型
    if ("font".equals(typeKey)) {
      // 字体解析
      FontNameReader reader = new FontNameReader();
      try {
        reader.loadFile(file);
      } catch (Exception e) {
        // A file that fails to parse is deleted before the exception, here and in the layer branch
        // below.
        file.delete();
        throw new Exception("字体解析失败，仅支持TTF格式!");
      }
      // From here on, the font is referenced through the copied file, not the source Uri.
      uri = Uri.fromFile(file);
      String key = uri.toString();
      fontBean = new ResourceFontBean();
      fontBean.setMd5(md5);
      fontBean.setKey(key);
      fontBean.setUri(key);
      fontBean.setName(reader.getDisplayName());
      fontBean.setCid(100000);
      bean = new FontPreviewFunction().apply(fontBean);
    } else if ("layer".equals(typeKey)) {
      Layer layer = null;
      Gson gson = new Gson();
      try{
        // The layer JSON is read from the source Uri; the copy is then overwritten below with the
        // exported layer.
        String content = FileUtils.readText(AppContext.getContext(), uri);
        layer = new DrawingToElementFunction()
                .apply(new ResultMapper()
                        .apply(InstanceRegistry.get(LayoutParser.class)
                                .parsePage(new JSONObject(content), gson)));
        if (!layer.getDrawingLayer().isValid())throw new Exception("图层数据无效!");
      } catch (Exception e){

        file.delete();
        throw new Exception("图层解析失败!");
      }
      DrawingLayer group = layer.exportDrawingLayer();
      if (FileUtils.writeText(file, gson.toJson(group)) == null) {
        throw new Exception("图层数据保存失败!");
      }
      layerBean = new ResourceLayerBean();
      layerBean.setUri(Uri.fromFile(file).toString());
      // The ratio is width per height times 100, truncated: a 1080 by 1920 layer gives 56.
      layerBean.setRatio((int) (group.getW() * 100f / group.getH()));
      // The thumbnail is a 256-pixel-wide render stored beside the data file with a _thumb suffix.
      File thumb = renderToFile(layer, new File(file.getAbsolutePath()+"_thumb"), 256);
      if (thumb!=null && thumb.exists())layerBean.setThumb(Uri.fromFile(thumb).toString());
      bean = layerBean;
    } else if ("masking".equals(typeKey)) {
      // Masks accept both the signatures the default branch treats as SVG and its bitmap
      // signatures; backgrounds and textures below accept only the bitmap ones.
      if (head.startsWith("FFD8FF") || head.startsWith("89504E47")|| head.startsWith("52494646")
              ||head.startsWith("3C3F786D6C")  | head.startsWith("3C737667")){
        ResourceMaskingBean maskingBean = new ResourceMaskingBean();
        maskingBean.setUri(Uri.fromFile(file).toString());
        bean = maskingBean;
      }
    } else if ("background".equals(typeKey) || "texture".equals(typeKey)){
      if (head.startsWith("FFD8FF") || head.startsWith("89504E47")|| head.startsWith("52494646")){
        ResourceImageBean imageBean = new ResourceImageBean();
        imageBean.setUri(Uri.fromFile(file).toString());
        bean = imageBean;
      }
    } else {
      // SVG或位图元素
      if (head.startsWith("3C3F786D6C")  | head.startsWith("3C737667")){
        bean = new ResourceSVGBean();
      } else if (head.startsWith("FFD8FF") || head.startsWith("89504E47")|| head.startsWith("52494646")){
        bean = new ResourceImageBean();
      }
      if (bean!=null){
        bean.setUri(Uri.fromFile(file).toString());
      }
    }
    // Any branch that built no bean, such as one with an unmatched header, ends here and removes
    // the copy.
    if (bean == null) {
      file.delete();
      throw new Exception("unknown file type");
    }
    // 单独处理含有尺寸数据项
    if (bean instanceof ResourceImageBean) {
      int[] size = ServiceLocator.get(BitmapDecoder.class).decodeSize(AppContext.getContext(), Uri.fromFile(file));
      // Images get an integer ratio from their decoded size, so 800 by 600 gives 133; an
      // undecodable size leaves the ratio unset.
      if (size != null)((ResourceImageBean) bean).setRatio((size[0] * 100) / size[1]);
    }
    return bean;
  }

  public static class UriToResource implements Function<Uri, ResourceBean>{

    public final String resourceType;

    public UriToResource(String type){
      this.resourceType = type;
    }

    @Override
    public ResourceBean apply(Uri in) throws Exception {
      // Each call builds a fresh factory, so the spaces directory is resolved again for every Uri.
      return new ResourceFactory().createResource(resourceType, in);
    }
  }

}
