package com.teltario.taskwidget;

/**
 * Raw ints do not follow regenerated resource ids and must be kept in step by hand.
 */
public final class AttrIds {
	// attribute resource ids
	public static final int[] attrIds = { 2130771968, 2130771969 };
}
