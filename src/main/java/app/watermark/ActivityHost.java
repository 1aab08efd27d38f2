/*
 * Empty marker type; SaveTask only casts it to ActivityHolder to get the activity.
 */
package app.watermark;

public interface ActivityHost {
}
