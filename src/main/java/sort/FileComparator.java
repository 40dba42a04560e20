package sort;

import java.io.File;
import java.util.Comparator;

import app.ui2.AppUtils;

/**
 * Orders files, chosen by kind: 1 skin images by the part of the name before the first dot,
 * compared as text ("10.jpg" before "2.jpg"); 2 folders first, then files, each by the sort key
 * of the lower-cased name.
 */
public final class FileComparator implements Comparator<File> {
    public final int kind;

    public FileComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(File o1, File o2) {
        switch (this.kind) {
            case 1: {
                String name1 = o1.getName().substring(0, o1.getName().indexOf("."));
                String name2 = o2.getName().substring(0, o2.getName().indexOf("."));
                return name1.compareTo(name2);
            }
            default: {
                if (o1.isDirectory() && !o2.isDirectory()) {
                    return -1;
                } else if (!o1.isDirectory() && o2.isDirectory()) {
                    return 1;
                }
                return AppUtils.toSortKey(o1.getName().toLowerCase())
                        .compareTo(AppUtils.toSortKey(o2.getName().toLowerCase()));
            }
        }
    }
}
