/*
 * Animates a float linearly from a start value to an end value over a duration in milliseconds.
 * start() notifies listeners with onStart and then drives itself by posting a Runnable to a
 * Handler. Each tick computes the value from elapsed wall-clock time and calls onUpdate. Once the
 * elapsed time passes the duration, it sets the exact end value and calls onEnd. Listeners read
 * the value back through getCurrentValue() inside those callbacks. start() must run on a thread
 * with a Looper, because new Handler() binds to the current thread's looper.
 */
package com.tencent.belnonor.apps.softlock.ui.widget;

import android.os.Handler;

import java.util.List;

public class FloatTweener {

  public interface TweenListener {
    void onStart(FloatTweener tweener);
    void onUpdate(FloatTweener tweener);
    void onEnd(FloatTweener tweener);
  }

  public static class NoOpListener implements TweenListener {

    @Override
    public void onStart(FloatTweener tweener) {
    }

    @Override
    public void onUpdate(FloatTweener tweener) {
    }

    @Override
    public void onEnd(FloatTweener tweener) {
    }
  }

  /**
   * Non-null only while a tween is running, so it also serves as the running flag; it is cleared
   * at the end, which lets start() run again.
   */
  private Handler handler;
  private final float startValue;
  private final float endValue;
  private final long duration;
  private float currentValue;
  /**
   * Created lazily on the first addListener, so the notify methods treat null as having no
   * listeners.
   */
  private List<TweenListener> listeners;
  private long startTime;

  public FloatTweener(float start, float end, long duration) {
    this.startValue = start;
    this.endValue = end;
    this.duration = duration;
    currentValue = startValue;
  }

  public void addListener(TweenListener listener) {
    if (listeners == null) {
      listeners = ArrayLists.newList();
    }
    listeners.add(listener);
  }

  public float getCurrentValue() {
    return currentValue;
  }

  /**
   * Calling this again while a tween is running does nothing.
   */
  public void start() {
    if (handler != null) {
      return;
    }

    notifyStart();

    startTime = System.currentTimeMillis();
    handler = new Handler();
    handler.post(new Runnable() {

      @Override
      public void run() {
        // Reads the field into a local so that a null value stops the loop without rescheduling.
        Handler nowHandler = handler;
        if (nowHandler == null) {
          return;
        }

        long now = System.currentTimeMillis();
        long offset = now - startTime;
        // Only strictly greater ends the tween, so a tick landing exactly on the duration still
        // goes through the interpolation branch with d = 1.
        if (offset > duration) {
          currentValue = endValue;
          handler = null;
          notifyEnd();
        } else {
          // Example: start 0, end 10, duration 200 and 50 ms elapsed give d = 0.25 and a value of
          // 2.5.
          float d = duration > 0 ? (float) offset / (float) duration : 1.0f;
          float dv = endValue - startValue;
          currentValue = startValue + dv * d;
          notifyUpdate();
          // Schedules the next tick about 1 ms later on the same handler.
          nowHandler.postDelayed(this, 1);
        }
      }
    });
  }

  protected void notifyStart() {
    if (listeners != null) {
      for (TweenListener listener : listeners) {
        listener.onStart(this);
      }
    }
  }

  protected void notifyUpdate() {
    if (listeners != null) {
      for (TweenListener listener : listeners) {
        listener.onUpdate(this);
      }
    }
  }

  protected void notifyEnd() {
    if (listeners != null) {
      for (TweenListener listener : listeners) {
        listener.onEnd(this);
      }
    }
  }
}
