/*
 * Declares a one-method function from a T value to an R result.
 */
package function;

public interface Mapper<T,R> {

    R apply(T t);
}
