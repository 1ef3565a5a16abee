/*
 * Single-method generic interface that hands one value of type T to its receiver through call.
 */
package app.util2;

public interface Callback<T> {
	
    void call(T arg);
    
}
