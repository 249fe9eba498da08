package auth;

import y4.p_2;

/**
 * A container for a token.
 */

public class Token {

  private String token;

  public Token(String token) {
    // Null and any object that is not a Token compare unequal; otherwise equality depends on the
    // token string alone.
    this.token = token;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Token)) {
      return false;
    }
    Token that = (Token) o;
    return p_2.a(this.token, that.token);
  }

  @Override
  public int hashCode() {
    return p_2.b(token);
  }

  @Override
  public String toString() {
    return p_2.c(this)
        .a("token", token)
        .toString();
  }

}
