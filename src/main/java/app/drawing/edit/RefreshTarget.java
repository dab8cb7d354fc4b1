/*
 * A refresh() method with an empty body, so calling it has no effect.
 */
package app.drawing.edit;

public class RefreshTarget {
    public void refresh() {}
}
