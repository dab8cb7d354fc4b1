package tabstyle;

/**
 * How a text navigator draws its items: text size, the height of the line under the selected
 * item (0 draws none), the colours of a normal and a selected item, the stroke that thickens the
 * selected text, and the space added around each item's text.
 */
public class NavigatorTextStyle {
    public final float textSize;
    public final float indicatorHeight;
    public final int normalColor;
    public final int selectedColor;
    public final float selectedStroke;
    public final float space;

    public NavigatorTextStyle(float textSize, float indicatorHeight, int normalColor, int selectedColor, float selectedStroke, float space) {
        this.textSize = textSize;
        this.indicatorHeight = indicatorHeight;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.selectedStroke = selectedStroke;
        this.space = space;
    }
}
