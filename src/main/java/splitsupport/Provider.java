package splitsupport;

/**
 * Creates an object on each call.
 */
public interface Provider {
    Object create();
}
