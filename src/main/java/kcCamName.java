/*
 * Fetches the camera names from the server's fun_camname.php page once, at construction, and keeps
 * them in order in a vector, one name per reply line. getName then looks up a name by 1-based
 * camera number. A failed connection leaves the list empty, and a read error keeps only the names
 * read before it.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

class kcCamName {
    /* -----------------------------------------------------
       Constants
       ----------------------------------------------------- */
    String C_PROTOCOL;
    String C_CAMNAMEPHP;

    /* -----------------------------------------------------
       Members
       ----------------------------------------------------- */
    private Vector cameraNames = new Vector();
    private BufferedReader reader;

    public kcCamName (String host) {
        URL url = null;
        URLConnection uc;
        String str = null;

        try {
           url = new URL("http://" + host + "/class/fun_camname.php");
           uc = url.openConnection();
           // Caching is off, so each applet start reads the server's current list.
           uc.setUseCaches(false);
           reader = new BufferedReader(
                        new InputStreamReader(uc.getInputStream()));
       }
       catch (MalformedURLException e) {
           System.out.println("MalformedURLException !!");
       }
       catch (IOException e) {
           System.out.println("IOException !!");
       }

       // If the connection above failed, reader is still null and there is no list to read.
       boolean flgFinish = (reader == null);
       while(!flgFinish) {
           try {
               // Line k of the reply becomes element k-1, so it is the name of camera k.
               str = reader.readLine();
               System.out.println("str=" + str);
               if (str != null) {
                 cameraNames.addElement(str);
               }
               else {
                 flgFinish = true;
               }
           }
           catch (IOException e) {
               str = null;
               flgFinish = true;
           }
       }
       try {
           if (reader != null) reader.close();
       }
       catch (IOException e) {
       }
    }


    public String getName(int camno)
    {
        // Camera 1 is element 0. A camno of 0 or past the end of the list throws
        // ArrayIndexOutOfBoundsException.
        return (String)cameraNames.elementAt(camno-1);
    }

}
