/*
 * Checks UnicodeUtil.convert: decimal and hex references, with x in either case, become
 * characters. Plain text stays as it is and null gives null. A reference that lacks its semicolon
 * or its digits is kept exactly as written.
 */
package cn.quavatro.xinyu.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UnicodeUtilTest {

    @Test
    public void encodedChineseIsConvertedBack() {
        assertEquals("心语: 你好", UnicodeUtil.convert("&#24515;&#x8bed;: &#20320;&#X597D;"));
    }

    @Test
    public void textWithoutReferencesOrWithBrokenOnesIsKept() {
        assertEquals("心语", UnicodeUtil.convert("心语"));
        assertNull(UnicodeUtil.convert(null));
        assertEquals("x&#66 y", UnicodeUtil.convert("x&#66 y"));
        assertEquals("A&#q;B", UnicodeUtil.convert("A&#q;B"));
        assertEquals("A&#;B", UnicodeUtil.convert("A&#;B"));
    }
}
