package toast;

/**
 * Short English month names, indexed by the 1-based month minus one.
 */
public class MonthNames {
    public static final String[] LABELS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
}
