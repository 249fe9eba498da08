/*
 * Checks that Token equality and hash code follow the wrapped string, that a Token equals neither
 * a plain string nor null, and that toString includes token=value.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenTest {

    @Test
    public void tokensCompareByTheirString() {
        assertEquals(new Token("abc"), new Token("abc"));
        assertEquals(new Token("abc").hashCode(), new Token("abc").hashCode());
        assertNotEquals(new Token("abc"), new Token("abd"));
        assertNotEquals(new Token("abc"), "abc");
        assertNotEquals(new Token("abc"), null);
        assertTrue(new Token("abc").toString().contains("token=abc"));
    }
}
