/*
 * An empty interface: it declares no methods, so implementing it adds no obligations.
 */
package com.tencent.belnonor.apps.gamereservate.ui;

public interface GameReservateMarker {
}
