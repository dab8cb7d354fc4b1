/*
 * Rewrites the image references inside a design so that local images point at uploaded remote
 * copies, as a step for RxJava pipelines whose apply is left to subclasses. convertTemplate walks
 * the background, the address layer and every top-level layer, and convertLayer dispatches on
 * layer type and recurses into groups. Each branch ends in resolveImageUri, which compresses,
 * uploads and caches. The first failure stops the walk and returns false, while layers already
 * rewritten keep their new values.
 */
package app.function;

import io.reactivex.rxjava3.functions.Function;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import cn.quavatro.core.bean.core.StoreDataResult;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.UUID;

import app.config2.UserDataHelper;
import app.resources.AppContext;
import app.drawing.design.Design;
import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;
import app.storage.BackupFileSource;
import app.image.ImageCompressor;
import app.manager.ServiceLocator;
import app.text.BackgroundLayer;
import app.text.ImageLayer;
import app.text.ImageModel;
import app.text.LogoLayer;
import app.text.ShapeElement;
import app.upload.FileUploader;
import app.display.DisplayUtils;
import app.util.HashUtils;
import log.Logger;


public abstract class AbstractLayerConverter<T> implements Function<T, T> {

    /**
     * Passed to FileUploader.create when the storage is first built; the no-argument constructor
     * uses "app".
     */
    public final String namespace;
    /**
     * Both collaborators are public and may be assigned before use; the getters below create
     * defaults only while these are null.
     */
    public ImageCompressor compressor;
    public FileUploader storage;

    public AbstractLayerConverter() {
        namespace = "app";
    }

    public AbstractLayerConverter(String namespace) {
        this.namespace = namespace;
    }

    /**
     * The background goes first, then the address layer, then the layers in list order; a null
     * design or any failing step returns false and leaves later layers unconverted.
     */
    public boolean convertTemplate(Design design) {
        if (null == design) return false;
        if (!this.convertImageLayer(design.getBackground())) return false;
        if (!this.convertLayer(design.getAddress())) return false;
        List<DrawingLayer> layers = design.getLayers();
        for (int i = 0, size = layers.size(); i < size; i++) {
            if (!this.convertLayer(layers.get(i))) return false;
        }
        return true;
    }

    /**
     * A null layer throws inside the try, so it is logged and reported as false.
     */
    public final boolean convertImageLayer(ImageLayer layer) {
        try {
            // Backgrounds upload to "background" with usePng true; a property of "icon" or "image"
            // uploads to "icon" with usePng true; anything else goes to "stickers" with usePng
            // false. For example, a plain ImageLayer with property "image" resolves as ("icon",
            // true).
            layer.setUri(this.resolveImageUri(layer.getUri(), layer instanceof BackgroundLayer ? "background" : ("icon".equals(layer.getProperty()) || "image".equals(layer.getProperty()) ? "icon" : "stickers"), (layer instanceof BackgroundLayer || "icon".equals(layer.getProperty()) || "image".equals(layer.getProperty())) ? true : false));
            // A null shade passes through resolveImageUri unchanged.
            layer.setShade(this.resolveImageUri(layer.getShade(), "masking", false));
        } catch (Exception e) {
            Logger.error("convertImageLayer", e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * A null layer counts as success. The type checks are not exclusive, so a layer matching
     * several types runs each matching branch in this order.
     */
    public boolean convertLayer(DrawingLayer layer) {
        if (null != layer) {
            if (null != layer.getShader() && "bitmap".equals(layer.getShader().getType())) {
                if (null != layer.getShader().getParam()) {
                    try {
                        // Only "bitmap" shaders carry an image in their param; a failure here
                        // returns false without logging.
                        layer.getShader().setParam(this.resolveImageUri(layer.getShader().getParam(), "texture", false));
                    } catch (Exception ignored) {
                        return false;
                    }
                }
            }
            if (layer instanceof ImageLayer) {
                boolean result = this.convertImageLayer((ImageLayer) layer);
                if (!result) return false;
            }
            if (layer instanceof ImageModel) {
                boolean result = this.convertPortraitLayer((ImageModel) layer);
                if (!result) return false;
            }
            if (layer instanceof LogoLayer) {
                boolean result = this.convertQrCodeLayer((LogoLayer) layer);
                if (!result) return false;
            }
            if (layer instanceof ShapeElement) {
                boolean result = this.convertShapeLayer((ShapeElement) layer);
                if (!result) return false;
            }
            // Children are converted depth-first, and the first failing child stops the loop.
            if (layer instanceof GroupLayer) {
                List<DrawingLayer> layers = ((GroupLayer) layer).getLayers();
                for (int i = 0, size = layers.size(); i < size; i++) {
                    if (!this.convertLayer(layers.get(i))) return false;
                }
            }
        }
        return true;
    }

    public final boolean convertPortraitLayer(ImageModel layer) {
        try {
            layer.setUri(this.resolveImageUri(layer.getUri(), "portrait", false));
        } catch (Exception e) {
            Logger.error("convertPortraitLayer", e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    public final boolean convertQrCodeLayer(LogoLayer layer) {
        try {
            layer.setLogo_uri(this.resolveImageUri(layer.getLogo_uri(), "logo", false));
        } catch (Exception e) {
            Logger.error("convertQRCodeLayer", e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    public final boolean convertShapeLayer(ShapeElement layer) {
        try {
            layer.setUri(this.resolveImageUri(layer.getUri(), "stickers", false));
        } catch (Exception e) {
            Logger.error("convertShapeLayer", e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public final ImageCompressor getCompressor() {
        if (null == this.compressor) {
            this.compressor = new ImageCompressor();
        }
        return this.compressor;
    }

    /**
     * Built on first use from namespace with a null second argument, then reused.
     */
    public final FileUploader getStorage() {
        if (null == this.storage) {
            this.storage = FileUploader.create(namespace, null);
        }
        return this.storage;
    }

    public final String resolveImageUri(String pathOrUri, String path, boolean usePng) throws Exception {
        if (pathOrUri != null && pathOrUri.contains("://") && !pathOrUri.startsWith("http") && !pathOrUri.startsWith("asset")) {
            // The hash of the source string is the cache key, so a URI that was uploaded once is
            // answered from the cache next time.
            String md5 = HashUtils.hash(pathOrUri);
            String result = UserDataHelper.getInstance().findUrl(md5);
            if (null == result || result.isEmpty()) {
                StoreDataResult dataResult = null;
                // Reads the first five bytes of the source as hex to tell supported image formats
                // from everything else.
                String header = DisplayUtils.headerHex(Uri.parse(pathOrUri), 5);
                // JPEG or PNG signature
                if (header.startsWith("FFD8FF") || header.startsWith("89504E47")) {
                    File cacheDirectory = ServiceLocator.get(BackupFileSource.class).getDirectory(AppContext.getContext(), "temp");
                    // The random UUID and timestamp give each attempt its own temp file, even for
                    // the same source URI.
                    File file = new File(cacheDirectory, HashUtils.hash(UUID.randomUUID() + "_" + System.currentTimeMillis() + "_" + pathOrUri));
                    // Plain WEBP is used below API 30; from API 30, the "stickers" and "logo"
                    // categories use lossless WEBP and every other category uses lossy WEBP.
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.WEBP;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        format = "stickers".equals(path) || "logo".equals(path) ? Bitmap.CompressFormat.WEBP_LOSSLESS : Bitmap.CompressFormat.WEBP_LOSSY;
                    }
                    // The image is scaled to fit 1080 by 1080 at quality 75; if compression fails,
                    // any partial file is removed and the null file skips the upload.
                    if (!this.getCompressor().compress(Uri.parse(pathOrUri), file, 1080, 1080, 75, format)) {
                        if (file.exists()) {
                            file.delete();
                        }
                        file = null;
                    }
                    // An upload exception leaves dataResult null, which sends the source to
                    // uploadRemote below; the finally block removes the temp file whether or not
                    // the upload succeeded.
                    try {
                        if (null != file) {
                            dataResult = this.getStorage().upload(file, null, path, usePng);
                        }
                    } catch (Exception e) {
                    } finally {
                        if (null != file && file.exists()) {
                            file.delete();
                        }
                    }
                }
                Logger.debug(new Gson().toJson(dataResult));
                // Sources that are not JPEG or PNG, and local attempts that produced nothing, are
                // uploaded through uploadRemote using the original URI.
                dataResult = (null == dataResult ? this.getStorage().uploadRemote(pathOrUri, null, path, usePng) : dataResult);
                // A null result caches nothing and returns the original URI, so the next call
                // tries the upload again.
                if (null != dataResult) {
                    pathOrUri = dataResult.getId() > 0 ? dataResult.getUrl() : dataResult.getUrl();
                    Logger.debug(pathOrUri);
                    UserDataHelper.getInstance().saveUrlCache(md5, pathOrUri);
                }
            } else {
                pathOrUri = result;
            }
        }
        return pathOrUri;
    }
}
