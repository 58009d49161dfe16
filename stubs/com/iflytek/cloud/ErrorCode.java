// Stand-in for iFlytek's speech SDK (a cloud service, not served by any registry here): the
// error codes the stand-in reports.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was heard while listening. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** Speaking was stopped before it ended. */
    public static final int ERROR_INTERRUPT = 20017;
}
