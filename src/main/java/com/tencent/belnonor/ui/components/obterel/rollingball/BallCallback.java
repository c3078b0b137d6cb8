package com.tencent.belnonor.ui.components.obterel.rollingball;

/**
 * Callback a RollingBall keeps for its owner. RollingBall calls no method of it yet, so it
 * declares none.
 */
public interface BallCallback {
}
