/*
 * Base for request tasks that expose a URL and run on demand.
 */
package com.valrono.prirenix.controllor.common;

import com.valrono.prirenix.controllor.XAction;

public abstract class CommonAction implements XAction, Runnable {
}
