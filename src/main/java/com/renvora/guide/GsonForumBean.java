package com.renvora.guide;

/**
 * The "forum" section of the server config. No caller reads a field of it.
 */
public class GsonForumBean {
}
