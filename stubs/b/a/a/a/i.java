// Stand-in for a showcase-tutorial library's sequence config (shortened name i).
package b.a.a.a;

public class i {
    long delay;
    int padding;

    /** Delay before each item, in ms. */
    public void a(long delay) {
        this.delay = delay;
    }

    /** Padding around the highlighted target, in px. */
    public void a(int padding) {
        this.padding = padding;
    }
}
