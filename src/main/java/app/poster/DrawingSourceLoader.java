/*
 * Loads a poster design for a PosterSource, picking one loader by the source's type: server
 * template, element, contribution, saved work, content URI, image bounds, size string, zipped data
 * URL or restored drawing. apply dispatches to that loader and rejects null or invalid designs. It
 * then runs the shared steps in order: vip/free flags, the optional ResourceGroups processor, icon
 * counting, md5, extra params and finally the index. Most loaders end in parseLayers, which turns
 * JSON into a Design. Several loaders make blocking network calls through execute(). Settings live
 * in public fields set by chained setters.
 */
package app.poster;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.bean.app.PosterContributeBean;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

import app.storage.BackupFileSource;
import storage.ZipHelper;

import retrofit2.Response;


import app.drawing.design.Design;

import app.api.ApiClient;
import app.config2.UserDataHelper;
import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;
import app.text.BackgroundLayer;
import app.text.ImageLayer;
import app.text.ShapeElement;
import cache.DrawingCache;
import app.resources.AppContext;
import app.manager.ServiceLocator;
import parser.ParserRegistry;
import icon.IconCounter;
import app.api.ElementApi;
import resource.ResourceGroups;
import app.util.FileUtils;
import app.util.HashUtils;
import template.json.LayoutParser;
import utils.ElementUrlProvider;
import app.geometry.DensityUtil;
import convert.IntParser;

public class DrawingSourceLoader implements Function<PosterSource, DrawingDataBean> {
    /**
     * Optional transform applied to each loaded design after validation; null skips it.
     */
    public ResourceGroups processor;
    /**
     * Extra params merged into each result's params, overwriting keys of the same name; null or
     * empty adds nothing.
     */
    public Map<String, String> params;
    /**
     * When set, apply stores DensityUtil.md5 of the final, processed design on the result.
     */
    public boolean md5Enabled;
    public boolean iconCountEnabled;
    /**
     * Created on the first counted load and reused afterwards.
     */
    public IconCounter iconCounter;
    /**
     * When valid, apply copies this design instead of loading anything for the source.
     */
    public Design preset;

    public DrawingSourceLoader() {
    }

    /**
     * Reads the bean from the app cache unless forceReload, and a cache read that throws counts as
     * a miss. A server reply with a nonzero code or no data throws its message (or a generic one),
     * while an unsuccessful HTTP reply just yields null. The design itself comes from the bean's
     * data URL through loadDataUrl.
     */
    public final DrawingDataBean loadContribute(long id, boolean forceReload) throws Exception {
        PosterContributeBean bean = null;
        if (!forceReload) {
            try {
                bean = (PosterContributeBean) App.getInstance2().getCache().get("template:contribute:data:" + id);
            } catch (Exception ignored) {
            }
        }
        if (null == bean) {
            ElementApi api = ApiClient.create(ElementApi.class);
            Response<ResultModel<PosterContributeBean>> response = api.getContribute(id).execute();

            if (null != response
                    && response.isSuccessful()
                    && null != response.body()) {
                ResultModel<PosterContributeBean> rm = response.body();
                if (0 == rm.getCode() && null != rm.getData()) {
                    bean = rm.getData();
                    // Good replies are stored under the same key, so later non-forced calls skip
                    // the request.
                    App.getInstance2().getCache().set("template:contribute:data:" + id, bean, 0);
                } else {
                    throw new Exception(TextUtils.isEmpty(rm.getMsg()) ? AppContext.getString(R.string.string_msg_data_load_error) : rm.getMsg());
                }
            }
        }
        if (null == bean) {
            return null;
        }
        DrawingDataBean data = new DrawingDataBean("contribute");
        data.setData(loadDataUrl(bean.getData()));
        HashMap<String, String> datas = new HashMap<>();
        datas.put("contribute_id", String.valueOf(bean.getId()));
        datas.put("cid", String.valueOf(bean.getCid()));
        datas.put("thumb", String.valueOf(bean.getThumb()));
        data.setParams(datas);
        return data;
    }

    /**
     * Caches each data URL on disk in a folder named by the URL's md5 under the poster/data backup
     * dir. A non-empty data.json there is used as is. Otherwise the zip is downloaded beside the
     * folder, checked, unpacked into it, and data.json is read again.
     */
    public final Design loadDataUrl(String dataUrl) throws Exception {
        if (TextUtils.isEmpty(dataUrl)) {
            throw new Exception("Invalid data url or id！");
        }
        String md5 = HashUtils.md5(dataUrl);
        File dir = ServiceLocator.get(BackupFileSource.class).getDir(AppContext.getContext(), "poster", "data");
        // 缓存数据
        File path = new File(dir, md5);
        String json = null;
        File file = new File(path, "data.json");
        if (file.exists()) {
            json = FileUtils.readText(file);
        }

        if (null == json || json.isEmpty()) {
            // 只有本地没有时才从服务器重新下载数据更新
            file = new File(dir, md5 + ".zip");
            // The lowercase test only looks for an http prefix, so https URLs also pass unchanged,
            // and any other value is treated as a path on the fixed data host.
            file = ApiClient.getHttp().download(dataUrl.toLowerCase().startsWith("http") ? dataUrl : ("http://data.example:88/" + dataUrl), file);
            if (null == file) {
                throw new Exception("Data file download failure！");
            }
            //解压文件到指定文件夹
            path.mkdirs();
            // The entry check runs first, so unpacking starts only when every entry resolves under
            // the folder; a failure of either step throws.
            if (!entriesStayInside(file, path)
                    || !ServiceLocator.get(ZipHelper.class).unzip(file, path.getAbsolutePath())) {
                throw new Exception("Data unzip failure！");
            }
            // 读取
            file = new File(path, "data.json");
            if (file.exists()) {
                json = FileUtils.readText(file);
            }
        }
        // If the zip held no data.json, json stays null and parseLayers throws the load-failure
        // message.
        Design data = parseLayers(json);
        // The trailing separator matters because resolvePath appends the rest of a "./" path
        // directly to this prefix.
        resolvePaths(data, path.getAbsolutePath() + File.separator);
        return data;
    }

    /**
     * Returns true only when every entry name, resolved against dir with canonical paths, lands
     * inside dir or is dir itself. For example, with dir /a/b, the entry "x/y" gives /a/b/x/y and
     * passes, while "../c" gives /a/c and fails. Any IOException while opening or reading returns
     * false.
     */
    private static boolean entriesStayInside(File zip, File dir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            String base = dir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String target = new File(dir, entries.nextElement().getName()).getCanonicalPath();
                if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the whole content at the URI as text and parses it as design JSON; empty content
     * returns null, which apply turns into the load-error exception.
     */
    public final Design loadContentUri(String uri) throws Exception {
        if (null == uri || uri.isEmpty()) {
            throw new Exception("Uri is empty");
        }
        String path = FileUtils.readUri(AppContext.getContext(), Uri.parse(uri));
        return TextUtils.isEmpty(path) ? null : parseLayers(path);
    }

    /**
     * Takes the bean stored as "drawing_data" for the tag and puts null under the tag before
     * returning it; any other stored value yields null.
     */
    public final DrawingDataBean restoreDrawing(String tag) {
        Object data = DrawingCache.get(tag).get("drawing_data");
        if (data instanceof DrawingDataBean) {
            DrawingCache.put(tag, null);
            return (DrawingDataBean) data;
        }
        return null;
    }

    /**
     * JSON comes from the app cache under "template:raw:data:<type>:<id>" unless forceReload. On a
     * miss, only the "element" type maps to a request URL, and any other type throws the
     * unsupported-type message. A successful non-empty body is cached for 86400 seconds (one day),
     * but forced reloads never write the cache. An unsuccessful reply leaves json empty and
     * returns null.
     */
    public final DrawingDataBean loadElement(String type, long id, boolean forceReload) throws Exception {
        String key = "template:raw:data:" + type + ":" + id;
        String json = null;
        if (!forceReload) {
            try {
                json = (String) App.getInstance2().getCache().get(key);
            } catch (Exception ignored) {
            }
        }

        if (TextUtils.isEmpty(json)) {
            String request = null;
            if ("element".equals(type)) {
                request = ElementUrlProvider.getUrl(String.valueOf(id), "layer");
            }
            if (TextUtils.isEmpty(request)) {
                throw new Exception(AppContext.getString(R.string.string_unsupported_data_type));
            }
            okhttp3.Response response = ApiClient.getHttp().getClient()
                    .newCall(new okhttp3.Request.Builder().url(request).build())
                    .execute();
            if (response.isSuccessful()) {
                json = response.body().string();
                if (!TextUtils.isEmpty(json) && !forceReload) {
                    App.getInstance2().getCache().set(key, json, 60 * 60 * 24);
                }
            }
            response.close();
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        DrawingDataBean data = new DrawingDataBean(type);
        data.setData(parseLayers(json));
        HashMap<String, String> params = new HashMap<>();
        params.put(type + "_id", String.valueOf(id));
        data.setParams(params);
        return data;
    }

    /**
     * Parses "width,height" into an empty design: "720,1280" gives 720x1280, while null or a
     * string without exactly two comma parts gives 1080x1080. Each part uses 1080 as its parse
     * fallback.
     */
    public final Design parseSize(String size) {
        String[] parts = null == size ? null : size.split(",");
        int width = 1080;
        int height = 1080;
        if (parts != null && parts.length == 2) {
            width = IntParser.parseInt(parts[0], 1080);
            height = IntParser.parseInt(parts[1], 1080);
        }
        return new Design(null, width, height);
    }

    /**
     * A saved template is reused unless forceReload is set. It is also dropped when dataMd5 is
     * non-empty, differs from the saved md5, and the saved update time is more than 43200 seconds
     * (twelve hours) old. For example, a new md5 with the bean updated 50000 seconds ago
     * refetches, while one updated 3600 seconds ago keeps the saved copy.
     */
    public final DrawingDataBean loadTemplate(String type, long id, String dataMd5, boolean forceReload) throws Exception {
        PosterBean bean = forceReload ? null : UserDataHelper.getInstance().getTemplate(type, id);
        if (null != bean
                && !TextUtils.isEmpty(dataMd5)
                && !dataMd5.equals(bean.getMd5())
                && bean.getUpdate_at() + 60 * 60 * 12 < (System.currentTimeMillis() / 1000)) {
            bean = null;
        }
        if (null == bean) {
            String params = "?id=" + id + "&type=" + type;
            // Without an md5 the query asks for the latest, e.g. "?id=5&type=tid&md5=last".
            if (null == dataMd5 || dataMd5.isEmpty()) {
                params += "&md5=last";
            } else {
                params += "&md5=" + dataMd5;
            }
            String url = "https://templates.example/api/rest/app/template/data" + params;
            okhttp3.Response response = ApiClient.getHttp().getClient()
                    .newCall(new okhttp3.Request.Builder().url(url).build())
                    .execute();
            if (response.isSuccessful()) {
                bean = new Gson().fromJson(response.body().string(), PosterBean.class);
                // Only replies with an md5 and data are saved, yet any parsed bean is still used
                // below; a bean without data throws in parseLayers.
                if (null != bean
                        && !TextUtils.isEmpty(bean.getMd5())
                        && null != bean.getData()) {
                    UserDataHelper.getInstance().saveTemplate(type,
                            id,
                            bean.getRatio(),
                            bean.getCover(),
                            bean.getMd5(),
                            bean.getData(),
                            bean.isVip(),
                            bean.isFree());
                }
            }
            response.close();
        }
        if (null == bean) {
            return null;
        }
        DrawingDataBean data = new DrawingDataBean(type);
        data.setId(bean.getId());
        data.setData(parseLayers(bean.getData()));
        data.setMd5(bean.getMd5());
        data.setVip(bean.isVip());
        data.setFree(bean.isFree());
        return data;
    }

    /**
     * Decodes only the image bounds, then builds a design of that size whose background layer
     * points at the URI. If decoding fails, BitmapFactory leaves outWidth and outHeight at -1.
     */
    public final Design loadImageSize(String uri) throws Exception {
        if (null == uri || uri.isEmpty()) {
            throw new Exception("Uri is empty");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream ins = AppContext.getContext().getContentResolver().openInputStream(Uri.parse(uri));
        BitmapFactory.decodeStream(ins, null, options);
        if (null != ins) {
            try {
                ins.close();
            } catch (Exception ignored) {
            }
        }
        Design design = new Design(null, options.outWidth, options.outHeight);
        BackgroundLayer background = new BackgroundLayer(options.outWidth, options.outHeight);
        background.setUri(uri);
        design.setBackground(background);
        return design;
    }

    /**
     * Builds the result from the locally stored work, typed "recycle" or "works". A missing work
     * returns null, which apply turns into the load-error exception.
     */
    public final DrawingDataBean loadWorks(boolean isRecycle, long id) throws Exception {
        DrawingDataBean data = null;
        PosterWorksBean bean = UserDataHelper.getInstance().getWork(id, true);
        if (null != bean) {
            data = new DrawingDataBean(isRecycle ? "recycle" : "works");
            data.setId(bean.getId());
            data.setData(parseLayers(bean.getData()));
            data.setMd5(bean.getMd5());
            data.setFree(bean.isFree());
            data.setVip(bean.isVip());
            HashMap<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(bean.getType()));
            params.put("works_id", String.valueOf(bean.getWorks_id()));
            data.setParams(params);
        }
        return data;
    }

    /**
     * Only paths starting with "./" become file URIs under prefix: "./img/a.png" with prefix
     * "/x/abc/" becomes the file URI of /x/abc/img/a.png. Null and other paths return unchanged.
     */
    public final String resolvePath(String path, String prefix) {
        if (null != path && path.startsWith("./")) {
            path = prefix + path.substring(2);
            path = Uri.fromFile(new File(path)).toString();
        }
        return path;
    }

    @Override
    public DrawingDataBean apply(@NonNull PosterSource source) throws Exception {
        DrawingDataBean data = null;
        String type = source.getType();
        // A valid preset takes priority over every type, so the source's type and id are ignored
        // while one is set.
        if (null != preset && preset.isValid()) {
            data = new DrawingDataBean(source);
            data.setData(DensityUtil.copyDesign(preset));
        } else if ("tid".equals(type)) {
            // The "force" param bypasses the local caches for templates, elements and
            // contributions.
            data = loadTemplate(type, source.getId(), source.getMd5(), "force".equals(source.getParam()));
        } else if ("element".equals(type)) {
            data = loadElement(type, source.getId(), "force".equals(source.getParam()));
        } else if ("contribute".equals(type)) {
            data = loadContribute(source.getId(), "force".equals(source.getParam()));
        } else if ("works".equals(type)) {
            data = loadWorks(false, source.getId());
        } else if ("exception".equals(type)) {
            // Here the param is the restore tag. A missing tag or bean throws the restore-failure
            // message rather than the generic one.
            data = TextUtils.isEmpty(source.getParam()) ? null : restoreDrawing(source.getParam());
            if (null == data) {
                throw new Exception(AppContext.getString(R.string.string_drawing_exception_restore_failure_msg));
            }
        } else if ("recycle".equals(type)) {
            data = loadWorks(true, source.getId());
        } else if ("element_data_uri".equals(type)) {
            data = new DrawingDataBean(source);
            data.setData(loadContentUri(source.getParam()));
        } else if ("uri".equals(type)) {
            data = new DrawingDataBean(source);
            data.setData(loadImageSize(source.getParam()));
        } else if ("size".equals(type)) {
            data = new DrawingDataBean(source);
            data.setData(parseSize(source.getParam()));
        } else if ("data".equals(type)) {
            data = new DrawingDataBean(source);
            data.setData(loadDataUrl(source.getParam()));
        }

        // Unknown types fall through with data still null and throw here.
        if (null == data || null == data.getData()) {
            throw new Exception(AppContext.getString(R.string.string_msg_data_load_error));
        }
        if (!data.getData().isValid()) {
            throw new Exception(AppContext.getString(R.string.string_unsupported_data_type));
        }

        // Source flags can only raise vip and free; a false flag never clears what the loader set.
        if (source.isVip()) {
            data.setVip(true);
        }
        if (source.isFree()) {
            data.setFree(true);
        }

        // Processing runs before icon counting and md5, so both describe the processed design.
        if (null != processor) {
            data.setData(processor.applyTo(data.getData()));
        }
        //MARK#更新图标统计数据
        if (iconCountEnabled) {
            if (null == iconCounter) {
                iconCounter = new IconCounter();
            }
            data.setIcon_count(iconCounter.count(data.getData()));
        }
        if (md5Enabled) {
            data.setMd5(DensityUtil.md5(data.getData()));
        }
        HashMap<String, String> params;
        // Configured params go into the result's own params, overwriting same-named keys such as
        // type or works_id.
        if (null != this.params && this.params.size() > 0) {
            params = data.getParams();
            if (null == params) {
                params = new HashMap<>();
                data.setParams(params);
            }
            params.putAll(this.params);
        }
        data.setIndex(source.getIndex());
        return data;
    }

    public DrawingSourceLoader setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public DrawingSourceLoader setMd5Enabled(boolean md5Enabled) {
        this.md5Enabled = md5Enabled;
        return this;
    }

    public DrawingSourceLoader setPreset(Design preset) {
        this.preset = preset;
        return this;
    }

    public DrawingSourceLoader setProcessor(ResourceGroups processor) {
        this.processor = processor;
        return this;
    }

    /**
     * Clears the uri of image layers whose property is "image" or "icon". Background layers are
     * matched first and left alone; null and other layers are ignored.
     */
    public final void clearUri(DrawingLayer layer) {
        if (null == layer) {
            return;
        }
        if (layer instanceof BackgroundLayer) {
        } else if (layer instanceof ImageLayer) {
            if (!TextUtils.isEmpty(layer.getProperty())) {
                if ("image".equals(layer.getProperty()) || "icon".equals(layer.getProperty())) {
                    ((ImageLayer) layer).setUri(null);
                }
            }
        }
    }

    public DrawingSourceLoader setIconCountEnabled(boolean iconCountEnabled) {
        this.iconCountEnabled = iconCountEnabled;
        return this;
    }

    /**
     * A background with no uri and color 0 becomes opaque white. Then "./" paths are resolved in
     * the background, the address layer and each top-level layer. Only top-level layer results
     * affect the return value. The background is dereferenced, so a non-null design must carry
     * one.
     */
    public final boolean resolvePaths(Design data, String prefix) {
        if (null == data) {
            return true;
        }
        boolean value = true;
        if (TextUtils.isEmpty(data.getBackground().getUri())
                && 0 == data.getBackground().getBackground()) {
            data.getBackground().setBackground(0xFFFFFFFF);
        }
        resolveLayerPaths(data.getBackground(), prefix);
        resolveLayerPaths(data.getAddress(), prefix);
        List<DrawingLayer> layers = data.getLayers();
        int size = layers.size();
        for (int i = 0; i < size; i++) {
            if (!resolveLayerPaths(layers.get(i), prefix)) {
                value = false;
            }
        }
        return value;
    }

    /**
     * Image layers get both uri and shade resolved, shape elements only when their uri is
     * non-empty, and groups recurse into each child; other layers stay unchanged.
     */
    public final boolean resolveLayerPaths(DrawingLayer layer, String prefix) {
        boolean value = true;
        if (null == layer) {
            return true;
        }
        if (layer instanceof ImageLayer) {
            ImageLayer image = (ImageLayer) layer;
            image.setUri(resolvePath(image.getUri(), prefix));
            image.setShade(resolvePath(image.getShade(), prefix));
        } else if (layer instanceof ShapeElement && !TextUtils.isEmpty(((ShapeElement) layer).getUri())) {
            ShapeElement shape = (ShapeElement) layer;
            shape.setUri(resolvePath(shape.getUri(), prefix));
        } else if (layer instanceof GroupLayer) {
            List<DrawingLayer> layers = ((GroupLayer) layer).getLayers();
            int size = layers.size();
            for (int i = 0; i < size; i++) {
                if (!resolveLayerPaths(layers.get(i), prefix)) {
                    value = false;
                }
            }
        }
        return value;
    }

    /**
     * A non-empty top-level "ct" marks a single element, which is parsed alone and centred on a
     * canvas at least 1080 on each side; otherwise the JSON is parsed as a full page. Empty input
     * throws the load-failure message, and an invalid result throws the convert-failure message.
     */
    public final Design parseLayers(String json) throws Exception {
        if (null == json || json.isEmpty()) {
            throw new Exception(AppContext.getString(R.string.string_exception_load_failure));
        }
        Design data;
        JSONObject jsonObject = new JSONObject(json);
        if (!TextUtils.isEmpty(jsonObject.optString("ct"))) {
            // 含 ct 字段时按单个图层解析
            DrawingLayer layer = ParserRegistry.get(LayoutParser.class)
                    .parseElement(new JSONObject(json), new Gson());
            if (null == layer || !layer.isValid()) {
                throw new Exception("Invalid layer content!");
            }
            data = new Design(null,
                    Math.max(1080, (int) layer.getW()),
                    Math.max(1080, (int) layer.getH()));
            // 将图层居中
            float x = (data.getWidth() - layer.getW()) / 2;
            float y = (data.getHeight() - layer.getH()) / 2;
            if (layer instanceof GroupLayer) {
                // A group is unpacked: its children are shifted by the offset unless both parts
                // are within 0.01, and they become the page layers while the group itself is
                // dropped.
                if (Math.abs(x) > 0.01 || Math.abs(y) > 0.01) {
                    List<DrawingLayer> layers = ((GroupLayer) layer).getLayers();
                    for (DrawingLayer ly : layers) {
                        ly.offset(x, y);
                    }
                }
                data.setLayers(((GroupLayer) layer).getLayers());
            } else {
                // A non-group layer has its x and y replaced by the offset rather than shifted by
                // it.
                layer.setX(x);
                layer.setY(y);
                data.getLayers().add(layer);
            }
        } else {
            data = ParserRegistry.get(LayoutParser.class)
                    .parsePage(jsonObject, new Gson());
        }
        if (null == data || !data.isValid()) {
            throw new Exception(AppContext.getString(R.string.string_exception_convert_failure));
        }
        return data;
    }

    public DrawingSourceLoader(Design preset) {
        this.preset = preset;
    }
}
