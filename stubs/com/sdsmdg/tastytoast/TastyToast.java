// Stand-in for the TastyToast library: shows the text as a plain framework Toast.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public class TastyToast {

    /** length: 0 short, 1 long; type (success, warning, error, ...) changes nothing here. */
    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
