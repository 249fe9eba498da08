/*
 * Builds AlertDialogs styled like Material Components dialogs. The constructor wraps the context
 * in the Material theme overlay, plus any overlay from materialAlertDialogTheme, and prepares a
 * surface-coloured MaterialShapeDrawable with the theme's corner radius. It also computes the
 * background insets. create() then applies that drawable, inset, as the window background, copies
 * the window's elevation onto it and installs OutsideTouchListener. The overridden setters only
 * narrow the return type so chained calls keep this class.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialDialogBuilder extends AlertDialog.Builder {

  /**
   * The dialog style attribute and default style resource are the source of both the insets and
   * the shape drawable's appearance.
   */
  private static final int defStyleAttr = R.attr.alertDialogStyle;
  private static final int defStyleRes = R.style.MaterialAlertDialog_MaterialComponents;

  /**
   * Theme attribute that may name an overlay theme applied on top of the caller's context.
   */
  private static final int themeAttr = R.attr.materialAlertDialogTheme;

  private final Rect insets;
  private Drawable background;

  public MaterialDialogBuilder(Context context) {
    this(context, 0);
  }

  public MaterialDialogBuilder(Context context, int overlayThemeResId) {
    // The overlay is resolved from the caller's original context, both for wrapping and for the
    // theme id passed to AlertDialog.Builder.
    super(wrapThemeContext(context), resolveThemeId(context, overlayThemeResId));
    Context themedContext = getContext();
    Resources.Theme theme = themedContext.getTheme();

    // Computed once and shared by the window background and OutsideTouchListener in create(), so the
    // touch area matches the drawn area.
    insets = DialogInsets.createInsets(themedContext, defStyleAttr, defStyleRes);

    int backgroundColor =
            MaterialColors.getColor(themedContext, R.attr.colorSurface, getClass().getCanonicalName());
    MaterialShapeDrawable materialShapeDrawable =
            new MaterialShapeDrawable(themedContext, null, defStyleAttr, defStyleRes);
    materialShapeDrawable.initializeElevationOverlay(themedContext);
    materialShapeDrawable.setFillColor(ColorStateList.valueOf(backgroundColor));

    TypedValue typedValue = new TypedValue();
    theme.resolveAttribute(android.R.attr.dialogCornerRadius, typedValue, true);
    // The dimension is computed before the type check, but it is only used when the attribute
    // resolved to a dimension of at least 0. Otherwise the shape keeps the corners from its style.
    float dialogCornerRadius =
            typedValue.getDimension(getContext().getResources().getDisplayMetrics());
    if (typedValue.type == TypedValue.TYPE_DIMENSION && dialogCornerRadius >= 0) {
      materialShapeDrawable.setCornerSize(dialogCornerRadius);
    }

    this.background = materialShapeDrawable;
  }

  private static Context wrapThemeContext(Context wrappedContext) {
    // The overlay is looked up on the unwrapped context before MaterialThemeOverlay.wrap replaces
    // it.
    int overlayThemeResId = resolveThemeOverlay(wrappedContext);
    wrappedContext = MaterialThemeOverlay.wrap(wrappedContext, null, defStyleAttr, defStyleRes);
    // Without an overlay attribute, only the Material overlay wrapping is applied.
    if (overlayThemeResId == 0) {
      return wrappedContext;
    }

    return new ContextThemeWrapper(wrappedContext, overlayThemeResId);
  }

  private static int resolveThemeOverlay(Context context) {
    TypedValue typedValue = MaterialAttributes.resolve(context, themeAttr);
    // A null result means the theme does not set materialAlertDialogTheme, and 0 then stands for
    // "no overlay".
    if (typedValue == null) {
      return 0;
    }

    return typedValue.data;
  }

  private static int resolveThemeId(Context context, int overlayThemeResId) {
    // An explicit non-zero overlay from the caller wins over the theme attribute.
    if (overlayThemeResId == 0) {
      overlayThemeResId = resolveThemeOverlay(context);
    }

    return overlayThemeResId;
  }

  public MaterialDialogBuilder setTitle(int titleId) {
 		// The cast holds because AlertDialog.Builder setters return the same builder instance.
 		return (MaterialDialogBuilder) super.setTitle(titleId);
  }

  @Override
  public MaterialDialogBuilder setTitle(CharSequence title) {
    return (MaterialDialogBuilder) super.setTitle(title);
  }

  @Override
  public AlertDialog create() {
    // The window exists only after super.create(), so the background and touch listener are set up
    // here rather than in the constructor.
    AlertDialog dialog = super.create();
    Window window = dialog.getWindow();
    View dialogView = window.getDecorView();


    if (background instanceof MaterialShapeDrawable) {
      ((MaterialShapeDrawable) background).setElevation(ViewCompat.getElevation(dialogView));
    }

    window.setBackgroundDrawable(DialogInsets.insetDrawable(background, insets));
    // Uses the same insets as the background so that touches in the transparent margin count as
    // outside the dialog.
    dialogView.setOnTouchListener(new OutsideTouchListener(dialog, insets));

    return dialog;
  }

  @Override
  public MaterialDialogBuilder setAdapter(ListAdapter listAdapter, DialogInterface.OnClickListener onClickListener) {
    return (MaterialDialogBuilder) super.setAdapter(listAdapter,onClickListener);

  }

  @Override
  public MaterialDialogBuilder setCustomTitle(View view) {
    return (MaterialDialogBuilder) super.setCustomTitle(view);
  }

  @Override
  public MaterialDialogBuilder setIcon(Drawable drawable) {
    return (MaterialDialogBuilder) super.setIcon(drawable);
  }


  public MaterialDialogBuilder setMessage(int messageId) {
    return (MaterialDialogBuilder) super.setMessage(messageId);
  }

  public MaterialDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener onClickListener) {
    return (MaterialDialogBuilder) super.setPositiveButton(textId,onClickListener);
  }

  public MaterialDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener onClickListener) {
   		return (MaterialDialogBuilder) super.setNegativeButton(textId, onClickListener);
  }

  @Override
  public MaterialDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
    return (MaterialDialogBuilder) super.setOnKeyListener(onKeyListener);
  }

  public MaterialDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener onClickListener) {
    return (MaterialDialogBuilder) super.setNeutralButton(textId, onClickListener);
  }

  @Override
  public MaterialDialogBuilder setSingleChoiceItems(ListAdapter listAdapter, int checkedItem, DialogInterface.OnClickListener onClickListener) {
    return (MaterialDialogBuilder) super.setSingleChoiceItems(listAdapter,checkedItem,onClickListener);

  }


}
