/*
 * Robolectric tests of the plugin container and the plugin pages it hosts: puzzle, slicer,
 * integration, producer and artisan. Each test reaches a container either through a share intent
 * handled by an action activity (openShared) or through a start call on a plain host activity
 * (openFromHome). It then builds the container from the recorded intent and reads the page placed
 * in containerId. Pages are driven through their fields, views and handlers, and asynchronous work
 * is awaited with waitFor. Some tests start Server. ServiceLocator.clear is called before clicks
 * that follow earlier clicks, and test images are PNG files written by writePng into the app's
 * files directory.
 */
package cn.quavatro.xinyu.ui.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.drawing2.DrawingLabel;
import app.drawing2.Layer;
import app.manager.ServiceLocator;
import app.menu.ViewSwitcher;
import config.ConfigReader;
import server.Server;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.artisan.page.ArtisanPageFragment;
import cn.quavatro.xinyu.module.plugin.integration.page.IntegrationEditerPluginPageFragment;
import cn.quavatro.xinyu.module.plugin.integration.page.IntegrationPluginPageFragment;
import cn.quavatro.xinyu.module.plugin.producer.page.ProducerPosterPageFragment;
import cn.quavatro.xinyu.module.plugin.producer.page.holder.ProducerCardPagerViewHolder;
import cn.quavatro.xinyu.ui.adapter.PosterCardAdapter;
import cn.quavatro.xinyu.ui.dialog.common.TipsDialogFragment;
import face.ArtisanFacePlugin;
import integration.IntegrationPlugin;
import producer.ProducerPlugin;
import cn.quavatro.xinyu.module.plugin.puzzle.page.ImagePuzzlePageFragment;
import cn.quavatro.xinyu.module.plugin.puzzle.view.seekbar.RangeSeekBar;
import cn.quavatro.xinyu.module.plugin.slicer.page.SlicerExportPageFragment;
import cn.quavatro.xinyu.module.plugin.slicer.page.SlicerPageFragment;
import cn.quavatro.xinyu.module.plugin.slicer.page.SlicerRecordFragment;
import cn.quavatro.xinyu.module.plugin.slicer.page.menu.MenuStyleFragment;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import app.drawing2.ImageLayer;
import app.manager.ServiceLocator;
import slicer.SlicerFragmentFactory;
import slicerbean.SlicerRecord;
import cn.quavatro.xinyu.ui.action.PuzzleCommonImageActionActivity;
import cn.quavatro.xinyu.ui.action.SlicerImageActionActivity;
import cn.quavatro.xinyu.ui.common.fragment.PosterExportFragment;

@RunWith(RobolectricTestRunner.class)
public class PluginContainerActivityTest {

    /**
     * The Robolectric application supplies the files directory, string resources, permission
     * grants and the intents of activities started outside an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsThePuzzlePageForSharedImages() throws Exception {
        // Privacy is accepted before the container opens, as both open helpers below also do.
        App.getInstance().getLauncher().acceptPrivacy(app);
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.fromFile(writePng("a.png")));
        images.add(Uri.fromFile(writePng("b.png")));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, PuzzleCommonImageActionActivity.class)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        // The share action activity hands the images on by starting the container; its next
        // started intent is the container's launch intent.
        Intent intent = shadowOf(Robolectric.buildActivity(PuzzleCommonImageActionActivity.class, share).setup().get()).getNextStartedActivity();

        PluginContainerActivity activity = Robolectric.buildActivity(PluginContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        // containerId is the container's view id that holds the plugin page.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(activity.containerId);
        assertTrue(page instanceof ImagePuzzlePageFragment);
        // Each of the two shared images becomes one puzzle item.
        assertEquals(2, ((ImagePuzzlePageFragment) page).viewHolder.getItems().size());
    }

    @Test
    public void verticalPuzzleOfThreeImagesExportsTheirJoinedJpeg() throws Exception {
        // Three images of different shapes are used: 90x90, 90x45 and 45x90.
        PluginContainerActivity activity = openShared(PuzzleCommonImageActionActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(writePng("a.png", 90, 90)),
                        Uri.fromFile(writePng("b.png", 90, 45)), Uri.fromFile(writePng("c.png", 45, 90))))));
        ImagePuzzlePageFragment page = (ImagePuzzlePageFragment) page(activity);
        // The page resets the app's core state on opening; the app still knows the open page.
        assertSame(activity, App.getInstance().getCurrentActivity());
        // Each mode button holds just its icon and name.
        for (int i = 0; i < page.bottomContainer.getChildCount(); i++) {
            // Each mode button is checked for each of the three ids, so none of the page's back,
            // container or export views appears inside a button.
            for (int id : new int[]{R.id.back, R.id.container, R.id.id_export}) {
                assertNull(page.bottomContainer.getChildAt(i).findViewById(id));
            }
        }

        // Export replaces the puzzle page with the export page, which carries the written file's
        // path and uri as arguments.
        page.getView().findViewById(R.id.id_export).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment export = page(activity);
        assertTrue(export instanceof PosterExportFragment);
        File file = new File(export.getArguments().getString("path"));
        // inJustDecodeBounds makes the decoder fill in only the width and height, without building
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // The first two bytes of the file, 0xFF and 0xD8, are the JPEG start-of-image marker.
        byte[] head = java.nio.file.Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        // 1080 wide: 1080 + 540 + 2160 tall.
        assertEquals(1080, options.outWidth);
        // Each image is scaled to the 1080 width: 90x90 gives 1080 tall, 90x45 gives 540 and 45x90
        // gives 2160, which sum to 3780.
        assertEquals(3780, options.outHeight);
        assertNotNull(export.getArguments().getString("uri"));
    }

    @Test
    public void subtitleBandOfPortraitImagesFollowsItsThumbs() throws Exception {
        PluginContainerActivity activity = openShared(PuzzleCommonImageActionActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(writePng("a.png", 45, 90)),
                        Uri.fromFile(writePng("b.png", 45, 90))))));
        ImagePuzzlePageFragment page = (ImagePuzzlePageFragment) page(activity);
        // The page is switched into its taici mode, the mode the seek bar drives here.
        page.switchMode("taici", true);
        shadowOf(Looper.getMainLooper()).idle();

        // The left thumb at the middle: the second image shows from its middle down.
        page.onRangeChanged(page.seekBar, 0.5f, page.viewHolder.getTaiciEnd(), true);
        // A left thumb at 0.5 sets the second item's top to 0.5, with the band's end left where it
        // was.
        assertEquals(0.5f, page.viewHolder.getItems().get(1).top, 0.001f);

        // Both thumbs at the start: a touch right of them takes the right thumb, which widens the band.
        RangeSeekBar bar = page.seekBar;
        // Both thumbs are set to 0 so they overlap, and the following touch has to choose between
        // them.
        bar.setProgress(0f, 0f);
        float y = bar.getHeight() / 2f;
        // The touch lands 5 pixels right of progress 0, and the move drags it to the point of
        // progress 0.5.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.toX(0f) + 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, bar.toX(0.5f), y, 0));
        // bar.right is the right thumb's progress, which the drag moved to 0.5.
        assertEquals(0.5f, bar.right, 0.01f);
        // the band's new end reaches the collage too
        assertEquals(0.5f, page.viewHolder.getTaiciEnd(), 0.01f);
    }

    @Test
    public void slicerCutsTheChosenImageIntoNinePiecesAndListsTheRecord() throws Exception {
        // A 3x3 grid of colours, one a box of the default 3x3 style.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.BLACK, 0xFF808080, 0xFFFF8000};
        // Each colour fills a 30x30 cell: cell i sits at column i % 3 and row i / 3, so cell 5
        // covers x 60 to 89 and y 30 to 59.
        Bitmap grid = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 9; i++) {
            for (int x = 0; x < 30; x++) {
                for (int y = 0; y < 30; y++) {
                    grid.setPixel(i % 3 * 30 + x, i / 3 * 30 + y, colors[i]);
                }
            }
        }
        String uri = Uri.fromFile(writePng("grid.png", grid)).toString();
        PluginContainerActivity activity = openShared(SlicerImageActionActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(uri)));
        SlicerPageFragment page = (SlicerPageFragment) page(activity);
        ImageLayer layer = page.slicerView.getImageLayer();
        // The image layer loads its bitmap asynchronously, so the test waits for it before reading
        // pixels.
        waitFor(() -> layer.bitmap != null);

        // The chosen picture shows, and tapping it opens the crop screen with it.
        int w = layer.bitmap.getWidth() / 3;
        int h = layer.bitmap.getHeight() / 3;
        for (int i = 0; i < 9; i++) {
            assertEquals(colors[i], layer.bitmap.getPixel(i % 3 * w + w / 2, i / 3 * h + h / 2));
        }
        page.slicerView.performClick();
        // Tapping the picture starts the crop activity, and its data extra carries a CropResult
        // whose uri must equal the shared one.
        ImageCropView.CropResult crop = (ImageCropView.CropResult) shadowOf(activity).getNextStartedActivity().getSerializableExtra("data");
        assertEquals(uri, crop.uri);

        // The guard is cleared because the picture was tapped just before this click.
        ServiceLocator.clear();
        activity.findViewById(R.id.id_export).performClick();
        waitFor(() -> page(activity) instanceof SlicerExportPageFragment);

        // The export page's "parts" argument lists the nine piece files as paths.
        ArrayList<String> parts = (ArrayList<String>) page(activity).getArguments().getSerializable("parts");
        assertEquals(9, parts.size());
        // Robolectric's legacy canvas (the one that runs on every platform) draws no pixels, so the
        // pieces are checked for their size; the layer above holds the image's own colours.
        for (String part : parts) {
            // Each piece is over 100 pixels wide, though each cell of the source is 30 pixels.
            assertTrue(BitmapFactory.decodeFile(part).getWidth() > 100);
        }
        // The record page is opened in a separate container, by its factory and fragment name,
        // with no further parameters.
        SlicerRecordFragment records = (SlicerRecordFragment) page(openFromHome(host -> PluginContainerActivity.startWithParams(host,
                SlicerFragmentFactory.class, SlicerRecordFragment.class.getName(), null, null, null, null)));
        waitFor(() -> records.getDataView().getItemCount() > 0);
        // The first record holds the same nine paths the export produced.
        assertEquals(parts, ((SlicerRecord) records.getDataView().getItem(0)).getParts());
    }

    /** The slicer's style list shows its styles side by side, and a tapped style cuts the picture into its boxes. */
    @Test
    public void slicerStyleTappedInItsListRecutsThePicture() throws Exception {
        PluginContainerActivity activity = openShared(SlicerImageActionActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(writePng("s.png"))));
        SlicerPageFragment page = (SlicerPageFragment) page(activity);
        // Idling for 100 ms advances the looper clock, so delayed work such as laying out the
        // style list also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The style list is the recycler inside the page's first child fragment.
        RecyclerView styles = ((MenuStyleFragment) page.getChildFragmentManager().getFragments().get(0)).getView().findViewById(R.id.recycler);

        // The fourth style is 2x2.
        tap(styles, styles.getChildAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        // A 2x2 style has four boxes.
        assertEquals(4, page.slicerView.getSlicerStyle().getBoxs().length);
    }

    @Test
    public void integrationPageListsTheServedBucketsOnReloadAfterItsConfigWasMissingAndOpensAPostersEditor() throws Exception {
        Server.start();
        // The integration plugin is started with no extra argument.
        PluginContainerActivity activity = openFromHome(host -> PluginContainerActivity.start(host, IntegrationPlugin.class, null));

        IntegrationPluginPageFragment integration = (IntegrationPluginPageFragment) page(activity);
        ViewSwitcher status = activity.findViewById(R.id.statusLayout);
        // No splash ran, so the config is missing: the error page shows while it is fetched again.
        waitFor(() -> "error".equals(status.status()));
        // The test waits until the app_integration config has been fetched again, so the retry
        // below can find it.
        waitFor(() -> ConfigReader.read("app_integration", Object.class) != null);

        // The guard is cleared before the retry button is pressed.
        ServiceLocator.clear();
        ((View) status).findViewById(R.id.button).performClick();
        waitFor(() -> integration.pagerAdapter.getItemCount() > 0);
        // The status returns to the empty string once the content shows in place of the error
        // page.
        assertEquals("", status.status());
        assertEquals(2, integration.pagerAdapter.getItemCount());
        assertEquals("拼图", integration.pagerAdapter.getItem(0).getTitle());
        assertEquals("海报", integration.pagerAdapter.getItem(1).getTitle());
        assertEquals(2, integration.pagerAdapter.getItem(1).getDatas().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_toolbar).getVisibility());

        // A poster tapped opens its editor, which asks for a photo and says why it can't use it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The view pager's first child is a ViewGroup whose first child is the posters'
        // RecyclerView.
        RecyclerView posters = (RecyclerView) ((ViewGroup) integration.viewPager.getChildAt(0)).getChildAt(0);
        tap(posters, posters.getChildAt(0));
        // The tapped poster starts a new container, which is built here as the editor.
        PluginContainerActivity editor = Robolectric.buildActivity(PluginContainerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        IntegrationEditerPluginPageFragment page = (IntegrationEditerPluginPageFragment) page(editor);
        ((TipsDialogFragment) page.getChildFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.submit).performClick();
        // Confirming the tips dialog makes the editor start the photo request that is answered
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        // The replacement of Huawei's segmentation finds no person in the picked photo.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(writePng("photo.png"))));
        // The editor reports the unusable photo through its status layout, so the test waits for
        // the error status.
        waitFor(() -> "error".equals(page.statusLayout.status()));
        View error = (View) page.statusLayout;
        assertEquals("图像解析失败", ((TextView) error.findViewById(R.id.title)).getText().toString());
        assertEquals("重新选择", ((TextView) error.findViewById(R.id.button)).getText().toString());
    }

    @Test
    public void morningGreetingPageShowsTheBucketsPostersFilledByTheProducer() throws Exception {
        Server.start();
        // The title and bucket come from the parameter string, whose name value shows as the page
        // title.
        PluginContainerActivity activity = openFromHome(host -> PluginContainerActivity.startWithParams(host, ProducerPlugin.class,
                ProducerPosterPageFragment.class.getName(), "id=2&name=早安问候", null, null, null));

        ProducerPosterPageFragment producer = (ProducerPosterPageFragment) page(activity);
        assertEquals("早安问候", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ProducerCardPagerViewHolder cards = producer.cardPagerHolder;
        waitFor(() -> cards.getAdapter().getItemCount() > 0);
        // The bucket is expected to serve three posters.
        assertEquals(3, cards.getAdapter().getItemCount());

        // The template with keyed layers gets the producer's texts of the keys' kinds.
        int keyed = -1;
        // The loop finds the card index of template 202; if several matched, the last one would
        // win, and if none matched, keyed would stay -1.
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            if (cards.getAdapter().getItem(i).getId() == 202) {
                keyed = i;
            }
        }
        // The user swipes to it.
        cards.getViewPager().setCurrentItem(keyed, false);
        // The current holder and its data bind only after the page change settles, so the test
        // waits for both.
        waitFor(() -> cards.getCurrentViewHolder() != null && cards.getCurrentViewHolder().getData() != null);
        PosterCardAdapter.ViewHolder card = cards.getCurrentViewHolder();
        List<String> texts = new ArrayList<>();
        // Only the DrawingLabel layers are collected, and their values are the texts the producer
        // filled in.
        for (Layer layer : card.getDrawingView().getLayerManager().getLayers2(true)) {
            if (layer instanceof DrawingLabel) {
                texts.add(((DrawingLabel) layer).getData().getVal());
            }
        }
        // Each text may be any entry of its set, since the chosen entry is not fixed; the failure
        // message is the text itself.
        assertEquals(2, texts.size());
        assertTrue(texts.get(0), Arrays.asList("晨安", "你好").contains(texts.get(0)));
        assertTrue(texts.get(1), Arrays.asList("愿你被温柔以待", "今天也要加油", "阳光正好").contains(texts.get(1)));
    }

    @Test
    public void artisanPageShowsItsTitle() {
        PluginContainerActivity activity = openFromHome(host -> PluginContainerActivity.start(host, ArtisanFacePlugin.class, null));

        assertTrue(page(activity) instanceof ArtisanPageFragment);
        // The title is the plugin's name string resource.
        assertEquals(app.getString(R.string.string_artisan_face), ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    /** After the face crop the photo shows, a filter tapped in the list makes a new picture, and 导出 offers it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void artisanFiltersTheCroppedPhotoAndExportsIt() throws Exception {
        PluginContainerActivity activity = openFromHome(host -> PluginContainerActivity.start(host, ArtisanFacePlugin.class, null));
        ArtisanPageFragment page = (ArtisanPageFragment) page(activity);
        TextView understood = ((DialogFragment) page.getChildFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.btn);
        assertEquals("我知道了", understood.getText().toString());
        // The stand-in face detector finds no face in a plain picture, so the crop that a found face
        // starts is started here.
        ImageCropView.CropResult crop = new ImageCropView.CropResult(Uri.fromFile(writePng("face.png", 90, 120)).toString(), 1f, true);
        // The crop box is set on the result before it is handed to the page.
        crop.crop(0.1f, 0.1f, 0.9f, 0.7f, 0f);
        page.cropLauncher.launch(crop);
        // The crop activity's result is answered with the same crop, which gives the page its
        // processed file.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", crop));
        File original = page.presenter.getProcessedFile();
        assertNotNull(original);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 黑白, the second entry.
        tap(page.recycler, page.recycler.getChildAt(1));
        // File.equals compares paths, so the wait ends only when the filter writes a file at a
        // different path.
        waitFor(() -> !original.equals(page.presenter.getProcessedFile()));
        assertTrue(page.presenter.getProcessedFile().length() > 0);

        // The guard is cleared because the filter list was tapped just before the export click.
        ServiceLocator.clear();
        page.exportButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Export replaces the artisan page with the export page.
        assertTrue(page(activity) instanceof PosterExportFragment);
    }

    /** Starts the container the way the home page's plugin menu does, from an activity. */
    private PluginContainerActivity openFromHome(java.util.function.Consumer<Activity> start) {
        // Privacy is accepted first, and the started intent is read from the host's shadow as a
        // plain start, not a start for a result.
        App.getInstance().getLauncher().acceptPrivacy(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        PluginContainerActivity activity = Robolectric.buildActivity(PluginContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike openShared, this helper also asserts that the container did not close during
        // setup.
        assertFalse(activity.isFinishing());
        return activity;
    }

    /**
     * Returns whichever fragment currently sits in the container, so it follows page replacements
     * such as the switch to export.
     */
    private static Fragment page(PluginContainerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(activity.containerId);
    }

    /**
     * Polls every 20 ms, idling the main looper each time, for at most ten seconds; on timeout it
     * returns without failing, and the next assertion then reports the problem.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the container as a share into the given action activity leads to it. */
    private PluginContainerActivity openShared(Class<? extends Activity> action, Intent share) {
        // setClass changes the caller's share intent so that it targets the given action activity.
        App.getInstance().getLauncher().acceptPrivacy(app);
        Intent intent = shadowOf(Robolectric.buildActivity(action, share.setClass(app, action)).setup().get()).getNextStartedActivity();
        PluginContainerActivity activity = Robolectric.buildActivity(PluginContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The default image is 90x90.
     */
    private File writePng(String name) throws Exception {
        return writePng(name, 90, 90);
    }

    /**
     * The image is filled with a single colour, so it holds no detail of its own.
     */
    private File writePng(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return writePng(name, bitmap);
    }

    /**
     * The file goes into the app's files directory under the given name, replacing a file of the
     * same name left by an earlier test; PNG is lossless, so the quality of 100 does not change
     * the image.
     */
    private File writePng(String name, Bitmap bitmap) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
