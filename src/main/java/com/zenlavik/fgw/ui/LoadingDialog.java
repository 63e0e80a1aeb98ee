/*
 * Shows a modal spinner whose indicator starts when the view is built and stops when the view is
 * torn down.
 */
package com.zenlavik.fgw.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenlavik.fgw.R;
import com.victor.loading.rotate.RotateLoading;

public class LoadingDialog extends DialogFragment {

    RotateLoading rotateLoading = null;
    public LoadingDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Drops the title bar and the default frame background, so only the inflated layout shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.layout_loading, container);
        rotateLoading = view.findViewById(R.id.rotateloading);
        rotateLoading.start();
        // Back presses and outside taps cannot close it, so the caller must dismiss it.
        setCancelable(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        rotateLoading.stop();
        super.onDestroyView();
    }
}
