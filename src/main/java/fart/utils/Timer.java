package fart.utils;

/**
 * Measures seconds between start and stop, leaving out paused spans, and averages the last
 * avg_num measurements.
 */
public class Timer
{
	protected final double[] history;
	protected int count = 0;
	protected int next = 0;

	protected long start_time = 0;
	protected double elapsed = 0;
	protected boolean running = false;
	protected boolean paused = false;

	/**
	 * The average is the last measurement only.
	 */
	public Timer()
	{
		this( 1 );
	}

	public Timer( int avg_num )
	{
		history = new double[avg_num];
	}

	/**
	 * Begins a new measurement, or resumes a paused one.
	 */
	public void start()
	{
		if( running )
			return;
		if( !paused )
			elapsed = 0;
		paused = false;
		running = true;
		start_time = System.nanoTime();
	}

	public void pause()
	{
		if( !running )
			return;
		elapsed += ( System.nanoTime() - start_time ) / 1e9;
		running = false;
		paused = true;
	}

	/**
	 * Ends the measurement and adds it to the average. Without a start before it, this does
	 * nothing.
	 */
	public void stop()
	{
		if( !running && !paused )
			return;
		pause();
		paused = false;
		history[next] = elapsed;
		next = ( next + 1 ) % history.length;
		count = Math.min( count + 1, history.length );
	}

	/**
	 * Drops the current measurement and the average.
	 */
	public void reset()
	{
		running = false;
		paused = false;
		elapsed = 0;
		count = 0;
		next = 0;
	}

	/**
	 * Seconds of the current measurement so far, or of the last one after stop.
	 */
	public double getElapsedSeconds()
	{
		return running ? elapsed + ( System.nanoTime() - start_time ) / 1e9 : elapsed;
	}

	/**
	 * Mean of the last measurements, 0 before the first stop.
	 */
	public double getAverageElapsedSeconds()
	{
		double sum = 0;
		for( int i = 0; i < count; i++ )
			sum += history[i];
		return count == 0 ? 0 : sum / count;
	}
}
