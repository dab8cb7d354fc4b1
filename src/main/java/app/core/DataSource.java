package app.core;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;

import app.event.LayerChangeEvent;

/**
 * The edit history of a drawing: each recorded change can be undone and redone, which the
 * Editable that made it replays. A new change drops the changes that were undone.
 */
public class DataSource {

    /**
     * What makes and replays the changes.
     */
    public interface Editable {
        /**
         * Reverts the change; false when it can't.
         */
        boolean undo(DataSource m, String action, String path, Serializable[] data) throws Exception;

        /**
         * Applies the change again; false when it can't.
         */
        boolean redo(DataSource m, String action, String path, Serializable[] data) throws Exception;

        void onDataChanged(DataSource m, boolean textOnly, boolean isUndoRedo);
    }

    public final Editable editable;
    public final Deque<LayerChangeEvent> undoStack = new ArrayDeque<>();
    public final Deque<LayerChangeEvent> redoStack = new ArrayDeque<>();

    public DataSource(Editable editable) {
        this.editable = editable;
    }

    public void record(LayerChangeEvent event) {
        undoStack.push(event);
        redoStack.clear();
        editable.onDataChanged(this, false, false);
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Reverts the last change.
     *
     * @return true when one was reverted
     */
    public boolean undo() throws Exception {
        LayerChangeEvent event = undoStack.peek();
        if (event == null || !editable.undo(this, event.action, event.path, event.data)) {
            return false;
        }
        redoStack.push(undoStack.pop());
        editable.onDataChanged(this, false, true);
        return true;
    }

    /**
     * Applies the last reverted change again.
     *
     * @return true when one was applied
     */
    public boolean redo() throws Exception {
        LayerChangeEvent event = redoStack.peek();
        if (event == null || !editable.redo(this, event.action, event.path, event.data)) {
            return false;
        }
        undoStack.push(redoStack.pop());
        editable.onDataChanged(this, false, true);
        return true;
    }
}
