/*
 * Getter and setter contract for the Layer an object currently holds.
 */
package selection;

import app.drawing2.Layer;

public interface ItemAccessor<T extends Layer> {

    T getItem();

    void setItem(T item);
}
