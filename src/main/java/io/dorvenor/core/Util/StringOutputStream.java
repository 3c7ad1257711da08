package io.dorvenor.core.Util;

import java.io.ByteArrayOutputStream;

/**
 * An OutputStream whose getString() returns what was written to it.
 */
public class StringOutputStream extends ByteArrayOutputStream {

    public String getString() {
        return toString();
    }
}
