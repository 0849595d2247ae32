/*
 * Null-safe checks of fragment state: whether a dialog fragment is added and its dialog is
 * visible, optionally also whether a fragment manager holds some fragment under a given tag, and
 * whether a plain fragment is added.
 */
package com.pelralin.devicestracker.view;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.pelralin.devicestracker.fragment.BaseDialogFragment;
import com.pelralin.devicestracker.fragment.BaseFragment;

public class FragmentCheckUtil {
    public static boolean dialogFragmentIsShow(BaseDialogFragment dialogFragment) {
        // The && chain short-circuits, so getDialog().isShowing() runs only after the null checks
        // pass.
        return dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing() && dialogFragment.isAdded();
    }

    /**
     * The tag check only finds some fragment with that tag in fm, not necessarily this
     * dialogFragment. An empty tag or a null fm gives false.
     */
    public static boolean dialogFragmentIsShow(BaseDialogFragment dialogFragment, String tag, FragmentManager fm) {
        return dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing() && dialogFragment.isAdded() && !TextUtils.isEmpty( tag) && fm != null && fm.findFragmentByTag(tag) != null;
    }

    public static boolean fragmentIsAdd(BaseFragment baseFragment) {
        return baseFragment != null && baseFragment.isAdded();
    }
}
