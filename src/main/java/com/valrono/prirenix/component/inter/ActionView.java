/*
 * Declares one setter that receives an action string for a view.
 */
package com.valrono.prirenix.component.inter;

public interface ActionView {
	public void setAction(String action);
}
