// Build step for Maven: unpacks the AARs that dependency:copy-dependencies put in target/aars/{main,test}
// (classes.jar and libs/*.jar into target/classes or target/test-classes, res/ kept), then runs Debian's
// aapt once to make R for the app and every library package, and the resource APK Robolectric reads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class AarTool {
    public static void main(String[] args) throws Exception {
        // args[0] is the Maven target directory that every output path below resolves under.
        Path target = Paths.get(args[0]);
        Path work = target.resolve("aar-unpacked");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // Holds the file names of main-scope AARs; main is iterated first, so the test pass can
        // skip an AAR that both scopes copied.
        Set<String> mainNames = new HashSet<>();
        for (String scope : new String[]{"main", "test"}) {
            File[] aars = target.resolve("aars").resolve(scope).toFile().listFiles((d, n) -> n.endsWith(".aar"));
            if (aars == null) continue;
            // Sorting fixes the unpack order, and since later entries overwrite earlier ones, it
            // decides which copy of a duplicated class survives.
            Arrays.sort(aars);
            for (File aar : aars) {
                if (scope.equals("test") && mainNames.contains(aar.getName())) continue;
                if (scope.equals("main")) mainNames.add(aar.getName());
                Path out = work.resolve(aar.getName());
                unzip(aar.toPath(), out);
                Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
                List<Path> jars = new ArrayList<>();
                if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
                if (Files.isDirectory(out.resolve("libs"))) {
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(out.resolve("libs"), "*.jar")) {
                        ds.forEach(jars::add);
                    }
                }
                // classes.jar is unpacked before the libs jars, so a libs entry overwrites a
                // same-named class from it.
                for (Path jar : jars) unzip(jar, classes);
                Path res = out.resolve("res");
                boolean hasRes = Files.isDirectory(res) && res.toFile().list().length > 0;
                Path rtxt = out.resolve("R.txt");
                // Only main-scope AARs feed aapt. An AAR without resources but with a non-empty
                // R.txt still has its package listed, so an R class is generated for it.
                if (scope.equals("main") && (hasRes || (Files.exists(rtxt) && Files.size(rtxt) > 0))) {
                    String manifest = new String(Files.readAllBytes(out.resolve("AndroidManifest.xml")));
                    // The first package attribute in the manifest text names the library; when
                    // none matches, the AAR adds its res but no extra package.
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) packages.add(m.group(1));
                    if (hasRes) {
                        fixIds(res);
                        resDirs.add(res.toString());
                    }
                }
            }
        }
        // The -M manifest already makes aapt write R for the app's own package, so it is dropped
        // from the extra list.
        packages.remove("prilatia.net.optixapp");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -F writes the resource APK; --auto-add-overlay accepts resources that exist only in the
        // later -S directories.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        // Sorted so the -S order, which sets precedence among libraries, stays the same from build
        // to build.
        Collections.sort(resDirs);
        for (String r : resDirs) {
            cmd.add("-S");
            cmd.add(r);
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's messages to the build log; a nonzero exit fails the step.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    // aapt 1 rejects <id name="x"/> in values files of newer AARs.
    private static void fixIds(Path res) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(res, "values*")) {
            for (Path dir : ds) {
                for (File f : dir.toFile().listFiles()) {
                    String s = new String(Files.readAllBytes(f.toPath()));
                    // For example, an id element named foo becomes an item element with type id
                    // and name foo; only self-closing elements whose sole attribute is a
                    // double-quoted name match.
                    String t = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    if (!t.equals(s)) Files.write(f.toPath(), t.getBytes());
                }
            }
        }
    }

    private static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = into.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside the target folder are skipped, as
                // are module-info.class and multi-release entries under META-INF/versions.
                if (!p.startsWith(into) || e.getName().endsWith("module-info.class")
                        || e.getName().startsWith("META-INF/versions")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(p);
                } else {
                    // Parent folders are made here because an archive may list a file without a
                    // directory entry for it.
                    Files.createDirectories(p.getParent());
                    // The copy reads only the current entry; REPLACE_EXISTING lets a later archive
                    // overwrite an earlier one's file.
                    Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
