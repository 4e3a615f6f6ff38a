/*
 * Loads a style file, which is a MIDI file followed by extra chunks, checks its markers, and
 * parses the song entries of its FNRc chunk into s_data. save then writes back the original bytes
 * before that chunk, followed by an FNRc chunk rebuilt from MDB.songdata. open must succeed before
 * save, because save relies on content, dat_start, stylefile and filename set by open. All state
 * is static, so one file is handled at a time, and failures set MDB.errorLabel and return false.
 */
import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

public class IO {

	protected static String sep = System.getProperty("file.separator");
	private static File midifile;
	private static File stylefile;
	private static byte[] content;
	static String filename;

	static boolean mend;
	static boolean sff1;
	static boolean sint;
	static boolean casmExists;
	static boolean otsExists;
	static boolean mdbExists;

	/**
	 * Index of the zero byte ending the first FF 2F 00 event, so m_end+1 is the first byte after
	 * the MIDI track data.
	 */
	static int m_end;
	static int sff1_start;
	static int sint_start;
	static int c_start;
	static int clen; 
	static int o_start;
	static int olen;
	/**
	 * Offset where the FNRc chunk starts, or without one, where it is appended after CASM and
	 * OTSc; save keeps only the bytes before it.
	 */
	static int dat_start;
	static int datlen;
	static int songs;
	/**
	 * One row per song: Mnam, Gnam, Kwd1 and Kwd2 text in columns 0 to 3, then BPM and the two
	 * following bytes as decimal strings.
	 */
	public static String s_data[][];

	public static boolean open() {

		int c;
		int hb, lb;
		int n;
		try {JFileChooser chooser = new JFileChooser("");
			chooser.setDialogTitle("Open Style File");
			chooser.setFileFilter(new FileNameExtensionFilter("Style Files", XG.validExtensions));
			if (chooser.showOpenDialog(new JFrame()) != JFileChooser.APPROVE_OPTION){return false;} 
			midifile = new File(chooser.getCurrentDirectory() + sep + chooser.getSelectedFile().getName());
		}
		catch (Exception e1) {}
		stylefile = midifile;

		filename = midifile.getName();

		content = new byte[(int)midifile.length()];
		try {FileInputStream fis = new FileInputStream(midifile);
			c=0;
			n=0;
			while (true) {
				c = fis.read();
				if (c != -1) {content[n] = (byte)c;}
				else {break;}
				// Each of the first four bytes is checked as it arrives, so a file not starting
				// with MThd is rejected without reading further.
				if (n==0 && content[n] != 'M')	{
					fis.close(); MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("MIDI File error");return false;}
				if (n==1 && content[n] != 'T')	{
					fis.close(); MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("MIDI File error");return false;}
				if (n==2 && content[n] != 'h')	{
					fis.close(); MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("MIDI File error");return false;}
				if (n==3 && content[n] != 'd')	{
					fis.close(); MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("MIDI File error");return false;}
				n++;
			}
			fis.close(); fis=null;
		}
		catch (Exception e4) {MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("Reading error"); return false;}

		if (content.length < 100) {MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("MIDI File error");return false;}

		if (content[0] == 'M' && content[1] == 'T' &&	content[2] == 'h' && content[3] == 'd') {
			// first end-of-track meta event (FF 2F 00)
			mend=false;
			for (int i=0;i<content.length-2; i++) {
				if (content[i]==(byte)0xff && content[i+1]==0x2f && content[i+2]==0 && !mend) {
					m_end=i+2; mend=true;}}
			if (mend==false) {MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("MIDI File error"); return false;}
			// Only the data before the first end-of-track is searched. The file counts as a style
			// only if both the SFF1/SFF2 and SInt markers are found and SInt does not precede SFF.
			sff1=false;
			for (int i=0;i<m_end-10; i++) {
				if (sff1==false && content[i]==(byte)0xff && content[i+1]==0x06 && content[i+2]==0x04 && 
						content[i+3]=='S' && content[i+4]=='F' && content[i+5]=='F' && 
						(content[i+6]=='1' || content[i+6]=='2')) {
					sff1_start=i; sff1=true;}}
			sint=false;
			for (int i=0;i<m_end-10; i++) {
				if (sint==false && content[i]==(byte)0xff && content[i+1]==0x06 && content[i+2]==0x04 && 
						content[i+3]=='S' && content[i+4]=='I' && content[i+5]=='n' && content[i+6]=='t') {
					sint_start=i; sint=true;}}

			if (sff1==false || sint==false || sint_start<sff1_start) {
				MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("Not a valid Style File"); return false;}

			// chunk length is taken from bytes 6 and 7 after the chunk id, plus the 8-byte header
			casmExists=false;
			clen=0;
			for (int i=m_end+1; i<content.length-3; i++) {
				if (content[i]=='C' && content[i+1]=='A' && content[i+2]=='S' && content[i+3]=='M') {
					c_start = i;
					clen=0;
					casmExists=true;
					n=0;
					// Java bytes are signed, so a negative value is shifted back into 0..255, e.g.
					// 0x90 read as -112 becomes 144; length bytes 01 2C then give 1*256+44+8 =
					// 308.
					if (content[c_start+6]>=0) {hb = content[c_start+6];} 
					else {hb = 256 + content[c_start+6];}
					if (content[c_start+7]>=0) {lb = content[c_start+7];} 
					else {lb = 256 + content[c_start+7];}
					clen = (hb*256 + lb)+8;
					break;
				}
			}

			otsExists=false;
			o_start=0;
			olen=0;
			// The search starts where a CASM chunk placed directly after the track data would end.
			// clen stays 0 without CASM, so the search then starts right after the track data.
			for (int i=(m_end+1+clen); i<content.length-3; i++) {
				if (content[i]=='O' && content[i+1]=='T' && content[i+2]=='S' && content[i+3]=='c') {
					o_start = i;
					olen=0;
					otsExists=true;
					n=0;
					if (content[o_start+6]>=0) {hb = content[o_start+6];} else {hb = 256 + content[o_start+6];}
					if (content[o_start+7]>=0) {lb = content[o_start+7];} else {lb = 256 + content[o_start+7];}
					olen = (hb*256 + lb)+8;
					break;
				}
			}

			mdbExists=false;
			dat_start=0;
			songs=0;
			for (int i=(m_end+1+clen+olen); i<content.length-3; i++) {
				if (content[i]=='F' && content[i+1]=='N' && content[i+2]=='R' && content[i+3]=='c') {
					dat_start = i;
					datlen=0;
					mdbExists=true;
					n=0;
					if (content[(dat_start)+6]>=0) {hb = content[(dat_start)+6];} else {hb = 256 + content[(dat_start)+6];}
					if (content[(dat_start)+7]>=0) {lb = content[(dat_start)+7];} else {lb = 256 + content[(dat_start)+7];}
					datlen = (hb*256 + lb)+8;
					break;
				}
			}

			// Without an FNRc chunk, songs stays 0, s_data keeps its previous value, and dat_start
			// marks where save appends the new chunk.
			if (!mdbExists) {dat_start=m_end+1+clen+olen;}

			if (mdbExists) {

				// Each FNRP tag inside the chunk starts one song. This first pass counts them to
				// size the arrays, and the second pass records their offsets.
				for (int i=dat_start; i<dat_start+datlen-3; i++) {
					if (content[i]=='F' && content[i+1]=='N' && content[i+2]=='R' && content[i+3]=='P') {songs++;}
				}

				s_data= new String[songs][7];
				for (int j=0;j<songs;j++) {
					for (int k=0;k<7;k++) {
						s_data[j][k]="";
					}
				}

				int songstart[] = new int[songs+2];
				n=0;
				for (int i=dat_start; i<dat_start+datlen-3; i++) {
					if (content[i]=='F' && content[i+1]=='N' && content[i+2]=='R' && content[i+3]=='P') {
						songstart[n]=i;
						n++;
					}
				}

				// The last song's field scan runs to the end of the file, since there is no
				// following song offset.
				songstart[n]=content.length;

				for (int i=0;i<songs;i++) {
					
					int BPM=0;
					// Bytes 8 to 10 of a song entry hold a big-endian tempo in microseconds per
					// quarter note, e.g. 07 A1 20 gives 500000, and 60000000 / 500000 = 120 BPM.
					if (content[(songstart[i])+8]>=0) {hb = content[(songstart[i])+8];} else {hb = 256 + content[(songstart[i])+8];}
					if (content[(songstart[i])+9]>=0) {lb = content[(songstart[i])+9];} else {lb = 256 + content[(songstart[i])+9];}
					if (content[(songstart[i])+10]>=0) {n = content[(songstart[i])+10];} else {n = 256 + content[(songstart[i])+10];}
					BPM = 60000000/(hb*256*256+lb*256+n);
					
					s_data[i][4] = ""+BPM;												//MDBDATA - BPM

					// Stored as signed values, so bytes above 127 appear negative; save writes
					// them back through a byte cast, which restores the same bytes.
					s_data[i][5] = ""+content[(songstart[i])+11];								//MDBDATA - eff1
					s_data[i][6] = ""+content[(songstart[i])+12];								//MDBDATA - eff2


					// A text field is a four-letter tag, a length byte at offset 7, then that many
					// bytes from offset 8, each taken as one ISO-8859-1 character via the 0xFF
					// mask. A repeated tag appends to the same column.
					for (int j=songstart[i];j<songstart[i+1]-3;j++) {
						if (content[j]=='M' && content[j+1]=='n' && content[j+2]=='a' && content[j+3]=='m') {
							for (int k=j+8; k<j+8+content[j+7]; k++) {s_data[i][0]+=(char)(content[k]&0xFF);}}//MDBDATA - Mnam		
						if (content[j]=='G' && content[j+1]=='n' && content[j+2]=='a' && content[j+3]=='m') {
							for (int k=j+8; k<j+8+content[j+7]; k++) {s_data[i][1]+=(char)(content[k]&0xFF);}}//MDBDATA - Gnam						
						if (content[j]=='K' && content[j+1]=='w' && content[j+2]=='d' && content[j+3]=='1') {
							for (int k=j+8; k<j+8+content[j+7]; k++) {s_data[i][2]+=(char)(content[k]&0xFF);}}//MDBDATA - Kwd1
						if (content[j]=='K' && content[j+1]=='w' && content[j+2]=='d' && content[j+3]=='2') {
							for (int k=j+8; k<j+8+content[j+7]; k++) {s_data[i][3]+=(char)(content[k]&0xFF);}}//MDBDATA - Kwd2							
					}
				}
			} 
		} else {MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("MIDI File error"); return false;}

		return true;
	}



	public static boolean save(boolean saveAs) {

		int sz;
		// Save As chooses a new target and replaces filename. Otherwise the opened file is
		// overwritten, and a cancelled dialog is reported as a writing error.
		if (saveAs==true) {
			JFileChooser chooser = new JFileChooser("");
			chooser.setSelectedFile(new File(filename));
			chooser.setDialogTitle("Save Style File As");
			if (chooser.showSaveDialog(new JFrame()) != JFileChooser.APPROVE_OPTION) {
				MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("Writing error");return false;}
			stylefile = new File(chooser.getCurrentDirectory() + sep + chooser.getSelectedFile().getName());
			filename = chooser.getSelectedFile().getName();
		}

		// Every tempo and effect string is parsed before anything is written, so a non-numeric
		// entry fails the save before the target is opened.
		try { for (int i=0; MDB.songdata!=null && i<MDB.songdata.length; i++) {for (int j=4; j<7; j++) {Integer.parseInt(MDB.songdata[i][j]);}} }
		catch (Exception e) {MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("Writing error");return false;}

		// Rewrites the target with everything before dat_start; the append stream below adds the
		// new chunk after it.
		try { FileOutputStream fos = new FileOutputStream(stylefile, false);
			fos.write(content,0,dat_start);
		}
		catch (Exception e) {MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("Writing error");return false;}

		if (MDB.songdata!=null) {

			sz=0;
			for (int i=0;i<MDB.songdata.length;i++) {
				for (int j=0; j<4; j++) {
					sz += (MDB.songdata[i][j]).length();
				}
			}
			// Each song adds 45 bytes beyond its text: the 8-byte FNRP header plus the 37 counted
			// per song below. For example, one song with 10, 5, 0 and 3 text characters gives 18 +
			// 45 = 63.
			sz += (MDB.songdata.length)*45;


			try {FileOutputStream fos = new FileOutputStream(stylefile, true);

				fos.write(("FNRc").getBytes());
				fos.write((byte)0);
				fos.write((byte)0);
				// The upper two length bytes are always zero, matching the two bytes at offsets 6
				// and 7 that open reads back.
				fos.write((byte)(sz/256));
				fos.write((byte)(sz%256));

				for (int i=0;i<MDB.songdata.length;i++) {

					sz=0;
					for (int j=0; j<4; j++) {
						sz += (MDB.songdata[i][j]).length();					
					}

					// The 5 bytes are the tempo and effect bytes, and the 32 bytes are four 8-byte
					// text headers; the FNRP header itself is not counted.
					sz = sz + 5 + 32;

					fos.write(("FNRP").getBytes());
					fos.write((byte)0);
					fos.write((byte)0);
					fos.write((byte)(sz/256));
					fos.write((byte)(sz%256));


					int BPM=Integer.parseInt(MDB.songdata[i][4]);							//BPM STUFF
					// Inverts the conversion in open: 120 BPM gives 500000, written as
					// 500000/65536 = 7, then 41248/256 = 161 and 41248%256 = 32.
					int TMP=60000000/BPM;
					fos.write((byte)(TMP/65536));
					TMP=TMP%65536;
					fos.write((byte)(TMP/256));
					fos.write((byte)(TMP%256));												//BPM STUFF END

					fos.write((byte)Integer.parseInt(MDB.songdata[i][5]));
					fos.write((byte)Integer.parseInt(MDB.songdata[i][6]));


					fos.write(("Mnam").getBytes());
					fos.write((byte)0);
					fos.write((byte)0);
					fos.write((byte)0);
					// The char count equals the byte count written next, since ISO-8859-1 encoding
					// yields one byte per character.
					fos.write((byte)(MDB.songdata[i][0]).length());
					fos.write((MDB.songdata[i][0]).getBytes("ISO-8859-1"));

					fos.write(("Gnam").getBytes());
					fos.write((byte)0);
					fos.write((byte)0);
					fos.write((byte)0);
					fos.write((byte)(MDB.songdata[i][1]).length());
					fos.write((MDB.songdata[i][1]).getBytes("ISO-8859-1"));

					fos.write(("Kwd1").getBytes());
					fos.write((byte)0);
					fos.write((byte)0);
					fos.write((byte)0);
					fos.write((byte)(MDB.songdata[i][2]).length());
					fos.write((MDB.songdata[i][2]).getBytes("ISO-8859-1"));

					fos.write(("Kwd2").getBytes());
					fos.write((byte)0);
					fos.write((byte)0);
					fos.write((byte)0);
					fos.write((byte)(MDB.songdata[i][3]).length());
					fos.write((MDB.songdata[i][3]).getBytes("ISO-8859-1"));
				}

				fos.close(); fos=null;
			} catch (Exception e) {MDB.errorLabel.setBackground(Color.pink);MDB.errorLabel.setText("Writing error"); return false;}
		}

		return true;
	}
}
