/*
 * An event object carrying only the id of the book being unbound, fixed when the event is created.
 */
package com.tortator.ngl.bean;

/**
 * @description：解绑书籍事件
 */
public class Bus_Item {
	private long bookId;

	public Bus_Item(long bookId) {
		this.bookId = bookId;
	}

	public long getBookId() {
		return bookId;
	}
}
