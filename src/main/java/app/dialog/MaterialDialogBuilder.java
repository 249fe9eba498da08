package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;

import androidx.appcompat.app.b_2;
import androidx.core.view.x_2;

import k.d_2;

import m6.g_2;

import v5.j_2;

/**
 * Each override casts super's result so chained calls keep returning this builder type.
 */
public class MaterialDialogBuilder extends b_2.a_2 {

  private static final int defStyleAttr = v5.b_2.a;
  private static final int defStyleRes = j_2.a;

  private static final int themeAttr = v5.b_2.r;

  private final Rect insets;
  private Drawable background;

  public MaterialDialogBuilder(Context context) {
    this(context, 0);
  }

  public MaterialDialogBuilder(Context context, int overlayThemeResId) {
    // The context and the theme id both fall back to the theme's overlay attribute. For the id, an
    // explicit nonzero overlayThemeResId takes precedence.
    super(wrapThemeContext(context), resolveThemeId(context, overlayThemeResId));
    Context themedContext = b();
    Resources.Theme theme = themedContext.getTheme();

    // Computed once and shared by the window background and OutsideTouchListener in a(), so the
    // touch area matches the drawn area.
    insets = DialogInsets.createInsets(themedContext, defStyleAttr, defStyleRes);

    int backgroundColor =
            b6.a_2.c(themedContext, v5.b_2.l, getClass().getCanonicalName());
    g_2 materialShapeDrawable =
            new g_2(themedContext, null, defStyleAttr, defStyleRes);
    materialShapeDrawable.N(themedContext);
    materialShapeDrawable.Y(ColorStateList.valueOf(backgroundColor));

    TypedValue typedValue = new TypedValue();
    theme.resolveAttribute(android.R.attr.dialogCornerRadius, typedValue, true);
    float dialogCornerRadius =
            typedValue.getDimension(b().getResources().getDisplayMetrics());
    // The corner radius is applied only if the attribute resolves to a non-negative dimension.
    // Otherwise the drawable keeps its own.
    if (typedValue.type == TypedValue.TYPE_DIMENSION && dialogCornerRadius >= 0) {
      materialShapeDrawable.V(dialogCornerRadius);
    }

    this.background = materialShapeDrawable;
  }

  private static Context wrapThemeContext(Context wrappedContext) {
    int overlayThemeResId = resolveThemeOverlay(wrappedContext);
    wrappedContext = o6.a_2.c(wrappedContext, null, defStyleAttr, defStyleRes);
    // 0 means the theme defines no overlay, so no extra theme wrapper is added.
    if (overlayThemeResId == 0) {
      return wrappedContext;
    }

    return new d_2(wrappedContext, overlayThemeResId);
  }

  private static int resolveThemeOverlay(Context context) {
    TypedValue typedValue = j6.b_2.a(context, themeAttr);
    // A missing attribute yields 0, which callers treat as no overlay.
    if (typedValue == null) {
      return 0;
    }

    int overlayThemeOverlayId = typedValue.data;
    return overlayThemeOverlayId;
  }

  private static int resolveThemeId(Context context, int overlayThemeResId) {
    if (overlayThemeResId == 0) {
      overlayThemeResId = resolveThemeOverlay(context);
    }

    return overlayThemeResId;
  }

  public MaterialDialogBuilder setTitleId(int i) {
 		return (MaterialDialogBuilder) super.l(i);
  }

  @Override
  public MaterialDialogBuilder m(CharSequence charSequence) {
    return (MaterialDialogBuilder) super.m(charSequence);
  }

  @Override
  public b_2 a() {
    // The dialog must exist before its window and decor view can be styled.
    b_2 dialog = super.a();
    Window window = dialog.getWindow();
    View dialogView = window.getDecorView();


    if (background instanceof g_2) {
      ((g_2) background).X(x_2.u(dialogView));
    }

    // The background leaves the insets empty around the drawn area. The touch listener uses the
    // same insets to treat taps there as outside.
    window.setBackgroundDrawable(DialogInsets.insetDrawable(background, insets));
    dialogView.setOnTouchListener(new OutsideTouchListener(dialog, insets));

    return dialog;
  }

  @Override
  public MaterialDialogBuilder c(ListAdapter listAdapter, DialogInterface.OnClickListener onClickListener) {
    return (MaterialDialogBuilder) super.c(listAdapter,onClickListener);

  }

  @Override
  public MaterialDialogBuilder d(View view) {
    return (MaterialDialogBuilder) super.d(view);
  }

  @Override
  public MaterialDialogBuilder e(Drawable drawable) {
    return (MaterialDialogBuilder) super.e(drawable);
  }


  public MaterialDialogBuilder setMessageId(int i) {
    return (MaterialDialogBuilder) super.f(i);
  }

  public MaterialDialogBuilder setPositiveButton(int i, DialogInterface.OnClickListener onClickListener) {
    return (MaterialDialogBuilder) super.g(i,onClickListener);
  }

  public MaterialDialogBuilder setNegativeButton(int i, DialogInterface.OnClickListener onClickListener) {
   		return (MaterialDialogBuilder) super.h(i, onClickListener);
  }

  @Override
  public MaterialDialogBuilder i(DialogInterface.OnKeyListener onKeyListener) {
    return (MaterialDialogBuilder) super.i(onKeyListener);
  }

  public MaterialDialogBuilder setNeutralButton(int i, DialogInterface.OnClickListener onClickListener) {
    return (MaterialDialogBuilder) super.j(i, onClickListener);
  }

  @Override
  public MaterialDialogBuilder k(ListAdapter listAdapter, int i, DialogInterface.OnClickListener onClickListener) {
    return (MaterialDialogBuilder) super.k(listAdapter,i,onClickListener);

  }


}
