package com.tencent.belnonor.apps.softlock.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots the user connects with one stroke to draw an unlock pattern. The listener
 * hears when a stroke starts, each dot it adds and the finished pattern; the owner then marks the
 * pattern right or wrong with setDisplayMode and clears it with clearPattern.
 */
public class LockPatternView extends View {

  private static final int SIZE = 3;

  /** Time a newly added dot takes to grow to its full size. */
  private static final long DOT_GROW_DURATION = 100;

  private static final int COLOR_DOT = Color.parseColor("#66FFFFFF");
  private static final int COLOR_CORRECT = Color.parseColor("#FF4A90E2");
  private static final int COLOR_WRONG = Color.parseColor("#FFF5533D");

  /**
   * One dot of the grid. Cells are shared: of(row, column) always returns the same object.
   */
  public static class Cell {
    private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

    static {
      for (int i = 0; i < SIZE; i++) {
        for (int j = 0; j < SIZE; j++) {
          CELLS[i][j] = new Cell(i, j);
        }
      }
    }

    private final int row;
    private final int column;

    private Cell(int row, int column) {
      this.row = row;
      this.column = column;
    }

    public static Cell of(int row, int column) {
      return CELLS[row][column];
    }

    public int getRow() {
      return row;
    }

    public int getColumn() {
      return column;
    }

    /**
     * Position in reading order, 0 for the top left dot to 8 for the bottom right one.
     */
    public int getIndex() {
      return row * SIZE + column;
    }

    @Override
    public String toString() {
      return "(row=" + row + ",clmn=" + column + ")";
    }
  }

  /**
   * How the drawn pattern is shown: Correct while drawing or when accepted, Wrong when rejected.
   * Animate shows it like Correct.
   */
  public enum DisplayMode {
    Correct, Animate, Wrong
  }

  public interface OnPatternListener {
    void onPatternStarted();

    void onPatternCleared();

    void onPatternCellAdded(List<Cell> pattern);

    void onPatternDetected(List<Cell> pattern);
  }

  private OnPatternListener onPatternListener;
  private final ArrayList<Cell> pattern = new ArrayList<Cell>(SIZE * SIZE);
  private final boolean[][] patternDrawLookup = new boolean[SIZE][SIZE];
  private final float[][] dotScale = new float[SIZE][SIZE];

  private DisplayMode patternDisplayMode = DisplayMode.Correct;
  private boolean inStealthMode = false;
  private boolean enableHapticFeedback = true;
  private boolean patternInProgress = false;

  private float inProgressX = -1;
  private float inProgressY = -1;

  private float squareWidth;
  private float squareHeight;

  private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path currentPath = new Path();

  public LockPatternView(Context context) {
    this(context, null);
  }

  public LockPatternView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setClickable(true);
    dotPaint.setStyle(Paint.Style.FILL);
    pathPaint.setStyle(Paint.Style.STROKE);
    pathPaint.setStrokeJoin(Paint.Join.ROUND);
    pathPaint.setStrokeCap(Paint.Cap.ROUND);
    float density = context.getResources().getDisplayMetrics().density;
    pathPaint.setStrokeWidth(4 * density);
    for (int i = 0; i < SIZE; i++) {
      for (int j = 0; j < SIZE; j++) {
        dotScale[i][j] = 1f;
      }
    }
  }

  public void setOnPatternListener(OnPatternListener listener) {
    onPatternListener = listener;
  }

  /**
   * In stealth mode the stroke between the dots is not drawn, so the pattern is not shown.
   */
  public void setInStealthMode(boolean inStealthMode) {
    this.inStealthMode = inStealthMode;
    invalidate();
  }

  public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
    enableHapticFeedback = tactileFeedbackEnabled;
  }

  public void setDisplayMode(DisplayMode displayMode) {
    patternDisplayMode = displayMode;
    invalidate();
  }

  /**
   * Removes the drawn pattern and tells the listener.
   */
  public void clearPattern() {
    resetPattern();
    notifyPatternCleared();
  }

  private void resetPattern() {
    pattern.clear();
    clearPatternDrawLookup();
    patternDisplayMode = DisplayMode.Correct;
    patternInProgress = false;
    invalidate();
  }

  private void clearPatternDrawLookup() {
    for (int i = 0; i < SIZE; i++) {
      for (int j = 0; j < SIZE; j++) {
        patternDrawLookup[i][j] = false;
        dotScale[i][j] = 1f;
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The grid is kept square, as large as the smaller side allows.
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    int side = Math.min(width, height);
    if (side == 0) {
      side = Math.max(width, height);
    }
    setMeasuredDimension(side, side);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    squareWidth = (w - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    squareHeight = (h - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
  }

  private float getCenterXForColumn(int column) {
    return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
  }

  private float getCenterYForRow(int row) {
    return getPaddingTop() + row * squareHeight + squareHeight / 2f;
  }

  /**
   * The row or column whose hit area holds the coordinate, or -1. The hit area is the middle 60%
   * of a square, so a stroke passing near a corner does not pick the dot.
   */
  private int getHitIndex(float coordinate, float start, float squareSize) {
    float hitSize = squareSize * 0.6f;
    float offset = start + (squareSize - hitSize) / 2f;
    for (int i = 0; i < SIZE; i++) {
      float hitStart = offset + squareSize * i;
      if (coordinate >= hitStart && coordinate <= hitStart + hitSize) {
        return i;
      }
    }
    return -1;
  }

  private Cell checkForNewHit(float x, float y) {
    int row = getHitIndex(y, getPaddingTop(), squareHeight);
    if (row < 0) {
      return null;
    }
    int column = getHitIndex(x, getPaddingLeft(), squareWidth);
    if (column < 0) {
      return null;
    }
    if (patternDrawLookup[row][column]) {
      return null;
    }
    return Cell.of(row, column);
  }

  /**
   * Adds the dot under the point, and first the dot it jumped over when the stroke skipped one on
   * the same line (for example from the top left to the top right dot).
   */
  private Cell detectAndAddHit(float x, float y) {
    Cell cell = checkForNewHit(x, y);
    if (cell == null) {
      return null;
    }
    if (!pattern.isEmpty()) {
      Cell last = pattern.get(pattern.size() - 1);
      int dRow = cell.row - last.row;
      int dColumn = cell.column - last.column;
      if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
        int middleRow = last.row + dRow / 2;
        int middleColumn = last.column + dColumn / 2;
        if (!patternDrawLookup[middleRow][middleColumn]) {
          addCellToPattern(Cell.of(middleRow, middleColumn));
        }
      }
    }
    addCellToPattern(cell);
    if (enableHapticFeedback) {
      performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
          HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
              | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }
    return cell;
  }

  private void addCellToPattern(final Cell cell) {
    patternDrawLookup[cell.row][cell.column] = true;
    pattern.add(cell);
    startDotGrow(cell);
    notifyCellAdded();
  }

  private void startDotGrow(final Cell cell) {
    FloatTweener tweener = new FloatTweener(0.5f, 1f, DOT_GROW_DURATION);
    tweener.addListener(new FloatTweener.NoOpListener() {
      @Override
      public void onUpdate(FloatTweener tweener) {
        dotScale[cell.row][cell.column] = tweener.getCurrentValue();
        invalidate();
      }

      @Override
      public void onEnd(FloatTweener tweener) {
        dotScale[cell.row][cell.column] = 1f;
        invalidate();
      }
    });
    tweener.start();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        resetPattern();
        notifyPatternCleared();
        patternInProgress = true;
        patternDisplayMode = DisplayMode.Correct;
        notifyPatternStarted();
        detectAndAddHit(x, y);
        inProgressX = x;
        inProgressY = y;
        invalidate();
        return true;
      case MotionEvent.ACTION_MOVE:
        for (int i = 0; i < event.getHistorySize(); i++) {
          detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        detectAndAddHit(x, y);
        inProgressX = x;
        inProgressY = y;
        invalidate();
        return true;
      case MotionEvent.ACTION_UP:
        patternInProgress = false;
        if (!pattern.isEmpty()) {
          notifyPatternDetected();
        }
        invalidate();
        return true;
      case MotionEvent.ACTION_CANCEL:
        resetPattern();
        notifyPatternCleared();
        return true;
      default:
        return false;
    }
  }

  private void notifyPatternStarted() {
    if (onPatternListener != null) {
      onPatternListener.onPatternStarted();
    }
  }

  private void notifyCellAdded() {
    if (onPatternListener != null) {
      onPatternListener.onPatternCellAdded(pattern);
    }
  }

  private void notifyPatternDetected() {
    if (onPatternListener != null) {
      onPatternListener.onPatternDetected(pattern);
    }
  }

  private void notifyPatternCleared() {
    if (onPatternListener != null) {
      onPatternListener.onPatternCleared();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int patternColor = patternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
    float radius = Math.min(squareWidth, squareHeight) * 0.1f;

    // The stroke is hidden in stealth mode, except when a wrong pattern is shown.
    boolean drawPath = !inStealthMode || patternDisplayMode == DisplayMode.Wrong;
    if (drawPath && !pattern.isEmpty()) {
      currentPath.rewind();
      for (int i = 0; i < pattern.size(); i++) {
        Cell cell = pattern.get(i);
        float cx = getCenterXForColumn(cell.column);
        float cy = getCenterYForRow(cell.row);
        if (i == 0) {
          currentPath.moveTo(cx, cy);
        } else {
          currentPath.lineTo(cx, cy);
        }
      }
      if (patternInProgress && inProgressX >= 0) {
        currentPath.lineTo(inProgressX, inProgressY);
      }
      pathPaint.setColor(patternColor);
      canvas.drawPath(currentPath, pathPaint);
    }

    for (int i = 0; i < SIZE; i++) {
      for (int j = 0; j < SIZE; j++) {
        boolean selected = patternDrawLookup[i][j] && drawPath;
        dotPaint.setColor(selected ? patternColor : COLOR_DOT);
        float scale = selected ? dotScale[i][j] * 1.5f : 1f;
        canvas.drawCircle(getCenterXForColumn(j), getCenterYForRow(i), radius * scale, dotPaint);
      }
    }
  }
}
