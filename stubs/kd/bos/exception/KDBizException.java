/*
 * Stand-in for the host platform's business exception, whose message is shown to the user.
 */
package kd.bos.exception;

public class KDBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        this(new ErrorCode("", message));
    }

    public KDBizException(ErrorCode errorCode) {
        super(errorCode);
    }
}
