package cn.quavatro.xinyu.module.drawing.fragment.resource;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.idle;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.openEditor;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tap;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tapAddEntry;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tapMenuEntry;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.waitFor;
import static cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerPagesTest.addTextLayer;
import static cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import app.config2.UserDataHelper;
import app.drawing2.DrawableLayer;
import app.drawing2.DrawingLabel;
import app.icon.PathIcon;
import app.drawing2.ImageLayer;
import app.drawing2.Layer;
import app.manager.ServiceLocator;
import app.text.ShapeElement;
import cache.ServiceRegistry;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceFontBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerViewPager2Fragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.background.BackgroundLayerImageEditFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.image.ImageLayerShadeFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.sticker.StickerLayerEditFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerFontFragment;
import cn.quavatro.xinyu.module.drawing.widget.FontNameSVGView;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import config.ConfigReader;
import request.FontRequest;
import server.Server;

/** The editor's resource pickers, filled by the replacement of the app's servers. */
@RunWith(RobolectricTestRunner.class)
public class EditorResourcesTest {

    @Before
    public void serverAndConfigs() {
        ServiceLocator.clear();
        Server.start();
        // what the splash fetches
        for (String key : new String[]{"app_stickercate", "app_backgroundcate", "app_maskingcate", "app_fontsfamily"}) {
            assertTrue(key, ConfigReader.fetchNow("https://config.example/api/rest/", key));
        }
    }

    /** A sticker of the first served category lands on the canvas as an image layer showing it. */
    @Test
    public void stickerChosenInThePickerBecomesALayer() throws Exception {
        DrawingEditerActivity activity = openEditor();
        ImageLayer layer = (ImageLayer) addSticker(activity, "图形");
        assertEquals("https://resources.example/api/rest/app/resource_element/24001", layer.getModel().getUri());
        waitFor(() -> layer.bitmap != null);
        // the served red circle
        assertEquals(0xFFDC2828, layer.bitmap.getPixel(layer.bitmap.getWidth() / 2, layer.bitmap.getHeight() / 2));
    }

    /** A background of a served category becomes the picture of the canvas's background. */
    @Test
    public void backgroundChosenInThePickerShowsOnTheBackgroundLayer() throws Exception {
        DrawingEditerActivity activity = openEditor();
        menuEntry(activity, "更换背景");
        menuEntry(activity, "背景图");
        BackgroundLayerImageEditFragment picker = find(activity, BackgroundLayerImageEditFragment.class);
        ResourceDataViewFragment page = showTab(picker, "纯色");
        tap(page.getDataView().getRecyclerView(), page.getDataView().getRecyclerView().getChildAt(0));
        DrawableLayer background = activity.getDrawingView().getLayerManager().getBackground2();
        waitFor(() -> "24101".equals(background.getModel().getUri()) && background.bitmap != null);

        assertEquals("24101", background.getModel().getUri());
        // the served sky-blue picture, stored under hex(24101 + 9999)
        assertEquals(0xFF96C8F0, background.bitmap.getPixel(background.bitmap.getWidth() / 2, background.bitmap.getHeight() / 2));
    }

    /** A vector shape of the sticker picker's paged category becomes a shape layer of the served SVG, with its colour in the menu. */
    @Test
    public void shapeChosenInThePickerBecomesAShapeLayer() throws Exception {
        DrawingEditerActivity activity = openEditor();
        Layer shape = addSticker(activity, "矢量");
        assertTrue(shape.getElement() instanceof ShapeElement);
        assertEquals("http://static.example/shape/star.svg", ((ShapeElement) shape.getElement()).getUri());
        // once its SVG is read, the new layer's menu has a colour entry for its path
        ViewGroup menu = activity.findViewById(R.id.id_drawing_menu_recycler);
        waitFor(() -> shows(menu, "颜色"));
        assertTrue(shows(menu, "颜色"));
    }

    /** A shade (mask) of the image layer's mask page is applied to the selected image layer. */
    @Test
    public void shadeChosenForAnImageLayerIsApplied() throws Exception {
        DrawingEditerActivity activity = openEditor();
        ImageLayer layer = (ImageLayer) addSticker(activity, "图形");

        menuEntry(activity, "蒙版");
        ResourceDataViewFragment page = showTab(find(activity, ImageLayerShadeFragment.class), "形状");
        tap(page.getDataView().getRecyclerView(), page.getDataView().getRecyclerView().getChildAt(0));
        waitFor(() -> layer.getModel().getShade() != null);

        assertEquals("https://common.service.example/api/rest/app/resource_element/24201", layer.getModel().getShade());
    }

    /** A font of the text layer's font page is downloaded and draws the layer's text. */
    @Test
    public void fontChosenInTheFontPageIsUsedByTheTextLayer() throws Exception {
        DrawingEditerActivity activity = openEditor();
        DrawingLabel label = addTextLayer(activity, "Hello");
        Bitmap canvas = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        activity.getDrawingView().getLayerManager().draw(new Canvas(canvas), false);
        Typeface before = label.textPaint.getTypeface();

        menuEntry(activity, "字体");
        TextLayerFontFragment picker = find(activity, TextLayerFontFragment.class);
        idle();
        ResourceFontDataFragment page = fontTab(picker, "全部", 3);
        RecyclerView list = page.recyclerView;
        View serif = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = page.adapter.getItem(list.getChildAdapterPosition(list.getChildAt(i)));
            if (item instanceof ResourceFontBean && "dejavu-serif".equals(((ResourceFontBean) item).getKey())) serif = list.getChildAt(i);
        }
        assertNotNull(serif);
        // the row shows the font's name as the mirror's picture of it
        FontNameSVGView name = serif.findViewById(R.id.name);
        waitFor(() -> name.drawable != null);
        assertTrue(name.drawable instanceof PathIcon);
        Thread.sleep(600);
        tap(list, serif);
        waitFor(() -> "dejavu-serif".equals(label.getElement().font_key()));

        assertEquals("dejavu-serif", label.getElement().font_key());
        activity.getDrawingView().getLayerManager().draw(new Canvas(canvas), false);
        assertNotEquals(before, label.textPaint.getTypeface());
        assertEquals(ServiceRegistry.get(FontRequest.class).getCache().get("dejavu-serif"), label.textPaint.getTypeface());

        // another tab of the tab row pages over to its own list: 英文 holds both served fonts
        assertEquals(1, fontTab(picker, "英文", 2).args.plid);
    }

    /** Chooses the font page's tab of the title in its tab row; its list of rows settles fully on screen. */
    static ResourceFontDataFragment fontTab(TextLayerFontFragment picker, String title, int rows) throws Exception {
        TabLayout tabs = picker.helper.getTabLayout();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        }
        ResourceFontDataFragment[] page = new ResourceFontDataFragment[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            page[0] = null;
            for (Fragment f : picker.getChildFragmentManager().getFragments()) {
                if (f instanceof ResourceFontDataFragment && f.isResumed()) page[0] = (ResourceFontDataFragment) f;
            }
            return page[0] != null && page[0].recyclerView.getChildCount() == rows && picker.helper.getViewPager().getScrollState() == 0;
        });
        assertEquals(title, rows, page[0].recyclerView.getChildCount());
        for (int i = 0; i < rows; i++) {
            View row = page[0].recyclerView.getChildAt(i);
            Rect shown = new Rect();
            assertTrue(title, row.getGlobalVisibleRect(shown) && shown.width() == row.getWidth());
        }
        return page[0];
    }

    /** A sticker whose element the server doesn't hold (kept in the history) leaves the canvas as it was, with the app's message. */
    @Test
    public void elementTheServerDoesNotHoldLeavesTheCanvasAsItWas() throws Exception {
        UserDataHelper.getInstance().saveResourceHistory("sticker",
                new ResourceImageBean("https://resources.example/api/rest/app/resource_element/24999", null, 100));
        DrawingEditerActivity activity = openEditor();
        int layers = activity.getDrawingView().getLayerManager().getLayerCount();
        tapAddEntry(activity, 2);
        ResourceDataViewFragment page = showTab(find(activity, StickerLayerEditFragment.class), "history");
        tap(page.getDataView().getRecyclerView(), page.getDataView().getRecyclerView().getChildAt(0));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        waitFor(() -> shows(decor, "素材下载失败"));

        assertTrue(shows(decor, "素材下载失败"));
        assertEquals(layers, activity.getDrawingView().getLayerManager().getLayerCount());
    }

    /** Picks the first sticker of the add menu's sticker picker's tab and returns the layer it adds. */
    static Layer addSticker(DrawingEditerActivity activity, String tab) throws Exception {
        int layers = activity.getDrawingView().getLayerManager().getLayerCount();
        tapAddEntry(activity, 2);
        ResourceDataViewFragment page = showTab(find(activity, StickerLayerEditFragment.class), tab);
        tap(page.getDataView().getRecyclerView(), page.getDataView().getRecyclerView().getChildAt(0));
        waitFor(() -> activity.getDrawingView().getLayerManager().getLayerCount() > layers);
        List<Layer> all = activity.getDrawingView().getLayerManager().getLayers3();
        return all.get(all.size() - 1);
    }

    /** Taps the entry of the editor's menu once the menu has been laid out again. */
    static void menuEntry(DrawingEditerActivity activity, String words) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        tapMenuEntry(activity, words);
    }

    static <T extends Fragment> T find(DrawingEditerActivity activity, Class<T> type) {
        T fragment = type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
        assertNotNull(type.getName(), fragment);
        return fragment;
    }

    /** Selects the picker's tab of the title and waits for its list. */
    static ResourceDataViewFragment showTab(BottomLayerViewPager2Fragment<?> picker, String title) throws Exception {
        int index = -1;
        for (int i = 0; i < picker.helper.getTabLayout().getTabCount(); i++) {
            if (title.equals(String.valueOf(picker.helper.getTabLayout().getTabAt(i).getText()))) index = i;
        }
        assertTrue("no tab " + title, index >= 0);
        picker.selectIndex(index);
        idle();
        ResourceDataViewFragment[] page = new ResourceDataViewFragment[1];
        waitFor(() -> {
            for (Fragment f : picker.getChildFragmentManager().getFragments()) {
                if (f instanceof ResourceDataViewFragment && f.isResumed() && ((ResourceDataViewFragment) f).getDataView() != null
                        && ((ResourceDataViewFragment) f).getDataView().getRecyclerView().getChildCount() > 0) {
                    page[0] = (ResourceDataViewFragment) f;
                }
            }
            return page[0] != null;
        });
        assertNotNull("no list on tab " + title, page[0]);
        Thread.sleep(600);
        return page[0];
    }
}
