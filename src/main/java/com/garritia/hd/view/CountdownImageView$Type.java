package com.garritia.hd.view;

/**
 * Values match displayType in the view; only 1 changes what is drawn.
 */
public enum CountdownImageView$Type {
	RED(0), VIP(1), MIRROR(2);
	private int value;

	private CountdownImageView$Type(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
