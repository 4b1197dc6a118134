/*
 * The constant names are used unchanged inside log and config paths, and saveLog walks them in
 * declaration order.
 */
package com.norrovan.struct;

/**
 * x3的模块，模块名即x3Home下的目录名
 */
public enum X3Enum {
	xpush, xstate, xup, dea, dbworker, cloudcontrol
}
