/* Stand-in for the ProSwipeButton library: a plain coloured bar with its text; dragging across most of its width (or performSwipe) confirms the swipe. */
package in.shadowfax.proswipebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

public class ProSwipeButton extends TextView {
    private OnSwipeListener onSwipeListener;
    private float downX;

    public interface OnSwipeListener {
        void onSwipeConfirm();
    }

    public ProSwipeButton(Context context) {
        this(context, null);
    }

    public ProSwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF2E7D32);
        setTextColor(0xFFFFFFFF);
        setGravity(Gravity.CENTER);
        if (getText().length() == 0) {
            setText("Swipe");
        }
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void performSwipe() {
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeConfirm();
        }
    }

    /**
     * Unlike the library's view, no handle follows the finger: only a release more than 80% of the
     * width right of the press confirms.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getX() - downX > getWidth() * 0.8f) {
            performSwipe();
        }
        return true;
    }
}
