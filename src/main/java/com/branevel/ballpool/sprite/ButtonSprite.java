/*
 * Turns an image sprite into a push button driven by pointer motion events. It tracks one motion
 * id at a time: on begin it shows the pressed look, during moves it switches between the pressed
 * and normal look depending on whether the pointer is inside, and on release it restores the
 * normal look and calls the handler if the release lands inside. The look comes from setInside,
 * which scales the sprite from its texture region and sets tint and alpha.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.MotionService;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class ButtonSprite extends ImageSprite implements Motionable {
    public float captureScale = 1.0f;
    /**
     * Id of the motion this button follows, or -1 when it follows none.
     */
    int currentMotionId = -1;
    public Handler handler;
    public int id;
    public float insideAlpha = 1.0f;
    public float insideScale = 1.0f;
    protected boolean isInside = false;
    public float normalAlpha = 1.0f;
    public float normalScale = 1.0f;
    protected float touch_rgb = 1.0f;
    protected boolean touchable = true;

    public interface Handler {
        void onButtonClick(int i);
    }

    public ButtonSprite(Texture texture) {
        super(texture);
    }

    public ButtonSprite(TextureRegion region) {
        super(region);
    }

    public boolean isInside(float x, float y) {
        if (!isVisible() || !this.touchable) {
            return false;
        }
        float dx = x - getX();
        float dy = y - getY();
        // The hit box is centred on the sprite and uses strict comparisons, so with width 100 and
        // captureScale 1.2 only |dx| < 60 counts as inside.
        if (Math.abs(dx) >= (getWidth() / 2.0f) * this.captureScale || Math.abs(dy) >= (getHeight() / 2.0f) * this.captureScale) {
            return false;
        }
        return true;
    }

    public void onMotionBegin(int id, float x, float y) {
        // A second motion that starts while one is already followed is cancelled instead of taking
        // over the button.
        if (this.currentMotionId != -1) {
            MotionService.cancelMotion(id);
            return;
        }
        this.currentMotionId = id;
        setInside(true);
    }

    public void onMotionCancel(int id) {
        if (this.currentMotionId == id) {
            this.currentMotionId = -1;
            setInside(false);
        }
    }

    public void onMotionMove(int id, float x, float y) {
        if (this.currentMotionId == id) {
            if (isInside(x, y)) {
                setInside(true);
            } else {
                setInside(false);
            }
        }
    }

    public void onMotionOver(int id, float x, float y) {
        if (this.currentMotionId == id) {
            this.currentMotionId = -1;
            // The button is reset before the handler runs, so a handler that changes the button
            // starts from the normal look.
            setInside(false);
            if (isInside(x, y) && this.handler != null) {
                this.handler.onButtonClick(this.id);
            }
        }
    }

    public void setAlpha(float alpha) {
        if (this.isInside) {
            // The given alpha is scaled by the factor for the current state, so 0.5 with
            // insideAlpha 0.8 becomes 0.4.
            super.setAlpha(this.insideAlpha * alpha);
        } else {
            super.setAlpha(this.normalAlpha * alpha);
        }
    }

    public void setInside(boolean isInside) {
        boolean unchanged = true;
        // Without a texture region there is no source size to scale, so nothing changes.
        if (this.texture_region != null) {
            if (isInside != this.isInside) {
                unchanged = false;
            }
            // Even when the state is the same, the look is applied again if alpha differs from
            // insideAlpha.
            if (!unchanged || this.alpha != this.insideAlpha) {
                this.isInside = isInside;
                if (isInside) {
                    setColor(this.touch_rgb, this.touch_rgb, this.touch_rgb, this.insideAlpha);
                    setSize(this.texture_region.getRegionSrcWidth() * this.insideScale, this.texture_region.getRegionSrcHeight() * this.insideScale);
                    return;
                }
                // The release look keeps the current colour channels and sets only normalAlpha and
                // the normal size.
                setColor(this.red, this.green, this.blue, this.normalAlpha);
                setSize(this.texture_region.getRegionSrcWidth() * this.normalScale, this.texture_region.getRegionSrcHeight() * this.normalScale);
            }
        }
    }

    public void setTouchable(boolean touchable, float rgb) {
        this.touchable = touchable;
        this.touch_rgb = rgb;
        // touch_rgb also becomes the pressed tint, and while not touchable isInside returns false,
        // so a release never clicks.
        if (!touchable) {
            setColor(rgb, rgb, rgb, this.alpha);
        } else {
            setColor(this.red, this.green, this.blue, this.alpha);
        }
    }
}
