/*
 * Declares no methods, so implementing it adds a type but no behavior.
 */
package com.tencent.belnonor.ui.controller;

public interface EmptyCallback {
}
