/*
 * Checks how a three-digit level cell code decodes into a Square. The first two digits pick the
 * type through numToType, and the third, passed to assignUpperType, sets the ice level and gift. A
 * table of codes with their expected type, ice and gift drives a single loop. Numbers 1 to 12 must
 * then map back through typeToNumber.
 */
package com.galravo.bubbleshooter;

import static org.junit.Assert.assertEquals;

import com.galravo.bubbleshooter.Square.Gift;
import com.galravo.bubbleshooter.Square.Type;

import org.junit.Test;

/** A level cell's 3-digit code: two digits of type, one of cover (ice 0-2, or thunder on ice 0-2). */
public class SquareTest {
	@Test
	public void typeAndCoverFromCellCodes() {
		Object[][] table = { { "010", Type.Type1, 0, Gift.None }, { "061", Type.Type6, 1, Gift.None },
				{ "072", Type.Type1Special, 2, Gift.None }, { "123", Type.Type6Special, 0, Gift.ThunderH },
				{ "134", Type.locker1, 1, Gift.ThunderH }, { "155", Type.locker3, 2, Gift.ThunderH },
				{ "160", Type.monster1, 0, Gift.None }, { "170", Type.sqEmpty, 0, Gift.None },
				{ "180", Type.Hole, 0, Gift.None }, { "190", Type.Transparent, 0, Gift.None },
				{ "200", Type.Coin, 0, Gift.None }, { "210", Type.Egg, 0, Gift.None },
				{ "220", Type.monster2, 0, Gift.None }, { "230", Type.monster3, 0, Gift.None },
				{ "240", Type.Egg1, 0, Gift.None }, { "250", Type.Egg2, 0, Gift.None },
				{ "269", Type.sqEmpty, 0, Gift.None } };
		for (Object[] row : table) {
			String code = (String) row[0];
			Square s = new Square(Square.numToType(Integer.parseInt(code.substring(0, 2))));
			// Subtracting '0' turns the digit character into 0-9. For example "134" passes 4,
			// which the table expects as ice 1 with ThunderH.
			s.assignUpperType(code.charAt(2) - '0');
			assertEquals(code, row[1], s.getType());
			assertEquals(code, row[2], s.nIceLevel);
			assertEquals(code, row[3], s.gift);
		}
		// The colours and specials map back to their codes; other cells to 0.
		for (int n = 1; n <= 12; n++)
			assertEquals(n, Square.typeToNumber(Square.numToType(n)));
		assertEquals(0, Square.typeToNumber(Type.Coin));
	}
}
