/*
 * Inflates the blastoise layout and wires its mrpopo button so that each tap builds and shows a
 * fresh titleless Dialog holding R.layout.dialog, which closes on an outside touch or through its
 * own button2.
 */
package in.callelin.instastories;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class InfoFragment extends Fragment {

    Button infoButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent,
        Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.blastoise, parent, false);

        infoButton = rootView.findViewById(R.id.mrpopo);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new Dialog is made on every tap. It is declared final so the inner button2
                // listener can reach this same instance and dismiss it.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog);
                dialog.setCanceledOnTouchOutside(true);
                Button button2 = dialog.findViewById(R.id.button2);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });


            return rootView;
    }



}
