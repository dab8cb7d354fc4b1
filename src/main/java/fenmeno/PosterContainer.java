/*
 * Frames a JSON string behind a seven-byte header: flag bytes '7' and '%', a version byte and a
 * little-endian 32-bit byte length, then the UTF-8 JSON. Reading consumes exactly that many bytes,
 * so data after it stays in the stream.
 */
package fenmeno;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class PosterContainer {

    public final byte version = 1;
    public final String json;

    public PosterContainer(String json) {
        this.json = json;
    }

    /**
     * Rejects a short header, wrong flags or a version byte above version. Bytes 6 down to 3 form
     * the length, e.g. 2C 01 00 00 gives 300; the -1 seed is shifted out after four bytes. A body
     * ending early throws; a non-positive length leaves json null.
     */
    public PosterContainer(InputStream stream) throws Exception {
        int capacity = 7;
        byte[] bytes = new byte[capacity];
        int length = -1;
        if (readFully(stream, bytes) == capacity) {// 01-02 flag, 03 version, 04-07 length
            if (bytes[0] == '7' && bytes[1] == '%' && bytes[2] <= version) {// version匹配
                for (int i = capacity - 1; i >= (capacity - 4); i--)
                    length = (length << 8) | (bytes[i] & 0xFF);
                if (length > 0) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
                    byte[] buffer = new byte[8192];
                    int remaining = length;
                    while (remaining > 0) {
                        int n = stream.read(buffer, 0, Math.min(buffer.length, remaining));
                        if (n < 0)
                            throw new Exception("数据解析失败!");
                        out.write(buffer, 0, n);
                        remaining -= n;
                    }
                    json = new String(out.toByteArray(), Charset.forName("UTF-8"));
                } else
                    json = null;
            } else
                throw new Exception("不支持的数据版本");
        } else
            throw new Exception("不支持的数据版本");
    }

    private static int readFully(InputStream stream, byte[] bytes) throws IOException {
        int total = 0;
        while (total < bytes.length) {
            int n = stream.read(bytes, total, bytes.length - total);
            if (n < 0)
                break;
            total += n;
        }
        return total;
    }

    /**
     * Length counts UTF-8 bytes, not characters; the stream is flushed but left open for the zip
     * that follows.
     */
    public void writeTo(OutputStream fos) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes("UTF-8");
        int length = bytes.length;
        fos.write('7'); // flag 2
        fos.write('%'); // flag 2
        fos.write(version); // 1
        for (int i = 0; i < 4; i++) { // 4
            fos.write((byte) (length >> (8 * i)));
        }
        fos.write(bytes); // length
        fos.flush();
    }
}
