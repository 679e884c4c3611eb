package com.solrelix.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrelix.ads.util.RandomizedRunner;
import com.solrelix.ads.util.ToggleRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pick of the next ad network by the policy's rates (AdsView.scheduleTimers' runners). */
@RunWith(RobolectricTestRunner.class)
public class AdRunnerTest {
	private final int[] runs = new int[3];

	private Runnable[] tasks() {
		Runnable[] tasks = new Runnable[3];
		for (int i = 0; i < 3; i++) {
			final int n = i;
			tasks[i] = () -> runs[n]++;
		}
		return tasks;
	}

	@Test
	public void randomizedRunnerPicksByRateAndSkipsWhatCannotRun() {
		RandomizedRunner runner = new RandomizedRunner(new int[] { 0, 3, 1 }, tasks());
		for (int i = 0; i < 4000; i++)
			runner.runNextTask();
		assertEquals(0, runs[0]);
		assertTrue(runs[1] + " of 4000", runs[1] > 2800 && runs[1] < 3200);
		assertEquals(4000, runs[1] + runs[2]);

		Runnable[] withMissing = tasks();
		withMissing[2] = null;
		runs[1] = runs[2] = 0;
		runner = new RandomizedRunner(new int[] { 5, 0, 5 }, withMissing);
		for (int i = 0; i < 50; i++)
			runner.runNextTask();
		assertArrayEquals(new int[] { 50, 0, 0 }, runs);

		new RandomizedRunner(new int[] { 0, 0, 0 }, tasks()).runNextTask();
		assertArrayEquals(new int[] { 50, 0, 0 }, runs);
	}

	@Test
	public void toggleRunnerTakesTheNetworksWithARateInTurn() {
		RandomizedRunner runner = new ToggleRunner(new int[] { 2, 0, 1 }, tasks());
		runner.runNextTask();
		assertArrayEquals(new int[] { 1, 0, 0 }, runs);
		runner.runNextTask();
		assertArrayEquals(new int[] { 1, 0, 1 }, runs);
		runner.runNextTask();
		assertArrayEquals(new int[] { 2, 0, 1 }, runs);
	}
}
