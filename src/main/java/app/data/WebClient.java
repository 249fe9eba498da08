/*
 * Static helpers for network access and JSON: turning strings into org.json objects, downloading a
 * Bitmap, fetching a URL's body as text, and posting a JSON object and reading the reply.
 * downloadBitmap catches every exception, logs it and returns null. fetchText and postJson instead
 * pass any failure on through sneakyThrow as the original exception, undeclared. Image streams are
 * wrapped in SkipFullyInputStream before decoding, and each request builds its own client or
 * connection.
 */
package app.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class WebClient
{
    /**
     * OkHttp media type for JSON bodies, parsed once with a UTF-8 charset.
     */
    public static final okhttp3.MediaType JSON_MEDIA_TYPE = okhttp3.MediaType.parse("application/json; charset=utf-8");

    /**
     * Throws JSONException when the text is not one JSON object; toJsonArray does the same for
     * arrays.
     */
    public static JSONObject parseJson(String dataInJsonFormat) throws JSONException {
        return new JSONObject(dataInJsonFormat);
    }

    public static JSONArray toJsonArray(String dataInJsonFormat) throws JSONException {
        return new JSONArray(dataInJsonFormat);
    }

    public static Bitmap downloadBitmap(String url) {
        InputStream stream = null;
        try {
            if (url.contains("https://")) {
                TlsHelper.prepare();
                HttpsURLConnection urlConnection;
                urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Language", "en-US");
                urlConnection.setRequestProperty("Connection", "close");
                urlConnection.setUseCaches (false);
                urlConnection.setDoInput(true);
                stream = urlConnection.getInputStream();
                // The bitmap is decoded before disconnect, which would close the stream still
                // being read.
                final Bitmap bitmap =
                        BitmapFactory.decodeStream(new SkipFullyInputStream(stream));
                urlConnection.disconnect();
                return bitmap;
            }
            else{
                final HttpClient client = new DefaultHttpClient();
                final HttpGet getRequest = new HttpGet(url);
                final HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 is logged and gives null without reading the body.
                if (statusCode != HttpStatus.SC_OK) {
                    Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
                    return null;
                }
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        stream = entity.getContent();
                        return BitmapFactory.decodeStream(new SkipFullyInputStream(stream));
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                        entity.consumeContent();
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e("ImageDownloader", "EXCEPTION while retrieving bitmap from " + url, ex);
            return null;
        }
        // Reached only when the HTTP response has no entity.
        return null;
    }

    /**
     * The body is returned whatever the status code, and each line gets a trailing "\n", so
     * "a\r\nb" becomes "a\nb\n"; the reader's buffer holds 8 characters.
     */
    public static String fetchText(String urlStr) {
        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(urlStr);
            InputStream returnStream = httpClient.execute(getRequest).getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(returnStream,"utf-8"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null)
                sb.append(line + "\n");
            returnStream.close();
            return sb.toString();
        }
        catch(Throwable t){
            // Checked exceptions such as IOException reach the caller unwrapped, though this
            // method declares none.
            throw sneakyThrow(t);
        }

    }

    public static String postJson(String urlStr, JSONObject jsonData){
        // Timeouts in milliseconds: 3000 to open the connection and 5000 to wait for data on the
        // socket.
        int timeoutConnection = 3000;
        int timeoutSocket = 5000;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        HttpPost httppost = new HttpPost(urlStr);



        StringEntity se = null;
        try {
            // A null jsonData fails here with NullPointerException, which is rethrown like any
            // other failure.
            se = new StringEntity(jsonData.toString(),HTTP.UTF_8);

        se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        httppost.setEntity(se);

        HttpResponse response = httpClient.execute(httppost);

        // The reply body is read whatever the status code.
        InputStream returnStream = response.getEntity().getContent();

        BufferedReader reader = new BufferedReader(new InputStreamReader(returnStream,"utf-8"),8);
        StringBuilder sb = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null)
            sb.append(line + "\n");
        returnStream.close();
        return sb.toString();
        }
            catch(Throwable t){
                throw sneakyThrow(t);
            }

    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable passes through unchanged; the
        // method never returns, and its RuntimeException type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }

    static class SkipFullyInputStream extends FilterInputStream {
        public SkipFullyInputStream(InputStream in) {
            super(in);
        }

        // Keeps skipping until n bytes are skipped or the end of the stream is reached.
        @Override
        public long skip(long n) throws IOException {
            long m;
            long skipped;
            // Example: n = 100, in.skip gives 40, then 0, then read returns a byte: m becomes 40,
            // then 41, and the loop asks for the remaining 59.
            for (m = 0L; m < n; m += skipped) {
                skipped = in.skip(n - m);
                // A zero skip does not mean end of stream, so one byte is read to tell a pause
                // from the end; m falls short of n only at end of stream, and n of 0 or less
                // returns 0.
                if (skipped == 0L) {
                    if (read() < 0) {
                        return m;
                    }
                    skipped = 1L;
                }
            }
            return m;
        }
    }
}
