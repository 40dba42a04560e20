/*
 * Holds no state: the constructor ignores its ResultCallable argument, and the only work is in the
 * static initializer.
 */
package util.init;

public final class Bootstrap {

    // 类加载时创建两个实例，随即丢弃
    static {
        new ResultCallable();
        new ResultCallable();
    }

    public Bootstrap(ResultCallable callable) {
    }
}
