/*
 * Checked exception carrying a WereWasError that names the failed init step; WorldbankApplication
 * maps COPY_BINARY_FILE to ERROR_COPY_DB and every other value to WAS_ERROR.
 */
package com.almeza.common;

public class WBInitException extends Exception {
    private static final long serialVersionUID = 1L;
    private WereWasError wereWasError;

    public WBInitException(WereWasError wereWasError) {
        super();
        this.wereWasError = wereWasError;
    }

    public WereWasError getWereWasError() {
        return wereWasError;
    }

    public static enum WereWasError {
        COPY_BINARY_FILE,
        BINARY_IO,
        BINARY_CACHE_CHECK,
        EMPTY_PATH_ON_OPEN_DB,
        BINARY_CACHE_HASH_CHECK,

    }


}
