/*
 * Holds an Android Context with its package name, read once at construction;
 * SplitInstallInfoProviderFactory in this package calls the package-private constructor.
 */
package app.splitinstall;

import android.content.Context;

import splitsupport.SplitLogger;

public final class SplitInstallInfoProvider {
    private static final SplitLogger logger = new SplitLogger("SplitInstallInfoProvider");
    private final Context context;
    private final String packageName;

    SplitInstallInfoProvider(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }
}
