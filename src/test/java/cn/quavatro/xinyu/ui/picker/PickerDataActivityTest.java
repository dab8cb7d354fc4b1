/*
 * Robolectric tests of the data picker. The first test launches it from a host for image resources
 * and checks its album and Unsplash tabs. The second opens the resource page after starting the
 * server and waits for the page's list to fill. It then searches, and picks the remaining photo
 * through the page's item-click handler to see the picker finish with it. Asynchronous loading is
 * awaited with the imported waitFor, and header rows are counted with the imported headers helper.
 */
package cn.quavatro.xinyu.ui.picker;

import static cn.quavatro.xinyu.module.drawing.fragment.resource.ItemResourceDataViewFragmentTest.headers;
import static cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ItemResourceDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.resource.ItemResourceDataViewFragmentTest;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PickerDataActivityTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    @Test
    public void imagePickerShowsAlbumAndUnsplashTabs() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The launch records the intent and request code on the host's shadow; the picker is then
        // built from that intent.
        PickerDataActivity.launchFromActivity(host, "resource_image", "resource_portrait");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The request code is the picker's own constant, not one passed by the caller.
        assertEquals(PickerDataActivity.REQUEST_CODE, started.requestCode);

        PickerDataActivity picker = Robolectric.buildActivity(PickerDataActivity.class, started.intent).setup().get();
        // The main looper is idled so the tabs are added before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isFinishing());
        TabLayout tabs = picker.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("相册", tabs.getTabAt(0).getText().toString());
        assertEquals("Unsplash", tabs.getTabAt(1).getText().toString());
    }

    /**
     * With the server the tab lists its photos under one search box, a search lists only the
     * photos of its words, and a pick ends the picker with the photo.
     */
    @Test
    public void unsplashTabListsTheServedPhotosAndASearchNarrowsThem() throws Exception {
        // The page's lists come from the server, so it is started before the page opens.
        Server.start();
        ItemResourceDataViewFragment page = ItemResourceDataViewFragmentTest.open();
        // Three photos arrive with the first load; only ResourceImageBean rows count toward that.
        waitFor(() -> photos(page).size() == 3);
        assertEquals(1, headers(page));

        EditText search = page.getView().findViewById(R.id.edit);
        // The empty field shows its hint.
        assertEquals("", search.getText().toString());
        assertEquals("搜索Unsplash图片", search.getHint().toString());
        // Setting the text alone does not search; the editor action sent next is what the page
        // responds to.
        search.setText("大海");
        // IME_ACTION_SEARCH stands in for the search key on the soft keyboard.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The header count is checked both before and after the results arrive, so a reload must
        // not add a second search box or drop the first.
        assertEquals(1, headers(page));
        waitFor(() -> photos(page).size() == 1);
        assertEquals(1, headers(page));
        ResourceImageBean sea = photos(page).get(0);
        assertEquals("https://resources.example/api/rest/app/resource_element/24302", sea.getResourceUri());

        RecyclerView list = page.getDataView().getRecyclerView();
        // Position 1 is used because the one header sits above the single photo in the adapter.
        page.onItemClick(list, null, list.findViewHolderForAdapterPosition(1), 1, 0, 0);
        // The pick ends the activity through the page, so the test waits for finishing and then
        // reads the result intent.
        waitFor(() -> page.getActivity().isFinishing());
        Intent picked = shadowOf(page.getActivity()).getResultIntent();
        assertEquals(sea.getResourceUri(), ((ResourceImageBean) picked.getSerializableExtra("data")).getResourceUri());
    }

    /**
     * Collects only the ResourceImageBean items, skipping header rows, so list sizes count photos
     * alone.
     */
    private static List<ResourceImageBean> photos(ItemResourceDataViewFragment page) {
        List<ResourceImageBean> photos = new ArrayList<>();
        for (int i = 0; i < page.getDataView().getAdapter().getItemCount(); i++) {
            if (page.getDataView().getItem(i) instanceof ResourceImageBean) photos.add((ResourceImageBean) page.getDataView().getItem(i));
        }
        return photos;
    }
}
