package dex.observer;

import auth.token.Pair;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;
import com.pnfsoftware.jeb.core.units.code.android.dex.IDexMethod;
import com.pnfsoftware.jeb.util.logging.GlobalLog;
import com.pnfsoftware.jeb.util.logging.ILogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for looking up methods and pulling identifier names out of text.
 */
public final class DexUtils {
    
    private static final ILogger LOG = GlobalLog.getLogger(DexUtils.class);

    private DexUtils() {}

    /**
     * Returns the first method whose name matches exactly, so overloads beyond the first are never
     * reached; null on null input or no match.
     */
    public static IDexMethod findMethod(IDexClass cls, String methodName) {
        if (cls == null || methodName == null) return null;
        List<? extends IDexMethod> methods = cls.getMethods();
        if (methods == null) return null;
        for (IDexMethod method : methods) {
            if (methodName.equals(method.getName()))
                return method;
        }
        return null;
    }

    /**
     * Extracts one or two candidate names from the given text.
     * <br>
     * Exactly two candidates give a pair of both; more than two are rejected with a warning and give an empty pair.
     * Otherwise a trailing {@code name =} assignment gives the second element, and a single candidate the first.
     *
     * @param text text to extract the names from
     * @return pair of the extracted names, either of which may be null
     */
    public static Pair<String, String> parseNamePair(String text) {
        // A candidate is an identifier followed by an opening bracket, an equals sign that ends
        // the token, or the end of the text.
        final Pattern extractNamePattern = Pattern.compile("([a-zA-Z0-9_]+)(?:[\\[({]|=(?![^,)\\s])[,)\\s]?|$)");
        Matcher matcher = extractNamePattern.matcher(text);
        List<String> results = new ArrayList<>();
        while (matcher.find()) {
            results.add(matcher.group(1));
        }
        if (results.size() == 2) {
            return new Pair<>(results.get(0), results.get(1));
        } else if (results.size() > 2) {
            LOG.warn("[!] 分析跳过 提取到多个候选名称 → " + results + "，不建议在此情况下进行命名，错误率极高。");
        } else {
            // Fallback for zero or one candidate: an identifier assigned from nothing at the end
            // of a list, as in ", name =".
            Matcher assignmentMatcher = Pattern.compile("[,\\s]+([a-zA-Z_][a-zA-Z0-9_]*)\\s*=\\s*(?=($|[,}\\s]))").matcher(text);
            // The assignment form wins over a single plain candidate and fills only the second
            // element.
            if (assignmentMatcher.find()) return new Pair<>(null, assignmentMatcher.group(1));
            else if (results.size() == 1) return new Pair<>(results.get(0), null);
        }
        return new Pair<>(null, null);
    }

}
