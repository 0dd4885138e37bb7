// Build tool: pins every resource the project defines to the id the first commit's R.java gives it.
// Usage: java tools/GenPublic.java <R.java written by aapt> <the app's R.java> <public.xml to write>
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class GenPublic {
    static Map<String, String> read(Path p) throws Exception {
        Map<String, String> m = new TreeMap<>();
        String type = null;
        Pattern cls = Pattern.compile("static final class (\\w+)");
        Pattern val = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
        for (String line : Files.readAllLines(p)) {
            Matcher c = cls.matcher(line);
            if (c.find()) type = c.group(1);
            Matcher v = val.matcher(line);
            if (v.find() && type != null && !type.equals("styleable")) m.put(type + "/" + v.group(1), v.group(2));
        }
        return m;
    }

    public static void main(String[] a) throws Exception {
        Map<String, String> defined = read(Paths.get(a[0])), pinned = read(Paths.get(a[1]));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String key : defined.keySet()) {
            String id = pinned.get(key);
            if (id == null) continue;
            long n = id.startsWith("0x") ? Long.parseLong(id.substring(2), 16) : Long.parseLong(id);
            String[] tn = key.split("/");
            sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", tn[0], tn[1], n));
            // an id given with @+id only in a layout can't take a public entry without this
            if (tn[0].equals("id")) sb.append(String.format("  <item type=\"id\" name=\"%s\"/>%n", tn[1]));
        }
        Path out = Paths.get(a[2]);
        Files.createDirectories(out.getParent());
        Files.write(out, sb.append("</resources>\n").toString().getBytes("UTF-8"));
    }
}
