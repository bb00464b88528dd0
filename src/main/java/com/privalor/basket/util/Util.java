package com.privalor.basket.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Разные полезные функции
 */
public class Util {
    static {
        // Loading the library at class initialisation means the first use of Util fails if the
        // "basket" native library is missing. Every native method below depends on it.
        System.loadLibrary("basket");
        nativeClassInit();
    }

    /**
     * Конвертировать поток ввода в байтовый массив
     *
     * @param is исходный поток данных
     * @return сконвертированный массив
     * @throws IOException ошибка чтения потока
     */
    public static byte[] InputStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b;
        // Reads one byte per call, so wrapping a slow stream in a buffered one matters for large
        // inputs.
        while ((b = is.read()) != -1)
            buffer.write(b);
        byte[] result = buffer.toByteArray();
        buffer.close();
        return result;
    }

    /**
     * Копирует числа из одного буфера в другой.
     *
     * @param dst    dst
     * @param dstPos dstPos
     * @param src    src
     * @param srcPos srcPos
     * @param count  количество элементов
     */
    public static native void copyFloatBuffer(Buffer dst, int dstPos, Buffer src, int srcPos, int count);

    /**
     * Копирует массив в буфер
     *
     * @param src src
     * @param dst dst
     */
    public static void copyFloatBuffer(float[] src, ByteBuffer dst) {
        FloatBuffer fb = dst.asFloatBuffer();
        // Writing through the float view leaves dst's own position unchanged, so only the byte
        // buffer is rewound.
        fb.put(src);
        ((Buffer) dst).position(0);
    }

    /**
     * Создание буфера
     *
     * @param size размер buffer-а
     * @return новый буфер
     */
    public static ByteBuffer createFloatBuffer(int size) {
        // The size is counted in floats, 4 bytes each, and native byte order is set so GL and
        // native code read the values directly. For example, size 8 gives 32 bytes.
        ByteBuffer b = ByteBuffer.allocateDirect(size * 4);
        b.order(ByteOrder.nativeOrder());
        return b;
    }

    /**
     * Создание буфера
     *
     * @param value значения
     * @return новый буфер
     */
    public static ByteBuffer createFloatBuffer(float value[]) {
        ByteBuffer b = ByteBuffer.allocateDirect(4 * value.length);
        b.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = b.asFloatBuffer();
        buffer.put(value);
        ((Buffer) b).position(0);
        return b;
    }

    /**
     * Создание буфера
     *
     * @param value  значения
     * @param offset смещение числа в буфере
     * @param count  количество элементов
     * @return новый буфер
     */
    public static ByteBuffer createFloatBuffer(float value[], int offset, int count) {
        ByteBuffer b = ByteBuffer.allocateDirect(4 * count);
        b.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = b.asFloatBuffer();
        buffer.put(value, offset, count);
        ((Buffer) b).position(0);
        return b;
    }

    /**
     * Создание целочисленного буфера
     *
     * @param size размер buffer-а
     * @return новый буфер
     */
    public static ByteBuffer createIntBuffer(int size) {
        // Same layout as createFloatBuffer; only the intended element type differs.
        ByteBuffer b = ByteBuffer.allocateDirect(size * 4);
        b.order(ByteOrder.nativeOrder());
        return b;
    }

    /**
     * Создание буфера
     *
     * @param value значения
     * @return новый буфер
     */
    public static ByteBuffer createShortBuffer(short value[]) {
        ByteBuffer b = ByteBuffer.allocateDirect(2 * value.length);
        b.order(ByteOrder.nativeOrder());
        ShortBuffer buffer = b.asShortBuffer();
        buffer.put(value);
        ((Buffer) b).position(0);
        return b;
    }

    /**
     * Native-Инициализация класса
     */
    private static native void nativeClassInit();

    /**
     * Записать в буфер линию
     *
     * @param buffer буфер
     * @param offset смещение в буфере
     * @param x0     X начала
     * @param y0     Y начала
     * @param x1     X конца
     * @param y1     Y конца
     */
    public static native void writeLine2D(Buffer buffer, int offset, float x0, float y0, float x1, float y1);

    /**
     * Записать в буфер прямоугольник
     */
    public static native void writeRect2D(Buffer buffer, int offset, float x, float y, float width, float height);

    /**
     * Записать в буфер индекс прямоугольников
     *
     * @param buffer буфер
     * @param count  количество прямоугольников
     */
    public static native void writeRectsIndexBuffer(Buffer buffer, int count);

    /**
     * Контекст приложения.
     */
    public static Context context = null;
}
