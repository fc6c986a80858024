/*
 * Plain JUnit tests for CencSampleAuxiliaryDataFormat and TrackEncryptionBox. They check an
 * entry's size, equality, hash and text, and which pair class createPair picks on each side of
 * every width limit. They also write a tenc box to bytes and parse it back with the same fields.
 */
package com.welsaza.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.googlecode.mp4parser.MemoryDataSourceImpl;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.UUID;

public class EntryTest {

    /**
     * counts are read as clear,encrypted pairs. Integer division drops an odd trailing value, and
     * no counts gives an empty array, which getSize treats like null.
     */
    private static CencSampleAuxiliaryDataFormat entry(byte[] iv, int... counts) {
        CencSampleAuxiliaryDataFormat entry = new CencSampleAuxiliaryDataFormat();
        entry.iv = iv;
        entry.pairs = new CencSampleAuxiliaryDataFormat.Pair[counts.length / 2];
        for (int i = 0; i < entry.pairs.length; i++) {
            entry.pairs[i] = entry.createPair(counts[2 * i], counts[2 * i + 1]);
        }
        return entry;
    }

    @Test
    public void entrySizeEqualityAndText() {
        // With three pairs and an 8-byte iv the size is 8 + 2 + 3*6 = 28. The middle pair (200,
        // 40000) lands in ShortIntPair.
        CencSampleAuxiliaryDataFormat entry = entry(new byte[]{0, 1, 2, 3, 4, 5, 6, (byte) 0xab}, 1, 2, 200, 40000, 5, 6);
        assertEquals(8 + 2 + 18, entry.getSize());
        assertEquals(8, entry(new byte[8]).getSize());
        assertEquals("Entry{iv=00010203040506AB, pairs=[P(1|2), P(200|40000), P(5|6)]}", entry.toString());

        CencSampleAuxiliaryDataFormat same = entry(entry.iv.clone(), 1, 2, 200, 40000, 5, 6);
        assertEquals(entry, same);
        assertEquals(entry.hashCode(), same.hashCode());
        // Two fresh entries have empty ivs and null pairs, and they must compare equal.
        assertEquals(new CencSampleAuxiliaryDataFormat(), new CencSampleAuxiliaryDataFormat());
        // This entry differs from the first only in one encrypted count (40001), which is enough
        // to break equality.
        assertNotEquals(entry, entry(entry.iv.clone(), 1, 2, 200, 40001, 5, 6));
        assertNotEquals(entry(new byte[]{0, 1}), entry(new byte[]{1}));
    }

    @Test
    public void pairTakesTheSmallestWidthsThatHoldBothCounts() {
        CencSampleAuxiliaryDataFormat entry = new CencSampleAuxiliaryDataFormat();
        // Each limit value is the largest its width holds, while 2147483648 and clear 32768 are
        // one past a limit, so both sides of every boundary are hit. The expected names are laid
        // out row-major: clear index times 4, plus encrypted index.
        long[] encrypted = {127, 32767, 2147483647L, 2147483648L};
        int[] clear = {127, 32767, 32768};
        String[] expected = {"ByteBytePair", "ByteShortPair", "ByteIntPair", "ByteLongPair", "ShortBytePair",
                "ShortShortPair", "ShortIntPair", "ShortLongPair", "IntBytePair", "IntShortPair", "IntIntPair",
                "IntLongPair"};
        for (int c = 0; c < clear.length; c++) {
            for (int e = 0; e < encrypted.length; e++) {
                CencSampleAuxiliaryDataFormat.Pair pair = entry.createPair(clear[c], encrypted[e]);
                assertEquals(expected[c * 4 + e], pair.getClass().getSimpleName());
                // Reading the counts back at the upper limits shows the narrowing casts kept the
                // values.
                assertEquals(clear[c], pair.clear());
                assertEquals(encrypted[e], pair.encrypted());
            }
        }
    }

    @Test
    public void tencBoxWritesAndParsesBack() throws Exception {
        TrackEncryptionBox box = new TrackEncryptionBox();
        box.setDefaultAlgorithmId(1);
        box.setDefaultIvSize(8);
        box.setDefault_KID(UUID.randomUUID());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getBox writes the whole box: a 4-byte size, then the 4-byte type, so bytes 4 to 7 must
        // spell the type.
        box.getBox(Channels.newChannel(out));
        byte[] bytes = out.toByteArray();
        assertEquals("tenc", new String(bytes, 4, 4, "US-ASCII"));

        TrackEncryptionBox parsed = new TrackEncryptionBox();
        // The 8-byte header is handed over separately from the content, and the stated content
        // size excludes those 8 bytes.
        parsed.parse(new MemoryDataSourceImpl(Arrays.copyOfRange(bytes, 8, bytes.length)),
                ByteBuffer.wrap(bytes, 0, 8), bytes.length - 8, null);
        assertEquals(1, parsed.getDefaultAlgorithmId());
        assertEquals(8, parsed.getDefaultIvSize());
        assertEquals(box.getDefault_KID(), parsed.getDefault_KID());
        // The parsed box's size counts the header again, so it must equal the full written length.
        assertEquals(bytes.length, parsed.getSize());
    }
}
