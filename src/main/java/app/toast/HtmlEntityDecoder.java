/*
 * Decodes numeric character references such as "&#65;" and "&#x42;" into code points and copies
 * all other text unchanged. The loop jumps from one "&#" marker to the next ";", appending the
 * decoded character or, when the number is invalid, the reference as written.
 */
package app.toast;

/**
 * HTML实体解码工具类
 * 用于解码HTML数字实体
 */
public class HtmlEntityDecoder {

    /**
     * 解码数字形式的HTML实体 支持十进制和十六进制格式
     *
     * @param text 待解码文本
     * @return 解码后的文本
     */
    public static String decodeNumericEntities(String text) {
        // Returns text unchanged when it contains no "&#".
        if (text == null || text.length() == 0) {
            return text;
        }
        // E.g. "a&#65;b&#x42;" decodes to "aAbB": a decimal entity, then a hexadecimal one marked
        // with x or X.
        StringBuffer result = new StringBuffer();
        for (int end, start = 0; start > -1;) {
            if (start == 0) {
                end = text.indexOf("&#");
                // Runs only on the first pass: it copies the text before the first marker, or
                // returns the input unchanged when there is no marker.
                if (start != end) {
                    start = end;
                }
                if (start > 0) {
                    result.append(text.substring(0, start));
                }
                if (start == -1) {
                    return text;
                }
            }

            int radix = 10;
            // Skips the two marker characters so the ";" search and the number start at the
            // digits.
            start += 2;
            end = text.indexOf(";", start);

            if (end != -1) {
                String toDecode = text.substring(start, end);
                char first = toDecode.length() > 0 ? toDecode.charAt(0) : ' ';
                if (first == 'x' || first == 'X') {
                    radix = 16;
                    toDecode = toDecode.substring(1);
                }

                try {
                    // An empty, non-numeric or out-of-range value throws, and the whole reference
                    // is copied back literally, so "&#zz;" stays as is.
                    result.appendCodePoint(Integer.parseInt(toDecode, radix));
                } catch (IllegalArgumentException nfe) {
                    nfe.printStackTrace();
                    result.append(text.substring(start - 2, end + 1));
                }
            } else {
                // 缺少结束符时保留剩余内容并结束
                result.append(text.substring(start - 2));
                // A reference with no closing ";" ends decoding, and the rest of the text has
                // already been copied as is.
                break;
            }
            // Copies the text between this ";" and the next marker; when none remains, start
            // becomes -1, the tail after the ";" is copied and the loop ends.
            start = text.indexOf("&#", end);
            if ((start - end) > 1) {
                result.append(text.substring(end + 1, start));
            }
            if (start == -1) {
                int length;
                if ((length = text.length()) != ++end) {
                    result.append(text.substring(end, length));
                }
            }
        }
        return result.toString();
    }


}
