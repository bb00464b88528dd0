package com.privalor.basket.util;

import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;

/**
 * Класс для работы с интерфейсом GL
 *
 */
public class GLHelper {
    /**
     * Интерфейс GL любой версии
     */
    public static GLCommon gl;
    /**
     * Интерфейс OpenGL ES 1.0
     */
    public static GL10 gl10;
    /**
     * Интерфейс OpenGL ES 2.0
     */
    public static GL20 gl20;

    /**
     * Устанавливает интерфейс GL
     *
     * @param gl интерфейс отрисовки
     */
    public static void setGL(GLCommon gl) {
        GLHelper.gl = gl;
        // Only the field matching the version is assigned; the other keeps whatever was set
        // before. Versions from 0x20000 up must implement GL20.
        if (gl.glVersion() >= GL20.version)
            gl20 = (GL20) gl;
        else
            gl10 = (GL10) gl;
    }
}
