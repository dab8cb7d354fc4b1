/*
 * Replaces tokens of the form _&%name%&_ in text with values from an ordered list of resolvers,
 * here a date formatter and a user formatter. A leading + upper-cases the value and a leading -
 * lower-cases it; tokens no resolver answers become empty.
 */
package app.link;

import androidx.annotation.NonNull;

import app.format.DateTokenFormatter;
import app.format.UserTokenFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceholderResolver {
    public final List<Resolver> resolvers = new ArrayList<>();

    public PlaceholderResolver() {
        resolvers.add(new DateTokenFormatter());
        resolvers.add(new UserTokenFormatter());
    }

    public String replacePlaceholders(String content, Map<String, String> dataMap) {
        if (null == content || content.isEmpty() || !content.contains("_&%")) {
            return content;
        }


        // The pattern allows one optional sign and then letters, digits or underscores; for "Hi
        // _&%+name%&_" the captured group is "+name".
        String regex = "_&%([\\+\\-]{0,1}[0-9a-zA-Z_]+)%&_";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            StringBuffer buffer = new StringBuffer();
            do {
                String key = matcher.group(1);
                String val = resolveKey(key, dataMap);
                // quoteReplacement makes any $ or \ in a value literal, and a null value removes
                // the token.
                matcher.appendReplacement(buffer, null == val ? "" : Matcher.quoteReplacement(val));
            }
            while (matcher.find());
            matcher.appendTail(buffer);
            content = buffer.toString();
        }

        return content;
    }

    public final String resolveKey(@NonNull String key, Map<String, String> dataMap) {
        String val = "";
        String name = key.replace("+", "").replace("-", "");
        if (resolvers.size() < 1 || name.isEmpty()) {
            return val;
        }

        // Only the first resolver that accepts the name is used; if it throws, the value stays
        // empty and no later resolver is tried.
        for (Resolver resolver : resolvers) {
            if (null != resolver && resolver.accepts(name)) {
                try {
                    val = resolver.resolve(name, dataMap);
                } catch (Exception ignore) {
                }
                break;
            }
        }
        if (null == val) {
            return "";
        }
        if (key.startsWith("+")) {
            return val.toUpperCase();
        }
        if (key.startsWith("-")) {
            return val.toLowerCase();
        }
        return val;
    }

    public interface Resolver {
        boolean accepts(String key);

        String resolve(String key, Map<String, String> dataMap) throws Exception;
    }
}
