package com.solrelix.ads.util;

import com.solrelix.ads.view.AdsView;

import java.util.Random;

/**
 * Runs one of its tasks per call, picked at random with the chance of each task set by its rate
 * (tasks and rates share indices). A task that is null or has no positive rate is never picked.
 * With runOnUIThread the task is posted to the view's thread.
 */
public class RandomizedRunner {

	final int[] rates;
	final Runnable[] tasks;
	private AdsView view;
	private boolean runOnUIThread;
	private final Random random = new Random();

	public RandomizedRunner(int[] rates, Runnable[] tasks) {
		this.rates = rates;
		this.tasks = tasks;
	}

	public void setView(AdsView view) {
		this.view = view;
	}

	public void setRunOnUIThread(boolean runOnUIThread) {
		this.runOnUIThread = runOnUIThread;
	}

	public void runNextTask() {
		int next = nextTask();
		if (next < 0)
			return;
		if (runOnUIThread && view != null)
			view.post(tasks[next]);
		else
			tasks[next].run();
	}

	final boolean usable(int index) {
		return tasks[index] != null && rates[index] > 0;
	}

	/** The index of the task to run next, or -1 when none can run. */
	int nextTask() {
		int total = 0;
		for (int i = 0; i < tasks.length; i++)
			if (usable(i))
				total += rates[i];
		if (total == 0)
			return -1;
		int pick = random.nextInt(total);
		for (int i = 0; i < tasks.length; i++) {
			if (usable(i)) {
				pick -= rates[i];
				if (pick < 0)
					return i;
			}
		}
		return -1;
	}
}
