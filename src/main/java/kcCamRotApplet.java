import java.applet.Applet;
import java.awt.GridLayout;

/* TODO: Camera ID starts from 1, but internal index starts from 0. Need to unify! */

/**
 * The main class of the Remote Monitoring Applet. The class extends the
 * Applet class, implements the applet's initialization, coordinates the
 * layout and its sub-modules.
 */
public class kcCamRotApplet extends Applet
 {
	// constants
		int c_nCamX;
		int c_nCamY;
		int c_CamWidth;
		int c_CamHeight;
		char C_PAR_DELIM;
		int c_TimeSlice;
		
	// members
	    private kcPanel[] panels;
	    private kcView view;
	    private int nx; // number of snapshot windows in x
	    private int ny; // number of snapshot windows in y
	    private String id;    
	    private String debug = null;    
	    private String[] cams;
	    private int slice;
	    private String server = null;
	    private kcLuckPicker luckPicker;
	    private kcCamName camName;
	    private int ncam = 0;
	    
	
	/**
	 * init() is invoked by the browser at the startup of the applet.
	 */
	public void init() {
		try {
			readParameters();
			setupLayout();
			printBanner();
			// One panel per camera, so ncam rather than nx * ny decides how many panels are added
			// to the grid.
			panels = new kcPanel[ncam];
			camName = new kcCamName(server);
			
			// initialize the luck picker for choose which camera to watch.
			luckPicker = new kcLuckPicker(nx, ny, ncam, cams, slice);
			for (int i = 0; i < panels.length; i++) {
				// Overwrites the ID parameter; kcView subtracts one from this, so its thread name
				// and productor channel are always "0".
				id = "1";
				panels[i] = new kcPanel(camName);
				this.add(panels[i]);
				panels[i].resize(320, 240); // set default size of the panel
			}			
		} catch (Exception e) {
            e.printStackTrace();
		}

		// set up the protocol view: The view is the core of the applet 
		// which communicate with the server and link up with the GUI.
		view = new kcView(this, id, server, debug, panels, luckPicker);
	   		
		view.init(); 
		
	}

	/**
	 * stop() is invoked when the browser left the source of the applet. 
	 * We should gracefully clear all resources, especially the loop 
	 * threads.
	 */
	public void stop() {
		// Thread.stop() is deprecated and unsafe, and in older Java versions it could stop the
		// view thread while it held locks.
		view.thread.stop();
		view.thread = null;
		System.out.println("Thread stopped.");        
		System.gc();
	}

	
	private void setupLayout() throws Exception {
	
		// GridLayout takes rows first: ny rows of nx columns.
		this.setLayout(new GridLayout(ny, nx, 0, 0));
	}
	
	
	
	
	/**
	 * Missing numeric parameters fall back to defaults: NX and NY to 1, NCAM to NX*NY, SLICE to 5
	 * seconds. A non-numeric value throws NumberFormatException and aborts init's setup.
	 */
	private void readParameters() {
		String tmp = null;
		
		id = getParameter("ID");
        
		tmp = getParameter("DEBUG");
		if (tmp != null) debug = tmp;
		
		tmp = getParameter("NX");
		if (tmp != null) {
			nx = Integer.parseInt(tmp);
		}else{
			nx = 1;
		}
		
		tmp = getParameter("NY");
		if (tmp != null) {
			ny = Integer.parseInt(tmp);
		}else{
			ny = 1;
		}

		tmp = getParameter("NCAM");
		if (tmp != null) {
			ncam = Integer.parseInt(tmp);
		}else{
			ncam = nx * ny;
		}
		
		tmp = getParameter("SLICE");
		if (tmp != null) {
			slice = Integer.parseInt(tmp);
		}else{
			slice = 5;
		}
		
		tmp = getParameter("SERVER");		
		if (tmp != null) { 
			server = tmp;
		}

		// CAMS1..CAMSn fill cams[0..n-1]; a panel with no CAMS parameter shows its own camera,
		// panel n camera n.
		cams = new String[ncam];
		for (int i = 0; i < ncam; i++) {
		    String tmpstr = "CAMS" + (i+1);
		    System.out.println("tmpstr=" + tmpstr);
	        tmp = getParameter(tmpstr);
	        if (tmp != null) { 
	        	    cams[i] = tmp;
	        }else{
	        	    cams[i] = String.valueOf(i+1);
	        }
	        System.out.println(cams[i]);
		}

		
		

	}
	
	private void printBanner() {
		System.out.println("Remote Monitoring v1.07 2/13/2003");
	}
	
	
	
} /* end of class */
