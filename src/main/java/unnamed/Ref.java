/*
 * Mutable single-value holder that lets anonymous callbacks in HttpHelper update a retry counter,
 * since captured locals must be effectively final; value starts null and must be set before an
 * Integer is unboxed.
 */
package unnamed;

public class Ref<T> {

    public T value;
}
