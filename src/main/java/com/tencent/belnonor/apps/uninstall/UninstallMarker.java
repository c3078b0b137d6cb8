package com.tencent.belnonor.apps.uninstall;

/**
 * Empty type with no fields or methods.
 */
public class UninstallMarker {
}
