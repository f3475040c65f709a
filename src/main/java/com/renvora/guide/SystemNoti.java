package com.renvora.guide;

/**
 * Reply of the system notice check. SplashActivity only checks that it parses and reads no
 * field.
 */
public class SystemNoti {
}
