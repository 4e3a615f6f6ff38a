/*
 * Asks whether to save before continuing and records the answer in MDB.callSave: Yes sets it true,
 * No false. The dialog is application-modal and made visible inside its constructor, so
 * constructing it blocks until a button disposes it or the window is closed. The caller reads
 * callSave afterwards.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SaveDialog extends JDialog implements ActionListener {
	JButton noB, yesB;
	JLabel lab;
	public static Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	
	// Methods

	SaveDialog(double view) {
		// A new JFrame that is never shown serves as the owner.
		super(new JFrame(),"Style Not Saved",Dialog.ModalityType.APPLICATION_MODAL);
		setLayout(new GridLayout(2,1));
		lab = new JLabel("Style Not Saved. Save Now ?",JLabel.CENTER);
		add(lab);
	JPanel a = new JPanel();
		a.setLayout(new GridLayout(1,2,10,0));
		yesB = new JButton("Yes");
		yesB.addActionListener(this);
		a.add(yesB);
		noB = new JButton("No");
		noB.addActionListener(this);
		a.add(noB);
  	add(a);
  	setSize(180,79);
  	setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));
  	// Scales the 180x79 dialog by the editor's current view; for example, view 1.148 gives 207x91,
  	// and fonts grow by the same factor.
  	resizeUI(view,this);
  	setResizable(false);
    setVisible(true);
	}

	/**
	 * Same scaling as MDB.resizeUI but without the one-time menu and column step: f multiplies
	 * sizes and fonts, rounding to nearest, and recursion descends into containers.
	 */
	public void resizeUI (double f, Container host) {
		Component[] c = host.getComponents();
	 	Dimension   x = host.getSize();
		x.height = (int) (f*x.height+.5);
		x.width  = (int) (f*x.width+.5);
		host.setSize(x);
		for (int j = 0; j < c.length; j++) {
			try {
		  	Font font = c[j].getFont();
		  	int size  = font.getSize();
		  	int style = font.getStyle();
		  	Font newFont = new Font(null,style, (int)(f*size+.5));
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
		setLocation(d.width/2-getWidth()/2,d.height/2-getHeight()/2);
	}

	public void actionPerformed (ActionEvent e) {
	 	if (e.getSource() ==  yesB)
	 		MDB.callSave = true;
	 	else if (e.getSource() == noB)
	 		MDB.callSave = false;
	 	dispose();
	}
}
