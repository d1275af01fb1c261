/*
 * A list of Match groups; isMatched checks the groups in order and returns true at the first group
 * containing c.
 */
package com.galravo.bubbleshooter;

import java.util.ArrayList;

public class MultipleMatch extends ArrayList<Match> {
	private static final long serialVersionUID = 1L;
	public boolean isMatched(Coord c) {
		int matchesLen=this.size();
		for (int i=0; i<matchesLen; i++) {
			Match match = get(i);
			if (match.isMatched(c)) return true;
		}
        return false;
    }
}
