/*
 * Reveals a CharSequence in a TextView one character at a time, with one step every 20 ms.
 * animateText stores the text, resets the index and schedules the runnable on the handler. Each
 * run shows the prefix up to the old index, advances the index and posts itself again until the
 * whole text has been shown. The static accessors let the anonymous runnable reach the private
 * fields, and all state is read and written from the handler's thread.
 */
package app.config;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class TypewriterAnimator {
    private final TextView textView;
    private long delayMillis;
    private final Handler handler;
    private int index;
    private CharSequence text;
    private final Runnable typingRunnable = new Runnable() {
        public void run() {
            // The text must be non-null. A null passed to animateText makes this check throw on
            // the first tick.
            CharSequence charSequence = TypewriterAnimator.getText(TypewriterAnimator.this);
            Intrinsics.checkNotNull(charSequence);

            TypewriterAnimator animator = TypewriterAnimator.this;
            int index = TypewriterAnimator.getIndex(animator);
            TypewriterAnimator.setIndex(animator,  index + 1);
            TextView textView = TypewriterAnimator.getTextView(TypewriterAnimator.this);

            // The prefix uses the index from before the increment, so the first tick shows an
            // empty string. For "ab", the ticks show "", "a" and "ab", then stop once the index
            // reaches 3, which exceeds the length of 2.
            textView.setText(charSequence.subSequence(0,index));
            index = TypewriterAnimator.getIndex(TypewriterAnimator.this);
            charSequence = TypewriterAnimator.getText(TypewriterAnimator.this);
            Intrinsics.checkNotNull(charSequence);

            if (index <= charSequence.length()) {
                Handler handler = TypewriterAnimator.getHandler(TypewriterAnimator.this);
                handler.postDelayed(this,TypewriterAnimator.getDelayMillis(TypewriterAnimator.this));
                    }

            }
        } ;

    public final void animateText(CharSequence text) {
        this.text = text;
        index = 0;
        textView.setText("");
        // Removing a pending run first keeps a restarted animation from running two chains of
        // ticks on the same index.
        handler.removeCallbacks(typingRunnable);
        handler.postDelayed(typingRunnable, delayMillis);

    }

    public static final long getDelayMillis(TypewriterAnimator animator) {
        return animator.delayMillis;
    }

    public static final Handler getHandler(TypewriterAnimator animator) {
        return animator.handler;
    }

    public static final int getIndex(TypewriterAnimator animator) {
        return animator.index;
    }

    public static final CharSequence getText(TypewriterAnimator animator) {
        return animator.text;
    }

    public static final TextView getTextView(TypewriterAnimator animator) {
        return animator.textView;
    }

    public static final void setIndex(TypewriterAnimator animator, int index) {
        animator.index = index;
    }

    public TypewriterAnimator(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "textView");
        this.textView = textView;
        this.delayMillis = 20L;
        // The no-argument Handler is bound to the Looper of the constructing thread, so the
        // animator must be created on a thread with a Looper, such as the UI thread.
        this.handler = new Handler();
    }
}
