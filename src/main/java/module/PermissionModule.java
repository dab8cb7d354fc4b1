package module;

/**
 * The runtime permission module. While it is disabled no permission request is started and the
 * caller gets no answer.
 */
public class PermissionModule {

    private volatile boolean disabled;

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
