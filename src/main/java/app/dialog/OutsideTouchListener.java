/*
 * Treats touches on the dialog's decor view that fall outside the visible content as outside
 * touches. onTouch rebuilds the content bounds, shifted by the left and top background insets, on
 * every event. Touches inside are left to normal handling. A touch outside is copied and, on
 * ACTION_UP, relabelled ACTION_OUTSIDE, then handed to Dialog.onTouchEvent, which decides whether
 * the dialog is cancelled.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
  private final Dialog dialog;
  private final int left;
  private final int top;
  private final int touchSlop;

  public OutsideTouchListener(Dialog dialog, Rect insets) {
    this.dialog = dialog;
    this.left = insets.left;
    this.top = insets.top;
    this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    View contentView = view.findViewById(android.R.id.content);

    // The content view's position is measured inside the inset area, so the left and top insets
    // are added to place it in decor-view coordinates.
    int x = left + contentView.getLeft();
    int width = contentView.getWidth();
    int y = top + contentView.getTop();
    int height = contentView.getHeight();
    RectF dialogBounds = new RectF(x, y, x + width, y + height);

    if (dialogBounds.contains(event.getX(), event.getY())) {
      // Returning false lets the touch continue to the dialog's own views.
      return false;
    }

    // The event is copied so that changing its action does not alter the event still being
    // dispatched.
    MotionEvent motionEvent = MotionEvent.obtain(event);
    if (event.getAction() == MotionEvent.ACTION_UP) {
      motionEvent.setAction(MotionEvent.ACTION_OUTSIDE);
    }
    view.performClick();
    return dialog.onTouchEvent(motionEvent);
  }
}
