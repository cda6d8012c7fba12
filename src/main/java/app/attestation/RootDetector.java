/*
 * Runs a series of device checks and folds them into a ScanResult of three booleans, each true
 * when its group found nothing. start calls runDetection, which measures collectResult and hands
 * the outcome to reportResult in ResultReporter. A hit is recorded as a tag/detail pair through
 * addResultPair, or through addPendingPair in the pending variants, and most checks stop at their
 * first hit. strictMode decides whether the detail is the real package, process or command or a
 * fixed string. apiLevel, read once from the state store, gates one extra command check.
 */
package app.attestation;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class RootDetector extends ResultReporter {

    /**
     * Read from the state store's version code at construction. A null value skips the extra
     * command check in collectResult.
     */
    public final Integer apiLevel;
    /**
     * When false, matched package, process and app names are replaced by a fixed string before
     * recording. When true, the command checks append the matched indicator to the recorded
     * command.
     */
    public final boolean strictMode;

    public RootDetector(Environment environment, BitFlags flags, ProbeStateStore stateStore) {
        super(environment, flags, stateStore);
        this.apiLevel = stateStore.getState().getVersionCode();
        this.strictMode = environment.isStrictMode();
    }

    /**
     * Checks keep running after a hit because |= always evaluates its right side, so one pass can
     * record several findings. Root, tamper and emulator checks feed three separate flags.
     */
    private ScanResult collectResult(Context context, PackageManager pm) {
        boolean rootDetected = false;
        rootDetected |= checkBuildTags();
        rootDetected |= checkXposed(context);
        rootDetected |= checkProperty(StringDecoder.decode("1A40684AD697F2280F"), StringDecoder.xorToString(StringDecoder.hexToBytes("58")));
        rootDetected |= checkFiles();
        rootDetected |= checkSuBinaries();
        rootDetected |= checkPathEnv();

        // Runs only when apiLevel is exactly 2 or 3. The null test must come first, because == 2
        // on a null Integer unboxes it and throws.
        if (apiLevel != null && (apiLevel == 2 || apiLevel == 3)) {
            rootDetected |= checkCommand(StringDecoder.xorToString(StringDecoder.hexToBytes("1B5A")));
        }
        rootDetected |= checkMissingFile();
        rootDetected |= checkWritablePaths();
        rootDetected |= checkRunningProcesses(context, false);
        rootDetected |= checkSystemProperties(false);
        rootDetected |= checkPackages(pm, false);
        rootDetected |= checkUsageStats(context, false);

        // ValueMatcher.matches decodes its first argument and compares the result with the second.
        // Here both sides apply the same decoding to the same hex text.
        if (ValueMatcher.matches("0A4E3550D0", StringDecoder.xorToString(StringDecoder.hexToBytes("0A4E3550D0")))) {
            rootDetected |= checkSignatureApps(pm);
        }

        // The tamper group covers the native flag, a command under each suffix, and the property
        // comparisons in checkDangerousProps.
        boolean tamperDetected = false;
        tamperDetected |= checkNativeFlag();
        tamperDetected |= checkPathCombo(StringDecoder.xorToString(StringDecoder.hexToBytes("1B5A")));
        tamperDetected |= checkDangerousProps();

        boolean emulatorDetected = false;
        if (ValueMatcher.matches("0A4E3550D0", StringDecoder.xorToString(StringDecoder.hexToBytes("0A4E3550D0")))) {
            emulatorDetected |= checkFileInPaths(StringDecoder.xorToString(StringDecoder.hexToBytes("0A5A3540D19BFF")));
            emulatorDetected |= checkCommand(StringDecoder.xorToString(StringDecoder.hexToBytes("0A5A3540D19BFF")));
            emulatorDetected |= checkPathCombo(StringDecoder.xorToString(StringDecoder.hexToBytes("0A5A3540D19BFF")));
            emulatorDetected |= checkEmulatorProperty();
        }

        if (ValueMatcher.matches("0A4E3550D0", StringDecoder.xorToString(StringDecoder.hexToBytes("0A4E3550D0")))) {
            emulatorDetected |= checkReserved();
        }

        // Negated so that each field means clean. For example, a single marker-file hit makes
        // rootDetected true and the first argument false.
        return new ScanResult(!rootDetected, !tamperDetected, !emulatorDetected);
    }

    /**
     * A pending scan uses the Constants.emptyArray list and records its hit as pending. Otherwise
     * the Constants.signatures list is used and recorded as a result. The method stops at the first
     * package that is installed.
     */
    public final boolean checkPackages(PackageManager pm, boolean pending) {
        // The tag is built once per call. The pending and non-pending branches differ only in
        // which list they scan and whether they record through addPendingPair or addResultPair.
        final String tagChecks = StringDecoder.decode("004E356BDC9BF3330465A68A148E9131E6ED2A55801BB2A559830C");
        if (pending) {
            for (String packagename : Constants.emptyArray) {
                try {
                    // For an absent package this throws NameNotFoundException, which is the normal
                    // miss and moves on to the next name.
                    pm.getApplicationInfo(packagename, 0);
                    if (!strictMode) {
                        packagename = StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C"));
                    }
                    addPendingPair(tagChecks, packagename);
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        } else {
            for (String packagename : Constants.signatures) {
                try {
                    pm.getApplicationInfo(packagename, 0);
                    if (!strictMode) {
                        packagename = StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C"));
                    }
                    addResultPair(tagChecks, packagename);
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Returns null instead of throwing when the package is not installed, which lets
     * collectSourceDirs skip it.
     */
    public final ApplicationInfo getAppInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    /**
     * Keeps input order and drops packages that are not installed, so the result can be shorter
     * than packageNames or empty.
     */
    public final String[] collectSourceDirs(Context context, String[] packageNames) {
        List<String> sourceDirs = new ArrayList<>();
        for (String pkg : packageNames) {
            ApplicationInfo appInfo = getAppInfo(context, pkg);
            if (appInfo != null) {
                sourceDirs.add(appInfo.sourceDir);
            }
        }
        return sourceDirs.toArray(new String[sourceDirs.size()]);
    }

    /**
     * A null list from NativeChecks counts as no hit. Otherwise the source directories of the
     * installed packages go to the native path check, and its boolean becomes the result.
     */
    public final boolean checkXposed(Context context) {
        String[] packageNames = NativeChecks.getPackageNames();
        if (packageNames == null) {
            return false;
        }

        String[] sourceDirs = collectSourceDirs(context, packageNames);
        boolean result = NativeChecks.checkNativePaths(sourceDirs);
        if (result) {
            addResultPair(
                    StringDecoder.decode("095D2378C39FF41B1C639F8716879C33"),
                    StringDecoder.xorToString(StringDecoder.hexToBytes("064E3250C591")));
        }
        return result;
    }

    public final boolean checkUsageStats(Context context, boolean pending) {
        final String tagChecks = StringDecoder.decode("015C144CDD9AEE340D5183BB058A9333F0ED0648A01BB2BD46AB0997F8B9E509");
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(StringDecoder.xorToString(StringDecoder.hexToBytes("1D5C275ED687F33B1E71")));
        // A missing service, or a null stats list below, counts as no hit rather than an error.
        if (usageStatsManager == null) return false;

        long currentTime = System.currentTimeMillis();
        // The window reaches back 100,000,000 ms from now, about 27.8 hours (100,000,000 /
        // 3,600,000), in daily buckets.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - (100_000_000), currentTime);
        if (stats == null) return false;

        // Matching uses contains, not equality. The first package name containing any indicator
        // ends the scan. The non-pending branch tries one extra fixed substring after the
        // signature list.
        for (UsageStats usageStats : stats) {

            String packageName = usageStats.getPackageName();
            if (packageName == null) continue;

            if (pending) {
                for (String indicator : Constants.emptyArray) {
                    if (packageName.contains(indicator)) {
                        if (!strictMode) {
                            packageName = StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C"));
                        }
                        addPendingPair(tagChecks, packageName);
                        return true;
                    }
                }
            } else {
                for (String indicator : Constants.signatures) {
                    if (packageName.contains(indicator)) {
                        if (!strictMode) {
                            packageName = StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C"));
                        }
                        addResultPair(tagChecks, packageName);
                        return true;
                    }
                }

                if (packageName.contains(StringDecoder.xorToString(StringDecoder.hexToBytes("054E2150C09F")))) {
                    if (!strictMode) {
                        packageName = StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C"));
                    }
                    addResultPair(tagChecks, packageName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs up to three commands in order and scans each output. A null from runOrNull skips to the
     * next command, and the first indicator found ends the method.
     */
    public final boolean checkSystemProperties(boolean pending) {
        final String tag = StringDecoder.decode("015C144CDD9AEE340D5183BB058A9333F0ED0648A33C");
        final String[] cmdProps = new String[]{
                StringDecoder.xorToString(StringDecoder.hexToBytes("185C")),
                StringDecoder.xorToString(StringDecoder.hexToBytes("185C6614F2")),
                StringDecoder.xorToString(StringDecoder.hexToBytes("185C6614D6"))
        };

        for (String cmd : cmdProps) {
            String output = ShellExec.runOrNull(cmd);
            if (output == null) continue;

            if (pending) {
                for (String indicator : Constants.emptyArray) {
                    if (output.contains(indicator)) {
                        // In strict mode the recorded detail is the command, a fixed joining
                        // string and the matched indicator. Otherwise it is the bare command.
                        if (strictMode) cmd += (StringDecoder.xorToString(StringDecoder.hexToBytes("48"))) + indicator;
                        addPendingPair(tag, cmd);
                        return true;
                    }
                }
            } else {
                for (String indicator : Constants.signatures) {
                    if (output.contains(indicator)) {
                        if (strictMode) cmd += (StringDecoder.xorToString(StringDecoder.hexToBytes("48"))) + indicator;
                        addResultPair(tag, cmd);
                        return true;
                    }
                }
                if (output.contains(StringDecoder.xorToString(StringDecoder.hexToBytes("054E2150C09F")))) {
                    if (strictMode)
                        cmd += (StringDecoder.xorToString(StringDecoder.hexToBytes("48"))) + StringDecoder.xorToString(StringDecoder.hexToBytes("054E2150C09F"));
                    addResultPair(tag, cmd);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The whole scan runs synchronously inside the lambda passed to measure, and its output goes
     * to reportResult.
     */
    public void runDetection(Context context) {
        PackageManager pm = context.getPackageManager();
        // super.reportResult is named explicitly, so a subclass override of reportResult would not
        // be used by this call.
        super.reportResult(measure(() -> collectResult(context, pm)));
    }

    /**
     * Unlike runCommand, this records the command under a fixed tag when it succeeds.
     */
    public final boolean checkCommand(String cmd) {
        boolean result = runCommand(cmd);
        if (result) {
            addResultPair(StringDecoder.decode("0B4E287CCB91E42F1E67B5841A889138E7"), cmd);
        }
        return result;
    }

    /**
     * Passes each binary name to checkFileInPaths, which records the first full path found. The
     * loop stops at that hit.
     */
    public final boolean checkSuBinaries() {
        for (String name : Constants.binaryNames) {
            if (checkFileInPaths(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each suffix, builds base + joining string + location and treats any non-null runOrNull
     * output as a hit. The same path is recorded as the detail.
     */
    public final boolean checkPathCombo(String location) {
        for (String base : Constants.suffixes) {
            String path = base + (StringDecoder.decode("48")) + location;
            if (ShellExec.runOrNull(path) != null) {
                addResultPair(StringDecoder.xorToString(StringDecoder.hexToBytes("0B4E287CCB91E42F1E67B5841A889138E7CB10529D0884A15C8500")), base + (StringDecoder.xorToString(StringDecoder.hexToBytes("48"))) + location);
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the property by running a fixed command prefix with propName appended. Only an exact
     * equals match counts, and a null output is a miss.
     */
    public final boolean checkProperty(String propName, String expectedValue) {
        String val = ShellExec.runOrNull(StringDecoder.decode("0F4A3249C19BF77A") + propName);

        boolean result = (val != null && val.equals(expectedValue));
        if (result) {
            addResultPair(StringDecoder.xorToString(StringDecoder.hexToBytes("015C1540C080E2373A70999B1297842FC6EF165A9F3BBC")), propName + (StringDecoder.xorToString(StringDecoder.hexToBytes("481566"))) + expectedValue);
        }
        return result;
    }

    /**
     * Tests each marker path with File.exists and records only the first one that exists.
     */
    public final boolean checkFiles() {
        for (String path : Constants.markers) {
            if (new File(path).exists()) {
                addResultPair(StringDecoder.decode("095D237FDA98E2293A709398128B84"), path);
                return true;
            }
        }
        return false;
    }

    /**
     * Each dir is joined to filename by plain concatenation, with no separator added between them.
     */
    public final boolean checkFileInPaths(String filename) {
        for (String dir : Constants.headerNames) {
            File file = new File(dir + filename);
            if (file.exists()) {
                addResultPair(StringDecoder.decode("095D237BDA9AE628036785BB05808333EDEA"), dir + filename);
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the first listed path this process can write to, per File.canWrite.
     */
    public final boolean checkWritablePaths() {
        for (String path : Constants.shortHeaders) {
            if (new File(path).canWrite()) {
                addResultPair(StringDecoder.decode("095D237FDC98E33F1871A1991E919134EFFB"), path);
                return true;
            }
        }
        return false;
    }

    /**
     * An exception from ShellExec.exec and a null return both give false. Nothing is recorded
     * here.
     */
    public final boolean runCommand(String cmd) {
        try {
            if (ShellExec.exec(cmd) != null) return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * || short-circuits, so the properties are queried in order and the rest are skipped once one
     * matches. Only that first match is recorded.
     */
    public final boolean checkDangerousProps() {
        return checkProperty(StringDecoder.decode("01412F4D9D87F139446F978C1E969B09F3F810"), StringDecoder.xorToString(StringDecoder.hexToBytes("1B5B2949C391E3")))
                || checkProperty(StringDecoder.xorToString(StringDecoder.hexToBytes("01412F4D9D87F139446F978C1E969B09F3F8105F")), StringDecoder.xorToString(StringDecoder.hexToBytes("1B5B2949C391E3")))
                || checkProperty(StringDecoder.xorToString(StringDecoder.hexToBytes("01412F4D9D87F139446F978C1E969B09F0FB114D9A0CB6")), StringDecoder.xorToString(StringDecoder.hexToBytes("1B5B2949C391E3")))
                || checkProperty(StringDecoder.xorToString(StringDecoder.hexToBytes("184A344ADA87F37407639182048EDE3EEAFA06")), StringDecoder.xorToString(StringDecoder.hexToBytes("59")));
    }

    public final boolean checkReserved() {
        return false;
    }

    /**
     * The hit condition is the file's absence, the inverse of checkFiles.
     */
    public final boolean checkMissingFile() {
        boolean fileMissing = !new File(StringDecoder.decode("474A325A9C87E2391F709F9F0ECA9F22E2FD0649871CFDB35C96")).exists();
        if (fileMissing) {
            addResultPair(StringDecoder.xorToString(StringDecoder.hexToBytes("015C094DD2B7E2281E6B908214848433CEF710489A01B4")), StringDecoder.xorToString(StringDecoder.hexToBytes("474A325A9C87E2391F709F9F0ECA9F22E2FD0649871CFDB35C96")));
        }
        return fileMissing;
    }

    /**
     * The output is trimmed before the ValueMatcher comparison. The recorded detail is a fixed
     * string, not the command output.
     */
    public final boolean checkEmulatorProperty() {
        final String emuSource = StringDecoder.decode("0F4A3249C19BF77A186DD88F12878531E4FF015796");
        String output = ShellExec.runOrNull(emuSource);
        if (output != null) {
            if (ValueMatcher.matches("59", output.trim())) {
                addResultPair(StringDecoder.xorToString(StringDecoder.hexToBytes("0B47235AD8A4F5351A67849F0EA19534F6F9045A9103B6")), StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C")));
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the environment value on a fixed delimiter and looks for a fixed file name in each
     * directory. File(parent, child) supplies the separator.
     */
    public final boolean checkPathEnv() {
        final String env = System.getenv(StringDecoder.decode("386E1271"));
        for (String path : env.split(StringDecoder.xorToString(StringDecoder.hexToBytes("52")))) {
            if (new File(path, StringDecoder.xorToString(StringDecoder.hexToBytes("1B5A"))).exists()) {
                addResultPair(StringDecoder.xorToString(StringDecoder.hexToBytes("015C154CFC9AD73B1E6A")), path);
                return true;
            }
        }
        return false;
    }

    /**
     * The null test turns an absent tags value into a miss.
     */
    public final boolean checkBuildTags() {
        final String tag = Build.TAGS;
        boolean result = tag != null && tag.contains(StringDecoder.decode("1C4A354D9E9FE22319"));
        if (result) {
            addResultPair(StringDecoder.decode("095D236DD687F3110F7B85AE1984923AE6FA"), tag);
        }
        return result;
    }

    /**
     * Records a fixed detail string, since the native call only yields a boolean.
     */
    public final boolean checkNativeFlag() {
        boolean flagSet = NativeChecks.isNativeFlagSet();
        if (flagSet) {
            addResultPair(StringDecoder.decode("1A40294DFD95F3331C67"), StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C")));
            return true;
        }
        return false;
    }

    /**
     * Overrides start so that starting this reporter runs one detection pass.
     */
    @Override
    public void start(Context context) {
        runDetection(context);
    }

    /**
     * Same matching rules as checkUsageStats, applied to running app process names. A null manager
     * or process list counts as a miss.
     */
    public final boolean checkRunningProcesses(Context context, boolean pending) {
        final String tagChecks = StringDecoder.decode("015C144CDD9AEE340D5183BB058A9333F0ED0648B20CA7A0438F1C80D4BFEE1A0F4A34");
        ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.xorToString(StringDecoder.hexToBytes("094C3250C59DF323")));
        if (activityManager == null) return false;

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) return false;

        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {

            String processName = processInfo.processName;
            if (processName == null) continue;

            if (pending) {
                for (String indicator : Constants.emptyArray) {
                    if (processName.contains(indicator)) {
                        if (!strictMode) {
                            processName = StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C"));
                        }
                        addPendingPair(tagChecks, processName);
                        return true;
                    }
                }
            } else {
                for (String indicator : Constants.signatures) {
                    if (processName.contains(indicator)) {
                        if (!strictMode) {
                            processName = StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C"));
                        }
                        addResultPair(tagChecks, processName);
                        return true;
                    }
                }

                if (processName.contains(StringDecoder.xorToString(StringDecoder.hexToBytes("054E2150C09F")))) {
                    if (!strictMode) {
                        processName = StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C"));
                    }
                    addResultPair(tagChecks, processName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for a non-system app that answers a fixed intent action and fits a fixed profile. The
     * profile is exactly two activities, two services, one receiver and one provider, every listed
     * permission requested, and an APK size in one of two KiB ranges.
     */
    public final boolean checkSignatureApps(PackageManager pm) {
        final List<ResolveInfo> resolveInfo;
        try {
            final String action = StringDecoder.decode("0941224BDC9DE374036C828E1991DE37E0EA0A549D419E887CA8");
            final Intent intent = new Intent(action);
            // MATCH_ALL asks for all matching activities rather than only the default-filtered
            // ones. Any exception here counts as no hit.
            resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);

            if (resolveInfo == null) return false;
        } catch (Exception ignored) {
            return false;
        }

        for (ResolveInfo resolves : resolveInfo) {
            // Each candidate has its own try, so an exception on one package skips only that
            // package.
            try {
                final String activityInfoName = resolves.activityInfo.packageName;
                final PackageInfo packageInfo = pm.getPackageInfo(activityInfoName, PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);

                if (packageInfo == null) continue;
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                if (appInfo == null) continue;

                // app must not be a system app
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }

                // Null component arrays mean the package declares none of that kind, so it cannot
                // meet the exact counts below.
                if (packageInfo.activities == null || packageInfo.services == null ||
                        packageInfo.receivers == null || packageInfo.providers == null) {
                    continue;
                } else if (packageInfo.activities.length != 2 || packageInfo.services.length != 2 || packageInfo.receivers.length != 1 || packageInfo.providers.length != 1) {
                    continue;
                }

                HashSet<String> requiredPermissions = new HashSet<>(Arrays.asList(StringDecoder.xorToString(StringDecoder.hexToBytes("0941224BDC9DE3741A6784861E96833FECF04D72BD3B969B7BA33C")), StringDecoder.xorToString(StringDecoder.hexToBytes("0941224BDC9DE3741A6784861E96833FECF04D7DBC3D968E67A93DB7DD81D33E3A790F7AF6")), StringDecoder.xorToString(StringDecoder.hexToBytes("0941224BDC9DE3741A6784861E96833FECF04D6EA02A8C8B7CA925BCCD8CC938")), StringDecoder.xorToString(StringDecoder.hexToBytes("0941224BDC9DE3741A6784861E96833FECF04D6AA62A81906AA724B5C68EC138236E017CE0")), StringDecoder.xorToString(StringDecoder.hexToBytes("0941224BDC9DE3741A6784861E96833FECF04D7AB02C969A66B926BCCD89CF292370156DF2A0C2")), StringDecoder.xorToString(StringDecoder.hexToBytes("0941224BDC9DE3741A6784861E96833FECF04D73BA2B96967AB02DABD59FD9243F66087DFCA3D4")), StringDecoder.xorToString(StringDecoder.hexToBytes("0941224BDC9DE3741A6784861E96833FECF04D6EA02A8C8F7CA82FBCCB8ED232267B")), StringDecoder.xorToString(StringDecoder.hexToBytes("0941224BDC9DE3741A6784861E96833FECF04D6EA32B929D70B938B8DA95C13C2D7C196EFAA0CF153F56A9BE24A0A209C2DD3772BC21")), StringDecoder.xorToString(StringDecoder.hexToBytes("0941224BDC9DE3741A6784861E96833FECF04D69B63E868C66B237B0D78DD43A24631969F2B7CC1B2D47A5"))));

                String[] requested = packageInfo.requestedPermissions;
                // Quick reject: fewer requested entries than required permissions cannot contain
                // all of them.
                if (requested == null || requested.length < requiredPermissions.size()) {
                    continue;
                }
                HashSet<String> existing = new HashSet<>(Arrays.asList(packageInfo.requestedPermissions));

                if (!existing.containsAll(requiredPermissions)) {
                    continue;
                }

                // APK size in KiB
                long size = new File(appInfo.sourceDir).length() / 1024L;
                // Integer division truncates: a 40,959-byte APK gives 39 KiB and passes, while a
                // 41,984-byte one gives 41 and fails. The second range spans 9 MiB to 20 MiB.
                if ((size >= 20 && size <= 40) || (size >= 9_216 && size <= 20_480)) {
                    final String tagChecks = StringDecoder.xorToString(StringDecoder.hexToBytes("004E3574D293EE290151829E15"));
                    final String packageName = packageInfo.packageName;
                    // Strict mode records the real package name; otherwise only a fixed string is
                    // recorded.
                    if (!strictMode) {
                        addResultPair(tagChecks, (StringDecoder.xorToString(StringDecoder.hexToBytes("1C5D335C"))));
                    } else {
                        addResultPair(tagChecks, packageName);
                    }
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
