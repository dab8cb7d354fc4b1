/*
 * Replaces placeholder tokens written as _&%name%&_ with image spans that show a readable label
 * drawn by TextLabelDrawable. The constructor fills tokenDescriptions. formatSpannable finds each
 * token with a regex, looks up its label through lookupDescription and renders it with
 * createImageSpan. Text size and colours are fixed per instance.
 */
package text.span;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;

import label.TextLabelDrawable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenSpanFormatter {
	/**
	 * Keys are token names without plus or minus signs, and values are display labels. The map is
	 * filled once by the constructor.
	 */
	public final Map<String, String> tokenDescriptions = new HashMap<>();
	public final float textSize;
	public final int textColor;
	public final int backgroundColor;

	public TokenSpanFormatter(float textSize, int textColor, int backgroundColor) {
		this.textSize = textSize;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		populateTokens(tokenDescriptions);
	}

	public final String lookupDescription(String token) {
		if (null == token) return null;
		// All '+' and '-' characters are stripped before lookup, so "+dd" becomes "dd" and yields
		// "日期-日".
		String key = token.replace("+","").replace("-","");
		return tokenDescriptions.get(key);
	}

	public final CharacterStyle createImageSpan(String text) {
		// A null or empty description, as returned for unknown tokens, is replaced by a fixed
		// fallback label.
		String label = TextUtils.isEmpty(text) ? "无法替换" : text;
		TextLabelDrawable drawable = new TextLabelDrawable(label, textSize, textColor, backgroundColor);
		return new ImageSpan(drawable, ImageSpan.ALIGN_CENTER);
	}


	public SpannableString formatSpannable(String text) {
		SpannableString spannableString = new SpannableString(text == null ? "" : text);
		// Returns early when the opening marker is absent, without compiling the regex.
		if (text == null || text.isEmpty() || !text.contains("_&%")) {
			return spannableString;
		}

		// The captured name keeps its case, so lookup stays case-sensitive: "MM" and "mm" map to
		// different labels.
		Pattern pattern = Pattern.compile("_&%([0-9a-zA-Z_]+)%&_", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);
		if (!matcher.find()) {
			return spannableString;
		}

		int start = 0;
		do {
			String formatToken = matcher.group(1);
			String token = "_&%" + formatToken + "%&_";
			// Each match is found again with indexOf from the end of the previous token, so
			// repeats map to successive occurrences. For "_&%d%&_ _&%d%&_" the first span is at 0,
			// start becomes 7, and the second is at 8.
			start = text.indexOf(token, start);
			if (start < 0) continue;

			CharacterStyle characterStyle = createImageSpan(lookupDescription(matcher.group(1)));
			// Exclusive-exclusive flags keep text typed at either edge out of the span.
			spannableString.setSpan(characterStyle, start, start + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// continue searching after this token so repeated tokens each get a span
			start += token.length();
		} while(matcher.find());

		return spannableString;
	}

	/**
	 * Several keys share one label; for example "HH", "hh", "KK" and "kk" all describe the hour.
	 */
	public final void populateTokens(Map<String, String> tokens) {
		tokens.put("username", "用户昵称");

		tokens.put("yyyy", "日期-年");
		tokens.put("yy", "日期-年");
		tokens.put("MM", "日期-月");
		tokens.put("M", "日期-月");
		tokens.put("dd", "日期-日");
		tokens.put("d", "日期-日");
		tokens.put("HH", "时间-时");
		tokens.put("H", "时间-时");
		tokens.put("hh", "时间-时");
		tokens.put("h", "时间-时");
		tokens.put("KK", "时间-时");
		tokens.put("K", "时间-时");
		tokens.put("kk", "时间-时");
		tokens.put("k", "时间-时");
		tokens.put("mm", "时间-分");
		tokens.put("m", "时间-分");
		tokens.put("ss", "时间-秒");
		tokens.put("s", "时间-秒");
		tokens.put("a", "时间-am/pm");
		tokens.put("A", "时间-上午/下午");
		tokens.put("DDD", "日期-天");
		tokens.put("D", "日期-天");
		tokens.put("u", "日期-星期");
		tokens.put("CW", "日期-中文星期");
		tokens.put("ew", "日期-英文星期");
		tokens.put("EW", "日期-英文星期");
		tokens.put("em", "日期-英文月份");
		tokens.put("EM", "日期-英文月份");
		tokens.put("ECM", "日期-阳历中文月份");
		tokens.put("CT", "天干地支年份"); // 天干地支年份
		tokens.put("CA", "生肖属相"); // 生肖属相
		tokens.put("CY", "农历-年");
		tokens.put("CM", "农历-月");
		tokens.put("CD", "农历-日");
	}

}
