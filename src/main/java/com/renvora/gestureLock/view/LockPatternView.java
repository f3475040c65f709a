package com.renvora.gestureLock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine-dot gesture lock. The user draws a pattern by dragging through the dots of a 3 x 3 grid;
 * the listener gets the dots in drawing order as {@link Cell}s (row 0 is the top row, column 0
 * the left column), which LockPatternUtils stores as a string. A dot lying straight between two
 * dots that are joined (for example the middle dot on the way from a corner to the opposite
 * corner) is taken into the pattern too, unless it is already in it.
 */
public class LockPatternView extends View {

    /** Part of a cell's height and width, around its centre, that counts as touching its dot. */
    private static final float HIT_FACTOR = 0.6f;
    /** Radius of a dot's ring as part of the cell size. */
    private static final float RING_FACTOR = 0.3f;

    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_CORRECT = 0xFFFF8A00;
    private static final int COLOR_WRONG = 0xFFF44336;

    /**
     * One dot of the grid. There is one instance per dot, so patterns can be compared with equals.
     */
    public static class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * @param row    0 to 2
         * @param column 0 to 2
         */
        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be 0 to 2: " + row + "," + column);
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * How the drawn pattern is shown.
     */
    public enum DisplayMode {
        /** Normal drawing colour. */
        Correct,
        /** The pattern was rejected: shown in red until it is cleared. */
        Wrong
    }

    public interface OnPatternListener {
        /** A new pattern has begun (the first dot was touched). */
        void onPatternStart();

        /** The pattern in progress was dropped (the touch was cancelled). */
        void onPatternCleared();

        /** A dot was added; the list holds all dots so far. */
        void onPatternCellAdded(List<Cell> pattern);

        /** The finger was lifted; the list holds the whole pattern. */
        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final boolean[][] patternDrawLookup = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean patternInProgress = false;
    private float inProgressX = -1;
    private float inProgressY = -1;
    private float squareWidth;
    private float squareHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /**
     * Removes the pattern from the view and goes back to the normal colour.
     */
    public void clearPattern() {
        pattern.clear();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                patternDrawLookup[row][column] = false;
            }
        }
        patternInProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    /**
     * Touches are ignored until {@link #enableInput()}.
     */
    public void disableInput() {
        inputEnabled = false;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                Cell hit = checkForNewHit(event.getX(), event.getY());
                if (hit != null) {
                    startPattern();
                    addCell(hit);
                }
                inProgressX = event.getX();
                inProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    clearPattern();
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void handleMove(float x, float y) {
        Cell hit = checkForNewHit(x, y);
        if (hit != null) {
            if (!patternInProgress) {
                startPattern();
            } else {
                // A dot straight between the last one and this one is passed on the way.
                Cell last = pattern.get(pattern.size() - 1);
                int dRow = hit.row - last.row;
                int dColumn = hit.column - last.column;
                if (dRow % 2 == 0 && dColumn % 2 == 0) {
                    int gapRow = last.row + dRow / 2;
                    int gapColumn = last.column + dColumn / 2;
                    if (!patternDrawLookup[gapRow][gapColumn]) {
                        addCell(Cell.of(gapRow, gapColumn));
                    }
                }
            }
            addCell(hit);
        }
        inProgressX = x;
        inProgressY = y;
    }

    private void startPattern() {
        patternInProgress = true;
        displayMode = DisplayMode.Correct;
        if (onPatternListener != null) {
            onPatternListener.onPatternStart();
        }
    }

    private void addCell(Cell cell) {
        patternDrawLookup[cell.row][cell.column] = true;
        pattern.add(cell);
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    /**
     * The dot under the point, if it is not in the pattern yet.
     */
    private Cell checkForNewHit(float x, float y) {
        int row = getHitIndex(y - getPaddingTop(), squareHeight);
        int column = getHitIndex(x - getPaddingLeft(), squareWidth);
        if (row < 0 || column < 0 || patternDrawLookup[row][column]) {
            return null;
        }
        return Cell.of(row, column);
    }

    private static int getHitIndex(float position, float square) {
        float hitSize = square * HIT_FACTOR;
        float offset = (square - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitStart = offset + square * i;
            if (position >= hitStart && position <= hitStart + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * squareHeight + squareHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ring = Math.min(squareWidth, squareHeight) * RING_FACTOR;
        int activeColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        if (!pattern.isEmpty()) {
            linePath.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float x = centerX(cell.column);
                float y = centerY(cell.row);
                if (i == 0) {
                    linePath.moveTo(x, y);
                } else {
                    linePath.lineTo(x, y);
                }
            }
            if (patternInProgress) {
                linePath.lineTo(inProgressX, inProgressY);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(ring * 0.15f);
            paint.setColor(activeColor);
            canvas.drawPath(linePath, paint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float x = centerX(column);
                float y = centerY(row);
                boolean selected = patternDrawLookup[row][column];
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ring * 0.08f);
                paint.setColor(selected ? activeColor : COLOR_NORMAL);
                canvas.drawCircle(x, y, ring, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, ring * 0.3f, paint);
            }
        }
    }
}
