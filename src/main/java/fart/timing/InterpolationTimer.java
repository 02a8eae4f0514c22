package fart.timing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Drives an Interpolator from a Swing timer, so listener calls run on the Swing event thread every
 * time_step milliseconds until duration seconds have passed.
 */
public class InterpolationTimer implements ActionListener
{
	private final InterpolationListener listener;
	private final Interpolator interpolator;
	private final double duration;
	private double start_time;
	private double elapsed_time;
	private final int time_step;
	private Timer timer;
	private double alpha;
	
	public InterpolationTimer(Interpolator interpolator, InterpolationListener listener, double duration, int time_step)
	{
		assert(duration >= 0);
			
		this.interpolator = interpolator;
		this.listener = listener;
		this.duration = duration;
		this.time_step = time_step;
	}

	public void start(int delay)
	{
		// check if already running
		if(isRunning())
			return;
		
		// reset alpha
		alpha = 0;
		
		// get current time
		start_time = (System.nanoTime() / 1e9) + (delay / 1000.0);

		// create and start timer
		timer = new Timer(time_step, this);
		timer.setRepeats(true);
		timer.setInitialDelay(delay);
		timer.start();
	}
	
	public boolean isRunning()
	{
		if(timer != null)
			return timer.isRunning();
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// get passed time since start in seconds
		elapsed_time = (System.nanoTime() / 1e9) - start_time;
		
		// check if end of animation is reached
		if(elapsed_time >= duration)
		{
			// The last call always passes alpha 1 and t 1, even when time overshoots, so listeners
			// end exactly at the target; a duration of 0 lands here on the first tick, never
			// dividing by zero.
			listener.interpolate(1, elapsed_time, 1);
			timer.stop();
		}
		// continue animation
		else
		{
			// calculate normalized time
			double t = elapsed_time / duration;
			
			// interpolate position based on time
			alpha = interpolator.interpolate(t);
	
			// send interpolated position to caller
			listener.interpolate(alpha, elapsed_time, t);
		}
	}
	
	public Interpolator getInterpolator()
	{
		return interpolator;
	}
}
