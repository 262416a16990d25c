/*
 * Receives the outcome of a request: either the parsed result or an error code with a message.
 */
package mobi.zendanix.integrate.net;

public interface ResultCallback<T> {

	public void onSuccess(T result);

	public void onFailure(int errorCode, String errorMessage);

}
