/*
 * Hosts a SurfaceTexture backed by an external OES texture on a dedicated input thread, and
 * redraws each captured frame onto a separate output Surface on a second thread, so frames can be
 * encoded without a preview. The input thread owns a pbuffer EGL context and latches a frame with
 * updateTexImage when the frame-available listener or forceFrame sets hasPendingTexture, then
 * marks the texture in use. It posts MSG_CONSUME_TEXTURE to the output thread, delayed to pace
 * draws at outputFrameRate. The output thread, whose recordable EGL context shares with the input
 * one, draws a full-screen quad from the OES texture, swaps buffers and posts back to clear
 * isTextureInUse. initOutputSurface must run before frames are delivered; oesLock keeps
 * updateTexImage and the draw from overlapping, and dispose tears down both threads once the
 * texture is free.
 */
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Callable;

// 辅助类：托管SurfaceTexture，并接收outputSurface作为输出，用于不带预览的编码H264。
public class SurfaceTextureEncodeHelper {

  private final static String TAG = "SurfaceTextureEncodeHelper";

  /**
   * Message code that makes the output thread call drawToOutputSurface; the output handler matches
   * it by its literal value 50.
   */
  static final int MSG_CONSUME_TEXTURE = 50;

  /**
   * Liveness probe code: the message stays queued on the output thread until that thread gets to
   * it, which hasOutputThreadStuck checks.
   */
  static final int MSG_CHECK_STUCK = 51;

  private final Handler handler;
  /**
   * Set by dispose on the input thread; once true, no new frame is delivered and release runs as
   * soon as the texture is returned.
   */
  private boolean isQuitting;
  /**
   * True when a frame has arrived or was forced but is not yet latched; several arrivals before
   * delivery collapse into a single latch.
   */
  private boolean hasPendingTexture;
  /**
   * True from latching a frame until returnTextureFrame runs on the input thread after the draw;
   * volatile because the public getter may be called from any thread.
   */
  private volatile boolean isTextureInUse;

  /**
   * Serialises updateTexImage on the input thread with binding and sampling the OES texture on the
   * output thread.
   */
  private final Object oesLock = new Object();

  /**
   * Viewport last applied on the output thread; compared with the texture size before each draw so
   * glViewport is redone only on a change.
   */
  int viewportWidth;
  int viewportHeight;

  /**
   * Written only on the input thread through setTextureSize; zero until then, which holds back
   * delivery.
   */
  private int textureWidth;
  private int textureHeight;
  private final SurfaceTexture surfaceTexture;
  private final int oesTextureId;

  private final TimestampAligner timestampAligner;

  private final EglBase eglBase;

  /**
   * Target draw rate in frames per second; 30 gives a minimum spacing of 1000 / 30 = 33 ms between
   * output draws.
   */
  int outputFrameRate = 30;

  /**
   * elapsedRealtime in ms at the start of the latest draw, used to compute the delay before the
   * next one.
   */
  private long lastDrawOutputSurface;

  private EglBase outputEglBase;
  private FloatBuffer mVertexBuffer;
  private int mProgram;
  private int vertexShader;
  private int fragmentShader;

  /**
   * Used only for LinkStat logging: frame arrival count, the first unlatched arrival time, that
   * time carried to the draw, and the running sum and count of arrival-to-draw latency.
   */
  private long debugImageTransferUniqueId = 0;
  private long debugLastOnImageAvail = 0;
  private long debugLastOnImageAvail2 = 0;
  private long debugLastOnImageAvailGrabSum = 0;
  private long debugLastOnImageAvailGrabCount = 0;

  /**
   * Output thread handler, created in initOutputSurface and null before that call.
   */
  private Handler outputHandler;

  /**
   * Create a new SurfaceTextureEncodeHelper.
   */
  public static SurfaceTextureEncodeHelper create(final String threadName,
                                                  final EglBase.Context sharedContext, final boolean alignTimestamps) {
    final HandlerThread thread = new HandlerThread(threadName);
    thread.start();
    final Handler handler = new Handler(thread.getLooper());

    // Construction runs on the new thread because the constructor requires it and makes its EGL
    // context current there; a RuntimeException is logged and turned into a null result.
    return ThreadUtils.invokeAtFrontUninterruptibly(handler, new Callable<SurfaceTextureEncodeHelper>() {
      @Override
      public SurfaceTextureEncodeHelper call() {
        try {
          return new SurfaceTextureEncodeHelper(sharedContext, handler, alignTimestamps);
        } catch (RuntimeException e) {
          Logging.e(TAG, threadName + " create failure", e);
          return null;
        }
      }
    });
  }

  /**
   * Create a new SurfaceTextureEncodeHelper.
   * <p/>
   * Same as above with alignTimestamps set to false.
   *
   * @see #create(String, EglBase.Context, boolean)
   */
  public static SurfaceTextureEncodeHelper create(
          final String threadName, final EglBase.Context sharedContext) {
    return create(threadName, sharedContext, /* alignTimestamps= */ false);
  }

  private SurfaceTextureEncodeHelper(
          EglBase.Context sharedContext, Handler handlerForThread, boolean alignTimestamps) {
    // The EGL context made current below binds to the calling thread, so building it anywhere else
    // would leave the input thread with no current context.
    if (handlerForThread.getLooper().getThread() != Thread.currentThread()) {
      throw new IllegalStateException(
              "SurfaceTextureEncodeHelper must be created on the handler thread");
    }
    this.handler = handlerForThread;
    timestampAligner = alignTimestamps ? new TimestampAligner() : null;

    try {
      eglBase = createEglAndMakeCurrent(sharedContext);
    } catch (RuntimeException e) {
      // Clean up before rethrowing the exception.
      handlerForThread.getLooper().quit();
      throw e;
    }

    // 创建外部纹理
    oesTextureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    surfaceTexture = new SurfaceTexture(oesTextureId);
    // The callback shares state with tryDeliverTextureFrame without locks because it runs on the
    // input thread; a frame arriving while one is pending only logs and then sets the same flag.
    setOnFrameAvailableListener(surfaceTexture,
            (SurfaceTexture st) -> {
              if (hasPendingTexture) {
                Logging.d(TAG, "A frame is already pending, dropping frame.");
              }

              debugImageTransferUniqueId++;
              Logging.d(TAG, (new StringBuilder("[LinkStat] OnFrameAvailable:")).append(this.debugImageTransferUniqueId).toString());
              // Records an arrival time only when none is waiting to be measured;
              // tryDeliverTextureFrame moves it on and resets it to zero.
              if (this.debugLastOnImageAvail == 0L) {
                this.debugLastOnImageAvail = SystemClock.elapsedRealtime();
              }

              hasPendingTexture = true;
              tryDeliverTextureFrame();
            },
            handlerForThread);

  }

  // 给予OES外部纹理采集到的帧与输出到EGL预览窗口的surface进行wrap
  public  void initOutputSurface(Surface outputSurface) {
    // A second thread whose looper owns outputEglBase; all GL drawing to the output Surface
    // happens on it.
    HandlerThread thread = new HandlerThread("output-surface");
    thread.start();
    outputHandler = new Handler(thread.getLooper()) {
      public void handleMessage(Message msg) {
        // 50 and 51 are the values of MSG_CONSUME_TEXTURE and MSG_CHECK_STUCK.
        if (msg.what == 50) {
          // Stored before drawing, so the pacing delay is measured from the start of each draw.
          SurfaceTextureEncodeHelper.this.lastDrawOutputSurface = SystemClock.elapsedRealtime();
          SurfaceTextureEncodeHelper.this.drawToOutputSurface();
        } else if (msg.what == 51) {
          Logging.d(TAG, "msg check stuck");
        }

      }
    };
    // Runs synchronously on the output thread so the context becomes current there and the method
    // returns only once the program and viewport exist.
    ThreadUtils.invokeAtFrontUninterruptibly(outputHandler,
            new Callable<Void>() {
              @Override
              public Void call() {
                try {
                  // 使用与输入相同的共享上下文创建可录制的EGL
                  outputEglBase = EglBase.create(eglBase.getEglBaseContext(), EglBase.CONFIG_RECORDABLE);
                  // 使用输出surface创建EGL surface
                  outputEglBase.createSurface(outputSurface);
                  outputEglBase.makeCurrent();
                } catch (RuntimeException e) {
                  // Clean up before rethrowing the exception.
                  if (outputEglBase != null) {
                    outputEglBase.release();
                  }
                  // Stops the output looper so the thread does not outlive the failed setup before
                  // the exception propagates.
                  outputHandler.getLooper().quit();
                  throw e;
                }

                //初始化顶点缓冲
                float[] vertices = new float[]{
                        -1f, -1f, // 左下角
                        1f, -1f, // 右下角
                        -1f, 1f, // 左上角
                        1f, 1f  // 右上角
                };
                // Four vertices of two floats each give 8 floats or 32 bytes, ordered as a
                // triangle strip covering all of clip space; glVertexAttribPointer reads from a
                // direct, native-order buffer.
                mVertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer()
                        .put(vertices);
                ((Buffer) mVertexBuffer).position(0);

                mProgram = createProgram(); // 创建着色器程序
                // Uses whatever texture size is known now, possibly 0 by 0 before setTextureSize
                // applies; drawToOutputSurface resets the viewport once the size differs.
                GLES20.glViewport(0, 0, textureWidth, textureHeight); // 设置Viewport
                viewportWidth = textureWidth;
                viewportHeight = textureHeight;
                return null;
              }
            });
  }

  /**
   * 创建着色器程序。
   */
  private int createProgram() {

    // Texture coordinates come from position with y flipped: (-1,-1) samples (0,1) and (1,1)
    // samples (0,0).
    vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, "attribute vec4 aPosition; \n"
            + "varying vec2 vTexCoord; \n"
            + "void main() { \n"
            + " gl_Position = aPosition; \n"
            + " vTexCoord = vec2((aPosition.x + 1.0) / 2.0, (1.0 - aPosition.y) / 2.0); \n"
            + "} ");
    // The external-image extension is required because the OES texture can be sampled only through
    // samplerExternalOES.
    fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, "#extension GL_OES_EGL_image_external : require \n"
            + "precision mediump float; \n"
            // sTexture代表一张纹理
            + "uniform samplerExternalOES sTexture; \n"
            + "varying vec2 vTexCoord; \n"
            + "void main() { \n"
            + "    gl_FragColor = texture2D(sTexture, vTexCoord); \n"
            + "} ");

    // The shaders stay in fields so release can delete them on the output thread.
    int program = GLES20.glCreateProgram();
    GLES20.glAttachShader(program, vertexShader);
    GLES20.glAttachShader(program, fragmentShader);
    GLES20.glLinkProgram(program);

    return program;
  }

  /**
   * Creates and compiles in the context current on the calling thread, which is the output thread
   * when reached from initOutputSurface.
   */
  private int loadShader(int shaderType, String source) {
    int shader = GLES20.glCreateShader(shaderType); //创建着色器
    GLES20.glShaderSource(shader, source);// 把glsl的代码传入
    GLES20.glCompileShader(shader); // 编译glsl的代码

    return shader;
  }

  /**
   * Registers a callback to be invoked when a new frame is available from the SurfaceTexture,
   * on the given Handler thread where supported.
   */
  private static void setOnFrameAvailableListener(SurfaceTexture surfaceTexture,
                                                  SurfaceTexture.OnFrameAvailableListener listener, Handler handler) {
    // API 21 added the Handler overload; below it the callback goes to the Looper of the
    // constructing thread, here the input thread.
    if (Build.VERSION.SDK_INT >= 21) {
      surfaceTexture.setOnFrameAvailableListener(listener, handler);
    } else {
      surfaceTexture.setOnFrameAvailableListener(listener);
    }
  }

  /**
   * Validates on the caller's thread and resizes producer buffers immediately, but applies the
   * size on the input thread, where delivery reads it, and retries a frame that was waiting for a
   * size.
   */
  public void setTextureSize(final int textureWidth, final int textureHeight) {
    if (textureWidth <= 0) {
      throw new IllegalArgumentException("Texture width must be positive, but was " + textureWidth);
    }
    if (textureHeight <= 0) {
      throw new IllegalArgumentException("Texture height must be positive, but was " + textureHeight);
    }
    surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
    handler.post(() -> {
      this.textureWidth = textureWidth;
      this.textureHeight = textureHeight;
      tryDeliverTextureFrame();
    });
  }

  /**
   * Forces a frame to be produced. If no new frame is available, the last frame is drawn again.
   */
  public void forceFrame() {
    // Sets the flag even when nothing new arrived; updateTexImage then keeps the current image and
    // the same picture is drawn again.
    handler.post(() -> {
      hasPendingTexture = true;
      tryDeliverTextureFrame();
    });
  }

  /**
   * Gets the Surface Texture to capture frames.
   */
  public SurfaceTexture getInputSurfaceTexture() {
    return surfaceTexture;
  }

  public Handler getHandler() {
    return handler;
  }

  private void returnTextureFrame() {
    // Posted to the input thread so the flag changes alongside the other delivery state; it either
    // finishes a deferred dispose or delivers a frame that arrived during the draw.
    handler.post(() -> {
      isTextureInUse = false;
      if (isQuitting) {
        release();
      } else {
        tryDeliverTextureFrame();
      }
    });
  }

  public boolean isTextureInUse() {
    return isTextureInUse;
  }

  public int getOesTextureId() {
    return oesTextureId;
  }

  public EglBase getEglBase() {
    return this.eglBase;
  }

  public void dispose() {
    Logging.d(TAG, "dispose()");
    // Runs synchronously on the input thread; if the texture is still being drawn, release waits
    // for returnTextureFrame.
    ThreadUtils.invokeAtFrontUninterruptibly(handler, () -> {
      isQuitting = true;
      if (!isTextureInUse) {
        release();
      }
    });
  }

  public static EglBase createEglAndMakeCurrent(EglBase.Context sharedContext) {
    EglBase eglBase = EglBase.create(sharedContext, EglBase.CONFIG_PIXEL_BUFFER);

    try {
      // A dummy pbuffer gives the context a surface to be current on, since this thread never
      // draws to a window.
      eglBase.createDummyPbufferSurface();
      eglBase.makeCurrent();
      Logging.d(TAG, "makeCurrent");
      return eglBase;
    } catch (RuntimeException e) {
      // Clean up before rethrowing the exception.
      eglBase.release();
      throw e;
    }
  }

  private void updateTexImage() {
    Logging.d(TAG, "updateTexImage");
    // Held so the output thread is not sampling the texture while its image is replaced.
    synchronized (oesLock) {
      surfaceTexture.updateTexImage();
    }
  }

  /**
   * Width implied by scale sx and offset tx: a negative sx is mirrored, a tx above 0.5 is folded
   * to the other edge, and an sx of 1 is accepted only with a tx of 0. For sx=0.8, tx=0.1, width
   * 1000: 800 + 2 * 100 = 1000.
   */
  private int getRealContentFillBufferWidth(float sx, float tx, int bufferWidth) {
    if (sx < 0) {
      sx = -sx;
    }

    if (tx < 0) {
      throw new IllegalStateException("sx=" + sx + ", tx=" + tx + ", bufferWidth=" + bufferWidth);
    } else if (tx > 0.5f) {
      tx = 1.0f - tx;
    }

    if (Math.abs(1f - sx) < 0.000001f) {
      if (Math.abs(tx - 0f) < 0.000001f) {
        return bufferWidth;
      }

      throw new IllegalArgumentException("sx=" + sx + ", tx=" + tx + ", bufferWidth=" + bufferWidth);
    }

    float cx = tx * bufferWidth;

    return (int) (sx * bufferWidth + cx * 2);
  }

  private int getRealContentFillBufferHeight(float sy, float ty, int bufferHeight) {
    if (sy < 0) {
      sy = -sy;
    }

    if (ty < 0) {
      throw new IllegalStateException("sy=" + sy + ", ty=" + ty + ", bufferHeight=" + bufferHeight);
    } else if (ty > 0.5f) {
      ty = 1.0f - ty;
    }

    if (Math.abs(1f - sy) < 0.000001f) {
      if (Math.abs(ty - 0f) < 0.000001f) {
        return bufferHeight;
      }
      throw new IllegalArgumentException("sy=" + sy + ", ty=" + ty + ", bufferHeight=" + bufferHeight);
    }

    float shrinkAmount;

    // cy = h * (1 - (sy + ty))
    shrinkAmount = (sy + ty - 1f) * bufferHeight / -1f;

    // A negative margin means scale and offset overrun the buffer: sy=0.8, ty=0.3 gives -100 for
    // height 1000 and throws, while ty=0.1 gives 100 and returns 1000.
    if (shrinkAmount < 0) {
      throw new IllegalStateException("sy=" + sy + ", ty=" + ty + ", bufferHeight=" + bufferHeight + ", shrinkAmount=" + shrinkAmount);
    }

    return (int) (sy * bufferHeight + shrinkAmount * 2);
  }

  /**
   * Delivers at most one frame at a time, only on the input thread, after a size is set and never
   * while quitting.
   */
  private void tryDeliverTextureFrame() {
    if (handler.getLooper().getThread() != Thread.currentThread()) {
      throw new IllegalStateException("Wrong thread.");
    }
    if (isQuitting || !hasPendingTexture || isTextureInUse) {
      return;
    }
    if (textureWidth == 0 || textureHeight == 0) {
      Logging.w(TAG, "Texture size has not been set.");
      return;
    }
    // Flags change before latching, so a frame arriving during the draw sets hasPendingTexture
    // again and returnTextureFrame delivers it.
    isTextureInUse = true;
    hasPendingTexture = false;

    //刷新OES纹理
    updateTexImage();

    // Moves the arrival time to the slot drawToOutputSurface reads, unless a value there is still
    // unconsumed.
    if (debugLastOnImageAvail2 == 0) {
      debugLastOnImageAvail2 = debugLastOnImageAvail;
      debugLastOnImageAvail = 0;
    }
    // One draw message is queued at a time, and a waiting one draws the newly latched image. The
    // delay fills the rest of the interval: at 30 fps, 10 ms after the last draw it waits 23 ms,
    // and after 40 ms it sends at once.
    if (!outputHandler.hasMessages(MSG_CONSUME_TEXTURE)) {
      long delay = 1000 / this.outputFrameRate;
      long pastTime = SystemClock.elapsedRealtime() - this.lastDrawOutputSurface;
      delay = delay - pastTime;
      if (delay < 0L) {
        delay = 0L;
      }
      outputHandler.sendEmptyMessageDelayed(MSG_CONSUME_TEXTURE, delay);
      Logging.d(TAG, (new StringBuilder("[LinkStat] updateTexImage:")).append(this.debugImageTransferUniqueId).append(", sendmsg").toString());
    } else {
      Logging.d(TAG, (new StringBuilder("[LinkStat] updateTexImage:")).append(this.debugImageTransferUniqueId).append(", hasmsg").toString());

    }
    // Blocks the input thread until the output thread finishes the message it is handling, since
    // the empty task goes to the front of its queue.
    ThreadUtils.invokeAtFrontUninterruptibly(outputHandler,
            new Callable<Void>() {
              @Override
              public Void call() throws Exception {
                Logging.d(TAG, "just sync with output thread, do nothing");
                return null;
              }
            });
  }

  /**
   * Queues an immediate draw, bypassing the pacing in tryDeliverTextureFrame.
   */
  public void debugTriggerOutputDraw() {
    this.outputHandler.sendEmptyMessage(50);
  }

  /**
   * Sends a probe only if none is pending; while the output thread is busy or blocked it stays
   * queued.
   */
  public void preCheckOutputThreadStuck() {
    if (!this.outputHandler.hasMessages(51)) {
      this.outputHandler.sendEmptyMessage(51);
    }

  }

  /**
   * True while the last probe is still waiting to be handled by the output thread.
   */
  public boolean hasOutputThreadStuck() {
    return this.outputHandler.hasMessages(51);
  }

  /**
   * Runs on the output thread with outputEglBase current, reading the texture size set on the
   * input thread.
   */
  private void drawToOutputSurface() {
    if (viewportWidth != textureWidth || viewportHeight != textureHeight) {
      viewportWidth = textureWidth;
      viewportHeight = textureHeight;
      GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
    }
    // 清除屏幕
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

    GLES20.glUseProgram(mProgram); // 使用着色器程序
    int positionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
    GLES20.glEnableVertexAttribArray(positionHandle);
    GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);

    int textureHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    // Bind, draw and unbind stay under oesLock so updateTexImage cannot replace the image
    // mid-draw.
    synchronized (oesLock) {
      GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId); // 使用纹理
      int err = GLES20.glGetError();
      if (err != GLES20.GL_NO_ERROR) {
        Log.e(TAG, "glBindTexture err=" + err);
      }
      GLES20.glUniform1i(textureHandle, 0); // 将纹理单元0绑定到 textureHandle

      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4); // 开始绘制
      // 解绑 GLES11Ext.GL_TEXTURE_EXTERNAL_OES (外部TEXTURE一般会配合SurfaceTexture使用)
      GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
    outputEglBase.swapBuffers();
    // Logs latency from arrival to this draw plus a running average; zero means no arrival time
    // was carried to this draw.
    if (debugLastOnImageAvail2 != 0) {
      long grabDiff = SystemClock.elapsedRealtime() - debugLastOnImageAvail2;
      debugLastOnImageAvailGrabSum += grabDiff;
      debugLastOnImageAvailGrabCount++;
      Logging.d(TAG, "[LinkStat] refresh grabDiff:" + grabDiff + ", avg:"
              + debugLastOnImageAvailGrabSum * 1.0f / debugLastOnImageAvailGrabCount
              + ", drawToOutputSurface Idx:" + debugImageTransferUniqueId);
      debugLastOnImageAvail2 = 0;
    } else {
      Logging.e(TAG, "[LinkStat] drawToOutputSurface avail=0");
    }
    // Hands the texture back after every draw, forced or repeated ones included, so the input
    // thread can deliver the next frame.
    returnTextureFrame();
  }

  // 释放纹理、EGL及输出线程资源
  private void release() {
    // Must run on the input thread, where the texture and pbuffer context are current.
    if (handler.getLooper().getThread() != Thread.currentThread()) {
      throw new IllegalStateException("Wrong thread.");
    }
    if (isTextureInUse || !isQuitting) {
      throw new IllegalStateException("Unexpected release.");
    }
    GLES20.glDeleteTextures(1, new int[]{oesTextureId}, 0);
    surfaceTexture.release();
    eglBase.release();
    handler.getLooper().quit();
    if (timestampAligner != null) {
      timestampAligner.dispose();
    }
    //删除opengl资源
    ThreadUtils.invokeAtFrontUninterruptibly(outputHandler,
            () -> {
              GLES20.glDeleteProgram(mProgram); // 删除着色器程序
              GLES20.glDeleteShader(vertexShader); // 删除顶点着色器
              GLES20.glDeleteShader(fragmentShader); // 删除片段着色器
              outputEglBase.release();
              outputHandler.getLooper().quit();
            });
  }
}
