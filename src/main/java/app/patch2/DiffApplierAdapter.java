package app.patch2;

import com.google.uka.uka.kgp;
import com.google.uka.uka.uka;

import applier.BaseDeltaApplier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public final class DiffApplierAdapter extends BaseDeltaApplier {

    public DiffApplierAdapter() {

        // This adapter starts with the inherited enabled flag set to false.
        enabled = false;
    }

    /**
     * Apply the patch stream against {@code oldFile}, sending the result to {@code newFile}.
     *
     * @param oldFile              旧的dex文件路径
     * @param patchFileInputStream diff新版本的文件流
     * @param newFile              根据diff output stream
     */
    @Override
    public void applyDelta(File oldFile, InputStream patchFileInputStream, OutputStream newFile) throws IOException {
        // Each call builds a fresh AHDiffApplier through this anonymous uka and passes all three
        // arguments on unchanged.
        new uka() {
            @Override
            public kgp uka() {
                return new AHDiffApplier();
            }
        }.uka(oldFile, patchFileInputStream, newFile);
    }
}
