import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 *  Panel on which a camera image is shown.
 */

class kcPanel extends Panel {

	// members
	private Image image;
	private int channel;
	private kcCamName camName;
	private Image unusedImage = null;
	
	public kcPanel (kcCamName camname) {
		camName = camname;
	}
	/**
	 * setImage will set the image to the panel, waiting to be paint
	 */
	public void setImage(Image img, int channel) {
		this.image = img;
		this.channel = channel;
	}	

	
	/**
	 * Repaint the panel
	 */
	public void update(Graphics g) {
			paint(g);
	}
	
	public void paint(Graphics g) {
		// in jdk 1.1, we can use getSize() to get its size
		Dimension d = this.size(); 
		
		int width = d.width;
		int height = d.height;
		
		if (image == null) {
			return;
		}

		// Draws the image 6 pixels left of the panel edge, so its leftmost 6 columns are cut off.
		int offset_x = -6;

		image.getWidth(this);
		g.drawImage(image, offset_x, 0, this);
		g.setColor (Color.blue);
		// The logo (channel below 0) has no camera name.
		if (channel >= 0) {
			g.drawString(camName.getName(channel + 1), 10, 20);
		}
									
	} 
}
