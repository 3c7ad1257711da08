/*
 * Turns a Throwable into three strings at construction time: the message, a formatted trace of the
 * whole cause chain and a short summary of the cause. buildJSONObject emits them with a timestamp
 * as one JSON object.
 */
package io.dorvenor.core.Reporting;

import io.dorvenor.core.Util.DateTimeUtils;
import io.dorvenor.core.Util.JSONUtils;
import io.dorvenor.core.Util.StringOutputStream;

import java.io.PrintStream;

import org.json.JSONObject;

public class ExceptionSerializer extends JSONSerializer
{

    private String message;
    private String stackTrace;
    private String cause;

    /**
     * Only the cause's message and its top frame, if it has one, go into cause. The full chain is
     * written into stackTrace.
     */
    public ExceptionSerializer(Throwable exception)
    {
        this.message = exception.getMessage();

        StringOutputStream string_output_stream = new StringOutputStream();

        if (exception.getCause() != null)
        {
            StackTraceElement[] causeTrace = exception.getCause().getStackTrace();
            // For example, a cause with the message boom whose top frame is a.B.c(B.java:10) gives
            // boom\tat a.B.c(B.java:10). A cause without frames gives only its message, and a null
            // message becomes the text null.
            this.cause = exception.getCause().getMessage() +
                    (causeTrace.length > 0 ? "\tat " + causeTrace[0] : "");
        }

        PrintStream print_stream = new PrintStream(string_output_stream);

        if (exception != null)
        {
            StackTraceElement[] trace = exception.getStackTrace();
            // The exception's header line and frames are printed only when it has frames. Its
            // causes are walked either way.
            if (trace != null && trace.length > 0)
            {
                print_stream.println(exception.getClass() + ": "
                        + exception.getMessage());
                for (StackTraceElement traceElement : trace)
                    print_stream.println("\tat " + traceElement.getClassName() + "."
                            + traceElement.getMethodName() + "("
                            + traceElement.getFileName() + ":"
                            + traceElement.getLineNumber() + ")");
            }
            Throwable ourCause = exception.getCause();
            // Follows getCause until it returns null, writing a Caused By: block for each cause
            // that has frames. A cause with no frames adds nothing.
            while (ourCause != null)
            {
                trace = ourCause.getStackTrace();
                if (trace != null && trace.length > 0)
                {
                    print_stream.println("Caused By:");
                    print_stream.println(ourCause.getClass() + ": "
                            + ourCause.getMessage());
                    for (StackTraceElement traceElement : trace)
                        print_stream.println("\tat " + traceElement.getClassName() + "."
                                + traceElement.getMethodName() + "("
                                + traceElement.getFileName() + ":"
                                + traceElement.getLineNumber() + ")");
                }

                ourCause = ourCause.getCause();
            }

        }

        this.stackTrace = string_output_stream.getString();
    }

    @Override
    public JSONObject buildJSONObject()
    {
        JSONObject exception_tuple = new JSONObject();

        // The date is taken when the object is built, not when the exception was caught.
        JSONUtils.put(exception_tuple, "date", DateTimeUtils.getIsoFormattedDate());
        JSONUtils.put(exception_tuple, "message", message);
        JSONUtils.put(exception_tuple, "stack_trace", stackTrace);
        JSONUtils.put(exception_tuple, "cause", cause);

        return exception_tuple;
    }
}
