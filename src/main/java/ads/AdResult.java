package ads;

/**
 * What a finished ad reports with its reward event: the slot and whether the reward was granted.
 */
public class AdResult {
    public final String slot;
    public final boolean verified;
    public final int amount;

    public AdResult(String slot, boolean verified, int amount) {
        this.slot = slot;
        this.verified = verified;
        this.amount = amount;
    }
}
