/*
 * Declares an empty public class that has no fields or methods.
 */
package com.tencent.belnonor;

public class Caller
{}
