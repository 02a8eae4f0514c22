package fart.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class TimerMapTest
{
	@Test
	public void averagesTheLastMeasurementsWithoutPausedSpans() throws Exception
	{
		TimerMap timers = new TimerMap();
		timers.addTimer("t", 2);
		timers.startTimer("t");
		Thread.sleep(100);
		timers.pauseTimer("t");
		Thread.sleep(400);
		timers.startTimer("t");
		timers.stopTimer("t");
		timers.startTimer("t");
		timers.stopTimer("t");
		// about (0.1 + 0) / 2; counting the pause would give at least 0.25
		double avg = timers.getAverageElapsedSeconds("t");
		assertTrue(avg >= 0.05 && avg < 0.25, "average " + avg);

		// a third measurement pushes the first out of the two averaged
		timers.startTimer("t");
		timers.stopTimer("t");
		assertTrue(timers.getAverageElapsedSeconds("t") < 0.05);
	}
}
