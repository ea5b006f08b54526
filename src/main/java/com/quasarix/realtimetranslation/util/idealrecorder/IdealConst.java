/*
 * Groups the integer codes for recorder failures: 0, 1 and 3, with no code 2 defined.
 */
package com.quasarix.realtimetranslation.util.idealrecorder;

public class IdealConst {

    public static final class RecorderErrorCode {
        public static final int RECORDER_EXCEPTION_OCCUR = 0;
        public static final int RECORDER_READ_ERROR = 1;
        public static final int RECORDER_PERMISSION_ERROR = 3;
    }
}
