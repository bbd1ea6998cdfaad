// Stand-in for Minecraft's TranslatableContents: not the game, only what syrevel-relics calls.
// The text is the language's entry for the key, else the fallback, else the key, with %s / %n$s filled from the arguments.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, String fallback, Object[] args) implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    @Override public String text() {
        String format = net.minecraft.locale.Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(format);
        int next = 0;
        int end = 0;
        while (m.find()) {
            out.append(format, end, m.start());
            end = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            // Any letter is filled like %s and a bad index adds nothing, whereas the game allows
            // only %s and shows the raw format on error.
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                Object arg = args[index];
                // Flattens Component arguments to unstyled text, unlike the game.
                out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            }
        }
        out.append(format.substring(end));
        return out.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && java.util.Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override public int hashCode() { return java.util.Objects.hash(key, fallback, Arrays.hashCode(args)); }

    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
