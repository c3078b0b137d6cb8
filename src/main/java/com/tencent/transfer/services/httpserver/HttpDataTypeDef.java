/*
 * Kinds of response payload; the provider writes a body only for DATA.
 */
package com.tencent.transfer.services.httpserver;

public enum HttpDataTypeDef {
    DATA, FILE,XML
}
