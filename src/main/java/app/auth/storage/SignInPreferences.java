/*
 * Process-wide singleton that reads a saved sign-in account from a private SharedPreferences file.
 * getInstance creates the single instance under a static lock. getSignInAccount then makes two
 * string reads through getString, which holds a per-instance lock, and parses the second result
 * with GoogleSignInAccount.T.
 */
package app.auth.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import org.json.JSONException;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

/**
 * Reads the saved Google sign-in account from shared preferences.
 */
public class SignInPreferences {
    private static final Lock INSTANCE_LOCK = new ReentrantLock();

    @GuardedBy("INSTANCE_LOCK")
    private static SignInPreferences instance;

    private final Lock prefsLock = new ReentrantLock();

    @GuardedBy("prefsLock")
    private final SharedPreferences preferences;

    /**
     * The constructor is package-private, so callers outside the package go through getInstance.
     * Because the file name is fixed, any instance reads the same data.
     */
    SignInPreferences(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /**
     * After the null check, the instance is built from the application context on the first call
     * under INSTANCE_LOCK. Later calls return that same object whatever context they pass.
     */
    public static SignInPreferences getInstance(Context applicationContext) {
        Preconditions.checkNotNull(applicationContext);
        INSTANCE_LOCK.lock();

        try {
            if (instance == null) {
                // Storing the application context keeps the singleton from holding a shorter-lived
                // context such as an Activity.
                instance = new SignInPreferences(applicationContext.getApplicationContext());
            }

            return instance;
        } finally {
            INSTANCE_LOCK.unlock();
        }
    }

    // <editor-fold desc="SignInAccount" defaultstate="collapsed">

    public GoogleSignInAccount getSignInAccount() {
        // Two-step lookup: the default entry names an account, whose saved value sits under
        // "googleSignInAccount:<name>". Returns null when the default entry is missing or empty,
        // when the account entry is missing, or when T throws JSONException.
        String defaultAccountName = getString("defaultGoogleSignInAccount");
        GoogleSignInAccount account = null;
        if (!TextUtils.isEmpty(defaultAccountName)) {
            String accountJson = getString(buildKey("googleSignInAccount", defaultAccountName));
            if (accountJson != null) {
                try {
                    account = GoogleSignInAccount.T(accountJson);
                } catch (JSONException ignored) {
                }
            }
        }

        return account;
    }

    /**
     * Each read takes prefsLock and releases it in finally, so the lock is freed even if the read
     * throws. A missing key returns null.
     */
    protected final String getString(String key) {
        prefsLock.lock();

        try {
            return preferences.getString(key, null);
        } finally {
            prefsLock.unlock();
        }
    }

    /**
     * Joins the prefix and account with a colon: buildKey("googleSignInAccount", "x") gives
     * "googleSignInAccount:x". The capacity equals the final length, and a null account appends
     * "null".
     */
    private static String buildKey(String sourceStr, String account) {
        return (new StringBuilder(sourceStr.length() + 1 + String.valueOf(account)
                .length()))
                .append(sourceStr)
                .append(":")
                .append(account)
                .toString();
    }

    // </editor-fold>
}
