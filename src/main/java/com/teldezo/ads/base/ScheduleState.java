/*
 * Run states of an ad schedule; AdsSchedulerBase starts at NOT_RUNNING and sets RUNNING once its
 * task is posted.
 */
package com.teldezo.ads.base;

public enum ScheduleState {
	NOT_RUNNING,
	RUNNING,
	PAUSED,
	STOPPED
}
