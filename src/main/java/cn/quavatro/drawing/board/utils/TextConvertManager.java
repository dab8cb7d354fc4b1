/*
 * Replaces ${name} placeholders in text with the current date or time, using the name as a
 * SimpleDateFormat pattern. A lazily created shared instance runs convert, which gets each
 * replacement from convertValue. After destory, get builds a new instance.
 */
package cn.quavatro.drawing.board.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本概述式兼容处理： 规则 ${yyyy}
 *
 * */
public class TextConvertManager {
    private static TextConvertManager mInstance;
    private TextConvertManager(){}

    public static TextConvertManager get(){
        if(mInstance==null){
            mInstance=new TextConvertManager();
        }
        return mInstance;
    }

    public static void destory(){
        mInstance=null;
    }

    public String convert(String text){
        if(text==null || text.isEmpty()){
            return text;
        }
        StringBuffer buf=new StringBuffer();
        // Names may hold only letters and underscores, with optional spaces inside the braces, so
        // ${ yyyy } matches but ${x1} stays as written.
        String placeholderRegx="\\$\\{\\s*([a-zA-Z_]+)\\s*\\}";
        Matcher m=Pattern.compile(placeholderRegx,Pattern.CASE_INSENSITIVE).matcher(text);
        int start=0;
        //替换
        while(m.find()){
            // Copying the slices between matches by hand means that $ in a replacement is never
            // read as a group reference.
            buf.append(text,start,m.start());
            buf.append(convertValue(m.group(1)));
            start=m.end();
        }
        buf.append(text,start,text.length());
        return buf.toString();
    }

    private String convertValue(String template){
        //仅支持单个 SimpleDateFormat 日期时间模式，其余原样返回
        template=template.trim();
        // Formats the current moment in the default locale and time zone. An unlisted name returns
        // itself, so ${foo} becomes foo.
        switch (template){
            case "yyyy":
            case "yy":
            case "M":
            case "MM":
            case "d":
            case "dd":
            case "h":
            case "hh":
            case "H":
            case "HH":
            case "k":
            case "kk":
            case "K":
            case "KK":
            case "m":
            case "mm":
            case "s":
            case "ss":
            case "S":
            case "SS":
            case "SSS":
            case "E":
            case "D":
            case "DD":
            case "DDD":
            case "F":
            case "W":
            case "w":
            case "ww":
            case "a":
            case "z":
                SimpleDateFormat format = new SimpleDateFormat(template);
                return format.format(new Date());

        }
        return template;
    }
}
