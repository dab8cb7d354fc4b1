/*
 * Fills a drawing's layers with data from a remote producer service, working as an RxJava Function
 * that returns the bean it was given. apply first looks for a result cached under the bean's
 * index. Otherwise requestProducerResult flattens the design's layer tree into absolute positions,
 * builds per-layer parameters and a 3x3 background tone grid, and calls the service synchronously.
 * The result is written back into the layers through DrawingLayerHelper. Errors are swallowed in
 * apply and leave the bean unchanged.
 */
package app.drawing.producer;

import io.reactivex.rxjava3.functions.Function;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;
import cn.quavatro.xinyu.module.plugin.producer.ProducerException;

import app.geometry.DensityUtil;
import app.drawing.design.Design;
import app.drawing2.DrawingLayerHelper;
import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;
import app.producer.ProducerServiceProvider;
import app.text.ImageLayer;
import app.text.TextElement;
import net.zallario.ParamBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class DrawingDataProducer implements Function<DrawingDataBean, DrawingDataBean> {

    /**
     * Holds producer results keyed by bean index. Only non-empty results are stored, so an empty
     * or failed response is requested again next time.
     */
    public final SparseArray<HashMap<String, HashMap<String, String>>> cache = new SparseArray<>();
    public final long producerType;

    public DrawingDataProducer(long producerType) {
        this.producerType = producerType;
    }

    /**
     * Uses weighted luminance with weights 0.299, 0.587 and 0.114 per channel, and a sum below 180
     * counts as dark. Pure red gives about 76 and is dark; white gives 255 and is light.
     */
    private boolean isDark(int color) {
        float r = Color.red(color) * 0.299f;
        float g = Color.green(color) * 0.587f;
        float b = Color.blue(color) * 0.114f;
        return (r + g + b) < 180;
    }

    @Override
    public DrawingDataBean apply(DrawingDataBean bean) throws Exception {
        HashMap<String, HashMap<String, String>> producerResult = null;
        // Negative indices skip the cache lookup, but a fetched result is still stored under that
        // negative index below.
        if (bean.getIndex() > -1) {
            producerResult = cache.get(bean.getIndex());
        }
        if (producerResult == null || producerResult.isEmpty()) {
            try {
                producerResult = requestProducerResult(bean.getData(), producerType);
                if (producerResult != null && !producerResult.isEmpty()) {
                    cache.put(bean.getIndex(), producerResult);
                }
            } catch (Exception ignored) {
            }
        }
        // An empty map returned by the service still reaches applyResult. A null, from an error or
        // a code-1 response, skips it.
        if (producerResult != null) {
            DrawingLayerHelper.applyResult(bean.getData(), producerResult);
        }
        return bean;
    }

    // region 生产结果查询

    public final List<DrawingLayer> flattenLayers(GroupLayer group) {
        // Each child gets the group's rotation added, and its position is moved from
        // group-relative to absolute before nested groups are flattened in turn, so rotations and
        // offsets add up down the tree.
        List<DrawingLayer> layers = new ArrayList<>();
        for (DrawingLayer layer : DensityUtil.copyOf(group.getLayers())) {
            if (layer == null) continue;
            layer.setRotation(layer.getRotation() + group.getRotation());
            // A group that is almost unrotated, under 0.01, only needs a plain offset by the
            // group's origin.
            if (Math.abs(group.getRotation()) < 0.01) {
                layer.offset(group.getX(), group.getY());
            } else {
                // Otherwise the child's centre is rotated about the group's centre. dx and dy turn
                // the child's corner into a centre offset, rotatePoint turns that offset, and
                // adding dx, dy and the group origin converts the result back to a top-left
                // corner.
                float dx = group.getW() / 2 - layer.getW() / 2;
                float dy = group.getH() / 2 - layer.getH() / 2;
                float[] rotated = DensityUtil.rotatePoint(layer.getX() - dx, layer.getY() - dy, group.getRotation());
                layer.setX(group.getX() + rotated[0] + dx);
                layer.setY(group.getY() + rotated[1] + dy);
            }
            if (layer instanceof GroupLayer) {
                layers.addAll(flattenLayers((GroupLayer) layer));
            } else {
                layers.add(layer);
            }
        }
        return layers;
    }

    public final List<DrawingLayer> flattenList(List<DrawingLayer> list) {
        List<DrawingLayer> layers = new ArrayList<>();
        for (DrawingLayer layer : list) {
            if (layer == null) continue;
            if (layer instanceof GroupLayer) {
                layers.addAll(flattenLayers((GroupLayer) layer));
            } else {
                layers.add(layer);
            }
        }
        return layers;
    }

    /**
     * A layer counts as uncovered when its centre lies strictly inside no earlier layer, at
     * indices 0 to i-1. Layers under 1 px wide or tall never count; a 100x50 item at (10,20) tests
     * its centre at (60,45).
     */
    public final boolean isUncovered(List<DrawingLayer> list, int i, DrawingLayer item) {
        if (item.getW() < 1 || item.getH() < 1) {
            return false;
        }
        float[] center = new float[]{item.getX() + item.getW() / 2, item.getY() + item.getH() / 2};
        for (int j = 0; j < i; j++) {
            DrawingLayer layer = list.get(j);
            if (layer != null && center[0] > layer.getX() && center[0] < (layer.getX() + layer.getW())
                    && center[1] > layer.getY() && center[1] < (layer.getY() + layer.getH())) {
                return false;
            }
        }
        return true;
    }

    public final Map buildParams(Design design) throws ProducerException {
        // A null or invalid design raises ProducerException, which the catch in apply swallows.
        if (design == null || !design.isValid()) {
            throw new ProducerException("Invalid DrawingBean!");
        }
        ParamBuilder builder = new ParamBuilder();

        // 3x3 grid of text tones over the background: 1 dark, 2 light, -1 mixed
        byte[] tones = null;
        // The tone grid is built only for a background whose property is "background" and whose
        // relation is empty; otherwise no background entry is sent.
        if ("background".equals(design.getBackground().getProperty()) &&
                TextUtils.isEmpty(design.getBackground().getRelation())) {
            tones = new byte[9];
        }

        // A margin of one twelfth of the design size is trimmed from each side of a text box
        // before it is mapped to the grid, for example 100 px on a 1200 px wide design.
        float offsetX = design.getWidth() / 12;
        float offsetY = design.getHeight() / 12;

        List<DrawingLayer> layers = flattenList(design.getLayers());

        int size = layers.size();
        for (int i = 0; i < size; i++) {
            DrawingLayer item = layers.get(i);
            if (item == null || !item.isValid() || !item.isVisible()
                    || item.getAlpha() < 0.001f) {
                continue;
            }
            if (!TextUtils.isEmpty(item.getProperty())) {
                // Each layer with a property gets an entry keyed by that property, holding its
                // category and a shape hint: the content aspect ratio for images, or an estimated
                // character capacity for text.
                ParamBuilder paramsBuilder = ParamBuilder.of("key", item.getProperty())
                        .put("ct", item.getCate());
                if (item instanceof ImageLayer) {
                    paramsBuilder.put("r", item.getContentW() / item.getContentH());
                } else if (item instanceof TextElement) {
                    TextElement textLayer = (TextElement) item;
                    // w is the number of characters per line and h the number of lines, both
                    // rounded. The capacity removes a third of the lines beyond two, so w 10 and h
                    // 5 give 50 - 3*10/3 = 40.
                    int w = (int) (item.getContentW() / (textLayer.getSize() * textLayer.getLetterSpacing()) + 0.5f);
                    int h = (int) (item.getH() / (textLayer.getSize() * textLayer.getLineSpacing()) + 0.5f);
                    paramsBuilder.put("m", w * h - Math.max(0, h - 2) * w / 3);
                }
                builder.put(item.getProperty(), paramsBuilder.getParams());
            }

            if (tones != null) {
                int color = 0;
                if (item instanceof TextElement) {
                    color = ((TextElement) item).getColor();
                }
                if (color != 0 && isUncovered(layers, i, item)) {
                    // startCol..endCol are grid columns (m). min/max keep at least 1 px of the box when
                    // the margin exceeds its size. For example, width 1200, x 300 and w 600 give
                    // columns 1..2.
                    int startCol = (int) (Math.min(item.getX() + offsetX, item.getX() + item.getW() - 1) / design.getWidth() * 3);
                    int endCol = (int) (Math.max(item.getX() + item.getW() - offsetX, item.getX() + 1) / design.getWidth() * 3);
                    for (int m = Math.max(0, startCol); m <= Math.min(2, endCol); m++) {
                        int top = (int) (Math.min(item.getY() + offsetY, item.getY() + item.getH() - 1) / design.getHeight() * 3);
                        int bottom = (int) (Math.max(item.getY() + item.getH() - offsetY, item.getY() + 1) / design.getHeight() * 3);
                        for (int n = Math.max(0, top); n <= Math.min(2, bottom); n++) {
                            // A cell takes the first tone that covers it and becomes -1 once both
                            // a dark and a light text land there.
                            byte newTone = (byte) (isDark(color) ? 1 : 2);
                            byte oldTone = tones[n * 3 + m];
                            if (oldTone == 0 || oldTone == newTone) {
                                tones[n * 3 + m] = newTone;
                            } else {
                                tones[n * 3 + m] = -1;
                            }
                        }
                    }
                }
            }
        }
        if (tones != null) {
            DrawingLayer background = design.getBackground();
            ParamBuilder backgroundParams = ParamBuilder.of("key", "background")
                    .put("c", tones);
            // A non-zero background colour marks the background as a colour. Otherwise it is
            // treated as an image, and its content aspect ratio is added.
            if (background.getBackground() != 0) {
                backgroundParams.put("ct", "color");
            } else {
                backgroundParams.put("ct", "image")
                        .put("r", background.getContentW() / background.getContentH());
            }
            builder.put("background", backgroundParams.getParams());
        }
        return builder.getParams();
    }

    public HashMap<String, HashMap<String, String>> requestProducerResult(Design design, long producerId)
            throws Exception {
        if (producerId < 1) {
            throw new ProducerException("Invalid Producer Type!");
        }
        Map params = buildParams(design);
        if (params.isEmpty()) {
            return null;
        }
        ParamBuilder builder = ParamBuilder.of("ptid", producerId).put("param", params);
        ResultModel<HashMap<String, HashMap<String, String>>> result = null;
        try {
            // The service call is executed synchronously on the calling thread, and an IOException
            // is wrapped in ProducerException.
            result = ProducerServiceProvider.getProducerService()
                    .fillProducerData(builder.getParams())
                    .execute()
                    .body();
        } catch (IOException e) {
            throw new ProducerException(e);
        }
        if (result == null) {
            throw new ProducerException("网络请求异常!");
        } else {
            // Response code 0 returns the data, and code 1 returns null for no data. Any other
            // code throws with the server message or a default text.
            if (result.getCode() == 1) {
                return null;
            } else if (result.getCode() == 0) {
                return result.getData();
            } else {
                throw new ProducerException(!TextUtils.isEmpty(result.getMsg()) ? result.getMsg() : "响应错误!");
            }
        }
    }
    // endregion
}
