package app.image;

import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import app.manager.ServiceLocator;
import app.resolver.ResourceUrlResolver;
import app.toast.UrlConstants;
import service.ManagedService;
import textlayout.SvgDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Loads shapes, masks and textures by key and decodes them by what the file holds: an SVG
 * becomes a PathIcon, a JPEG, PNG or WebP a Bitmap. Downloads go to the "bitmap" cache.
 */
public class BitmapResult extends ManagedService<Object> {

    public BitmapResult() {
        super("bitmap");
    }

    @Override
    public LruCache createCache() {
        return new LruCache<String, Object>(30);
    }

    @Override
    public String buildUrl(String key, String param) {
        String url = new ResourceUrlResolver(UrlConstants.COMMON_HOST).resolve(key, null);
        return url != null && url.contains("://") ? url : null;
    }

    /**
     * The kind is read from the first bytes: "<?xml" or "<svg" for SVG, FFD8FF for JPEG,
     * 89504E47 for PNG and "RIFF" for WebP. Anything else gives null.
     */
    @Override
    public Object decodeFile(File file) {
        byte[] head = new byte[5];
        int read;
        try (InputStream in = new FileInputStream(file)) {
            read = in.read(head);
        } catch (Exception e) {
            return null;
        }
        if (read < 4) {
            return null;
        }
        String text = new String(head, 0, read);
        if (text.startsWith("<?xml") || text.startsWith("<svg")) {
            try (InputStream in = new FileInputStream(file)) {
                return ServiceLocator.get(SvgDecoder.class).decode(in);
            } catch (Exception e) {
                return null;
            }
        }
        boolean jpeg = (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF;
        boolean png = (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
        boolean webp = text.startsWith("RIFF");
        return jpeg || png || webp ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
