package it.tortador.console.activities;

/**
 * List row that adds an image path to SimpleListItem; _imagePath defaults to an empty string, not
 * null.
 */
public class DecoratedListItem extends SimpleListItem {
    protected String _imagePath = "";
    
    public DecoratedListItem() {
    	
    }
    
	public DecoratedListItem(Object id, String lineOne, String lineTwo, String imagePath) {
		super(id, lineOne, lineTwo);
		
		_imagePath = imagePath;
	}

	public String getImagePath() {
		return _imagePath;
	}
	
	public void setImagePath(String imagePath) {
		_imagePath = imagePath;
	}
}
