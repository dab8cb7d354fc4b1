package app.event;

import java.io.Serializable;
import java.util.List;

import app.editor.group.DrawingLayer;

/**
 * One undoable change of a layer list: the action ("add", "remove", "move"), the path of the group
 * it happened in (null for the page itself) and the data needed to replay or revert it.
 */
public class LayerChangeEvent implements Serializable {

    private static final long serialVersionUID = -5093318729472034177L;

    /**
     * A layer's element together with its index in the list.
     */
    public static class IndexedData implements Serializable {
        private static final long serialVersionUID = 1L;
        public final int index;
        public final DrawingLayer data;

        public IndexedData(int index, DrawingLayer data) {
            this.index = index;
            this.data = data;
        }

        public int getIndex() {
            return index;
        }

        public DrawingLayer getData() {
            return data;
        }
    }

    /**
     * Entry recorded by a group for one of its children.
     */
    public static class Item extends IndexedData {
        private static final long serialVersionUID = 1L;

        public Item(int index, DrawingLayer data) {
            super(index, data);
        }
    }

    public final String action;
    public String path;
    public final Serializable[] data;

    public LayerChangeEvent(String action, Serializable[] data) {
        this.action = action;
        this.data = data;
    }

    public static LayerChangeEvent obtain(String action, List<? extends IndexedData> items) {
        return new LayerChangeEvent(action, items == null ? new Serializable[0] : items.toArray(new Serializable[0]));
    }

    /**
     * A move from one index to another.
     */
    public static LayerChangeEvent obtain(String action, int from, int to) {
        return new LayerChangeEvent(action, new Serializable[]{from, to});
    }

    /**
     * Sets the path of the group the change happened in.
     */
    public LayerChangeEvent param(String path) {
        this.path = path;
        return this;
    }

    public String getAction() {
        return action;
    }

    public String getPath() {
        return path;
    }

    public Serializable[] getData() {
        return data;
    }
}
