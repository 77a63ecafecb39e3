/*
 * Exception for calls made before SDK init has succeeded; it pairs a caller-chosen code with the
 * fixed not-initialised message and logs itself to CLS when constructed.
 */
package com.valrovan.official.exception;

import com.valrovan.official.common.Constant;
import com.valrovan.official.logic.ClsEventManager;

public class NotInitException extends ValroVanException {
    private static final long serialVersionUID = 3034036616392827190L;

    public NotInitException(int error_code) {
        super(error_code, Constant.Message.INIT_NOT_INIT);
        ClsEventManager.catchException(this, true);
    }

}
