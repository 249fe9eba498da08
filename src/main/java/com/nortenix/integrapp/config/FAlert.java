/*
 * Shows the alerts layout and, when the btn_rec1 view is tapped, replaces whatever is in
 * content_frame with a new HourAlertFragment. The swap is put on the back stack, so pressing back
 * returns to this screen.
 */
package com.nortenix.integrapp.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortenix.integrapp.R;

public class FAlert extends Fragment {

    private ImageView recordar1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_alerts, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The button is looked up here because getView() returns the layout inflated in
        // onCreateView, which has already run by this callback.
        recordar1 = getView().findViewById(R.id.btn_rec1);

        recordar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HourAlertFragment mHourAlertFragment = new HourAlertFragment();
                FragmentManager mFragmentManager = getFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, mHourAlertFragment);
                // A null back-stack name still records the replace, so the back key undoes it and
                // brings this fragment back.
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });
    }
}
