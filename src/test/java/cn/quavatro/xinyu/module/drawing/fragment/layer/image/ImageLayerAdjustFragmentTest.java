package cn.quavatro.xinyu.module.drawing.fragment.layer.image;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.idle;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.openEditor;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tap;
import static cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerPagesTest.drag;
import static cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerPagesTest.openPage;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.drawing.model.CropParams;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.Layer;
import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

/** The image layer's 调整 page, opened from the editor's menu with a picture layer selected. */
@RunWith(RobolectricTestRunner.class)
public class ImageLayerAdjustFragmentTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    /** Its clear button drops every adjustment of the picture and leaves the filter alone. */
    @Test
    public void clearDropsTheAdjustments() throws Exception {
        DrawingEditerActivity activity = openEditor();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.text.ImageLayer element = app.text.ImageLayer.create(800, 800, Uri.fromFile(file).toString(), 4 / 3f, new CropParams(0, 0, 1, 1, 0), 0.6f);
        element.setFilter("blur", 50);
        Layer layer = DrawingLayerHelper.createLayer(element);
        activity.getDrawingView().getLayerManager().insertLayers(-1, layer);
        activity.getDrawingViewContainer().selectLayer(layer);
        idle();

        ImageLayerAdjustFragment page = openPage(activity, "调整", ImageLayerAdjustFragment.class);
        ViewGroup adjustments = page.getView().findViewById(R.id.recycler);
        Thread.sleep(600);
        tap(adjustments, adjustments.getChildAt(0));
        drag(page.getView().findViewById(R.id.seekbar), 0.9f);
        assertFalse(element.getAdjust().isEmpty());

        Thread.sleep(600);
        page.getView().findViewById(R.id.left).performClick();
        idle();
        assertTrue(element.getAdjust().isEmpty());
        assertTrue(element.isFiltesValid());
    }
}
