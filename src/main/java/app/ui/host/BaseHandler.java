/*
 * Base for handlers, whose release() does nothing unless a subclass overrides it.
 */
package app.ui.host;

public abstract class BaseHandler {

    public void release() {
    }
}
