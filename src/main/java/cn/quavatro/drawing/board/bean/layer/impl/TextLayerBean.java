/*
 * Holds the saved state of one text layer. LayerBean supplies placement, opacity and the visible,
 * lock and select flags, and this class adds the text and how it is styled, each through a plain
 * getter and setter. create builds one with only its text and the centred-position marker set, and
 * getTypeName supplies this type's word for default subnames.
 */
package cn.quavatro.drawing.board.bean.layer.impl;

import android.graphics.Color;
import android.view.Gravity;

import cn.quavatro.drawing.board.bean.layer.LayerBean;
import cn.quavatro.drawing.board.bean.params.FontBean;
import cn.quavatro.drawing.board.bean.params.ShadowBean;

/**
 * A text layer: the raw text and how it is drawn. Size, letter and line spacing and the shadow are
 * in board units; align is a Gravity value.
 */
public class TextLayerBean extends LayerBean {

    private static final long serialVersionUID = 7315570346725518493L;

    /**
     * Null until set; create is the only method here that fills it.
     */
    private String text;
    /**
     * Size and both spacings start at 0 until set.
     */
    private float size;
    private float letterSpacing;
    private float lineSpacing;
    /**
     * Text colour defaults to opaque black.
     */
    private int color = Color.BLACK;
    /**
     * Transparent by default, so no fill is drawn behind the text unless a colour is set.
     */
    private int background = Color.TRANSPARENT;
    /**
     * All four style flags start false.
     */
    private boolean blod;
    private boolean italic;
    private boolean underLine;
    private boolean strick;
    /**
     * A Gravity constant, left by default; other Gravity values can be stored here as they are.
     */
    private int align = Gravity.LEFT;
    /**
     * Shadow and font stay null until set, so readers must allow for a layer that has neither.
     */
    private ShadowBean shadow;
    private FontBean font;

    /**
     * cate 2 is the code parseJson maps to this class.
     */
    public TextLayerBean() {
        // The cate code that tells parseJson to read the layer back into this class.
        super(2);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public boolean isBlod() {
        return blod;
    }

    public void setBlod(boolean blod) {
        this.blod = blod;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public boolean isStrick() {
        return strick;
    }

    public void setStrick(boolean strick) {
        this.strick = strick;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public ShadowBean getShadow() {
        return shadow;
    }

    public void setShadow(ShadowBean shadow) {
        this.shadow = shadow;
    }

    public FontBean getFont() {
        return font;
    }

    public void setFont(FontBean font) {
        this.font = font;
    }

    /**
     * A new text layer centred on the board, sized by its text.
     */
    public static TextLayerBean create(String text) {
        TextLayerBean layer = new TextLayerBean();
        layer.setText(text);
        // Integer.MIN_VALUE in both x and y is LayerBean's marker for centred on the board; w and
        // h keep their default 0.
        layer.setX(Integer.MIN_VALUE);
        layer.setY(Integer.MIN_VALUE);
        return layer;
    }

    @Override
    public String getTypeName() {
        // Overrides LayerBean's generic type name, so default subnames are built from this word.
        return "文字";
    }
}
