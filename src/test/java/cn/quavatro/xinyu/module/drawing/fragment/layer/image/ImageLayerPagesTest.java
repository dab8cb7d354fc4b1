/*
 * Tests the image layer's pages, each on an editor holding one picture layer that
 * openEditorWithAPicture adds by hand and selects. That setup writes a 40 by 30 red PNG, wraps it
 * in an element, builds the layer from the element, inserts it and selects it. The tests then open
 * a page by its menu words, act on it and check the element's uri, filter, adjustments or shader,
 * or the pixels of the layer's bitmap. The two tests that read pixels run with native graphics so
 * that the bitmaps are really drawn.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.image;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.idle;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.openEditor;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tap;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tapMenuEntry;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.waitFor;
import static cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerPagesTest.drag;
import static cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerPagesTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import app.attr.FillSource;
import app.drawing.model.CropParams;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.ImageLayer;
import app.manager.ServiceLocator;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.drawing.adapter.ColorSelectAdapter;
import cn.quavatro.xinyu.module.drawing.fragment.data.ColorSelectMenuFragment;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ItemResourceDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ItemResourceDataViewFragmentTest;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import server.Server;

/** The image layer's pages, each opened from the editor's menu with a picture layer selected. */
@RunWith(RobolectricTestRunner.class)
public class ImageLayerPagesTest {

    DrawingEditerActivity activity;
    /**
     * The drawing layer built from element; the pixel tests read its bitmap.
     */
    ImageLayer<?> layer;
    /**
     * The picture's data, which the pages change and the tests read back.
     */
    app.text.ImageLayer element;

    @Before
    public void openEditorWithAPicture() throws Exception {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
        activity = openEditor();
        // The file lives in the app's files directory so that its file Uri can be opened from
        // inside the app.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            // PNG is lossless, so the picture decodes as pure red again.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The 4/3 ratio matches the 40 by 30 picture.
        element = app.text.ImageLayer.create(800, 800, Uri.fromFile(file).toString(), 4 / 3f, new CropParams(0, 0, 1, 1, 0), 0.6f);
        layer = (ImageLayer<?>) DrawingLayerHelper.createLayer(element);
        activity.getDrawingView().getLayerManager().insertLayers(-1, layer);
        // Selecting the layer makes the editor's menu show the picture entries that the tests tap.
        activity.getDrawingViewContainer().selectLayer(layer);
        idle();
    }

    /** A served photo picked on 换图's Unsplash tab goes through the crop page and becomes the layer's picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPickedOnTheUnsplashTabIsCroppedIntoTheLayer() throws Exception {
        // Starts the server that the picker's Unsplash tab loads its photos from.
        Server.start();
        tapMenuEntry(activity, "换图");
        // 换图 starts the picker activity for a result; its intent is taken from the shadow so the
        // picker page can be opened by hand.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ItemResourceDataViewFragment page = ItemResourceDataViewFragmentTest.open(pick);
        // Waits until the list has loaded past position 0 and holds a photo at position 1.
        waitFor(() -> page.getDataView().getAdapter().getItemCount() > 1 && page.getDataView().getItem(1) instanceof ResourceImageBean);
        RecyclerView list = page.getDataView().getRecyclerView();
        // Picks the photo at position 1 directly through onItemClick.
        page.onItemClick(list, null, list.findViewHolderForAdapterPosition(1), 1, 0, 0);
        waitFor(() -> page.getActivity().isFinishing());
        // The picker's result is handed back to the editor as if the system returned it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(page.getActivity()).getResultIntent());

        // The result makes the editor start the crop page for a result in turn.
        Intent cropping = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropping).setup().get();
        // Submit is pressed only after the crop view has loaded its bitmap.
        waitFor(() -> crop.cropView.bitmap != null);
        Thread.sleep(600);
        crop.findViewById(R.id.submit).performClick();
        // The crop page's result code and intent are passed back to the editor, which updates the
        // layer from them.
        shadowOf(activity).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertEquals("https://resources.example/api/rest/app/resource_element/24301", element.getUri());
        // The bitmap width stops being the 40 px of the red picture once the new photo is loaded.
        waitFor(() -> layer.bitmap.getWidth() != 40);
        // the served sun, yellow in its middle
        assertEquals(0xFFFAC828, layer.bitmap.getPixel(layer.bitmap.getWidth() / 2, layer.bitmap.getHeight() / 2));
    }

    /** 调整's clear button drops every adjustment of the picture and leaves the filter alone. */
    @Test
    public void adjustClearDropsTheAdjustments() throws Exception {
        // A filter set beforehand shows that clear leaves it in place.
        element.setFilter("blur", 50);
        ImageLayerAdjustFragment page = openPage(activity, "调整", ImageLayerAdjustFragment.class);
        ViewGroup adjustments = page.getView().findViewById(R.id.recycler);
        Thread.sleep(600);
        // Picks the first adjustment so the seek bar acts on it.
        tap(adjustments, adjustments.getChildAt(0));
        // Dragging to 90% gives the picture a non-empty adjustment.
        drag(page.getView().findViewById(R.id.seekbar), 0.9f);
        assertFalse(element.getAdjust().isEmpty());

        Thread.sleep(600);
        // The left button clears the adjustments.
        page.getView().findViewById(R.id.left).performClick();
        idle();
        assertTrue(element.getAdjust().isEmpty());
        // The filter set at the start is still valid after the clear.
        assertTrue(element.isFiltesValid());
    }

    /** A filter chosen on 滤镜 keeps the picture's tint. */
    @Test
    public void filterKeepsTheTint() throws Exception {
        // A red tint set first, so the test can check that the filter keeps it.
        layer.setFill(FillSource.color(Color.RED));
        ImageLayerFilterFragment page = openPage(activity, "滤镜", ImageLayerFilterFragment.class);
        ViewGroup filters = page.getView().findViewById(R.id.recycler);
        Thread.sleep(600);
        // Child 3 of the filter list is sepia, as the next assertion shows.
        tap(filters, filters.getChildAt(3));
        idle();
        assertEquals("sepia", element.getFilter());
        // The shader's first colour is still the red tint.
        assertEquals(Color.RED, element.getShader().getColor(0));
    }

    /** A colour of 着色 is drawn over the picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tintColoursThePicture() throws Exception {
        ColorSelectMenuFragment page = openPage(activity, "着色", ColorSelectMenuFragment.class);
        CustomRecyclerView grid = page.getView().findViewById(R.id.recycler);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = ((ColorSelectAdapter) grid.getAdapter()).getItem(grid.getChildAdapterPosition(grid.getChildAt(i)));
            if (grid.getChildViewHolder(grid.getChildAt(i)) instanceof ColorSelectAdapter.CommonColorViewHolder
                    && ((ColorSelectAdapter.ColorItem) item).type == 1 && ((ColorSelectAdapter.ColorItem) item).color != Color.RED) {
                // Spaces the cell tap from the page's opening tap so the tap guard lets it
                // through.
                Thread.sleep(600);
                tap(grid, grid.getChildAt(i));
                idle();
                // Exports the poster at 800 px so the pixel read is the composed result of all
                // layers.
                Bitmap poster = activity.getDrawingView().getLayerManager().exportBitmap(Bitmap.Config.ARGB_8888, 800, new HashMap<>());
                // Pixel (400, 400) is the centre of the 800 px export and must carry the chosen
                // colour.
                assertEquals(((ColorSelectAdapter.ColorItem) item).color, poster.getPixel(400, 400));
                return;
            }
        }
        // Reached only when no laid-out cell was a plain colour other than red.
        throw new AssertionError("no colour cell shown");
    }
}
