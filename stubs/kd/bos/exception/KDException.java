/*
 * Stand-in for the host platform's unchecked exception that carries an ErrorCode.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
