package com.welsaza.a.a;

import java.util.Arrays;

/**
 * Holds one entry: the iv bytes in a and the clear/encrypted byte-count pairs in b, as named by
 * toString.
 */
public class a_2 {
    public byte a[] = new byte[0];
    public j b[] = null;

    /**
     * Serialized size is the iv length, plus 2 bytes and 6 per pair only when at least one pair
     * exists. Example: 8-byte iv with 3 pairs gives 8 + 2 + 18 = 28; a null or empty b adds
     * nothing.
     */
    public int a() {
        int size = a.length;
        if (b != null && b.length > 0) {
            size += 2;
            size += b.length * 6;
        }
        return size;
    }

    /**
     * Picks the pair class whose field types are the smallest signed types that can hold both
     * counts. The limits are the byte, short and int maximums. Example: clear 200 and encrypted
     * 40000 give short and int (class l).
     */
    public j a(int clear, long encrypted) {
        if (clear <= 127) {
            if (encrypted <= 127) {
                return new b_2(clear, encrypted);
            } else if (encrypted <= 32767) {
                return new e(clear, encrypted);
            } else if (encrypted <= 2147483647) {
                return new c(clear, encrypted);
            } else {
                return new d(clear, encrypted);
            }
        } else if (clear <= 32767) {
            if (encrypted <= 127) {
                return new k(clear, encrypted);
            } else if (encrypted <= 32767) {
                return new n(clear, encrypted);
            } else if (encrypted <= 2147483647) {
                return new l(clear, encrypted);
            } else {
                return new m(clear, encrypted);
            }
        } else {
            // Clear counts above 32767 are kept as int; the encrypted count still picks its own
            // width.
            if (encrypted <= 127) {return new f(clear, encrypted);} else if (encrypted <= 32767) {return new i(clear, encrypted);} else if (encrypted <= 2147483647) {return new g(clear, encrypted);} else {return new h(clear, encrypted);}
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        a_2 that = (a_2) o;

        return !(!Arrays.equals(a, that.a) ||
                (b != null ? !Arrays.equals(b, that.b) : that.b != null));

    }

    @Override
    public int hashCode() {

        int result = a != null ? Arrays.hashCode(a) : 0;
        result = 31 * result + (b != null ? Arrays.hashCode(b) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Entry{" +
                "iv=" + com.coremedia.iso.Hex.encodeHex(a) +
                ", pairs=" + Arrays.toString(b) +
                '}';
    }

    /**
     * a() gives the clear byte count and b() the encrypted byte count, as passed to each
     * constructor.
     */
    public interface j {

        public int a();

        public long b();
    }

    /**
     * Equality requires the same concrete class as well as equal counts. This holds because a(int,
     * long) picks the class from the values alone, so equal values always land in the same class.
     */
    private abstract class a_3 implements j {
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            j pair = (j) o;

            return !(a() != pair.a() || b() != pair.b());

        }

        @Override
        public int hashCode() {
            return 31 * a() + Long.hashCode(b());
        }

        @Override
        public String toString() {
            return "P(" + a() + "|" + b() + ")";
        }
    }

    /**
     * The narrowing casts lose nothing when built through a(int, long), which chooses this class
     * only for counts up to 127. These inner classes are non-static, so each needs an enclosing
     * a_2.
     */
    private class b_2 extends a_3 {
        private byte c;
        private byte d;

        public b_2(int clearBytes, long encryptedBytes) {
            this.c = (byte) clearBytes;
            this.d = (byte) encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }

    private class e extends a_3 {
        private byte c;
        private short d;

        public e(int clearBytes, long encryptedBytes) {
            this.c = (byte) clearBytes;
            this.d = (short) encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }

    private class k extends a_3 {
        private short c;
        private byte d;

        public k(int clearBytes, long encryptedBytes) {
            this.c = (short) clearBytes;
            this.d = (byte) encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }

    private class n extends a_3 {
        private short c;
        private short d;

        public n(int clearBytes, long encryptedBytes) {
            this.c = (short) clearBytes;
            this.d = (short) encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }

    private class c extends a_3 {
        private byte c;
        private int d;

        public c(int clearBytes, long encryptedBytes) {
            this.c = (byte) clearBytes;
            this.d = (int) encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }

    private class f extends a_3 {
        private int c;
        private byte d;

        public f(int clearBytes, long encryptedBytes) {
            this.c = clearBytes;
            this.d = (byte) encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }

    private class l extends a_3 {
        private short c;
        private int d;

        public l(int clearBytes, long encryptedBytes) {
            this.c = (short) clearBytes;
            this.d = (int) encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }

    private class g extends a_3 {
        private int c;
        private int d;

        public g(int clearBytes, long encryptedBytes) {
            this.c = clearBytes;
            this.d = (int) encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }

    private class i extends a_3 {
        private int c;
        private short d;

        public i(int clearBytes, long encryptedBytes) {
            this.c = clearBytes;
            this.d = (short) encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }

    private class d extends a_3 {
        private byte c;
        private long d;

        public d(int clearBytes, long encryptedBytes) {
            this.c = (byte) clearBytes;
            this.d = encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }

    private class m extends a_3 {
        private short c;
        private long d;

        public m(int clearBytes, long encryptedBytes) {
            this.c = (short) clearBytes;
            this.d = encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }

    private class h extends a_3 {
        private int c;
        private long d;

        public h(int clearBytes, long encryptedBytes) {
            this.c = clearBytes;
            this.d = encryptedBytes;
        }

        public int a() {
            return c;
        }

        public long b() {
            return d;
        }
    }
}
