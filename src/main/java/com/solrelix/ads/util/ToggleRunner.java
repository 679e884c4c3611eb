package com.solrelix.ads.util;

/**
 * Takes the tasks in turn instead of by chance, skipping those that can't run (null or no rate).
 */
public class ToggleRunner extends RandomizedRunner {

	private int last = -1;

	public ToggleRunner(int[] rates, Runnable[] tasks) {
		super(rates, tasks);
	}

	@Override
	int nextTask() {
		for (int n = 1; n <= tasks.length; n++) {
			int i = (last + n) % tasks.length;
			if (usable(i))
				return last = i;
		}
		return -1;
	}
}
