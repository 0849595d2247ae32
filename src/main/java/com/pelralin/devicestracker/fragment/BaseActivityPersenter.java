/*
 * Marker presenter type used as the presenter bound of BaseFragmentActivity.
 */
package com.pelralin.devicestracker.fragment;

public abstract class BaseActivityPersenter extends BasePresenter {
}
