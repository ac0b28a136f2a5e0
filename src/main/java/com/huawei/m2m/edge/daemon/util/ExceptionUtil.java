/*
 * Turns a throwable into text: either the full trace written by printStackTrace, causes included,
 * or a short form.
 */
package com.huawei.m2m.edge.daemon.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack traces as strings, for the logs.
 */
public class ExceptionUtil {
    /**
     * Frames kept by getBriefExceptionStackTrace.
     */
    private static final int BRIEF_FRAMES = 5;

    private ExceptionUtil() {
    }

    public static String getExceptionStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The exception and its first frames only.
     */
    public static String getBriefExceptionStackTrace(Throwable e) {
        StringBuilder builder = new StringBuilder(e.toString());
        StackTraceElement[] frames = e.getStackTrace();
        // Keeps at most five frames, so a trace of 12 frames yields 5 lines and a trace of 3
        // yields 3. Causes are left out.
        for (int i = 0; i < Math.min(BRIEF_FRAMES, frames.length); i++) {
            builder.append("\n\tat ").append(frames[i]);
        }
        return builder.toString();
    }
}
