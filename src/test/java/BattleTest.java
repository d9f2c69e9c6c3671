/*
 * Walks a new game onto map 9 and into the wolf battle, then checks the whole fight. It checks the
 * wipe, the formation and the battle music. It then checks one attack, from the hero stepping out
 * to the damage landing on the first enemy. Later turns must let the enemies hurt the party, and
 * the win must close the battle with gold, a level, a new skill and a stored person state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class BattleTest {

	@Test
	public void anAttackHitsEnemiesTakeTurnsAndVictoryPaysOutAndLevelsUp() {
		GameHarness.toBattle();
		// A wipe counts as running while wipeOffset is non-negative, and the harness's walk stops
		// as soon as it becomes so.
		assertTrue(GameHarness.intField("wipeOffset") >= 0);
		GameHarness.untilBattle();
		assertTrue(BattleScreen.battleRunning);
		// Side 1 holds the two enemies, and they stand left of the hero.
		assertEquals(2, Player2.partyCounts[1]);
		Player2 hero = Player2.getPlayer(0, 0);
		Player2 wolf = Player2.getPlayer(1, 0);
		assertTrue(wolf.x < hero.x);
		assertEquals(Player.STARTED, ((Player[]) GameHarness.field("players"))[1].getState());

		GameHarness.press(GameHarness.FIRE);
		// The first FIRE opens the action box, whose row actions are read back as bytes.
		assertEquals("[6, 7, 8, 9, 10, 0, 12, 0]", java.util.Arrays.toString((byte[]) GameHarness.field("boxRowActions")));
		GameHarness.press(GameHarness.FIRE);
		GameHarness.frames(1);
		GameHarness.press(GameHarness.FIRE);
		int home = hero.x;
		GameHarness.frames(4);
		assertTrue(hero.x < home);
		GameHarness.frames(12);
		// Damage is worked back as 45 minus the wolf's attr 8 after the hit, so 45 is taken as its
		// value before the hit.
		int damage = 45 - wolf.getAttr(8);
		// Damage above 18 is read as carrying a 6-point bonus, which is taken off before the range
		// check; 15 - 2 / 2 is 14 in integer arithmetic, so the plain hit must fall in 14..18.
		int plain = damage > 18 ? damage - 6 : damage;
		assertTrue(plain >= 15 - 2 / 2 && plain <= 15 - 2 / 2 + 4);
		// hpChange carries the same hit as a negative number, and effectTimer shows the hit effect
		// is still playing.
		assertEquals(-damage, wolf.hpChange);
		assertTrue(wolf.effectTimer > 0);

		int partyHp = hero.getAttr(8) + Player2.getPlayer(0, 1).getAttr(8);
		boolean hurt = false;
		// At most 30 rounds, each confirming ring marker 0 and giving 40 frames; hurt latches once
		// the two members' attr 8 sum falls below its pre-loop value.
		for (int turn = 0; turn < 30 && BattleScreen.battleRunning; turn++) {
			GameHarness.ring(0);
			GameHarness.press(GameHarness.FIRE);
			GameHarness.frames(40);
			hurt |= hero.getAttr(8) + Player2.getPlayer(0, 1).getAttr(8) < partyHp;
		}
		assertTrue(hurt);
		assertFalse(BattleScreen.battleRunning);
		assertTrue(hero.getAttr(8) > 0);
		// After the win, attr 0 reads 2 and attr 1 reads 30.
		assertEquals(2, hero.getAttr(0));
		assertEquals(30, hero.getAttr(1));
		// slots[29] counts the learned skills stored from slot 30 on, so the newest one sits at 30
		// + count - 1.
		assertEquals(hero.findSkill(2), hero.slots[30 + hero.slots[29] - 1]);
		// The 500 the game starts with plus 30 from the win.
		assertEquals(500 + 30, Player2.money);
		assertEquals(1, Player2.personState[9][46]);
		// wipeOffset is back to -1 once the battle has closed.
		assertEquals(-1, GameHarness.intField("wipeOffset"));
	}
}
