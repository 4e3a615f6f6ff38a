/*
 * Drives the MDB editor's Swing window end to end with JUnit: each test starts the program through
 * MDB.main, then finds components by type and button text and clicks them. Modal dialogs are
 * answered by a background thread from answer, which waits for each window by title. Style files
 * are built in memory by style and chunk and written into a temp dir whose home subfolder becomes
 * user.home, so the editor's ini file lands there. Two tests rerun this class's own main in a
 * separate JVM through run, to test exiting and the desktop links; every window is disposed after
 * each test.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class MDBTest {

	/**
	 * Fails any test still running after 60 seconds, such as one left waiting on a modal dialog
	 * that no step answers.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);
	/**
	 * Rows in table column order: title, genre, two keywords, tempo in beats per minute, then the
	 * time signature's two numbers; style() encodes each row as one FNRP record.
	 */
	static final String[][] SONGS = {
		{"Yesterday","Ballad","Beatles","Guitar","97","4","4"},
		{"Take Five","Jazz","Brubeck","Sax","172","5","4"}};
	/**
	 * dir holds the test files; home, inside it, becomes user.home for this JVM and for the child
	 * JVMs started by run.
	 */
	static File dir, home;
	/**
	 * The window that answer reached last; it is written on the answering thread and read by the
	 * tests, hence volatile.
	 */
	static volatile Window answered;

	@BeforeClass
	public static void makeHome() throws IOException {
		dir = Files.createTempDirectory("mdb").toFile();
		home = new File(dir, "home");
		home.mkdir();
		// Set before MDB ever runs, so the editor's ini file is kept inside the temp dir.
		System.setProperty("user.home", home.getPath());
	}

	@After
	public void closeWindows() {
		// Disposes every window, leftover dialogs included, so the next test's lookups by title
		// and by showing frame don't find stale ones.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void startShowsTheMainWindow() {
		MDB m = start();
		assertEquals("MDB Editor", m.getTitle());
		String[] menus = {"File","View","Help"};
		for (int i = 0; i < menus.length; i++)
			assertEquals(menus[i], m.getJMenuBar().getMenu(i).getText());
		String[] columns = {"Song Title","Genre","Keyword 1","Keyword 2","Tempo","Time","Sign."};
		for (int i = 0; i < columns.length; i++)
			assertEquals(columns[i], table(m).getColumnName(i));
		for (String b : new String[] {"Add","Remove","Exit"})
			assertEquals(b, find(m, JButton.class, b).getText());
	}

	@Test
	public void openFillsOneRowASong() throws IOException {
		MDB m = start();
		// Two songs go in and come out as two rows in file order, and the title gains the file
		// name.
		open(m, write("two.sty", style(SONGS)));
		assertArrayEquals(SONGS, rows(m));
		assertEquals("MDB Editor - two.sty", m.getTitle());
	}

	@Test
	public void openSaysWhatIsWrongWithAFile() throws IOException {
		MDB m = start();
		// 200 zero bytes have no MThd header at all.
		open(m, write("zero.sty", new byte[200]));
		assertEquals("MIDI File error", MDB.errorLabel.getText());
		byte[] style = style();
		// The bare style is 125 bytes: 14 for MThd, 35 for MTrk, 48 for CASM and 28 for OTSc, so
		// 99 bytes stop two bytes into the OTSc id.
		open(m, write("short.sty", Arrays.copyOf(style, 99)));
		assertEquals("MIDI File error", MDB.errorLabel.getText());
		// Swapping the marker through ISO-8859-1 keeps every other byte and the length unchanged,
		// so only the style check can fail.
		open(m, write("nosint.sty", new String(style, ISO_8859_1).replace("SInt", "SIxx").getBytes(ISO_8859_1)));
		assertEquals("Not a valid Style File", MDB.errorLabel.getText());
		open(m, new File(dir, "missing.sty"));
		assertEquals("Reading error", MDB.errorLabel.getText());
		// A well-formed style without FNRc still opens, shows an empty table and takes the file
		// name.
		open(m, write("nodb.sty", style));
		assertEquals("No songs in database.", MDB.errorLabel.getText());
		assertEquals(0, rows(m).length);
		assertEquals("MDB Editor - nodb.sty", m.getTitle());
	}

	@Test
	public void addAppendsAnEmptyRowAndRemoveDeletesTheSelectedOne() throws IOException {
		MDB m = start();
		open(m, write("edit.sty", style(SONGS)));
		JTable t = table(m);
		find(m, JButton.class, "Add").doClick();
		assertArrayEquals(new String[] {"","","","","","",""}, rows(m)[2]);
		t.setRowSelectionInterval(0, 0);
		find(m, JButton.class, "Remove").doClick();
		// Row 0 is gone; with nothing selected, the second Remove leaves Take Five and the blank
		// row.
		t.clearSelection();
		find(m, JButton.class, "Remove").doClick();
		assertEquals(2, t.getRowCount());
		assertArrayEquals(SONGS[1], rows(m)[0]);
		// The tempo column edits through a combo box, and choosing an item is enough for the model
		// to hold it.
		t.editCellAt(0, 4);
		((JComboBox<?>) t.getEditorComponent()).setSelectedItem("280");
		assertEquals("280", t.getValueAt(0, 4));
	}

	@Test
	public void saveWritesTheEditedRowsAndDropsRowsWithoutTitle() throws IOException {
		MDB m = start();
		File f = write("save.sty", style(SONGS)), g = new File(dir, "saveas.sty");
		open(m, f);
		find(m, JButton.class, "Add").doClick();
		table(m).editCellAt(1, 0);
		((JTextField) table(m).getEditorComponent()).setText("Blue Rondo \u00e0 la Turk");
		// The blank Add row is still present, yet the reread below has only two rows, so a row
		// without a title is left out; the open text editor's value and its à both reach the file.
		item(m, "Save").doClick();
		String[][] edited = {SONGS[0], {"Blue Rondo \u00e0 la Turk","Jazz","Brubeck","Sax","172","5","4"}};
		open(m, f);
		assertArrayEquals(edited, rows(m));
		// A cancelled Save As reports a writing error.
		answer("Save Style File As", null);
		item(m, "Save As").doClick();
		assertEquals("Writing error", MDB.errorLabel.getText());
		// setValueAt bypasses the editor; the value still reaches the saved file.
		table(m).setValueAt("Unsquare Dance", 1, 0);
		answer("Save Style File As", g);
		item(m, "Save As").doClick();
		assertEquals("MDB Editor - saveas.sty", m.getTitle());
		open(m, g);
		assertEquals("Unsquare Dance", table(m).getValueAt(1, 0));
		// Snapshot before a save that must fail: the new row has a title but an empty tempo, and
		// the file's bytes must stay unchanged.
		byte[] saved = Files.readAllBytes(g.toPath());
		find(m, JButton.class, "Add").doClick();
		table(m).setValueAt("No Tempo", 2, 0);
		item(m, "Save").doClick();
		assertEquals("Writing error", MDB.errorLabel.getText());
		assertArrayEquals(saved, Files.readAllBytes(g.toPath()));
	}

	@Test
	public void savingATableWithoutRowsWritesNoDatabase() throws IOException {
		MDB m = start();
		File f = write("emptied.sty", style(SONGS));
		open(m, f);
		item(m, "Save").doClick();
		for (int i = 0; i < 2; i++) {
			table(m).setRowSelectionInterval(0, 0);
			find(m, JButton.class, "Remove").doClick();
		}
		item(m, "Save").doClick();
		// With both rows removed, Save writes the bare style, which has no FNRc chunk at all.
		assertArrayEquals(style(), Files.readAllBytes(f.toPath()));
	}

	@Test
	public void openOverAnUnsavedStyleAsksToSaveItFirst() throws IOException {
		MDB m = start();
		// b holds only Take Five; c doesn't exist yet and becomes the Save As target.
		File a = write("a.sty", style(SONGS)), b = write("b.sty", style(SONGS[1])), c = new File(dir, "c.sty");
		open(m, a);
		table(m).setValueAt("Edited", 0, 0);
		// Open on an edited table asks first: Yes saves through Save As into c, then the open
		// dialog picks b.
		answer("Style Not Saved", "Yes", "Save Style File As", c, "Open Style File", b);
		item(m, "Open").doClick();
		assertEquals("MDB Editor - b.sty", m.getTitle());
		table(m).setValueAt("Not saved", 0, 0);
		// No discards this edit and opens c, which holds the Edited style saved above, while b
		// keeps its original bytes.
		answer("Style Not Saved", "No", "Open Style File", c);
		item(m, "Open").doClick();
		assertEquals("Edited", table(m).getValueAt(0, 0));
		assertArrayEquals(style(SONGS[1]), Files.readAllBytes(b.toPath()));
	}

	@Test
	public void viewSizeScalesTheWindowAndExitKeepsIt() throws Exception {
		// The child JVM opens f, picks XL and answers No, so f must come back untouched, while the
		// ini file under the shared home keeps the view factor on its first line.
		File f = write("exit.sty", style(SONGS)), ini = new File(home, "Application Data/jososoft/MDBEditor.ini");
		run(new ProcessBuilder(), f.getPath());
		assertArrayEquals(style(SONGS), Files.readAllBytes(f.toPath()));
		double view = Double.parseDouble(Files.readAllLines(ini.toPath()).get(0));
		assertTrue(view > 1.1);
		MDB m = start();
		// A new window's width is 781 times the stored factor, rounded half up: a factor of 1.25
		// would give (int)(976.25 + .5) = 976.
		assertEquals((int) (781 * view + .5), m.getWidth());
		item(m, "Normal").doClick();
		assertEquals(781, m.getWidth());
		ini.delete();
		// Exit with a cell still in edit mode only sets the edit-mode message.
		find(m, JButton.class, "Add").doClick();
		table(m).editCellAt(0, 0);
		find(m, JButton.class, "Exit").doClick();
		assertEquals("Edit Mode. Move Cursor", MDB.errorLabel.getText());
	}

	@Test
	public void linksOpenTheBrowserAndMailTheMailClient() throws Exception {
		// A shell script appends each argument it gets to caught; the desktop entry and
		// mimeapps.list make it the default XDG handler for http and mailto.
		File caught = new File(dir, "caught"), handler = write("handler", ("#!/bin/sh\necho \"$1\" >> " + caught + "\n").getBytes());
		handler.setExecutable(true);
		new File(dir, "data/applications").mkdirs();
		write("data/applications/handler.desktop", ("[Desktop Entry]\nType=Application\nName=Handler\nExec=" + handler + " %u\n").getBytes());
		write("mimeapps.list", "[Default Applications]\nx-scheme-handler/http=handler.desktop\nx-scheme-handler/mailto=handler.desktop\n".getBytes());
		// The child runs in its own D-Bus session with the XDG config and data dirs under dir, so
		// its link clicks go to the script.
		ProcessBuilder b = new ProcessBuilder("dbus-run-session", "--");
		b.environment().put("XDG_CONFIG_HOME", dir.getPath());
		b.environment().put("XDG_DATA_HOME", dir.getPath() + "/data");
		run(b);
		String www = "http://www.software-author.example/yamaha/";
		// Seven entries, the help page twice; the handlers may finish in any order, so both arrays
		// are sorted before comparing.
		String[] expected = {www + "articles/software_5.htm", www + "software/mdbedit", www + "software/mdbedit/help.htm",
			www + "software/mdbedit/help.htm", www + "software/mdbedit/index.htm#1.11", www + "support.htm", "mailto:author@software-author.example"};
		// Polls up to 100 times, 100 ms apart, so about 10 seconds, until all seven lines are
		// there.
		for (int n = 0; n < 100 && (!caught.exists() || Files.readAllLines(caught.toPath()).size() < expected.length); n++)
			Thread.sleep(100);
		String[] urls = Files.readAllLines(caught.toPath()).toArray(new String[0]);
		Arrays.sort(urls);
		Arrays.sort(expected);
		assertArrayEquals(expected, urls);
	}

	// the program in a process of its own. With a style file: opens it, picks View > XL and exits without
	// saving it. Without: follows every web link and the author's mail, then exits.
	public static void main(String[] args) {
		MDB m = start();
		if (args.length > 0) {
			open(m, new File(args[0]));
			item(m, "XL").doClick();
			// Registered before Exit is clicked below: the XL change leaves the style unsaved, and
			// this thread answers that prompt with No.
			answer("Style Not Saved", "No");
		}
		else {
			// Clicks the link items, then opens the Help and Registration windows whose buttons
			// are pressed next.
			for (String i : new String[] {"Online Help","Technical Help","Check for new Version","Help","Registration"})
				item(m, i).doClick();
			((Help) window("Help")).oh_btn.doClick();
			((Regis) window("Registration")).sup_btn.doClick();
			// Each About step waits again for a showing window of that title, pressing App.
			// Homepage, Author's Mail and then Close Window.
			answer("About", "App. Homepage", "About", "Author's Mail", "About", "Close Window");
			item(m, "About").doClick();
		}
		find(m, JButton.class, "Exit").doClick();
	}

	@Test
	public void helpShowsReadmeWithItsFontBetween10And16() throws IOException {
		MDB m = start();
		item(m, "Help").doClick();
		Help h = (Help) window("Help");
		// readme.txt is read from the working directory with the default charset.
		assertEquals(new String(Files.readAllBytes(new File("readme.txt").toPath())), h.ta.getText());
		// Six presses reach the 16 cap and eight reach the 10 floor, and each limit disables its
		// button.
		for (int i = 0; i < 6; i++)
			h.fontUp.doClick();
		assertEquals(16, h.ta.getFont().getSize());
		assertFalse(h.fontUp.isEnabled());
		for (int i = 0; i < 8; i++)
			h.fontDown.doClick();
		assertEquals(10, h.ta.getFont().getSize());
		assertFalse(h.fontDown.isEnabled());
		h.closeB.doClick();
		// Closing resets the static Help.aktiv flag.
		assertFalse(Help.aktiv);
	}

	@Test
	public void registrationAndAboutShowTheirText() {
		MDB m = start();
		item(m, "Registration").doClick();
		assertTrue(((Regis) window("Registration")).ta.getText().startsWith("This software is Donation Ware."));
		answer("About", "Close Window");
		item(m, "About").doClick();
		// answered still refers to the About dialog, and its labels are joined in component order,
		// one per line.
		assertEquals("MDB Editor\nVersion 1.11\n\u00a9 2004-2020 Example Author\n", labels((Container) answered));
	}

	// starts the program as its main does and returns its window
	static MDB start() {
		MDB.main(new String[0]);
		MDB m = null;
		// Windows disposed after earlier tests no longer show, so only the new MDB frame matches.
		for (Frame f : Frame.getFrames())
			if (f instanceof MDB && f.isShowing())
				m = (MDB) f;
		return m;
	}

	static void open(MDB m, File f) {
		// The answering thread must start before the click, since Open waits in its modal chooser.
		answer("Open Style File", f);
		item(m, "Open").doClick();
	}

	// answers the modal windows in turn from another thread: a window's title, then the file to choose
	// (null cancels) or the text of the button to press
	static void answer(Object... steps) {
		new Thread(() -> {
			try {
				// Steps come in pairs: a title, then its answer.
				for (int i = 0; i < steps.length; i += 2) {
					Window w = window((String) steps[i]);
					Object a = steps[i + 1];
					// Set before the click, so a test that reads it after its own click sees this
					// dialog.
					answered = w;
					// The click runs on the event thread, and invokeAndWait holds back the next
					// step until it is done, so dialogs are answered in order.
					SwingUtilities.invokeAndWait(() -> {
						if (a instanceof String)
							find(w, JButton.class, (String) a).doClick();
						else {
							JFileChooser c = find(w, JFileChooser.class, null);
							c.setSelectedFile((File) a);
							// For a cancel, setSelectedFile(null) clears the choice first.
							if (a == null)
								c.cancelSelection();
							else
								c.approveSelection();
						}
					});
				}
			} catch (Exception e) {}
		}).start();
	}

	static Window window(String title) {
		// 400 tries, 50 ms apart, give a window up to 20 seconds to show with this exact title;
		// after that the result is null.
		for (int n = 0; n < 400; n++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && title.equals(w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null))
					return w;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {}
		}
		return null;
	}

	static <T> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			// Depth-first in component order; a text only matches JButtons whose text equals it,
			// so it is only useful with type JButton.
			if (type.isInstance(k) && (text == null || k instanceof JButton && text.equals(((JButton) k).getText())))
				return type.cast(k);
			T t = k instanceof Container ? find((Container) k, type, text) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	static JMenuItem item(MDB m, String text) {
		// Reads only the direct items of each menu, skipping submenus; the JMenuItem check passes
		// over separators.
		for (int i = 0; i < m.getJMenuBar().getMenuCount(); i++)
			for (Component k : m.getJMenuBar().getMenu(i).getMenuComponents())
				if (k instanceof JMenuItem && text.equals(((JMenuItem) k).getText()))
					return (JMenuItem) k;
		return null;
	}

	static JTable table(MDB m) {
		return find(m, JTable.class, null);
	}

	static String[][] rows(MDB m) {
		// Seven columns, with every cell read as a String.
		String[][] rows = new String[table(m).getRowCount()][7];
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < 7; j++)
				rows[i][j] = (String) table(m).getValueAt(i, j);
		return rows;
	}

	static String labels(Container c) {
		String s = "";
		for (Component k : c.getComponents())
			s += k instanceof JLabel ? ((JLabel) k).getText() + "\n" : k instanceof Container ? labels((Container) k) : "";
		return s;
	}

	// runs main below in a process of its own, after the command that b holds, with the program's classes,
	// the tests' and JUnit
	static void run(ProcessBuilder b, String... args) throws Exception {
		// The classpath joins the locations that MDB, this class and JUnit's Test were loaded
		// from, each followed by the path separator.
		String cp = "";
		for (Class<?> c : new Class<?>[] {MDB.class, MDBTest.class, Test.class})
			cp += new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator;
		// The child runs MDBTest.main on the running JDK's java, with the same home as user.home.
		b.command().addAll(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-cp", cp, "MDBTest"));
		b.command().addAll(Arrays.asList(args));
		Process p = b.inheritIO().start();
		// The child must exit with status 0 within 40 seconds, inside the test's 60-second limit.
		assertTrue(p.waitFor(40, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	static File write(String name, byte[] data) throws IOException {
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	// a style file as IO.open reads it: MThd, a track with the SFF1 and SInt markers, CASM, OTSc,
	// then a FNRc with a FNRP record a song, when there are songs
	static byte[] style(String[]... songs) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream(), db = new ByteArrayOutputStream();
		// MThd: length 6, format 0, one track, division 0x01E0 = 480 ticks per quarter note.
		b.write("MThd\0\0\0\6\0\0\0\1\1\340".getBytes(ISO_8859_1));
		// Delta-0 meta events: two FF 06 markers, an FF 51 tempo of 0x07A120 = 500000 µs per
		// quarter (120 BPM), then FF 2F end of track.
		chunk(b, "MTrk", "\0\377\6\4SFF1\0\377\6\4SInt\0\377\121\3\7\241\40\0\377\57\0".getBytes(ISO_8859_1));
		chunk(b, "CASM", new byte[40]);
		chunk(b, "OTSc", new byte[20]);
		String[] ids = {"Mnam","Gnam","Kwd1","Kwd2"};
		for (String[] s : songs) {
			ByteArrayOutputStream r = new ByteArrayOutputStream();
			// Microseconds per quarter note: 60000000 / 97 = 618556, written big-endian in three
			// bytes, then the signature's two bytes.
			int us = 60000000 / Integer.parseInt(s[4]);
			r.write(new byte[] {(byte) (us >> 16), (byte) (us >> 8), (byte) us, Byte.parseByte(s[5]), Byte.parseByte(s[6])});
			// Mnam, Gnam, Kwd1 and Kwd2 sub-chunks carry the title, genre and keywords in
			// ISO-8859-1.
			for (int k = 0; k < 4; k++)
				chunk(r, ids[k], s[k].getBytes(ISO_8859_1));
			chunk(db, "FNRP", r.toByteArray());
		}
		// With no songs, no FNRc chunk is written, which the editor reports as no songs in the
		// database.
		if (songs.length > 0)
			chunk(b, "FNRc", db.toByteArray());
		return b.toByteArray();
	}

	static void chunk(ByteArrayOutputStream b, String id, byte[] body) throws IOException {
		// Layout: a four-byte id, the body length as a big-endian int, then the body; writeBytes
		// keeps each char's low byte.
		DataOutputStream d = new DataOutputStream(b);
		d.writeBytes(id);
		d.writeInt(body.length);
		d.write(body);
	}
}
