package app.attestation;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link SecurityRequest} that also carries the packages of the enabled
 * accessibility services.
 */
public class AccessibilityProbe extends SecurityRequest {
    public static final String SERVICES_KEY = StringDecoder.decode("094C255CC087EE38036E9F9F0EA48026F0");

    public final Set services;

    /**
     * Initialize JSON request including a list of additional parameters.
     *
     * @param source       The configuration for the request.
     * @param deviceInfo   The device details for the request.
     * @param entries      The status per probe for the request.
     * @param services     Package names of enabled accessibility services.
     * @param event        A string event for the request.
     * @param isPreviouslyAttested  A boolean for the request.
     */
    public AccessibilityProbe(ConfigSource source, DeviceInfo deviceInfo, EntryMap entries,
                              Set services, String event, boolean isPreviouslyAttested) {
        super(source, deviceInfo, entries, event, isPreviouslyAttested);

        this.services = services;
    }

    /**
     * Retrieves the currently enabled accessibility services
     * @param context runtime application Context
     * @return package names of enabled accessibility services
     */
    public static Set getEnabledServices(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context
                .getSystemService(StringDecoder.decode("094C255CC087EE38036E9F9F0E"));

        // A missing manager or no enabled services gives an empty set, never null.
        if (accessibilityManager == null) {
            return new HashSet();
        }

        // All bits are set, so services of every feedback type are listed.
        List<AccessibilityServiceInfo> enabledServices = accessibilityManager
                .getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);

        if(enabledServices == null || enabledServices.isEmpty())
            return new HashSet();

        // A set, so several services from one package produce a single entry.
        Set applicationPackages = new HashSet(enabledServices.size());
        for (final AccessibilityServiceInfo serviceInfo : enabledServices) {
            ResolveInfo resolveInfo = serviceInfo.getResolveInfo();
            ServiceInfo itemInfo = resolveInfo.serviceInfo;
            ApplicationInfo appInfo = itemInfo.applicationInfo;

            applicationPackages.add(appInfo.packageName);
        }
        return applicationPackages;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();

        // A null set leaves the key out. An empty set writes an empty array.
        if (services != null) {
            JSONArray servicesObj = new JSONArray();

            for (Object service : services) {
                // Each element must be a String, otherwise a ClassCastException is thrown.
                String entry = (String) service;
                servicesObj.put(entry);
            }
            obj.put(SERVICES_KEY, servicesObj);
        }
        return obj;
    }
}
