/*
 * Turns downloaded shade SVG files into SolidSVGBean objects through SVGParser.parserSolid. It
 * also gives ResourceLoader this type's .svg file suffix, a cache limit of 10 and the type name
 * shade.
 */
package cn.quavatro.drawing.board.resource.impl;

import cn.quavatro.drawing.board.bean.resource.SolidSVGBean;
import cn.quavatro.drawing.board.resource.ResourceLoader;
import cn.quavatro.drawing.board.utils.SVGParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShadeLoader extends ResourceLoader<SolidSVGBean> {
    @Override
    protected SolidSVGBean getResourceData(File file) {
        SolidSVGBean solidSVGBean=null;
        FileInputStream stream=null;
        try {
            // parserSolid passes the stream to SVGParser.parser, whose finally block closes it, so
            // a successful parse needs no close here. A null result means the file did not parse
            // into a valid solid shape.
            stream =new FileInputStream(file);
            solidSVGBean = SVGParser.parserSolid(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if(stream!=null){
                try {
                    stream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return solidSVGBean;
    }

    @Override
    protected String getResourceFileName(String url) {
        // For example, url abc gives abc.svg.
        return url+".svg";
    }

    @Override
    protected int getMaxCacheNum() {
        return 10;
    }

    @Override
    protected String getResourceType() {
        return "shade";
    }
}
