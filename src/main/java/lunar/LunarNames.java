package lunar;

/**
 * Chinese names of lunar years, months and days.
 */
public class LunarNames {

    public static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    public static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    public static final char[] ANIMALS = {'鼠', '牛', '虎', '兔', '龙', '蛇', '马', '羊', '猴', '鸡', '狗', '猪'};
    public static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    public static final char[] DIGITS = {'〇', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    /**
     * The sexagenary name of the year: 1984 is 甲子, 2024 is 甲辰.
     */
    public static String yearName(int year) {
        int n = Math.floorMod(year - 4, 60);
        return GAN[n % 10] + ZHI[n % 12];
    }

    /**
     * The zodiac animal of the year: 2024 is 龙.
     */
    public static char yearSymbol(int year) {
        return ANIMALS[Math.floorMod(year - 4, 12)];
    }

    /**
     * The year written digit by digit: 2024 is 二〇二四.
     */
    public static String yearText(int year) {
        String digits = String.valueOf(Math.abs(year));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            builder.append(DIGITS[digits.charAt(i) - '0']);
        }
        return builder.toString();
    }

    /**
     * 1 is 正, 11 is 冬, 12 is 腊.
     */
    public static String monthName(int month) {
        return MONTHS[Math.max(1, Math.min(12, month)) - 1];
    }

    /**
     * 1 is 初一, 10 is 初十, 20 is 二十, 21 is 廿一, 30 is 三十.
     */
    public static String dayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        String[] tens = {"初", "十", "廿", "三"};
        int t = Math.max(0, Math.min(3, (day - 1) / 10));
        int unit = (day - 1) % 10 + 1;
        return tens[t] + (unit == 10 ? "十" : String.valueOf(DIGITS[unit]));
    }
}
