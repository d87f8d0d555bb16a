/*
 * Runs one pick animation for RandomSelect on its own thread, flashing yellow frames on tiles not
 * yet chosen; init must be called before start.
 */
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class Select extends Thread {
	
	private RandomSelect frame;

	public void init(RandomSelect frame) {
		this.frame = frame;
	}
	
	/**
	 * Works like the frame's border_lazy, but the frame is yellow.
	 */
	public void border_lazy(int n) {
		
		int width = frame.img[n].getWidth();
		int height = frame.img[n].getHeight();
		
		BufferedImage img_dim = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		
		for(int y = 0; y < height; y++) { 
			for(int x = 0; x < width; x++) {
				img_dim.setRGB(x,y,frame.img[n].getRGB(x,y));
			}
		}
		// left and right edges
		for(int y = 0; y < height; y++) {
			img_dim.setRGB(0,y,0xffff00);
			img_dim.setRGB(1,y,0xffff00);
			img_dim.setRGB(width-2,y,0xffff00);
			img_dim.setRGB(width-1,y,0xffff00);
		}		
		for(int x = 0; x < width; x++) {
			img_dim.setRGB(x,0,0xffff00);
			img_dim.setRGB(x,1,0xffff00);
			img_dim.setRGB(x,height-2,0xffff00);
			img_dim.setRGB(x,height-1,0xffff00);
		}		
		
		frame.label[n].setIcon(new ImageIcon(img_dim));		
		frame.label[n].repaint();
	}
	
	public void run() {
		for(int i=0; i < frame.order.length * 2; i++) {
			// Draws only from positions current_pos to the end of order, so earlier picks never
			// flash; 5 pictures give 10 flashes of 300 ms each.
			int pick = frame.current_pos + (int) Math.floor(Math.random() * (frame.order.length - frame.current_pos));
			border_lazy(frame.order[pick]);
			
			try{ Thread.sleep(300); }catch (InterruptedException ex) {};
			
			frame.restore_single(frame.order[pick]);
			System.out.print("*");
		}
		System.out.println("Done");
		// update_grid marks the actual pick, then the Go button is enabled for the next click.
		frame.update_grid();
		frame.nxt_button.setEnabled(true);
	}
}
