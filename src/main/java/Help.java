/*
 * Shows a text file in a read-only, word-wrapped area, with buttons that resize the font, pass the
 * stored URL to Browse, or close the window. The static aktiv flag is set true when a window is
 * built and false in closeWin, which both the close button and the window's close box call.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class Help extends JFrame implements ActionListener { 
	JButton fontUp, fontDown, oh_btn, closeB;
	JTextArea ta;
	JScrollPane jsp;
	public static boolean aktiv;
	/**
	 * Starts at 12, and because each button is disabled at its limit, the size stays between 10
	 * and 16.
	 */
	int fontsize = 12;
	String www;

	Help (String helpfile, String url) {

		super("Help");
		aktiv = true;
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeWin();}});
		
		www = url;
		String help="";
		// Reads the file one character at a time. If it is missing or unreadable, the exception is
		// ignored and the area shows whatever was read before the failure, possibly nothing.
		try {FileReader is = new FileReader(helpfile);
			while (true) {
				int i = is.read();
				if (i != -1) {help += (char) i;}
				else {break;}
			}
		} catch (Exception e) {}
		
		ta = new JTextArea(help);
		ta.setEditable(false);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true); 
		ta.setFont(new Font(null, Font.BOLD, fontsize));
		ta.setBackground(new Color(240,240,240));
		jsp = new JScrollPane(ta, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add("Center",jsp);	
		
		JPanel CSpanel = new JPanel();
		CSpanel.setLayout(new GridLayout(1,3));

		fontUp = new JButton("Font +");
		fontUp.addActionListener(this);
		CSpanel.add(fontUp);
		
		fontDown = new JButton("Font -");
		fontDown.addActionListener(this);
		CSpanel.add(fontDown);

		oh_btn = new JButton("Online Help");
		oh_btn.addActionListener(this);
		CSpanel.add(oh_btn);

		closeB = new JButton("Close Window");
		closeB.addActionListener(this);
		CSpanel.add(closeB);

		add("South", CSpanel);

		setSize(500, 300); 
		Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
		// Places the fixed 500 by 300 window near the lower right corner, 25 pixels from the right
		// and bottom screen edges.
		this.setLocation(scr.width - this.getWidth()-25, scr.height - this.getHeight()-25);
		setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));
		setBackground(Color.lightGray);
		setResizable(false);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == closeB){closeWin();}
		else if (e.getSource() == fontUp){fontsize++;}
		else if (e.getSource() == fontDown){fontsize--;}
		else if (e.getSource() == oh_btn){new Browse(www);}

		// These checks run after every button press, so a font button turns off exactly when the
		// size reaches 10 or 16 and turns back on once it moves away.
		if (fontsize == 10) {fontDown.setEnabled(false);}
		else {fontDown.setEnabled(true);}
		if (fontsize == 16) {fontUp.setEnabled(false);}
		else {fontUp.setEnabled(true);}
		
		ta.setFont(new Font(null, Font.BOLD, fontsize));
	}
	
	public void closeWin() {aktiv = false; dispose();}
}
