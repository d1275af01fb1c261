package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The board's rules (pure logic: runs on every machine). */
public class BoardTest {
	// The game's own board: generate asks its StateGame for the cells' sprites.
	private final Board board = (Board) GameDriver.field(new StateGame(null), "_board");

	/**
	 * Rows of cell codes as the level files hold them; (0,0),(1,0),(1,1),(1,2) are one colour
	 * across even and odd rows, (2,2) the same colour iced, (3,0) an iced colour 2.
	 */
	public BoardTest() {
		LevelInfo info = new LevelInfo();
		info.matrix = new String[][] { "010,010,020,021".split(","), "020,010,020,030".split(","),
				"170,010,011,170".split(",") };
		info.nRow = 3;
		info.nCol = 4;
		info.nType = 6;
		board.generate(info);
	}

	private static Set<Coord> cells(int... xy) {
		Set<Coord> s = new HashSet<Coord>();
		for (int i = 0; i < xy.length; i += 2)
			s.add(new Coord(xy[i], xy[i + 1]));
		return s;
	}

	private Set<Coord> neighbours(int x, int y) {
		return new HashSet<Coord>(board.getNeighbor(new Coord(x, y)));
	}

	@Test
	public void hexNeighboursOfEvenAndOddRows() {
		assertEquals(4, board.row);
		// Odd rows sit half a cell right: even rows reach x-1 and x above and below, odd x and x+1.
		assertEquals(cells(0, 2, 2, 2, 1, 1, 0, 1, 1, 3, 0, 3), neighbours(1, 2));
		assertEquals(cells(0, 1, 2, 1, 1, 0, 2, 0, 1, 2, 2, 2), neighbours(1, 1));
		assertEquals(cells(1, 2, 0, 1, 0, 3), neighbours(0, 2));
		assertEquals(cells(2, 1, 3, 0, 3, 2), neighbours(3, 1));
		assertEquals(cells(1, 0, 0, 1), neighbours(0, 0));
		assertEquals(cells(2, 3, 3, 2), neighbours(3, 3));
	}

	@Test
	public void sameColourGroupsSkipIceAndTakenCells() {
		assertEquals(cells(0, 0, 1, 0, 1, 1, 1, 2), new HashSet<Coord>(board.findJumBubble(new Coord(0, 0))));
		assertEquals(cells(2, 0, 2, 1), new HashSet<Coord>(board.findJumBubble(new Coord(2, 0))));
		assertTrue(board.findJumBubble(new Coord(1, 1)).isEmpty());
		assertTrue(board.findJumBubble(new Coord(2, 2)).isEmpty());
		board.endAnimation();
		assertEquals(4, board.findJumBubble(new Coord(1, 2)).size());
	}

	private Set<Coord> falling() {
		Set<Coord> fall = new HashSet<Coord>(board.findFallBubble());
		board.endAnimation();
		return fall;
	}

	@Test
	public void unattachedBubblesFallAndRowsFollowTheDeepest() {
		List<Coord> group = board.findJumBubble(new Coord(0, 0));
		board.endAnimation();
		for (Coord c : group)
			board.del(c.x, c.y);
		board.setType(new Coord(0, 1), Square.Type.Egg);
		// The iced (2,2) still hangs from (2,1); the egg at (0,1) lost its hold.
		assertEquals(cells(0, 1), falling());
		assertEquals(2, board.nLastRow);
		board.del(0, 1);
		assertTrue(board.isFinish());

		// A bubble in the last row: an empty row is added below it.
		board.setType(new Coord(2, 3), Square.Type.Type3);
		assertTrue(falling().isEmpty());
		board.resizeBoard();
		assertEquals(5, board.row);
		assertTrue(board.getSquare(2, 4).isEmpty());
		// Its hold gone, it falls; one empty row is kept below the deepest left.
		board.del(2, 2);
		assertEquals(cells(2, 3), falling());
		board.del(2, 3);
		assertEquals(1, board.nLastRow);
		board.resizeBoard();
		assertEquals(3, board.row);
	}
}
