package com.galravo.bubbleshooter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * Reading a level (host launched, no natives needed). An updated level read instead of the
 * bundled one: OnlineServicesTest.
 */
public class LevelInfoTest extends GameDriver {
	private LevelInfo load(LevelInfo info, int level) {
		info.Load((PikachuApp) listener(), level);
		return info;
	}

	@Test
	public void bundledLevelReadAndUpdateNotXmlFallsBack() throws Exception {
		launch();
		LevelInfo bundled = load(new LevelInfo(), 6);
		assertEquals(6, bundled.level);
		assertEquals(bundled.nRow, bundled.matrix.length);
		for (String[] row : bundled.matrix)
			assertEquals(bundled.nCol, row.length);
		assertTrue(bundled.nMove > 0 && bundled.nStar1 < bundled.nStar2 && bundled.nStar2 < bundled.nStar3);

		// Kept where GameHelper.updateLevel keeps an update.
		File kept = new File(activity.getFilesDir(), "updated_levels/Level6.xml");
		kept.getParentFile().mkdirs();
		Files.writeString(kept.toPath(), "<Data><Level>6</Lev");
		assertFalse(activity.readUpdateLevel(6).isEmpty());
		LevelInfo fallback = load(new LevelInfo(), 6);
		assertEquals(bundled.nMove, fallback.nMove);
		assertArrayEquals(bundled.matrix, fallback.matrix);
	}

	@Test
	public void helpPointsAtItsCell() {
		launch();
		LevelInfo info = new LevelInfo();
		// level, column, row, and the code of the cell there
		int[][] help = { { 1, 4, 0, 210 }, { 3, 4, 2, 200 }, { 4, 6, 4, 130 }, { 14, 4, 7, 180 },
				{ 20, 4, 10, 160 }, { 26, 8, 12, 3 }, { 42, 4, 11, 140 }, { 62, 4, 18, 220 } };
		for (int[] h : help) {
			load(info, h[0]);
			assertTrue(info.bDisplayHelp);
			assertEquals(1, info.lstInstruction.size());
			assertEquals(new Coord(h[1], h[2]), info.lstPos.get(0));
			assertEquals(h[3], Integer.parseInt(info.matrix[h[2]][h[1]]));
		}
		// Reused for a level without help, it keeps nothing of the last one's.
		load(info, 5);
		assertFalse(info.bDisplayHelp);
		assertTrue(info.lstPos.isEmpty() && info.lstInstruction.isEmpty());
		assertEquals(1f, info.fFontRatio, 0);
	}
}
