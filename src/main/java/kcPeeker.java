/*
 * Asks the server's fun_camindex.php which file holds a camera's latest snapshot and returns the
 * first line of the reply, a path followed by a space and further text. kcProductor keeps only the
 * part before the space. The no-argument getIndex uses the channel given at construction or
 * through setChannel.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Peeks to see the latest filename (latest snapshot image).
 */
class kcPeeker {

    /* -----------------------------------------------------
       Constants
       ----------------------------------------------------- */
	String CAM_INDEX_PROTOCOL;
	String CAM_INDEX_FUNNAME;
	String CAM_INDEX_NOP;


    /* -----------------------------------------------------
       Members
       ----------------------------------------------------- */

    private String host;
	private URL url;
    private URLConnection connection;
    private BufferedReader reader;	
    private int channel;

    public kcPeeker(String host, int channel) {
    	/* save argument */
		this.host 	 = host;
        this.channel = channel;			
    }

    public void setChannel(int channel) {
    	this.channel = channel;
    }

    public String getIndex() {
        return getIndex(this.channel);		
    }
	
    /* 
     * channel < 0, return the logo image index 
     */
    public String getIndex(int channel) {
    	String s = null;

		// A negative channel is answered locally with no request. The logo answer keeps the same
		// "path then space" shape that callers split on.
		if(channel < 0) {
		     return "/class/logo.jpg 0";
	    }
    	
		try {
			url = new URL("http://" + host + "/class/fun_camindex.php?camno=" + channel);
	        connection = url.openConnection();
	        connection.setUseCaches(false);
      	 	reader = new BufferedReader(
                   new InputStreamReader(connection.getInputStream())
            );
			// Only the first line is read, and it is null when the reply is empty.
			s = reader.readLine();				
			reader.close();
		}catch (MalformedURLException e) {
			System.out.println("MailfromedURL Exception");	
		}catch (IOException e){
            System.out.println("IO Exception: ch->" + channel);
			s = null;
		}finally {
			// The stream is closed once its line is read; this nulls the fields.
			url        = null;
			connection = null;
			reader     = null;			
		}
		
		// Null on failure lets kcProductor's loop ask again, up to five more times.
		return s;
	}
		
} /* end of class */
