/*
 * A single no-argument method, so a lambda fits; denial has no callback.
 */
package lib.feature.monthtimemark.api;

public interface MonthTimeMarkPermissionCallback {
    void onSuccess();
}
