/*
 * Declares an empty class that holds no fields, methods or data.
 */
package com.renvora.thirdLogin;

public class LoginChoosePauseEvent {
}
