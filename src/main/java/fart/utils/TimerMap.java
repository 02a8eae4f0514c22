/*
 * Holds Timer instances by name in a hash map and forwards start, pause, stop, reset and
 * elapsed-time queries to them. Control calls on an unknown name do nothing, and queries on an
 * unknown name return 0. Adding under an existing name replaces the earlier timer.
 */
package fart.utils;

import java.util.HashMap;

public class TimerMap
{
	protected HashMap<String, Timer> timers = new HashMap<String, Timer>();

	public void addTimer(String name)
	{
		timers.put(name, new Timer());
	}

	/**
	 * avg_num is passed unchanged to the Timer constructor.
	 */
	public void addTimer(String name, int avg_num)
	{
		timers.put(name, new Timer(avg_num));
	}

	public void removeTimer(String name)
	{
		timers.remove(name);
	}

	public void clear()
	{
		timers.clear();
	}

	public void startTimer(String name)
	{
		// The containsKey guard turns calls on unknown names into no-ops instead of null
		// dereferences.
		if (timers.containsKey(name))
			timers.get(name).start();
	}

	public void pauseTimer(String name)
	{
		if (timers.containsKey(name))
			timers.get(name).pause();
	}

	public void stopTimer(String name)
	{
		if (timers.containsKey(name))
			timers.get(name).stop();
	}

	public void resetTimer(String name)
	{
		if (timers.containsKey(name))
			timers.get(name).reset();
	}

	public double getElapsedSeconds(String name)
	{
		if (timers.containsKey(name))
			return timers.get(name).getElapsedSeconds();

		// A missing name returns 0, which cannot be told apart from a timer that has recorded no
		// time.
		return 0;
	}

	public double getAverageElapsedSeconds(String name)
	{
		if (timers.containsKey(name))
			return timers.get(name).getAverageElapsedSeconds();

		return 0;
	}
}
