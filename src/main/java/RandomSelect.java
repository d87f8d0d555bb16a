/*
 * Shows a window that loads a chosen set of pictures, lays them out as a grid and picks them one
 * at a time in a random order with a flashing animation. Open fills the path and name lists, then
 * load_files reads the images into parallel img, icon and label arrays, shuffles an index array
 * and rebuilds the grid. Each Go click dims the last pick and starts a Select thread, which
 * flashes tiles and then calls update_grid to mark the next entry of the shuffled order. After the
 * last pick, one click dims it and the next reshuffles and restores all tiles. Menu items and
 * buttons all report to actionPerformed, keyed by action command strings.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RandomSelect extends JFrame implements ActionListener {

	public final static String prog_name = "Random Select";
	final static String prog_desc = "Selection Tool";
	final static String prog_author = "Example Author";
	final static String prog_version = "v0.1 (29/08/2022)";
	final static String prog_url = "http://homepage.example";

	Font myfont = new Font("Verdana", Font.PLAIN, 16);
	Font infofont = new Font("Verdana", Font.PLAIN, 12);
	 	
	/**
	 * Absolute paths of the files picked in the Open dialog, in dialog order; load_files reads
	 * images from these.
	 */
	ArrayList<String> loaded_txt = new ArrayList<String>();
	/**
	 * Display names shown in info_label, kept at the same index as img once unreadable files are
	 * dropped.
	 */
	ArrayList<String> friendly_txt = new ArrayList<String>();
	/**
	 * Shuffled indices into img, label and friendly_txt; the pick sequence is this array read from
	 * position 0 upward.
	 */
	int order[];
	int tile[] = new int[16];
	JLabel info_label;
	JLabel[] label;
	
	JPanel main = new JPanel();
	JPanel gridpanel = new JPanel();
	JButton nxt_button;

	/**
	 * Position in order of the next pick; it runs one past order.length after the final pick so
	 * that the following click resets the round.
	 */
	int current_pos = 0;
	/**
	 * Position in order of the last pick, or -1 when nothing has been picked since a reset.
	 */
	int prev = -1;
	BufferedImage[] img;
	ImageIcon[] icon;

    public static void main(String[] args) {
		new RandomSelect();
    }
	
	public RandomSelect() {
		super(prog_name);
		setSize(640, 480);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setResizable(true);
		
		make_gui();
		setTitle(prog_name + " " + prog_version);		
	}
	
	public void load_files() {

		// Indices are built from the full path list before reading, then trimmed to the readable
		// count below.
		order = new int[loaded_txt.size()];
		for(int i=0; i < order.length; i++) {
			order[i] = i;
		}
		jumble();
		
		icon = new ImageIcon[order.length];
		img = new BufferedImage[order.length];
		label = new JLabel[order.length];		
		
		int i = 0;
		for(String c : loaded_txt) {
			try{
				img[i] = ImageIO.read(new File ( c ));
				// ImageIO.read returns null when it has no reader for a file, so that case takes
				// the same failure path as a read error.
				if(img[i] == null) throw new IOException("Not a picture");
				// i only advances on success, so each readable image lands in the next free slot
				// and the failed name is removed at that same slot.
				i++;
			} catch (IOException ex) {
				System.out.println(ex);
				System.out.println(">" + c);
				friendly_txt.remove(i); // keep the names in line with img
			} // end of try
		}
		// leave out the files that could not be read
		img = Arrays.copyOf(img, i);
		final int read = i;
		// order is a permutation of 0..n-1; dropping values at or above read leaves a shuffled
		// permutation of the slots that now hold images. Example: 3 files with one unreadable,
		// order {2,0,1} becomes {0,1}.
		order = Arrays.stream(order).filter(k -> k < read).toArray();
		nxt_button.setEnabled(read > 0);
		
		// remove the previous grid
		for(int j=0; j < img.length; j++) {
			if(label[j] != null) gridpanel.remove(label[j]);
		}
		// Detaches the panel added last, the help text or the previous grid, before the new one
		// goes in the centre.
		if(gridpanel != null) main.remove(gridpanel);	
		// compute shape
		int rows = 0;
		// Finds the smallest k with k*(k+1) at least the picture count, giving k rows of k+1
		// columns; 5 pictures give k=2, a 2 by 3 grid, and 42 give k=6, a 6 by 7 grid.
		for(int k=0; k < 10; k++) {
			if(k * (k+1) >= order.length) {
				rows = k; break;
			}
		}
		
		GridLayout layout = new GridLayout(rows,rows+1);
		gridpanel = new JPanel();
		gridpanel.setLayout(layout);
		setBackground(Color.cyan);
		
		// render grid
		Arrays.fill(icon, null);
		Arrays.fill(label, null);
		
		// Each label's index matches its img index, which dim_lazy, border_lazy and restore_single
		// rely on.
		for(int k=0; k < img.length; k++) {
			icon[k] = new ImageIcon(img[k]);
			label[k] = new JLabel(icon[k]);
			gridpanel.add(label[k]);
		}
		
		main.add(gridpanel, BorderLayout.CENTER);
		
		for(int k=0; k < img.length; k++) {
			label[k].repaint();
		}
		// pack resizes the window to the natural size of the new grid.
		pack();
		
	}
	
	/**
	 * Shuffles order in place with length*5 swaps of two random positions, where a position may
	 * swap with itself, and prints the result to standard output.
	 */
	public void jumble() {
		
		System.out.println("Order:");
		
		for(int i=0; i < order.length * 5; i++) {
			int first, second;
			first = (int) Math.floor(Math.random() * order.length);
			second = (int) Math.floor(Math.random() * order.length);
			int tmp = order[first];
			order[first] = order[second];
			order[second] = tmp;
		}
		
		for(int i : order) {
			System.out.print(i + ",");
		}
		System.out.println("");
	}

	/**
	 * Builds the menus, the start-up help panel and the bottom bar with the Go button, then shows
	 * the window; nxt_button must exist before load_files runs.
	 */
	public void make_gui() {
		JMenuItem item[] = new JMenuItem[15];
		JMenuBar mb = new JMenuBar();
		
		// Main menu items and their separators:
		int j = 0;
		
		String s0[] = {"Open...", "", "Exit"};
		JMenu file = new JMenu("File");
		// j advances on separators too, so separator slots in item stay null; the action command
		// is the item text that actionPerformed matches.
		for(String str : s0) {
			if(str.equals("")) {
				file.addSeparator();
			} else {
				item[j] = new JMenuItem(str);
				item[j].addActionListener(this);
				item[j].setActionCommand(str);
				file.add(item[j]);
			}
			j++;
		}

		String s2[] = {"About"};
		JMenu help = new JMenu("Help");
		for(String str : s2) {
			item[j] = new JMenuItem(str);
			item[j].addActionListener(this);
			item[j].setActionCommand(str);
			help.add(item[j]);
			j++;
		}
		
		mb.add(file);
		mb.add(help);
		setJMenuBar(mb);
		
		// build the board on this panel
		gridpanel = new JPanel();
		gridpanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		gridpanel.setLayout(new BoxLayout(gridpanel, BoxLayout.PAGE_AXIS));
		
		JLabel fill1 = new JLabel(
			"<html>" + 
			"<b>How to use:</b><br>" + 
			"* Go to File  > Open<br>" +
			"* Select multiple pictures<br>" + 
			"* Click the Go button to begin!<br>" + 
			"<br>" + 
			"<b>Tips:</b><br>" + 
			"* Resizing the pictures can speed things up!<br>" + 
			"* The limit is 42 pictures.<br>" + 
			"<br></html>"
			);
		fill1.setFont(myfont);
		gridpanel.add(fill1);
		
		JLabel fill2 = new JLabel(
			"<html>" + 
			"<b>Homepage:</b><br>" + 
			"Click the button below to find updates and more applications!" + 
			"</html>"
			);
		fill2.setFont(myfont);
		gridpanel.add(fill2);
		
		JButton website = new JButton("Visit http://homepage.example");		
		website.addActionListener(this);
		website.setActionCommand("homepage");
		gridpanel.add(website);
		
		JLabel fill3 = new JLabel(
			"<html><br>" +
			"<b>Support this application:</b><br>" + 
			"Play-Asia sells retro and current games and console<br>"+
			"accessories as well as toys and figures.<br>" + 
			"Click the link below to visit!" + 
			"</html>"
			);
		fill3.setFont(myfont);
		gridpanel.add(fill3);

		JButton playasia = new JButton();
		try{
			// The picture is looked up next to this class; if that fails, the error is printed and
			// the button stays without an icon.
			BufferedImage stock = ImageIO.read(getClass().getResource("flashback.jpg"));
			playasia.setIcon(new ImageIcon(stock));
			playasia.setBorderPainted(false);
		} catch (Exception ex) {
			System.out.println(ex);
		}
		playasia.addActionListener(this);
		playasia.setActionCommand("playasia");
		gridpanel.add(playasia);
		
		// player info panel
		FlowLayout flow = new FlowLayout(FlowLayout.LEADING);
		JPanel infopanel = new JPanel();
		infopanel.setLayout(flow);
		infopanel.setBackground(Color.WHITE);

		nxt_button = new JButton();
		nxt_button.setFont(infofont);
		nxt_button.setText("Go!");
		nxt_button.addActionListener(this);
		nxt_button.setActionCommand("next");
		nxt_button.setEnabled(false); // disabled until files are loaded
		infopanel.add(nxt_button);
		
		info_label = new JLabel("Click the button to start!");
		info_label.setFont(infofont);
		infopanel.add(info_label);
		
		// assemble the main pane
		BorderLayout border = new BorderLayout();
		main.setLayout(border);
		main.add(gridpanel, BorderLayout.CENTER);
		main.add(infopanel, BorderLayout.PAGE_END);
		
		add(main);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	/**
	 * Replaces tile n with a darkened grey copy: each channel is halved and the three are
	 * averaged. Example: pixel 0xC86432 gives 100, 50 and 25, grey level 58.
	 */
	public void dim_lazy(int n) {
		
		int width = img[n].getWidth();
		int height = img[n].getHeight();
		BufferedImage img_dim = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		
		for(int y = 0; y < height; y++) { 
			for(int x = 0; x < width; x++) {
				int p = img[n].getRGB(x,y);
				int r = ((p & 0x00ff0000) >> 16) >> 1; // shift halves the value
				int g = ((p & 0x0000ff00) >> 8 ) >> 1;
				int b = (p & 0x000000ff) >> 1;
				int t = (r + g + b) / 3; // total r, g and b
				img_dim.setRGB(x,y,(t << 16 | t << 8 | t));
			}
		}

		label[n].setIcon(new ImageIcon(img_dim));		
		label[n].repaint();
	}
	
	/**
	 * Shows tile n as a copy with a green frame two pixels thick, leaving img untouched so
	 * restore_single can undo it; images need at least 2 pixels in each direction for the edge
	 * writes.
	 */
	public void border_lazy(int n) {
		
		int width = img[n].getWidth();
		int height = img[n].getHeight();
		BufferedImage img_dim = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		
		for(int y = 0; y < height; y++) { 
			for(int x = 0; x < width; x++) {
				img_dim.setRGB(x,y,img[n].getRGB(x,y));
			}
		}
		// left and right edges
		for(int y = 0; y < height; y++) {
			img_dim.setRGB(0,y,0x00FF00);
			img_dim.setRGB(1,y,0x00FF00);
			img_dim.setRGB(width-2,y,0x00FF00);
			img_dim.setRGB(width-1,y,0x00FF00);
		}		
		for(int x = 0; x < width; x++) {
			img_dim.setRGB(x,0,0x00FF00);
			img_dim.setRGB(x,1,0x00FF00);
			img_dim.setRGB(x,height-2,0x00FF00);
			img_dim.setRGB(x,height-1,0x00FF00);
		}		
		
		label[n].setIcon(new ImageIcon(img_dim));		
		label[n].repaint();	
	}
	
	/**
	 * Puts every tile back to its unaltered image for a new round.
	 */
	public void restore_all() {
		for(int i=0; i < img.length; i++) {
			label[i].setIcon(new ImageIcon(img[i]));
			label[i].repaint();
		}
	}
	
	public void restore_single(int n) {
		label[n].setIcon(new ImageIcon(img[n]));
		label[n].repaint();
	}
	
	/**
	 * Runs at the end of a Select thread: frames order[current_pos] in green and shows its name,
	 * then records it in prev and advances; the pick is fixed by jumble, not by the flashing.
	 */
	public void update_grid() {
		if(current_pos < order.length) {
			border_lazy(order[current_pos]);
			info_label.setText(friendly_txt.get(order[current_pos]));
		}
		prev = current_pos;
		current_pos++;
	}
	
	/**
	 * Failures such as an unsupported desktop or a malformed URL are only printed.
	 */
	public static void openWebpage(String urlString) {
        try {
            Desktop.getDesktop().browse(new URL(urlString).toURI());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
	
	@Override
	public void actionPerformed(ActionEvent e) {

		switch(e.getActionCommand()) {
			case "About":
				JOptionPane.showMessageDialog(this, 
					prog_name + " by " + prog_author + "\n\n" +
					prog_version + "\n\n" +
					prog_url, "About", JOptionPane.INFORMATION_MESSAGE);
			break;
			case "homepage":
				openWebpage(prog_url);
			break;
			case "playasia":
				openWebpage("https://www.play-asia.com/23/?affiliate_id=AFFILIATE_ID");
			break;
			case "Exit":
				System.exit(0);
			break;
			case "Open...":
				FileDialog dialog = new FileDialog(this, "Open", FileDialog.LOAD);
				// Multiple selection lets one dialog choose the whole set; *.jpg is set as the
				// initial file name.
				dialog.setMultipleMode(true);
				dialog.setFile("*.jpg");
				dialog.setVisible(true);
				File[] files = dialog.getFiles();

				// Cancelling returns no files, leaving the loaded set and round state as they
				// were.
				if(files.length > 0) {
					loaded_txt.clear();
					friendly_txt.clear();
					nxt_button.setEnabled(true);
					for(File f : files) {
						System.out.println("File: " + f.getName());
						loaded_txt.add(f.getAbsolutePath());
						friendly_txt.add(f.getName());
					}
					// Round state is reset before load_files so a new set starts with no pick.
					prev = -1;
					current_pos = 0;
					load_files();
				}
			break;
			case "next":
				// After the last pick, this click dims it and pushes current_pos past the end; the
				// next click dims it again, then reshuffles and restores all tiles. With 3
				// pictures, clicks four and five do these two steps.
				if(current_pos == order.length) {
					dim_lazy(order[prev]);
					current_pos++;
					info_label.setText("Click to restart!");
					break;
				}
				
				// The previous winner turns grey before the next round.
				if(prev != -1) dim_lazy(order[prev]);
				if(current_pos >= order.length) {
					prev = -1;
					current_pos = 0;
					jumble();
					restore_all();					
					info_label.setText("Click the button to start!");
					break;
				}
				info_label.setText("Deciding...");
				// Disabled while the Select thread runs so only one animation is active; run
				// enables it again.
				nxt_button.setEnabled(false);
				Select sel = new Select();
				sel.init(this);
				sel.start();
			break;
		}
	}
}
