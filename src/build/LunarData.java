import com.ibm.icu.util.ChineseCalendar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Build step: writes the lunar calendar table that the app reads, from ICU's Chinese calendar,
 * for the lunar years 1901 to 2049 (1901-02-19 to 2050-01-22), into the folder given:
 * res/raw/sp.db (table alldays) and assets/data/1901..2049 (GBK, a line a lunar month).
 */
public class LunarData {

	static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	static String dayName(int d) {
		if (d <= 10) {
			return "初" + DIGITS[d - 1];
		}
		if (d < 20) {
			return "十" + DIGITS[d - 11];
		}
		if (d < 30) {
			return "廿" + (d == 20 ? "十" : DIGITS[d - 21]);
		}
		return "三十";
	}

	public static void main(String[] args) throws Exception {
		File out = new File(args[0]);
		File db = new File(out, "res/raw/sp.db");
		File data = new File(out, "assets/data");
		db.getParentFile().mkdirs();
		data.mkdirs();
		db.delete();

		TimeZone zone = TimeZone.getTimeZone("GMT+8");
		GregorianCalendar day = new GregorianCalendar(zone);
		day.clear();
		day.set(1901, Calendar.FEBRUARY, 19, 12, 0);
		GregorianCalendar last = new GregorianCalendar(zone);
		last.clear();
		last.set(2050, Calendar.JANUARY, 22, 12, 0);
		ChineseCalendar lunar = new ChineseCalendar(com.ibm.icu.util.TimeZone.getTimeZone("GMT+8"));

		Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
		conn.setAutoCommit(false);
		conn.createStatement().execute("CREATE TABLE alldays (id INTEGER PRIMARY KEY, nongliYear TEXT, nongliMonth TEXT,"
				+ " nongliDay TEXT, monthIndex INTEGER, gongliYear TEXT, gongliMonth TEXT, gongliDay TEXT)");
		PreparedStatement insert = conn.prepareStatement("INSERT INTO alldays VALUES (?,?,?,?,?,?,?,?)");

		// month lines of the current lunar year, by month name
		Map<String, StringBuilder> months = new LinkedHashMap<String, StringBuilder>();
		int year = 1901;
		int id = 0;
		while (!day.after(last)) {
			lunar.setTimeInMillis(day.getTimeInMillis());
			int lunarYear = lunar.get(ChineseCalendar.EXTENDED_YEAR);
			String month = (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
					+ MONTHS[lunar.get(ChineseCalendar.MONTH)];
			String dayName = dayName(lunar.get(ChineseCalendar.DAY_OF_MONTH));
			if (lunarYear != year) {
				writeYear(data, year, months);
				months.clear();
				year = lunarYear;
			}
			StringBuilder line = months.get(month);
			if (line == null) {
				line = new StringBuilder(month + "月:");
				months.put(month, line);
			} else {
				line.append(",");
			}
			line.append(month).append("月").append(dayName);

			insert.setInt(1, ++id);
			insert.setString(2, String.valueOf(lunarYear));
			insert.setString(3, month);
			insert.setString(4, dayName);
			insert.setInt(5, months.size());
			insert.setString(6, String.valueOf(day.get(Calendar.YEAR)));
			insert.setString(7, String.format("%02d", day.get(Calendar.MONTH) + 1));
			insert.setString(8, String.format("%02d", day.get(Calendar.DAY_OF_MONTH)));
			insert.executeUpdate();
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		writeYear(data, year, months);
		conn.commit();
		conn.close();
	}

	static void writeYear(File data, int year, Map<String, StringBuilder> months) throws Exception {
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(data, String.valueOf(year))), "GBK");
		for (StringBuilder line : months.values()) {
			w.write(line.append("\n").toString());
		}
		w.close();
	}
}
