// Stand-in for the diff library's stream helper (vendor patch SDK, not rebuilt): copies a stream to
// its end.
package com.google.uka.kgp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class uka {

    private uka() {
    }

    public static void uka(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        out.flush();
    }
}
