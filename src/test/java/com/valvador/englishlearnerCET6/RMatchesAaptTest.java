/*
 * Checks that every resource id in the aapt-generated R.java source has the same value in the
 * compiled R class. The generated file is read as text: CLASS finds each nested class body, and
 * INT and ARRAY pull its fields out of that body. The compiled side is read by reflection. Both
 * sides become TreeMaps from "Class.field" to a normalized string, with int arrays written as
 * bracketed lists. The compiled map is cut down to the generated keys before comparing, so extra
 * compiled names pass, but a generated name that is missing or differs fails.
 */
package com.valvador.englishlearnerCET6;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/**
 * Plain JUnit (no Robolectric): every name that aapt generated from res/ + public.xml
 * (target/aapt/gen/R.java, written by the build) has the same value in the committed R.java,
 * which holds more names than the resources made here.
 */
public class RMatchesAaptTest {
    /**
     * A class body ends at the first newline followed by four spaces and a closing brace, so
     * nested classes must be indented exactly four spaces for the lazy match to stop at the right
     * brace.
     */
    private static final Pattern CLASS =
            Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
    /**
     * Accepts a hex or a decimal literal; Integer.decode below parses either form.
     */
    private static final Pattern INT =
            Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
    private static final Pattern ARRAY =
            Pattern.compile("public static final int\\[\\] (\\w+)\\s*=\\s*\\{([^}]*)\\}", Pattern.DOTALL);

    /**
     * Gives both sides one spelling for each number, so 2130837504 and 0x7f020000 both become
     * "0x7f020000".
     */
    private static String hex(int v) {
        return String.format("0x%08x", v);
    }

    @Test
    public void committedRMatchesAapt() throws Exception {
        String src = new String(Files.readAllBytes(Paths.get("target/aapt/gen/R.java")), StandardCharsets.UTF_8);
        Map<String, String> generated = new TreeMap<>();
        Matcher cls = CLASS.matcher(src);
        while (cls.find()) {
            Matcher f = INT.matcher(cls.group(2));
            while (f.find()) {
                generated.put(cls.group(1) + "." + f.group(1), hex(Integer.decode(f.group(2))));
            }
            Matcher a = ARRAY.matcher(cls.group(2));
            while (a.find()) {
                StringBuilder sb = new StringBuilder("[");
                // A trailing comma leaves an empty piece, which is skipped. A length above 1 means
                // an element already follows "[", so a separator is needed, e.g. "{ 0x1, 0x2, }"
                // gives "[0x00000001, 0x00000002]".
                for (String v : a.group(2).split(",")) {
                    if (!v.trim().isEmpty()) {
                        sb.append(sb.length() > 1 ? ", " : "").append(hex(Integer.decode(v.trim())));
                    }
                }
                generated.put(cls.group(1) + "." + a.group(1), sb.append("]").toString());
            }
        }
        Map<String, String> committed = new TreeMap<>();
        for (Class<?> c : R.class.getDeclaredClasses()) {
            for (Field f : c.getDeclaredFields()) {
                // Only static int and int[] fields are recorded; fields of any other type are
                // ignored.
                if (!Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                String key = c.getSimpleName() + "." + f.getName();
                if (f.getType() == int.class) {
                    committed.put(key, hex(f.getInt(null)));
                } else if (f.getType() == int[].class) {
                    StringBuilder sb = new StringBuilder("[");
                    for (int v : (int[]) f.get(null)) {
                        sb.append(sb.length() > 1 ? ", " : "").append(hex(v));
                    }
                    committed.put(key, sb.append("]").toString());
                }
            }
        }
        // Removing keys through keySet removes the entries from the map itself.
        committed.keySet().retainAll(generated.keySet());
        // Splits the map text only where ", " is followed by a "Class." key, so array separators
        // such as ", 0x00000002" stay intact and each entry gets its own line in a failure diff.
        assertEquals(String.join("\n", generated.toString().split(", (?=\\w+\\.)")),
                String.join("\n", committed.toString().split(", (?=\\w+\\.)")));
    }
}
