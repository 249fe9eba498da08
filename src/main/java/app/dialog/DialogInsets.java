/*
 * Works out the padding around a Material alert dialog's background and wraps a drawable with that
 * padding. createInsets reads the four backgroundInset attributes from the dialog style and uses
 * the library's default dimensions where the theme sets none. It then turns the start and end
 * values into left and right for the current layout direction. MaterialDialogBuilder uses the
 * resulting Rect both for the window background through insetDrawable and for the outside-touch
 * bounds.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

public class DialogInsets {

    public static Rect createInsets(Context themedContext, int defStyleAttr,
                                    int defStyleRes) {
        TypedArray dialogMaterialTA =
                ThemeEnforcement.obtainStyledAttributes(
                        themedContext,
                        null,
                        R.styleable.MaterialAlertDialog,
                        defStyleAttr,
                        defStyleRes);

        // Left and top here hold the start and top attributes. The default for each comes from the
        // library's own dimension resource.
        int insetLeft =
                dialogMaterialTA.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetStart,
                        themedContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_start));
        int insetTop =
                dialogMaterialTA.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetTop,
                        themedContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_top));

        int insetRight =
                dialogMaterialTA.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetEnd,
                        themedContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_end));
        int insetBottom =
                dialogMaterialTA.getDimensionPixelSize(
                        R.styleable.MaterialAlertDialog_backgroundInsetBottom,
                        themedContext.getResources().getDimensionPixelSize(R.dimen.mtrl_alert_dialog_background_inset_bottom));
        // The TypedArray is recycled only after all four values have been read from it, since it
        // cannot be used after recycling.
        dialogMaterialTA.recycle();

        // Start and end map to right and left in right-to-left layouts. For example, a start of 24
        // px and an end of 16 px give left 16 and right 24.
        if (themedContext.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL) {
            int insetStart = insetRight;
            insetRight = insetLeft;
            insetLeft = insetStart;
        }

        return new Rect(insetLeft, insetTop, insetRight, insetBottom);
    }

    /**
     * The four sides of the Rect become the transparent padding of the InsetDrawable, so the
     * drawable is drawn that far in from the window edges.
     */
    public static InsetDrawable insetDrawable(Drawable drawable, Rect insets) {
        return new InsetDrawable(
                drawable,
                insets.left,
                insets.top,
                insets.right,
                insets.bottom);
    }
}
