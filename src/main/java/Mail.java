/*
 * Hands a mailto URI to the desktop's mail client; exceptions are swallowed.
 */
import java.awt.Desktop;
import java.net.URI;

public class Mail {

	Mail (String uri) {
		try {
			Desktop.getDesktop().mail(new URI(uri));
		} catch (Exception e) {}
	}
}
