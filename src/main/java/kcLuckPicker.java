import java.util.Date;

/* The luck picker is for assign to each panel in which a different camera 
 * should be displayed, which camera (channel is implied) the panel should 
 * watch.
 */
class kcLuckPicker {
    /* -----------------------------------------------------
       Constants
       ----------------------------------------------------- */
    char C_PAR_DELIM;

    /* -----------------------------------------------------
       Members
       ----------------------------------------------------- */
    private int[][] camIds;
    private int[] ptrs;
    private long expireMillis;
    private Date date;
    private long lastTime;

    /**
     * Constructor.
     * @param nx
     *            the number of columns of the panel layout.
     * @param ny
     *            the number of rows of the panel layout.
     * @param m_ncam
     *            the number of panels.
     * @param cams_array
     *            the cameras string of each panel, e.g. "2,3,1,4"
     * @param slice
     *            the time, in seconds, before each rotation of the cameras
     */
    public kcLuckPicker(int nx, int ny, int m_ncam, String[] cams_array, int slice) {
        // components
        String thisid = null;


        // variables
        String cams = null;

        // main
        camIds = new int[m_ncam][];
        ptrs = new int[m_ncam];

        // Seconds to milliseconds; the long cast keeps large slices from overflowing int, e.g.
        // slice 5 gives 5000.
        expireMillis = ((long) slice) * 1000;
        date = new Date();
        lastTime = date.getTime();

        // Each cams_array entry is a comma-separated list of 1-based camera IDs. The first pass
        // counts the IDs, stops at an ID of -1 and skips an empty last one: "2,3,1,4" and
        // "2,3,1,4," give camlen 4 and panel cameras 1,2,0,3.
        for (int i = 0; i < m_ncam; i++) {
            ptrs[i] = 0;
            thisid = null;
            cams = cams_array[i];
            int tokbegin = 0;
            int tokend = 0;
            int tokbegin2 = 0;
            int tokend2 = 0;
            int camlen = 0;

            // scan first to get correct # of cameras in each pan
            while (tokend != -1) {
                tokend = cams.indexOf(',', tokbegin);
                if (tokend != -1) {
                    thisid = cams.substring(tokbegin, tokend);
                    // A non-numeric token throws NumberFormatException.
                    if (Integer.parseInt(thisid) != -1)
                        camlen++;
                    else {
                        tokend = -1;
                    }
                } else {
                    // last camera
                    thisid = cams.substring(tokbegin);
                    if (thisid.length() > 0 && Integer.parseInt(thisid) != -1)
                        camlen++;
                }
                tokbegin = tokend + 1;
            }
            System.out.println("camlen=" + camlen);

            // again to put to structure
            camIds[i] = new int[camlen];
            for (int j = 0; j < camIds[i].length; j++) {
                tokend2 = cams.indexOf(',', tokbegin2);

                if (tokend2 != -1) {
                    thisid = cams.substring(tokbegin2, tokend2);
                } else {
                    // last camera
                    thisid = cams.substring(tokbegin2);
                }
                // When no comma is found, tokend2 is -1 and the next search starts again at index
                // 0.
                tokbegin2 = tokend2 + 1;
                // - 1 is for array index <-> camera ID issue
                camIds[i][j] = Integer.parseInt(thisid) - 1;
            }

        }

    }

    /**
     * panno should start from 0
     */
    public int getLuckyCam(int panno) {
        // Returns a 0-based camera index. panno must be below the panel count.
        return camIds[panno][ptrs[panno]];
    }

    /**
     * Lucky camera will get expired if the set expiry time is up; each
     * panel then moves on to its next camera.
     */

    public void checkLuckExpire() {
        Date now = new Date();

        // Rotates at most once per call, however much time has passed; the caller has to call this
        // regularly.
        if ((now.getTime() - lastTime) > expireMillis) {

            for (int i = 0; i < ptrs.length; i++) {
                // Wraps each panel's list independently, e.g. a list of 3 goes 0,1,2,0.
                ptrs[i] = (ptrs[i] + 1) % camIds[i].length;
            }
            date = null;
            date = new Date();
            lastTime = date.getTime();
        }

    }

} /* end of class */
