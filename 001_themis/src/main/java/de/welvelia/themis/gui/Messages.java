package de.welvelia.themis.gui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages 
{
	// Properties of the Resource Bundle
    private static final String BUNDLE_NAME = 
    	"de.welvelia.themis.gui.messages"; //$NON-NLS-1$

    // The resources
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);
    
    /**
     * Private constructor
     */
    private Messages() 
    {
        // Do nothing
    }

    /**
     * This method returns a localized string for the given key.
     * 
     * @param key
     *            The key that addresses a specific string in the Resource
     *            Bundle. Must not be null.
     * @return Returns a localized string for the given key or "!KEY!".
     */
    public static String getString(String key) 
    {
        try 
        {
            // A null key throws NullPointerException from the bundle.
            return RESOURCE_BUNDLE.getString(key);
        } 
        catch (MissingResourceException e) 
        {
            // A missing key shows up marked in the text instead of throwing, so "a.b" becomes
            // "!a.b!".
            return '!' + key + '!';
        }
    }
}
