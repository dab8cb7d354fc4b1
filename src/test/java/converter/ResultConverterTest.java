/*
 * Checks that ResultConverter, given the poster type mapper, turns a JSON array into beans by each
 * item's cate. An item with cate 74 becomes a ResourceTextureBean with its m field as the mode and
 * its md5 kept. An item with cate 999 is dropped from the result.
 */
package converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.poster.mapper.PosterBeanTypeMapper;
import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceTextureBean;

@RunWith(RobolectricTestRunner.class)
public class ResultConverterTest {

    @Test
    public void readsATextureWithItsTileModeAndLeavesOutItemsOfNoKnownType() throws Exception {
        ResultConverter converter = new ResultConverter(new Gson(), Collections.singletonList(new PosterBeanTypeMapper()));

        // The second element has a cate the mapper does not know, so only one bean should come
        // back.
        List<BaseBean> items = converter.parseItems(new JSONArray(
                "[{\"cate\":74,\"id\":5,\"u\":\"https://resources.example/t.png\",\"md5\":\"ab\",\"m\":2},{\"cate\":999,\"u\":\"x\"}]"));

        assertEquals(1, items.size());
        assertTrue(items.get(0) instanceof ResourceTextureBean);
        assertEquals(2, ((ResourceTextureBean) items.get(0)).getMode());
        assertEquals("ab", ((ResourceTextureBean) items.get(0)).getMd5());
    }
}
