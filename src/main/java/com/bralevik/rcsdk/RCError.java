package com.bralevik.rcsdk;

/**
 * Extends Error, so catch (Exception) does not catch it. code defaults to 0.
 */
public class RCError extends Error {
    public int code = 0;
    public RCError(int code, String message) {
        super(message);
        this.code = code;
    }
}
