package com.privalor.basket.util;

import com.privalor.basket.math.Matrix;

/**
 * Стэк матриц
 *
 */
public class MatrixStack {
    /**
     * Максимальный размер стэка
     */
    public static final int MAX_STACK_SIZE = 32;

    /**
     * Массив стека
     */
    private Matrix stack[];

    /**
     * Текущий размер стека
     */
    private int top = 0;

    /**
     * Конструктор по умолчанию
     */
    public MatrixStack() {
        this(MAX_STACK_SIZE);
    }

    /**
     * Конструктор
     *
     * @param maxSize максимальный размер стека
     */
    public MatrixStack(int maxSize) {
        int i;
        stack = new Matrix[maxSize];
        for (i = 0; i < maxSize; i++)
            stack[i] = new Matrix();
        reset();
    }

    /**
     * Экземпляр стека
     */
    private static MatrixStack instance = null;

    /**
     * Получить экземпляр стека
     *
     * @return экземпляр стека
     */
    public static MatrixStack getInstance() {
        // Lazily creates one shared stack with no synchronisation.
        if (instance == null)
            instance = new MatrixStack();
        return instance;
    }

    /**
     * Находится ли указанная точка на экране
     * <p>
     * todo: Сделать!
     *
     * @param x координата X
     * @param y координата Y
     * @param z координата Z
     * @return true - находится, false - не находится
     */
    public boolean isOnScreen(int x, int y, int z) {
        return true;
    }


    /**
     * Вытащить верхнюю матрицу из стека
     */
    public void pop() {
        // Popping the last level never lets top fall below 1. It resets the base to identity, so
        // an unbalanced pop still leaves a usable matrix.
        if (--top == 0) {
            top = 1;
            stack[0].loadIdentity();
        }
    }

    /**
     * Положить текущую матрицу в стек
     */
    public void push() {
        // The new level starts as a copy of the current top, so transforms accumulate. More than
        // maxSize−1 pushes without pops overrun the array.
        stack[top - 1].copyTo(stack[top]);
        top++;
    }

    /**
     * Сбросить стек
     */
    public void reset() {
        // Level 0 always exists, which is why top() can safely index top − 1.
        top = 1;
        stack[0].loadIdentity();
    }

    /**
     * Получить верхнюю матрицу
     *
     * @return верхняя матрица
     */
    public Matrix top() {
        return stack[top - 1];
    }

    /**
     * Сделать 2D трансформ
     * <p>
     * todo: Сделать!
     *
     * @param x координата X
     * @param y координата Y
     * @return всегда 0
     */
    public float transform2D(float x, float y) {
        return 0.0f;
    }
}
