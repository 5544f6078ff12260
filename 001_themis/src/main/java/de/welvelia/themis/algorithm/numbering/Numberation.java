package de.welvelia.themis.algorithm.numbering;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Diese Klasse wird von Algorithmen, die bstimmte Datenstrukturen benötigen verwendet, um die von der Datenbank 
 * verwendete Objekt-IDs in Integer-Zahlen zu mappen. Für jedes Objekt wird eine neue Zahl von 0 bis n hochgezählt, 
 * welche dieses Objekt im Algorithmus identifiziert. Die Konvertierung erfolgt mittels einer Hashtabelle. Das Auflösen einer Zahl 
 * in das dazugehörige Datenbankobjekt erfolgt mittels einer anderen Hashtablle. Liegt kein passendes Element in der Tabelle,
 * das zu einem gesuchten Schlüssel gehört, so wird <code>null</code> zurückgegeben.
 * @param <T>Gibt den Typ des Objekts an, welcher in der Hashtabelle verwendet wird.
 */
public class Numberation<T> 
{
	private Map<Integer, T>idTs;
	private Map<T, Integer>tIDs = new HashMap<T, Integer>();
	
	public Numberation(Collection<? extends T>t)
	{
		idTs = new HashMap<Integer, T>();
		int counter = 0;
		for(T singleT:t)
		{
			// Numbers are assigned in the collection's iteration order, starting at 0, so a
			// collection of n objects maps to 0..n-1.
			Integer i = counter;
			// A duplicate object overwrites its earlier entry in tIDs, leaving a stale number in
			// idTs, so size() counts it twice.
			this.tIDs.put(singleT, i);
			this.idTs.put(i, singleT);
			counter++;
		}
	}
	
	/**
	 * Unboxing throws NullPointerException when the object was never numbered; use getIDAsInteger
	 * to receive null instead.
	 */
	public final int getIDAsInt(T t)
	{return tIDs.get(t);}
	
	public final Integer getIDAsInteger(T t)
	{return tIDs.get(t);}
	
	/**
	 * The returned view is backed by the map and follows its hash order, not the numbering order.
	 */
	public final Collection<Integer>getIDs()
	{return tIDs.values();}
	
	public final T getT(int id)
	{return idTs.get(id);}
	
	public final T getT(Integer id)
	{return idTs.get(id);}
	
	public final int size()
	{return this.idTs.size();}
}
