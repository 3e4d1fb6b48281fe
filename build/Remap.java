/*
 * Rewrites, in place, each .class file under the directory in the first argument whose bytes hold
 * android/support/. ASM reads the file, the remapper renames its classes, and the new bytes
 * replace the file.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Rewrites the old android.support class names that SmartRefreshLayout 2.1.0 was built against to
 * their AndroidX names, in place, for every .class file under the folder given as argument.
 */
public class Remap {
    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // 27 is the length of android/support/annotation/, so
                // android/support/annotation/NonNull becomes androidx/annotation/NonNull.
                if (name.startsWith("android/support/annotation/")) return "androidx/annotation/" + name.substring(27);
                switch (name) {
                    case "android/support/design/widget/AppBarLayout": return "com/google/android/material/appbar/AppBarLayout";
                    // Cases match whole names, so a nested class needs its own entry.
                    case "android/support/design/widget/AppBarLayout$OnOffsetChangedListener": return "com/google/android/material/appbar/AppBarLayout$OnOffsetChangedListener";
                    case "android/support/design/widget/CoordinatorLayout": return "androidx/coordinatorlayout/widget/CoordinatorLayout";
                    case "android/support/v4/content/ContextCompat": return "androidx/core/content/ContextCompat";
                    case "android/support/v4/view/ViewPager": return "androidx/viewpager/widget/ViewPager";
                    case "android/support/v4/widget/NestedScrollView": return "androidx/core/widget/NestedScrollView";
                    case "android/support/v7/widget/RecyclerView": return "androidx/recyclerview/widget/RecyclerView";
                    default:
                        // This is checked after the exact cases, so ViewPager keeps its own
                        // target; 24 is the length of android/support/v4/view/.
                        if (name.startsWith("android/support/v4/view/")) return "androidx/core/view/" + name.substring(24);
                        return name;
                }
            }
        };
        List<Path> files;
        try (var s = Files.walk(Paths.get(args[0]))) {
            // The walk is collected and closed before any file is rewritten.
            files = s.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path p : files) {
            byte[] in = Files.readAllBytes(p);
            // ISO-8859-1 turns each byte into one char, so the ASCII prefix is found in the raw
            // bytes; files without it stay untouched.
            if (!new String(in, "ISO-8859-1").contains("android/support/")) continue;
            ClassReader reader = new ClassReader(in);
            ClassWriter writer = new ClassWriter(0);
            reader.accept(new ClassRemapper(writer, remapper), 0);
            Files.write(p, writer.toByteArray());
        }
    }
}
