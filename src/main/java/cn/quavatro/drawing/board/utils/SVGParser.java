/*
 * Reads SVG XML into SVGBean objects that hold a width, a height and filled Android Paths, and can
 * wrap them into SolidSVGBean. A Uri or an InputStream goes into parser, which builds a DOM, reads
 * the size from viewBox, and turns each path's d data into a Path with PathParser and its colour
 * into an int with Color.parseColor. toSolid adds a second validity check after the conversion.
 * Each public method returns null rather than an invalid bean.
 */
package cn.quavatro.drawing.board.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.graphics.PathParser;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.drawing.board.bean.resource.SVGBean;
import cn.quavatro.drawing.board.bean.resource.SolidSVGBean;
import cn.quavatro.drawing.board.bean.resource.svg.SVGPath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SVGParser {

    /**
     * Null or invalid input skips the conversion, and an invalid converted result also becomes
     * null.
     */
    public static SolidSVGBean toSolid(SVGBean svgBean){
        if (svgBean == null || !svgBean.isValid()) {
            return null;
        }
        SolidSVGBean solidSVGBean = new SolidSVGBean(svgBean);
        return solidSVGBean.isValid()?solidSVGBean:null;
    }

    public static SolidSVGBean parserSolid(InputStream is) {
        return toSolid(parser(is));
    }

    public static SolidSVGBean parserSolid(Context context, Uri uri) {
        return toSolid(parser(context,uri));
    }

    /**
     * Returns null when context or uri is null or the Uri cannot be opened. parser closes the
     * opened stream.
     */
    public static SVGBean parser(Context context, Uri uri) {
        if(context==null || uri==null){
            return null;
        }
        try {
            InputStream is=context.getContentResolver().openInputStream(uri);
            return parser(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SVGBean parser(InputStream is) {
        SVGBean svgBean = new SVGBean();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // These features stop the DOM builder from resolving external general and
                // parameter entities.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                //解析器不支持时保持默认
            }
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is);
            Element svgNode = doc.getDocumentElement();
            String viewBox=svgNode.getAttribute("viewBox");
            if(!TextUtils.isEmpty(viewBox)) {
                // The viewBox is split on single spaces, so 0 0 24 24 sets w=24 and h=24. A
                // comma-separated value gives fewer than four items and leaves both unset, and a
                // decimal such as 24.5 becomes 0.
                String[] items=viewBox.split(" ");
                if(items!=null && items.length>=4){
                    svgBean.setW(parseInt(items[2]));
                    svgBean.setH(parseInt(items[3]));
                }
            }
            // Matches path elements at any depth, including those nested inside groups, in
            // document order.
            NodeList nodeList = svgNode.getElementsByTagName("path");
            int nodeCount = nodeList.getLength();
            for (int i = 0; i < nodeCount; i++) {
                Node currentNode = nodeList.item(i);
                NamedNodeMap props = currentNode.getAttributes();
                Node d = props.getNamedItem("d");
                if (d != null) {
                    String path = d.getNodeValue();
                    if (!TextUtils.isEmpty(path)) {
                        Node fill = props.getNamedItem("fill");
                        // A non-empty fill attribute goes to Color.parseColor as written. If
                        // Color.parseColor cannot read it, it throws, and the catch below ends the
                        // loop, so any later paths are dropped.
                        String fillColor = fill==null? "" : fill.getNodeValue();
                        if (TextUtils.isEmpty(fillColor)) {
                            // Only fill:# followed directly by three or six hex digits matches.
                            // For example, stroke:#000;fill:#AB1 gives #AABB11, while fill: #abc
                            // falls back to 555555.
                            Node style = props.getNamedItem("style");
                            String value = style == null ? "" : style.getNodeValue();
                            //无 fill 属性时取 style 中的 fill，默认 #555555
                            fillColor = matcher(value,"fill:#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})","555555");
                            // Color.parseColor takes no three-digit form, so #0f0 is written out as #00ff00
                            fillColor = "#". concat(fillColor.length() == 3 ? fillColor.replaceAll("(.)", "$1$1") : fillColor);
                        }
                        svgBean.addPath(new SVGPath(PathParser.createPathFromPathData(path), Color.parseColor(fillColor)));
                    }
                }
            }
        } catch (Exception e) {
            ELog.e("Exception:"+e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            // The stream is closed here in every case, which is why callers never close it
            // themselves.
            if(is!=null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An exception also reaches this line, so paths added before the error may still be
        // returned if the bean reports itself valid.
        return svgBean.isValid()?svgBean:null;
    }
    //return number or 0
    private static int parseInt(String value){
        // Any parse failure, null included, gives 0.
        int number=0;
        try {
            number=Integer.parseInt(value);
        } catch (Exception e) { }
        return number;
    }

    //return match or default
    private static String matcher(String value, String regx, String def){
        if(value!=null && regx!=null) {
            // The pattern is compiled on each call and matched ignoring case, and only group 1 of
            // the first match is returned.
            Matcher m = Pattern.compile(regx, Pattern.CASE_INSENSITIVE).matcher(value);
            if (m.find() && m.groupCount() > 0) {
                return m.group(1);
            }
        }
        return def;
    }
}
