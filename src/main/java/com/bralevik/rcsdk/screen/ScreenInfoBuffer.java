package com.bralevik.rcsdk.screen;

import org.webrtc.VideoFrame;

/**
 * A VideoFrame.Buffer that carries only a width and height and holds no pixel data. toI420 returns
 * null, and retain and release do nothing.
 */
public class ScreenInfoBuffer implements VideoFrame.Buffer {
    int mWidth;
    int mHeight;
    public ScreenInfoBuffer(int width,int height)
    {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        return null;
    }

    @Override
    public void retain() {

    }

    @Override
    public void release() {

    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        return new ScreenInfoBuffer(scaleWidth,scaleHeight);
    }
}
