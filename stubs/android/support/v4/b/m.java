// Stand-in for the support library's Fragment (android.support.v4.app.Fragment under its
// shortened name): hands each call on to the framework's android.app.Fragment.
package android.support.v4.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class m extends android.app.Fragment {

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** onResume. */
    public void q() {
    }

    /** onPause. */
    public void r() {
    }

    /** onDestroy. */
    public void s() {
    }

    public Context h() {
        return getActivity();
    }

    public Activity i() {
        return getActivity();
    }

    public Resources j() {
        return getResources();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        q();
    }

    @Override
    public void onPause() {
        super.onPause();
        r();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        s();
    }
}
