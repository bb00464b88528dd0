package com.privalor.basket.util;

/**
 * Список элементов
 * <p>
 * Односвязный список поверх массивов с повторным использованием освобождённых ячеек
 *
 * @param <Type> тип списка
 */
public class FastList<Type> {

    /**
     * Размер массива по умолчанию
     */
    public final static int DEFAULT_FASTLIST_SIZE = 256;

    /**
     * Список элементов списка
     */
    protected Object list[];

    /**
     * Индексы следующих элементов
     */
    protected int next[];

    /**
     * Начало списка свободных ячеек, первый элемент, верхняя граница занятых ячеек, количество элементов
     */
    int recycle = -1, first = -1, top = 0, count = 0;

    /**
     * Конструктор по умолчанию
     */
    public FastList() {
        super();
        list = new Object[DEFAULT_FASTLIST_SIZE];
        next = new int[DEFAULT_FASTLIST_SIZE];
    }

    /**
     * Конструктор
     *
     * @param size размер массива элементов списка
     */
    public FastList(int size) {
        super();
        list = new Object[size];
        next = new int[size];
    }

    /**
     * Опустошить список
     */
    public void clear() {
        // Walks only the live chain to drop references; cells on the recycle chain are not
        // visited.
        for (int p = first; p != -1; p = next[p])
            list[p] = null;
        first = recycle = -1;
        top = 0;
        count = 0;
    }

    /**
     * Получить индекс первого элемента списка
     *
     * @return индекс в списке для первого элемента
     */
    public int first() {
        return first;
    }

    /**
     * Получить элемент
     *
     * @param p индекс элемента
     * @return элемент в списке
     */
    @SuppressWarnings("unchecked")
    public Type get(int p) {
        // Ударит ClassCastException. При желании можно вести учет
        // класса, переданного в конструкторе и сверять здесь
        return (Type) (list[p]);
    }

    /**
     * Получить размер списка
     *
     * @return размер списка
     */
    public int getCount() {
        return count;
    }


    /**
     * Получить индекс следующего элемента
     *
     * @param p индекс текущего элемента
     * @return индекс следующего
     */
    public int next(int p) {
        return next[p];
    }

    /**
     * Добавить значение
     *
     * @param value новый объект
     * @return индекс нового элемента
     */
    public int push(Type value) {
        int p;
        // Freed cells are reused first, and fresh cells come from top. The arrays never grow, so
        // pushing past the array size throws ArrayIndexOutOfBoundsException.
        if (recycle >= 0) {
            p = recycle;
            recycle = next[recycle];
        } else {
            p = top;
            top++;
        }
        list[p] = value;
        // New items are linked at the head, so iteration from first() runs newest to oldest;
        // next() returns -1 at the end.
        next[p] = first;
        first = p;
        count++;
        return p;
    }

    /**
     * Удалить объект из списка
     *
     * @param prev индекс предыдущего (по отношению к текущему)
     * @param p текущий
     */
    public void release(int prev, int p) {
        // The removed cell's element reference is cleared in both cases.
        if (p == first) {
            p = first;
            list[p] = null;
            first = next[first];
        } else {
            list[p] = null;
            next[prev] = next[p];
        }
        // The freed cell becomes the new head of the recycle chain, so it is the next one push
        // reuses.
        next[p] = recycle;
        recycle = p;
        count--;
    }

}
