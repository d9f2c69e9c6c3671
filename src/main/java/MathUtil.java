import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Small integer helpers, the bit set of /res/cfg and the tables block that follows the animation
 * templates in /res/cfg.
 */
public final class MathUtil {

	private static Random rnd = new Random();

	/**
	 * Reads nBits bits packed eight to a byte, lowest bit first, into ints of 32 bits each.
	 */
	public static int[] readBits(DataInputStream dis, int nBits) throws IOException {
		int[] bits = new int[(nBits + 31) >> 5];
		for (int i = 0, n = (nBits + 7) >> 3; i < n; i++) {
			int b = dis.readByte() & 0xff;
			bits[i >> 2] |= b << ((i & 3) << 3);
		}
		return bits;
	}

	public static boolean testBit(int[] bits, int index) {
		return (bits[index >> 5] >>> (index & 31) & 1) != 0;
	}

	/**
	 * The tables block of /res/cfg: the record table, the level thresholds, the shop groups and the
	 * skills that can be bought in battle. Each list is a short count followed by that many shorts;
	 * the groups are a byte count of such lists.
	 */
	public static void load(DataInputStream dis) throws IOException {
		ParseTables.recordTable = readShorts(dis);
		ParseTables.thresholdValues = readShorts(dis);
		ParseTables.shopGroups = new short[dis.readByte()][];
		for (int i = 0; i < ParseTables.shopGroups.length; i++) {
			ParseTables.shopGroups[i] = readShorts(dis);
		}
		Player2.buyableSkillIds = readShorts(dis);
	}

	static short[] readShorts(DataInputStream dis) throws IOException {
		short[] values = new short[dis.readShort()];
		for (int i = 0; i < values.length; i++) {
			values[i] = dis.readShort();
		}
		return values;
	}

	/** A value from min up to, but not including, max. */
	public static int random(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + (rnd.nextInt() >>> 1) % (max - min);
	}

	/** Wraps value into min .. max - 1. */
	public static int wrap(int value, int min, int max) {
		if (value >= max) {
			return min;
		}
		if (value < min) {
			return max - 1;
		}
		return value;
	}

	/** Clamps value into min .. max - 1. */
	public static int clamp(int value, int min, int max) {
		if (value >= max) {
			return max - 1;
		}
		if (value < min) {
			return min;
		}
		return value;
	}
}
