/*
 * Checks in one battle that a defended blow costs at most half of a plain one, then keeps choosing
 * escape, starting a new battle by walking whenever one ends, until both a failed and a successful
 * roll have been seen. Afterwards the map enemy must still be in the scene and unmarked in
 * personState.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleEscapeTest {

	@Test
	public void defendingHalvesTheBlowAndEscapeFailsOrSucceedsByItsRoll() {
		GameHarness.toBattle();
		GameHarness.untilBattle();
		Player2 hero = Player2.getPlayer(0, 0);
		Player2 yun = Player2.getPlayer(0, 1);
		hero.setAttr(9, 9999);
		hero.setAttr(8, 9999);
		yun.setAttr(9, 9999);
		yun.setAttr(8, 9999);
		GameHarness.ring(5);
		assertTrue(hero.defending);
		Player2 wolf = Player2.getPlayer(1, 0);
		wolf.target = hero;
		BattleScreen.cooldown = 0;
		wolf.setAction(3);
		GameHarness.frames(16);
		// The bound assumes the wolf's attack is 14 and the random bonus is at most 4: attack less
		// half the defence plus 4, halved for defending.
		assertTrue(-hero.hpChange <= (14 - hero.getAttr(23) / 2 + 4) / 2);

		boolean failed = false;
		boolean escaped = false;
		for (int turn = 0; turn < 200 && !(failed && escaped); turn++) {
			if (!BattleScreen.battleRunning) {
				GameHarness.walk(Player2.player.x < 200 ? GameHarness.RIGHT : GameHarness.LEFT, 200);
				GameHarness.walk(GameHarness.UP, 0);
				GameHarness.untilBattle();
			}
			for (int i = 0; i < 300 && GameHarness.intField("battleState") != 0; i++) {
				GameHarness.frames(1);
			}
			GameHarness.ring(4);
			if (GameHarness.intField("battleState") == 17) {
				failed = true;
				assertEquals("逃跑失败", ((String[]) GameHarness.field("menuLabels"))[0]);
			} else if (GameHarness.intField("battleState") == 8) {
				escaped = true;
				GameHarness.frames(20);
				assertFalse(BattleScreen.battleRunning);
			}
			GameHarness.frames(20);
		}
		assertTrue(failed && escaped);
		// Fleeing does not pass through Player2.settle, the only shown code that sets this entry
		// to 1, so it stays 0.
		assertEquals(0, Player2.personState[9][46]);
		assertTrue(Player2.lookup(46) != null);
	}
}
