/*
 * Logs memory figures for the Java runtime and the native heap. Lines go to logcat, or, when a
 * shared instance exists with file logging on, to that instance's buffered file stream. Each line
 * is also appended to a static text buffer while that buffer is non-null. logMemoryStats gathers
 * the figures, logSize formats each one, and log decides where it goes.
 */
package eu.garvoto.diary;

import android.os.Debug;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Log memory usage, to help find memory leaks in the app.
 */
public class MemoryLogger {
    /** Log tag for memory stats. */
    private static String memoryPrefix = "Memory log: ";

    /** Default log tag extra. */
    private static String extraPrefix = "Log tag extra: ";

    private static MemoryLogger instance = null;

    /**
     * When non-null, every logged line is appended here with a CRLF ending.
     */
    public static String logBuffer = null;

    public static boolean bufferingEnabled = false;

    FileOutputStream fileStream;

    BufferedOutputStream bufferedStream;

    public boolean fileLogging;

    public static MemoryLogger getInstance() {
        return instance;
    }

    /**
     * Log memory stats: runtime memory and native heap.
     * 
     * @param message
     *            Log message explains where in the code logging is done
     */
    public static void logMemoryStats(final String message) {
        // Asks the VM to collect garbage first, so the figures count less dead data as used.
        System.gc();
        final long heapSize = Debug.getNativeHeapSize();
        final long heapFreeSize = Debug.getNativeHeapFreeSize();
        final long heapAllocated = Debug.getNativeHeapAllocatedSize();
        log(memoryPrefix, message + extraPrefix);
        final Runtime rt = Runtime.getRuntime();
        final long maxMemory = rt.maxMemory();
        final long freeMemory = rt.freeMemory();
        final long totalMemory = rt.totalMemory();
        logSize("   Runtime max memory:   ", maxMemory);
        logSize("   Runtime free memory:   ", freeMemory);
        logSize("   Runtime total memory:   ", totalMemory);
        logSize("   Free on heap:         ", heapFreeSize);
        logSize("   Native Heap size:         ", heapSize);
        logSize("   Allocated on native heap: ", heapAllocated);
    }

    /**
     * Format memory size data in logcat tags.
     * 
     * @param tag
     * @param size
     */
    public static void logSize(final String tag, final long size) {
        // A size of zero is skipped entirely.
        if (size == 0)
            return;

        // Splits the size into decimal units of 1000000 and 1000; for example 12345678 gives mbs
        // 12, kbs 345 and bs 678.
        final long mbs = size / 1000000;
        final long kbs = (size - mbs * 1000000) / 1000;
        final long bs = size - mbs * 1000000 - kbs * 1000;

        String mbstr = "" + mbs;
        String kbstr = "" + kbs;
        String bstr = "" + bs;
        // The kilobyte part is zero-padded to three digits only when a megabyte part precedes it,
        // so 5 becomes "005".
        if (mbs > 0) {
            if (kbs < 100)
                kbstr = 0 + kbstr;
            if (kbs < 10)
                kbstr = 0 + kbstr;
        }
        if (bs < 100)
            bstr = 0 + bstr;
        if (bs < 10)
            bstr = 0 + bstr;
        // Only sizes of at least 1000000 bytes are logged; smaller ones are formatted and then
        // dropped. For example 12345678 logs "12.345.678 Bytes".
        if (mbs > 0)
            log(memoryPrefix, tag + mbstr + "." + kbstr + "." + bstr + " Bytes" + extraPrefix);
    }

    private void closeStreams() {
        try {
            bufferedStream.close();
            fileStream.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    private static void log(final String tag, final String message) {
        final MemoryLogger memLogger = getInstance();
        // Falls back to logcat when there is no shared instance or its file logging is off.
        if (memLogger == null || !memLogger.fileLogging)
            Log.i(tag, message);
        else
            memLogger.writeLine(tag, message);
        if (logBuffer != null)
            logBuffer += tag + "   " + message + "\r\n";
    }

    public void writeLine(final String tag, final String message) {
        final MemoryLogger memLogger = getInstance();
        if (memLogger == null)
            return;
        try {
            final String line = tag + "   " + message + "\r\n";
            // Writes through the shared instance's stream, not this object's, and flushes after
            // each line.
            memLogger.bufferedStream.write(line.getBytes());
            memLogger.bufferedStream.flush();
        } catch (final IOException e) {
            // On a write failure, this object's streams are closed.
            closeStreams();
            e.printStackTrace();
        }
    }

}
