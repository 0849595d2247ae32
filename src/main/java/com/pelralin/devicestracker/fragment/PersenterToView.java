/*
 * Single-method contract that passes an android Message to an implementer and returns a boolean.
 */
package com.pelralin.devicestracker.fragment;

import android.os.Message;

public interface PersenterToView {
    boolean handleMessage(Message msg);
}
