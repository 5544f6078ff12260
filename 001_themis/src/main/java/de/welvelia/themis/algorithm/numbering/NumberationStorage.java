package de.welvelia.themis.algorithm.numbering;

import de.welvelia.themis.database.interfaces.IDatamanagementObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class NumberationStorage 
{
	private Map<Class<? extends IDatamanagementObject>,Numberation<? extends IDatamanagementObject>>map = 
		new HashMap<Class<? extends IDatamanagementObject>, Numberation<? extends IDatamanagementObject>>();
	
	/**
	 * ACHTUNG! DIE AUTOMATISCHE TYP-WANDLUNG, DIE VON DIESER METHODE DURCHGEFÜHRT WIRD, 
	 * FUNKTIONIERT NUR UNTER VORRAUSSETZUNG, DASS EINE KLASSE WIE FOLGT (ODER ANALOG) AUFGERUFEN WIRD:<br>
	 * <code>Numermartion<IRoom> = getNumberationAndCreateIfNotExists(IRoom.class, project.getRooms())</code>
	 */
	@SuppressWarnings("unchecked")
	public <T extends IDatamanagementObject,M extends Numberation<T>>M getNumberationAndCreateIfNotExists(Class<T> o, Collection<? extends T>c)
	{
		// Numberations are cached per class, so the collection passed on later calls for the same
		// class is ignored.
		Numberation<? extends IDatamanagementObject>n = map.get(o);
		if(n == null)
		{
			n = new Numberation<T>(c);
			this.map.put(o, n);
		}
		// Unchecked cast: M must match the numbering type stored for this class, or a
		// ClassCastException occurs later at the caller.
		return (M)n;
	}
}
