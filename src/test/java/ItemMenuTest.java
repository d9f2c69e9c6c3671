/*
 * Opens bag tab 2, sub page 7, and checks three of its tabs. Medicine restores 50 of the hero's
 * attr 8. Gear is equipped on whichever member the target popup picks. A manual teaches the hero a
 * skill and is used up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemMenuTest {

	@Test
	public void bagTabsUseMedicineEquipGearAndTeachFromManuals() {
		GameHarness.startPlaying();
		Player2 hero = Player2.getPlayer(0, 0);
		Player2 yun = Player2.getPlayer(0, 1);
		GameHarness.menuTab(2);
		assertEquals(7, BattleScreen.subPage);
		// The first tab lists three entries.
		assertEquals(3, ((int[]) GameHarness.field("indices")).length);

		GameHarness.press(GameHarness.RIGHT);
		assertEquals(10, ((int[]) GameHarness.field("indices"))[0]);
		// The hero loses 60 of attr 8, and item 10 gives 50 back; its count falls to 2.
		hero.addAttr(8, -60);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(60 + 50, hero.getAttr(8));
		assertEquals(2, Player2.itemCounts[10]);

		// Back on the gear tab, targeting the second member puts attr 2 at 4 on yun and leaves the
		// popup open. Moving up then equips the hero, whose attr 2 becomes 2, and item 1 returns
		// to a count of 1.
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(4, yun.getAttr(2));
		assertTrue(((Boolean) GameHarness.field("targetPopupOpen")).booleanValue());
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(2, hero.getAttr(2));
		assertEquals(1, Player2.itemCounts[1]);

		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.RIGHT);
		// Taken before the manual is read, so the new skill is expected at slot 30 + skills.
		int skills = hero.slots[29];
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(skills + 1, hero.slots[29]);
		// The skill is read from the 12-wide item record table, column 9 of item 13: 13 * 12 + 9 =
		// 165.
		assertEquals(ParseTables.recordTable[13 * 12 + 9], hero.slots[30 + skills]);
		assertEquals(0, Player2.itemCounts[13]);
	}
}
