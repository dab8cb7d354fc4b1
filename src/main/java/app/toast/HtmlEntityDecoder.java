package app.toast;

/**
 * HTML实体解码工具类
 * 用于解码HTML数字实体
 */
public class HtmlEntityDecoder {

    /**
     * 解码数字形式的HTML实体 支持十进制和十六进制格式
     *
     * @param s 待解码文本
     * @return 解码后的文本
     */
    public static String decodeNumericEntities(String s) {
        // Returns s unchanged when it contains no "&#".
        if (s == null || s.length() == 0) {
            return s;
        }
        // E.g. "a&#65;b&#x42;" decodes to "aAbB": a decimal entity, then a hexadecimal one marked
        // with x or X.
        StringBuffer result = new StringBuffer();
        for (int b, a = 0; a > -1;) {
            if (a == 0) {
                b = s.indexOf("&#");
                if (a != b) {
                    a = b;
                }
                if (a > 0) {
                    result.append(s.substring(0, a));
                }
                if (a == -1) {
                    return s;
                }
            }

            int radix = 10;
            a += 2;
            b = s.indexOf(";", a);

            if (b != -1) {
                String toDecode = s.substring(a, b);
                char first = toDecode.length() > 0 ? toDecode.charAt(0) : ' ';
                if (first == 'x' || first == 'X') {
                    radix = 16;
                    toDecode = toDecode.substring(1);
                }

                try {
                    result.appendCodePoint(Integer.parseInt(toDecode, radix));
                } catch (IllegalArgumentException nfe) {
                    nfe.printStackTrace();
                    result.append(s.substring(a - 2, b + 1));
                }
            } else {
                // 缺少结束符时保留剩余内容并结束
                result.append(s.substring(a - 2));
                break;
            }
            a = s.indexOf("&#", b);
            // Copies the text between this entity's ';' and the next "&#".
            if ((a - b) > 1) {
                result.append(s.substring(b + 1, a));
            }
            if (a == -1) {
                int c;
                // After the last entity, any text following its ';' is appended.
                if ((c = s.length()) != ++b) {
                    result.append(s.substring(b, c));
                }
            }
        }
        return result.toString();
    }


}
