/*
 * One no-argument method, so a lambda can supply it; denial reports nothing.
 */
package lib.feature.solartimemark.api;

public interface SolarTimeMarkPermissionCallback {
    void onSuccess();
}
