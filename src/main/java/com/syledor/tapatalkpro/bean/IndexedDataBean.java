/*
 * Holds an int index, an int count and an untyped data object; both ints start at 0 and data is
 * null until set, and callers must cast getData themselves.
 */
package com.syledor.tapatalkpro.bean;

public final class IndexedDataBean {
	
	private int index;
	private Object data;
    private int count;

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setData(Object data) {
		this.data = data;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final Object getData() {
		return data;
	}


}
