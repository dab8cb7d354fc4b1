/*
 * Uses the same sync_item tag as SyncItemEvent but carries only the task id string, so the tag
 * alone does not tell which value type arrives.
 */
package app.backup.event;

public class SyncItemIdEvent extends ChangeEvent<String> {

    public SyncItemIdEvent(String taskId) {
        super("sync_item", taskId);
    }
}
