/*
 * Common view of items that expose a display name and a lookup code.
 */
package com.almeza.common.beans;

public interface CodeNameItem {
	abstract String getName();
	abstract String getCode();
}
