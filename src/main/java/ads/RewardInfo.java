package ads;

/**
 * The reward a rewarded video reports once watched: its name and amount.
 */
public class RewardInfo {
    public final String name;
    public final int amount;
    public final boolean verified;

    public RewardInfo(String name, int amount, boolean verified) {
        this.name = name;
        this.amount = amount;
        this.verified = verified;
    }
}
