/*
 * Event tagged sync that carries a boolean flag; the no-argument form carries false.
 */
package app.backup.event;

public class SyncEvent extends ChangeEvent<Boolean> {

    public SyncEvent() {
        this(false);
    }

    public SyncEvent(boolean sync) {
        super("sync", sync);
    }
}
