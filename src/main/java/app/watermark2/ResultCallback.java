/*
 * Marker interface with no methods; SaveCompleteTask casts it to ActivityRef.
 */
package app.watermark2;

public interface ResultCallback {

}
