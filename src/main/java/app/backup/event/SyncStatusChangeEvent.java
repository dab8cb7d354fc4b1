/*
 * Carries a sync status byte as the event value under the tag sync_status_change, with the
 * affected item id in its own field.
 */
package app.backup.event;

public class SyncStatusChangeEvent extends ChangeEvent<Byte> {

    public final String itemId;

    public SyncStatusChangeEvent(byte syncStatus, String itemId) {
        super("sync_status_change", syncStatus);
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
