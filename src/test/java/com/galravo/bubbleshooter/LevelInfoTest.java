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
		info.Load((PikachuApp) activity.getApplicationListener(), level);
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
		LevelInfo info = load(new LevelInfo(), 1);
		assertTrue(info.bDisplayHelp);
		assertEquals(1, info.lstInstruction.size());
		// The egg the help points at.
		assertEquals(new Coord(4, 0), info.lstPos.get(0));
		assertEquals(210, Integer.parseInt(info.matrix[0][4]));
		// Reused for a level without help, it keeps nothing of the last one's.
		load(info, 5);
		assertFalse(info.bDisplayHelp);
		assertTrue(info.lstPos.isEmpty() && info.lstInstruction.isEmpty());
		assertEquals(1f, info.fFontRatio, 0);
	}
}
