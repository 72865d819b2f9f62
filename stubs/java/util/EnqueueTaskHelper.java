// Stand-in for the plugin engine's resource package id reader (the vendor's plugin loader is not
// rebuilt): the id of the first package chunk in the APK's resources.arsc (0x7f for an app).
package util;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class EnqueueTaskHelper {

    private static final int RES_TABLE_PACKAGE_TYPE = 0x0200;

    private EnqueueTaskHelper() {
    }

    public static int getPackageId(String apkPath) {
        try (InputStream in = ZipUtils.readEntry(new File(apkPath), "resources.arsc")) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            ZipUtils.copy(in, out);
            ByteBuffer buf = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            int tableHeaderSize = buf.getShort(2) & 0xffff;
            int pos = tableHeaderSize;
            while (pos + 8 <= buf.limit()) {
                int type = buf.getShort(pos) & 0xffff;
                int size = buf.getInt(pos + 4);
                if (type == RES_TABLE_PACKAGE_TYPE) {
                    return buf.getInt(pos + 8);
                }
                if (size <= 0) {
                    break;
                }
                pos += size;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }
}
