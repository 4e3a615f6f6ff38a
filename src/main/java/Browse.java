/*
 * Hands the URL to the desktop's default browser; exceptions are swallowed.
 */
import java.awt.Desktop;
import java.net.URI;

public class Browse {

	Browse (String url) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {}
	}
}
