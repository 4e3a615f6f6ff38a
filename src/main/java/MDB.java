/*
 * Runs a Swing window that edits a seven-column song table (title, genre, two keywords, tempo,
 * time-signature numerator and denominator) and saves the rows through IO. The constructor
 * restores a saved zoom factor, builds the menus, the combo-box cell editors and the buttons, then
 * scales the whole window once through resizeUI. Every menu and button click arrives in
 * actionPerformed, which dispatches to file, zoom, help and row actions. The static callSave flag,
 * shared with SaveDialog, gates opening and exiting: when it is false, notSaved asks first and
 * then retries the action. savemdb copies the table into the static songdata array before each
 * save and on exit.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class MDB extends JFrame implements ActionListener {

	public static void main (String args[]) {
		new MDB("MDB Editor");
	}
	private String copyright = "\u00a9 2004-2020 Example Author";
	private String email = "author@software-author.example";
	private String www = "http://www.software-author.example/yamaha/software/mdbedit";
	private String ver = "1.11";
	private String app_name = "MDB Editor";
	protected static String sep = System.getProperty("file.separator");
	/**
	 * Settings folder under the user's home; the constructor creates the parent first because
	 * mkdir makes only one directory level.
	 */
	private static File logDir0 = new File( System.getProperty("user.home"), "Application Data");
 	private static File logDir  = new File( System.getProperty("user.home"), "Application Data" + sep + "jososoft");
	/**
	 * Running product of every factor passed to resizeUI, so it holds the current total zoom;
	 * view_ini is the factor read from the settings file and applied at startup.
	 */
	private double view = 1.0;
 	private double view_ini = 1.0;
 	/**
 	 * Per-level zoom ratio set in the constructor; the View items request powers of it from 0 to
 	 * 5.
 	 */
 	private double step;
	/**
	 * While false, the next resizeUI call also scales menus, column widths, row height and combo
	 * fonts; that call sets it true, so its recursive calls for child containers skip that block.
	 */
	private boolean set_once = false;
	private JMenuBar bar;
		private JMenu fileMenu, viewMenu, helpMenu;
			private JMenuItem open,save,saveAs,exit,
			w0,w1,w2,w3,w4,w5,onlineHelp,help,tech_help,regis,about,checkNew;
	/**
	 * Screen size, used to derive step and to centre the frame.
	 */
	public static Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	private Image icon = Toolkit.getDefaultToolkit().getImage("icon.gif");
	protected static JLabel errorLabel;
	private JButton addRowButton = new JButton("Add"),
					delRowButton = new JButton("Remove"),
					closeButton  = new JButton("Exit");
	private JComboBox<String> comboBox1,comboBox2,comboBox3;
	private JTable table = new JTable();
	private DefaultTableModel tableModel;
	private TableColumn titleColumn;
	private TableColumn genreColumn;
	private TableColumn keyw1Column;
	private TableColumn keyw2Column;
	private TableColumn tempoColumn;
	private TableColumn tsNumColumn;
	private TableColumn tsDenColumn;
	JScrollPane pane;
	/**
	 * Filled by savemdb with one row of seven strings per table row that has a title, or null when
	 * no such row remains.
	 */
	public static String[][]  songdata;
	/**
	 * True when nothing is waiting to be saved: set at startup and after a successful save,
	 * cleared after a file is opened.
	 */
	protected static boolean callSave;
	private static String title;

//	Methods

	public MDB (String ttl) {
		super(ttl);
		title = ttl;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { closeWin();	}
		});
		// Only the first line of MDBEditor.ini is used, as the startup zoom; later lines are
		// counted and ignored. A missing file or an unparsable number leaves view_ini at 1.0
		// because every exception is swallowed.
		try {
			if (!logDir0.exists())
      	logDir0.mkdir ();
			if (!logDir.exists())
      	logDir.mkdir ();
   		File ifile = new File(logDir, "MDBEditor.ini");
			BufferedReader iread = new BufferedReader (new FileReader (ifile.getAbsolutePath ()));
    	int ivar = 0;
    	String iline = null;
			while ((iline = iread.readLine()) != null) {
				if (ivar == 0)
					view_ini = Double.parseDouble(iline);
				ivar++;
			}
			iread.close ();
			iline = null;
		} catch (Exception e) {}
		bar = new JMenuBar();
		setJMenuBar(bar);
			fileMenu  = new JMenu("File");
				open  = new JMenuItem("Open");
				open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.CTRL_MASK));
				open.addActionListener(this);
				fileMenu.add(open);
				save  = new JMenuItem("Save");
				save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK));
				save.addActionListener(this);
				fileMenu.add(save);
				saveAs  = new JMenuItem("Save As");
				saveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,ActionEvent.CTRL_MASK));
				saveAs.addActionListener(this);
				fileMenu.add(saveAs);
				fileMenu.addSeparator();
				exit = new JMenuItem("Exit");
				exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,ActionEvent.CTRL_MASK));
				exit.addActionListener(this);
				fileMenu.add(exit);
			bar.add(fileMenu);
			viewMenu  = new JMenu("View");
				w0 = new JMenuItem("Normal");
				w0.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0,ActionEvent.CTRL_MASK));
				w0.addActionListener(this);
				viewMenu.add(w0);
				w1 = new JMenuItem("Large");
				w1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1,ActionEvent.CTRL_MASK));
				w1.addActionListener(this);
				viewMenu.add(w1);
				w2 = new JMenuItem("XL");
				w2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2,ActionEvent.CTRL_MASK));
				w2.addActionListener(this);
				viewMenu.add(w2);
				w3 = new JMenuItem("XXL");
				w3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3,ActionEvent.CTRL_MASK));
				w3.addActionListener(this);
				viewMenu.add(w3);
				w4 = new JMenuItem("XXXL");
				w4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4,ActionEvent.CTRL_MASK));
				w4.addActionListener(this);
				viewMenu.add(w4);
				w5 = new JMenuItem("XXXXL");
				w5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5,ActionEvent.CTRL_MASK));
				w5.addActionListener(this);
				viewMenu.add(w5);
			bar.add(viewMenu);
			helpMenu  = new JMenu("Help");
				onlineHelp = new JMenuItem("Online Help");
				onlineHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,ActionEvent.CTRL_MASK));
				onlineHelp.addActionListener(this);
				helpMenu.add(onlineHelp);
				help = new JMenuItem("Help");
				help.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,ActionEvent.CTRL_MASK));
				help.addActionListener(this);
				helpMenu.add(help);
				tech_help = new JMenuItem("Technical Help");
				tech_help.addActionListener(this);
				helpMenu.add(tech_help);
				helpMenu.addSeparator();
				checkNew = new JMenuItem("Check for new Version");
				checkNew.addActionListener(this);
				helpMenu.add(checkNew);
				regis = new JMenuItem("Registration");
				regis.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,ActionEvent.CTRL_MASK));
				regis.addActionListener(this);
				helpMenu.add(regis);
				about = new JMenuItem("About");
				about.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,ActionEvent.CTRL_MASK));
				about.addActionListener(this);
				helpMenu.add(about);
			bar.add(helpMenu);
		comboBox1 = new JComboBox<>();
		comboBox1.setEditable(false);
		// Tempo choices run from 32 to 280 inclusive; the table stores the chosen item as a
		// String.
		for (int i = 32; i < 281; i++)
			comboBox1.addItem(i+"");
		comboBox2 = new JComboBox<>();
		comboBox2.setEditable(false);
		// Time-signature numerators from 1 to 32.
		for (int i = 1; i < 33; i++)
			comboBox2.addItem(i+"");
		comboBox3 = new JComboBox<>();
		comboBox3.setEditable(false);
		// Denominators are limited to the powers of two from 2 to 32.
		comboBox3.addItem("2");
		comboBox3.addItem("4");
		comboBox3.addItem("8");
		comboBox3.addItem("16");
		comboBox3.addItem("32");
		tableModel = (DefaultTableModel) table.getModel();
		tableModel.addColumn("Song Title");
		tableModel.addColumn("Genre");
		tableModel.addColumn("Keyword 1");
		tableModel.addColumn("Keyword 2");
		tableModel.addColumn("Tempo");
		tableModel.addColumn("Time");
		tableModel.addColumn("Sign.");
		// With auto-resize off, the widths set below stay as given, and resizeUI scales them
		// through setPreferredWidth.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		titleColumn = table.getColumn("Song Title");
		titleColumn.setWidth(177);
		genreColumn = table.getColumn("Genre");
		genreColumn.setWidth(148);
		keyw1Column = table.getColumn("Keyword 1");
		keyw1Column.setWidth(148);
		keyw2Column = table.getColumn("Keyword 2");
		keyw2Column.setWidth(148);
		tempoColumn = table.getColumn("Tempo");
		tempoColumn.setCellEditor(new DefaultCellEditor(comboBox1));
		tempoColumn.setWidth(44);
		tsNumColumn = table.getColumn("Time");
		tsNumColumn.setCellEditor(new DefaultCellEditor(comboBox2));
		tsNumColumn.setWidth(44);
		tsDenColumn = table.getColumn("Sign.");
		tsDenColumn.setCellEditor(new DefaultCellEditor(comboBox3));
		tsDenColumn.setWidth(44);
		JPanel buttons = new JPanel();
		// Five cells in one row: Add, Remove, the message label, an empty spacer and Exit.
		buttons.setLayout(new GridLayout(1,5,0,0));
		buttons.add(addRowButton);
		buttons.add(delRowButton);
		errorLabel = new JLabel("");
		buttons.add(errorLabel);
		buttons.add(new JLabel(""));
		buttons.add(closeButton);
		addRowButton.addActionListener(this);
		delRowButton.addActionListener(this);
		closeButton.addActionListener(this);
		pane = new JScrollPane(table);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pane,BorderLayout.CENTER);
		getContentPane().add(buttons,BorderLayout.SOUTH);
		setSize(781,300);
		// step is the fifth root of how many times the window fits on the screen along the tighter
		// axis, so five zoom levels bring the window to about screen size. Example at 1920x1080:
		// (1920/781)^0.2 ≈ 1.197 and (1080/300)^0.2 ≈ 1.292; the smaller value, 1.197, is then
		// capped to 1.148.
		double fw = Math.pow( (double) d.width/getWidth(),0.2);
		double fh= Math.pow( (double) d.height/getHeight(),0.2);
		if (fw > fh)
			step = fh;
		else
			step = fw;
		if (step > 1.148)
			step = 1.148;
		setIconImage(icon);
		// Applies the stored zoom before the frame is shown; set_once is still false, so menus and
		// columns are scaled too.
		resizeUI(view_ini,this);
		setVisible(true);
		setResizable(false);
		// A new, empty table counts as saved.
		callSave = true;
	}
	
	/**
	 * Scales fonts and sizes by f relative to their current values, so f is a ratio rather than an
	 * absolute zoom; view accumulates the product.
	 */
	public void resizeUI(double f, Container host) {
		if (!set_once) {
		 Font font = null;
			view = view *f;
			for (int m = 0; m < bar.getMenuCount(); m++) {
				JMenu menu = bar.getMenu(m);
				for (int i = 0; i < menu.getMenuComponentCount(); i++) {
					JMenuItem item = menu.getItem(i);
					try {
						font = item.getFont();
						int size    = font.getSize();
						int style   = font.getStyle();
						// Font sizes are rounded to the nearest point: size 12 at f 1.148 gives
						// (int)(13.776+.5) = 14.
						font = new Font(null,style, (int) (f*size+.5));
						item.setFont(font);
					}
					catch (Exception e) {}
				}
			}
			titleColumn.setPreferredWidth( (int) (f*titleColumn.getWidth()));
			genreColumn.setPreferredWidth( (int) (f*genreColumn.getWidth()));
			keyw1Column.setPreferredWidth( (int) (f*keyw1Column.getWidth()));
			keyw2Column.setPreferredWidth( (int) (f*keyw2Column.getWidth()));
			tempoColumn.setPreferredWidth( (int) (f*tempoColumn.getWidth()));
			tsNumColumn.setPreferredWidth( (int) (f*tsNumColumn.getWidth()));
			tsDenColumn.setPreferredWidth( (int) (f*tsDenColumn.getWidth()));
			table.setRowHeight( (int) (f*table.getRowHeight()));
			// The header and the combo boxes take the font built for the last menu item in the
			// loop above.
			table.getTableHeader().setFont(font);
			comboBox1.setFont(font);
			comboBox2.setFont(font);
			comboBox3.setFont(font);
			set_once = true;
		}
 	// This part runs on every call, including the recursive ones: the host's size and each child's
 	// font are scaled, containers recurse, and leaf components get their own size scaled.
 	Component[] c = host.getComponents();
 	Dimension   x = host.getSize();
 	x.height = (int) (f*x.height+.5);
 	x.width = (int) (f*x.width+.5);
 	host.setSize(x);
  	for (int j = 0; j < c.length; j++) {
  		try {
  		 Font font = c[j].getFont();
  			int size  = font.getSize();
  			int style = font.getStyle();
  			Font newFont = new Font(null,style, (int) (f*size+.5));
  			c[j].setFont(newFont);
  		}
  		catch (Exception e) {}
    	if (c[j] instanceof Container)
     	resizeUI(f,(Container)c[j]);
    	else {
     	Dimension b = c[j].getSize();
     	b.height = (int) (f*b.height+.5);
     	b.width = (int) (f*b.width+.5);
     	c[j].setSize(b);
    	}
  	}
		// Recentres the frame on the screen after its size has changed.
		setLocation(d.width/2-getWidth()/2,d.height/2-getHeight()/2);
	}

	/**
	 * Overwrites MDBEditor.ini with the current view factor, which the constructor reads back on
	 * the next start; write errors are ignored.
	 */
	private void save() {
		try {
			File ifile = new File(logDir, "MDBEditor.ini");
    	BufferedWriter iwrite = new BufferedWriter(new FileWriter (ifile.getAbsolutePath (),false));
    	iwrite.write(view+"");
			iwrite.close ();
    	iwrite = null;
		} catch (IOException e) {}
	}
	
	public void actionPerformed (ActionEvent e) {
		// Clears any message left by the previous action.
		error("");
		if (e.getSource() == open)
			fileopen();
		else if (e.getSource() == save)
			filesave(false);
		else if (e.getSource() == saveAs)
			filesave(true);
		else if (e.getSource() == closeButton || e.getSource() == exit)
			closeWin();
		else if (e.getSource() == w0) {
			// Each View item requests an absolute zoom of step to the power n and divides by view
			// to get the ratio resizeUI expects. From Large (view 1.148), choosing XL passes
			// 1.148²/1.148 = 1.148, and view becomes step². set_once is reset so that menus and
			// columns follow.
			set_once = false;
			resizeUI(1.0/view,this);
		}
		else if (e.getSource() == w1) {
			set_once = false;
			resizeUI(1.0*step/view,this);
		}
		else if (e.getSource() == w2) {
			set_once = false;
			resizeUI(1.0*step*step/view,this);
		}
		else if (e.getSource() == w3) {
			set_once = false;
			resizeUI(1.0*step*step*step/view,this);
		}
		else if (e.getSource() == w4) {
			set_once = false;
			resizeUI(1.0*step*step*step*step/view,this);
		}
		else if (e.getSource() == w5) {
			set_once = false;
			resizeUI(1.0*step*step*step*step*step/view,this);
		}
		else if (e.getSource() == onlineHelp)
			new Browse(www + "/help.htm");
		else if (e.getSource() == checkNew)
			new Browse(www + "/index.htm#" + ver);
		else if (e.getSource() == help) {
			// The static aktiv flag keeps a second window from opening while one is active.
			if (!Help.aktiv)
				new Help("readme.txt",www + "/help.htm");
		}
		else if (e.getSource() == tech_help)
			new Browse("http://www.software-author.example/yamaha/articles/software_5.htm");
		else if (e.getSource() == regis) {
			if (!Regis.aktiv)
				new Regis();
		}
		else if (e.getSource() == about)
			new About(copyright,email,www,ver,app_name);
		else if (e.getSource() == addRowButton)
			tableModel.addRow(new String[] {"","","","","","",""});
		else if (e.getSource() == delRowButton) {
			// getSelectedRow returns -1 when nothing is selected; only the first selected row is
			// removed.
			if (table.getSelectedRow() != -1)
				tableModel.removeRow(table.getSelectedRow());
		}
	}
	
	/**
	 * Shows msg in the button bar. The empty literal passed by actionPerformed makes the label
	 * transparent again; any other text gets a pink background.
	 */
	protected static void error(String msg) {
		errorLabel.setText(msg);
		if (msg == "")
			errorLabel.setOpaque(false);
		else {
			errorLabel.setOpaque(true);
			errorLabel.setBackground(Color.pink);
		}
	}

	public void fileopen() {
		// Proceeds only when callSave is true; otherwise notSaved asks the user and then calls
		// fileopen again.
		if (callSave) {
			if (tableModel.getRowCount() > 0 ) {
				// index stays at 0, so the first row is removed until the table is empty
				for ( int i = 0; i < tableModel.getRowCount(); i-- ) 
					tableModel.removeRow(i++);
			}
			// IO.songs is reset before IO.open. The table is refilled from IO.s_data only when
			// open returns true, reading the first songs rows of seven cells each.
			IO.songs = 0;
			if (IO.open ()) {
				if (IO.songs > 0) {
					for ( int j = 0; j < IO.songs; j++ ) 
						tableModel.addRow(new String[] {
							IO.s_data[j][0],
							IO.s_data[j][1],
							IO.s_data[j][2],
							IO.s_data[j][3],
							IO.s_data[j][4],
							IO.s_data[j][5],
							IO.s_data[j][6]
						});
				}
				else
					error("No songs in database.");
				setTitle(title + " - " + IO.filename);
				// After a successful open callSave is false, so the next open or exit goes through
				// the save prompt even if nothing was edited.
				callSave = false;
			}
		}
		else
			notSaved(1);
	}

	public void filesave(boolean as) {
		// Stops an active cell edit first, so the typed value reaches the model before savemdb
		// copies it.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		savemdb();
		// callSave becomes true only when IO.save reports success; the title is updated either
		// way.
		if (IO.save(as))
			callSave = true;
		setTitle(title + " - " + IO.filename);
	}

	public void closeWin() {
		// Exits only when callSave is true and no cell is being edited; the table is copied and
		// the zoom is written to the ini file before System.exit.
		if (callSave) {
			if (!table.isEditing()) {
				savemdb();
				save();
				System.exit(0);
			}
			else
				error("Edit Mode. Move Cursor");
 		}
 		else
 			notSaved(2);
	}
	
	public void notSaved(int action) {
		// SaveDialog is modal, so its constructor returns only after a choice. Yes sets callSave
		// and triggers Save As; No, or closing the dialog, ends with callSave forced true. Either
		// way callSave is true when action 1 reruns fileopen or action 2 reruns closeWin, so the
		// retry does not prompt again.
		new SaveDialog(view);
		if (callSave)
			filesave(true);
		else
			callSave = true;
		if (action == 1)
			fileopen();
		else if (action == 2)
			closeWin();
	}

	public void savemdb() {
		// Rows with an empty title are removed from the table itself, and i steps back so the row
		// that moved into the gap is checked: with titles A, empty, B, the empty row goes and B is
		// tested at index 1.
		for ( int i = 0; i < tableModel.getRowCount(); i++ ) {
			if ( ((String) tableModel.getValueAt(i,0)).equals("")) {
				tableModel.removeRow(i);
				i--;
			}
		}
		// songdata stays null when no titled rows remain; otherwise it gets one copy of the seven
		// cell strings per row.
		songdata = null;
		if (tableModel.getRowCount() > 0) {
			songdata     = new String[tableModel.getRowCount()][7];
			for ( int i = 0; i < tableModel.getRowCount(); i++ ) {
				for (int j = 0; j < 7; j++) {
					songdata[i][j] = "";
					songdata[i][j] = (String) tableModel.getValueAt(i,j);
				}
			}
		}
	}
}
