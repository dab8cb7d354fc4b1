/*
 * Parses shape SVG files into SVGBean objects for ResourceLoader, naming each file url plus .svg,
 * with a cache limit of 10 and the type name shape.
 */
package cn.quavatro.drawing.board.resource.impl;

import cn.quavatro.drawing.board.bean.resource.SVGBean;
import cn.quavatro.drawing.board.resource.ResourceLoader;
import cn.quavatro.drawing.board.utils.SVGParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ShapeLoader extends ResourceLoader<SVGBean> {
    @Override
    protected SVGBean getResourceData(File file) {
        SVGBean svgBean=null;
        try {
            // SVGParser.parser closes the new stream itself. A missing file is printed and gives
            // null, and so does an SVG without a valid path.
            svgBean = SVGParser.parser(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return svgBean;
    }

    @Override
    protected String getResourceFileName(String url) {
        return url+".svg";
    }

    @Override
    protected int getMaxCacheNum() {
        return 10;
    }

    @Override
    protected String getResourceType() {
        return "shape";
    }
}
