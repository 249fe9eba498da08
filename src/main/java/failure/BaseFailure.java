package failure;

/**
 * Base type of the app's failures: an exception with a message.
 */
public class BaseFailure extends Exception {

    public BaseFailure(String message) {
        super(message);
    }
}
