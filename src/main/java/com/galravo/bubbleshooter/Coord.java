package com.galravo.bubbleshooter;

/**
 * An integer pair: a cell (x column, y row) or a screen position. Equal by value.
 */
public class Coord {
	public int x;
	public int y;

	public Coord() {
		this(0, 0);
	}

	public Coord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Coord(Coord other) {
		this(other.x, other.y);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Coord))
			return false;
		Coord c = (Coord) o;
		return c.x == x && c.y == y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}
