package com.privalor.basket.sprites;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Сцена: Спрайт с изображением
 *
 */
public class ImageSprite extends SpriteBase {
    /**
     * Регион текстуры и координаты текстуры
     */
    protected TextureRegion texture_region;
    /**
     * Holds 8 floats, a u,v pair for each of the four quad corners, in the order set by
     * setTextureRegion.
     */
    protected ByteBuffer texcoordBuffer = Util.createFloatBuffer(4 * 2);
    /**
     * Ширина, высота
     */
    protected float width;
    protected float height;
    /**
     * Угол поворота (в градусах)
     */
    protected float angle = 0.0f;

    /**
     * Конструктор по умолчанию
     */
    public ImageSprite() {
        super();
    }

    /**
     * Конструктор по текстуре
     *
     * @param texture a {@link Texture}
     */
    public ImageSprite(Texture texture) {
        super();
        setTexture(texture);
        if (texture != null) {
            width = texture.getImageWidth();
            height = texture.getImageHeight();
        }
    }

    /**
     * Конструктор по регионе текстуры
     *
     * @param textureRegion a {@link TextureRegion}
     */
    public ImageSprite(TextureRegion textureRegion) {
        super();
        setTextureRegion(textureRegion);
        if (textureRegion != null) {
            width = textureRegion.getRegionSrcWidth();
            height = textureRegion.getRegionSrcHeight();
        }
    }

    @Override
    protected boolean commitTo(Engine engine, Object opaque) {
        // Invisible sprites report false, while a sprite with nothing changed since the last
        // commit reports true and keeps its earlier snapshot.
        if (texture_region == null || !isOnScreen() || alpha <= 0.0f)
            return false;
        SpriteSnapshot snapshot = (SpriteSnapshot) opaque;
        if (!needRecommit(snapshot))
            return true;
        MatrixStack modelview = engine.getMatrixStack();
        if (snapshot.vertexMatrix == null)
            snapshot.vertexMatrix = new Matrix();
        modelview.push();
        modelview.top().pushTranslate2D(x, y);
        // Angles within 0.01 degrees of zero skip the rotation entirely.
        if (angle > 0.01f || angle < -0.01f)
            modelview.top().pushRotation2D(angle);
        modelview.top().pushScale2D(width, height);
        modelview.top().copyTo(snapshot.vertexMatrix);
        modelview.pop();
        // The vertex buffer is the shared static unit quad and is not copied. Its size comes from
        // the scale above, so a 64x32 sprite spans x±32, y±16 around its centre.
        snapshot.vertexBuffer = vertexBuffer;
        snapshot.texcoordBuffer = texcoordBuffer;
        snapshot.mode = GL20.GL_TRIANGLE_STRIP;
        snapshot.texture = texture_region.getTexture();
        snapshot.start = 0;
        snapshot.count = 4;
        snapshot.red = red;
        snapshot.green = green;
        snapshot.blue = blue;
        snapshot.alpha = alpha;
        return true;
    }

    /**
     * Получить альфа-канал
     *
     * @return альфа-канал
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Получить угол вращения спрайта
     *
     * @return угол вращения спрайта
     */
    public float getAngle() {
        return angle;
    }

    /**
     * Получить высоту спрайта
     *
     * @return высота спрайта
     */
    public float getHeight() {
        return height;
    }

    /**
     * Получить левую координату спрайта
     *
     * @return левая координата спрайта
     */
    public float getLeft() {
        // Position is the sprite centre. For example, x = 100 and width = 40 give a left edge of
        // 80.
        return x - width / 2;
    }

    /**
     * Получить текстуру
     *
     * @return текстура
     */
    public Texture getTexture() {
        return texture_region == null ? null : texture_region.getTexture();
    }

    /**
     * Получить верхнюю координату спрайта
     *
     * @return верхняя координата спрайта
     */
    public float getTop() {
        return y - height / 2;
    }

    /**
     * Получить ширину спрайта
     *
     * @return ширина спрайта
     */
    public float getWidth() {
        return width;
    }

    /**
     * Повернуть на градусы
     *
     * @param deg градусы
     */
    public void rotate(float deg) {
        angle += deg;
        // This normalises only once the angle leaves [-360, 720]. For example, 750 becomes 750 −
        // 360·2 = 30.
        if ((angle > 720) | (angle < -360))
            angle -= 360 * Math.floor(angle / 360.0f);
        setNeedRecommit();
    }

    /**
     * Установить угол вращения
     *
     * @param angle угол вращения
     */
    public void setAngle(float angle) {
        this.angle = angle;
        setNeedRecommit();
    }

    public void setHeight(float height) {
        this.height = height;
        setNeedRecommit();
    }

    /**
     * Установить ширину и высоту
     *
     * @param width  ширина
     * @param height высота
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        setNeedRecommit();
    }

    /**
     * Установить буфер координат текстуры
     *
     * @param buffer новый буфер
     */
    public void setTexcoordBuffer(ByteBuffer buffer) {
        // Copies exactly 8 floats into the sprite's own buffer, so the source must hold at least
        // that many. It does not mark the sprite for recommit.
        Util.copyFloatBuffer(texcoordBuffer, 0, buffer, 0, 4 * 2);
    }

    /**
     * Установить текстуру
     *
     * @param texture текстура
     */
    public void setTexture(Texture texture) {
        if (texture == null)
            texture_region = null;
        else
            setTextureRegion(new TextureRegion(texture));
    }

    /**
     * Установить зону отображения текстуры
     *
     * @param textureRegion зона отображения текстуры
     */
    public void setTextureRegion(TextureRegion textureRegion) {
        // The identity check means passing the same region again does not reset the size to the
        // region's source size.
        if (texture_region != textureRegion) {
            texture_region = textureRegion;
            if (textureRegion != null) {
                FloatBuffer fb = texcoordBuffer.asFloatBuffer();
                float u1 = textureRegion.getU();
                float u2 = textureRegion.getU2();
                float v1 = textureRegion.getV();
                float v2 = textureRegion.getV2();
                // Corner order is (u1,v1), (u1,v2), (u2,v1), (u2,v2). This matches the
                // vertexBuffer order (-,-), (-,+), (+,-), (+,+) for the strip.
                fb.put(u1);
                fb.put(v1);
                fb.put(u1);
                fb.put(v2);
                fb.put(u2);
                fb.put(v1);
                fb.put(u2);
                fb.put(v2);
                ((Buffer) fb).position(0);
                width = textureRegion.getRegionSrcWidth();
                height = textureRegion.getRegionSrcHeight();
            }
            setNeedRecommit();
        }
    }

    /**
     * Установить ширину спрайта
     *
     * @param width ширина спрайта
     */
    public void setWidth(float width) {
        this.width = width;
        setNeedRecommit();
    }

    // Данные, общие для всех спрайтов
    public static ByteBuffer vertexBuffer = Util.createFloatBuffer(new float[]{-0.5f, -0.5f, -0.5f, 0.5f, 0.5f, -0.5f,
            0.5f, 0.5f});
}
