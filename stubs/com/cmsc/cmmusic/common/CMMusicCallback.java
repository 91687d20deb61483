package com.cmsc.cmmusic.common;

/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md).
 */
public interface CMMusicCallback<T> {
	void operationResult(T result);
}
