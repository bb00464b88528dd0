package com.branevel.ballpool.engine;

import com.privalor.basket.sprites.LineSprite;

public class PoolBlocker extends LineSprite {
	/**
	 * Cushion grip: when a ball bounces off, PoolTable caps the side-spin edge speed it turns
	 * into sideways velocity at this value.
	 */
	public float force;
}
