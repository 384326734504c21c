package elrezo.zab;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A value of one of the types the expression evaluator works with.
 * The type codes are the ones zabTools.compute switches on:
 * 0 empty, 4 int, 5 long, 6 float, 7 double, 10 BigDecimal; strings, dates and times take the others.
 */
public class Variant implements Serializable {
	public final static int EMPTY = 0;
	public final static int STRING = 1;
	public final static int DATE = 2;
	public final static int TIME = 3;
	public final static int INT = 4;
	public final static int LONG = 5;
	public final static int FLOAT = 6;
	public final static int DOUBLE = 7;
	public final static int BIGDECIMAL = 10;

	private int type = EMPTY;
	private Object value = null;

	public Variant() {
	}

	public int getType() {
		return type;
	}

	private void set(int t, Object o) {
		type = t;
		value = o;
	}

	public void setString(String s) {
		set(STRING, s == null ? "" : s);
	}

	public void setInt(int i) {
		set(INT, Integer.valueOf(i));
	}

	public void setLong(long l) {
		set(LONG, Long.valueOf(l));
	}

	public void setFloat(float f) {
		set(FLOAT, Float.valueOf(f));
	}

	public void setDouble(double d) {
		set(DOUBLE, Double.valueOf(d));
	}

	public void setBigDecimal(BigDecimal b) {
		if (b == null) set(STRING, "");
		else set(BIGDECIMAL, b);
	}

	public void setDate(java.sql.Date d) {
		if (d == null) set(STRING, "");
		else set(DATE, d);
	}

	public void setTime(java.sql.Time t) {
		if (t == null) set(STRING, "");
		else set(TIME, t);
	}

	/**
	 * The value as a BigDecimal: 0 when empty; a string must hold a number.
	 */
	public BigDecimal getBigDecimal() {
		if (value == null) return BigDecimal.ZERO;
		if (value instanceof BigDecimal) return (BigDecimal) value;
		if (value instanceof Number) return new BigDecimal(value.toString());
		String s = value.toString().trim();
		if (s.equals("")) return BigDecimal.ZERO;
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new VariantException("Not a number: " + s);
		}
	}

	public int getInt() {
		return (value instanceof Number) ? ((Number) value).intValue() : getBigDecimal().intValue();
	}

	public long getLong() {
		return (value instanceof Number) ? ((Number) value).longValue() : getBigDecimal().longValue();
	}

	public float getFloat() {
		return (value instanceof Number) ? ((Number) value).floatValue() : getBigDecimal().floatValue();
	}

	public double getDouble() {
		return (value instanceof Number) ? ((Number) value).doubleValue() : getBigDecimal().doubleValue();
	}

	/**
	 * Any numeric or numeric string value as an int.
	 */
	public int getAsInt() {
		return getInt();
	}

	public String toString() {
		return value == null ? "" : value.toString();
	}
}
