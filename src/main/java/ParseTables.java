/**
 * The game's tables, read from /res/cfg by MathUtil.load. recordTable holds 12 shorts per record:
 * items (kind at +6 from 0 to 5), skills (+6 is -1 for one target, -2 for a whole side) and enemies
 * (+6 is 6). thresholdValues[level] is the experience needed to pass that level, and each
 * shopGroups row lists the record ids one shop sells.
 */
public final class ParseTables {

	static short[] recordTable;

	static short[] thresholdValues;

	static short[][] shopGroups;
}
