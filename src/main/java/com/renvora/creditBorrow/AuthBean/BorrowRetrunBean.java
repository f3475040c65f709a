package com.renvora.creditBorrow.AuthBean;

/**
 * Reply of a saved borrow order. BorrowActivity only checks that it parses and reads no field.
 */
public class BorrowRetrunBean {
}
