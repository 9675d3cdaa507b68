/*
 * Checked exception; code 3 with msg "bad" gives the message "code 3: bad".
 */
package com.taobao.sophix.exception;

public class SophixException extends Exception {

    public SophixException(int code, String msg) {
        super("code " + code + ": " + msg);
    }
}
