/*
 * Mutable holder for an integer x and y position; both fields are public and start at 0.
 */
package com.tencent.belnonor.apps.dataprotectionguide;

public class PointPair {
    public int positionX;
    public int positionY;
}
