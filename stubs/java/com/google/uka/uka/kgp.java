// Stand-in for the diff library's delta applier contract (vendor patch SDK, not rebuilt): old file
// plus delta stream gives the new file.
package com.google.uka.uka;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface kgp {

    void uka(File oldFile, InputStream deltaIn, OutputStream newOut) throws IOException;
}
