/*
 * Animates one slot-machine reel of ten icon sprites that scrolls vertically and wraps around.
 * init picks random icons, and start sets the roll distance, the result and the starting state.
 * tick then runs a state machine that moves current_pos and counts down roll_length. It goes from
 * an optional wind-up through the main spin to a slowing stop that briefly runs backwards, with
 * the result icon planted on the way. commit turns current_pos into positions for four consecutive
 * sprites.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.Layer;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Var;
import com.branevel.ballpool.engine.WindowContainer;

import java.util.Random;

public class Wheel extends WindowContainer {
	public static final int STATE_DONE = 4;
	public static final int STATE_NONE = 0;
	public static final int STATE_PRE = 1;
	public static final int STATE_REVERSE = 3;
	public static final int STATE_RUNNING = 2;

	public float ACCAL = 3f;

	private int MAX_REGION_COUNT = 0;

	/**
	 * Region index shown by each of the ten slots.
	 */
	public int[] icon_arr = new int[10];

	/**
	 * Position along the reel, kept within 0 to WHEEL_LENGTH by changePos.
	 */
	public float current_pos = 0;
	public float offset_x;
	public float offset_y;

	int r_count = 0;
	private Random random = new Random();
	private TextureRegion[] region_arr = null;
	public float relative_y;
	public float roll_length;

	private int slot_result;

	private ImageSprite[] sprite_arr = null;

	/**
	 * Stays -1 until init sets STATE_NONE.
	 */
	int state = -1;

	public float pre_speed;
	
	public float speed;

	public Wheel(int id, Layer parentLayer, TextureRegion[] regionArray) {
		super(id, parentLayer);
		region_arr = regionArray;
		MAX_REGION_COUNT = regionArray.length;
		sprite_arr = new ImageSprite[10];
	}

	private ImageSprite allocSprite(int index) {
		ImageSprite imageSprite = new ImageSprite(region_arr[index]);
		// Parks the new sprite far from the origin until commit positions it.
		imageSprite.setPosition(-10000, -1000);
		return imageSprite;
	}

	/**
	 * Wraps by at most one WHEEL_LENGTH, so a single step must not exceed a full lap.
	 */
	private void changePos(float pos) {
		current_pos += pos;

		if (current_pos < 0) {
			current_pos += Var.WHEEL_LENGTH;
		}

		if (current_pos > Var.WHEEL_LENGTH) {
			current_pos -= Var.WHEEL_LENGTH;
		}
	}

	@Override
	public void commit(Engine engine, RenderQueueManager renderQueueManager) {
		super.commit(engine, renderQueueManager);
		changePos(0);
		// p is the card at the top of the window, and offset_y is how far current_pos lies into
		// it.
		int p = (int) (current_pos / Var.CARD_LENGTH);

		offset_y = current_pos - Var.CARD_LENGTH * p;

		for (int i = 0; i < 4; i++) {
			// The double modulo keeps the index in 0 to 9 even for a negative sum. Sprite p + i is
			// drawn i card lengths below the first, shifted by offset_y.
			int index = ((p + i) % 10 + 10) % 10;

			if (sprite_arr[index] != null) {
				sprite_arr[index].setPosition(0, y + offset_y - Var.CARD_LENGTH
						* i + relative_y);
			}
		}
	}

	public int getState() {
		return state;
	}

	public void init() {
		state = STATE_NONE;
		current_pos = 0;
		clear();
		for (int i = 0; i < 10; i++) {
			icon_arr[i] = random.nextInt(MAX_REGION_COUNT);
			sprite_arr[i] = allocSprite(icon_arr[i]);
			addChild(sprite_arr[i]);
		}
	}

	public void setCurrentShowIcon(int index) {
		current_pos = 0;
		removeChild(sprite_arr[1]);
		sprite_arr[1] = allocSprite(index);
		addChild(sprite_arr[1]);
	}
	
	public void setResult(int index) {
		slot_result = index;
		// One full lap plus current_pos, so the stop point current_pos − roll_length comes out at
		// −WHEEL_LENGTH for a position below WHEEL_LENGTH.
		roll_length = current_pos % Var.WHEEL_LENGTH + Var.WHEEL_LENGTH;
	}

	public void start(float length, int result, int state) {
		this.slot_result = result;
		this.state = state;
		this.roll_length = length;
		this.speed = -Var.CARD_LENGTH * 9;
		// speed is −9 card lengths per second, and the wind-up speed is a random 3/8 to 5/8 of it,
		// with the same sign.
		this.pre_speed = (3 + 2 * random.nextFloat()) * this.speed / 8;
		this.r_count = 0;
	}

	@Override
	public void tick(long elapsedMillis) {
		super.tick(elapsedMillis);
		float ts = elapsedMillis * 0.001f;

		if (state == STATE_PRE) {
			// The wind-up moves opposite to the main spin, raising both current_pos and
			// roll_length. Each tick brings pre_speed toward zero, and the main spin starts once
			// it is no longer negative.
			if (pre_speed < 0) {
				float p = ts * pre_speed;
				changePos(-p);
				roll_length -= p;
				pre_speed -= speed * ts;
			} else {
				state = STATE_RUNNING;
			}
		} else if (state == STATE_RUNNING) {
			float p = ts * speed;
			changePos(p);
			roll_length += p;

			// Within three cards of the stop, the reel switches to the slow-down and plants the
			// result icon.
			if (roll_length <= 3 * Var.CARD_LENGTH) {
				state = STATE_REVERSE;
				r_count = 0;

				// current_pos − roll_length is where the remaining roll ends. Adding WHEEL_LENGTH
				// keeps it positive, and 2 absorbs rounding. p1 is the slot one past that card,
				// matching the sprite commit places at i = 1.
				int rep = (int) (current_pos + 2 - roll_length + Var.WHEEL_LENGTH)
						/ Var.CARD_LENGTH;

				int p1 = (((rep + 1) % 10) + 10) % 10;

				LogUtils.out("==== " + p1);
				icon_arr[p1] = slot_result;
				removeChild(sprite_arr[p1]);
				sprite_arr[p1] = allocSprite(slot_result);
				addChild(sprite_arr[p1]);
			}
		} else if (state == STATE_REVERSE) {
			// Speed falls by the tick count, not by elapsed time, reaching zero at r_count 42.
			// With r_count capped at 50, it then runs the other way at up to 8/42 of the spin
			// speed.
			float speed_ = speed - speed * r_count / 42;
			float p = ts * speed_;
			changePos(p);
			roll_length += p;

			// Stops once the roll is used up after at least 42 slowing ticks. The last step is
			// undone and current_pos is snapped to a whole card.
			if (roll_length >= 0 && r_count >= 42) {
				changePos(-p);
				roll_length -= p;
				int count = (int) ((current_pos - roll_length + 2) / Var.CARD_LENGTH);
				current_pos = count * Var.CARD_LENGTH;
				state = STATE_DONE;
			} else {
				r_count++;
				if (r_count > 50)
					r_count = 50;
			}

		}
	}
	
	
}
