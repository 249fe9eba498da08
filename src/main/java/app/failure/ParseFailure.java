/*
 * Passes its failure message straight to BaseFailure and adds no state of its own.
 */
package app.failure;

import failure.BaseFailure;

public class ParseFailure extends BaseFailure {

    public ParseFailure(String message) {
        super(message);
    }

}
