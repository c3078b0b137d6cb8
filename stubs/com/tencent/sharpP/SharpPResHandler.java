// Stands in for com.tencent.sharpP.SharpPResHandler of the SharpP image codec (missing from the
// tree; no registry serves the codec): plays an image given as a raw resource (arg2 = id, obj =
// Resources) or a Uri (obj) into the view, as SharpPFileHandler does for files. Data that
// android.graphics can decode (PNG, JPEG, WebP, GIF's first frame) is shown through BitmapFactory,
// scaled by the handler's scale. SharpP data goes to SharpPDecoder when its native library is
// there; without it the image is not supported and nothing is shown.
package com.tencent.sharpP;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

public class SharpPResHandler extends SharpPBaseHandler {

    private static final String TAG = "SharpPResHandler";

    /** The SharpP data of the animation being played. */
    private byte[] currentData;

    public SharpPResHandler(Context context, HandlerThread handlerThread, ImageView imageView) {
        super(context, handlerThread, imageView, SourceType.RES);
    }

    @Override
    public Handler createHandler() {
        // Frames are shown on the main thread; 8195 tells the listener the animation has ended.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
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
                        imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), temp));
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
                displayWhat = msg.arg1;
                frameIndex = 0;
                removeMessages(4102);
                byte[] data = load(msg);
                if (data == null || data.length == 0) {
                    return;
                }
                if (showPlatformImage(data)) {
                    return;
                }
                startSharpP(data);
                break;
            }
            case 4102:
                nextFrame();
                break;
            case 4112: {
                // arg1 is the frame to stop on; a negative one stops at once.
                if (state == PlayState.RUN) {
                    state = PlayState.PAUSE;
                }
                pauseFrame = msg.arg1;
                if (pauseFrame < 0) {
                    removeMessages(4102);
                }
                break;
            }
            case 4113:
                if (state == PlayState.PAUSE) {
                    state = PlayState.RUN;
                    sendEmptyMessage(4102);
                }
                break;
        }
    }

    private byte[] load(Message msg) {
        if (msg.obj instanceof Resources) {
            return SharpPDataLoader.loadFromResource((Resources) msg.obj, msg.arg2);
        }
        if (msg.obj instanceof Uri) {
            return SharpPDataLoader.loadFromUri(context, (Uri) msg.obj);
        }
        return null;
    }

    /** Shows data that android.graphics can decode; false when it cannot. */
    private boolean showPlatformImage(byte[] data) {
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (decoded == null) {
            return false;
        }
        if (scale > 0 && scale != 1.0f) {
            int width = Math.max(1, Math.round(decoded.getWidth() * scale));
            int height = Math.max(1, Math.round(decoded.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
            if (scaled != decoded) {
                decoded.recycle();
            }
            decoded = scaled;
        }
        // The previous bitmap may still be on screen, so it is left to the garbage collector.
        bitmap = decoded;
        currentData = null;
        state = PlayState.STOP;
        displayHandler.sendMessage(displayHandler.obtainMessage(displayWhat, bitmap));
        return true;
    }

    private void startSharpP(byte[] data) {
        try {
            decoder = new SharpPDecoder();
            if (decoder.parseHeader(data, scale) != 0) {
                Log.e(TAG, "image data not supported");
                return;
            }
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != decoder.getWidth()
                    || bitmap.getHeight() != decoder.getHeight()) {
                bitmap = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
            }
            int sharpPType = decoder.getSharpPType();
            if (4 == sharpPType || 3 == sharpPType) {
                // Animated: frames follow through 4102.
                if (decoder.startDecode(data) != 0) {
                    decoder.closeDecode();
                    return;
                }
                currentData = data;
                frameIndex = 0;
                state = PlayState.RUN;
                sendEmptyMessage(4102);
            } else if (decoder.decode2Pic(data, bitmap) == 0) {
                displayHandler.sendMessage(displayHandler.obtainMessage(displayWhat, bitmap));
            }
        } catch (UnsatisfiedLinkError e) {
            // The SharpP codec library is not part of this build.
            Log.e(TAG, "SharpP image not supported: " + e.getMessage());
            decoder = null;
            currentData = null;
        }
    }

    private void nextFrame() {
        if (decoder == null || currentData == null) {
            return;
        }
        if (state == PlayState.STOP || loopCount == 0) {
            decoder.closeDecode();
            if (loopCount == 0) {
                displayHandler.sendEmptyMessage(8195);
            }
            return;
        }
        int frameCount = decoder.getFrameCount();
        if (frameIndex >= frameCount) {
            decoder.closeDecode();
            return;
        }
        long startTime = System.currentTimeMillis();
        int decRes = decoder.decodeOneFrame(currentData, frameIndex, bitmap, frameDelay);
        if (decRes != 0 || null == bitmap || state == PlayState.STOP) {
            decoder.closeDecode();
            return;
        }
        long decodeTime = System.currentTimeMillis() - startTime;
        displayHandler.sendMessage(displayHandler.obtainMessage(displayWhat, bitmap));

        boolean keepGoingWhilePaused = false;
        if (state == PlayState.PAUSE) {
            if (pauseFrame >= frameCount) {
                pauseFrame = frameCount - 1;
            }
            keepGoingWhilePaused = frameIndex < pauseFrame;
        }
        frameIndex++;
        if (frameIndex >= frameCount) {
            frameIndex = 0;
            if (loopCount > 0) {
                loopCount--;
            }
        }
        if (state != PlayState.RUN && !keepGoingWhilePaused) {
            return;
        }
        // The frame delay is in units of 10 ms; decoding time is taken off it.
        long delay = frameDelay[0] * 10L - decodeTime;
        if (delay > 0) {
            sendEmptyMessageDelayed(4102, delay);
        } else {
            sendEmptyMessage(4102);
        }
    }
}
