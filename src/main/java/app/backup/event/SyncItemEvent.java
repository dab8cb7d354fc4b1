/*
 * Event tagged sync_item whose value is the whole TaskItem.
 */
package app.backup.event;

import app.download.TaskItem;

public class SyncItemEvent extends ChangeEvent<TaskItem> {

    public SyncItemEvent(TaskItem task) {
        super("sync_item", task);
    }
}
