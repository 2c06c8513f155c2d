package com.valrato.water.health.reminder.tracker.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Wheel picker showing a few rows of text with the selected one in the middle. Dragging moves
 * totalScrollY; flings and settling run as tasks on executor (GestureListener,
 * InertialScrollTask, SmoothScrollTask), which report back through handler: 1000 redraws, 2000
 * settles after a fling, 3000 tells onItemSelectListener the item in the middle.
 */
public class LoopView extends View {

    /**
     * What ended before the wheel settles; LoopHandler reports the end of a fling.
     */
    public enum ActionState {
        FLING
    }

    /** Rows drawn when the height is not fixed by the layout; odd, so one row is the middle. */
    private static final int VISIBLE_ROWS = 5;
    /**
     * Converted with the display metrics in the constructor, so the size follows the user's font
     * scale.
     */
    private static final float TEXT_SIZE_SP = 18f;
    private static final int OUTER_TEXT_COLOR = 0xFFAFAFAF;

    List<String> items = new ArrayList<>();
    /** Index shown in the middle when totalScrollY is 0. */
    int initPosition;
    /**
     * Scroll in pixels from initPosition; positive moves later items up. Written by the scroll
     * tasks on the executor thread and read by onDraw on the main thread.
     */
    volatile int totalScrollY;
    /** When true the list wraps around; when false the scroll stops at the first and last item. */
    boolean loopEnabled = true;
    /** A row is this many times the text height. */
    float lineSpacingMultiplier = 2.0f;
    /** Text height in pixels, taken as the text size. */
    int itemTextHeight;
    OnItemSelectListener onItemSelectListener;
    final LoopHandler handler = new LoopHandler(this);
    /**
     * A single thread, so steps of the scroll tasks never run at the same time.
     */
    final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "LoopView");
        // A daemon thread never keeps the process alive for an idle wheel.
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile so a future set on one thread is seen by cancelFuture on another.
     */
    volatile ScheduledFuture<?> future;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private int centerTextColor = 0xFF000000;
    /** Finger position of the last move, minus the part already added to totalScrollY. */
    private float lastY;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // At least 1 so itemHeight is never 0; the divisions and modulo by it in getSelectedItem,
        // smoothScroll and onDraw rely on that.
        itemTextHeight = Math.max(1, Math.round(textSize));
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Replaces the items, keeps initPosition within them and scrolls back to it.
     */
    public void setItems(List<String> items) {
        // The list itself is kept, not copied, so later changes to it show on the next draw.
        this.items = items;
        // Goes through setCurrentPosition so initPosition is clamped to the new list and any
        // scroll task stops.
        setCurrentPosition(initPosition);
    }

    /**
     * Puts the item at position in the middle; a position outside the items is clamped to the
     * first or last one.
     */
    public void setCurrentPosition(int position) {
        cancelFuture();
        // With an empty list size - 1 is -1, so the clamp gives -1 and then 0; initPosition
        // becomes 0.
        initPosition = Math.max(0, Math.min(items.size() - 1, position));
        totalScrollY = 0;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    public void setListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    /**
     * Index of the item nearest the middle: wrapped when looping, else clamped to the items.
     */
    public int getSelectedItem() {
        int size = items.size();
        if (size == 0) {
            return 0;
        }
        // Float division: scroll 100 with rows of 48 gives 2.08, rounded to 2 rows past
        // initPosition.
        int index = initPosition + Math.round(totalScrollY / itemHeight());
        if (loopEnabled) {
            // Double modulo keeps negative indexes in range: -1 in a list of 24 gives 23.
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, index));
    }

    /**
     * Stops the running scroll task, if any.
     */
    void cancelFuture() {
        ScheduledFuture<?> running = future;
        if (running != null) {
            // cancel(false) lets a step that is already running finish instead of interrupting it.
            running.cancel(false);
            future = null;
        }
    }

    /**
     * Scrolls by the offset to the nearest row in steps of SmoothScrollTask, which sends 3000 when
     * it is done. Called when the finger lifts and when a fling runs out.
     */
    void smoothScroll() {
        cancelFuture();
        float itemHeight = itemHeight();
        // Offset within the current row, made non-negative for negative scrolls: -10 with rows of
        // 48 gives 38.
        int offset = (int) (((totalScrollY % itemHeight) + itemHeight) % itemHeight);
        // Past half a row the next row is nearer, so scroll on to it; otherwise scroll back.
        if (offset > itemHeight / 2) {
            // E.g. with rows of 48, offset 30 becomes +18 to reach the next row, while offset 10
            // becomes -10.
            offset = (int) (itemHeight - offset);
        } else {
            offset = -offset;
        }
        // First step at once, then 10 ms after each step ends.
        future = executor.scheduleWithFixedDelay(new SmoothScrollTask(this, offset), 0, 10L, TimeUnit.MILLISECONDS);
    }

    /**
     * Settles on the nearest row after the given action.
     */
    void smoothScroll(ActionState action) {
        smoothScroll();
    }

    private float itemHeight() {
        return lineSpacingMultiplier * itemTextHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Five rows high unless the layout sets an exact or smaller height; e.g. 18 sp at scale 2
        // is 36 px, rows of 72, so 360 px.
        int height = resolveSize((int) (itemHeight() * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = items.size();
        if (size == 0) {
            return;
        }
        float itemHeight = itemHeight();
        int scroll = totalScrollY;
        // floor rather than truncation, so scroll -10 with rows of 48 gives -1 row and partial 38,
        // not 0 and -10.
        int scrolledRows = (int) Math.floor(scroll / itemHeight);
        float partial = scroll - scrolledRows * itemHeight;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Shifts the baseline so each text is centred vertically on its row's y rather than
        // resting on it.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        // Rows from the middle to the edge plus one, so a partly scrolled-in row at each edge is
        // still drawn.
        int half = (int) (centerY / itemHeight) + 1;
        for (int row = -half; row <= half; row++) {
            int index = initPosition + scrolledRows + row;
            if (loopEnabled) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + row * itemHeight - partial;
            // Only the row within half a row of the middle gets the centre colour.
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? centerTextColor : OUTER_TEXT_COLOR);
            canvas.drawText(items.get(index), getWidth() / 2f, y + baselineShift, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling hands over to InertialScrollTask, which settles the wheel itself.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or settling so the wheel follows the finger.
                cancelFuture();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // E.g. lastY 100 and the finger at 97.4 give dy 2 and lastY 98, keeping 0.6 px for
                // the next move.
                int dy = (int) (lastY - event.getY());
                lastY -= dy;
                int scroll = totalScrollY + dy;
                if (!loopEnabled) {
                    // Same limits as InertialScrollTask: the first and last item may reach the middle.
                    float itemHeight = itemHeight();
                    // E.g. initPosition 3 with rows of 48 allows a scroll from -144 up to (size -
                    // 4) * 48.
                    int min = (int) (-initPosition * itemHeight);
                    int max = (int) ((items.size() - 1 - initPosition) * itemHeight);
                    scroll = Math.max(min, Math.min(max, scroll));
                }
                totalScrollY = scroll;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                smoothScroll();
                break;
            default:
        }
        // Returning true on ACTION_DOWN keeps the rest of the gesture's events coming to this
        // view.
        return true;
    }
}
