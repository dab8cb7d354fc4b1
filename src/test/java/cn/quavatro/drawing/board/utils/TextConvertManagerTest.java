/*
 * Checks TextConvertManager.convert. ${ yyyy } is trimmed and filled with the current year, ${foo}
 * becomes its bare name, ${yyyy-MM} is left as written, plain text is unchanged and null stays
 * null.
 */
package cn.quavatro.drawing.board.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextConvertManagerTest {

    @Test
    public void datePlaceholdersAreFilledAndOthersKeepTheirName() {
        TextConvertManager manager = TextConvertManager.get();
        String year = new SimpleDateFormat("yyyy").format(new Date());
        assertEquals("今年是" + year + "年, foo, ${yyyy-MM}.", manager.convert("今年是${ yyyy }年, ${foo}, ${yyyy-MM}."));
        assertEquals("纯文本", manager.convert("纯文本"));
        assertNull(manager.convert(null));
    }
}
