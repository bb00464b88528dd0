package com.zentelio.utils;

/**
 * Doubly linked list with one shared cursor (iter, next, remove) and a pool of up to maxPoolSize
 * spare nodes. add() during a walk appends an element the walk still reaches. clear() during a
 * walk ends it: next() then returns null and remove() does nothing, so an element added after the
 * clear is kept.
 */
public class PooledLinkedList<T> {
	private static class Item<T> {
		T payload;
		Item<T> prev, next;
	}

	private Item<T> head, tail;
	private Item<T> iter;
	private Item<T> curr;
	private Item<T> pool;
	private int poolSize = 0;
	private final int maxPoolSize;

	public PooledLinkedList(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void add(T payload) {
		Item<T> item = pool;
		if (item != null) {
			// Pooled nodes are linked through next.
			pool = item.next;
			poolSize--;
		} else {
			item = new Item<T>();
		}
		item.payload = payload;
		// A node taken from the pool still points into the pool, so it is cut off here.
		item.next = null;
		item.prev = tail;
		if (tail == null) {
			head = item;
		} else {
			tail.next = item;
		}
		tail = item;
		// A walk standing on the old tail goes on to the new element.
		if (iter == null && curr != null && curr.next == item) {
			iter = item;
		}
	}

	public void clear() {
		Item<T> item = head;
		while (item != null) {
			Item<T> next = item.next;
			// Nodes past maxPoolSize are dropped, and the payloads are cleared either way.
			free(item);
			item = next;
		}
		head = tail = null;
		iter = curr = null;
	}

	public void iter() {
		iter = head;
		curr = null;
	}

	public T next() {
		if (iter == null) {
			curr = null;
			return null;
		}
		curr = iter;
		iter = iter.next;
		return curr.payload;
	}

	/**
	 * Unlinks the element last returned by next(); the walk goes on with the one after it.
	 */
	public void remove() {
		if (curr == null) {
			return;
		}
		Item<T> item = curr;
		// Cleared first, so a second remove without a next does nothing. iter already points past
		// this element.
		curr = null;
		if (item.prev == null) {
			head = item.next;
		} else {
			item.prev.next = item.next;
		}
		if (item.next == null) {
			tail = item.prev;
		} else {
			item.next.prev = item.prev;
		}
		free(item);
	}

	private void free(Item<T> item) {
		item.payload = null;
		item.prev = null;
		// A maxPoolSize of 0 never pools a node.
		if (poolSize < maxPoolSize) {
			item.next = pool;
			pool = item;
			poolSize++;
		} else {
			item.next = null;
		}
	}
}
