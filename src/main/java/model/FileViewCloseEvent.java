/*
 * Empty class with no state, so instances differ only by their type.
 */
package model;

public class FileViewCloseEvent {
}
