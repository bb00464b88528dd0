/*
 * Hole image sprite carrying an effect_type code, -1 until set.
 */
package com.branevel.ballpool.engine;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.ImageSprite;

public class PoolHole extends ImageSprite {
	
	public int effect_type = -1;
	public PoolHole(Texture texture) {
		super(texture);
	}
}
