/*
 * Renders the model's value as a QR code with an optional centered logo. drawContent encodes the
 * resolved text with the UTF-8 hint and the parsed error level, draws the modules through the
 * QrStyle chosen by the effects name, then paints the logo. QrObserver loads the logo
 * asynchronously when the uri is set or the layer is attached, and prepareDraw can load it
 * synchronously. setLogoBitmap swaps the logo in and recycles the old one. The setters write the
 * model only when a value changes, then invalidate.
 */
package app.drawing2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.text.LogoLayer;
import cache.ServiceRegistry;
import cache.WeakDisposableObserver;
import app.image.ImageRequest;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import app.manager.ServiceLocator;
import app.image.ImageCompressor;
import selnovik.QrStyle;
import selnovik.RoundedQrStyle;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.functions.Function;

import java.util.HashMap;
import java.util.Map;

public class QrCodeLayer extends Layer<LogoLayer> {
    /**
     * Hints passed to every encode; the constructor sets the character set to UTF-8.
     */
    public final Map<EncodeHintType, Object> hints = new HashMap<>();
    public Rect logoSrcRect;
    public RectF logoDstRect;
    public Path clipPath;
    public QrObserver logoLoader;
    public Bitmap logo;

    public QrCodeLayer(@NonNull LogoLayer layer) {
        super(layer);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
    }

    public final void drawLogo(Canvas canvas, boolean fullRender, LogoLayer layer, Paint paint) {
        if (TextUtils.isEmpty(layer.getLogo_uri()) || logo == null || logo.isRecycled()) return;
        // Logo size is a percentage of the content width, clamped to 3..30. Content width 300 with
        // size 20 gives a 60-pixel side, and size 50 is limited to 30, giving 90.
        final float logo_size_factor = Math.max(3, Math.min(30, layer.getLogo_size())) / 100f;
        final float one_side = layer.getContentW() * logo_size_factor;
        // The source rect is created and sized to the logo on first use; setLogoBitmap keeps it in
        // step afterwards.
        if (logoSrcRect == null) getLogoRect().set(0, 0, logo.getWidth(), logo.getHeight());
        if (logoDstRect == null) logoDstRect = new RectF();
        //优先判断横向图片
        if (logoSrcRect.width() > logoSrcRect.height()) {
            logoDstRect.left = layer.getContentW() / 2 - one_side / 2f;
            logoDstRect.right = layer.getContentW() / 2 + one_side / 2f;
            logoDstRect.top = layer.getContentW() / 2 - one_side * logoSrcRect.height() / logoSrcRect.width() / 2f;
            logoDstRect.bottom = layer.getContentW() / 2 + one_side * logoSrcRect.height() / logoSrcRect.width() / 2f;
        } else if (logoSrcRect.width() < logoSrcRect.height()) {
            //再判断纵向图片
            logoDstRect.left = layer.getContentW() / 2 - one_side * logoSrcRect.width() / logoSrcRect.height() / 2f;
            logoDstRect.right = layer.getContentW() / 2 + one_side * logoSrcRect.width() / logoSrcRect.height() / 2f;
            logoDstRect.top = layer.getContentW() / 2 - one_side / 2f;
            logoDstRect.bottom = layer.getContentW() / 2 + one_side / 2f;
        } else {
            logoDstRect.left = logoDstRect.top = layer.getContentW() / 2 - one_side / 2f;
            logoDstRect.right = logoDstRect.bottom = layer.getContentW() / 2 + one_side / 2f;
        }

        Path path = null;
        // Styles 1 and 2 clip the logo to a rounded shape. With a border color, that shape is
        // first filled in the border color; createLogoPath returns clipPath, so the path filled is
        // the one just built. The logo rect then shrinks by 8% of its shorter side, and the shape
        // is rebuilt; a 60 by 30 rect loses 2.4 on each side.
        if (layer.getLogo_style() > 0 && layer.getLogo_style() < 3) {
            path = createLogoPath(layer.getLogo_style(), logoDstRect);
            if (layer.getLogo_border_color() != Color.TRANSPARENT && path != null && !path.isEmpty()) {
                //边框颜色填充
                setPaintColor(layer.getLogo_border_color());
                canvas.drawPath(clipPath, paint);
                float offset = Math.min(logoDstRect.width(), logoDstRect.height()) * 0.08f;
                logoDstRect.inset(offset, offset);
                path = createLogoPath(layer.getLogo_style(), logoDstRect);
            }
        } else if (logo.getConfig() == Bitmap.Config.ARGB_8888
                && layer.getLogo_border_color() != Color.TRANSPARENT && layer.getLogo_border_width() > 0) {
            // For other styles, an ARGB_8888 logo gets a border: a silhouette in the border color
            // is drawn first. The logo is then inset by the border width percent
            // (at most 50) of its shorter side.
            paint.setColorFilter(new PorterDuffColorFilter(layer.getLogo_border_color(), PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(logo, getLogoRect(), logoDstRect, paint);
            paint.setColorFilter(null);
            // Border width 10 on a 60 by 60 logo insets 6 on each side, leaving 48 by 48. Any
            // width above 50 counts as 50.
            float offset = Math.min(logoDstRect.width(), logoDstRect.height()) * Math.min(layer.getLogo_border_width(), 50) / 100f;
            logoDstRect.inset(offset, offset);
        }
        // Only a non-empty path clips, so styles without a shape draw the logo unclipped.
        if (path != null && !path.isEmpty()) canvas.clipPath(path);
        canvas.drawBitmap(logo, getLogoRect(), logoDstRect, paint);
    }

    @Override
    public void prepareDraw(LogoLayer layer) {
        super.prepareDraw(layer);
        if (!TextUtils.isEmpty(layer.getLogo_uri())) {
            //优化图片加载，首次时同步加载
            if (logo == null || logoLoader != null && !logoLoader.isDisposed()) {
                if (logoLoader != null && !logoLoader.isDisposed()) {
                    logoLoader.release();
                    logoLoader = null;
                }
                setLogoBitmap(loadLogo(ServiceRegistry.get(ImageRequest.class).getUri(resolveText(layer.getLogo_uri()))));
            }
        }
    }

    public boolean setLogoUri(String logoUri) {
        getModel().setLogo_uri(logoUri);
        // The existing loader is disposed and a new one is created for the new subscription.
        if (logoLoader != null) logoLoader.dispose();
        logoLoader = new QrObserver(this);
        // A non-empty uri has its logo decoded on an io thread and installed on the main thread.
        // An empty uri clears the logo at once, and true is always returned.
        if (!TextUtils.isEmpty(logoUri)) {
            ServiceRegistry.get(ImageRequest.class)
                    .observeUri(resolveText(logoUri))
                    .map(logoLoader)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(logoLoader);
        } else {
            setLogoBitmap(null);
            invalidate(true);
        }
        return true;
    }

    public void setColor(int color) {
        if (color != getModel().getColor()) {
            getModel().setColor(color);
            invalidate(true);
        }
    }

    public void setEffects(String effects) {
        if (TextUtils.equals(effects, getModel().getEffects())) return;
        getModel().setEffects(effects);
        invalidate(true);
    }

    public void setEffectsVal(int effects_val) {
        if (effects_val != getModel().getEffects_val()) {
            getModel().setEffects_val(effects_val);
            invalidate(true);
        }
    }

    public void setLevel(String level) {
        if (!TextUtils.equals(level, getModel().getLevel())) {
            getModel().setLevel(level);
            invalidate(true);
        }
    }

    @Override
    public boolean isSameKind(Layer layer) {
        return layer instanceof DrawingLabel || layer instanceof QrCodeLayer;
    }

    public synchronized void setLogoBitmap(Bitmap logo) {
        // A new logo resizes the source rect to match it, so drawLogo maps the whole bitmap. The
        // previous logo is recycled unless it is the same object.
        if (logo == null) {
            if (this.logo != null) this.logo.recycle();
            this.logo = null;
        } else {
            if (this.logo != null && !this.logo.isRecycled() && this.logo != logo)
                this.logo.recycle();
            this.logo = logo;
            getLogoRect().set(0, 0, logo.getWidth(), logo.getHeight());
        }
    }

    public void setLogoSize(int logo_size) {
        if (logo_size != getModel().getLogo_size()) {
            getModel().setLogo_size(logo_size);
            invalidate(true);
        }
    }

    public void setLogoStyle(int logo_style) {
        if (getModel().getLogo_style() != logo_style) {
            getModel().setLogo_style(logo_style);
            invalidate(true);
        }
    }

    @Override
    public void onAttach(LayerNode parent) {
        super.onAttach(parent);
        // Attaching restarts the logo load for a stored uri.
        if (!TextUtils.isEmpty(getModel().getLogo_uri())) setLogoUri(getModel().getLogo_uri());
    }

    public void updateLogoUri(String uri) {
        if (!TextUtils.equals(uri, getModel().getLogo_uri())) {
            setLogoUri(uri);
        }
    }

    public void updateVal(String value) {
        if (!isSameValue(value)) setValue(value);
    }


    @Override
    public void onDetach(LayerNode parent) {
        // Detaching releases the loader and recycles the logo; attaching again reloads it through
        // onAttach.
        if (logoLoader != null) {
            logoLoader.release();
            logoLoader = null;
        }
        if (logo != null && !logo.isRecycled()) {
            logo.recycle();
            logo = null;
        }
        super.onDetach(parent);
    }

    @Override
    public void onCommand(String cmd, int val) {
        // A zoom with value 1 reloads the logo, since its decode size depends on the parent's
        // vertical scale.
        if ("zoom".equals(cmd) && val == 1) {
            if (!TextUtils.isEmpty(getModel().getLogo_uri())) setLogoUri(getModel().getLogo_uri());
        }
        super.onCommand(cmd, val);
    }

    /**
     * 文字无条件更换文字值
     */
    @Override
    public boolean setValue(String value) {
        getModel().setVal(value);
        invalidate(true);
        return true;
    }

    public final QrStyle createEffect(@NonNull String effects, int effects_val) {
        QrStyle style;
        // "spot" picks RoundedQrStyle and any other name picks QrStyle. The effects value then
        // configures the chosen style.
        if ("spot".equals(effects)) style = ServiceLocator.get(RoundedQrStyle.class);
        else style = ServiceLocator.get(QrStyle.class);
        return style.setStyle(effects_val);
    }

    public final ErrorCorrectionLevel parseErrorLevel(@NonNull String level) {
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.Q;
        // Only lowercase "h", "l" and "m" select H, L and M. Anything else, including "q" or
        // uppercase letters, gives Q.
        if ("h".equals(level)) errorCorrectionLevel = ErrorCorrectionLevel.H;
        else if ("l".equals(level)) errorCorrectionLevel = ErrorCorrectionLevel.L;
        else if ("m".equals(level)) errorCorrectionLevel = ErrorCorrectionLevel.M;
        return errorCorrectionLevel;
    }

    public Rect getLogoRect() {
        if (logoSrcRect == null) logoSrcRect = new Rect();
        return logoSrcRect;
    }

    public Path createLogoPath(int logo_style, RectF logoRect) {
        // The single clipPath is reset and reused, so each call replaces the previous shape. Style
        // 1 rounds the corners by one eighth of the shorter side (7.5 for 60 by 60). Style 2 uses
        // half the width and half the height as radii. Other styles leave the path empty.
        Path path = clipPath;
        if (path == null) path = clipPath = new Path();
        else path.reset();
        switch (logo_style) {
            case 1 -> {
                float r = Math.min(logoRect.width(), logoRect.height()) / 8;
                path.addRoundRect(logoRect, r, r, Path.Direction.CW);
            }
            case 2 ->
                    path.addRoundRect(logoRect, logoRect.width() / 2f, logoRect.height() / 2f, Path.Direction.CW);
        }
        return clipPath;
    }

    public final Bitmap loadLogo(Uri uri) {
        if (uri == null) return null;
        // The compressor gets a third of the content width times the parent's vertical scale for
        // both dimensions: width 300 at scale 2 gives 200. Quality 80 and PNG are passed along.
        float scale = parent() != null ? parent().getScaleY() : 1;
        int maxW = (int) (getModel().getContentW() / 3f * scale);
        return ServiceLocator.get(ImageCompressor.class).compress(uri, maxW, maxW, 80, Bitmap.CompressFormat.PNG);
    }

    @Override
    public void drawContent(Canvas canvas, boolean fullRender, LogoLayer layer, Paint paint, Map<String, String> valArray) {
        // Content narrower than 1 pixel draws nothing, and an encoding failure is printed and
        // leaves the layer blank.
        if (layer.getContentW() < 1) return;
        ByteMatrix matrix = null;
        try {
            matrix = Encoder.encode(resolveText(layer.getVal()), parseErrorLevel(layer.getLevel()), hints).getMatrix();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (matrix == null) return;
        setPaintColor(layer.getColor());
        QrStyle style = createEffect(layer.getEffects(), layer.getEffects_val());
        style.draw(canvas, paint, matrix, layer.getContentW(), 3);
        drawLogo(canvas, fullRender, layer, paint);
    }

    /**
     * Turns the emitted Uri into a logo through the layer's loadLogo, and on delivery installs it
     * and invalidates. When get() returns null because the layer is gone, no logo is decoded.
     */
    public static class QrObserver extends WeakDisposableObserver<Bitmap, QrCodeLayer> implements Function<Uri, Bitmap> {

        public QrObserver(QrCodeLayer layer) {
            super(layer);
        }

        @Override
        public Bitmap apply(@NonNull Uri uri) throws Exception {
            QrCodeLayer layer = get();
            return layer != null ? layer.loadLogo(uri) : null;
        }

        @Override
        public void accept(@NonNull QrCodeLayer layer, Bitmap bitmap) {
            layer.setLogoBitmap(bitmap);
            layer.invalidate(true);
        }

        @Override
        public void onError(@NonNull Throwable error) {
            super.onError(error);
        }
    }
}
