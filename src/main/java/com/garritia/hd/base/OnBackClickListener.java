/*
 * Callback for a back click that returns a boolean to its caller.
 */
package com.garritia.hd.base;

public interface OnBackClickListener {

    public boolean onBackClick();
}
