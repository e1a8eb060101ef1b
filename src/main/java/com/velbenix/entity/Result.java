/*
 * Gson target for a list reply; a reply without a list key gives no items.
 */
package com.velbenix.entity;

import java.util.ArrayList;
import java.util.List;

/** A list reply, {"list":[...]}. */
public class Result<T> {

	private List<T> list = new ArrayList<>();

	public List<T> getList() {
		return list;
	}
}
