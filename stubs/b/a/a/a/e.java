// Stand-in for a showcase-tutorial library's sequence (shortened name e).
package b.a.a.a;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class e {
    private final Activity activity;
    private final String id;
    private final List<f> items = new ArrayList<>();
    private i config = new i();

    public e(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    /** Config. */
    public void a(i config) {
        this.config = config;
    }

    /** Adds an item. */
    public void a(f item) {
        items.add(item);
    }

    /** Starts the sequence. TODO */
    public void b() {
    }
}
