/*
 * Scans from each "&#" to the next ";" and builds the result in a StringBuffer. Null or empty
 * input, and text with no "&#", come back unchanged.
 */
package cn.quavatro.xinyu.common.utils;

/**
 * Decodes numeric character references: "a&#65;b" and "a&#x41;b" both give "aAb". Text between
 * references is kept.
 */
public class UnicodeUtil {

    /**
     * 把编码后的字符串unicode中文转换成原本的中文
     * @param src 编码之后的unicode中文
     * @return 编码之前的中文
     */
    public static String convert(String src){
        if(src==null||src.length()==0)
            return src;
        StringBuffer tem = new StringBuffer();
        int codePoint;
        int radix;
        int s = 0;
        int e = 0;
        while(s>-1){
            // This branch runs only on the first pass and copies the text before the first
            // reference.
            if(s==0){
                s = src.indexOf("&#");
                if (s>0){
                    tem.append(src.substring(0,s));
                }
                if(s==-1){
                    //没找到就是原有的中文字符串
                    return src;
                }
            }
            s+=2;
            e = src.indexOf(";",s);
            if (e!=-1){
                String strTem = src.substring(s,e);
                radix = 10;
                // An empty body such as "&#;" yields a space here, so parsing fails and the
                // reference is copied.
                char firstCode = strTem.length()>0 ? strTem.charAt(0) : ' ';
                if(firstCode =='x'||firstCode=='X'){
                    radix = 16;//16进制
                    strTem = strTem.substring(1);
                }
                // A reference that fails to parse is copied as is.
                try {
                    codePoint = Integer.parseInt(strTem, radix);
                    tem.appendCodePoint(codePoint);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                    tem.append(src.substring(s-2,e+1));
                }
            } else {
                //没有结束符，剩余部分原样保留
                tem.append(src.substring(s-2));
                break;
            }
            s = src.indexOf("&#",e);
            // When no further "&#" exists, s is -1, so this copy is skipped and the tail is added
            // below.
            if(s-e>1){
                tem.append(src.substring(e+1,s));
            }
            if(s==-1){
                //添加最后的字符串
                int length = src.length();
                // This moves e past the ";". For "a&#65;b", e goes from 5 to 6 and "b" is
                // appended.
                e++;
                if(e!=length)
                    tem.append(src.substring(e,length));
            }
        }
        return tem.toString();
    }

}
