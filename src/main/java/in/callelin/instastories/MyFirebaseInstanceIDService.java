/*
 * On each token refresh callback, reads recent_token through FirebaseInstanceId and logs only
 * whether it is present, writing a placeholder in place of its content.
 */
package in.callelin.instastories;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {

        String recent_token = FirebaseInstanceId.a().d();
        Log.d("MyFirebaseIIDService","Refreshed token: " + (recent_token != null ? "<redacted>" : null));

    }
}
