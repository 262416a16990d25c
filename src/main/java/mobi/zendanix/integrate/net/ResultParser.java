/*
 * Turns decoded reply text into a T; RequestTask treats a null return as failure.
 */
package mobi.zendanix.integrate.net;

public interface ResultParser<T> {

	public T parse(String jsonClear);

}
