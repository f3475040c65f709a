/*
 * Declares an empty class with no fields or methods.
 */
package com.renvora.FaceDetect;

public class FaceUtils {
}
