/*
 * Checks that GodListAdapter gives each row that no cell type claims a view of its own. It does
 * this by laying out a real ListView that holds a string row and a null row.
 */
package cn.quavatro.base.core.adapter.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GodListAdapterTest {

    /** Rows that no cell claims each get a view of their own, so a list shows two of them at once. */
    @Test
    public void unclaimedRowsGetViewsOfTheirOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // Neither the string "a" nor null is claimed by any cell, which is the case under test.
        list.setAdapter(new GodListAdapter(activity, new ArrayList<Serializable>(Arrays.asList("a", null))));

        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // A ListView only creates its child views during layout, so it is measured and laid out at
        // 400x400 first.
        list.layout(0, 0, 400, 400);

        assertEquals(2, list.getChildCount());
        // Two different view objects show that the rows did not end up sharing one view.
        assertNotSame(list.getChildAt(0), list.getChildAt(1));
    }
}
