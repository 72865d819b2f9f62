// Stand-in for the diff library's archive patch applier (vendor patch SDK, not rebuilt): the
// subclass names the delta applier; this stand-in hands it the whole patch for the whole file
// (no per-entry archive handling).
package com.google.uka.uka;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class uka {

    public abstract kgp uka();

    public void uka(File oldFile, InputStream patchIn, OutputStream newOut) throws IOException {
        uka().uka(oldFile, patchIn, newOut);
    }
}
