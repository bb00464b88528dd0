package com.privalor.basket.sprites;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.util.Util;

/**
 * Сцена: Спрайт с линией
 *
 */
public class LineSprite extends SpriteBase {
    /**
     * Линия спрайта
     */
    protected float x0;
    protected float y0;
    protected float x1;
    protected float y1;

    @Override
    protected boolean commitTo(Engine engine, Object opaque) {
        // Unlike ImageSprite, a line is committed even at zero alpha.
        if (!isOnScreen())
            return false;
        SpriteSnapshot snapshot = (SpriteSnapshot) opaque;
        if (!needRecommit(snapshot))
            return true;
        if (snapshot.vertexMatrix == null)
            snapshot.vertexMatrix = new Matrix();
        // The buffer is sized for 4 floats, two x,y endpoints, and is allocated once per snapshot,
        // then rewritten on each recommit.
        if (snapshot.vertexBuffer == null)
            snapshot.vertexBuffer = Util.createFloatBuffer(4);
        Util.writeLine2D(snapshot.vertexBuffer, 0, x0, y0, x1, y1);
        // The current top matrix is copied without any push, because the endpoints are already in
        // the line's own coordinates.
        engine.getMatrixStack().top().copyTo(snapshot.vertexMatrix);
        snapshot.mode = GL20.GL_LINES;
        snapshot.start = 0;
        snapshot.count = 2;
        snapshot.red = red;
        snapshot.green = green;
        snapshot.blue = blue;
        snapshot.alpha = alpha;
        return true;
    }

    /**
     * Получить первую X линии
     *
     * @return X линии
     */
    public float getX0() {
        return x0;
    }

    /**
     * Получить 2-ю X линии
     *
     * @return X линии
     */
    public float getX1() {
        return x1;
    }

    /**
     * Получить первую Y линии
     *
     * @return Y линии
     */
    public float getY0() {
        return y0;
    }

    /**
     * Получить 2-ю Y линии
     *
     * @return Y линии
     */
    public float getY1() {
        return y1;
    }

    /**
     * Установить линию
     *
     * @param x0 X начала
     * @param y0 Y начала
     * @param x1 X конца
     * @param y1 Y конца
     */
    public void setLinePosition(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        setNeedRecommit();
    }
}
