package com.almeza.common.util;

/**
 * Callback telling a listener whether a list should now be shown as empty.
 */
public interface EmptyNotificable {
	void onListCountChanged(boolean sholudBeEmpty);

}
