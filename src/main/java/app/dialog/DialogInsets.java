package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

import com.google.android.material.internal.m_2;

import v5.d_2;
import v5.k_2;

public class DialogInsets {

    /**
     * Each inset comes from the styled attribute, or from the matching dimension resource when the
     * attribute is unset.
     */
    public static Rect createInsets(Context themedContext, int defStyleAttr,
                                    int defStyleRes) {
        TypedArray dialogMaterialTA =
                m_2.h(
                        themedContext,
                        null,
                        k_2.V1,
                        defStyleAttr,
                        defStyleRes);

        int insetLeft =
                dialogMaterialTA.getDimensionPixelSize(
                        k_2.Y1,
                        themedContext.getResources().getDimensionPixelSize(d_2.A));
        int insetTop =
                dialogMaterialTA.getDimensionPixelSize(
                        k_2.Z1,
                        themedContext.getResources().getDimensionPixelSize(d_2.B));

        int insetRight =
                dialogMaterialTA.getDimensionPixelSize(
                        k_2.X1,
                        themedContext.getResources().getDimensionPixelSize(d_2.z));
        int insetBottom =
                dialogMaterialTA.getDimensionPixelSize(
                        k_2.W1,
                        themedContext.getResources().getDimensionPixelSize(d_2.y));
        // Recycle only after all four reads; the array must not be used afterwards.
        dialogMaterialTA.recycle();

        // In RTL the left and right values are swapped before the Rect is built. Top and bottom
        // never change.
        if (themedContext.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL) {
            int insetStart = insetRight;
            insetRight = insetLeft;
            insetLeft = insetStart;
        }

        return new Rect(insetLeft, insetTop, insetRight, insetBottom);
    }

    public static InsetDrawable insetDrawable(Drawable drawable, Rect insets) {
        return new InsetDrawable(
                drawable,
                insets.left,
                insets.top,
                insets.right,
                insets.bottom);
    }
}
