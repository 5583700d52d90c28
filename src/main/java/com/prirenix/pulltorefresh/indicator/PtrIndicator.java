package com.prirenix.pulltorefresh.indicator;

/**
 * The served pull position tracker under the project's name. PtrFrameLayout installs one, so
 * PtrUIHandler callbacks receive this type.
 */
public class PtrIndicator extends in.srain.cube.views.ptr.indicator.PtrIndicator {
}
