/*
 * Wraps a single token string so that Token objects compare, hash and print by that string's
 * value.
 */
package auth;

import com.google.android.gms.common.internal.Objects;

/**
 * A container for a token.
 */

public class Token {

  private String token;

  public Token(String token) {
    this.token = token;
  }

  @Override
  public boolean equals(Object o) {
    // instanceof is false for null and for other types; two Tokens both holding null are equal.
    if (!(o instanceof Token)) {
      return false;
    }
    Token that = (Token) o;
    return Objects.equal(this.token, that.token);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(token);
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("token", token)
        .toString();
  }

}
