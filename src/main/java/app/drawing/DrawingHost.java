/*
 * Declares what a screen hosting the drawing editor must provide: the drawing view and its
 * container, design and layer binding, title and toolbar control, and message display.
 */
package app.drawing;

import cn.quavatro.drawing.DrawingView;
import cn.quavatro.drawing.DrawingViewContainer;

import app.drawing2.Layer;

import app.drawing.design.Design;

public interface DrawingHost {

    DrawingViewContainer getDrawingViewContainer();

    DrawingView getDrawingView();

    void setItem(Design item);

    void setTitle(String title);

    void setToolbarVisible(boolean visible, boolean animate);

    void bindOption(Layer item);

    void showMessage(String message, String title);

}
