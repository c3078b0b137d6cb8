/*
 * Empty class with a type parameter T but no fields or methods.
 */
package model;

public class GenericHolder <T>{
}
