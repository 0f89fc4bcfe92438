import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Productor class productors image for clients. All images can be obtained 
 * through this gate. It will cache the image for each thread requiring 
 * the image, if the image has not been updated.
 */

class kcProductor {

	// constants - string
	String c_protocol;
	String C_FUN_GETPIC;

    /* -----------------------------------------------------
                         Objects
       ----------------------------------------------------- */
	private Image image  = null;
	private Applet app;
	private String threadName;

    /* -----------------------------------------------------
                         Datas
       ----------------------------------------------------- */
	private String host     = null;
    private String threadId = null;
	private URL url;
    private URLConnection connection = null;
    private String lastFilename = "dummy";
    private boolean fresh       = true;
    private int unusedInt1      = 0;
    private int unusedInt2      = 0;
    private int unusedInt3      = 0;
    private int unusedInt4      = 0;
	private Date timestamp      = new Date();
    private kcPeeker peeker;
    private boolean showFilename = false;
	private int fetchCount      = 0;
    private boolean localMode   = false;


    /**
     * Constructor
     */
    public kcProductor(Applet app, String threadname, String host, String debug) {
		this.app    	  = app;
        this.threadName   = threadname;
        this.host         = host;
		// Left-pads the thread name to three characters, e.g. "7" becomes "007"; longer names keep
		// their last three.
		this.threadId     = "000" + threadname;
		this.threadId     = threadId.substring(threadId.length()-3);
		
		// Toggle the showFilename if debug=F
		if(debug != null) {
		   // Debug letters: F shows the filename in the status bar, L fetches images directly
		   // without the peeker.
		   showFilename = (debug.indexOf("F") >= 0);  // True when debug=F or debug=FL
		   localMode    = (debug.indexOf("L") >= 0);
        }

        // Create a peeker 
		if(!localMode) {
		    // The thread name must be numeric, or this throws NumberFormatException.
		    this.peeker = new kcPeeker(this.host, Integer.parseInt(threadname));
		}

    }

	/* getNextImage() */
    public Image getNextImage() {
		return getNextImage(Integer.parseInt(threadName));
    }

	/* getNextImage(channel) */
    public Image getNextImage(int channel) {
    	ByteArrayOutputStream byteout = new ByteArrayOutputStream();		
        int count               = 0;
        String filename;
		
	    /* Step 1: get filename */

	    /* Get current filename saved in the server */    	
		if(!localMode) {

			filename = peeker.getIndex(channel);	
			// Up to 5 retries after the first attempt, 6 requests in all, with no delay between
			// them.
			while(filename == null){
				if(count < 5) {		
                    System.out.println("ch: " + threadName + " Filename is NULL!!! trial " + count);
					filename = peeker.getIndex(channel);	
					++count;
				}
				else {
					break;
				}
		    }
			if(filename == null){
                System.out.println("ch: " + threadName + " Filename still NULL!!! Skip image");
				 return null;
			}
		
		    /* Get rid of tailing characters of filename */
			// Get Filename only
        	int ind = filename.indexOf(" ");
	        // Throws StringIndexOutOfBoundsException if the reply contains no space, since indexOf
	        // then returns -1.
	        filename = filename.substring(0,ind).trim();
		
		    ++fetchCount;
		
		    if(filename == null) {
		        System.out.println("filename is null!!");
            	return null;
		    }
		}
		else {
            // local mode fetches the picture of the channel directly
            filename = "/api/getpic.php?camno=" + channel;
		}
	
	    /* Step 2: if filename changed, fetch the image */
		if(localMode || !lastFilename.equals(filename)) {
		    /* FolderImage is fresh */
			fresh = true;
	
			/* flush the image to output */
			if(image != null) {
			    image.flush();	
			    image = null;
		    }
	
	        try {
                URL url = new URL("http://" + host + filename);
                URLConnection uc = url.openConnection();                
	            uc.setUseCaches(false);
               
                BufferedInputStream in = new BufferedInputStream(
                                             uc.getInputStream()
                                         );

				int bytedata; 
                // A failed download still falls through with whatever bytes were read, possibly
                // none, so a broken image can be cached under the new filename.
                while((bytedata = in.read()) != -1) {
				    byteout.write(bytedata);
                }
                in.close();
			}catch (MalformedURLException e) {
                System.out.println("MalformedURLException !!");
            } catch (IOException e2) {
                System.out.println("IOException !!");
            } 
	
			image = Toolkit.getDefaultToolkit().createImage(byteout.toByteArray());
		
			/* Pre-load image to memory */
			MediaTracker tracker = new MediaTracker(app);
			try {
				tracker.addImage(image,0);
				// Blocks until the image is decoded, so callers can read its width right away.
				tracker.waitForID(0);	
			}catch (InterruptedException ie) {}

			tracker.removeImage(image);
			tracker = null; // let garbage clean detect this
            		
    		// Recorded even if the download failed, so the same file is not fetched again.
    		lastFilename = filename;
			
			// Show Filename in the status bar of the applet
			if(showFilename==true) {
				app.showStatus(filename);
			}
		}
		else {
		    /* Folder image is same as previous one, not fetched */
			fresh = false;
		}
			
		return image;
    }

	/**
	 * If Image getting from productor is fresh
	 * return true
	 */
	public boolean isFresh() {
	    return fresh;	
	}
} /* end of kcProductor */
