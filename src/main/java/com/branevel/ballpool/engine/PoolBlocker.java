package com.branevel.ballpool.engine;

import com.privalor.basket.sprites.LineSprite;

public class PoolBlocker extends LineSprite {
	/**
	 * Extra field on a line sprite; nothing in this code reads it.
	 */
	public float force;
}
