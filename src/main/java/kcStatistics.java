import java.util.Date;

/**
 * The class to collect some statistic information, such as frame rate.
 *
 * myStatitics = new kcStatistics(200, true)  ; show frame rate
 * myStatitics = new kcStatistics(200, false) ; no show frame rate
 * myStatitics.reset() ; call ths in the begging of the loop
 * myStatitics.skip()  ; when the image got is not a fresh new one
 * myStatitics.count() ; when we get a image to draw
 * myStatitics.getSleepRate() ; for sleep
 */

class kcStatistics {

    /* -----------------------------------------------------
                        Objects
       ----------------------------------------------------- */
    private Date startTime;

    /* -----------------------------------------------------
                        Datas
       ----------------------------------------------------- */
    private int count = 0;
    private int skipCount = 0;
    private int interval = 0;
    private boolean debug = false;
    private int sleepRate = 1;

    public kcStatistics(int interval, boolean debug) {
        this.interval = interval;
        this.debug = debug;
    }

    /* -----------------------------------------------------
                        Action Methods
       ----------------------------------------------------- */

    /**
     * Counter
     */
    public void count() {
        count++;
        // Resets when count reaches interval-1, e.g. at 39 for an interval of 40, so a window
        // holds interval-1 frames.
        if ((count % interval) == (interval - 1)) {
            if (debug) {
                showFrameRate();
            }
            this.reset();
        }
    }

    /**
     * Invoke it when loading an image but find out
     * current image are not new one.
     */
    public void skip() {
        ++skipCount;
    }

    /**
     * Start it whenever you go into a loop
     * for get image
     */
    public void reset() {
        count = 0;
        skipCount = 0;
        startTime = new Date();
        System.gc();
    }

    /* -----------------------------------------------------
                           Accessor
       ----------------------------------------------------- */

    /**
     * For how much to sleep, 1-11
     */
    public int getSleepRate() {
        return sleepRate;
    }

    /* -----------------------------------------------------
                           Worker
       ----------------------------------------------------- */

    /**
     * Show frame rate
     */
    public void showFrameRate() {
        Date now = new Date();
        float timepass;
        float rate;

        // The rate uses this window's elapsed seconds; a window shorter than 1 ms divides by zero
        // and gives Infinity.
        timepass = (float) (now.getTime() - startTime.getTime()) / 1000;
        rate = count / timepass;
        System.out.println("Frame Rate: " + rate + "  Skip: " + skipCount);

        updateSleepRate();
    }

    /**
     * Use recent status, adjust the value sleep rate
     */
    private void updateSleepRate() {
        int rate;
        if (count == 0) {
            rate = 1;
        }
        else {
            // Integer division, so the rate is 0 unless skips are at least as many as fresh
            // frames, e.g. 25 skips over 10 frames gives 2. The result is capped so sleepRate
            // stays 1-11.
            rate = skipCount / count;
            if (rate > 10) {
                rate = 10;
            }
        }
        this.sleepRate = rate + 1;
    }

} /* end of class */
