/*
 * Declares a share callback activity that inherits all of its behavior unchanged.
 */
package com.garritia.hd;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity  extends WBShareCallBackActivity {
}
