/*
 * Reports each uncaught exception as a debug report, then passes it to the handler that was
 * installed before, if there was one, so that handler's behaviour still follows.
 * getPreviousHandler exposes it so it can be put back.
 */
package io.dorvenor.core.Reporting;

public class DorvenorUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{

    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public DorvenorUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previousHandler)
    {
        mPreviousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        DorvenorLogger.exception(throwable, thread);

        if (mPreviousHandler != null)
        {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }

    public Thread.UncaughtExceptionHandler getPreviousHandler()
    {
        return mPreviousHandler;
    }
}
