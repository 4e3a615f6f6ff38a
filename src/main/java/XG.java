/**
 * Holds seven style file extensions, without dots, in one public array.
 */
public class XG {
	public static String[] validExtensions = {"sty","prs","sst","bcs","pst","pcs","fps"};
}
