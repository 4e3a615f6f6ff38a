import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class About extends JDialog implements ActionListener { 
	JButton mailB, wwwB, closeB;

	String mailS, wwwS;
	
	About (String copyright, String email, String www, String ver, String app_name) {

		// Application modality blocks input to the program's other windows. Because the dialog is
		// modal, the setVisible call at the end of the constructor does not return until the
		// dialog is disposed.
		super(new Frame(), "About", Dialog.ModalityType.APPLICATION_MODAL);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();}});

		wwwS = www;
		// The mailto: scheme is attached here, so Mail receives the address already prefixed
		// rather than the bare email string.
		mailS = "mailto:" + email; 
		
		JPanel CNpanel = new JPanel();
		CNpanel.setLayout(new GridLayout(3,1));
		CNpanel.add(new JLabel(app_name,SwingConstants.CENTER));
		CNpanel.add(new JLabel("Version " + ver, SwingConstants.CENTER));
		CNpanel.add(new JLabel(copyright, SwingConstants.CENTER));
		add("North", CNpanel);

		JPanel CSpanel = new JPanel();
		CSpanel.setLayout(new GridLayout(1,3));

		mailB = new JButton("Author's Mail");
		mailB.addActionListener(this);
		CSpanel.add(mailB);

		wwwB = new JButton("App. Homepage");
		wwwB.addActionListener(this);
		CSpanel.add(wwwB);

		closeB = new JButton("Close Window");
		closeB.addActionListener(this);
		CSpanel.add(closeB);

		add("South", CSpanel);

		pack();

		Dimension frameSize = this.getSize();
		Dimension wholeScreen = Toolkit.getDefaultToolkit().getScreenSize();	
		// Centres the packed dialog on the screen, e.g. a 400 pixel wide dialog on a 1920 pixel
		// screen gets x = (1920 - 400) / 2 = 760.
		this.setLocation((wholeScreen.width - frameSize.width) / 2,
				(wholeScreen.height - frameSize.height) / 2);   
		setBackground(Color.lightGray);
		setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));
		setResizable(false);
		setVisible(true);

	}

	public void actionPerformed(ActionEvent ae) {

		if (ae.getSource() == closeB){dispose();}

		else if (ae.getSource() == wwwB) {new Browse(wwwS);}
		else if (ae.getSource() == mailB) {new Mail(mailS);}
	}
}
