/*
 * Declares DoubleClickEvent, a public class with no fields or methods.
 */
package com.renvora.main;

public class DoubleClickEvent{
}
