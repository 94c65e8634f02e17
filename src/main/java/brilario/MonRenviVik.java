/*
 * Starts the application by setting the security policy property, loading configuration, applying
 * the saved language as default locale, choosing the Windows look and feel when installed, then
 * calling GlobalFunctions.initAPP. Configuration loads before the language lookup, and locale and
 * look and feel are set before initAPP.
 */
package brilario;

import com.renvivik.tools.Config;
import com.renvivik.tools.GlobalFunctions;

import java.util.Locale;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class MonRenviVik {

    public MonRenviVik() {
        try {
            System.setProperty("java.security.policy", "applet.policy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // chargement fichier de configuration
		Config.loadConfig();
		// mise en place de la langue
		Config conf = Config.getValue("lang");
		if (conf != null) {
			Locale locale = new Locale((String)conf.getValeur());
			Locale.setDefault(locale);
			GlobalFunctions.p("local set to" + locale);
		} else {
			// With no stored language, English is recorded and saved so the next start finds a
			// value.
			Config.set("lang", "en");
			Config.saveConfig();
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
		}
		try {
			// Without a look and feel named Windows the default stays, and failures setting it are
			// ignored.
			for ( UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels( ) ) {
				if ( "Windows".equals( info.getName() ) ) {
					UIManager.setLookAndFeel( info.getClassName( ) );
					break;
				}
			}
		}
		catch ( ClassNotFoundException e ) {}
		catch ( InstantiationException e ) {}
		catch ( IllegalAccessException e ) {}
		catch ( UnsupportedLookAndFeelException e ) {}
        GlobalFunctions.initAPP();
		System.gc();
        GlobalFunctions.p("system loaded");
    }


    public static void main(String[] args) {
        new MonRenviVik();
        System.gc();
    }
}
