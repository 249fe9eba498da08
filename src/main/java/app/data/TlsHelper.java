package app.data;

/**
 * Prepares HTTPS downloads. TLS 1.2 is the default from API 21 on, so the platform's default SSL
 * setup is kept as it is.
 */
public class TlsHelper {

    public static void prepare() {
    }
}
