package com.renvora.creditBorrow.AuthBean;

import java.io.Serializable;

/**
 * One loan contact of PersonAuthBean. No caller reads a field of it; it is Serializable because
 * PersonAuthBean is passed in an Intent.
 */
public class ContactsBean implements Serializable {
}
