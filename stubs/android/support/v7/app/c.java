// Stand-in for the support library's AppCompatActivity (shortened name c): a framework Activity
// whose f() gives its action bar.
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {

    public a_2 f() {
        return new a_2(getActionBar());
    }
}
