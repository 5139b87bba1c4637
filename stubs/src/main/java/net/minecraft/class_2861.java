// Stand-in for Minecraft 1.21.1's world.storage.RegionFile (intermediary class_2861): one r.X.Z.mca file of 32x32
// chunks in the game's Anvil layout: a table of sector offsets and a table of timestamps, then each chunk as its
// length, compression type (2 = zlib) and compressed NBT, padded to 4 KiB sectors.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Holds every chunk of one region file in memory: the constructor loads them, read and write work
 * on memory only, and method_17914 rewrites the whole file.
 */
public class class_2861 {
    private static final int SECTOR = 4096;

    private final Path file;
    private final byte[][] chunks = new byte[1024][];
    private final int[] timestamps = new int[1024];

    public class_2861(Path file) throws IOException {
        this.file = file;
        if (Files.exists(file) && Files.size(file) >= 2 * SECTOR) {
            ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file));
            for (int i = 0; i < 1024; i++) {
                int location = data.getInt(i * 4);
                timestamps[i] = data.getInt(SECTOR + i * 4);
                int offset = (location >>> 8) * SECTOR;
                if (location != 0 && offset + 5 <= data.capacity()) {
                    int length = data.getInt(offset);
                    byte[] chunk = new byte[length];
                    data.get(offset + 4, chunk, 0, Math.min(length, data.capacity() - offset - 4));
                    chunks[i] = chunk;
                }
            }
        }
    }

    private static int index(class_1923 pos) {
        return (pos.field_9181 & 31) + (pos.field_9180 & 31) * 32;
    }

    /** The chunk's NBT, or null when this file does not hold it. */
    public class_2487 read(class_1923 pos) throws IOException {
        byte[] chunk = chunks[index(pos)];
        if (chunk == null || chunk.length < 1) {
            return null;
        }
        ByteArrayInputStream raw = new ByteArrayInputStream(chunk, 1, chunk.length - 1);
        // Type 4 (LZ4) and the external-file flag (128) throw here, where the game reads both.
        java.io.InputStream in = switch (chunk[0]) {
            case 1 -> new GZIPInputStream(raw);
            case 2 -> new InflaterInputStream(raw);
            case 3 -> raw;
            default -> throw new IOException("Unknown chunk compression " + chunk[0] + " in " + file);
        };
        try (DataInputStream data = new DataInputStream(in)) {
            return class_2507.method_10627(data);
        }
    }

    public void write(class_1923 pos, class_2487 nbt) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(2);
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
            class_2507.method_10628(nbt, out);
        }
        chunks[index(pos)] = bytes.toByteArray();
        timestamps[index(pos)] = (int) (System.currentTimeMillis() / 1000L);
    }

    /** Writes the whole file: the header tables, then the chunks in order, each padded to whole sectors. */
    public void method_17914() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ByteBuffer header = ByteBuffer.allocate(2 * SECTOR);
        int sector = 2;
        for (int i = 0; i < 1024; i++) {
            byte[] chunk = chunks[i];
            if (chunk == null) {
                continue;
            }
            int sectors = (chunk.length + 4 + SECTOR - 1) / SECTOR;
            // Past 255 sectors the count is capped but the whole chunk is still written; the game
            // stores such a chunk in a separate .mcc file.
            header.putInt(i * 4, sector << 8 | Math.min(sectors, 255));
            header.putInt(SECTOR + i * 4, timestamps[i]);
            ByteBuffer padded = ByteBuffer.allocate(sectors * SECTOR);
            padded.putInt(chunk.length);
            padded.put(chunk);
            body.write(padded.array());
            sector += sectors;
        }
        Files.createDirectories(file.getParent());
        try (java.io.OutputStream out = Files.newOutputStream(file)) {
            out.write(header.array());
            body.writeTo(out);
        }
    }
}
