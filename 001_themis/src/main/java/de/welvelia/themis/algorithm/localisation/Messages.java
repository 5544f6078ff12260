package de.welvelia.themis.algorithm.localisation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages 
{
	// Properties of the Resource Bundle
    private static final String BUNDLE_NAME = 
    	"de.welvelia.themis.algorithm.localisation.messages"; //$NON-NLS-1$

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
            // A null key makes ResourceBundle throw NullPointerException, which this catch does
            // not handle.
            return RESOURCE_BUNDLE.getString(key);
        } 
        catch (MissingResourceException e) 
        {
            // A missing key yields the key wrapped in exclamation marks instead of an exception,
            // so absent translations show up visibly in the UI.
            return '!' + key + '!';
        }
    }
}
