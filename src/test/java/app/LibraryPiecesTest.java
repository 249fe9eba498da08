/*
 * Robolectric tests for several small helper classes: the split-install factory, the shared
 * update-flags provider, the failure types, the main-thread dispatcher and the outside-touch
 * listener for dialogs. Each test builds its objects directly and checks identities, messages or
 * return values.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.dialog.OutsideTouchListener;
import app.failure.ParseFailure;
import app.mainthread.MainHandlerContext;
import app.mainthread.MainHandlerLoader;
import app.splitinstall.SplitInstallInfoProviderFactory;
import app.update.config.UpdateFlags;
import app.update.config.UpdateFlagsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import failure.BaseFailure;

/** The small library-like classes nothing in the app calls yet (jobs 43-47). */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void splitInstallFactoryNeedsAContext() {
        Context context = RuntimeEnvironment.getApplication();
        // Each create call must return a new object, and a supplier that yields a String instead
        // of a Context must end in ClassCastException.
        SplitInstallInfoProviderFactory factory = new SplitInstallInfoProviderFactory(() -> context);
        assertNotSame(factory.create(), factory.create());
        try {
            new SplitInstallInfoProviderFactory(() -> "no context").create();
            fail("a provider that gives no Context is refused");
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void updateFlagsAreSharedProviderWithFreshDefaults() {
        // getInstance must keep returning the same provider, while get builds a fresh UpdateFlags
        // each time with asset-only updates off for any key.
        UpdateFlagsProvider provider = UpdateFlagsProvider.getInstance();
        assertSame(provider, UpdateFlagsProvider.getInstance());
        UpdateFlags flags = (UpdateFlags) provider.get();
        assertNotSame(flags, provider.get());
        assertFalse(flags.isAssetOnlyUpdates("any"));
    }

    @Test
    public void parseFailureCarriesItsMessage() {
        try {
            // ParseFailure must be catchable as BaseFailure and keep its message unchanged.
            throw new ParseFailure("fecha mal escrita");
        } catch (BaseFailure failure) {
            assertEquals("fecha mal escrita", failure.getMessage());
        }
    }

    @Test
    public void mainDispatcherRunsOnTheMainLooper() {
        // The cast expects mainDispatcher to be a MainHandlerContext; the check is that its
        // handler runs on the main looper.
        MainHandlerContext dispatcher = (MainHandlerContext) MainHandlerLoader.mainDispatcher;
        assertSame(Looper.getMainLooper(), dispatcher.getHandler().getLooper());
    }

    @Test
    public void touchOutsideTheDialogContentCancelsIt() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new View(activity));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        View decor = dialog.getWindow().getDecorView();
        // Measuring and laying out the decor at 400 by 400 gives the touch coordinates below real
        // view bounds.
        decor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 400, 400);
        OutsideTouchListener listener = new OutsideTouchListener(dialog, new Rect(50, 50, 50, 50));
        long now = SystemClock.uptimeMillis();
        // A touch at (100,100) returns false and leaves the dialog showing. One at (10,10), nearer
        // the edge than the 50s given in the Rect, returns true and closes it.
        assertFalse(listener.onTouch(decor, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0)));
        assertTrue(dialog.isShowing());
        assertTrue(listener.onTouch(decor, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0)));
        assertFalse(dialog.isShowing());
    }
}
