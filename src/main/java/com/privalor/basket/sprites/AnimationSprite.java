/*
 * Draws a sprite through an Animation object that does the drawing, while the sprite keeps only
 * placement, size, color and a per-sprite state. setAnimation creates or restarts that state, tick
 * advances it by elapsed time unless paused, and commitTo draws it under a model-view matrix built
 * from position, angle and size. commitTo then records the sprite's color in the snapshot.
 */
package com.privalor.basket.sprites;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Animation;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.util.MatrixStack;

/**
 * Сцена: Спрайт с анимацией
 *
 */
public class AnimationSprite extends SpriteBase {
    public float width;
    public float height;
    /**
     * Created by the first animation that is set and then kept; later setAnimation calls restart
     * it instead of creating a new one.
     */
    protected Object state = null;
    protected Animation animation = null;
    public int color = 0;
    protected boolean paused = false;

    /**
     * Угол поворота (в градусах)
     */
    public float angle = 0.0f;

    /**
     * Конструктор по умолчанию
     */
    public AnimationSprite() {
        super();
    }

    /**
     * Конструктор
     *
     * @param animation a {@link Animation}
     */
    public AnimationSprite(Animation animation) {
        super();
        setAnimation(animation);
    }

    @Override
    protected boolean commitTo(Engine engine, Object opaque) {
        boolean result = false;
        MatrixStack modelview = engine.getMatrixStack();
        if (animation != null && isOnScreen() && !(alpha <= 0.0f)) {
            // Pushing a copy of the current top and popping after the commit leaves the engine's
            // shared stack as it was for the next sprite.
            modelview.push();
            modelview.top().pushTranslate2D(x, y);
            modelview.top().pushRotation2D(angle);
            // Width and height act as scale factors, so whatever the animation draws is scaled by
            // the sprite's size.
            modelview.top().pushScale2D(width, height);
            result = animation.commitWith(engine, state, opaque);
            modelview.pop();
            SpriteSnapshot snapshot = (SpriteSnapshot) opaque;
            snapshot.red = red;
            snapshot.green = green;
            snapshot.blue = blue;
            snapshot.alpha = alpha;
        }
        return result;
    }

    /**
     * Установить анимацию
     *
     * @param animation a {@link Animation}
     */
    public void setAnimation(Animation animation) {
        this.animation = animation;
        if (animation != null) {
            if (state == null)
                state = animation.createState();
            else
                animation.restart(state);
        }
    }

    /**
     * Поставить на паузу
     *
     * @param pause true - пауза, false - продолжить
     */
    public void setPause(boolean pause) {
        paused = pause;
    }

    @Override
    public void tick(long elapsed) {
        // The state only advances here, so a paused sprite keeps its current state while it is
        // still drawn.
        if (!paused && animation != null)
            animation.tickState(state, elapsed);
    }
}
