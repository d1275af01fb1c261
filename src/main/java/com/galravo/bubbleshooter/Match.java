/*
 * A list of Coord forming one matched group, with membership lookup by Coord.equals, a
 * middle-element pick, a line flag that defaults to true, and a printable form.
 */
package com.galravo.bubbleshooter;

import java.util.ArrayList;

public class Match extends ArrayList<Coord>{
	private static final long serialVersionUID = 1L;
	private boolean _isLine=true;
    /**
     * Linear scan, so the cost grows with the group size.
     */
    public boolean isMatched(Coord c)
    {
    	for(Coord coord:this)
    	{
    		if(coord.equals(c))
    			return true;
    	}
    	return false;
    }
    public double _animTime=0;
    /**
     * The index is size/2: 5 entries give index 2, and 4 entries also give index 2, the later of
     * the two middle cells. An empty group gives null.
     */
    public Coord getMidSquare()
    {
    	if(this.size()>0){
		    int medLoc = this.size()/2; 
		    return this.get(medLoc);
		}else{
		    return null;
		}
    }
    public void setLine(boolean line)
    {
    	_isLine=false;
    }
    public boolean isLine()
    {
    	return _isLine;
    }
    /**
     * For example, two cells give "Matches: (1, 2)(3, 4)".
     */
    public String toString() {
        String string = new String("Matches: ");
        for (int i=0; i<size(); i++) {
            string += new String("(" + get(i).x + ", " + get(i).y + ")");
        }
        return string;
    }
}
