/*
 * Tests the share page for 照片故事. It starts the local Server, accepts privacy, writes a PNG to the
 * files folder, and builds CommonShareViewActivity with an intent carrying that photo's Uri list
 * and the page title. It then polls the main looper until the pager's current card has data.
 * Finally it checks the card count and that the card's drawing holds an image layer whose Uri is
 * the picked photo.
 */
package cn.quavatro.xinyu.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.drawing2.DrawableLayer;
import app.drawing2.ImageLayer;
import app.drawing2.Layer;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.adapter.PosterCardAdapter;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class CommonShareViewActivityTest {

    @Test
    public void photoStoryShowsTheServedPhotoPosterWithThePickedPhoto() throws Exception {
        // Started before the page opens, since the posters the test expects are served by it.
        Server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Consent is given first; the page must then stay open, as the isFinishing check below
        // requires.
        App.getInstance2().getLauncher().acceptPrivacy(app);
        // A real PNG on disk, so the photo Uri points at a file that can be decoded.
        Uri photo = Uri.fromFile(writePng(new File(app.getFilesDir(), "photo.png")));
        // What 照片故事's picker hands on: the picked photos and the page's name.
        Intent intent = new Intent(app, CommonShareViewActivity.class);
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(photo);
        // EXTRA_STREAM carries an ArrayList of Uri, here with one entry.
        intent.putExtra(Intent.EXTRA_STREAM, picked);
        intent.putExtra("title", "照片故事");

        CommonShareViewActivity share = Robolectric.buildActivity(CommonShareViewActivity.class, intent).setup().get();
        assertFalse(share.isFinishing());
        assertEquals("照片故事", ((TextView) share.findViewById(R.id.title)).getText().toString());
        // Of the served bucket, the three posters with one photo (101, 106 and 201) fit one picked photo.
        for (int i = 0; i < 1000 && (share.pagerHolder.getCurrentViewHolder() == null || share.pagerHolder.getCurrentViewHolder().getData() == null); i++) {
            // Up to 1000 tries, 10 ms apart, so about ten seconds, until a current card with data
            // exists; the sleep lets other threads progress and idle runs what they posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, share.pagerHolder.getAdapter().getItemCount());
        PosterCardAdapter.ViewHolder card = share.pagerHolder.getCurrentViewHolder();
        assertNotNull(card.getData());
        String shown = null;
        // Layers that are DrawableLayer are excluded even when they are ImageLayer; if several
        // layers match, the last one's Uri is kept.
        for (Layer layer : card.getDrawingView().getLayerManager().getLayers2(true)) {
            if (layer instanceof ImageLayer && !(layer instanceof DrawableLayer)) {
                shown = ((ImageLayer<?>) layer).getData().getUri();
            }
        }
        // Fails with shown still null if no matching layer was found.
        assertEquals(photo.toString(), shown);
    }

    private static File writePng(File file) throws Exception {
        // A solid blue 90 by 90 bitmap, compressed as PNG at quality 100; try-with-resources
        // closes the stream before the file is returned.
        Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
