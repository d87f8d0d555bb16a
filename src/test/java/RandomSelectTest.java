/*
 * Tests drive a RandomSelect window through Swing, and each test gets a new frame that
 * close_window disposes on the event thread. open writes solid-colour PNGs to a temporary folder,
 * fills loaded_txt and friendly_txt on the event thread and calls load_files. press clicks Go! and
 * polls until the button is enabled again, so assertions see the finished pick. Helpers read
 * pixels back from the label icons, compute the expected grey of a dimmed picture and find buttons
 * by action command. The browser tests poll a record file named by the BROWSER_RECORD environment
 * variable.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomSelectTest {

	/**
	 * Picture i is filled with colours[i], so open accepts at most five pictures, and tests map a
	 * picture index back to its colour through this table.
	 */
	static final int colours[] = {0xC83232, 0x3264C8, 0xE6E6E6, 0x32C8C8, 0x9632C8};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit makes one instance per test method, so every test starts with a new frame.
	 */
	RandomSelect frame = new RandomSelect();

	@After
	public void close_window() throws Exception {
		// invokeAndWait makes the window gone before the next test builds its own frame.
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	// writes n pictures of one colour each, then does what "Open..." does after its file dialog
	// with the other files first and the pictures after them
	void open(int n, File... others) throws Exception {
		// copyOf pads with nulls past others.length, which the loop fills; open(3, a, b) gives [a,
		// b, pic0, pic1, pic2].
		File[] files = Arrays.copyOf(others, others.length + n);
		for(int i=0; i < n; i++) {
			BufferedImage pic = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			for(int y = 0; y < 30; y++) {
				for(int x = 0; x < 40; x++) {
					pic.setRGB(x, y, colours[i]);
				}
			}
			// TemporaryFolder.newFile throws if the name already exists, so a test can call open
			// with n above zero only once.
			files[others.length + i] = folder.newFile("pic" + i + ".png");
			ImageIO.write(pic, "png", files[others.length + i]);
		}
		SwingUtilities.invokeAndWait(() -> {
			// Both lists are cleared first so a second open replaces the earlier set instead of
			// adding to it.
			frame.loaded_txt.clear();
			frame.friendly_txt.clear();
			frame.nxt_button.setEnabled(true);
			for(File f : files) {
				frame.loaded_txt.add(f.getAbsolutePath());
				frame.friendly_txt.add(f.getName());
			}
			// prev and current_pos are reset before load_files.
			frame.prev = -1;
			frame.current_pos = 0;
			frame.load_files();
		});
	}

	static void wait_for(BooleanSupplier done, String what) throws Exception {
		// Polls every 50 ms for up to 20 seconds; the assertion fails the test instead of looping
		// forever.
		long end = System.currentTimeMillis() + 20000;
		while(!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	// presses Go! as a user does, and waits until Select is done deciding
	void press() throws Exception {
		// The click runs on the event thread, but the decision finishes later, so the wait polls
		// isEnabled from the test thread.
		SwingUtilities.invokeAndWait(frame.nxt_button::doClick);
		wait_for(frame.nxt_button::isEnabled, "Go! to be enabled again");
	}

	/**
	 * Depth-first search in component order; returns the first match, or null if none.
	 */
	static AbstractButton find(Container c, String command) {
		for(Component child : c.getComponents()) {
			if(child instanceof AbstractButton && command.equals(((AbstractButton) child).getActionCommand())) {
				return (AbstractButton) child;
			}
			if(child instanceof Container) {
				AbstractButton found = find((Container) child, command);
				if(found != null) return found;
			}
		}
		return null;
	}

	int shown(int n, int x, int y) {
		// Casts assume the icon is an ImageIcon over a BufferedImage; the mask drops the alpha
		// byte that getRGB returns.
		BufferedImage shown = (BufferedImage) ((ImageIcon) frame.label[n].getIcon()).getImage();
		return shown.getRGB(x, y) & 0xFFFFFF;
	}

	// the grey that dim_lazy turns picture n into
	static int dimmed(int n) {
		int c = colours[n];
		// Each channel is halved with integer division, then averaged: 0xC83232 gives (100 + 25 +
		// 25) / 3 = 50, so 0x323232.
		int t = (((c >> 16) & 0xFF) / 2 + ((c >> 8) & 0xFF) / 2 + (c & 0xFF) / 2) / 3;
		return t << 16 | t << 8 | t;
	}

	static int[] sorted(int[] order) {
		// Sorting a clone keeps frame.order unchanged, since the tests read picks from its order.
		int copy[] = order.clone();
		Arrays.sort(copy);
		return copy;
	}

	@Test
	public void start_shows_title_disabled_go_and_banner() throws Exception {
		assertEquals("Random Select v0.1 (29/08/2022)", frame.getTitle());
		assertTrue(frame.isVisible());
		assertFalse("Go! before any pictures are loaded", frame.nxt_button.isEnabled());
		BufferedImage banner = ImageIO.read(RandomSelect.class.getResource("flashback.jpg"));
		ImageIcon icon = (ImageIcon) find(frame.getContentPane(), "playasia").getIcon();
		assertNotNull(icon);
		assertEquals(banner.getWidth(), icon.getIconWidth());
		assertEquals(banner.getHeight(), icon.getIconHeight());
	}

	@Test
	public void open_loads_pictures_into_shuffled_grid() throws Exception {
		open(5);
		// order must be a permutation of the picture indexes.
		assertArrayEquals(new int[] {0, 1, 2, 3, 4}, sorted(frame.order));
		assertEquals(5, frame.label.length);
		assertEquals(5, frame.gridpanel.getComponentCount());
		for(int k=0; k < 5; k++) {
			assertEquals(colours[k], shown(k, 20, 15));
		}
		GridLayout grid = (GridLayout) frame.gridpanel.getLayout();
		// Five pictures fill a grid of 2 rows by 3 columns.
		assertEquals(2, grid.getRows());
		assertEquals(3, grid.getColumns());
		assertTrue(frame.nxt_button.isEnabled());
	}

	@Test
	public void open_leaves_out_files_that_are_not_pictures() throws Exception {
		File text = folder.newFile("notes.png");
		Files.writeString(text.toPath(), "not a picture");
		File broken = folder.newFile("broken.png");
		// A valid PNG signature followed by one junk byte, so reading fails after the header.
		Files.write(broken.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 'x'});
		open(3, text, broken);
		// Only the three real pictures reach the grid, indexed 0 to 2.
		assertArrayEquals(new int[] {0, 1, 2}, sorted(frame.order));
		assertEquals(3, frame.gridpanel.getComponentCount());
		press();
		int pick = frame.order[0];
		assertEquals(colours[pick], shown(pick, 20, 15));
		assertEquals("pic" + pick + ".png", frame.info_label.getText());

		// With only an unreadable file, the grid is empty and Go! stays disabled.
		open(0, text);
		assertEquals(0, frame.gridpanel.getComponentCount());
		assertFalse("Go! with no pictures loaded", frame.nxt_button.isEnabled());
	}

	@Test
	public void go_picks_each_picture_then_restarts() throws Exception {
		open(3);
		int order[] = frame.order.clone();
		for(int i=0; i < 3; i++) {
			press();
			int pick = order[i];
			// The picked picture gets a green frame at its corners while its centre keeps its
			// colour.
			assertEquals(0x00FF00, shown(pick, 0, 0));
			assertEquals(0x00FF00, shown(pick, 38, 28));
			assertEquals(colours[pick], shown(pick, 20, 15));
			assertEquals("pic" + pick + ".png", frame.info_label.getText());
			// The pick before the current one has turned grey.
			if(i > 0) assertEquals(dimmed(order[i-1]), shown(order[i-1], 20, 15));
		}
		// After every picture is picked, one more press asks to restart and dims the last pick.
		press();
		assertEquals("Click to restart!", frame.info_label.getText());
		assertEquals(dimmed(order[2]), shown(order[2], 0, 0));
		// The next press restores the colours and reshuffles the order.
		press();
		assertEquals("Click the button to start!", frame.info_label.getText());
		for(int k=0; k < 3; k++) {
			assertEquals(colours[k], shown(k, 0, 0));
		}
		assertArrayEquals(new int[] {0, 1, 2}, sorted(frame.order));
		press();
		assertEquals("pic" + frame.order[0] + ".png", frame.info_label.getText());
	}

	@Test
	public void about_shows_author_version_and_homepage() throws Exception {
		AbstractButton about = find(frame.getJMenuBar().getMenu(1).getPopupMenu(), "About");
		// invokeLater, because invokeAndWait would block the test until the modal dialog closed.
		SwingUtilities.invokeLater(about::doClick);
		// A one-slot array lets the lambda pass the found dialog out.
		JDialog dialog[] = new JDialog[1];
		wait_for(() -> {
			for(Window w : Window.getWindows()) {
				if(w instanceof JDialog && w.isShowing() && "About".equals(((JDialog) w).getTitle())) {
					dialog[0] = (JDialog) w;
				}
			}
			return dialog[0] != null;
		}, "the About dialog");
		// The JOptionPane is the first child of the dialog's content pane.
		JOptionPane pane = (JOptionPane) dialog[0].getContentPane().getComponent(0);
		assertEquals("Random Select by Example Author\n\nv0.1 (29/08/2022)\n\nhttp://homepage.example", pane.getMessage());
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
	}

	// the address that the stand-in web browser of stubs/ is handed
	void assert_browsed(String command, String url) throws Exception {
		String record = System.getenv("BROWSER_RECORD");
		assertNotNull("BROWSER_RECORD names the stand-in browser's record", record);
		Path path = Path.of(record);
		// Deleting the old record keeps a leftover line from satisfying the wait.
		Files.deleteIfExists(path);
		SwingUtilities.invokeAndWait(find(frame.getContentPane(), command)::doClick);
		wait_for(() -> {
			try {
				// The record may not exist yet or be half written; any exception counts as not
				// done.
				return Files.readAllLines(path).contains(url);
			} catch (Exception ex) {
				return false;
			}
		}, url);
	}

	@Test
	public void homepage_button_opens_homepage() throws Exception {
		assert_browsed("homepage", "http://homepage.example");
	}

	@Test
	public void playasia_button_opens_playasia() throws Exception {
		assert_browsed("playasia", "https://www.play-asia.com/23/?affiliate_id=AFFILIATE_ID");
	}
}
