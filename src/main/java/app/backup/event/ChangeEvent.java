/*
 * Base for change notifications: each event carries a type tag and a value, both fixed at
 * construction, and subclasses choose the tag and the value type.
 */
package app.backup.event;

public abstract class ChangeEvent<T> {

    public final String type;
    public final T value;
    public ChangeEvent(String type, T value) {
        this.type = type;
        this.value = value;
    }
    public String getType() {
        return type;
    }
    public T getValue() {
        return value;
    }
    /**
     * Returns true for every event unless a subclass overrides it.
     */
    public boolean isPersistent(){
        return true;
    }
}
