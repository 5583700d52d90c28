package com.valrono.prirenix.component.inter;

public interface EventView {
	/**
	 * Takes an integer event type and a url; their meaning is left to the implementing view.
	 */
	public void setEvent(int Type,String url);
}
