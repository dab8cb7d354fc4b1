/*
 * Reads an SVG XML stream into an SVGBean. The third and fourth viewBox values become its width
 * and height. Each path element with a non-empty d attribute becomes an SVGPath holding an Android
 * Path and a fill colour. Any exception stops the parse and is logged, and the paths added so far
 * stay in the bean. The bean is returned when its isValid check passes, otherwise null.
 */
package cn.quavatro.xinyu.ui.test;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.graphics.PathParser;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.drawing.board.bean.resource.SVGBean;
import cn.quavatro.drawing.board.bean.resource.svg.SVGPath;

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
    public static SVGBean parser(InputStream svg) {
        SVGBean bean = new SVGBean();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // keep external entities and DTDs from being loaded where the parser supports it
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(svg);
            Element svgElement = doc.getDocumentElement();

            String viewBoxString = svgElement.getAttribute("viewBox");
            if (!TextUtils.isEmpty(viewBoxString)) {
                // Split on single spaces only, so "0 0 24 24" gives width and height 24. Comma
                // separators leave fewer than four parts, which skips this step. A decimal such as
                // 24.5 becomes 0 through parseInt.
                String[] viewBoxNumArray = viewBoxString.split(" ");
                if (viewBoxNumArray.length >= 4) {
                    bean.setW(parseInt(viewBoxNumArray[2]));
                    bean.setH(parseInt(viewBoxNumArray[3]));
                }
            }

            // Matches path elements at any depth below the root, in document order.
            NodeList pathList = svgElement.getElementsByTagName("path");
            for (int i = 0, len = pathList.getLength(); i < len; i++) {
                Node pathElement = pathList.item(i);

                NamedNodeMap pathAttributeMap = pathElement.getAttributes();
                Node dNode = pathAttributeMap.getNamedItem("d");
                if (dNode == null) {
                    continue;
                }
                String dString = dNode.getNodeValue();
                if (TextUtils.isEmpty(dString)) {
                    continue;
                }

                Node fillNode = pathAttributeMap.getNamedItem("fill");
                String fillStringVal = fillNode == null ? "" : fillNode.getNodeValue();

                // With no fill attribute, the colour comes from a fill:#hex entry in style, else
                // defaults to 555555. A three-digit value has each digit doubled, so f0a becomes
                // ff00aa.
                if (TextUtils.isEmpty(fillStringVal)) {
                    Node fillTemp = pathAttributeMap.getNamedItem("style");
                    String fillTempStr = fillTemp == null ? "" : fillTemp.getNodeValue();
                    String hex = matcher(fillTempStr, "fill:#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})", "555555");
                    if (hex.length() == 3) {
                        hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
                                + hex.charAt(2) + hex.charAt(2);
                    }
                    fillStringVal = "#" + hex;
                }
                // Color.parseColor throws on values it cannot read, such as a fill of none; the
                // outer catch then ends the loop, so later paths are not added.
                bean.addPath(new SVGPath(PathParser.createPathFromPathData(dString), Color.parseColor(fillStringVal)));
            }

        } catch (Exception e) {
            ELog.e("Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return bean.isValid() ? bean : null;
    }

    /**
     * Returns 0 for any text that is not a plain integer.
     */
    private static int parseInt(String val) {
        int temp;
        try {
            temp = Integer.parseInt(val);
        } catch (Exception e) {
            temp = 0;
        }
        return temp;
    }

    /**
     * Returns capture group 1 of the first case-insensitive match. It returns def when either
     * input is null or nothing matches.
     */
    private static String matcher(String str, String regex, String def) {
        String result = def;
        if (str != null && regex != null) {
            Pattern pat = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher mat = pat.matcher(str);
            if (mat.find() && mat.groupCount() > 0) {
                result = mat.group(1);
            }
        }
        return result;
    }
}
