/*
 * Passes style-fragment updates back to the canvas: accept asks the controller to refresh the
 * selected layer through ShapeLayerMenu, and keyed updates go to Dispatcher.
 */
package app.drawing.textlayer;

import app.drawing.edit.DrawingMenuController;
import app.util.Consumer;
import app.util.Dispatcher;

public  final class FragmentListener implements Consumer {
        public final DrawingMenuController controller;

        public FragmentListener(DrawingMenuController controller) {
            this.controller = controller;
        }

        @Override
        public final void accept(Object value) {
            ShapeLayerMenu.refreshCanvas(this.controller,value);
        }

    @Override
    public void acceptEntry(String key, Object value) {
        Dispatcher.dispatch(this,key,value);
    }
}
