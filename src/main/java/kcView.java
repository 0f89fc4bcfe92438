import java.applet.Applet;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;

/**
 * View is the core of the communicator. Its thread fetches the image of
 * the picked camera for each panel, scales it to the panel size and
 * hands it to the panel for display.
 */

class kcView extends Panel implements Runnable {

	/* -----------------------------------------------------
					   Constants
	   ----------------------------------------------------- */
	int c_SleepLength; /* wait a while before redraw next frame. */

	/* -----------------------------------------------------
					   peers
	   ----------------------------------------------------- */

	private Applet app;
	private kcProductor productor; // For fetching filename, folder and image. In addition,
                                 // it also can tell us if folder image is changed recently.

	/* -----------------------------------------------------
					   Members
	   ----------------------------------------------------- */
	private Image image = null;
    private String threadName; // for identifying multi-thread.
	Thread thread;
    private String host = null; // server host name
    private kcPanel[] panels; // Panel for displaying images.
    private kcLuckPicker luckPicker; // Lucky pick controller
	private boolean showStats = false;
	private Image scaledImage = null;
	int c_def_width;
	int c_def_height;

/**
 * Constructor.
 */

public kcView() {}


public kcView(Applet app, String id, String host, String debug,
	          kcPanel[] pan, kcLuckPicker lucky)
{
	// Converts the 1-based ID to a 0-based thread name; a non-numeric ID throws
	// NumberFormatException.
	this.threadName = String.valueOf(Integer.parseInt(id) - 1);
	this.app        = app;
	this.host       = host;
	this.showStats  = true;
	this.panels     = pan;
	this.luckPicker = lucky;
	
	productor = new kcProductor(app, threadName, host, debug);
}

    
/**
 * init()
 */
public void init() {
	this.setLayout(new FlowLayout(FlowLayout.LEFT));
	thread = new Thread(this, threadName);
	thread.start();
}


/**
 * Main loop.
 */
public void run()
{		
	int id = Integer.parseInt(threadName);
	// This loop ignores getSleepRate, so the counter only reports frame rate.
	kcStatistics counter = new kcStatistics(40, true);
	counter.reset();

	int pan_ptr = 0;

	while (true) {
		for (int i = 0; i < panels.length; i++) {
			int luckyno = luckPicker.getLuckyCam(i);
			image = productor.getNextImage(luckyno);
	
			if (image != null) {	
                int image_w = image.getWidth(this);
                // Anything not 320 wide is scaled to 320x240, which distorts images with another
                // aspect ratio.
                if (image_w != 320) {
                    scaledImage = image.getScaledInstance(320, 240, Image.SCALE_FAST);
                	// Waits for the scaled copy to be ready before handing it to the panel.
                	waitForImage(scaledImage);
                }
                repaint();
				if (image_w != 320) {
					panels[i].setImage(scaledImage, luckyno);
				}
				else {
					panels[i].setImage(image, luckyno);
				}
				panels[i].repaint();
	
				if(showStats){
					if(productor.isFresh()) {
						counter.count();
					}else{
						counter.skip();
					}
				}
	
				try {
					// id is always 0 because the applet forces ID to "1", so only the 30 ms branch
					// runs.
					if(id<0) { 
						Thread.sleep(15000);
					}else{
						// must have the wait here!
						Thread.sleep(30);
					}
				} catch (InterruptedException ie) {}
			} else {
				app.showStatus("[KC] Connection to server failed, please re-connect!!");
                System.out.println("[KC] Connection to server failed, please re-connect!!");
			}
		}
		// Called once per full pass over the panels, so rotation happens only between passes.
		luckPicker.checkLuckExpire();
	}
} /* end of run() */


	
/**
 * start() thread
 */
public void start() {
	// Calling this after init throws IllegalThreadStateException, because the thread is already
	// started.
	thread.start();
}


/**
 * Stop() thread
 */
public void stop() {
	thread.stop();	
	System.gc();
}



/* -----------------------------------------------------
				   Misc. Methods
   ----------------------------------------------------- */
    private void waitForImage(Image image) {	
		MediaTracker tracker = new MediaTracker(this);
		// 624 is just the MediaTracker group ID used for this wait.
		tracker.addImage(image, 624);
		try {
			tracker.waitForID(624);	
	    }catch (InterruptedException ie) {}
	}
} /* end of class */
