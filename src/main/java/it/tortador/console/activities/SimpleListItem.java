/*
 * Holds an id of any type and two lines of text for a list entry; both lines start empty, and
 * toString returns only the first line.
 */
package it.tortador.console.activities;

public class SimpleListItem 
{
	protected Object _id;

	protected String _lineOne = "";
	protected String _lineTwo = "";
	
	public SimpleListItem()
	{
	}
	
	/**
	 * Stores the arguments as given, so passing null replaces the empty-string defaults.
	 */
	public SimpleListItem(Object id, String sLineOne, String sLineTwo)
	{
		_id = id;
		
		_lineOne = sLineOne;
		_lineTwo = sLineTwo;
	}
	
	public Object getId()
	{
		return(_id);
	}
	
	public String getLineOne()
	{
		return(_lineOne);
	}
	
	public String getLineTwo()
	{
		return(_lineTwo);
	}

	public void setId(Object id)
	{
		_id = id;
	}
	
	public void setLineOne(String s)
	{
		_lineOne = s;
	}
	
	public void setLineTwo(String s)
	{
		_lineTwo = s;
	}
	
	@Override
	public String toString() 
	{
		return(_lineOne);
	}
}
