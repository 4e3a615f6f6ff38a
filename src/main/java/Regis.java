/*
 * Shows a read-only, word-wrapped text window about donations, with buttons to change its font
 * size, open the support page in a browser and close it. The static aktiv flag is true while a
 * window is open. MDB checks it before creating another, and both closing paths set it false
 * before disposing.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class Regis extends JFrame implements ActionListener {
	public static boolean aktiv;
	/**
	 * Platform line separator, used to break the text into paragraphs.
	 */
	protected static String sep = System.getProperty("line.separator");
	protected static String support = "http://www.software-author.example/yamaha/support.htm";
	protected static String txt =
	  "This software is Donation Ware." + sep + sep +
	  "This means that you are kindly asked " +
		"to donate an amount of your choice to " +
		"support the future development and maintenance " +
	  "of my web site, my software and my styles." + sep + sep + 
		"Instructions for donations can be found at the 'Support Page' at http://www.software-author.example/yamaha/support.htm" +
		" (Click button below to access.)" + sep + sep +
		"As an alternative donation you can send me used stamps from your or any other country." + sep + sep +
		"My postal address:" + sep + sep +
	  "Example Author" + sep + 
	  "Sample Street 1" + sep +
	  "0000 Sampletown" + sep +
	  "Samplecountry"
	  ;
	JButton fontUp;
	JButton fontDown;
	JButton sup_btn;
	JButton ok_btn;
	/**
	 * Current font size; it starts at 12 and stays between 10 and 16 because the buttons are
	 * disabled at those limits.
	 */
	int fontsize = 12;
	JTextArea ta;
	JScrollPane jsp;

//	Methods

	public Regis () {
		super("Registration");
		aktiv = true;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {	
				aktiv = false;
				dispose();
			}
		});
		ta = new JTextArea(txt);
		ta.setEditable(false);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setFont(new Font(null,Font.BOLD,fontsize));
		ta.setBackground(new Color(240,240,240));
		jsp = new JScrollPane(ta,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add("Center",jsp);
		JPanel jp1 = new JPanel();
		jp1.setLayout(new GridLayout(1,4));
		fontUp = new JButton("Font +");
		fontUp.addActionListener(this);
		jp1.add(fontUp);
		fontDown = new JButton("Font -");
		fontDown.addActionListener(this);
		jp1.add(fontDown);
		sup_btn = new JButton("Support Page");
		sup_btn.addActionListener(this);
		jp1.add(sup_btn);
		ok_btn = new JButton("Close Window");
		ok_btn.addActionListener(this);
		jp1.add(ok_btn);
		add("South",jp1);
		setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));
		setSize(500,300);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok_btn) {
			aktiv = false;
			dispose();
		}
		else if (e.getSource() == sup_btn)
			new Browse(support);
		else if (e.getSource() == fontUp)
			fontsize++;
		else if (e.getSource() == fontDown)
			fontsize--;
		// Runs after every button, so the font and the button states are refreshed each time:
		// starting from 12, four Font + clicks reach 16 and disable Font +, and one Font - click
		// enables it again.
		if (fontsize == 10)
			fontDown.setEnabled(false);
		else
			fontDown.setEnabled(true);
		if (fontsize == 16)
			fontUp.setEnabled(false);
		else
			fontUp.setEnabled(true);
		ta.setFont(new Font(null,Font.BOLD,fontsize));
	}
}
