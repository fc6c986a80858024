/*
 * Builds one sample's auxiliary entry from a public iv byte array and an optional public array of
 * clear/encrypted count pairs, and derives its size, equality, hash and text form from those two
 * fields each time they are called. Callers set iv and pairs directly, building each pair through
 * createPair. createPair stores the counts in one of the private inner pair classes, picked by
 * value range. Pair equality, hashing and printing live in the shared abstract base, so the
 * entry's array-based equals and hashCode work element by element through them.
 */
package com.welsaza.a.a;

import java.util.Arrays;

/**
 * Holds one entry: the iv bytes and the clear/encrypted byte-count pairs, as named by toString.
 */
public class CencSampleAuxiliaryDataFormat {
    /**
     * Starts as an empty array so getSize works on a fresh entry; if set to null, getSize throws a
     * NullPointerException, while hashCode turns it into 0.
     */
    public byte iv[] = new byte[0];
    /**
     * Null means no pairs. getSize counts null and an empty array alike, but equals does not: an
     * entry with null pairs is unequal to one holding new Pair[0].
     */
    public Pair pairs[] = null;

    /**
     * Serialized size is the iv length, plus 2 bytes and 6 per pair only when at least one pair
     * exists. Example: 8-byte iv with 3 pairs gives 8 + 2 + 18 = 28; null or empty pairs add
     * nothing.
     */
    public int getSize() {
        int size = iv.length;
        // The size added per pair is 6 whatever pair class holds it, so the narrow field types
        // never change the serialized size.
        if (pairs != null && pairs.length > 0) {
            size += 2;
            size += pairs.length * 6;
        }
        return size;
    }

    /**
     * Picks the pair class whose field types are the smallest signed types that can hold both
     * counts. The limits are the byte, short and int maximums. Example: clear 200 and encrypted
     * 40000 give short and int (ShortIntPair).
     */
    public Pair createPair(int clear, long encrypted) {
        // Tests clear first, then encrypted within each branch. The bounds are inclusive, and
        // negative values pass every test, so clear -1 with encrypted -1 gives ByteBytePair, which
        // still reads back -1.
        if (clear <= 127) {
            if (encrypted <= 127) {
                return new ByteBytePair(clear, encrypted);
            } else if (encrypted <= 32767) {
                return new ByteShortPair(clear, encrypted);
            } else if (encrypted <= 2147483647) {
                // Example: encrypted 3,000,000,000 fails this test and falls through to
                // ByteLongPair.
                return new ByteIntPair(clear, encrypted);
            } else {
                return new ByteLongPair(clear, encrypted);
            }
        } else if (clear <= 32767) {
            if (encrypted <= 127) {
                return new ShortBytePair(clear, encrypted);
            } else if (encrypted <= 32767) {
                return new ShortShortPair(clear, encrypted);
            } else if (encrypted <= 2147483647) {
                return new ShortIntPair(clear, encrypted);
            } else {
                return new ShortLongPair(clear, encrypted);
            }
        } else {
            // clear is an int, so these four branches store it unchanged in an int field and no
            // long variant is needed for it.
            if (encrypted <= 127) {return new IntBytePair(clear, encrypted);} else if (encrypted <= 32767) {return new IntShortPair(clear, encrypted);} else if (encrypted <= 2147483647) {return new IntIntPair(clear, encrypted);} else {return new IntLongPair(clear, encrypted);}
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CencSampleAuxiliaryDataFormat that = (CencSampleAuxiliaryDataFormat) o;

        // True only when the iv contents match and the pairs are both null or equal element by
        // element in the same order. Each element comparison uses AbstractPair.equals, so the pair
        // classes must match as well.
        return !(!Arrays.equals(iv, that.iv) ||
                (pairs != null ? !Arrays.equals(pairs, that.pairs) : that.pairs != null));

    }

    @Override
    public int hashCode() {

        // Mirrors equals: both arrays are hashed by content, so entries that compare equal hash
        // alike; a null field adds 0.
        int result = iv != null ? Arrays.hashCode(iv) : 0;
        result = 31 * result + (pairs != null ? Arrays.hashCode(pairs) : 0);
        return result;
    }

    @Override
    public String toString() {
        // Pairs print via Arrays.toString, giving "null" for no array or, for example, "[P(5|100),
        // P(0|16)]".
        return "Entry{" +
                "iv=" + com.coremedia.iso.Hex.encodeHex(iv) +
                ", pairs=" + Arrays.toString(pairs) +
                '}';
    }

    /**
     * clear() gives the clear byte count and encrypted() the encrypted byte count, as passed
     * to each constructor.
     */
    public interface Pair {

        /**
         * Returned as an int whatever the field width, so callers never see the narrow storage
         * type.
         */
        public int clear();

        /**
         * A long, so counts above the int maximum can be held, via the Long pair variants.
         */
        public long encrypted();
    }

    /**
     * Equality requires the same concrete class as well as equal counts. This holds because
     * createPair(int, long) picks the class from the values alone, so equal values always land
     * in the same class.
     */
    private abstract class AbstractPair implements Pair {
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass is compared rather than instanceof, so two pairs with the same counts but
            // different classes are unequal.
            if (o == null || getClass() != o.getClass()) return false;

            Pair pair = (Pair) o;

            // Compares the widened accessor values, not the fields, so it works across every field
            // width.
            return !(clear() != pair.clear() || encrypted() != pair.encrypted());

        }

        @Override
        public int hashCode() {
            // Example: clear 5 and encrypted 10 give 31 * 5 + 10 = 165, since Long.hashCode of a
            // small non-negative long is the value itself.
            return 31 * clear() + Long.hashCode(encrypted());
        }

        @Override
        public String toString() {
            // Example: clear 5 and encrypted 10 print as "P(5|10)".
            return "P(" + clear() + "|" + encrypted() + ")";
        }
    }

    /**
     * The narrowing casts lose nothing when built through createPair(int, long), which chooses
     * this class only for counts up to 127. These inner classes are non-static, so each needs an
     * enclosing entry.
     */
    private class ByteBytePair extends AbstractPair {
        private byte clear;
        private byte encrypted;

        public ByteBytePair(int clearBytes, long encryptedBytes) {
            // A byte reads back sign-extended, so a clear count of 200 passed here directly would
            // read as -56; only values from -128 to 127 survive.
            this.clear = (byte) clearBytes;
            this.encrypted = (byte) encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            // The byte widens to long with its sign, so stored values stay within -128 to 127.
            return encrypted;
        }
    }

    private class ByteShortPair extends AbstractPair {
        private byte clear;
        private short encrypted;

        public ByteShortPair(int clearBytes, long encryptedBytes) {
            this.clear = (byte) clearBytes;
            // The encrypted count survives only from -32768 to 32767. createPair sends this class
            // nothing above 32767.
            this.encrypted = (short) encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            return encrypted;
        }
    }

    private class ShortBytePair extends AbstractPair {
        private short clear;
        private byte encrypted;

        public ShortBytePair(int clearBytes, long encryptedBytes) {
            this.clear = (short) clearBytes;
            this.encrypted = (byte) encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            return encrypted;
        }
    }

    private class ShortShortPair extends AbstractPair {
        private short clear;
        private short encrypted;

        public ShortShortPair(int clearBytes, long encryptedBytes) {
            this.clear = (short) clearBytes;
            this.encrypted = (short) encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            return encrypted;
        }
    }

    private class ByteIntPair extends AbstractPair {
        private byte clear;
        private int encrypted;

        public ByteIntPair(int clearBytes, long encryptedBytes) {
            this.clear = (byte) clearBytes;
            // The cast keeps the encrypted count only up to the int maximum, which is the upper
            // limit createPair checks before choosing an Int variant.
            this.encrypted = (int) encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            return encrypted;
        }
    }

    private class IntBytePair extends AbstractPair {
        private int clear;
        private byte encrypted;

        public IntBytePair(int clearBytes, long encryptedBytes) {
            // No cast is needed, because clear arrives as an int. Only the encrypted count is
            // narrowed here, to a byte.
            this.clear = clearBytes;
            this.encrypted = (byte) encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            return encrypted;
        }
    }

    private class ShortIntPair extends AbstractPair {
        private short clear;
        private int encrypted;

        public ShortIntPair(int clearBytes, long encryptedBytes) {
            this.clear = (short) clearBytes;
            this.encrypted = (int) encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            return encrypted;
        }
    }

    private class IntIntPair extends AbstractPair {
        private int clear;
        private int encrypted;

        public IntIntPair(int clearBytes, long encryptedBytes) {
            this.clear = clearBytes;
            // Both values need int range; createPair picks this class only when clear is above
            // 32767 and encrypted is from 32768 to the int maximum.
            this.encrypted = (int) encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            return encrypted;
        }
    }

    private class IntShortPair extends AbstractPair {
        private int clear;
        private short encrypted;

        public IntShortPair(int clearBytes, long encryptedBytes) {
            this.clear = clearBytes;
            this.encrypted = (short) encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            return encrypted;
        }
    }

    private class ByteLongPair extends AbstractPair {
        private byte clear;
        private long encrypted;

        public ByteLongPair(int clearBytes, long encryptedBytes) {
            this.clear = (byte) clearBytes;
            // Stored without narrowing, so any long count, including those above the int maximum,
            // reads back unchanged.
            this.encrypted = encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            return encrypted;
        }
    }

    private class ShortLongPair extends AbstractPair {
        private short clear;
        private long encrypted;

        public ShortLongPair(int clearBytes, long encryptedBytes) {
            this.clear = (short) clearBytes;
            this.encrypted = encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            return encrypted;
        }
    }

    private class IntLongPair extends AbstractPair {
        private int clear;
        private long encrypted;

        public IntLongPair(int clearBytes, long encryptedBytes) {
            this.clear = clearBytes;
            // The widest variant: neither value is narrowed, so it holds any pair createPair can
            // be given.
            this.encrypted = encryptedBytes;
        }

        public int clear() {
            return clear;
        }

        public long encrypted() {
            return encrypted;
        }
    }
}
