package strategy;

/**
 * A reply that a request turns into its result (network.HttpResponse).
 */
public interface ReaderStrategy {
}
