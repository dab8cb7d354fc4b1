package fenmeno;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;

import dalvik.system.ZipPathValidator;

import app.text.BackgroundLayer;
import app.text.ImageLayer;
import app.text.LogoLayer;
import app.text.ShapeElement;

import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;

import app.drawing.design.Design;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.resources.AppContext;

import component.ComponentRegistry;

import app.manager.ServiceLocator;

import app.design.DesignParser;

import org.json.JSONObject;

import app.storage.BackupFileSource;

import app.util.FileUtils;
import app.util.HashUtils;

import log.Logger;

public class PosterArchive {

    /**
     * Reads the JSON and the zip from the same stream in that order; PosterContainer consumes only
     * the header and JSON bytes, so the ZipInputStream then starts at the zip. Any exception is
     * caught, both streams are closed, and it is rethrown before a Poster is built.
     */
    public Poster importPoster(File file) throws Exception {
        Exception error = null;
        ZipInputStream zipStream = null;
        Design design = null;
        JSONObject datas = null;
        FileInputStream fis = new FileInputStream(file);
        // Backup root with a trailing slash; rewritten resource paths and extracted files share
        // this base.
        String root = ComponentRegistry.get(BackupFileSource.class).getRoot(AppContext.getContext()).getAbsolutePath() + "/";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // 关闭系统对zip条目路径的校验
                ZipPathValidator.clearCallback();
            }
            PosterContainer pc = new PosterContainer(fis);
            if (!TextUtils.isEmpty(pc.json)) {
                datas = new JSONObject(pc.json);
            } else
                throw new Exception("无效的数据文件!");

            // 解析画布数据
            design = ServiceLocator.get(DesignParser.class).apply(datas.optString("d"));
            if (design == null || !design.isValid())
                throw new Exception("解析画布数据失败!");
            collectResources(design, null, "file://" + root);// 将相对路径替换为本地路径

            zipStream = new ZipInputStream(fis);
            // Canonical extraction directory with a trailing separator, so the check below cannot
            // accept a sibling such as <root>posterX.
            String posterDir = new File(root + "poster").getCanonicalPath() + File.separator;
            ZipEntry zipEntry = null;
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                Logger.debug("entry", zipEntry);
                if (zipEntry.isDirectory())
                    continue;
                // A name like ../x resolves outside posterDir in canonical form and is skipped by
                // the next check.
                File outputFile = new File(root + "poster/" + zipEntry.getName());
                // 跳过指向解压目录之外的条目
                if (!outputFile.getCanonicalPath().startsWith(posterDir))
                    continue;
                File parent = outputFile.getParentFile();
                // If the parent directory neither exists nor can be created, the entry is skipped.
                if (parent.exists() || parent.mkdirs()) {
                    FileUtils.writeFile(outputFile, zipStream, false);
                    zipStream.closeEntry();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        } finally {
            FileUtils.closeInput(zipStream);
            FileUtils.closeInput(fis);
        }
        Logger.debug("Exception", error);
        if (error != null)
            throw error;

        // 生成返回结果
        Poster poster = new Poster();
        poster.getExtras().put("w", design.getMeasureWidth());
        poster.getExtras().put("h", design.getMeasureHeight());
        // Integer percentage of width to height: 1080 by 1920 gives 108000 / 1920 = 56; a zero
        // measured height would throw ArithmeticException.
        poster.getExtras().put("ratio", design.getMeasureWidth() * 100 / design.getMeasureHeight());

        String thumbnailUri = datas.optString("c", null);
        poster.templateId = datas.optLong("tid", 0);
        poster.thumbnail = TextUtils.isEmpty(thumbnailUri) ? "" : thumbnailUri.replace("./", "file://" + root);
        poster.mediaType = datas.optString("m", null);
        poster.pageName = datas.optString("p", null);
        poster.verified = datas.optBoolean("v", false);
        poster.flagged = datas.optBoolean("f", false);
        poster.designJson = ServiceLocator.get(Gson.class).toJson(design);
        return poster;
    }

    /**
     * Writes the header and JSON, then a zip of the collected resources, onto one
     * FileOutputStream; with no file given, a UUID-named file in the backup temp directory is
     * used. On a failure outside the per-resource loop the output file is deleted and the
     * exception rethrown.
     */
    public File exportPoster(Poster poster, File file) throws Exception {
        if (poster == null)
            throw new Exception("无效的数据对象");
        // A fresh copy is parsed so that the path rewriting below leaves poster.designJson untouched.
        Design design = ServiceLocator.get(DesignParser.class).apply(poster.getDesignJson());
        Gson gson = ServiceLocator.get(Gson.class);
        Exception error = null;
        ZipWriter zipStream = null;
        if(file == null)
            file = new File(ComponentRegistry.get(BackupFileSource.class).getChild(AppContext.getContext(), "temp"), UUID.randomUUID().toString());
        if (file.exists())
            file.delete();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            Map<String, String> meta = new HashMap<>();
            // Fills meta with zip key to source URI for each local resource while rewriting this
            // design copy; a repeated key keeps one entry, so each key's file is stored once.
            collectResources(design, meta, null);

            Map<String, Object> data = new HashMap<>();
            data.put("d", gson.toJson(design));
            data.put("tid", poster.getTemplateId());
            data.put("m", poster.getMediaType());
            data.put("v", poster.isVerified());
            data.put("f", poster.isFlagged());
            data.put("p", poster.getPageName() == null ? "" : poster.getPageName());
            if (!TextUtils.isEmpty(poster.getThumbnail())) {
                // The thumbnail key uses the media type when present, else a hash of the URI;
                // import rewrites the stored ./poster path to the extraction root.
                String hash = "/thumb/" + (TextUtils.isEmpty(poster.getMediaType()) ? HashUtils.hash(poster.getThumbnail()) : poster.getMediaType());
                data.put("c", "./poster" + hash);
                meta.put(hash, poster.getThumbnail());
            }
            PosterContainer pc = new PosterContainer(gson.toJson(data));
            pc.writeTo(fos);

            // The zip follows the container bytes on the same stream, the order importPoster reads
            // them.
            zipStream = new ZipWriter(fos);
            if (meta.size() > 0) {
                ContentResolver cr = AppContext.getContext().getContentResolver();
                for (Map.Entry<String, String> entry : meta.entrySet()) {
                    InputStream fis = null;
                    try {
                        // A resource that cannot be opened or copied is logged and left out; the
                        // export still completes.
                        fis = cr.openInputStream(Uri.parse(entry.getValue()));
                        zipStream.addStream(entry.getKey(), fis);
                    } catch (Exception e) {
                        Logger.error("资源写入失败!", entry.getKey(), entry.getValue(), e.getLocalizedMessage());
                    } finally {
                        try {
                            if (fis != null)
                                fis.close();
                        } catch (Exception ee) {
                        }
                    }
                }
            }
            zipStream.finish();
        } catch (Exception e) {
            error = e;
            // 导出异常时删除输出文件
            if (file.exists())
                file.delete();
        } finally {
            FileUtils.closeOutput(fos);
        }
        if (error != null)
            throw error;
        return file;
    }

    /** 收集并重写画布中各图层引用的资源路径 */
    @SuppressWarnings("unchecked")
    public final void collectResources(Design design, Map<String,String> meta, String prefix) {
        // Applies the same meta and prefix to the background, the address layer and each top-level
        // layer; groups are descended in collectLayerResources.
        collectLayerResources(design.getBackground(), meta, prefix);
        collectLayerResources(design.getAddress(), meta, prefix);
        List<DrawingLayer> layers = design.getLayers();
        for (int i = 0, size = layers.size(); i < size; i++) {
            DrawingLayer layer = layers.get(i);
            collectLayerResources(layer, meta, prefix);
        }
    }

    /**
     * Rewrites one layer's resource fields in place with a type folder per kind: texture for
     * bitmap shaders, background, icon for image layers whose property is icon or image, stickers
     * for other image layers and shapes, masking for image shades, logo. Groups recurse to any
     * depth; a null layer is ignored.
     */
    public final void collectLayerResources(DrawingLayer layer, Map<String,String> meta, String prefix) {
        if (layer == null)
            return;
        // 重写位图着色器的纹理路径
        if (layer.getShader() != null && "bitmap".equals(layer.getShader().getType()) && layer.getShader().getParam() != null)
            layer.getShader().setParam(rewriteResourcePath(layer.getShader().getParam(), "texture", meta, prefix));
        if (layer instanceof ImageLayer) {
            ImageLayer il = ((ImageLayer)layer);
            il.setUri(rewriteResourcePath(il.getUri(), il instanceof BackgroundLayer ? "background"
                    : ("icon".equals(il.getProperty()) || "image".equals(il.getProperty()) ? "icon" : "stickers"), meta, prefix));
            il.setShade(rewriteResourcePath(il.getShade(), "masking", meta, prefix));
        } else if (layer instanceof LogoLayer) {
            ((LogoLayer)layer).setLogo_uri(rewriteResourcePath(((LogoLayer)layer).getLogo_uri(), "logo", meta, prefix));
        } else if (layer instanceof ShapeElement) {
            ((ShapeElement)layer).setUri(rewriteResourcePath(((ShapeElement)layer).getUri(), "stickers", meta, prefix));
        } else if (layer instanceof GroupLayer) {
            List<DrawingLayer> gls = ((GroupLayer)layer).getLayers();
            for (int i = 0, size = gls.size(); i < size; i++)
                collectLayerResources(gls.get(i), meta, prefix);
        }
    }

    /**
     * 重写指定元素的路径信息
     * @param input 原路径地址
     * @param type 类型
     * @param meta 资源收集表, 为空时只替换路径前缀
     * @param prefix 路径前缀
     * @return 重写后的路径
     */
    public final String rewriteResourcePath(String input, String type, Map<String,String> meta, String prefix) {
        String out = input;
        if (meta != null && input != null && input.contains("://") && !input.startsWith("http") && !input.startsWith("asset")) {
            String hash = "/raw/" + (type + "/" + HashUtils.hash(input));
            meta.put(hash, input);
            out = "./poster" + hash;
        } else if (!TextUtils.isEmpty(prefix) && input != null && input.startsWith("./"))
            out = prefix + input.substring(2);
        return out;
    }

    /**
     * Metadata and design JSON for one poster, filled by importPoster and read by exportPoster.
     */
    public static class Poster {
        /** 模板id */
        public long templateId;
        /** 首图信息 */
        public String thumbnail;
        /**
         * When non-empty it also names the thumbnail's zip key on export.
         */
        public String mediaType;
        /** 画布数据(json格式) */
        public String designJson;
        public String pageName;
        public boolean verified;
        public boolean flagged;
        /** 额外信息(比例/宽/高...) */
        public final Map<String, Integer> extras = new HashMap<>();

        public String getThumbnail() {
            return thumbnail;
        }

        public String getDesignJson() {
            return designJson;
        }

        public Map<String, Integer> getExtras() {
            return extras;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public String getMediaType() {
            return mediaType;
        }

        public String getPageName() {
            return pageName;
        }

        public long getTemplateId() {
            return templateId;
        }

        public boolean isVerified() {
            return verified;
        }

        public Poster(long templateId, String thumbnail, String mediaType, String designJson, String pageName, boolean verified, boolean flagged, Map<String, Integer> extras) {
            this.templateId = templateId;
            this.thumbnail = thumbnail;
            this.mediaType = mediaType;
            this.designJson = designJson;
            this.pageName = pageName;
            this.verified = verified;
            this.flagged = flagged;
            // extras is final, so given entries are copied into it; null or empty maps add
            // nothing.
            if (extras != null && extras.size() > 0)
                this.extras.putAll(extras);
        }

        public Poster() {
        }
    }
}
