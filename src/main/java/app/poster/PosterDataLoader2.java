/*
 * Builds a PosterData (source, md5, design) from a PosterSource, choosing where the design comes
 * from by the source's type. The design can be one set in advance, server template data cached in
 * the poster database, a saved work, a downloaded contribution package, an image uri or a
 * width/height string. Server data and saved data go through parseTemplate, which accepts either a
 * full page or a single layer wrapped into its own page. Contribution packages are unzipped into a
 * folder per id, and their "./" relative paths are rewritten to file uris inside that folder. The
 * optional processor runs last, after the md5 is fixed.
 */
package app.poster;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import app.config2.PosterDatabase;
import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;
import app.expiring.ExpiringValue;
import app.text.BackgroundLayer;
import app.text.ImageLayer;
import app.text.ShapeElement;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterBean;
import cn.quavatro.xinyu.module.bean.PosterData;
import cn.quavatro.xinyu.module.bean.PosterSource;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

import component.ComponentProvider;
import app.resources.AppContext;
import app.drawing.design.Design;
import app.util.FileUtils;
import app.api.ApiClient;
import resource.ResourceGroups;
import app.manager.ServiceLocator;
import app.storage.BackupFileSource;
import storage.ZipHelper;
import template.json.LayoutParser;
import app.geometry.DensityUtil;
import convert.IntParser;

public class PosterDataLoader2 implements Function<PosterSource, PosterData> {

    /**
     * When set and valid, apply uses this design instead of loading anything from the source.
     */
    public Design template;
    /**
     * Optional transform that apply runs on every design it produces.
     */
    public ResourceGroups processor;

    // 将相对路径的 uri（如 "./uploads/bg.jpg"）转换为绝对路径的 file:// uri
    private String resolveUri(String uri, String basePath) {
        // basePath must end with a separator because the rest of the uri is appended directly. A
        // path such as "./../x.jpg" that resolves outside basePath yields null, while null and
        // non-relative uris pass through unchanged.
        if (uri != null && uri.startsWith("./")) {
            File file = new File(basePath + uri.substring(2));
            if (!isInsideDir(file, basePath)) {
                return null;
            }
            return Uri.fromFile(file).toString();
        }
        return uri;
    }

    private boolean isInsideDir(File file, String basePath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Both sides are canonical, so ".." and links are resolved first. The separator suffix
            // stops a base of ".../12" from matching ".../123/a.jpg". An IOException counts as
            // outside.
            return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    // 递归处理模板所有图层的 uri，将相对路径转换为绝对路径
    private boolean resolveTemplateUris(Design template, String basePathAbs) {
        if (template == null) {
            return true;
        }
        // A background with neither an image nor a color is given white.
        if (TextUtils.isEmpty(template.getBackground().getUri()) && template.getBackground().getBackground() == 0) {
            template.getBackground().setBackground(Color.WHITE);
        }
        // The background and address layers are resolved too, but only the layer list feeds the
        // returned result.
        resolveLayerUris(template.getBackground(), basePathAbs);
        resolveLayerUris(template.getAddress(), basePathAbs);
        boolean success = true;
        List<DrawingLayer> layers = template.getLayers();
        for (int i = 0, len = layers.size(); i < len; i++) {
            // The recursive call is evaluated first, so a false result does not skip the remaining
            // layers.
            success = resolveLayerUris(layers.get(i), basePathAbs) && success;
        }
        return success;
    }

    private boolean resolveLayerUris(DrawingLayer layer, String basePathAbs) {
        if (layer == null) {
            return true;
        }
        if (layer instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) layer;
            // Both the image uri and the shade uri are rewritten. An ImageLayer returns here and
            // is never handled as a group.
            imageLayer.setUri(resolveUri(imageLayer.getUri(), basePathAbs));
            imageLayer.setShade(resolveUri(imageLayer.getShade(), basePathAbs));
            return true;
        } else if (layer instanceof ShapeElement && !TextUtils.isEmpty(((ShapeElement) layer).getUri())) {
            ShapeElement shapeElement = (ShapeElement) layer;
            // Shape elements are rewritten only when they carry a uri; one without a uri falls
            // through to the group check.
            shapeElement.setUri(resolveUri(shapeElement.getUri(), basePathAbs));
            return true;
        }
        if (layer instanceof GroupLayer) {
            boolean success = true;
            List<DrawingLayer> subLayers = ((GroupLayer) layer).getLayers();
            for (int i = 0, len = subLayers.size(); i < len; i++) {
                // Groups recurse, so layers nested at any depth are resolved.
                success = resolveLayerUris(subLayers.get(i), basePathAbs) && success;
            }
            return success;
        }
        return true;
    }

    public PosterDataLoader2() {
    }

    public PosterDataLoader2(Design template) {
        this.template = template;
    }

    /**
     * Throws when no valid design results, for example with an unknown type, an id of 0 for an
     * id-based type, or template data that cannot be fetched.
     */
    @Override
    public PosterData apply(@NonNull PosterSource posterSource) throws Exception {
        String load_type;
        Design template = null;
        String md5 = null;

        // 是否使用外部设置的数据
        if (this.template == null || !this.template.isValid()) {

            // 来源类型
            if (TextUtils.isEmpty(posterSource.getType())) {
                // A source without a type is loaded as a server template id.
                load_type = "tid";
            } else {
                load_type = posterSource.getType();
            }
            // 加载类型判断
            if (posterSource.getId() > 0 && ("tid".equals(load_type) || "urid".equals(load_type) || "gid".equals(load_type) || "ugid".equals(load_type))) {
                // These four types fetch template text from the server or its cache, passing the
                // source's md5 to pick the version.
                String data = fetchTemplateData(posterSource.getId(), load_type, posterSource.getMd5());
                template = parseTemplate(data);
            } else if (posterSource.getId() > 0 && ("udid".equals(load_type) || "did".equals(load_type))) {
                // Saved works come from the local database and keep their stored md5 instead of a
                // recomputed one.
                PosterBean posterBean = PosterDatabase.getInstance().findWork(posterSource.getId(), true, true);
                if (posterBean != null) {
                    template = parseTemplate(posterBean.getData());
                    md5 = posterBean.getMd5();
                }
            } else if (posterSource.getId() > 0 && "contribute".equals(load_type) && !TextUtils.isEmpty(posterSource.getParam())) {
                // 投稿的
                template = loadContributedTemplate(posterSource.getId(), posterSource.getParam());
            } else if ("uri".equals(load_type) && !TextUtils.isEmpty(posterSource.getParam())) {
                // 使用图片uri创建
                template = createUriTemplate(posterSource.getParam());
            } else if ("size".equals(load_type) && !TextUtils.isEmpty(posterSource.getParam())) {
                // 使用尺寸字符串[指定宽高]创建
                template = createSizedTemplate(posterSource.getParam());
            }
        } else {
            // 使用外部设置的数据来源
            template = DensityUtil.normalize(this.template);
        }
        // 模板校验
        if (template == null || !template.isValid()) {
            throw new Exception(AppContext.getString(R.string.string_unsupported_data_type));
        }

        // 字符串为空，则创建新md5
        if (TextUtils.isEmpty(md5)) {
            // This is computed only when no branch supplied an md5, so the md5 describes the
            // design before the processor changes it.
            md5 = DensityUtil.md5(template);
        }
        if (this.processor != null) {
            template = this.processor.applyTo(template);
        }
        return new PosterData(posterSource, md5, template);
    }

    public final Design parseTemplate(String data) throws Exception {
        Design design;
        if (data == null || data.isEmpty()) {
            throw new Exception(AppContext.getString(R.string.string_exception_load_failure));
        }
        // A nonempty "ct" field marks single-layer data, which is wrapped in a new page sized to
        // the layer; anything else is parsed as a whole page.
        JSONObject json = new JSONObject(data);
        LayoutParser parser = ServiceLocator.get(LayoutParser.class);
        if (!TextUtils.isEmpty(json.optString("ct"))) {
            // 加载的图层模板，生成独立数据
            DrawingLayer element = parser.parseElement(new JSONObject(data), new Gson());
            if (element == null || !element.isValid()) {
                throw new Exception("Invalid layer content!");
            }
            design = new Design();
            design.setWidth((int) element.getW());
            design.setHeight((int) element.getH());
            // A group is moved to the origin and its child layers become the page's layers; any
            // other layer is added as the only layer.
            if (element instanceof GroupLayer) {
                // 成组的图层，设置xy到原点
                element.setX(0);
                element.setY(0);
                design.setLayers(((GroupLayer) element).getLayers());
            } else {
                design.getLayers().add(element);
            }
        } else {
            // 正确的模板数据
            design = parser.parsePage(json, new Gson());
        }

        // Both paths share this check, so callers get either a valid design or an exception.
        if (design == null || !design.isValid()) {
            throw new Exception(AppContext.getString(R.string.string_exception_convert_failure));
        }
        return design;
    }

    public PosterDataLoader2 setTemplate(Design template) {
        this.template = template;
        return this;
    }

    public PosterDataLoader2 setProcessor(ResourceGroups processor) {
        this.processor = processor;
        return this;
    }

    public final Design loadContributedTemplate(long id, String url) throws Exception {
        if (TextUtils.isEmpty(url) || id < 1) {
            throw new Exception("Invalid data url or id！");
        }
        File dataDir = ComponentProvider.get(BackupFileSource.class).resolveDir(AppContext.getContext(), "poster", "data");
        File posterDir = new File(dataDir, String.valueOf(id));
        File jsonFile = new File(posterDir, "data.json");
        String jsonData = null;
        // A data.json left by an earlier extraction under poster/data/<id> is reused, which skips
        // the download.
        if (jsonFile.exists()) {
            jsonData = FileUtils.readText(jsonFile);
        }
        if (jsonData == null || jsonData.isEmpty()) {
            File zipFile = new File(dataDir, id + ".zip");
            // A location that does not start with "http" is treated as a path on a fixed media
            // host.
            if (!url.toLowerCase().startsWith("http")) {
                url = "http://media.example:88/" + url;
            }
            // The package is saved as <id>.zip next to the id folder; a null result means the
            // download failed.
            zipFile = ApiClient.getInstance().download(url, zipFile);
            if (zipFile == null) {
                throw new Exception("Data file download failure！");
            }
            posterDir.mkdirs();
            ZipHelper zipHelper = ComponentProvider.get(ZipHelper.class);
            if (!zipHelper.extract(zipFile, posterDir.getAbsolutePath())) {
                throw new Exception("Data unzip failure！");
            }
            // If the package holds no data.json, jsonData stays null and parseTemplate throws a
            // load-failure exception.
            if (jsonFile.exists()) {
                jsonData = FileUtils.readText(jsonFile);
            }
        }
        Design design = parseTemplate(jsonData);
        // The trailing separator is required by resolveUri, which appends the rest of each "./"
        // path directly.
        resolveTemplateUris(design, posterDir.getAbsolutePath() + File.separator);
        return design;
    }

    /**
     * Returns template text for an id and type, and prefers a cached copy younger than five days
     * (432000 seconds). Otherwise it asks the server and stores the reply only when the reply
     * carries both data and an md5. On a failure or an empty reply it falls back to the stale
     * cached copy. Null means nothing is available, and parseTemplate turns that into an
     * exception.
     */
    public final String fetchTemplateData(long id, String load_type, String md5) {
        String dataText = null;
        String extraParam = "&type=" + load_type;
        // The md5 is sent only when known; it also keys the cache lookup below.
        if (md5 != null && !md5.isEmpty()) {
            extraParam += "&md5=" + md5;
        }
        ExpiringValue<String> expiringValue = PosterDatabase.getInstance().getTemplateCache(id, load_type, md5);
        if (expiringValue == null || !expiringValue.isFreshFor(5 * 24 * 60 * 60)) {
            // 缓存不存在或已过期
            try {
                try (okhttp3.Response response = ApiClient.getInstance().getHttpClient().newCall(new okhttp3.Request.Builder()
                        .url("https://content.example/api/rest/app/template/data" + id + extraParam)
                        .build()).execute()) {
                    if (response.isSuccessful()) {
                        JSONObject json = new JSONObject(response.body().string());
                        dataText = json.optString("data", null);
                        if (dataText != null && json.has("md5")) {
                            PosterDatabase.getInstance().saveTemplateCache(load_type, id, json.optString("md5"), dataText);
                        }
                    }
                }
            } catch (Exception e) {
                // Network and parse errors are only printed; the fallback below decides the
                // result.
                e.printStackTrace();
            }
        } else {
            dataText = expiringValue.getValue();
        }

        if (dataText == null || dataText.isEmpty()) {
            if (expiringValue != null && expiringValue.getValue() != null) {
                dataText = expiringValue.getValue();
            } else {
                dataText = null;
            }
        }
        return dataText;
    }

    public final Design createSizedTemplate(String params) throws Exception {
        int defaultWidth = 1080;
        int defaultHeight = 1080;
        // "1242,2208" gives a 1242 by 2208 page. Any other number of parts, such as "800", keeps
        // 1080 by 1080, and each part is parsed with the current default as its fallback.
        String[] wh = params == null ? null : params.split(",");
        if (wh != null && wh.length == 2) {
            defaultWidth = IntParser.parse(wh[0], defaultWidth);
            defaultHeight = IntParser.parse(wh[1], defaultHeight);
        }
        Design template = new Design();
        template.setWidth(defaultWidth);
        template.setHeight(defaultHeight);
        return template;
    }

    public final Design createUriTemplate(String uri) throws Exception {
        if (uri == null || uri.isEmpty()) {
            throw new Exception("Uri is empty");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded, so no pixel memory is allocated for the full image.
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        inputStream = AppContext.getContext().getContentResolver().openInputStream(Uri.parse(uri));
        BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {

            }

        }
        // The page takes the image's pixel size, and the image itself becomes the background;
        // apply rejects the result if the design is not valid.
        int width = options.outWidth;
        int height = options.outHeight;

        Design template = new Design();
        template.setWidth(width);
        template.setHeight(height);
        BackgroundLayer backgroundLayer = new BackgroundLayer(width, height);
        backgroundLayer.setUri(uri);
        template.setBackground(backgroundLayer);
        return template;
    }

}
