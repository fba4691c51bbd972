// Stand-in for the ESL server's link failure, carrying the result code that says why.
package se.tortevio.basesupport.pojo.exception;

import se.tortevio.basesupport.pojo.globalenum.ResultCode;

public class LinkError extends Exception {

    private final ResultCode errorCause;

    public LinkError(ResultCode errorCause, String msg) {
        super(msg);
        this.errorCause = errorCause;
    }

    public ResultCode getErrorCause() {
        return errorCause;
    }
}
