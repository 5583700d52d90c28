package com.valrono.prirenix.component.inter;

public interface EventView {
	/**
	 * Takes an integer event level and an event id; their meaning is left to the implementing view.
	 */
	public void setEvent(int eventLevel,String eventId);
}
