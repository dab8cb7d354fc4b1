/*
 * Reports a status byte for one item under the tag item_status_change; the inherited value holds
 * the byte size, not the status.
 */
package app.backup.event;

public class ItemStatusChangeEvent extends ChangeEvent<Long> {

    public final String itemId;
    public final byte status;

    public ItemStatusChangeEvent(String itemId, byte status, long byteSize) {
        super("item_status_change", byteSize);
        this.itemId = itemId;
        this.status = status;
    }

    public String getItemId() {
        return itemId;
    }

    public byte getStatus() {
        return status;
    }
}
