/*
 * Holds the bubble grid as a list of rows of Square objects on an offset hex layout, plus a
 * per-colour count in htBubble that del, setType and generate keep in step and that randomBubble
 * reads. generate builds the rows from a LevelInfo matrix plus one spare empty row. findJumBubble
 * and findFallBubble flood-fill over getNeighbor using the shared openQueue and per-square flags,
 * which endAnimation clears before the next search. After a fall search, nLastRow drives
 * resizeBoard, which trims or grows the grid and refreshes row.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Board {
	public int col = 8, row = 8; // matrix size
	public int totalCell;
	public int nLastRow;  // row cuoi cung ma con item
	Queue<Coord> openQueue = new LinkedList<Coord>(); //Open list 
	private boolean isFinish = false;
	/**
	 * Count of squares per type number, indexed 1 to 6 for colours; type numbers of 7 or more are
	 * never counted, and randomBubble only offers colours whose count is above zero.
	 */
	private int[] htBubble = new int[7]; 	
	private StateGame _parent;
	private LevelInfo _lvInfo;
	/**
	 * Last normal colour handed out by randomBubble, used as its fallback when no colour is left;
	 * generate resets it to sqEmpty.
	 */
	private Square.Type _previousBubble;	
	/**
	 * Static, so each new Board replaces the map seen through the class; generate maps each colour
	 * number i to its shuffled value, and i + 6 to that value plus 6.
	 */
	public static Hashtable<Square.Type, Square.Type> htType;
	private List<List<Square>> _squares;
	
	public Board(StateGame parent) {
		htType = new Hashtable<Square.Type, Square.Type>();
		_parent = parent;
		_squares = new ArrayList<List<Square>>();
		// With zero rows and columns, getSquare returns null until generate sizes the grid.
		row = 0; col = 0;
	}
	
	/**
	 * Bounds-checked lookup that returns null outside the grid; the other methods index the lists
	 * directly and expect valid coordinates.
	 */
	public Square getSquare(int x, int y) {
		if(x >= 0 && x < col && y >= 0 && y < row) {
			return _squares.get(y).get(x);
		}
		return null;
	}
	
	public List<List<Square>> getSquares() {
		return _squares;
	}
	
	/**
	 * The colour count is lowered before the type is overwritten, and only while above zero, so it
	 * never goes negative; removing an Egg sets isFinish.
	 */
	public void del(int x, int y) {
		int type = Square.typeToNumber(_squares.get(y).get(x).getType());
		if (type < htBubble.length && htBubble[type] > 0) htBubble[type]--;
		if (_squares.get(y).get(x).equals(Square.Type.Egg)) isFinish = true;
		_squares.get(y).get(x).setType(Square.Type.sqEmpty);
		_squares.get(y).get(x).nIceLevel = 0;
		_squares.get(y).get(x).spGift = null;
		_squares.get(y).get(x).spGiftBg = null;
		_squares.get(y).get(x).spSprite = null;
		_squares.get(y).get(x).gift = Square.Gift.None;
		_squares.get(y).get(x).isDelUpper = false;
		_squares.get(y).get(x).isProccess = false;
	}
	
	public void generate(LevelInfo lvInfo) {
		_lvInfo = lvInfo;
		isFinish = false;
		_previousBubble = Square.Type.sqEmpty;
		// Per-level permutation of colour numbers; slot 0 is never swapped.
		int[] htRandomBubble = new int[7];
		int i = 0, j = 0;
		for (i = 0; i < htBubble.length; i++) {
			htBubble[i] = 0;
			htRandomBubble[i] = i;
		}
		// Each slot swaps with a random slot in 1..6, e.g. drawing 3 at i = 1 puts 3 in slot 1 and
		// 1 in slot 3, so slots 1 to 6 stay a permutation.
		for (i = 1; i <= 6; i++) {
			int rand = MathUtils.random(1, 6);
			if (rand != i) {
				int value = htRandomBubble[i];
				htRandomBubble[i] = htRandomBubble[rand];
				htRandomBubble[rand] = value;
			}
		}
		col = lvInfo.nCol;
		// One row beyond the level matrix is created, always empty, since rows with j >= nRow skip
		// the matrix.
		row = lvInfo.nRow + 1;
		_squares.clear();
		for (j = 0; j < row; j++) {
			List<Square> lstSquares = new ArrayList<Square>(col);
			_squares.add(lstSquares);
			for (i = 0; i < col; i++) {
				if (j >= lvInfo.nRow) {
					lstSquares.add(new Square(Square.Type.sqEmpty));
				} else {
					// Each entry is read as a two-digit type number then one digit for the upper
					// type; type 0 means a random colour from 1 to the level's nType, which is why
					// nType is only recomputed after this loop.
					int type = Integer.parseInt(_lvInfo.matrix[j][i].substring(0, 2));
					if (type == 0)
						type = MathUtils.random(1, _lvInfo.nType);

					if (type < htBubble.length) htBubble[type]++;
					lstSquares.add(new Square(Square.numToType(type)));
					if (!_squares.get(j).get(i).equals(Square.Type.sqEmpty))
						nLastRow = j;
					if (_lvInfo.matrix[j][i].charAt(2) != '0')
						_squares.get(j).get(i).assignUpperType(Integer.parseInt(new StringBuilder().append(_lvInfo.matrix[j][i].charAt(2)
								).toString()));
					// Called once per level cell, after its type and upper type are assigned.
					_parent.createSpriteForGif(i, j);
				}
			}
		}
		
		// nType and htType are rebuilt from the counts just gathered.
		_lvInfo.nType = 0;
		htType.clear();
		for (i = 1; i <= 6; i++) {
			if (htBubble[i] >= 0) {
				_lvInfo.nType++;
				htType.put(Square.numToType(i), Square.numToType(htRandomBubble[i]));
				htType.put(Square.numToType(i + 6), Square.numToType(htRandomBubble[i] + 6));
			}
		}
    }
	
	/**
	 * Maps each special colour to its plain colour; every other type gives sqEmpty.
	 */
	public static Square.Type getNormalTypeOfSpecial(Square.Type type) {
		switch (type) {
			case Type1Special: return Square.Type.Type1;
			case Type2Special: return Square.Type.Type2;
			case Type3Special: return Square.Type.Type3;
			case Type4Special: return Square.Type.Type4;
			case Type5Special: return Square.Type.Type5;
			case Type6Special: return Square.Type.Type6;
		}
		return Square.Type.sqEmpty;
	}
	
	public boolean isMonster(int x, int y) {
		Square s = _squares.get(y).get(x);
		return s.equals(Square.Type.monster1) || s.equals(Square.Type.monster2)
				|| s.equals(Square.Type.monster3);
	}
	
	/**
	 * Refreshes row from the list size and clears the flags findJumBubble and findFallBubble leave
	 * set, so the next search starts clean.
	 */
	public void endAnimation() {
		row = _squares.size();
		for (int x = 0; x < col; x++) {
			for (int y = 0; y < row; y++) {
				_squares.get(y).get(x).isProccess = false;
				_squares.get(y).get(x).isCheckedFall = false;
				_squares.get(y).get(x).isDelUpper = false;
			}
		}
	}
	
	public boolean isIced(int x, int y) {
		return _squares.get(y).get(x).nIceLevel > 0;
	}
	
	/**
	 * Samples random cells until one holds a normal cell type; after 80 misses it returns null, so
	 * callers must handle a null result.
	 */
	public Coord randomToMonsterEffect() {
		Coord result = new Coord();
		int fail = 0;
		while (true) {
			result.x = MathUtils.random(0, col - 1);
			result.y = MathUtils.random(0, row - 1);
			if (Square.isNormalCell(_squares.get(result.y).get(result.x).getType())) break;
			fail++;
			if (fail < 80) {
				continue;
			} else {
				result = null;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Only when the type changes, one count moves from the old type number to the new one.
	 */
	public void setType(Coord pos, Square.Type type) {
		if (!_squares.get(pos.y).get(pos.x).equals(type)) {
			int tmp = Square.typeToNumber(_squares.get(pos.y).get(pos.x).getType());
			if (tmp < htBubble.length && htBubble[tmp] > 0) htBubble[tmp]--;
			_squares.get(pos.y).get(pos.x).setType(type);

			tmp = Square.typeToNumber(type);
			if (tmp < htBubble.length) htBubble[tmp]++;
		}
	}
	
	/**
	 * Boom and Color pass through unchanged, as does any colour still on the board; otherwise a
	 * replacement is drawn from colours whose count is above zero.
	 */
	public Square.Type randomBubble(Square.Type t) {
		Square.Type result = t;
		if (t == Square.Type.Boom || t == Square.Type.Color) return result;
		
		if (t == Square.Type.sqEmpty || htBubble[Square.typeToNumber(t)] <= 0) {
			int type = MathUtils.random(1, _lvInfo.nType);
			int position = 0;
			int select = 0;
			boolean isEmpty = true;
			// Walks positions 1 to 6 cyclically, counting only present colours, and stops at the
			// type-th one: counts [0,2,0,5,0,0,1] with type 2 stop at position 3. If a full pass
			// finds none, the previous bubble or a random 1 to 6 is used.
			while (select != type) {
				position ++;
				if (position >= htBubble.length) {
					position = 1;
					if (isEmpty) {
						if (_previousBubble == Square.Type.sqEmpty)
							position = MathUtils.random(1, 6);
						else position = Square.typeToNumber(_previousBubble);
                        break;
                    }
                }
				if (htBubble[position] > 0) {
					select++;
					isEmpty = false;
				}
			}
			
			result = Square.numToType(position);
			// About one draw in 30 becomes Boom or Color, chosen evenly; these are not stored in
			// _previousBubble.
			if (MathUtils.random(1, 30) == 28) {
				if (MathUtils.randomBoolean()) result = Square.Type.Boom;
				else result = Square.Type.Color;
			}
			if (Square.isNormalCell(result)) {
				_previousBubble = result;
			}
		}
		return result;
	}
	
	/**
	 * Breadth-first flood fill from pos over neighbours equal to the square being expanded,
	 * skipping iced ones; returns an empty Match if the start is iced or already processed.
	 * isProccess stays set until endAnimation or del clears it, so a square joins at most one
	 * group between clears.
	 */
	public Match findJumBubble(Coord pos) {
		Match result = new Match();
		if (_squares.get(pos.y).get(pos.x).isProccess
				|| _squares.get(pos.y).get(pos.x).nIceLevel > 0) return result;
		else {
			// openQueue is shared with findFallBubble, so the two searches must not run
			// interleaved.
			openQueue.clear();
			_squares.get(pos.y).get(pos.x).isProccess = true;
			openQueue.add(new Coord(pos));
			while (!openQueue.isEmpty()) {
				Coord curNode = openQueue.poll();
				result.add(curNode);
				Match mNeighbour = getNeighbor(curNode);
				for (Coord c: mNeighbour) {
					if (_squares.get(c.y).get(c.x).isProccess) continue;
					if (_squares.get(c.y).get(c.x).nIceLevel != 0) continue;
					if (_squares.get(c.y).get(c.x).equals(_squares.get(curNode.y).get(curNode.x)))
					{
						_squares.get(c.y).get(c.x).isProccess = true;
						openQueue.add(c);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Flood-fills from each non-empty square in row 0 through non-empty neighbours, marking
	 * isCheckedFall, then returns every non-empty square left unmarked, i.e. those with no path to
	 * the top row. nLastRow becomes the deepest row reached, which resizeBoard then uses.
	 */
	public Match findFallBubble() {
		Match result = new Match();
		openQueue.clear();
		for (int i = 0; i < col; i++) {
			if (!_squares.get(0).get(i).isEmpty()) {
				_squares.get(0).get(i).isCheckedFall = true;
				openQueue.add(new Coord(i, 0));
			}
		}
		
		nLastRow = 0;
		// Refreshed so getNeighbor bounds match the list after any resize.
		row = _squares.size();
		while (!openQueue.isEmpty()) {
			Coord curNode = openQueue.poll();
			Match mNeighbour = getNeighbor(curNode);
			for (Coord c: mNeighbour) {
				if (_squares.get(c.y).get(c.x).isEmpty()
						|| _squares.get(c.y).get(c.x).isCheckedFall) continue;
				_squares.get(c.y).get(c.x).isCheckedFall = true;
				if (c.y > nLastRow) nLastRow = c.y;
				openQueue.add(c);
			}
		}
		
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				if (_squares.get(i).get(j).isEmpty()
						|| _squares.get(i).get(j).isCheckedFall) continue;
				result.add(new Coord(j, i));
			}
		}
		return result;
	}
	
	/**
	 * Odd rows sit half a cell to the right, so diagonals use x - 1 on even rows and x + 1 on odd
	 * rows. Example: (3,2) gives (2,2),(4,2),(3,1),(2,1),(3,3),(2,3); (3,1) gives
	 * (4,1),(2,1),(3,0),(4,0),(3,2),(4,2).
	 */
	public Match getNeighbor(Coord pos) {
		Match lstResult = new Match();
		if (pos.y % 2 == 0) {
			if (pos.x > 0) {
				lstResult.add(new Coord(pos.x - 1, pos.y));
				if (pos.x < col - 1) lstResult.add(new Coord(pos.x + 1, pos.y));
				if (pos.y > 0) {
					lstResult.add(new Coord(pos.x, pos.y - 1));
					lstResult.add(new Coord(pos.x - 1, pos.y - 1));
				}
				if (pos.y < row - 1) {
					lstResult.add(new Coord(pos.x, pos.y + 1));
					lstResult.add(new Coord(pos.x - 1, pos.y + 1));
				}
			}
			else {
				// At column 0 of an even row the diagonals would be at x = -1, so only right,
				// upper and lower cells are added.
				if (pos.x < col - 1) lstResult.add(new Coord(pos.x + 1, pos.y));
				if (pos.y > 0) lstResult.add(new Coord(pos.x, pos.y - 1));
				if (pos.y < row - 1) lstResult.add(new Coord(pos.x, pos.y + 1));
			}
		}
		else {
			if (pos.x < col - 1) {
				lstResult.add(new Coord(pos.x + 1, pos.y));
				if (pos.x > 0) lstResult.add(new Coord(pos.x - 1, pos.y));
				if (pos.y > 0) {
					lstResult.add(new Coord(pos.x, pos.y - 1));
					lstResult.add(new Coord(pos.x + 1, pos.y - 1));
				}
				if (pos.y < row - 1) {
					lstResult.add(new Coord(pos.x, pos.y + 1));
					lstResult.add(new Coord(pos.x + 1, pos.y + 1));
				}
			}
			else {
				// In the last column of an odd row the diagonals would fall past the edge, so only
				// left, upper and lower cells are added.
				if (pos.x > 0) lstResult.add(new Coord(pos.x - 1, pos.y));
				if (pos.y > 0) lstResult.add(new Coord(pos.x, pos.y - 1));
				if (pos.y < row - 1) lstResult.add(new Coord(pos.x, pos.y + 1));
			}
		}
		return lstResult;
	}
	
	public boolean isBoardEmpty() {
		row = _squares.size();
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				if (!_squares.get(i).get(j).isEmpty()) return false;
			}
		}
		return true;
	}
	
	public boolean isFinish() {
		return isFinish;
	}
	
	/**
	 * Keeps one empty row below nLastRow: if the last row is occupied an empty row is appended,
	 * otherwise rows after nLastRow + 1 are removed from the end so earlier indices do not shift.
	 * Example: 10 rows with nLastRow 5 drops indices 9, 8, 7, leaving 7.
	 */
	public void resizeBoard() {
		if (nLastRow == row - 1) {
			List<Square> lstSquare = new ArrayList<Square>(col);
			for (int i = 0; i < col; i++) lstSquare.add(new Square(Square.Type.sqEmpty));
			_squares.add(lstSquare);
		} else {
			for (int i = row - 1; i > nLastRow + 1; i--)
				_squares.remove(i);
		}
		row = _squares.size();
	}
	
	/**
	 * Advances timers only on non-empty squares, using the current row count.
	 */
	public void updateTime(double deltaT) {
		for (int j = 0; j < row; j++)
			for (int i = 0; i < col; i++)
				if (!_squares.get(j).get(i).equals(Square.Type.sqEmpty))
					_squares.get(j).get(i).updateTime(deltaT);
	}
}
