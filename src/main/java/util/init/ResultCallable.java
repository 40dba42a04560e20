package util.init;

/**
 * The object Bootstrap's static block creates twice when the class loads; it carries no state.
 */
public final class ResultCallable {
}
