package splitsupport;

/**
 * Logger tagged with the name of the class that owns it.
 */
public final class SplitLogger {
    private final String tag;

    public SplitLogger(String tag) {
        this.tag = tag;
    }
}
