/*
 * Declares an empty public class with no members in this package.
 */
package com.tencent.belnonor.jumpcontroller;

public class JumpPlaceholder {
}
