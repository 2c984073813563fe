/*
 * Decides which classes each renaming observer should see, using three tests that all reject
 * classes already renamed. Each test first looks in its own cache by class signature. On a miss it
 * computes the answer and stores it, so a class with a signature is examined once per test while
 * the static cache lives. A class whose signature is null is never cached and is recomputed on
 * every call.
 */
package dex.observer;

import com.pnfsoftware.jeb.core.units.code.android.dex.IDexClass;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * <p>
 * ObserverFilters provides a set of predicates for filtering {@link ClassItem} instances.
 * Each filter's results are cached separately, keyed by class signature.
 * </p>
 *
 * <p><b>Filters:</b></p>
 * <ul>
 *   <li>AIDL (Android Interface Definition Language) classes</li>
 *   <li>Standard enumeration types</li>
 *   <li>Final, non-abstract, non-enum classes declaring {@code toString()}</li>
 * </ul>
 */
public final class ObserverFilters {

    private static final String OBJECT_SIGNATURE = "Ljava/lang/Object;";
    private static final String BINDER_SIGNATURE = "Landroid/os/Binder;";

    private static final String AIDL_KEY = "aidl";
    private static final String ENUM_KEY = "enum";
    private static final String TOSTRING_KEY = "tostring";

    /**
     * The outer key is the filter name and the inner key the class signature. Because the map is
     * static, entries outlast a walk, so a result cached before a class is renamed is still
     * returned afterwards.
     */
    private static final Map<String, Map<String, Boolean>> cache = new HashMap<>();

    private static Boolean getCached(String key, IDexClass dexClass) {
        String sig = dexClass.getSignature();
        if (sig == null) return null;
        Map<String, Boolean> keyCache = cache.get(key);
        return keyCache != null ? keyCache.get(sig) : null;
    }

    private static void putCached(String key, IDexClass dexClass, boolean value) {
        String sig = dexClass.getSignature();
        if (sig == null) return;
        cache.computeIfAbsent(key, k -> new HashMap<>()).put(sig, value);
    }

    public static boolean isAidlBinder(ClassItem item) {
        IDexClass clz = item.getDexClass();
        Boolean cached = getCached(AIDL_KEY, clz);
        if (cached != null) return cached;

        // True when the class's supertype is itself a class in the same dex whose own supertype is
        // android.os.Binder, as with Foo extends Stub extends Binder. A supertype that the dex
        // cannot resolve gives false.
        boolean result = !clz.isRenamed()
                && !OBJECT_SIGNATURE.equals(clz.getSupertypeSignature(true))
                && Optional.ofNullable(clz.getDex().getClass(clz.getSupertypeSignature(true)))
                .map(parent -> BINDER_SIGNATURE.equals(parent.getSupertypeSignature(true)))
                .orElse(false);

        putCached(AIDL_KEY, clz, result);
        return result;
    }

    public static boolean isEnumClass(ClassItem item) {
        IDexClass clz = item.getDexClass();
        Boolean cached = getCached(ENUM_KEY, clz);
        if (cached != null) return cached;

        // Relies on the class's own enumeration flag and does not look at its members.
        boolean result = !clz.isRenamed() && clz.isEnumeration();
        putCached(ENUM_KEY, clz, result);
        return result;
    }

    public static boolean hasToStringOverride(ClassItem item) {
        IDexClass clz = item.getDexClass();
        Boolean cached = getCached(TOSTRING_KEY, clz);
        if (cached != null) return cached;

        boolean result = !clz.isRenamed()
                && clz.getMethod(true, "toString") != null
                && isFinalConcrete(clz);

        putCached(TOSTRING_KEY, clz, result);
        return result;
    }

    private static boolean isFinalConcrete(IDexClass clz) {
        int flags = clz.getAccessFlags();
        // 0x10 = final, 0x400 = abstract, 0x4000 = enum
        boolean isFinal = (flags & 0x10) != 0;
        boolean isConcrete = (flags & 0x400) == 0;
        boolean isNotEnum = (flags & 0x4000) == 0;
        return isFinal && isConcrete && isNotEnum;
    }

}
