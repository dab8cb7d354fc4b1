package tabstyle;

/**
 * The text style of a navigator's titles, as a NavigatorBuilder takes it.
 */
public class IndicatorStyle extends NavigatorTextStyle {

    public IndicatorStyle(float textSize, float indicatorHeight, int normalColor, int selectedColor, float selectedStroke, float space) {
        super(textSize, indicatorHeight, normalColor, selectedColor, selectedStroke, space);
    }
}
