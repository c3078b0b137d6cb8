/*
 * Plays a SharpP file on the handler's background thread. A start message parses the header once
 * per distinct path and sizes one reusable ARGB_8888 bitmap. It then either decodes a still
 * picture at once or starts a chain of frame messages. Each frame message decodes the next frame
 * into that bitmap, posts it to the main-thread display handler, and reschedules itself after the
 * frame's delay. Pause and resume messages change state and pauseFrame, which the frame step reads
 * to decide whether to continue.
 */
package com.tencent.sharpP;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

public class SharpPFileHandler extends SharpPBaseHandler {
    String currentPath;

    public SharpPFileHandler(Context context, HandlerThread handlerThread, ImageView imageView) {
        super(context, handlerThread, imageView, SourceType.FILE);
    }

    @Override
    public Handler createHandler() {
        // Runs on the main looper, so the view is only touched there. A null or recycled bitmap is
        // ignored, so a frame that arrives after the worker recycled the bitmap is dropped.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 8195: animation finished
                if (msg.what == 8195) {
                    if (animationListener != null) {
                        animationListener.onAnimationEnd();
                    }
                    return;
                }
                Bitmap temp = (Bitmap) msg.obj;
                if (imageView == null || temp == null || temp.isRecycled()) {
                    return;
                }

                switch (msg.what) {
                    case 8193:
                        imageView.setImageBitmap(temp);
                        break;
                    case 8194:
                        imageView.setBackgroundDrawable(new BitmapDrawable(
                                imageView.getResources(), temp));
                        break;
                }
            }
        };
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4105:
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
                break;
            case 4101: {
                Log.d("SharpPBaseHandler", "MSG_DEC_FILE_ANIM_START");
                String path = (String) msg.obj;
                frameIndex = 0;
                displayWhat = msg.arg1;

                // Drops any pending frame step from a previous animation so two chains do not run
                // at once.
                removeMessages(4102);

                // The comparison ignores case, and an equal path keeps the previous decoder and
                // header, so a changed scale only takes effect for a new path.
                if (!path.equalsIgnoreCase(currentPath)) {
                    decoder = new SharpPDecoder();
                    int ret = decoder.parseHeader(path, scale);
                    if (ret != 0) {
                        currentPath = null;
                        decoder.closeDecode();
                        return;
                    }
                    currentPath = path;
                }

                // The bitmap is reused across starts and only reallocated when the output size
                // changes.
                if (bitmap == null
                        || bitmap.getWidth() != decoder.getWidth()
                        || bitmap.getHeight() != decoder.getHeight()) {
                    bitmap = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Log.e("SharpPBaseHandler", "Create new Bitmap " + decoder.getWidth()
                            + "*" + decoder.getHeight());
                }

                // image modes 3 and 4 are animated, anything else is a single picture
                int sharpPType = decoder.getSharpPType();
                if (4 == sharpPType
                        || 3 == sharpPType) {
                    int ret = decoder.startDecode(path);
                    if (ret != 0) {
                        decoder.closeDecode2();
                        return;
                    }
                    frameIndex = 0;
                    state = PlayState.RUN;
                    this.sendEmptyMessage(4102);
                } else {
                    int ret = decoder.decode2Pic(path, bitmap);
                    if ( ret == 0 ) {
                        displayHandler.sendMessage(displayHandler.obtainMessage(
                                displayWhat, bitmap));
                    }
                }
                break;
            }
            case 4102: {
                // Ends the chain when playback is stopped or a finite loop count has run out. Only
                // the loop case notifies the listener, through 8195 on the main thread.
                if (state == PlayState.STOP || loopCount == 0) {
                    decoder.closeDecode2();
                    if (loopCount == 0)
                        displayHandler.sendEmptyMessage(8195);
                    return;
                }
                int sframeCount = decoder.getFrameCount();
                if (frameIndex >= sframeCount) {
                    decoder.closeDecode2();
                    return;
                }

                long startTime = System.currentTimeMillis();

                int decRes = decoder.decodeOneFrame2(frameIndex, bitmap, frameDelay);

                // state is checked again because stopAnimation can change it from the UI thread
                // while the frame decodes.
                if (decRes != 0 || null == bitmap || state == PlayState.STOP) {
                    decoder.closeDecode2();
                    return;
                }

                long decodeTime = System.currentTimeMillis() - startTime;
                Log.d("SharpPBaseHandler", "decode index: " + frameIndex + ", decodeTime:"
                        + decodeTime + "ms, frameTime: " + frameDelay[0] * 10 + "ms");

                Message showMsg = displayHandler.obtainMessage(displayWhat, bitmap);

                displayHandler.sendMessage(showMsg);

                boolean isPauseMsg = false;
                // Pausing lets frames play up to pauseFrame, clamped to the last frame. In a
                // 10-frame file with pauseFrame 3 and frameIndex 1, frames 1 and 2 reschedule,
                // frame 3 is shown, and the chain stops with frameIndex 4.
                if (state == PlayState.PAUSE) {
                    if (pauseFrame >= sframeCount) {
                        pauseFrame = sframeCount - 1;
                    }
                    if (frameIndex < pauseFrame) {
                        isPauseMsg = true;
                    } else {
                        isPauseMsg = false;
                    }
                }

                frameIndex = frameIndex + 1;
                if (frameIndex >= sframeCount) {
                    frameIndex = 0;

                    // One loop is used up each time the index wraps; with loopCount 2, the second
                    // wrap reaches 0 and the next step ends playback.
                    if (loopCount > 0) {
                        loopCount--;
                    }
                }

                if (state != PlayState.RUN && !isPauseMsg) {
                    return;
                }

                // frame delay is given in units of 10 ms
                long delayTime = frameDelay[0] * 10 - decodeTime;
                if (delayTime > 0) {
                    sendEmptyMessageDelayed(4102,
                            delayTime);
                } else {
                    sendEmptyMessage(4102);
                }
                break;
            }
            case 4112: {
                int frame = msg.arg1;

                if (state == PlayState.RUN) {
                    state = PlayState.PAUSE;
                }

                pauseFrame = frame;

                // A negative frame cancels the pending step, halting on the frame already shown.
                if (pauseFrame < 0) {
                    removeMessages(4102);
                }
                break;
            }
            case 4113: {
                // Resumes from the current frameIndex; a resume while stopped or running does
                // nothing.
                if (state == PlayState.PAUSE) {
                    state = PlayState.RUN;
                    this.sendEmptyMessage(4102);
                }
                break;
            }
        }
    }
}
