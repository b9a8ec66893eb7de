package com.ibm.dpsm.sysmgt.accesspoint.netc.util;

import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  It loads the resource bundle
 **/
public class ResourceBundleLoader {

	/**
	 * Each loader keeps its own bundle and locale.
	 */
	private ResourceBundle bundle = null;
	private Locale locale = null;
	private static final String PACKAGENAME = ResourceBundleLoader.class.getPackage().getName();
    private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);


	/**
	 * ResourceBundleLoader constructor.
	 *
	 */
	public ResourceBundleLoader(String resourcebundle, Locale loc) {
		locale = loc;
		if (locale == null) {
			locale = Locale.getDefault();
		}

		bundle = ResourceBundle.getBundle(resourcebundle, locale);

		if (bundle == null) {
			logger.log(Loggable.Level.WARNING,"Error: Cannot load resource bundle " + resourcebundle);
		}
	}

	/**
	 * Provide a translated String given a key.
	 *
	 * @return		the translated String
	 * @param		String key
	 */
	public String getTString(String key) throws MissingResourceException {
		// Throws MissingResourceException when the key is absent from the bundle.
		return bundle.getString(key);
	}

	/**
	 * Provide a translated String given a key and inserted values.
	 *
	 * @return		the translated String
	 * @param		String key
	 * @param		String[] values to insert
	 */
	public String getTString(String key, String[] values) throws MissingResourceException {
		String text = getTString(key);
		return substitute(text, values);
	}

	// Substitutes values into a translated string
	private String substitute(String text, String[] values) {
		String result = text;
		// Placeholders are handled in index order and only the first occurrence of each is
		// replaced; e.g. "{0} of {1}" with {"3","5"} gives "3 of 5". An empty array returns the
		// text unchanged.
		for (int i = 0; i < values.length; i++) {

			String variable = "{" + i + "}";
			System.out.println("variable :: " + variable);
			int j = result.indexOf (variable);
			System.out.println("Value of j" + j);
			if (j >= 0) {
				StringBuffer buffer = new StringBuffer ();
				buffer.append (result.substring (0, j));
				buffer.append (values[i]);
				buffer.append (result.substring (j + variable.length ()));
				result = buffer.toString ();
			}
		}
		System.out.println("Result " + result);
		return result;
	}

	/**
	 * Returns the local being used
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Sets the local being used
	 */
	public void setLocale(Locale loc) {
		// Changes only the reported locale; the already loaded bundle is kept.
		locale = loc;
	}

	/**
	 * Returns the resource bundle.
	 */
	public ResourceBundle getResourceBundle() {
		return bundle;
	}
}
